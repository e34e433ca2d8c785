/*
 * Shows a merchant dashboard that lists fund transfers for one terminal, chosen from a spinner and
 * filtered by a from/to date range, and fetches them a page at a time from a server endpoint. A
 * terminal change, a date change, refresh, load-more or report download each sets the paging
 * fields (offset, pageSize, append, download) and then starts a TransferListTask on a new thread.
 * That task posts a form request, parses the JSON reply into TransactionRecord objects or report
 * data, and posts back to the main thread through the shared Handler to update the list, the
 * paging controls or to save a report. Marking a transaction for dispute goes through a
 * confirmation and a remarks dialog, then DisputeTask posts the change and reloads the list from
 * the first page. The back button and the logout icon both ask for confirmation before clearing
 * cached offers and opening the merchant login screen.
 */
package com.zenneto.tbl.merchant;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import storage.PreferenceStore;
import adapters2.ReportSaver;
import app.auth.Account;
import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.config.AppConfig;
import crypto.CryptoHelper;
import model.TransactionRecord;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker threads write response, responseBody, lastError, totalCount, reportData and the dispute
 * fields, and the main thread reads them only inside callbacks posted through handler after the
 * worker finishes its request.
 */
public class MerchantDashboardActivity extends AppCompatActivity {
    DialogHelper dialogHelper = new DialogHelper();
    ConnectionHelper network = new ConnectionHelper(this);
    /**
     * Created while the activity is constructed on the main thread, so it binds to the main
     * looper; both tasks use it to run their UI steps off the worker thread.
     */
    private final Handler handler = new Handler();
    CryptoHelper cryptoHelper = new CryptoHelper();

    private ProgressBar progressBar;
    AppDataCache session;

    HttpClient httpClient = new HttpClient();
    /**
     * Set to "Exception" when any step of a task throws and reset to empty when it completes; the
     * posted callback checks it to choose between the generic error alert and normal handling.
     */
    String lastError = "";
    /**
     * Holds the server's msg when a list reply's success is not "true"; it is shown in the
     * Attention alert.
     */
    String lastMessage = "";
    InputStream response;
    String responseBody;
    String infoUrl, transferListUrl;
    TextView merchantName, merchantAddress;
    ImageView refreshBtn;
    ImageView logout;

    String authToken;
    String successFlag;
    private RecyclerView transactionsList;
    private TransactionAdapter adapter;
    private ArrayList transactions = new ArrayList();
    private Spinner terminalSpinner;
    private Account[] terminals;
    ArrayList offerList = new ArrayList<>();
    AccountSpinnerAdapter terminalAdapter;
    /**
     * Total number of matching rows reported by the server, kept as a string; paging compares
     * offset against its integer value.
     */
    String totalCount;
    /**
     * Index of the next row to request: it grows by pageSize after each page is shown and is reset
     * to 0 whenever the filter changes.
     */
    int offset = 0;
    /**
     * Rows per request; it is 0 until a terminal selection, refresh or date change sets it to 30.
     */
    int pageSize = 0;
    /**
     * When true, the next fetched page is added to the current list instead of replacing it; only
     * load-more sets it.
     */
    boolean append = false;
    /**
     * 1 asks the server for a report instead of a page of rows; 0 is used for normal list fetches.
     */
    int download = 0;

    Button fromDate, toDate;
    String fromText, toText;
    SimpleDateFormat dateFormat;
    /**
     * Day-only Date values of the chosen range, used to keep the from date no later than the to
     * date.
     */
    Date dateNowFrom, dateNowTo;

    String reportData;
    String reportFileName;

    PreferenceStore prefs;
    TextView loadMore;
    private TextView headerText;
    /**
     * The row picked for dispute; it is set on the main thread before DisputeTask starts, and that
     * task reads it.
     */
    private TransactionRecord transactionForDispute;

    @Override
    public void onBackPressed() {
        // Back press does not leave the screen directly; the dashboard closes only when the logout
        // is confirmed.
        showLogoutConfirmation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_dashboard);

        prefs = new PreferenceStore(this);

