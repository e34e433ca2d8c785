package com.zenneto.tbl.offline.contactcenter;

import adapters.DetailAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.R;

import java.util.ArrayList;

import app.auth.ApiUrls;
import app.auth.DialogHelper;
import core.PhoneBookEntry;

import org.json.JSONArray;
import org.json.JSONObject;

// The bank's offices (api/getEBLOffices), the address book's second row; same rows as the branch phone book.
public class PhoneBookOfficesActivity extends AppCompatActivity {
    private final Handler handler = new Handler();
    DialogHelper dialogHelper = new DialogHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_phone_book);
        ((TextView) findViewById(R.id.header_caption)).setText("Offices");
        findViewById(R.id.back_image_btn).setOnClickListener(v -> finish());
        findViewById(R.id.load_progressBar).setVisibility(View.VISIBLE);
        new Thread(this::loadOffices).start();
    }

    private void loadOffices() {
        ArrayList<PhoneBookEntry> offices = new ArrayList<>();
        boolean failed = false;
        try {
            JSONArray array = new ApiUrls().getOffices(getBaseContext()).getJSONArray("offices");
            for (int i = 0; i < array.length(); i++) {
                JSONObject office = array.getJSONObject(i);
                offices.add(new PhoneBookEntry(office.getString("phoneBookId"), office.getString("eblDivision"),
                        office.getString("branchName"), office.getString("managerName"), office.getString("email"),
                        office.getString("mobile"), office.getString("addressLine1") + office.getString("addressLine2")));
            }
        } catch (Exception e) {
            failed = true;
        }
        boolean loadFailed = failed;
        handler.post(() -> {
            findViewById(R.id.load_progressBar).setVisibility(View.GONE);
            if (loadFailed) {
                dialogHelper.showAlert(this, getString(R.string.error_title), getString(R.string.ERROR_REQUEST), false);
            } else {
                findViewById(R.id.filter_comment_lay).setVisibility(View.VISIBLE);
                ((ListView) findViewById(R.id.existing_list)).setAdapter(new DetailAdapter(getBaseContext(), offices));
            }
        });
    }
}
