package com.zenneto.tbl.offline.contactcenter;

import adapters.TextListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.R;

import java.util.ArrayList;
import java.util.Arrays;

// The contact centre, opened by the "Contact" button and tile: it leads to the address book and to
// complaints & feedback (whose header reads " > Contact > Complaints/Feedback").
public class ContactEBLActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_menu);
        ((TextView) findViewById(R.id.main_nav)).setText("Contact");
        findViewById(R.id.statusRefresh).setOnClickListener(v -> finish());
        ListView menu = findViewById(R.id.main_list);
        menu.setAdapter(new TextListAdapter(this, new ArrayList<>(Arrays.asList("Address Book", "Complaints/Feedback"))));
        menu.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this,
                position == 0 ? AddressBookActivity.class : ComplaintFeedbackActivity.class)));
    }
}
