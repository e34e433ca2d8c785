package com.zenneto.tbl.BillsPay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import adapters2.AccountSpinnerAdapter;

import app.auth.AppDataCache;
import app.auth.DialogHelper;
import app.auth.RetrofitProvider;
import app.config.AppConfig;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import data.AccountItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.PaymentResultFragment;

/**
 * Pays a utility bill from one of the user's accounts (UtilitySection's tiles): the "type" extra 1 is DPDC (whose
 * area comes from utility_bill/dpdc_location), 2 DESCO, 5 ASTHA; utility_bill/<utility>_payment answers the
 * reference, and the result shows in ui.PaymentResultFragment, whose button leads back to the main screen.
 */
public class UtilityBillActivity extends AppCompatActivity {

    String utility;
    Spinner sourceSpinner, locationSpinner;
    EditText billNumberInput, amountInput;
    ProgressBar progressBar;
    ArrayList<AccountItem> sourceList = new ArrayList<>();
    ArrayList<String> locations = new ArrayList<>();
    PaymentResultFragment resultFragment;
    boolean isSuccess;
    String resultMessage;
    DialogHelper dialogHelper = new DialogHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utility_bill);
        int type = getIntent().getIntExtra("type", 1);
        utility = type == 1 ? "dpdc" : type == 2 ? "desco" : "astha";
        ((TextView) findViewById(R.id.txt_titleBar)).setText(utility.toUpperCase() + " Bill Payment");
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());

        sourceSpinner = findViewById(R.id.source_spinner);
        locationSpinner = findViewById(R.id.location_spinner);
        billNumberInput = findViewById(R.id.bill_number_input);
        amountInput = findViewById(R.id.amount_input);
        progressBar = findViewById(R.id.progress_bar);

        sourceList.add(new AccountItem("", "", "Select Source", "", "", "", ""));
        sourceList.addAll(AppDataCache.getInstance().getAccountNumberActive());
        sourceSpinner.setAdapter(new AccountSpinnerAdapter(this, R.layout.spinner_item,
                sourceList.toArray(new AccountItem[sourceList.size()]), sourceSpinner));

        if (utility.equals("dpdc")) {
            locationSpinner.setVisibility(View.VISIBLE);
            loadLocations();
        }
        findViewById(R.id.pay_button).setOnClickListener(v -> {
            if (validateInput()) payBill();
        });
    }

    void loadLocations() {
        locations.add("Select Location");
        RetrofitProvider.getRetrofit(this).create(LocationApiInterface.class).getLocations().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    for (Object item : (List) ((Map) response.body()).get("DATA")) {
                        locations.add((String) ((Map) item).get("location"));
                    }
                } catch (Exception e) {
                    Toast.makeText(UtilityBillActivity.this, "Could not load the locations", Toast.LENGTH_SHORT).show();
                }
                locationSpinner.setAdapter(new ArrayAdapter<>(UtilityBillActivity.this, android.R.layout.simple_spinner_item, locations));
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(UtilityBillActivity.this, "Could not load the locations", Toast.LENGTH_SHORT).show();
            }
        });
    }

    boolean validateInput() {
        String message = null;
        if (sourceSpinner.getSelectedItemPosition() <= 0) message = "Please select an account";
        else if (utility.equals("dpdc") && locationSpinner.getSelectedItemPosition() <= 0) message = "Please select a location";
        else if (billNumberInput.getText().toString().length() == 0) message = "Please input the bill number";
        else if (amountInput.getText().toString().length() == 0) message = "Please input the bill amount";
        if (message != null) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        return message == null;
    }

    void payBill() {
        AccountItem source = sourceList.get(sourceSpinner.getSelectedItemPosition());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("from_account", source.getAccountNumber()));
        params.add(new BasicNameValuePair("account_type", "account"));
        params.add(new BasicNameValuePair("bill_number", billNumberInput.getText().toString()));
        params.add(new BasicNameValuePair("amount", amountInput.getText().toString()));
        if (utility.equals("dpdc")) params.add(new BasicNameValuePair("location", locationSpinner.getSelectedItem().toString()));

        new EfPostReqWithUserCredRetrofit(this, "").PostForReqData(AppConfig.baseUrl + "utility_bill/" + utility + "_payment", params,
                new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getResponse(String reference) {
                        showResult(true, "Bill amount " + amountInput.getText().toString() + " is paid.\nReference No: " + reference);
                    }

                    @Override
                    public void getErrorResponse(String warning, String reason) {
                        showResult(false, warning);
                    }

                    @Override
                    public void showProgressbar() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void hideProgressbar() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void needToLogOut() {
                        dialogHelper.showAlertAndRedirect(UtilityBillActivity.this, "Failed",
                                getString(R.string.logout_message), "OK", false, EBLSKYActivity.class);
                    }
                });
    }

    void showResult(boolean success, String message) {
        isSuccess = success;
        resultMessage = message;
        findViewById(R.id.bill_form).setVisibility(View.GONE);
        resultFragment = new PaymentResultFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.result_container, resultFragment).commitAllowingStateLoss();
    }

    /** Called by the result panel once its views are made. */
    public void showResultScreen() {
        resultFragment.showResult(isSuccess, resultMessage);
    }

    /** The result panel's button. */
    public void goToMainScreen() {
        Intent main = new Intent(this, MainActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(main);
        finish();
    }

    @Override
    protected void onResume() {
        dialogHelper.resetSessionTimer(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        dialogHelper.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }
}
