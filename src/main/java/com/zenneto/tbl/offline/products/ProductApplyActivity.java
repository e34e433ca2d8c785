/*
 * Collects a product application form (name, contact, email, location and a prefilled product
 * name) and posts it to the server, then reports the outcome in a dialog. onCreate wires the
 * views, fills the location spinner and installs the submit handler, which checks connectivity and
 * checkForm before starting SubmitTask on a new thread. SubmitTask posts the form, parses the
 * reply into the shared isSuccess and message fields, and records any failure in errorStatus. A
 * runnable posted back to the main thread then hides the loader and picks the dialog from those
 * fields. The session timer is reset on resume and on each user interaction, but only when the
 * account cache holds entries.
 */
package com.zenneto.tbl.offline.products;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.auth.AmountTextWatcher;
import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;

import adapters2.StringSpinnerAdapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductApplyActivity extends AppCompatActivity {

    private final Handler handler = new Handler();

    private Spinner locationSpinner;
    private EditText nameField, contactField, emailField, productNameField;

    ImageView logoView;

    ProgressBar progressBar;
    HttpClient httpClientHelper;
    InputMethodManager inputMethodManager;
    TextView headerText;
    Button submitButton;
    ConnectionHelper networkChecker;
    ReceiptFragment networkSheet;

    DialogHelper dialogHelper = new DialogHelper();
    AmountTextWatcher resourceHelper = new AmountTextWatcher();
    LinearLayout bannerLayout;

    /**
     * Written by SubmitTask on its background thread and read only by the runnable it posts to the
     * main thread afterwards.
     */
    String responseBody;
    String message;
    String isSuccess;

    String applyUrl;

    InputStream responseStream;
    private String productName;
    JSONObject responseJson = null;
    private String[] locations;
    /**
     * Empty means the last submission parsed fully; otherwise it is "JSONException" or
     * "Exception", set by SubmitTask's catch blocks to choose which alert is shown.
     */
    String errorStatus="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be called before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_apply_online);

        networkSheet=new ReceiptFragment();

        /* Screen-level objects */
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        progressBar = findViewById(R.id.progressBar);
        logoView = findViewById(R.id.icon_logo);
        logoView.setOnClickListener(null);
        bannerLayout = findViewById(R.id.offline_banner);
        // The offline banner stays visible only while the account cache holds at least one entry.
        if (AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            bannerLayout.setVisibility(View.GONE);
        }

        /* Network + HTTP helpers */
        httpClientHelper = new HttpClient();
        networkChecker = new ConnectionHelper(this);

        /* Endpoint for applying online */
        applyUrl = AppConfig.baseUrl + "postapi/applyProductRequest";

        /* Form fields */
        nameField = findViewById(R.id.txtName);
        contactField = findViewById(R.id.txtNumber);
        emailField = findViewById(R.id.emailTo);
        locationSpinner = findViewById(R.id.myLoc);
        productNameField = findViewById(R.id.txtMsg);

        /* Header */
        headerText = findViewById(R.id.txtHeader);
        // The header and the prefilled product name come from the "header" and "CardName" extras
        // of the launching Intent.
        headerText.setText(getIntent().getStringExtra("header"));

        /* Prefill product name */
        productNameField.setText(getIntent().getStringExtra("CardName"));

        /* Locations spinner */
        locations = getResources().getStringArray(R.array.locations);
        // The popup height is computed from the number of locations before the adapter is
        // attached.
        limitSpinnerHeight(locationSpinner, locations.length);
        locationSpinner.setAdapter(new StringSpinnerAdapter(this, R.layout.spinner_textcolor, locations, locationSpinner));

        /* UI */
        productName = productNameField.getText().toString();
        submitButton = findViewById(R.id.btnSubmit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before validating or sending, using the contact field's
                // window token, which belongs to the same window as the other fields.
                inputMethodManager.hideSoftInputFromWindow(contactField.getWindowToken(), 0);
                // Without a connection only the bottom sheet appears and no thread is started.
                if (!networkChecker.isNetworkAvailable()) {
                    networkSheet.show(getSupportFragmentManager(),"internet_bottom");
                } else if (checkForm()) {
                    new Thread(new SubmitTask()).start();
                }
            }
        });

        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    /**
     * Tests only that each field is non-empty, in the order name, contact, email, and stops at the
     * first empty one, so at most one toast is shown. Formats are not checked, and the location
     * always has a spinner selection.
     */
    private Boolean checkForm() {
        boolean isValid = true;
        if (nameField.getText().toString().length() < 1) {
            Toast.makeText(getApplicationContext(), "Name field is required!", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (contactField.getText().toString().length() < 1) {
            Toast.makeText(getApplicationContext(), "Contact field is required!", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (emailField.getText().toString().length() < 1) {
            Toast.makeText(getApplicationContext(), "Email field is required!", Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Reaches the Spinner's private mPopup field by reflection and gives each item 42dp converted
     * to pixels, capped at 700 px. For example, 5 items at density 2.0 give 5 × 84 = 420 px, while
     * 10 items give 840, capped to 700. If any of the caught errors occurs, the popup keeps its
     * default height.
     */
    void limitSpinnerHeight(Spinner spinner, int itemCount) {
        try {
            Field field = Spinner.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ListPopupWindow popup = (ListPopupWindow) field.get(spinner);
            int pixelHeight = itemCount * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.0f, getResources().getDisplayMetrics());
            popup.setHeight(pixelHeight > 700 ? 700 : pixelHeight);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }

    private class SubmitTask implements Runnable {
        SubmitTask() {
        }

        public void run() {
            // run executes off the main thread, so showing the logo and loader is posted through
            // the handler.
            handler.post(new Runnable() {
                public void run() {
                    logoView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(20);
                // product_id comes from the launching Intent's "ProductId" extra; the other values
                // are read from the form and from the captured productName.
                params.add(new BasicNameValuePair("product_id", getIntent().getStringExtra("ProductId")));
                params.add(new BasicNameValuePair("name", nameField.getText().toString()));
                params.add(new BasicNameValuePair("contact_no", contactField.getText().toString()));
                params.add(new BasicNameValuePair("email", emailField.getText().toString()));
                params.add(new BasicNameValuePair("my_location", locationSpinner.getSelectedItem().toString()));
                params.add(new BasicNameValuePair("product_name", productName));
                params.toString();

                URL url = new URL(applyUrl);
                responseStream = httpClientHelper.postForm(getBaseContext(), url, params);
                // The reply is decoded as ISO-8859-1, and its lines are joined without separators
                // before parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
                responseStream.close();
                responseBody = builder.toString();
                responseBody.toString();

                responseJson = new JSONObject(responseBody);
                // The reply must be an object holding an "ebl365" object with string keys
                // isSuccess and message. A missing key or malformed text throws JSONException and
                // selects that error branch.
                JSONObject item = responseJson.getJSONObject("ebl365");
                item.toString();

                isSuccess = item.getString("isSuccess");
                isSuccess.toString();

                message = item.getString("message");

                message.toString();

                // Reset on success so that an error recorded by an earlier submission does not
                // carry over.
                errorStatus = "";

            } catch (JSONException e) {
                errorStatus= "JSONException";

            } catch (Exception e) {
                errorStatus = "Exception";
            }
            handler.post(new Runnable() {
                public void run() {
                    // The loader is hidden whatever the outcome, before any dialog is shown.
                    logoView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    // The error states are checked before isSuccess, which is only assigned when
                    // parsing reached it.
                    if (errorStatus.equals("Exception")) {
                        dialogHelper.showAlert(ProductApplyActivity.this, getString(R.string.servErr), getString(R.string.dserrs), false);

                    } else if (errorStatus.equals("JSONException")) {
                        dialogHelper.showAlert(ProductApplyActivity.this, getString(R.string.BadResp), getString(R.string.dserr), false);

                    } else if (isSuccess.equals("1")) {

                        SweetAlertDialog successDialog = new SweetAlertDialog(ProductApplyActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                        successDialog.setTitleText("Success!!!")
                                .setContentText("<p>" + message + "</p>")
                                .setConfirmText("Yes")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismiss();
                                        // After the dialog is dismissed, onBackPressed is used to
                                        // leave the form.
                                        onBackPressed();
                                    }
                                }).show();

                    } else {
                        dialogHelper.showAlert(ProductApplyActivity.this, "Service Request Failed", message, false);
                    }
                }
            });
        }
    }
}