        merchantName = (TextView) findViewById(R.id.merchantName);
        // Name and address come from values already stored in PreferenceStore; nothing on this
        // screen fetches them.
        merchantName.setText(prefs.getString("merchantName"));
        merchantAddress = (TextView) findViewById(R.id.merchantAddress);
        merchantAddress.setText(prefs.getString("merchantAddress"));
        refreshBtn = (ImageView) findViewById(R.id.refreshBtn);

        logout = (ImageView) findViewById(R.id.logoutBtn);
        /**
         * Text View
         */
        headerText = (TextView) findViewById(R.id.headerText);
        // This view acts as the download-report link; it becomes visible only after a page of rows
        // has loaded.
        downloadReportLink = (TextView) findViewById(R.id.no_upi_setup);
        loadMore = (TextView) findViewById(R.id.loadMore);
        terminalSpinner = (Spinner) findViewById(R.id.offers_dropdown);
        fromDate = (Button) findViewById(R.id.fromDate);
        toDate = (Button) findViewById(R.id.toDate);

        /**
         * Initialize Dashboard Components
         */
        session = AppDataCache.getInstance();
        logout.setOnClickListener(v -> {
            showLogoutConfirmation();
        });

        progressBar = findViewById(R.id.progress_bar);
        transactionsList =  findViewById(R.id.transactionsList);

        // Must run before any fetch: it fills fromText and toText with today's date and sets the
        // button labels that the spinner listener reads back later.
        initDates();

        // The cached Account list that fills the terminal spinner.
        offerList = session.getOfferItems();

        /**
         * Endpoints
         */
        infoUrl = AppConfig.baseUrl + "api_merchant_accounts/get_merchant_info";
        // merchantId is fixed into the query string once here, so the URL reflects the preference
        // value at creation time.
        transferListUrl = AppConfig.baseUrl + "api_merchant_accounts/get_merchant_fund_transfer_list?merchantId=" + prefs.getString("merchantId");

        /**
         *  Check if Internet is available
         */
        if (!network.isNetworkAvailable()) {
            // Only an alert is shown; setup continues, so the listeners and the spinner are wired
            // even when offline.
            dialogHelper.showAlert(MerchantDashboardActivity.this, "Internet Connection Error", "Please connect to Internet", false);
        }

            refreshBtn.setOnClickListener(v -> {
                if (!network.isNetworkAvailable()) {
                    dialogHelper.showAlert(MerchantDashboardActivity.this, "Internet Connection Error", "Please connect to Internet", false);
                } else {
                    // Refresh does nothing until a real terminal (spinner position above 0) is
                    // chosen; it then restarts at the first 30 rows and replaces the list.
                    if (!noTerminalSelected) {
                        offset = 0;
                        pageSize = 30;
                        append = false;
                        download = 0;

                        new Thread(new TransferListTask()).start();
                    }
                }
            });

            initAccountAdapter();
            setupLoadMore();

            setClickListeners();

