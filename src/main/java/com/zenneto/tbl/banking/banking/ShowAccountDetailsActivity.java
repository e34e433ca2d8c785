/*
 * Shows the statement of one bank account or card. onCreate reads the intent extras, and initViews
 * loads the cached account records and wires the views. onCreate then finds the account id for the
 * account number, picks the account or card endpoint, and posts the request through loadStatement.
 * The response callback shows or hides the progress views and stores a "buttonAction" flag that
 * onBackPressed reads. It parses the JSON into statementEntries, the list the adapter was built
 * on, and refreshes the adapter. A failed request shows a dialog that closes the screen, and a
 * logout returns to EBLSKYActivity with the task cleared.
 */
package com.zenneto.tbl.banking.banking;

import app.config.AppConfig;
import config.StatementEntry;

import adapters.EntryRecyclerAdapter;

import storage.PreferenceStore;
import data.AccountItem;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.R;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.banking.MainBarScrollFragment;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import app.estatement.StatementDownloadBottomSheet;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowAccountDetailsActivity extends AppCompatActivity {


    /**
     * Singleton cache, assigned in initViews; it supplies both accounts and dataList.
     */
    AppDataCache repository;
    /**
     * Holds the "buttonAction" flag: "0" while a request is running and "1" once it is done.
     */
    PreferenceStore preferences;

    /**
     * Stays "" unless a cached account's number matches accountNumber; it is posted as "accId".
     */
    String accountId;
    private RecyclerView recyclerView;
    private EntryRecyclerAdapter adapter;
    private ImageView backButton;
    private ProgressBar progressBar;
    ImageView loadingImage;
    private String statementUrl;
    private String accountNumber;

    Button filterButton;

    private Fragment mainFragment;
    private FragmentManager fragmentManager;
    EfPostReqWithUserCredRetrofit requestClient;

    /**
     * Replaced in initViews by the repository's account entries.
     */
    ArrayList dataList = new ArrayList<>();
    ArrayList secondaryList = new ArrayList<>();
    DialogHelper sessionTimer = new DialogHelper();
    /**
     * Starts empty and is replaced in initViews, which must happen before the id lookup loop in
     * onCreate.
     */
    private ArrayList accounts = new ArrayList<>();
    /**
     * Backing list handed to the adapter; the response callback clears and refills it in place.
     */
    ArrayList statementEntries=new ArrayList<>();
    /**
     * Form pairs posted by loadStatement, which appends to this list on each call.
     */
    List requestParams = new ArrayList(20);

    ConnectionHelper connectivity;
    /**
     * False from onPause until onResume; the error and logout paths show dialogs only while this
     * is true.
     */
    boolean isActive = true;
    /**
     * Intent extra, false when absent; it selects the endpoint, the header text, the JSON layout
     * and whether the filter button shows.
     */
    boolean isCard;

    /**
     * Example: during a request the flag is "0" and, with the network up, the user gets a toast
     * instead of leaving. The in-layout back button also routes here through handleBackClick.
     */
    @Override
    public void onBackPressed() {

        // Leave only once loading has finished or when there is no network
        if (preferences.getString("buttonAction").equals("1") || !connectivity.isNetworkAvailable())
        {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_account_details);

        // Reuses a fragment already in fragment_lay, for instance after recreation, so a second
        // bar fragment is not added.
        addMainFragment();
        accountNumber = getIntent().getStringExtra("account_num");
        isCard = getIntent().getBooleanExtra("isCard",false);
        accountId="";


        // Must run before the loop below, because it fills accounts from the cache; otherwise the
        // loop sees an empty list and accountId stays "".
        initViews();

        // Look up the id of the account with the given number
        for (int i = 0; i < accounts.size(); i++) {
            if (((AccountItem) accounts.get(i)).getAccountNumber().equals(accountNumber)) {
                accountId = ((AccountItem) accounts.get(i)).getAccountId();
            }
        }

        // Created here because loadStatement, called below, posts through it.
        requestClient = new EfPostReqWithUserCredRetrofit(ShowAccountDetailsActivity.this, "");

        TextView accountNumberTv = (TextView) findViewById(R.id.ac_number_tv);

        if(!isCard) {
            statementUrl = AppConfig.baseUrl + "info_pull/get_account_statement";
        }else {
            statementUrl = AppConfig.baseUrl + "api_cards/get_card_statement";
        }

        if(!isCard) {
            accountNumberTv.setText("A/C No: " + accountNumber);
        }else {
            accountNumberTv.setText(getIntent().getStringExtra("header"));
        }
        // By this point requestClient, statementUrl, accountId, the views and preferences are all
        // set, and loadStatement relies on each of them.
        loadStatement();
        initStatementButton();
    }

    private void initStatementButton() {

        // Only accounts get the date-filter button; for cards it keeps the visibility set in the
        // layout.
        if(!isCard) {
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setOnClickListener(this::showDateFilterDialog);
        }
    }

    private void showDateFilterDialog(View view){
        // Passes the resolved id and number; if no record matched, the id is "".
        StatementDownloadBottomSheet newFragment = new StatementDownloadBottomSheet(this,accountId, accountNumber,false);
        newFragment.show(getSupportFragmentManager(), "");
    }

    private void handleBackClick(View view){
        onBackPressed();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so callbacks arriving from now on skip their dialogs.
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // The session timer restarts on every resume and, below, on every touch or key event.
        sessionTimer.resetSessionTimer(getApplicationContext());

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        sessionTimer.resetSessionTimer(getApplicationContext());
    }

    public void addMainFragment() {
        fragmentManager = getSupportFragmentManager();
        mainFragment = fragmentManager.findFragmentById(R.id.fragment_lay);

        if (mainFragment == null) {
            mainFragment = new MainBarScrollFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_lay, mainFragment);
            fragmentTransaction.commit();
        }
    }


    /**
     * Posts accId with empty from_date and to_date and handles the reply through the callback's
     * five hooks.
     */
    void loadStatement() {

        requestParams.add(new BasicNameValuePair("accId", accountId));
        requestParams.add(new BasicNameValuePair("from_date", ""));
        requestParams.add(new BasicNameValuePair("to_date", ""));

        requestClient.PostForReqData(statementUrl, requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void showProgressbar() {
                ShowAccountDetailsActivity.getProgressBar(ShowAccountDetailsActivity.this).setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
                ShowAccountDetailsActivity.getRecyclerView(ShowAccountDetailsActivity.this).setVisibility(View.GONE);
                // While this is "0", onBackPressed refuses to leave unless the network is down.
                preferences.putString("buttonAction", "0");
            }

            @Override
            public void hideProgressbar() {
                ShowAccountDetailsActivity.getProgressBar(ShowAccountDetailsActivity.this).setVisibility(View.GONE);
                loadingImage.setVisibility(View.GONE);
                ShowAccountDetailsActivity.getRecyclerView(ShowAccountDetailsActivity.this).setVisibility(View.VISIBLE);
                preferences.putString("buttonAction", "1");
            }

            @Override
            public void getResponse(String response) {
                try {
                    if(!isCard) {
                        JSONObject responseObject = new JSONObject(response);


                        // optJSONArray returns null when the key is missing or not an array, so
                        // length() throws and the catch below ends parsing. An empty array leaves
                        // the previous entries in place.
                        if (responseObject.optJSONArray("statementList").length() > 0) {
                            statementEntries.clear();
                            JSONArray statementList = responseObject.optJSONArray("statementList");
                            for (int i = 0, l = statementList.length(); i < l; i++) {
                                // StatementEntry arguments, in order: balance, currency, credit
                                // amount, narration, date, debit amount.
                                statementEntries.add(new StatementEntry(
                                        statementList.getJSONObject(i).getString("balance"),
                                        statementList.getJSONObject(i).getString("currency"),
                                        statementList.getJSONObject(i).getString("creditAmount"),
                                        statementList.getJSONObject(i).getString("narration"),
                                        statementList.getJSONObject(i).getString("date"),
                                        statementList.getJSONObject(i).getString("debitAmount")
                                ));
                            }
                        }
                    } else {
                        // Card statements come as a plain array; only the date part of TranTime is kept
                        JSONArray responseArray = new JSONArray(response);
                        if (responseArray.length() > 0) {
                            statementEntries.clear();
                            for (int i = 0, l = responseArray.length(); i < l; i++) {
                                // Card fields fill the same slots: Amount as balance, a fixed "0"
                                // as credit, DrCr as narration and TermOwner in the last slot. A
                                // TranTime such as "X Y" is stored as "X"; with no space, the
                                // whole value is kept.
                                statementEntries.add(new StatementEntry(
                                        responseArray.getJSONObject(i).getString("Amount"),
                                        responseArray.getJSONObject(i).getString("Currency"),
                                        "0",
                                        responseArray.getJSONObject(i).getString("DrCr"),
                                        responseArray.getJSONObject(i).getString("TranTime").split(" ")[0],
                                        responseArray.getJSONObject(i).getString("TermOwner")
                                ));
                            }
                        }
                    }

                    // Runs after either branch, even when the response held no rows.
                    getAdapter(ShowAccountDetailsActivity.this).notifyDataSetChanged();
                } catch (Exception e) {

                    // Any missing key or malformed JSON jumps here. Rows added before the failure
                    // stay in the already cleared list, and notifyDataSetChanged is skipped.
                    e.toString();
                }
            }

            @Override
            public void getErrorResponse(String response, String reason) {

                // The confirm button dismisses the dialog and finishes the activity, so a failed
                // load leaves the screen.
                if (isActive) {
                   SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(ShowAccountDetailsActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText(response)
                            .setConfirmText("OK")
                            .setConfirmClickListener(ShowAccountDetailsActivity.this::dismissAndFinish);
                    sweetAlertDialog.show();

                }
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }
        });
}

    /**
     * Confirm handler for the error dialog.
     */
    private void dismissAndFinish(SweetAlertDialog dialog) {
        dialog.dismiss();
        ShowAccountDetailsActivity.this.finish();
    }


    public void initViews()
    {

        filterButton=(Button) findViewById(R.id.fd_button);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        // The adapter gets statementEntries itself, so later in-place edits plus
        // notifyDataSetChanged update the list on screen.
        adapter = new EntryRecyclerAdapter(statementEntries, getBaseContext(),isCard);
        recyclerView.setAdapter(adapter);

        backButton = (ImageView) findViewById(R.id.ac_details_back_btn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
        // Setting a listener, even null, makes the view clickable, so the visible loading image
        // takes touches meant for views behind it.
        loadingImage.setOnClickListener(null);

        backButton.setOnClickListener(this::handleBackClick);

        repository = AppDataCache.getInstance();
        preferences = new PreferenceStore(this);
        connectivity = new ConnectionHelper(this);


        // These replace the empty lists created at field initialisation.
        accounts = repository.getAccountRecords();
        dataList = repository.getAccountEntries();

    }

    /**
     * When active, a non-cancelable dialog makes the user press OK to go home. When paused, the
     * user is sent straight to EBLSKYActivity with a toast.
     */
    void handleLogout() {
        if(isActive) {
            Dialog logoutAlertDialog = new SweetAlertDialog(ShowAccountDetailsActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Failed")
                    .setContentText("<p>" + getResources().getString(R.string.lognotvalid) + "</p>")
                    .setConfirmText("OK")
                    .setConfirmClickListener(this::goToHome);
            logoutAlertDialog.setCancelable(false);
            logoutAlertDialog.show();
        } else {
            Toast.makeText(ShowAccountDetailsActivity.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();

            Intent dashBoard = new Intent(ShowAccountDetailsActivity.this, EBLSKYActivity.class);
            // NEW_TASK and CLEAR_TASK are separate bits, so adding them matches OR-ing them; the
            // new task replaces the whole back stack.
            dashBoard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dashBoard);
            finish();
        }
    }

    private void goToHome(SweetAlertDialog dialog) {
        // Both calls are made on the same dialog before navigating, and the activity finishes
        // after the new task starts.
        dialog.dismissWithAnimation();
        dialog.dismiss();

        Intent dashBoard = new Intent(ShowAccountDetailsActivity.this, EBLSKYActivity.class);
        dashBoard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashBoard);
        finish();
    }

    /**
     * Static accessors the anonymous callback in loadStatement uses to reach the activity's views
     * and adapter.
     */
    static ProgressBar getProgressBar(ShowAccountDetailsActivity activity) {
        return activity.progressBar;
    }

    static RecyclerView getRecyclerView(ShowAccountDetailsActivity activity) {
        return activity.recyclerView;
    }

    static EntryRecyclerAdapter getAdapter(ShowAccountDetailsActivity activity) {
        return activity.adapter;
    }



}
