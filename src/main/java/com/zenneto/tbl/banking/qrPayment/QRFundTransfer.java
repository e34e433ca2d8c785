/*
 * Runs a QR payment screen where a customer pays a merchant, school or teller from one of their
 * accounts with product code "CC", after confirming with an OTP. On start it reads the merchant
 * code and category from the launching intent and fills the account spinner from the shared
 * account cache. It then fetches the merchant's name, amount and receiving account over Volley.
 * Pressing transfer validates the form, and three worker-thread tasks then run in turn:
 * AccountInfoTask fetches the balance and shows a confirmation dialog, OtpRequestTask requests an
 * OTP and opens the OTP screen, and onActivityResult starts TransferTask with the entered code.
 * Each task encrypts its request, decrypts the reply, stores the token the server returns and
 * reports back through the main-thread handler, while the buttonAction preference marks a request
 * in flight.
 */
package com.zenneto.tbl.banking.qrPayment;

import adapters.LedgerRecyclerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ServerResponse;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenneto.tbl.R;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.banking.FundTransferOtpActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;
import com.google.gson.Gson;

import app.config.AppConfig;

import crypto.CryptoHelper;
import crypto.KeyExchange;

import data.AccountDetails;
import data.AccountItem;
import storage.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.IvParameterSpec;

import models.AccountBalance;
import models.DetailRow;

import network.RequestQueues;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.auth.AppDataCache;
import app.auth.AmountTextWatcher;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.SecurityInitializer;

public class QRFundTransfer extends AppCompatActivity {
    /**
     * A task sets this to "Exception" when any step of its request or parsing throws, and to an
     * empty string otherwise; the task's final UI runnable reads it to decide whether to show the
     * generic server error alert.
     */
    String status = "";
    /**
     * Holds the balance row built by AccountInfoTask; it is cleared before parsing and again on
     * each successful entry, so it ends with at most one item and stays empty when no entry
     * reports success.
     */
    ArrayList accountList = new ArrayList();
    String availableBalance;
    String authToken;
    Double balance;
    private String balanceText;
    ArrayList categories = new ArrayList();
    private CheckBox emailCheckBox;
    InputStream responseStream;
    /**
     * Read from the key_extra intent extra in initViews, defaulting to 1; it picks the branch of
     * the confirmation dialog's OK check and is passed back to MainActivity on a failed balance
     * lookup.
     */
    private int keyExtra;
    private String message;
    PreferenceStore preferencedata;
    private Spinner accountSpinner;
    private ProgressBar progressBar;
    CryptoHelper cipher;
    String sharedKey;
    KeyExchange keyExchange;
    JSONObject accountInfoJson = null;
    private ScrollView scrollView;
    HttpClient httpClient;
    DialogHelper dialogHelper = new DialogHelper();
    private int retryDelayMs = 500;
    ArrayList otherList = new ArrayList();
    ArrayList cashList = new ArrayList();
    ArrayList ccAccountList = new ArrayList();
    ArrayList accounts = new ArrayList();
    ArrayList customerAccounts = new ArrayList();
    TextView DialogTitle;
    AccountSpinnerAdapter adapter;
    ConnectionHelper netConnect;
    private String accountId;
    private static String TAG="QRFundTransfer";
    /**
     * toAccount is the receiving account taken from the merchant record in loadMerchantInfo and
     * sent by TransferTask as to_account.
     */
    String responseBody,toAccount;
    String resultCode, merchantCategory, reason;
    /**
     * Array form of ccAccountList that backs the spinner adapter, so a spinner position is also an
     * index into this array.
     */
    AccountItem[] ccAccounts;
    EditText remarksEditText;
    private String titleExtra;
    private String otpChannel;
    String warning;
    /**
     * Written by selectOtpChannel on each transfer click; the transfer flow continues only when it
     * is true.
     */
    private boolean otpChannelSelected;
    /**
     * TransferURL starts as the inter-bank transfer endpoint and is switched to the QR payment
     * endpoint for school merchants in initViews; merchantAccountsUrl1 embeds merchantCode, so it
     * is built only after onCreate has read the intent.
     */
    String merchantAccountsUrl1,School_TermsURL,AccountSummaryUrl,TransferURL,OtpURL="",accountNumber,narration,transferAmount,nextToken,fromAccountDefault=" ",placeholderDefault =" ",merchantId,merchantCode,amount;
    private String accountStatus,accountTitle,transferId;
    /**
     * Available balance minus the transfer amount, computed on the main thread when the
     * confirmation dialog is built; a negative value blocks the OTP request.
     */
    Double availableBalanceAfterTransfer;
    private   EditText amountET,confirmAmountET;
    private   EditText narrationET;
    TextView merchantNameView,amountView,categoryView;
    /**
     * Set by TransferTask and OtpRequestTask around their requests; duration is the difference in
     * milliseconds, so a start of 1000 and an end of 1450 give 450.
     */
    long startTime,endTime,duration;
    private String successMessage;
    String successFlag;
    /**
     * Created while the activity is constructed on the main thread, so the runnables the worker
     * tasks post here update views on that thread.
     */
    private Handler handler = new Handler();
    String lastValue = null;
    /**
     * Attached to amountET in initAmountFilter, alongside the DecimalDigitsFilter set in
     * initViews.
     */
    AmountTextWatcher watcher=new AmountTextWatcher();
    private AppDataCache accountRepository;
    Button transferButton;
    /**
     * Loop counter of the account filtering loop in initViews, kept as a field.
     */
    int accountIndex;
    /**
     * otp_id comes from the OtpRequestTask reply and otpResult from the OTP screen's result;
     * TransferTask sends both.
     */
    private String otp_id;
    private String otpResult;


    /**
     * Input filter for the amount field that rejects any edit that would leave text other than up
     * to digitsBeforeZero digits, an optional point and up to digitsAfterZero decimals.
     */
    public class DecimalDigitsFilter implements InputFilter{

        // -------------------------------------------------------------------------
        // Instance Variables
        // -------------------------------------------------------------------------

