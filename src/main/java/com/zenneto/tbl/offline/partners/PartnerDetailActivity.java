/*
 * Shows one partner offer built entirely from intent extras, with buttons to call the partner or
 * open its website. onCreate inflates the layout, then readIntentExtras fills the views and
 * creates the network checker that the website button needs later. The call button asks for
 * confirmation and then either places the call or asks for the phone permission, whose outcome
 * onRequestPermissionsResult reports. As on other screens, the footer and session-timer resets
 * depend on whether the account cache has entries.
 */
package com.zenneto.tbl.offline.partners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;

import com.zenneto.tbl.R;

public class PartnerDetailActivity extends AppCompatActivity {
    private final Handler mainHandler = new Handler();
    String header;
    String toDate;
    String fromDate;
    TextView mobileText;
    ImageView callButton;
    ImageView websiteButton;
    ImageView backButton;
    String phoneNumber;
    RelativeLayout datesLayout;
    RelativeLayout remarksLayout;
    String remarks;
    TextView remarksText;
    TextView tenorText;
    ConnectionHelper networkChecker;
    HttpClient urlHelper;
    LinearLayout bottomBar;
    String label = "";
    DialogHelper dialogHelper = new DialogHelper();
    String websiteUrl;
    TextView offerDatesText;

    /**
     * Static entry point used from the anonymous dialog listener to reach the private request
     * method.
     */
    static void triggerCallPermission(PartnerDetailActivity activity) {
        activity.requestCallPermission();
    }