            // Reuses the current terminal and dates but sets download to 1, so the task sends no
            // offset or limit and saves a report instead of changing the list.
            downloadReportLink.setOnClickListener(v -> {
                download = 1;
                new Thread(new TransferListTask()).start();
            });
    }

    private void initAccountAdapter() {
        // The spinner adapter indexes this array directly; the selection listener treats position
        // 0 as no terminal.
        terminals = (Account[]) offerList.toArray(new Account[offerList.size()]);
        terminalAdapter = new AccountSpinnerAdapter(this, R.layout.auth_item_offer, terminals);
        terminalSpinner.setAdapter(terminalAdapter);
        download = 0;
        // A placeholder adapter, so clearing the list or an empty first fetch can call
        // notifyDataSetChanged before any rows have loaded.
        adapter = new TransactionAdapter();
        setupAccountSpinner();
    }

    /**
     * True until the spinner selects a position above 0; it stops refresh and date changes from
     * fetching without a terminal id.
     */
    boolean noTerminalSelected = true;
    private TextView downloadReportLink;

    /**
     * Position 0 clears the list; any other position stores that account's terminal id, resets
     * paging to the first 30 rows and starts a list fetch.
     */
    private void setupAccountSpinner() {
        terminalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                offset = 0;
                pageSize = 30;
                append = false;
                if (position > 0) {
                    noTerminalSelected = false;
                    selectedAccount = (Account) terminalAdapter.getItem(position);
                    terminalId = selectedAccount.getTerminalId();

                    // The dates are read back from the button labels, which mirror fromText and
                    // toText after every accepted picker change.
                    fromText = fromDate.getText().toString();
                    toText = toDate.getText().toString();

                    download = 0;
                    new Thread(new TransferListTask()).start();
                } else {
                    noTerminalSelected = true;
                    transactions.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setupLoadMore() {
        loadMore.setOnClickListener(this::onLoadMoreClick);
    }

    private void initDates() {
        // Formats today as yyyy-MM-dd and parses it back, so the stored Date is today at midnight
        // and comparisons work by day only; for example, 14:30 today becomes 00:00 today.
        Calendar c = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        fromText = dateFormat.format(c.getTime());
        toText = dateFormat.format(c.getTime());
        try {
            dateNowFrom = dateFormat.parse(dateFormat.format(c.getTime()));
            dateNowTo = dateFormat.parse(dateFormat.format(c.getTime()));
        } catch (Exception ex) {
            Toast.makeText(MerchantDashboardActivity.this, "parse exception", Toast.LENGTH_SHORT).show();
        }
        fromDate.setText(fromText);
        toDate.setText(toText);
    }

    private void setClickListeners() {
        fromDate.setOnClickListener(this::onFromDateClick);
        toDate.setOnClickListener(this::onToDateClick);
    }

    private void onFromDateClick(View view) {
        showFromDatePicker();
    }

    private void onToDateClick(View view) {
        showToDatePicker();
    }

    /**
     * Opens a date picker for the end of the range; the result goes to onToDateSet, which reuses
     * the same Calendar c.
     */
    private void showToDatePicker() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(findViewById(R.id.toDate).getContext(),
                (view, year1, monthOfYear, dayOfMonth) -> onToDateSet(c, view, year1, monthOfYear, dayOfMonth),
                day,
                month,
                year);

        // c still holds the current time here, because it changes only after a date is picked, so
        // dates after today cannot be chosen.
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        // Sets the picker to today's date before the dialog opens.
        dialog.updateDate(year, month, day);
        dialog.show();
    }

    /**
     * Mirrors showToDatePicker for the start of the range, with the validation written inline in
     * the listener.
     */
    private void showFromDatePicker() {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(
                findViewById(R.id.fromDate).getContext(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String dateForm = "yyyy-MM-dd";
                        SimpleDateFormat sdf = new SimpleDateFormat(dateForm, Locale.getDefault());

                        // The old value is kept so an invalid pick can be rolled back.
                        String previousFromText = fromText;
                        fromText = sdf.format(c.getTime());
                        fromDate.setText(sdf.format(c.getTime()));
                        try {
                            // Formatting and parsing again drops the time of day, which matches
                            // how dateNowTo was built.
                            dateNowFrom = sdf.parse(sdf.format(c.getTime()));
                        } catch (Exception ex) {
                            Toast.makeText(MerchantDashboardActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // A from date later than the to date is rejected: picking the 12th while
                        // the to date is the 10th gives compareTo > 0 and restores the previous
                        // from date. Equal dates are accepted.
                        if (dateNowFrom.compareTo(dateNowTo) > 0) {
                            fromText = previousFromText;
                            try {
                                // Parsing the kept text puts dateNowFrom back to the previous day,
                                // so later checks compare against the restored value.
                                dateNowFrom = sdf.parse(fromText);
                            } catch (Exception ex) {
                                Toast.makeText(MerchantDashboardActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            fromDate.setText(fromText);
                            Toast.makeText(MerchantDashboardActivity.this, "FromDate should be smaller than ToDate", Toast.LENGTH_SHORT).show();
                        } else {
                            // A valid change restarts paging at the first 30 rows, but the fetch
                            // only runs once a terminal is selected.
                            if (!noTerminalSelected) {
                                offset = 0;
                                pageSize = 30;
                                append = false;
                                download = 0;
                                new Thread(new TransferListTask()).start();
                            }
                        }
                    }
                },
                day, month, year);

        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialog.updateDate(year, month, day);

        dialog.show();
    }

    /**
     * Writes the picked date into c, updates toText and the button, and rebuilds dateNowTo at
     * midnight of that day.
     */
    private void onToDateSet(Calendar c, DatePicker view, int year1, int monthOfYear, int dayOfMonth) {
        c.set(Calendar.YEAR, year1);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String dateForm = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateForm, Locale.getDefault());
        String previousToText = toText;
        toText = sdf.format(c.getTime());
        toDate.setText(sdf.format(c.getTime()));
        try {
            dateNowTo = sdf.parse(sdf.format(c.getTime()));
        } catch (Exception ex) {
            Toast.makeText(MerchantDashboardActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Only a to date before the from date is reverted; equal dates are allowed.
        if (dateNowTo.compareTo(dateNowFrom) < 0) {
            toText = previousToText;
            try {
                dateNowTo = sdf.parse(toText);
            } catch (Exception ex) {
                Toast.makeText(MerchantDashboardActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            toDate.setText(toText);
            Toast.makeText(MerchantDashboardActivity.this, "ToDate should be greater than FromDate", Toast.LENGTH_SHORT).show();
        } else {
            if (!noTerminalSelected) {
                offset = 0;
                pageSize = 30;
                append = false;
                download = 0;
                new Thread(new TransferListTask()).start();
            }
        }
    }

    private void onLoadMoreClick(View view) {
        // offset already points past the rows shown, because onTransactionsLoaded adds pageSize
        // after each page. With a total of 75 and a page size of 30, offset goes 30, 60, 90, and
        // at 90 ≥ 75 the button hides. totalCount must already hold the value from an earlier
        // successful list fetch.
        if (offset < Integer.valueOf(totalCount)) {
            append = true;
            download = 0;
            new Thread(new TransferListTask()).start();
        } else {
            loadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the back button and the logout icon; confirming calls onLogoutConfirmed.
     */
    private void showLogoutConfirmation() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Logout Confirmation")
                .setContentText("<p>Do you really want to Logout?</p>")
                .setConfirmText("Yes")
                .setConfirmClickListener(sweetAlertDialog -> {
                    onLogoutConfirmed(sweetAlertDialog);
                })
                .setCancelButton("No", null).show();
    }


    /**
     * Clears the cached offers that filled the terminal spinner, closes this screen and opens the
     * merchant login screen.
     */
    private void onLogoutConfirmed(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        session.clearOffers();
        finish();
        startActivity(new Intent(this, LoginMerchantActivity.class));
    }


    // **************** NETWORK TASK ****************
    // retrieves the merchant's fund transfer list, or the report when downloading
    private class TransferListTask implements Runnable {
        /**
         * Rows parsed by this run only; each task instance has its own list, which is merged into
         * transactions on the main thread.
         */
        private final ArrayList fetched = new ArrayList();

        /**
         * Posted to the main thread when a run starts; buttonAction is stored as "0" here and set
         * back to "1" when the run's callback runs.
         */
        private void showLoading() {
            getProgressBar().setVisibility(View.VISIBLE);
            prefs.putString("buttonAction", "0");
        }

        /**
         * Looks up the row by adapter position in transactions, which backs the adapter, stores
         * the remarks for DisputeTask and starts it; the confirmation dialog is dismissed only
         * after the task has started.
         */
        private void onRemarksEntered(int pos, SweetAlertDialog sDialog, String text) {
            remarks = text;
            transactionForDispute = (TransactionRecord) transactions.get(pos);
            new Thread(new DisputeTask()).start();

            sDialog.dismiss();
        }

        /**
         * The confirmation dialog stays open behind the remarks dialog until remarks are entered.
         */
        private void showRemarksDialog(int pos, SweetAlertDialog sweetAlertDialog) {
            MerchantRemarkDialog remarksDialog = new MerchantRemarkDialog();
            remarksDialog.setRemarkListener(text -> {
                onRemarksEntered(pos, sweetAlertDialog, text);
            });

            remarksDialog.show(getSupportFragmentManager(), null);
        }

        /**
         * Given to the adapter as its per-row dispute callback and called with that row's index.
         */
        private void showDisputeConfirmation(int transactionInAdapterIndex) {
            new SweetAlertDialog(MerchantDashboardActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Dispute Confirmation")
                    .setContentText("<p>Do you really want to tag this transaction for dispute resolution?</p>")
                    .setConfirmText("Yes")
                    .setConfirmClickListener(sweetAlertDialog -> showRemarksDialog(transactionInAdapterIndex, sweetAlertDialog))
                    .setCancelButton("No", null).show();
        }

        /**
         * Runs on the main thread after each list or report request, whether the request succeeded
         * or failed.
         */
        private void onTransactionsLoaded() {
            getProgressBar().setVisibility(View.GONE);
            prefs.putString("buttonAction", "1");
            // Any exception during the fetch, including missing JSON keys, ends here with the
            // generic alert; the list, paging and link visibility stay as they were.
            if (lastError.equals("Exception")) {
                dialogHelper.showAlert(MerchantDashboardActivity.this, getString(R.string.title), getString(R.string.exception_msg), false);
            } else {
                // Report downloads never change the list; list fetches replace it unless append is
                // set.
                if (download != 1) {
                    if (!append) {
                        getTransactions().clear();
                    }
                    getTransactions().addAll(fetched);
                }
                if (!getTransactions().isEmpty() && download != 1) {
                    getDownloadReportLink().setVisibility(View.VISIBLE);
                    // offset moves by pageSize, not by the number of rows received. A first page
                    // of 30 with a total of 42 leaves offset at 30 < 42, so load-more stays
                    // visible; the next page moves it to 60 and hides it.
                    offset += pageSize;
                    if (offset >= Integer.valueOf(totalCount)) {
                        loadMore.setVisibility(View.GONE);
                    } else {
                        loadMore.setVisibility(View.VISIBLE);
                    }
                    // A new layout manager and a new adapter over the same transactions list are
                    // set on every load.
                    getTransactionsList().setLayoutManager(new LinearLayoutManager(MerchantDashboardActivity.this.getBaseContext()));

                    // The adapter receives the ecommerce flag from preferences and
                    // showDisputeConfirmation as the callback for each row.
                    boolean ecommerce = prefs.getString("merchantCategory").equals("ecommerce");
                    setTransactionAdapter(new TransactionAdapter(getTransactions(), getBaseContext(), ecommerce, this::showDisputeConfirmation));
                    getTransactionsList().setAdapter(getTransactionAdapter());
                    getTransactionAdapter().notifyDataSetChanged();
                } else {
                    // For a download, the reportData and reportFileName written by run are passed
                    // to ReportSaver.
                    if (download == 1) {
                        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                        ReportSaver.INSTANCE.save(getBaseContext(), reportData, reportFileName);
                        Toast.makeText(MerchantDashboardActivity.this, "Report Downloaded", Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty list after a list fetch hides the download link and shows the
                        // server message.
                        getDownloadReportLink().setVisibility(View.GONE);
                        dialogHelper.showAlert(MerchantDashboardActivity.this, "Attention!", lastMessage, false);
                        getTransactionAdapter().notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void run() {
            handler.post(this::showLoading);
            try {
                /**
                 * FORM SUBMIT
                 */
                List<NameValuePair> postParams = new ArrayList<NameValuePair>(20);
                // The stored identifier is sent twice, under imei_no and under identifier.
                postParams.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
                postParams.add(new BasicNameValuePair("v_code", AppConfig.version));
                postParams.add(new BasicNameValuePair("identifier", prefs.getString("identifier")));
                postParams.add(new BasicNameValuePair("g_code", AppConfig.versionTag));
                // terminal_id stays empty until a terminal is picked in the spinner.
                postParams.add(new BasicNameValuePair("terminal_id", terminalId));
                postParams.add(new BasicNameValuePair("from_date", fromText));
                postParams.add(new BasicNameValuePair("to_date", toText));
                postParams.add(new BasicNameValuePair("download", String.valueOf(download)));

                // Offset and limit go only with list requests; report requests are sent without
                // them.
                if (download != 1) {
                    postParams.add(new BasicNameValuePair("offset", String.valueOf(offset)));
                    postParams.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
                }

                authToken = prefs.getString("auth_token");

                URL url = new URL(transferListUrl);
                response = httpClient.postFormWithToken(getBaseContext(), url, postParams, authToken);
                response.toString();
                // The reply is decoded as ISO-8859-1 and read line by line; line breaks are
                // dropped, which JSON parsing tolerates.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response, "iso-8859-1"), 8);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                response.close();
                responseBody = stringBuilder.toString();
                String resp = responseBody;
                /**
                 * Process Auth Data
                 */
                if (download != 1) {
                    JSONObject responseObject = new JSONObject(responseBody);
                    successFlag = responseObject.getString("success");
                    // success is read as a string and compared to "true"; any other value leaves
                    // fetched empty and stores msg for display.
                    if (successFlag.equals("true")) {

                        // total and every row field are required; a missing key throws
                        // JSONException and the run reports "Exception".
                        totalCount = responseObject.getString("total");
                        JSONArray array = responseObject.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String transferId = object.getString("transferId");
                            String trnsDate = object.getString("creationDtTm");
                            String fromAccNo = object.getString("fromAccNo");
                            String amount = object.getString("amount");
                            String narration = object.getString("narration");
                            String reference = object.getString("crossRefNo");
                            String qrId = object.getString("qrtId");
                            String disputed = object.getString("disputed");

                            // TransactionRecord takes date, amount, reference, narration and
                            // source account in this order; disputed and qrId are set afterwards
                            // for the dispute flow.
                            TransactionRecord transaction = new TransactionRecord(trnsDate, amount, reference, narration, fromAccNo);
                            transaction.setDisputed(disputed);
                            transaction.setQrId(qrId);

                            fetched.add(transaction);
                        }
                    } else {
                        lastMessage = responseObject.getString("msg");
                    }
                } else {
                    // A report reply carries the content in data and the file name in filename.
                    JSONObject responseObject = new JSONObject(responseBody);
                    reportData = responseObject.getString("data");
                    reportFileName = responseObject.getString("filename");
                }

                // Cleared only after parsing completes, so a failed run leaves "Exception" for the
                // callback.
                lastError = "";
            } catch (Exception e) {
                lastError = "Exception";
            }
            // Posted after the try block, so the UI callback runs whether or not the fetch worked.
            handler.post(this::onTransactionsLoaded);
        }
    }


    /**
     * Sends a dispute update for transactionForDispute with the entered remarks and, on success,
     * reloads the list from the first page.
     */
    private class DisputeTask implements Runnable {

        /**
         * Posted to the main thread when the dispute run starts; buttonAction is stored as "0"
         * here and set back to "1" in onDisputeFinished.
         */
        private void showDisputeLoading() {
            getProgressBar().setVisibility(View.VISIBLE);
            prefs.putString("buttonAction", "0");
        }

        private void onDisputeFinished() {
            getProgressBar().setVisibility(View.GONE);
            prefs.putString("buttonAction", "1");
            if (lastError.equals("Exception")) {
                dialogHelper.showAlert(MerchantDashboardActivity.this, getString(R.string.title), getString(R.string.exception_msg), false);
            } else {
                if (isDisputeSuccess()) {
                    dialogHelper.showAlert(MerchantDashboardActivity.this, "Dispute Action", getDisputeMessage(), true);

                    // The reload keeps the current pageSize and replaces the list, so the row's
                    // new dispute state is shown.
                    offset = 0;
                    append = false;
                    download = 0;
                    new Thread(new TransferListTask()).start();

                } else {
                    dialogHelper.showAlert(MerchantDashboardActivity.this, "Attention!", lastMessage, false);
                }
            }
        }

        @Override
        public void run() {
            handler.post(this::showDisputeLoading);
            try {

                /**
                 * FORM SUBMIT
                 */
                List<NameValuePair> postParams = new ArrayList<NameValuePair>(20);
                // disputed is sent as "yes" when the record's value equals "no" in any letter
                // case; any other value is sent unchanged. For example, "No" becomes "yes", and
                // "yes" stays "yes".
                String flip = getSelectedTransaction().getDisputed().toLowerCase().equals("no") ? "yes" : getSelectedTransaction().getDisputed();
                postParams.add(new BasicNameValuePair("qrtId", getSelectedTransaction().getQrId()));
                postParams.add(new BasicNameValuePair("disputed", flip));
                postParams.add(new BasicNameValuePair("remarks", getRemarks()));
                postParams.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
                postParams.add(new BasicNameValuePair("v_code", AppConfig.version));
                postParams.add(new BasicNameValuePair("identifier", prefs.getString("identifier")));
                postParams.add(new BasicNameValuePair("g_code", AppConfig.versionTag));

                // Built on each run from the base URL, unlike the list URL, which is fixed in
                // onCreate.
                String disputeURL = AppConfig.baseUrl + "api_merchant_accounts/update_qr";

                URL url = new URL(disputeURL);
                authToken = prefs.getString("auth_token");
                response = httpClient.postFormWithToken(getBaseContext(), url, postParams, authToken);
                response.toString();
                BufferedReader reader = new BufferedReader(new InputStreamReader(response, "iso-8859-1"), 8);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                response.close();
                responseBody = stringBuilder.toString();
                String resp = responseBody;
                /**
                 * Process Auth Data
                 */

                JSONObject responseObject = new JSONObject(responseBody);
                // optBoolean and optString give false and an empty string for missing keys, so a
                // reply without success counts as a failed dispute rather than an exception.
                setDisputeSuccess(responseObject.optBoolean("success"));
                setDisputeMessage(responseObject.optString("msg"));

                lastError = "";
            } catch (Exception e) {
                lastError = "Exception";
            }
            // Posted regardless of outcome, so the progress bar is always hidden again.
            handler.post(this::onDisputeFinished);
        }
    }

    /**
     * Written by DisputeTask's worker thread and read in onDisputeFinished on the main thread;
     * remarks is set before the task starts.
     */
    private boolean disputeSuccess;
    private String remarks;
    private String disputeMessage;

    /**
     * Shows each Account by name in the auth_item_offer layout, both in the closed spinner and in
     * its drop-down.
     */
    public class AccountSpinnerAdapter extends ArrayAdapter {
        public AccountSpinnerAdapter(Context context, int textViewResourceId, Account[] objects) {
            super(context, textViewResourceId, objects);
            accounts = objects;
        }

        Account[] accounts;

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getAccountView(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call and ignores convertView; position indexes the same
         * array that was passed to super.
         */
        public View getAccountView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.auth_item_offer, parent, false);
            TextView tvContact = (TextView) row.findViewById(R.id.tvContact);
            Account account = accounts[position];
            tvContact.setText(account.getName());
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getAccountView(position, convertView, parent);
        }
    }

    private boolean isDisputeSuccess() {
        return this.disputeSuccess;
    }

    private void setDisputeSuccess(boolean disputeSuccess) {
        this.disputeSuccess = disputeSuccess;
    }

    private String getRemarks() {
        return this.remarks;
    }

    private String getDisputeMessage() {
        return this.disputeMessage;
    }

    private void setDisputeMessage(String disputeMessage) {
        this.disputeMessage = disputeMessage;
    }

    private TransactionAdapter getTransactionAdapter() {
        return this.adapter;
    }

    private void setTransactionAdapter(TransactionAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The shared list that backs the transaction adapter; it is cleared and extended only on the
     * main thread.
     */
    private ArrayList getTransactions() {
        return this.transactions;
    }

    private TextView getDownloadReportLink() {
        return this.downloadReportLink;
    }

    private ProgressBar getProgressBar() {
        return this.progressBar;
    }

    private RecyclerView getTransactionsList() {
        return this.transactionsList;
    }

    private TransactionRecord getSelectedTransaction() {
        return transactionForDispute;
    }

    /**
     * Set by the spinner listener; terminalId starts empty and is sent as terminal_id with every
     * list or report request.
     */
    Account selectedAccount;
    String terminalId = "";
}