        Pattern _pattern;

        // -------------------------------------------------------------------------
        // Constructor
        // -------------------------------------------------------------------------

        public DecimalDigitsFilter(int digitsBeforeZero,int digitsAfterZero) {
            // The pattern has three alternatives: digits with an optional decimal tail, an empty
            // string, and a lone optional point. With (6, 2), "123456.78", "." and "" match, while
            // "1234567" and "1.234" do not.
            _pattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
        }

        // -------------------------------------------------------------------------
        // Filter
        // -------------------------------------------------------------------------

        @Override
        public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destinationStart, int destinationEnd) {
            // Builds the text the field would hold after the edit: the kept prefix, the inserted
            // slice of source and the kept suffix. Typing "5" after "12.34" yields "12.345", which
            // fails, so returning an empty string cancels the insertion; returning null keeps the
            // edit as typed.
            Matcher matcher = _pattern.matcher(destination.subSequence(0, destinationStart).toString() + source.subSequence(sourceStart, sourceEnd) + destination.subSequence(destinationEnd, destination.length()));
            if (!matcher.matches())
                return "";
            return null;
        }

    }
    /**
     * Validates entered data type for amount, narration fields
     *
     * @return Boolean true if no error found in validation
     */
    private Boolean validateInputs() {
        // Both checks always run, so both fields can show errors at once; the result is true only
        // when neither check fails.
        boolean checkInfo = true;
        // amount cannot be blank, 0, start with '.' or be less than 1
        if (amount.length() == 0 || amount.equals("0") || amount.charAt(0) == '.' || Double.parseDouble(amount) < 1) {
            // The condition is evaluated left to right, so an empty amount is caught before
            // charAt(0) and a leading point is caught before parseDouble. For example, "0.5"
            // reaches the last test and fails because 0.5 is below 1, while "1" passes. Every
            // failing case shows this same message.
            amountET.setError("Field cannot be left blank.");
            checkInfo = false;
        }
        // narration could not be blank
        if (narrationET.getText().toString().length() == 0){
            // Only emptiness is checked here; the character and length rules live in
            // validateNarration, which the transfer button calls only after this method returns
            // true.
            narrationET.setError ("Field cannot be left blank.");
            checkInfo = false;
        }
        return checkInfo;
    }


   /**
    * Fetches the merchant record for merchantCode with a GET request and fills the merchant name,
    * amount and category views; it also sets merchantId and toAccount, which TransferTask sends
    * later.
    */
   private void loadMerchantInfo()
   {

       StringRequest stringRequest = new StringRequest(Request.Method.GET,merchantAccountsUrl1, new Response.Listener<String>() {
           @Override
           public void onResponse(final String response) {
               Gson gson = new Gson();
               try {
                   // Only the first entry of the data list is used. A body that cannot be parsed
                   // or yields no first entry throws here, and the catch then shows an invalid QR
                   // message and closes the screen.
                   ServerResponse merchantInfo = gson.fromJson(response, ServerResponse.class);
                   ServerResponse.MerchantAccount merchant = merchantInfo.data.get(0);
                   merchantId = merchant.merchantId;
                   toAccount = merchant.accountNumber;
                   merchantNameView.setText(merchant.merchantName);
                   amountView.setText(merchant.amount);
                   // The category shown comes from the launching intent, not from the merchant
                   // record.
                   categoryView.setText(merchantCategory);
               } catch (Exception e) {
                   e.getMessage();
                   Toast.makeText(QRFundTransfer.this, "Invalid QR Information !" , Toast.LENGTH_SHORT).show();
                   finish();

               }


           }
       }, new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
               // A network or HTTP error only shows the error text; unlike a bad body, it leaves
               // the screen open with the merchant views unfilled.
               Toast.makeText(QRFundTransfer.this, ""+error , Toast.LENGTH_SHORT).show();
           }
       });
       // Turns off Volley's response cache for this request, so every screen start asks the server
       // for the merchant data.
       stringRequest.setShouldCache(false);

       //SendRequest
       RequestQueues.get(this).add(stringRequest);

   }

    private void initCategories() {
        ArrayList<String> displayNameList = new ArrayList<>();
        displayNameList.add("Monthly");
        displayNameList.add("Miscellaneous");
        displayNameList.add("Other");



    }

    /**
     * Defines the close button click event listener
     */
    public void setupCloseButton() {
        ((ImageView) findViewById(R.id.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only when no request is in flight (buttonAction is "1", which each task's
                // final UI runnable writes back) or when the device is offline; during a request
                // the click is ignored.
                if (preferencedata.getString("buttonAction").equals("1") || !netConnect.isNetworkAvailable()){
                    finish();
                }
            }
        });
    }


    /**
     * validate narration input
     * only alphanumeric values allowed, maximum 35 characters allowed
     * @param narration the narration text to check
     * @return true if the narration is empty or valid
     */
    private boolean validateNarration(String narration) {
        boolean checkNar = true;
        // The first pass accepts either a single non-word character or a run of only letters,
        // digits and spaces, so "Tuition fee" passes and "fee#1" fails.
        String INVALID_MSISDN_PATTERN = "[\\W]|([a-zA-Z0-9 ]+)";

        Pattern pattern = Pattern.compile(INVALID_MSISDN_PATTERN);
        Matcher matcher = pattern.matcher(narration);
        checkNar = matcher.matches();

        // An empty narration is accepted here whatever the first match gave; on the transfer path
        // validateInputs has already rejected an empty field before this is reached.
        if (narration.isEmpty()){
            checkNar = true;
        }
        else {
            if (!checkNar){
                Toast.makeText(getBaseContext(), "Special character not allowed in narration fields", Toast.LENGTH_LONG).show();
            }
            if (checkNar){
                // The second pass caps the length at 1 to 35 characters, so a 36-character text
                // that passed the first pass fails here with the length message.
                INVALID_MSISDN_PATTERN = "[0-9a-zA-Z\\W]{1,35}";
                pattern = Pattern.compile(INVALID_MSISDN_PATTERN);
                matcher = pattern.matcher(narration);
                checkNar = matcher.matches();
                if (!checkNar){
                    Toast.makeText(getBaseContext(), "Maximum 35 Character allowed in narration fields", Toast.LENGTH_LONG).show();
                }
            }
        }

        return checkNar;
    }

    /**
     * Attaches the amount text watcher to the amount field
     */
    private void initAmountFilter() {
        // Runs after initViews, which assigns amountET; the field then carries both this watcher
        // and the DecimalDigitsFilter set there.
        watcher.attach(amountET);
    }


    /**
     * Sets up the OTP channel checkboxes so only one can be checked
     */
    public void setupCheckBoxes() {
        // Clicking either box clears the other, so the user can tick at most one; both can still
        // end up unticked, and selectOtpChannel reports that case.
        smsButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailCheckBox.setChecked(false);
            }
        });
        emailCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smsButton.setChecked(false);
            }
        });
    }

    /**
     * SMS channel checkbox, assigned in initViews and read both through smsButton() and directly.
     */
    private CheckBox smsButton;

    private CheckBox smsButton() {
        return smsButton;
    }

    /**
     * Defines the transfer button click event listener
     */
    public void setupTransferButton() {
        // Looks up the transfer button and sets its click handler, which starts the transfer flow.
        transferButton = (Button) findViewById(R.id.buttonTransfer);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs before the network check, so the channel choice and its prompt are
                // refreshed on every click, even when offline.
                selectOtpChannel();

                if (!(netConnect.isNetworkAvailable())) {
                    dialogHelper.showAlert(QRFundTransfer.this, "Internet Connection Error", "Please connect to Internet", false);
                    return;
                }
                // Without a channel the click ends here with no further message, because
                // selectOtpChannel has already shown the prompt.
                if (otpChannelSelected){
                    amount = amountET.getText().toString().trim();
                    if (validateInputs()) {
                        if (validateNarration ( narrationET.getText().toString().trim() ) ) {
                            narration = narrationET.getText().toString();
                            transferAmount = amount;
                            // The spinner position indexes ccAccounts directly because the spinner
                            // adapter is built on that array; with no CC accounts, accountNumber
                            // becomes null.
                            accountNumber = ccAccounts.length > 0 ? ccAccounts[accountSpinner.getSelectedItemPosition()].getFullNumber() : null;
                            // Work leaves the main thread here; the flow moves on to the OTP
                            // request only from the confirmation dialog that AccountInfoTask
                            // shows.
                            new Thread(new AccountInfoTask()).start();
                        }
                    } else {
                        // Shown only when validateInputs fails; a narration failure relies on the
                        // toast that validateNarration shows itself.
                        Toast.makeText(getBaseContext(), "Mandatory fields are required", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Task for account info request.
     */
    private class AccountInfoTask implements Runnable {

        /**
         * Runs on a worker thread: shows the progress bar, fetches the selected account's status
         * and available balance, then shows either an alert or the confirmation dialog.
         */
        @Override
        public void run() {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Marks a request in flight, so the close and back buttons refuse to leave
                    // until the final runnable writes "1".
                    preferencedata.putString("buttonAction","0");

                }
            });
                try {
                    // Defining ForntEnd Request Data Parameters
                    List<NameValuePair> frontEndParams = new ArrayList<NameValuePair>(20);
                    // customerAccounts.get(0) supplies the customer identifiers, so the cache must
                    // hold at least one entry; otherwise the catch reports a server error.
                    frontEndParams.add(new BasicNameValuePair("ebl_sky_id_out",((AccountDetails) customerAccounts.get(0)).getEblSkyId()));
                    frontEndParams.add(new BasicNameValuePair("imei_no_out", preferencedata.getString("identifier")));


                    // Defining BackEndParams Data Parameters
                    List<NameValuePair> backEndParams = new ArrayList<NameValuePair>(20);
                    backEndParams.add(new BasicNameValuePair("customer_id", ((AccountDetails) customerAccounts.get(0)).getCfId()));
                    backEndParams.add(new BasicNameValuePair("acc_number", accountNumber));
                    backEndParams.add(new BasicNameValuePair("req_type_code", "01"));
                    backEndParams.add(new BasicNameValuePair("sky_id", ((AccountDetails) customerAccounts.get(0)).getSkyId()));
                    backEndParams.add(new BasicNameValuePair("token", preferencedata.getString("token")));
                    backEndParams.add(new BasicNameValuePair("ebl_sky_id", ((AccountDetails) customerAccounts.get(0)).getEblSkyId()));
                    backEndParams.add(new BasicNameValuePair("imei_no", preferencedata.getString("identifier")));
                    backEndParams.add(new BasicNameValuePair("accId", accountId));



                    // Add All parameters as postData
                    List<NameValuePair> postData = new ArrayList<NameValuePair>(20);

                    // Encript Front End Parameters
                    IvParameterSpec frontEndIV = cipher.generateIv();
                    // Each half of the payload gets its own IV: the outer half is encrypted with
                    // the app API key and sent as post_data_out and iv_out, and the inner half
                    // below is encrypted with the shared key and sent as post_data_in and iv_in.
                    String frontEndIVString = cipher.getEncodedIv();
                    String frontEndPostData = cipher.encryptParams(frontEndParams, AppConfig.apiKey, frontEndIV);
                    postData.add(new BasicNameValuePair("post_data_out", frontEndPostData));
                    postData.add(new BasicNameValuePair("iv_out", frontEndIVString));



                    // Encript Back End Parameters
                    IvParameterSpec backEndIV = cipher.generateIv();
                    String backEndIVString = cipher.getEncodedIv();
                    String dh_a = preferencedata.getString("dh_a_value");
                    String dh_b = preferencedata.getString("dh_b_value");

                    // The shared key is recomputed from the stored key-exchange values on every
                    // request and kept in the field, because the same key decrypts the reply
                    // further down.
                    sharedKey = keyExchange.computeSharedKey(AppConfig.keyBlob, dh_b, dh_a);
                    String backEndPostData = cipher.encryptParams(backEndParams, sharedKey, backEndIV);
                    postData.add(new BasicNameValuePair("post_data_in", backEndPostData));
                    postData.add(new BasicNameValuePair("iv_in", backEndIVString));

                    URL url = new URL(AppConfig.baseUrl + "info_pull/get_account_info");
                    responseStream = httpClient.postForm(getBaseContext(), url, postData);
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(responseStream, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // The body is read as ISO-8859-1 and its lines are joined without separators,
                    // which leaves a single-string JSON body for parsing.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    responseStream.close();
                    responseBody = sb.toString();
                    // The reply is a JSON envelope whose "response" holds the ciphertext and "iv"
                    // its IV; a missing key or a failed decryption throws into the catch.
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String setResponse = jsonObject.getString("response");

                    String setIV = jsonObject.getString("iv");
                    IvParameterSpec ivSpec = cipher.ivFromString(setIV);
                    String decriptedResponse = cipher.decrypt(setResponse, sharedKey, ivSpec);

                    accountInfoJson = new JSONObject(decriptedResponse);
                    JSONArray jsonArray = accountInfoJson.getJSONArray("get_account_info");
                    jsonArray.toString();
                    accountList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        resultCode = jsonObj.getString("ISSUCCESS");

                        // On success, the TOKEN from the entry replaces the stored token and the
                        // first DATA row becomes the balance row; accountList is cleared first, so
                        // a later success entry replaces an earlier one.
                        if (resultCode.equals("Y")) {

                            accountList.clear();
                            nextToken = jsonObj.getString("TOKEN");
                            preferencedata.putString("token", nextToken);

                            JSONObject jsonObject2 = jsonObj.optJSONArray("DATA").getJSONObject(0);

                            accountStatus = (String) jsonObject2.get("ACC_STATUS_NM");
                            availableBalance = (String) jsonObject2.get("AVAILABLE_BALANCE");
                            accountTitle = (String) jsonObject2.get("ACC_TITLE");

                            accountList.add(new AccountBalance(accountStatus, availableBalance, accountTitle));




                        } else {
                            // On failure, WARNING and REASON are kept for the UI runnable. For
                            // C0001, C0006 and C0007 the stored token is left as is and the UI
                            // later shows a Logout alert; for any other reason the TOKEN in the
                            // reply is saved.
                            warning = jsonObj.getString("WARNING");
                            reason = jsonObj.getString("REASON");
                            if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")){
                                // session errors keep the current token
                            }else {
                                nextToken = jsonObj.getString("TOKEN");
                                preferencedata.putString("token", nextToken);
                            }
                        }




                    }
                    status = "";
                } catch (Exception ex) {
                    // Any exception, from a network error to a missing JSON key, ends in the
                    // generic server error alert below.
                    status = "Exception";
                }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Restores the form and clears the in-flight flag before choosing one of three
                    // outcomes: the exception alert, the failure alert, or the confirmation
                    // dialog.
                    progressBar.setVisibility(View.INVISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    preferencedata.putString("buttonAction", "1");
                    if (status.equals("Exception")) {
                        dialogHelper.showAlert(QRFundTransfer.this, getString(R.string.error), getString(R.string.server_error), false);
                    }
                    else if(accountList.isEmpty()){

                        // An empty accountList without an exception means no entry reported
                        // success. The three session codes show a Logout alert with EBLSKYActivity
                        // as the redirect target; any other reason offers Done, which closes this
                        // screen and opens MainActivity with the title and key extras.
                        if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")){
                            dialogHelper.showAlertAndRedirect(QRFundTransfer.this, "Attention!", warning,"Logout", false, EBLSKYActivity.class);
                        }
                        else {
                            new SweetAlertDialog(QRFundTransfer.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Attention!")
                                    .setContentText("<p> Fund transfer failed.  " + warning + "</p>")
                                    .setConfirmText("Done")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            finish();
                                            Intent intent = new Intent(getBaseContext(), MainActivity.class).putExtra("title", titleExtra).putExtra("key_extra", keyExtra);
                                            startActivity(intent);
                                        }
                                    })
                                .show();
                        }
                    }
                    else {
                        List<DetailRow> rows = new ArrayList<DetailRow>();
                        final Dialog dialog = new Dialog(QRFundTransfer.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_qr_fund_transfer);

                        TextView dialogDisplayTitle = (TextView) dialog.findViewById(R.id.dialogDisplayTitle);

                        // The dialog title follows merchantCategory; any other category leaves the
                        // layout's own title text.
                        if(merchantCategory.equals("teller")){
                            dialogDisplayTitle.setText("QR Cash Withdrawal");
                        }else  if(merchantCategory.equals("ecommerce")){
                            dialogDisplayTitle.setText("Merchant Payment");
                        }
                        else  if(merchantCategory.equals("school")){
                            dialogDisplayTitle.setText("School Payment");
                        }


                        // The dialog is sized to 97% of the screen in each direction and truncated
                        // to whole pixels, so a 1080-pixel width gives 1047.6, which is set as
                        // 1047.
                        double width = getResources().getDisplayMetrics().widthPixels * 0.97;
                        double height = getResources().getDisplayMetrics().heightPixels * 0.97;
                        dialog.getWindow().setLayout((int)width, (int)height);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



                        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
                        recyclerView.setLayoutManager(new LinearLayoutManager(QRFundTransfer.this));

                        // A balance of "N/A" gives 0.00 after the transfer; otherwise the transfer
                        // amount is subtracted from the parsed balance, so "5000.00" minus "1200"
                        // gives 3800.0.
                        if (!((AccountBalance) accountList.get(0)).getAmount().equals("N/A")) {

                            availableBalanceAfterTransfer = Double.valueOf(((AccountBalance) accountList.get(0)).getAmount()) - Double.valueOf(transferAmount) ;
                        } else {

                            availableBalanceAfterTransfer = 0.00;
                        }
                        // balance holds the same value for the keyExtra == 1 branch of the OK
                        // button.
                        balance = availableBalanceAfterTransfer;

                        // NumberFormat uses the default locale, and commas are then removed, so
                        // where commas group digits, 3800.0 shows as "3800" and 1234567.891 as
                        // "1234567.891".
                        String amountAfterTransfer = NumberFormat.getInstance().format(availableBalanceAfterTransfer).replaceAll(",","");

                        rows.add(new DetailRow("Account Name", ((AccountDetails) customerAccounts.get(0)).getName()));
                        // Keeps the first seven characters and everything from index 11 on,
                        // replacing characters 7 to 10 with asterisks, so "1234567890123" becomes
                        // "1234567****23"; the account number needs at least 11 characters.
                        rows.add(new DetailRow("From Account", accountNumber.substring(0, 7) + "****" + accountNumber.substring(11)));
                        rows.add(new DetailRow("Available Balance", ((AccountBalance) accountList.get(0)).getAmount()));
                        rows.add(new DetailRow("Amount available after transfer", amountAfterTransfer));
                        rows.add(new DetailRow("Transfer Amount", transferAmount));
                        RecyclerView.Adapter adapter = new LedgerRecyclerAdapter(rows);
                        recyclerView.setAdapter(adapter);

                        Button dialogOkButton = (Button) dialog.findViewById(R.id.dialogOkButton);
                        dialogOkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both branches compare the same post-transfer value, held in
                                // balance and availableBalanceAfterTransfer. A negative value
                                // blocks the OTP request, while zero, including the "N/A" case,
                                // lets it proceed.
                                if (keyExtra == 1) {
                                    if (balance < 0.00) {
                                        dialogHelper.showAlert(QRFundTransfer.this, "Transfer Error", "Sorry,  insufficient Balance", false);
                                    } else {

                                        if (!(netConnect.isNetworkAvailable())) {
                                            dialogHelper.showAlert(QRFundTransfer.this, "Internet Connection Error", "Please connect to Internet", false);
                                            return;
                                        }
                                        // Starts the OTP step and then closes the dialog; when the
                                        // network check fails, the dialog stays open so the user
                                        // can retry.
                                        new Thread(new OtpRequestTask()).start();

                                        dialog.dismiss();

                                    }

                                } else {

                                    if (availableBalanceAfterTransfer < 0.00) {
                                        dialogHelper.showAlert(QRFundTransfer.this, "Transfer Error", "Sorry,  insufficient Balance", false);
                                    } else {

                                        if (!(netConnect.isNetworkAvailable())) {
                                            dialogHelper.showAlert(QRFundTransfer.this, "Internet Connection Error", "Please connect to Internet", false);
                                            return;
                                        }
                                        new Thread(new OtpRequestTask()).start();
                                        dialog.dismiss();

                                    }

                                }

                            }
                        });

                        Button dialogCloseButton = (Button) dialog.findViewById(R.id.dialogCloseButton);
                        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        scrollView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Task for handling fund transfer request.
     */
    private class TransferTask implements Runnable {

        /**
         * Sends the final transfer with the OTP code and routes to the success screen or an alert;
         * it is started only from onActivityResult.
         */
        @Override
        public void run() {
            // display loading dialog
            handler.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    preferencedata.putString("buttonAction","0");

                }
            });
            // The measured span covers building, sending and reading the request; duration is
            // computed once the body has been read.
            startTime = System.currentTimeMillis();
            // call api
            try {
                // Defining ForntEnd Request Data Parameters
                List<NameValuePair> frontEndParams = new ArrayList<NameValuePair>(20);
                frontEndParams.add(new BasicNameValuePair("ebl_sky_id_out",((AccountDetails) customerAccounts.get(0)).getEblSkyId()));
                frontEndParams.add(new BasicNameValuePair("imei_no_out", preferencedata.getString("identifier")));





                // Defining BackEndParams Data Parameters
                List<NameValuePair> backEndParams = new ArrayList<NameValuePair>(20);

                backEndParams.add(new BasicNameValuePair("cf_id", ((AccountDetails) customerAccounts.get(0)).getCfId()));
                backEndParams.add(new BasicNameValuePair("sky_id", ((AccountDetails) customerAccounts.get(0)).getSkyId()));
                // The narration is read from the edit field at send time, while amount and
                // from_account use the values saved when the transfer button was clicked.
                backEndParams.add(new BasicNameValuePair("narration", narrationET.getText().toString()));

                backEndParams.add(new BasicNameValuePair("amount", amount));
                backEndParams.add(new BasicNameValuePair("from_account",accountNumber.trim() ));
                // The transaction type is the same for every category; what differs between school
                // and other merchants is TransferURL, set in initViews.
                backEndParams.add(new BasicNameValuePair("trn_type", "qr_cash_withdrawal"));
                backEndParams.add(new BasicNameValuePair("merchant_id", merchantId));

                if(merchantCategory.equals("school")){
                    // no extra parameters are sent for school payments
                }


                backEndParams.add(new BasicNameValuePair("to_account", toAccount));
                backEndParams.add(new BasicNameValuePair("ebl_sky_id", ((AccountDetails) customerAccounts.get(0)).getEblSkyId()));
                backEndParams.add(new BasicNameValuePair("token", preferencedata.getString("token")));
                backEndParams.add(new BasicNameValuePair("imei_no", preferencedata.getString("identifier")));
                // otp_id comes from the OtpRequestTask reply and otp from the OTP screen's result,
                // so this request carries the outcome of both earlier steps.
                backEndParams.add(new BasicNameValuePair("otp_id", otp_id));
                backEndParams.add(new BasicNameValuePair("otp", otpResult));
                backEndParams.add(new BasicNameValuePair("account_type", "account"));

                // Add All parameters as postData
                List<NameValuePair> postData = new ArrayList<NameValuePair>(20);

                // Encript Front End Parameters
                IvParameterSpec frontEndIV = cipher.generateIv();
                String frontEndIVString = cipher.getEncodedIv();
                String frontEndPostData = cipher.encryptParams(frontEndParams, AppConfig.apiKey, frontEndIV);
                postData.add(new BasicNameValuePair("post_data_out", frontEndPostData));
                postData.add(new BasicNameValuePair("iv_out", frontEndIVString));



                // Encript Back End Parameters
                IvParameterSpec backEndIV = cipher.generateIv();
                String backEndIVString = cipher.getEncodedIv();
                String dh_a = preferencedata.getString("dh_a_value");
                String dh_b = preferencedata.getString("dh_b_value");
                sharedKey = keyExchange.computeSharedKey(AppConfig.keyBlob, dh_b, dh_a);
                String backEndPostData = cipher.encryptParams(backEndParams, sharedKey, backEndIV);
                postData.add(new BasicNameValuePair ("post_data_in", backEndPostData));
                postData.add(new BasicNameValuePair("iv_in", backEndIVString));


                URL url = new URL(TransferURL);
                responseStream = httpClient.postForm(getBaseContext(), url, postData);
                BufferedReader reader = null;
                reader = new BufferedReader(
                        new InputStreamReader(responseStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                responseStream.close();
                responseBody = sb.toString();
                endTime = System.currentTimeMillis();
                duration = endTime - startTime;

                // decrypt data from api
                JSONObject jsonObject = new JSONObject ( responseBody );
                String setResponse = jsonObject.getString ( "response" );
                String setIV = jsonObject.getString ( "iv" );
                IvParameterSpec ivSpec = cipher.ivFromString (setIV);
                String decriptedResponse = cipher.decrypt ( setResponse, sharedKey, ivSpec );
                JSONObject jsonObject1 = new JSONObject ( decriptedResponse );
                JSONArray jsonArray;

                // The reply array is named after the endpoint: qr_payment for school payments and
                // inter_bank_transfer for the others; a missing array throws and shows the server
                // error alert.
                if(merchantCategory.equals("school")){
                    jsonArray = jsonObject1.getJSONArray("qr_payment");
                }else{
                    jsonArray = jsonObject1.getJSONArray("inter_bank_transfer");
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    successFlag = jsonObj.getString("ISSUCCESS");
                    // On success the stored token is replaced and TRANSFER_ID is kept; only teller
                    // withdrawals read a BALANCE from DATA, which goes into the success message.
                    if (successFlag.equals("Y")) {

                        nextToken = jsonObj.getString("TOKEN");
                        preferencedata.putString("token", nextToken);
                        transferId = jsonObj.getString("TRANSFER_ID");

                        if (merchantCategory.equals("teller")){
                            JSONObject jsonObject2 = jsonObj.getJSONObject("DATA");
                            balanceText = jsonObject2.getString("BALANCE");
                        }

                    } else {
                        warning = jsonObj.getString("WARNING");
                        reason = jsonObj.getString("REASON");
                        if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")){
                            // session errors keep the current token
                        }else {
                            nextToken = jsonObj.getString("TOKEN");
                            preferencedata.putString("token", nextToken);
                        }
                    }

                }
                status = "";
            } catch (Exception ex) {
                status = "Exception";
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    preferencedata.putString("buttonAction", "1");
                    if (status.equals("Exception")) {
                        dialogHelper.showAlert(QRFundTransfer.this, getString(R.string.error), getString(R.string.server_error), false);
                    } else if (successFlag.equals("Y")){
                        if (merchantCategory.equals("teller")){
                            // For a teller withdrawal with balance text "2500.00", the message
                            // ends with "Your available balance is : ", a new line and "BDT
                            // 2500.00".
                            message = successMessage +"Your available balance is : " + "\n" +"BDT "+ balanceText;

                        }else {
                            message = successMessage;
                        }
                        Intent intent = new Intent(QRFundTransfer.this, QRPaymentSuccess.class);
                        intent.putExtra("MSG",message);
                        // The BALANCE extra carries the entered transfer amount, and FROM_ACCOUNT
                        // uses the same masking as the confirmation dialog.
                        intent.putExtra("BALANCE",amount);
                        intent.putExtra("FROM_ACCOUNT",accountNumber.substring(0, 7) + "****" + accountNumber.substring(11));
                        intent.putExtra("TRANSFER_ID",transferId);
                        intent.putExtra("MERCHANT_NAME",merchantNameView.getText().toString().trim());
                        intent.putExtra("merchantCategory",merchantCategory);

                        startActivity(intent);

                    }else {
                        if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")){
                            dialogHelper.showAlertAndRedirect(QRFundTransfer.this, "Attention!", warning ,"Logout", false, EBLSKYActivity.class);
                        }
                        else {
                            // Non-session failures show the warning with a Done button and pass
                            // QRFundTransfer.class as the redirect target; session codes pass
                            // EBLSKYActivity with a Logout button instead.
                            dialogHelper.showAlertAndRedirect(QRFundTransfer.this, "Attention!", "Fund transfer failed. " + " "+ warning, "Done", false, QRFundTransfer.class);
                        }
                    }
                    scrollView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * SMS wins when both boxes are ticked. The chosen name, "sms" or "email", is sent by
     * OtpRequestTask and passed to the OTP screen; with neither ticked, otpChannelSelected becomes
     * false and the user is prompted.
     */
    public void selectOtpChannel(){

        if (smsButton.isChecked()) {
            otpChannel = "sms";
            otpChannelSelected = true;
            emailCheckBox.setChecked(false);
        } else if (emailCheckBox.isChecked()) {
            otpChannel = "email";
            otpChannelSelected = true;
            smsButton.setChecked(false);
        } else {
            otpChannelSelected = false;
            Toast.makeText(getApplicationContext(), "Please select OTP channel", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server to generate an OTP over the chosen channel and, on success, opens
     * FundTransferOtpActivity for the code; it is started only from the confirmation dialog's OK
     * button.
     */
    private class OtpRequestTask implements Runnable {

        @Override
        public void run() {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    preferencedata.putString("buttonAction","0");

                }
            });
            startTime = System.currentTimeMillis();
            try {
                // Defining ForntEnd Request Data Parameters
                List<NameValuePair> frontEndParams = new ArrayList<NameValuePair>(20);
                frontEndParams.add(new BasicNameValuePair("ebl_sky_id_out",((AccountDetails) customerAccounts.get(0)).getEblSkyId()));
                frontEndParams.add(new BasicNameValuePair("imei_no_out", preferencedata.getString("identifier")));





                // Defining BackEndParams Data Parameters
                List<NameValuePair> backEndParams = new ArrayList<NameValuePair>(20);

                // Unlike the other tasks, the customer and sky ids here come from the cfId and
                // sky_id preferences rather than from customerAccounts.
                backEndParams.add(new BasicNameValuePair("cf_id", preferencedata.getString("cfId")));
                backEndParams.add(new BasicNameValuePair("sky_id", preferencedata.getString("sky_id")));
                backEndParams.add(new BasicNameValuePair("otpType", "beneficiary"));
                backEndParams.add(new BasicNameValuePair("otp_channel", otpChannel));
                backEndParams.add(new BasicNameValuePair("ebl_sky_id", ((AccountDetails) customerAccounts.get(0)).getEblSkyId()));
                backEndParams.add(new BasicNameValuePair("token", preferencedata.getString("token")));
                backEndParams.add(new BasicNameValuePair("imei_no", preferencedata.getString("identifier")));


                // Add All parameters as postData
                List<NameValuePair> postData = new ArrayList<NameValuePair>(20);

                // Encript Front End Parameters
                IvParameterSpec frontEndIV = cipher.generateIv();
                String frontEndIVString = cipher.getEncodedIv();
                String frontEndPostData = cipher.encryptParams(frontEndParams, AppConfig.apiKey, frontEndIV);
                postData.add(new BasicNameValuePair("post_data_out", frontEndPostData));
                postData.add(new BasicNameValuePair("iv_out", frontEndIVString));



                // Encript Back End Parameters
                IvParameterSpec backEndIV = cipher.generateIv();
                String backEndIVString = cipher.getEncodedIv();
                String dh_a = preferencedata.getString("dh_a_value");
                String dh_b = preferencedata.getString("dh_b_value");

                sharedKey = keyExchange.computeSharedKey(AppConfig.keyBlob, dh_b, dh_a);
                String backEndPostData = cipher.encryptParams(backEndParams, sharedKey, backEndIV);
                postData.add(new BasicNameValuePair("post_data_in", backEndPostData));
                postData.add(new BasicNameValuePair("iv_in", backEndIVString));

                //server call
                String generateOtpURL = AppConfig.baseUrl + "skyotp/" +"generate";
                URL url = new URL(generateOtpURL);
                responseStream = httpClient.postForm(getBaseContext(), url, postData);
                BufferedReader reader = null;
                reader = new BufferedReader(
                        new InputStreamReader(responseStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                responseStream.close();
                responseBody = sb.toString();
                endTime = System.currentTimeMillis();
                duration = endTime - startTime;

                JSONObject jsonObject = new JSONObject ( responseBody );
                String setResponse = jsonObject.getString ( "response" );
                String setIV = jsonObject.getString ( "iv" );
                IvParameterSpec ivSpec = cipher.ivFromString (setIV);
                String decriptedResponse = cipher.decrypt ( setResponse, sharedKey, ivSpec );
                JSONObject jsonObject1 = new JSONObject ( decriptedResponse );
                JSONArray jsonArray = jsonObject1.getJSONArray("generate");




                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    successFlag = jsonObj.getString("ISSUCCESS");
                    if (successFlag.equals("Y")) {
                        nextToken = jsonObj.getString("TOKEN");
                        preferencedata.putString("token", nextToken);
                        // otp_id identifies this OTP for TransferTask, which later sends it with
                        // the code the user enters.
                        otp_id = jsonObj.getString("otp_id");
                    } else {
                        reason = jsonObj.getString("REASON");
                        warning = jsonObj.getString("WARNING");
                        if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")){
                            // session errors keep the current token
                        }
                        else {
                            nextToken = jsonObj.getString("TOKEN");
                            preferencedata.putString("token", nextToken);
                        }
                    }

                }
                status = "";
            } catch (Exception ex) {
                status = "Exception";
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    preferencedata.putString("buttonAction", "1");

                    if (status.equals("Exception")) {
                        dialogHelper.showAlert(QRFundTransfer.this, getString(R.string.error), getString(R.string.server_error), false);
                    } else if (successFlag.equals("Y")) {

                        Intent intent = new Intent(getBaseContext(), FundTransferOtpActivity.class).putExtra("extra_intent", true).putExtra("channel", otpChannel).putExtra("otp_id", otp_id);

                        // Request code 1 is the value onActivityResult checks before starting the
                        // transfer.
                        startActivityForResult(intent, 1);
                    } else {
                        if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")){
                            dialogHelper.showAlertAndRedirect(QRFundTransfer.this, "Attention!", warning, "Logout", false, EBLSKYActivity.class);
                        }
                        else {
                            dialogHelper.showAlertAndRedirect(QRFundTransfer.this, "Attention! ", "OTP request failed. " + " " + warning, "Done", false, QRFundTransfer.class);

                        }
                    }
                    scrollView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK continues the flow; any other result leaves the user
        // on this form with no transfer sent.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                otpResult = data.getStringExtra("otpResult");
                new Thread(new TransferTask()).start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused while a request is in flight and the device is online, the same rule the
        // close button uses, but with a wait message.
        if (!preferencedata.getString("buttonAction").equals("1") && netConnect.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }

    /**
     * Initiate views, fields and components
     */
    public void initViews() {
        // Must run after onCreate has read merchantCode and merchantCategory, because the merchant
        // URL, the title and the success message depend on them.
        smsButton = (CheckBox) findViewById(R.id.smsButton);
        emailCheckBox = (CheckBox) findViewById(R.id.emailButton);
        remarksEditText = (EditText)findViewById(R.id.remarks);
        httpClient = new HttpClient();
        cipher = new CryptoHelper();
        keyExchange = new KeyExchange();
        preferencedata = new PreferenceStore(this);
        authToken = preferencedata.getString("token");
        // Starts with no request in flight, so close and back work immediately.
        preferencedata.putString("buttonAction", "1");

        netConnect = new ConnectionHelper(this);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        progressBar = (ProgressBar) findViewById(R.id.loadingIcon);

        // Initialize URL
        TransferURL = AppConfig.baseUrl + "fund_transfer/inter_bank_transfer";
        AccountSummaryUrl = AppConfig.baseUrl + "info_pull/get_account_summary";
        School_TermsURL = AppConfig.baseUrl + "schools/get_school_terms";
        merchantAccountsUrl1 = AppConfig.baseUrl + "api_merchant_accounts/get_merchant_account_list?merchantCode=" + merchantCode;
        // Account Spinner
        accountRepository = AppDataCache.getInstance();
        // customerAccounts supplies the identity fields that every task reads from entry 0;
        // accounts is filtered below into the spinner list.
        customerAccounts = accountRepository.getAccountEntries();
        accounts = accountRepository.getAccountRecords();

        // arraylist for spinner from account
        ccAccountList.clear();
        for (accountIndex = 0; accountIndex < accounts.size(); accountIndex++) {
            AccountItem account = (AccountItem) accounts.get(accountIndex);
            // Only accounts with product code "CC" are offered as the source account, and the
            // array built from them backs the spinner, so spinner positions and ccAccounts indexes
            // line up.
            if (account.getProductCode().equals("CC")) {
                ccAccountList.add(new AccountItem(account.getAccountNumber(), account
                        .getLabel(), account.getBranchCode(), account.getAccountNumber()));
            }
        }
        ccAccounts = (AccountItem[]) ccAccountList.toArray(new AccountItem[ccAccountList.size()]);

        TextView titleBar = (TextView) findViewById(R.id.tvTitle);

        // The category selects the title, the success text and, for school, the qr_payment
        // endpoint. Any other value calls finish(), which only schedules the close, so the rest of
        // this method still runs.
        if(merchantCategory.equals("teller")){
            titleBar.setText("QR Cash Withdrawal");
            successMessage = "Your QR-CASH withdrawal request has been successfully processed, please contact with designated booth to collect your cash. ";
        }else  if(merchantCategory.equals("ecommerce")){
            titleBar.setText("Merchant Payment");
            successMessage = "Your QR Payment request has been successfully processed. ";
        }
        else  if(merchantCategory.equals("school")){
            TransferURL = AppConfig.baseUrl + "fund_transfer/qr_payment";
            titleBar.setText("School Payment");
            successMessage = "Your School Payment request has been successfully processed. ";
            initCategories();
        }else {
            finish();
        }

        accountSpinner = findViewById ( R.id.accountNumberSpinner );

        amountET = (EditText) findViewById(R.id.amountEditText);
        confirmAmountET = (EditText) findViewById(R.id.confirmAmountEditText);

        // Allows up to six whole digits and two decimals, so 999999.99 is the largest amount that
        // can be typed.
        amountET.setFilters(new InputFilter[]{new DecimalDigitsFilter(6, 2)});

        // narration text view
        narrationET = (EditText) findViewById(R.id.narrationEditText);

        adapter = new AccountSpinnerAdapter(this, R.layout.layout_custom_spinner, ccAccounts);
        accountSpinner.setAdapter(adapter);

        DialogTitle = (TextView) findViewById(R.id.DialogTitle);
        merchantNameView = (TextView) findViewById(R.id.merchant_name);
        amountView = (TextView) findViewById(R.id.merchant_amount);
        categoryView = (TextView) findViewById(R.id.merchantCategory);

        // When key_extra is missing, the value defaults to 1, which selects the first branch of
        // the confirmation dialog's OK check.
        keyExtra = getIntent().getIntExtra("key_extra", 1);
        // Needs both checkboxes, which are assigned at the top of this method.
        setupCheckBoxes();
    }




    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every user interaction resets the session timer through DialogHelper, as onResume does.
        dialogHelper.resetSessionTimer(getApplication());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, so the title bar is removed before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qr_fund_transfer);

        Intent intent = getIntent();
        // Extras are read before initViews because it builds the merchant URL and the title from
        // them; a missing extra leaves the field null.
        if (intent != null) {
            merchantCode = intent.getStringExtra("MERCHANT_CODE_KEY");
            merchantCategory = intent.getStringExtra("MERCHANT_CATEGORY");
        }
        SecurityInitializer.initialize(this);

        initViews();
        initAmountFilter();
        setupTransferButton();
        setupCloseButton();
        // Runs last because merchantAccountsUrl1 and the merchant views are prepared in initViews.
        loadMerchantInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialogHelper.resetSessionTimer(getApplication());
    }

    /**
     * Spinner adapter over ccAccounts that shows each account number masked, both in the closed
     * spinner and in its drop-down list.
     */
    public class AccountSpinnerAdapter extends ArrayAdapter<AccountItem> {

        AccountItem[] accountItems;

        public AccountSpinnerAdapter(Context context, int resId, AccountItem[] items) {
            super(context, resId, items);
            accountItems = items;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return buildItemView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return buildItemView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a new row on every call, ignoring cnvtView, and applies the same masking as the
         * dialog, so "1234567890123" shows as "1234567****23".
         */
        public View buildItemView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflator = getLayoutInflater();
            View mySpinner = inflator.inflate(R.layout.layout_custom_spinner, prnt, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.tvSpinnerItem);
            // masks the middle digits of the account number
            main_text.setText(accountItems[position].getFullNumber().substring(0, 7) + "****" + accountItems[position].getFullNumber().substring(11));
            return mySpinner;
        }
    }


}