    /**
     * Request code 333 is the only one onRequestPermissionsResult acts on.
     */
    private void requestCallPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CALL_PHONE");
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, 333);
    }

    /**
     * The "fromDate", "toDate", "remarks" and "url" extras must be present, because they are
     * compared with equals or dereferenced later; a missing one raises NullPointerException.
     */
    public void readIntentExtras() {
        this.networkChecker = new ConnectionHelper(this);
        this.urlHelper = new HttpClient();
        this.header = getIntent().getStringExtra("header");
        ((TextView) findViewById(R.id.sahb_title)).setText(getIntent().getStringExtra("header"));
        this.tenorText = (TextView) findViewById(R.id.offer_tenor_name_textview);
        this.tenorText.setText(getIntent().getStringExtra("Tenor"));
        this.mobileText = (TextView) findViewById(R.id.offer_mobile_name_textview);
        this.mobileText.setText(getIntent().getStringExtra("mobile"));
        this.fromDate = getIntent().getStringExtra("fromDate");
        this.toDate = getIntent().getStringExtra("toDate");
        this.datesLayout = (RelativeLayout) findViewById(R.id.dates_layout);
        this.remarksLayout = (RelativeLayout) findViewById(R.id.s_remarks_layout);
        // "0000-00-00" in either date is the placeholder for no date range. INVISIBLE hides the
        // row but keeps its space.
        if (this.fromDate.equals("0000-00-00") || this.toDate.equals("0000-00-00")) {
            this.datesLayout.setVisibility(View.INVISIBLE);
        }
        this.offerDatesText = (TextView) findViewById(R.id.offer_dates_text_view_id);
        this.offerDatesText.setText("This offer is available from " + this.fromDate + " to " + this.toDate);
        this.remarksText = (TextView) findViewById(R.id.offer_remarks_name_textview);
        this.remarks = getIntent().getStringExtra("remarks");
        // An empty remarks string hides the remarks row; otherwise the text is shown, and its
        // position depends on whether the date row is hidden.
        if (this.remarks.equals("")) {
            this.remarksLayout.setVisibility(View.INVISIBLE);
        } else if (this.fromDate.equals("0000-00-00") || this.toDate.equals("0000-00-00")) {
            // With the date row hidden but still taking space, remarks are anchored below the
            // mobile row with 15 px side and bottom margins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.offer_mobile_layout);
            params.setMargins(15, 0, 15, 15);
            this.remarksLayout.setLayoutParams(params);
            this.remarksText.setText(this.remarks);
        } else {
            this.remarksText.setText(this.remarks);
        }
        this.websiteUrl = getIntent().getStringExtra("url");
    }

    public void setupBackButton() {
        this.backButton = (ImageView) findViewById(R.id.satb_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PartnerDetailActivity.this.finish();
            }
        });
    }

    public void setupCallButton() {
        this.callButton = (ImageView) findViewById(R.id.call_button);
        this.callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both buttons, so the button id is checked: "No"
                        // dismisses and "Yes" tries to call.
                        if (which != DialogInterface.BUTTON_NEGATIVE) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The number is re-read from the intent on each tap rather than
                                // from mobileText.
                                if (!PartnerDetailActivity.this.getIntent().getStringExtra("mobile").isEmpty()) {
                                    Intent callIntent = new Intent("android.intent.action.CALL");
                                    PartnerDetailActivity.this.phoneNumber = PartnerDetailActivity.this.getIntent().getStringExtra("mobile");
                                    callIntent.setData(Uri.parse("tel:" + PartnerDetailActivity.this.phoneNumber));
                                    // Without CALL_PHONE granted, only the permission request is
                                    // made; the call is not placed, so the user must tap again
                                    // after granting.
                                    if (ContextCompat.checkSelfPermission(PartnerDetailActivity.this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                                        PartnerDetailActivity.triggerCallPermission(PartnerDetailActivity.this);
                                    } else {
                                        PartnerDetailActivity.this.startActivity(callIntent);
                                    }
                                } else {
                                    PartnerDetailActivity.this.dialogHelper.showAlert(PartnerDetailActivity.this, "Attention!", "No phone number found.", false);
                                }
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                };
                // The confirmation names the partner using the "header" extra.
                new AlertDialog.Builder(PartnerDetailActivity.this).setMessage("Do you want to call " + PartnerDetailActivity.this.header + "?").setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
            }
        });
    }

    public void setupWebsiteButton() {
        this.websiteButton = (ImageView) findViewById(R.id.website_button);
        this.websiteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checks run in order: network first, then an empty URL, then the scheme.
                if (!PartnerDetailActivity.this.networkChecker.isNetworkAvailable()) {
                    PartnerDetailActivity.this.dialogHelper.showAlert(PartnerDetailActivity.this, "Internet Connection Error", "Please connect to Internet", false);
                } else if (PartnerDetailActivity.this.websiteUrl.equals("")) {
                    PartnerDetailActivity.this.dialogHelper.showAlert(PartnerDetailActivity.this, "Attention!", "No url found.", false);
                } else {
                    if (!PartnerDetailActivity.this.websiteUrl.startsWith("http://") && !PartnerDetailActivity.this.websiteUrl.startsWith("https://")) {
                        PartnerDetailActivity.this.websiteUrl = "http://" + PartnerDetailActivity.this.websiteUrl;
                    }
                    // Hands the address to whatever app handles VIEW intents for it.
                    Intent urlIntent = new Intent("android.intent.action.VIEW", Uri.parse(PartnerDetailActivity.this.websiteUrl));
                    PartnerDetailActivity.this.startActivity(urlIntent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_partner_detail);
        // Must run before setupWebsiteButton, because it creates networkChecker, which the website
        // click handler uses.
        readIntentExtras();
        setupBackButton();
        setupWebsiteButton();
        setupCallButton();
        this.bottomBar = (LinearLayout) findViewById(R.id.footer);
        if (AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            this.bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 333) {
            return;
        }
        // An empty grantResults array, as when the request is interrupted, is treated the same as
        // a denial.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Phone permission was not granted.", Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "To enable Phone service feature,please go to Settings->Device->Apps->Sample Banking->Permissions.Then Enable Phone permissions.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session timer is reset only for a signed-in session, judged by a non-empty account
        // cache; onUserInteraction applies the same rule to each touch.
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            this.dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            this.dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }
}
