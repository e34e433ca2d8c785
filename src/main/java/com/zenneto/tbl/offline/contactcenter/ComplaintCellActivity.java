/*
 * Loads a list of complaint-cell contacts from the network and lets the user call one by tapping
 * it. onCreate starts ComplaintFetchTask on a new thread only when a network is available. The
 * task parses the "complaintInfo" JSON array into ContactInfoList and records the outcome in
 * connectionError. It then posts back through the main-thread Handler, which shows an alert or
 * binds a TransactionAdapter. Tapping a row reads the phone number from that adapter and places an
 * ACTION_CALL, asking for the CALL_PHONE permission first if it is not held.
 */
package com.zenneto.tbl.offline.contactcenter;

import com.zenneto.tbl.R;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.auth.ApiUrls;
import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import auth.ContactInfo;
import app.auth.DialogHelper;
import adapters.TransactionAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintCellActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private ListView mainListView;
    /**
     * Created only after a successful fetch. Row taps rely on it being set, because the list has
     * no adapter until then.
     */
    private TransactionAdapter dataAdapter;
    private LinearLayout listLL;
    LinearLayout layout;
    ConnectionHelper networkChecker;
    private final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 333;
    /**
     * Written by the background task and read by the posted UI runnable. Its values are "",
     * "JSONException" or "Exception", and that value selects which alert is shown.
     */
    String connectionError = "";
    /**
     * Created during construction on the main thread, so runnables posted from ComplaintFetchTask
     * run on the UI thread where views may be touched.
     */
    private final Handler handler = new Handler();
    private int delay = 500;

    private JSONArray jsonArray = null;
    DialogHelper sessionChecker = new DialogHelper();

    /**
     * Filled on the worker thread and then handed to the adapter on the UI thread. It is cleared
     * at the start of each fetch so that repeated loads do not duplicate rows.
     */
    private ArrayList<ContactInfo> ContactInfoList = new ArrayList<>();

    /**
     * Asks for CALL_PHONE with request code 333. The answer arrives in onRequestPermissionsResult
     * under that same code.
     */
    private void checkAndRequestPermissions() {

        String[] requiredPermissions = new String[] {
                Manifest.permission.CALL_PHONE
        };

        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
        ActivityCompat.requestPermissions(this, requiredPermissions,
                REQUEST_ID_MULTIPLE_PERMISSIONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_complaint_cell);
        layout = (LinearLayout) findViewById(R.id.li_account_infoNItem);
        if (AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            layout.setVisibility(View.GONE);
        }
        networkChecker = new ConnectionHelper(this);
        listLL=(LinearLayout) findViewById(R.id.data);
        mainListView = (ListView) findViewById(R.id.main_list);

        TextView mainNav=(TextView)findViewById(R.id.main_nav);
        mainNav.setText("Acme Help Book");



        progressBar=(ProgressBar)findViewById(R.id.pb);
        // Without a network the task is never started, so the list stays hidden and only the alert
        // appears.
        if (!networkChecker.isNetworkAvailable()) {
            sessionChecker.showAlert(ComplaintCellActivity.this, "Internet Connection Error",
                    "Please connect to Internet", false);
        }else {
            ComplaintFetchTask task = new ComplaintFetchTask();
            new Thread(task).start();
        }

        ImageView imageView = (ImageView) findViewById(R.id.statusRefresh);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The position indexes the adapter built from ContactInfoList, so the tapped row
                // maps directly to its ContactInfo.
                ContactInfo contactInfo = dataAdapter.getItem(position);
                String mobileNumber = contactInfo.getPhoneNumber();

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + mobileNumber));

                // When permission is missing, only the request is made. The call is not placed
                // afterwards, so the user must tap the row again once permission is granted.
                if (ContextCompat.checkSelfPermission(ComplaintCellActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    checkAndRequestPermissions();
                } else {
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:  {
                // An empty grantResults array, which Android can deliver when the request is
                // interrupted, is treated the same as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // permission was not granted
                    Toast.makeText(getApplicationContext(),"Phone permission was not granted.",
                            Toast.LENGTH_LONG).show();

                    Toast.makeText(getApplicationContext(),"To enable Phone service feature" +
                            "," +
                            "please go to Settings->Device->Apps->Sample App->Permissions." +
                            "Then" +
                            " Enable Phone permissions.",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            sessionChecker.resetSessionTimer(getApplicationContext());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if(!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            sessionChecker.resetSessionTimer(getApplicationContext());
        }
    }


    /**
     * Runs off the UI thread. Every view change goes through handler.post: the spinner is shown
     * first, and the result or error is handled last.
     */
    private class ComplaintFetchTask implements Runnable {
        ApiUrls api;
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            api = new ApiUrls();
            try {
                JSONObject allComplaintcellResult = api.getComplaintInfo(getBaseContext());
                // A missing "complaintInfo" key, or a missing field in any element below, throws a
                // JSONException. The outcome then becomes "JSONException" and the list is left as
                // parsed so far.
                jsonArray = allComplaintcellResult.getJSONArray("complaintInfo");

                if (!ContactInfoList.isEmpty()) {
                    ContactInfoList.clear();
                }

                for (int  n = 0; n < jsonArray.length(); n++) {
                    JSONObject object = jsonArray.getJSONObject(n);
                    String objectString = "Number " + n + "";
                    objectString = object.toString();

                    // Each element must have all four string fields. One bad element aborts the
                    // whole parse rather than skipping that row.
                    String empName = object.getString("empName");
                    String designation = object.getString("designation");
                    String contactNo = object.getString("contactNo");
                    String contactDetails = object.getString("contactDetails");


                    ContactInfoList.add(new ContactInfo(empName, designation, contactNo, contactDetails));
                    ContactInfoList.toString();
                }

                // Reset to "" after a successful parse so the UI runnable falls through to the
                // empty-or-populated checks.
                connectionError = "";
            }
            catch (JSONException e) {
                connectionError = "JSONException";
            }
            catch (Exception ex) {
                connectionError = "Exception";
            }

            handler.post(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    // The order of checks matters. Errors win over content, and an error-free but
                    // empty array produces the "not found" alert instead of an empty list.
                    if (connectionError.equals("Exception")) {

                        sessionChecker.showAlert(ComplaintCellActivity.this,
                                getString(R.string.connection_error), getString(R.string.check_connection),
                                        false);
                    }
                    else if(connectionError.equals("JSONException") ) {
                        sessionChecker.showAlert(ComplaintCellActivity.this,
                                getString(R.string.response_error), getString(R.string.check_response),
                                false);
                    }
                    else if (ContactInfoList.isEmpty()) {
                        sessionChecker.showAlert(ComplaintCellActivity.this,
                                getString(R.string.response_error), "Complaint Cell details not found.", false);

                    } else if (!ContactInfoList.isEmpty()) {
                        ContactInfoList.toString();
                        // The list container is made visible only here, so it appears only when at
                        // least one contact was parsed.
                        listLL.setVisibility(View.VISIBLE);
                        dataAdapter = new TransactionAdapter(getBaseContext(),
                                ContactInfoList);
                        mainListView.setAdapter(dataAdapter);

                    }
                }
            });
        }
    }

}
