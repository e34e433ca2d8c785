/*
 * Shows one discount partner's offer from the intent extras that the partner list screen sets, and
 * lets the user call the partner or open its website. loadDetails fills the text views, then the
 * back, website and call buttons are wired. Calling needs a confirm dialog and the CALL_PHONE
 * runtime permission, requested under code 333. The session timer is reset on resume and on each
 * user interaction only while account entries are cached.
 */
package com.zenneto.tbl.offline.benefits;

import com.zenneto.tbl.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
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

public class BenifitsPartnerDetailActivity extends AppCompatActivity {
    TextView percentageText;
    TextView detailsText;
    String url;
    HttpClient httpHelper;
    ImageView callButton;
    ImageView backButton;
    TextView addressText;
    ConnectionHelper networkChecker;
    String mobileNumber;
    ImageView webButton;
    TextView mobileText;
    DialogHelper dialogHelper = new DialogHelper();
    TextView dateText;
    LinearLayout bottomLayout;
    RelativeLayout dateLayout;
    String header;
    String fromDate;
    String toDate;

    public void loadDetails() {
        networkChecker = new ConnectionHelper(this);
        httpHelper = new HttpClient();
        header = getIntent().getStringExtra("header");
        ((TextView) findViewById(R.id.screen_title)).setText(getIntent()
                .getStringExtra("header"));
        percentageText = ((TextView) findViewById(R.id.benefit_percentage));
        percentageText.setText(getIntent().getStringExtra("percentage"));
        detailsText = ((TextView) findViewById(R.id.benefit_details));
        // Trims the details and collapses each run of whitespace, newlines included, into a single
        // space; for example "Up to\n  20% off" becomes "Up to 20% off".
        detailsText.setText(getIntent().getStringExtra("details").trim()
                .replaceAll("\\s+", " "));
        addressText = ((TextView) findViewById(R.id.benefit_address));
        // Each address line is trimmed and the lines are joined with "\n" and the final newline
        // removed, so " A \r\n B " becomes "A\nB". An empty address gives one empty line, "\n",
        // and then "".
        String addressData = getIntent().getStringExtra("address").trim();
        String[] lines = addressData.split("\\r?\\n");
        int i = 0;
        int n = lines.length;
        // loop over lines
        addressData = "";
        while (i < n) {
            String line = lines[i];
            line = line.trim();
            addressData = addressData + line + "\n";
            i++;
        }
        addressData = addressData.substring(0, addressData.length() - 1);
        addressText.setText(addressData);
        mobileText = ((TextView) findViewById(R.id.benefit_mobile));
        mobileText.setText(getIntent().getStringExtra("mobileno"));
        url = getIntent().getStringExtra("url");
        fromDate = getIntent().getStringExtra("fromdate");
        toDate = getIntent().getStringExtra("todate");
        dateLayout = (RelativeLayout) findViewById(R.id.benefit_dates_layout);
        // A zero date on either end hides the date row, though its text is still set below.
        if (fromDate.equals("0000-00-00") || toDate.equals("0000-00-00")) {
            dateLayout.setVisibility(View.GONE);
        }
        dateText = ((TextView) findViewById(R.id.benefit_dates));
        dateText.setText("This offer is available from " + fromDate + " to "
                + toDate);
    }

    public void setupBackButton() {
        backButton = ((ImageView) findViewById(R.id.back_icon));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void setupCallButton() {
        callButton = ((ImageView) findViewById(R.id.benefit_call));

        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int action) {
                        switch (action) {
                            default:
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The number is read from the intent again on each tap. Without
                                // the permission, only the request is made and no call is placed,
                                // so the user has to tap again after granting it.
                                if (!getIntent().getStringExtra("mobileno").isEmpty()) {
                                    // ACTION_CALL with a "tel:" URI dials at once instead of
                                    // opening the dialer, which is why CALL_PHONE is checked
                                    // first.
                                    Intent callIntent = new Intent("android.intent.action.CALL");
                                    mobileNumber = getIntent().getStringExtra("mobileno");
                                    callIntent.setData(Uri.parse("tel:" + mobileNumber));
                                    if (ContextCompat.checkSelfPermission(BenifitsPartnerDetailActivity.this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                                        requestCallPermission();
                                    } else {
                                        startActivity(callIntent);
                                    }
                                } else {
                                    dialogHelper.showAlert(BenifitsPartnerDetailActivity.this, "Attention!",
                                            "No phone number found.", false);
                                }
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(BenifitsPartnerDetailActivity.this);
                builder.setMessage("Do you want to call "
                        + header + "?")
                        .setPositiveButton("Yes", listener)
                        .setNegativeButton("No", listener).show();
            }
        });
    }

    private void requestCallPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CALL_PHONE");
        // The code 333 must match the case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, 333);
    }

    public void setupWebButton() {
        webButton = ((ImageView) findViewById(R.id.benefit_website));

        webButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Connectivity is checked before the address, so when offline the internet alert
                // wins even if no address is set.
                if (!networkChecker.isNetworkAvailable()) {
                    dialogHelper.showAlert(BenifitsPartnerDetailActivity.this,
                            "Internet Connection Error",
                            "Please connect to Internet", false);
                } else if (url.equals("")) {
                    dialogHelper.showAlert(BenifitsPartnerDetailActivity.this, "Attention!",
                            "No url found.", false);
                } else {
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        url = "http://" + url;
                    }
                    Intent webIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    startActivity(webIntent);
                }
            }
        });
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_benifits_partner_detail);
        loadDetails();
        setupBackButton();
        setupWebButton();
        setupCallButton();
        bottomLayout = (LinearLayout) findViewById(R.id.logged_in_footer);
        if (AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 333:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A denial shows two toasts; a grant shows nothing and does not place the
                    // call.
                    Toast.makeText(getApplicationContext(),
                            "Phone permission was not granted.",
                            Toast.LENGTH_LONG).show();
                    Toast.makeText(
                            getApplicationContext(),
                            "To enable Phone service feature,"
                                    + "please go to Settings->Device->Apps->Example Banking->Permissions."
                                    + "Then Enable Phone permissions.",
                            Toast.LENGTH_LONG).show();

                }
                return;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only a screen with cached account entries resets the session timer, both here and in
        // onUserInteraction.
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    public void onUserInteraction() {
        super.onUserInteraction();
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }
}
