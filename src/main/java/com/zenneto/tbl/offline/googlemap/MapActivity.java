package com.zenneto.tbl.offline.googlemap;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.R;

// One place of the locator. The Google Maps renderer is not to be had here, so the screen shows what the
// locator hands it: the place's name, address, city and position.
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Bundle place = getIntent().getExtras();
        ((TextView) findViewById(R.id.map_place)).setText(place.getString("Category Name"));
        ((TextView) findViewById(R.id.map_address)).setText(place.getString("Address") + ", " + place.getString("City"));
        ((TextView) findViewById(R.id.map_position)).setText(place.getString("Latitude") + ", " + place.getString("Longitude"));
    }
}
