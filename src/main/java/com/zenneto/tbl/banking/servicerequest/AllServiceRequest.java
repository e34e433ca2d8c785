package com.zenneto.tbl.banking.servicerequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.Network.ApiService;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;
import java.util.List;

import adapters2.AccountSpinnerAdapter;
import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.RetrofitProvider;
import app.config.AppConfig;
import app.config.ReceiptFragment;
import data.AccountItem;
import org.apache.http.message.BasicNameValuePair;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ui.PaymentResultFragment;

/**
 * The service requests of HomeFragment's tiles (extra serviceReqType): 1 account services, 2 card services,
 * 3 statement, 4 cheque book, 5 MPIN reset. The user picks the account (or card), the service and, for a
 * statement or cheque book, the branch that hands it over; postapi/bankingServiceRequest takes it and answers
 * with its reference, shown in a ui.PaymentResultFragment.
 */
public class AllServiceRequest extends AppCompatActivity {

    static final String[] TITLES = {"", "Account Services", "Card Services", "Statement Request", "Cheque Book Request", "MPIN Reset"};
    static final String[] TYPE_CODES = {"", "as", "cs", "st", "cb", "mr"};
    static final String[][] SERVICES = {{}, {"Account certificate", "Account closing", "Dormant account activation"},
            {"Card block", "Card reissue", "PIN reissue"}, {"Last 3 months", "Last 6 months", "Last 12 months"},
            {"10 leaves", "25 leaves", "50 leaves"}, {"MPIN reset"}};

    int serviceReqType;
    Spinner accountSpinner, serviceSpinner, branchSpinner;
    EditText remarksInput;
    View formLayout;
    ProgressBar progressBar;
    AccountItem[] accounts;
    List<BranchModel> branches = new ArrayList<>();
    ConnectionHelper connection;
    PaymentResultFragment resultFragment;
    boolean success;
    String resultMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_service_request);
        serviceReqType = Math.max(1, Math.min(5, getIntent().getIntExtra("serviceReqType", 1)));
        connection = new ConnectionHelper(this);
        ((TextView) findViewById(R.id.title)).setText(TITLES[serviceReqType]);
        formLayout = findViewById(R.id.form_layout);
        progressBar = findViewById(R.id.progressBar);
        remarksInput = findViewById(R.id.remarks);
        accountSpinner = findViewById(R.id.account_spinner);
        serviceSpinner = findViewById(R.id.service_spinner);
        branchSpinner = findViewById(R.id.branch_spinner);

        // cards for the card services and the MPIN, else the accounts
        boolean cards = serviceReqType == 2 || serviceReqType == 5;
        List<AccountItem> items = new ArrayList<>();
        items.add(new AccountItem("", "", "Select Source", "", "", "", ""));
        for (Object record : AppDataCache.getInstance().getAccountRecords()) {
            if (((AccountItem) record).getAccountType().equals("account_number") != cards) {
                items.add((AccountItem) record);
            }
        }
        accounts = items.toArray(new AccountItem[0]);
        accountSpinner.setAdapter(new AccountSpinnerAdapter(this, R.layout.spinner_item, accounts, accountSpinner));
        serviceSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, SERVICES[serviceReqType]));
        if (serviceReqType == 3 || serviceReqType == 4) {
            loadBranches();
        } else {
            findViewById(R.id.branch_label).setVisibility(View.GONE);
            branchSpinner.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        ((Button) findViewById(R.id.submit)).setOnClickListener(v -> submit());
    }

    void loadBranches() {
        RetrofitProvider.getRetrofit(this).create(ApiService.class).getAllBranches().enqueue(new Callback<BranchListModel>() {
            @Override
            public void onResponse(Call<BranchListModel> call, Response<BranchListModel> response) {
                List<String> names = new ArrayList<>();
                names.add("Select Branch");
                branches.clear();
                if (response.body() != null) {
                    for (BranchListModel.Branch branch : response.body().getBranch()) {
                        branches.add(new BranchModel(branch.branchName, branch.branchCode));
                        names.add(branch.branchName);
                    }
                }
                branchSpinner.setAdapter(new ArrayAdapter<>(AllServiceRequest.this, android.R.layout.simple_spinner_dropdown_item, names));
            }

            @Override
            public void onFailure(Call<BranchListModel> call, Throwable t) {
                Toast.makeText(AllServiceRequest.this, "Branches could not be loaded", Toast.LENGTH_LONG).show();
            }
        });
    }

    void submit() {
        if (!connection.isNetworkAvailable()) {
            new ReceiptFragment().show(getSupportFragmentManager(), "internet_bottom");
            return;
        }
        if (accountSpinner.getSelectedItemPosition() < 1) {
            Toast.makeText(this, "Please select account", Toast.LENGTH_LONG).show();
            return;
        }
        boolean needsBranch = branchSpinner.getVisibility() == View.VISIBLE;
        if (needsBranch && branchSpinner.getSelectedItemPosition() < 1) {
            Toast.makeText(this, "Please select branch", Toast.LENGTH_LONG).show();
            return;
        }
        List params = new ArrayList();
        params.add(new BasicNameValuePair("type_code", TYPE_CODES[serviceReqType]));
        params.add(new BasicNameValuePair("account_no", accounts[accountSpinner.getSelectedItemPosition()].getAccountNumber()));
        params.add(new BasicNameValuePair("service", String.valueOf(serviceSpinner.getSelectedItem())));
        params.add(new BasicNameValuePair("branch_code", needsBranch ? branches.get(branchSpinner.getSelectedItemPosition() - 1).getBranchCode() : ""));
        params.add(new BasicNameValuePair("remarks", remarksInput.getText().toString()));
        new EfPostReqWithUserCredRetrofit(this, "bankingRequest").PostForReqData(AppConfig.baseUrl + "postapi/bankingServiceRequest", params,
                new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getResponse(String referenceNo) {
                        openResult(true, "Your reference number is " + referenceNo);
                    }

                    @Override
                    public void getErrorResponse(String warning, String reason) {
                        openResult(false, warning);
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
                        startActivity(new Intent(AllServiceRequest.this, EBLSKYActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                });
    }

    void openResult(boolean success, String message) {
        this.success = success;
        this.resultMessage = message;
        formLayout.setVisibility(View.GONE);
        resultFragment = new PaymentResultFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.result_container, resultFragment).commitAllowingStateLoss();
    }

    /** Called by the result panel once its views exist. */
    public void showResult() {
        resultFragment.showResult(success, resultMessage);
    }

    /** The result panel's button. */
    public void navigateBack() {
        finish();
    }
}
