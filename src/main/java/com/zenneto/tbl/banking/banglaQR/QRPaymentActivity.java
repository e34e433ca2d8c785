/*
 * Runs a QR merchant payment screen: it parses the scanned QR result passed in the intent, fills
 * and locks the merchant, amount, fee and tip fields, loads payable source accounts and the chosen
 * account's balance, and shows a summary when the form validates. The OTP button asks
 * TransferService for an OTP and opens FundTransferOtpActivity with request code 1. A non-empty
 * OTP coming back starts TransferTask on a worker thread, which builds and encrypts the transfer
 * request, posts it, decrypts the reply and hands the outcome to the UI thread through uiHandler.
 * The preference key buttonAction holds "0" while a transfer runs and "1" otherwise, and both back
 * paths check it.
 */
package com.zenneto.tbl.banking.banglaQR;

import com.zenneto.tbl.R;

import adapters2.AccountSpinnerAdapter;
import adapters2.OtpCallback;
import adapters2.PaymentCallback;
import adapters2.TransferService;

import data.AccountDetails;
import data.AccountItem;
import storage.PreferenceStore;

import app.auth.AmountTextWatcher;
import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import crypto.CryptoHelper;
import crypto.KeyExchange;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.SuccessFailedActivity;
import com.zenneto.tbl.banking.FundTransferOtpActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in package-private fields that the UI callbacks write and TransferTask reads
 * from its worker thread, so the field values at the moment the OTP result arrives decide what is
 * sent.
 */
public class QRPaymentActivity extends FragmentActivity {

    AccountSpinnerAdapter accountAdapter;
    Button otpButton;
    Button payButton;
    ConnectionHelper networkChecker;
    /**
     * Array form of sourceAccountList that backs the spinner adapter; index 0 is the "Select
     * Source" placeholder.
     */
    AccountItem[] accountItems;
    /**
     * The AppDataCache singleton; TransferTask's result handler clears it when the server returns
     * one of the session-ending reason codes.
     */
    AppDataCache accountSession;
    TransferService transferClient;
    HttpClient httpClient;
    EfPostReqWithUserCredRetrofit retrofitClient;
    KeyExchange keyExchange;
    CryptoHelper cryptoHelper;
    PreferenceStore preferences;
    ImageView loadingOverlay;
    ImageView smsCheckbox;
    ImageView emailCheckbox;
    /**
     * Bottom sheet that the pay button shows instead of the summary when ConnectionHelper reports
     * no network.
     */
    ReceiptFragment noInternetSheet;
    ScrollView formScroll;
    RelativeLayout summaryLayout;
    private Spinner sourceSpinner;
    LinearLayout consumerLayout;
    LinearLayout billLayout;
    LinearLayout tipLayout;
    LinearLayout feeAmountLayout;
    LinearLayout feePercentLayout;
    LinearLayout referenceLayout;
    TextView summaryNameText;
    TextView summaryFromText;
    TextView summaryMerchantText;
    TextView summaryPanText;
    TextView summaryAmountText;
    TextView summaryChangeText;
    TextView summaryTotalText;
    TextView titleText;
    TextView balanceText;
    TextView feeNoteText;
    AmountTextWatcher sessionHolder;
    ProgressBar progressBar;
    CardView cardView;
    private EditText feeAmountInput;
    private EditText feePercentageInput;
    private EditText tipInput;
    private EditText billIdInput;
    private EditText customerIdInput;
    private EditText referenceIdInput;
    private EditText merchantPanInput;
    private EditText merchantNameInput;
    private EditText amountInput;
    private EditText narrationInput;
    private EditText extraInput;
    DialogHelper dialogHelper;
    ArrayList extraItems;
    ArrayList spareItems;
    ArrayList sourceAccountList;
    ArrayList spareList;
    ArrayList accountRecords;
    ArrayList accountDetails;
    private ArrayList pendingItems;
    InputMethodManager imm;
    private Handler uiHandler;
    DecimalFormat amountFormat;
    /**
     * WARNING text of a failed transfer item; it becomes the failure screen's message and the body
     * of the session-ending alert.
     */
    String warning;
    String currencyCodeAlpha;
    String cityName;
    String merchantName;
    /**
     * Same merchant PAN as toAccount; it goes to the OTP screen as the "toAcc" extra.
     */
    String merchantAccount;
    String merchantPan;
    /**
     * Raw parser JSON from the "qrCodeParserResponse" intent extra; it is parsed for the form and
     * also sent unchanged as qr_data.
     */
    String qrResponse;
    /**
     * Fee plus entered amount plus tip as a string, set by TransferTask and shown as the amount on
     * the success screen.
     */
    String totalAmount;
    String fromAccountNo;
    String fromAccountId;
    /**
     * Account number of the spinner selection; an empty string while the placeholder is selected.
     */
    String fromAccount;
    JSONObject qrJson;
    InputStream responseStream;
    String responseBody;
    String newToken;
    /**
     * ISSUCCESS of the last item in the transfer reply; it stays null until a reply has been
     * parsed.
     */
    String transferStatus;
    String toAccount;
    /**
     * Holds the selected account's balance, not the entered amount; it stays null until onBalance
     * fires, and the pay button refuses to continue while it is null.
     */
    String amount;
    String transferUrl;
    String authToken;
    String approvalCode;
    String transactionRef;
    /**
     * Inner JSON string taken from qrResponse; kept as text because it is sent back as its own
     * request field.
     */
    String qrCodeData;
    String otpId;
    String currencyCode;
    String countryCode;
    /**
     * Key derived from the stored dh values; it encrypts the inner request and also decrypts the
     * reply, so both steps must use the same value.
     */
    String sharedKey;
    /**
     * Percentage string from the QR, set only for fee indicator "03"; feeWatcher parses it on each
     * amount change.
     */
    String feePercentage;
    String merchantCategoryCode;
    /**
     * REASON of a failed item; three codes mark the session as ended and skip the token update.
     */
    String reason;
    /**
     * "Exception" when anything in TransferTask threw, otherwise "", which decides the first
     * branch of the result handler.
     */
    String errorStatus;
    /**
     * "sms", "email" or "" when neither toggle is on; validateForm blocks the summary in the empty
     * case.
     */
    String otpChannel;
    String pendingMessage;
    String pendingLabel;
    String pendingNote;
    /**
     * OTP typed on the OTP screen; TransferTask sends it as otpValue.
     */
    String otpValue;
    /**
     * Fee added to the total; taken from the percentage field first, else from the fixed-fee
     * field, else left at 0.
     */
    double feeAmount;
    double tipAmount;
    /**
     * The two flags mirror the toggle images and are kept mutually exclusive by
     * setOtpChannelListeners.
     */
    boolean smsSelected;
    boolean emailSelected;
    int pendingCount;
    /**
     * True between onResume and onPause; dialogs are shown only while it is true, because showing
     * them on a paused activity is skipped.
     */
    boolean active;
    /**
     * Recomputes the percentage fee on every amount edit; it is attached to amountInput only when
     * the QR carries fee indicator "03".
     */
    private final TextWatcher feeWatcher;
    LinkedHashMap pendingParams;

    /**
     * Sets initial state before onCreate; the no-argument Handler binds to the thread that builds
     * the activity, the main thread, so runnables posted to uiHandler from TransferTask run where
     * views may be touched.
     */
    public QRPaymentActivity() {
        this.active = true;
        this.smsSelected = false;
        this.emailSelected = false;
        this.extraItems = new ArrayList();
        this.qrJson = null;
        this.feeAmount = 0.0;
        this.tipAmount = 0.0;
        this.dialogHelper = new DialogHelper();
        this.pendingLabel = "";
        this.pendingNote = "";
        this.errorStatus = "";
        this.spareItems = new ArrayList();
        this.sourceAccountList = new ArrayList();
        this.spareList = new ArrayList();
        this.accountRecords = new ArrayList();
        this.accountDetails = new ArrayList();
        this.pendingItems = new ArrayList();
        this.pendingParams = new LinkedHashMap();
        this.sessionHolder = new AmountTextWatcher();
        this.uiHandler = new Handler();
        this.pendingMessage = null;
        this.pendingCount = 0;
        this.feeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                new StringBuilder().append("before: ").append(before).append(" start: ").append(start).append(" count").append(count);
                // Reads amountInput instead of s; both hold the same text because the watcher is
                // only attached to amountInput.
                final String value = QRPaymentActivity.this.amountInput.getText().toString();
                // Empty text and a lone "." are skipped because Float.parseFloat would throw on
                // them.
                if (value.length() > 0 && !value.equals(".")) {
                    final float convertedValue = Float.parseFloat(value);
                    final float feePercentage = Float.parseFloat(QRPaymentActivity.this.feePercentage);
                    // Example: amount "200" with a 1.5 percentage gives 200 × 1.5 / 100 = 3.0,
                    // written as "3.0" into feePercentageInput, which TransferTask later reads as
                    // the fee amount.
                    final float result = convertedValue * feePercentage / 100.0f;
                    QRPaymentActivity.this.feePercentageInput.setText(String.valueOf(result));
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        };
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // initViews must run first: it binds every view and fills them from the QR,
        // populateSourceAccounts then uses sourceSpinner, and it creates transferClient, which the
        // spinner listener and requestOtp need.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_qr_payment);
        this.initViews();
        this.populateSourceAccounts();
        this.bindButtons();
        this.setBackButtonListener();
        this.setOtpChannelListeners();
    }

    /**
     * Builds the source spinner from cached account records, keeping a placeholder at index 0 so
     * that position 0 means "nothing chosen", which validateForm rejects.
     */
    void populateSourceAccounts() {
        this.transferClient = new TransferService(this);
        this.amountFormat = new DecimalFormat("#.##");
        this.retrofitClient = new EfPostReqWithUserCredRetrofit(this, "");
        // Entry 0 of this list supplies the customer name for the summary and the sky id for the
        // transfer request, so it must not be empty when those run.
        this.accountDetails = AppDataCache.getInstance().getAccountEntries();
        this.sourceAccountList.clear();
        this.sourceAccountList.add(new AccountItem("", "", "Select Source", "", "", "", ""));
        this.accountSession = AppDataCache.getInstance();
        this.accountRecords = this.accountSession.getAccountRecords();
        for (int i = 0; i < this.accountRecords.size(); ++i) {
            // Keeps only records flagged as sources ("1") whose account type is "account_number"
            // or whose product code is PC or CC.
            if (((AccountItem) this.accountRecords.get(i)).getSourceFlag().equals("1")) {
                if (((AccountItem) this.accountRecords.get(i)).getAccountType().equals("account_number") || ((AccountItem) this.accountRecords.get(i)).getProductCode().equals("PC") || ((AccountItem) this.accountRecords.get(i)).getProductCode().equals("CC")) {
                    // Copies the record into a fresh AccountItem; the account number fills both
                    // the second and fifth constructor arguments.
                    this.sourceAccountList.add(new AccountItem(((AccountItem) this.accountRecords.get(i)).getAccountType(), ((AccountItem) this.accountRecords.get(i)).getAccountNumber(), ((AccountItem) this.accountRecords.get(i)).getLabel(), ((AccountItem) this.accountRecords.get(i)).getAccountId(), ((AccountItem) this.accountRecords.get(i)).getAccountNumber(), ((AccountItem) this.accountRecords.get(i)).getDestinationFlag(), ((AccountItem) this.accountRecords.get(i)).getSourceFlag()));
                }
            }
        }
        this.accountItems = (AccountItem[]) this.sourceAccountList.toArray(new AccountItem[this.sourceAccountList.size()]);
        // The count passed includes the placeholder, so three real accounts size the dropdown for
        // four rows.
        this.limitSpinnerHeight(this.sourceSpinner, this.accountItems.length);
        this.accountAdapter = new AccountSpinnerAdapter(this, R.layout.spinner_item, this.accountItems, this.sourceSpinner);
        this.sourceSpinner.setAdapter(this.accountAdapter);
        this.setSourceSelectedListener();
    }

    void setSourceSelectedListener() {
        // Each selection updates fromAccount and fromAccountId, then loads the balance for a real
        // account or resets the label for the placeholder.
        this.sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                final AccountItem item = (AccountItem) QRPaymentActivity.this.accountAdapter.getItem(position);
                QRPaymentActivity.this.fromAccount = item.getAccountNumber();
                QRPaymentActivity.this.fromAccountId = item.getAccountId();
                // The placeholder has position 0, so only real accounts trigger a balance request.
                if (position > 0) {
                    QRPaymentActivity.this.transferClient.fetchAccountInfo(QRPaymentActivity.this.fromAccountId, item.getAccountType(), QRPaymentActivity.this.fromAccount, new PaymentCallback() {
                        @Override
                        public void showProgressbar() {
                            QRPaymentActivity.this.showProgress();
                        }

                        @Override
                        public void hideProgressbar() {
                            QRPaymentActivity.this.hideProgress();
                        }

                        @Override
                        public void onBalance(final Double balance, final String availBal, final String cc) {
                            // Storing the balance here is what unblocks the pay button, which
                            // waits for this field to be non-null.
                            QRPaymentActivity.this.amount = "" + balance;
                            final String formattedBalance = AppConfig.formatAmount("" + balance);
                            QRPaymentActivity.this.balanceText.setText("BDT " + formattedBalance);
                        }

                        @Override
                        public void onLogOut() {
                            QRPaymentActivity.this.showFailureOrLogout();
                        }

                        @Override
                        public void onError(final String error) {
                            // A failed balance lookup shows zero and an alert, the alert only
                            // while the activity is active.
                            QRPaymentActivity.this.balanceText.setText("BDT 0.00");
                            QRPaymentActivity.this.showError(error);
                        }
                    });
                }
                if (position == 0) {
                    QRPaymentActivity.this.balanceText.setText("BDT 0.00");
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    /**
     * Turns the two image buttons into a pair of radio-like toggles: tapping the selected one
     * clears otpChannel, tapping the other selects it and unchecks its partner.
     */
    void setOtpChannelListeners() {
        this.smsCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (QRPaymentActivity.this.smsSelected) {
                    QRPaymentActivity.this.otpChannel = "";
                    QRPaymentActivity.this.smsCheckbox.setImageResource(R.drawable.qr_sms_unchecked);
                    QRPaymentActivity.this.smsSelected = false;
                } else {
                    QRPaymentActivity.this.otpChannel = "sms";
                    QRPaymentActivity.this.smsCheckbox.setImageResource(R.drawable.qr_sms_checked);
                    QRPaymentActivity.this.smsSelected = true;
                    // Selecting SMS while email is on turns email off, so at most one channel is
                    // ever recorded in otpChannel.
                    if (QRPaymentActivity.this.emailSelected) {
                        QRPaymentActivity.this.emailSelected = false;
                        QRPaymentActivity.this.emailCheckbox.setImageResource(R.drawable.qr_email_unchecked);
                    }
                }
            }
        });
        this.emailCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (QRPaymentActivity.this.emailSelected) {
                    QRPaymentActivity.this.otpChannel = "";
                    QRPaymentActivity.this.emailCheckbox.setImageResource(R.drawable.qr_email_unchecked);
                    QRPaymentActivity.this.emailSelected = false;
                } else {
                    QRPaymentActivity.this.otpChannel = "email";
                    QRPaymentActivity.this.emailCheckbox.setImageResource(R.drawable.qr_email_checked);
                    QRPaymentActivity.this.emailSelected = true;
                    // Same exclusion in the other direction: choosing email clears an active SMS
                    // selection.
                    if (QRPaymentActivity.this.smsSelected) {
                        QRPaymentActivity.this.smsSelected = false;
                        QRPaymentActivity.this.smsCheckbox.setImageResource(R.drawable.qr_sms_unchecked);
                    }
                }
            }
        });
    }

    /**
     * Reads the Spinner's private popup through reflection and sizes it at 42 dp per row, with a
     * cap; if the field is missing, inaccessible or not a ListPopupWindow the catch blocks leave
     * the default height.
     */
    void limitSpinnerHeight(final Spinner spinner, final int itemCount) {
        // Caps the dropdown height through the Spinner's private popup field.
        try {
            final Field popupField = Spinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            final ListPopupWindow popup = (ListPopupWindow) popupField.get(spinner);
            // The dp value is converted and truncated once before multiplying; at density 2.0 each
            // row is 84 px, so 5 rows give 420 px.
            final int totalHeight = itemCount * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.0f, this.getResources().getDisplayMetrics());
            // The cap is in pixels: 10 rows at density 3.0 would be 1260 px and are cut to 750.
            popup.setHeight((totalHeight > 750) ? 750 : totalHeight);
        } catch (NoClassDefFoundError e) {
        } catch (ClassCastException e2) {
        } catch (NoSuchFieldException e3) {
        } catch (IllegalAccessException e4) {
        }
    }

    /**
     * Checks the fields in a fixed order and toasts only the first problem found: source account,
     * amount, narration, then OTP channel.
     */
    Boolean validateForm() {
        if (this.sourceSpinner.getSelectedItemPosition() > 0) {
            // Dots are stripped before the length test, so an amount of "." counts as empty and is
            // rejected.
            if (this.amountInput.getText().toString().replace(".", "").length() > 0) {
                if (this.narrationInput.getText().toString().length() > 0) {
                    // Non-short-circuit OR on two booleans; true when either channel toggle is on.
                    if (this.smsSelected | this.emailSelected) {
                        return true;
                    }
                    Toast.makeText(this, "Please Select OTP channel", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Please input narration field", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please input amount", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please select source account", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Hands the receipt data to SuccessFailedActivity, with totalAmount as the amount, then
     * finishes so back cannot return to the paid form.
     */
    void navigateToSuccess() {
        final Intent successIntent = new Intent(this, SuccessFailedActivity.class);
        successIntent.putExtra("message", "Success!!!");
        successIntent.putExtra("transactionRefNo", this.transactionRef);
        successIntent.putExtra("from", this.fromAccount);
        successIntent.putExtra("to", this.merchantPanInput.getText().toString());
        successIntent.putExtra("isSuccess", "y");
        successIntent.putExtra("amount", this.totalAmount);
        successIntent.putExtra("type", "QR Payment");
        successIntent.putExtra("narration", this.narrationInput.getText().toString());
        successIntent.putExtra("approvalCode", this.approvalCode);
        successIntent.putExtra("merchantName", this.merchantName);
        successIntent.putExtra("getCurrencyCodeAlpha", this.currencyCodeAlpha);
        this.startActivity(successIntent);
        this.finish();
    }

    /**
     * The warning text is passed as both the message and the reference; no amount is sent on
     * failure.
     */
    void navigateToFailure() {
        final Intent failureIntent = new Intent(this, SuccessFailedActivity.class);
        failureIntent.putExtra("message", this.warning);
        failureIntent.putExtra("transactionRefNo", this.warning);
        failureIntent.putExtra("from", this.fromAccount);
        failureIntent.putExtra("to", this.merchantPanInput.getText().toString());
        failureIntent.putExtra("isSuccess", "n");
        failureIntent.putExtra("type", "");
        failureIntent.putExtra("narration", this.narrationInput.getText().toString());
        this.startActivity(failureIntent);
        this.finish();
    }

    /**
     * Shows the spinner and the touch-swallowing overlay together; hideProgress reverses both.
     */
    void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.loadingOverlay.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
        this.loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * While active, shows a non-cancelable alert whose OK starts a fresh task; while paused, it
     * skips the dialog, toasts and navigates at once.
     */
    void showFailureOrLogout() {
        if (this.active) {
            final Dialog errorDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("Failed").setContentText("<p>" + this.getResources().getString(R.string.load_error_msg) + "</p>").setConfirmText("OK").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(final SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    sDialog.dismiss();
                    // NEW_TASK together with CLEAR_TASK drops the whole back stack, so back cannot
                    // lead into the payment screens again.
                    QRPaymentActivity.this.startActivity(new Intent(QRPaymentActivity.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    QRPaymentActivity.this.finish();
                }
            });
            errorDialog.setCancelable(false);
            errorDialog.show();
        } else {
            Toast.makeText(this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
            this.startActivity(new Intent(this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            this.finish();
        }
    }

    /**
     * Errors arriving while the activity is paused are dropped without any message.
     */
    void showError(final String error) {
        if (this.active) {
            this.dialogHelper.showAlert(this, "Failed", error, false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the OTP screen started in requestOtp; cancelled or other results
        // are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            this.otpValue = data.getStringExtra("otpResult");
            if (!this.otpValue.equals("")) {
                // The transfer does network I/O, so it runs on its own thread and returns to the
                // UI through uiHandler posts.
                new Thread(new TransferTask()).start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back works only when no transfer is running (buttonAction "1") or when the device is
        // offline.
        if (this.preferences.getString("buttonAction").equals("1") || !this.networkChecker.isNetworkAvailable()) {
            // From the form, back closes the screen; from the summary, it swaps back to the form
            // so the user can edit.
            if (this.formScroll.getVisibility() == View.VISIBLE) {
                this.finish();
            } else {
                this.summaryLayout.setVisibility(View.GONE);
                this.formScroll.setVisibility(View.VISIBLE);
            }
        } else {
            // While a transfer runs, back is refused with a notice instead of leaving mid-request.
            Toast.makeText(this.getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so callbacks arriving afterwards skip their dialogs.
        this.active = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.active = true;
        // Resuming and any touch both restart the inactivity timer held by DialogHelper.
        this.dialogHelper.resetSessionTimer(this.getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        this.dialogHelper.resetSessionTimer(this.getApplicationContext());
        super.onUserInteraction();
    }

    /**
     * Reads the parser result in two layers: the outer object carries either qrCodeData, itself a
     * JSON string, or a qrErrors array. Any missing required key throws JSONException, which ends
     * in the "Invalid QR" alert that redirects to MainActivity.
     */
    public void parseQrResponse(final String qrResponse) {
        try {
            final JSONObject jsonObject = new JSONObject(qrResponse);
            if (jsonObject.has("qrCodeData")) {
                this.qrCodeData = jsonObject.getString("qrCodeData");
                // qrCodeData is a string holding JSON, so it needs its own parse; the raw string
                // is kept for the request.
                final JSONObject qrDataObject = new JSONObject(this.qrCodeData);
                // Without an npsb block no PAN is set, so toAccount stays null, but parsing
                // continues.
                if (qrDataObject.has("npsb")) {
                    final JSONObject npsbObject = qrDataObject.getJSONObject("npsb");
                    this.toAccount = npsbObject.getString("merchantPAN");
                    this.merchantPan = this.toAccount;
                    this.merchantAccount = this.toAccount;
                    // The full PAN stays in toAccount while the field shows only the masked form
                    // from AppConfig.maskAccount.
                    this.merchantPanInput.setText(AppConfig.maskAccount(this.toAccount));
                } else {
                    Toast.makeText(this.getApplicationContext(), "MerchantPan not found.", Toast.LENGTH_LONG).show();
                }
                // getString throws when a key is absent, so a QR missing any of these five keys
                // goes to the invalid-QR path.
                this.merchantName = qrDataObject.getString("merchantName");
                this.merchantCategoryCode = qrDataObject.getString("merchantCategoryCode");
                this.cityName = qrDataObject.getString("cityName");
                this.currencyCode = qrDataObject.getString("currencyCode");
                this.merchantNameInput.setText(this.merchantName);
                this.countryCode = qrDataObject.getString("countryCode");
                // Any country code other than "BD" shows an alert that sends the user to
                // MainActivity.
                if (!this.countryCode.equals("BD")) {
                    this.dialogHelper.showAlertAndRedirect(this, "Attention!", "Seems it's a foreign currency merchant. Foreign currency transaction are not allowed at this moment. For more information please call 12345.", "Done", false, MainActivity.class);
                }
                if (qrDataObject.has("additionalDataFieldTemplate")) {
                    // The additional data template is another nested JSON string that must be
                    // parsed separately.
                    final JSONObject additionalDataObject = new JSONObject(qrDataObject.getString("additionalDataFieldTemplate"));
                    // Masked consumer and bill IDs ("***") mean the payer must type them, so both
                    // entry fields are shown empty.
                    if (additionalDataObject.has("consumerID") && additionalDataObject.has("billID") && additionalDataObject.getString("consumerID").contains("***") && additionalDataObject.getString("billID").contains("***")) {
                        this.billLayout.setVisibility(View.VISIBLE);
                        this.consumerLayout.setVisibility(View.VISIBLE);
                        this.billIdInput.setVisibility(View.VISIBLE);
                        this.customerIdInput.setVisibility(View.VISIBLE);
                    }
                    // When both the reference ID and the bill ID are present, they are shown
                    // prefilled, and the bill ID cannot take focus.
                    if (additionalDataObject.has("referenceID") && additionalDataObject.has("billID") && !additionalDataObject.getString("referenceID").equals("") && !additionalDataObject.getString("billID").equals("")) {
                        this.referenceLayout.setVisibility(View.VISIBLE);
                        this.referenceIdInput.setVisibility(View.VISIBLE);
                        this.referenceIdInput.setText(additionalDataObject.getString("referenceID"));
                        this.consumerLayout.setVisibility(View.VISIBLE);
                        this.billIdInput.setVisibility(View.VISIBLE);
                        this.billIdInput.setText(additionalDataObject.getString("billID"));
                        this.billIdInput.setFocusable(false);
                    }
                    if (additionalDataObject.has("additionalConsumerDataRequest")) {
                        additionalDataObject.getString("additionalConsumerDataRequest").contains("M");
                        additionalDataObject.getString("additionalConsumerDataRequest").contains("E");
                        additionalDataObject.getString("additionalConsumerDataRequest").contains("A");
                    }
                }
                // A pointOfInitiation of "12" locks the amount field, since a null key listener
                // stops typing.
                if (qrDataObject.has("pointOfInitiation") && qrDataObject.getString("pointOfInitiation").equals("12")) {
                    this.amountInput.setKeyListener(null);
                }
                if (qrDataObject.has("transactionAmount")) {
                    final String transactionAmount = qrDataObject.getString("transactionAmount");
                    // A positive amount in the QR is filled in and locked; "0" or a negative value
                    // leaves the field editable.
                    if (Float.parseFloat(transactionAmount) > 0.0f) {
                        this.amountInput.setKeyListener(null);
                        this.amountInput.setText(transactionAmount);
                    }
                }
                // Fee indicator "01" asks for a tip, "02" is a fixed fee shown read-only, and "03"
                // is a percentage whose fee follows the amount through feeWatcher.
                if (qrDataObject.has("tipAndFeeIndicator")) {
                    final String tipFeeIndicator = qrDataObject.getString("tipAndFeeIndicator");
                    if (tipFeeIndicator.equals("01")) {
                        this.tipLayout.setVisibility(View.VISIBLE);
                        this.tipInput.setVisibility(View.VISIBLE);
                    }
                    if (tipFeeIndicator.equals("02")) {
                        // The fixed fee is shown as given; TransferTask reads it back only when
                        // the percentage field is empty.
                        final String feeAmount = qrDataObject.getString("convenienceFeeAmount");
                        this.feeAmountInput.setVisibility(View.VISIBLE);
                        this.feeAmountLayout.setVisibility(View.VISIBLE);
                        this.feeAmountInput.setText(feeAmount);
                        this.feeAmountInput.setKeyListener(null);
                    }
                    if (tipFeeIndicator.equals("03")) {
                        // The watcher is attached only here, so feePercentage is always set before
                        // it first parses it.
                        this.feePercentage = qrDataObject.getString("convenienceFeePercentage");
                        this.feePercentLayout.setVisibility(View.VISIBLE);
                        this.feePercentageInput.setVisibility(View.VISIBLE);
                        this.feeNoteText.setVisibility(View.VISIBLE);
                        this.feeNoteText.setText("Convenience fee is " + this.feePercentage + "%");
                        this.feePercentageInput.setKeyListener(null);
                        this.amountInput.addTextChangedListener(this.feeWatcher);
                    }
                }
                if (qrDataObject.has("mVisaMerchantID") && this.merchantPan != null && this.merchantPan.length() == 10) {
                    final String firstSix = this.merchantPan.substring(0, 6);
                    String remaining = this.merchantPan.substring(6);
                    for (int remainingZerosCount = 16 - this.merchantPan.length(); remainingZerosCount > 0; --remainingZerosCount) {
                        remaining = "0" + remaining;
                    }
                    final String value = firstSix + remaining;
                    new StringBuilder().append("mVisaMerchantID : ").append(value);
                }
            } else if (jsonObject.has("qrErrors")) {
                final JSONArray jsonArray = jsonObject.optJSONArray("qrErrors");
                final JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                final String errorDescription = jsonObject2.getString("errorDescription");
                jsonObject2.getString("errorCode");
                new StringBuilder().append("errorDescription : ").append(errorDescription);
                this.dialogHelper.showAlertAndRedirect(this, "Attention!", "Invalid QR  ", "Done", false, MainActivity.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.dialogHelper.showAlertAndRedirect(this, "Attention!", "Invalid QR  ", "Done", false, MainActivity.class);
        }
    }

    /**
     * Same gate as onBackPressed, but it finishes even from the summary view, and does nothing,
     * without a toast, while a transfer runs.
     */
    public void setBackButtonListener() {
        ((ImageView) this.findViewById(R.id.back_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (QRPaymentActivity.this.preferences.getString("buttonAction").equals("1") || !QRPaymentActivity.this.networkChecker.isNetworkAvailable()) {
                    QRPaymentActivity.this.finish();
                }
            }
        });
    }

    /**
     * Creates the helpers, binds every view, makes display-only fields read-only, then parses the
     * QR last because the parse writes into the views bound above.
     */
    public void initViews() {
        this.httpClient = new HttpClient();
        this.cryptoHelper = new CryptoHelper();
        this.keyExchange = new KeyExchange();
        this.preferences = new PreferenceStore(this);
        this.authToken = this.preferences.getString("token");
        // Starts in the idle state so back navigation works until a transfer begins.
        this.preferences.putString("buttonAction", "1");
        this.networkChecker = new ConnectionHelper(this);
        // Endpoint that TransferTask posts the encrypted transfer to.
        this.transferUrl = AppConfig.baseUrl + "fund_transfer/bangla_qr_transfer";
        this.imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        this.noInternetSheet = new ReceiptFragment();
        this.smsCheckbox = (ImageView) this.findViewById(R.id.qr_sms_check);
        this.emailCheckbox = (ImageView) this.findViewById(R.id.qr_email_check);
        this.formScroll = (ScrollView) this.findViewById(R.id.qr_form_scroll);
        this.summaryLayout = (RelativeLayout) this.findViewById(R.id.qr_summary_layout);
        this.sourceSpinner = (Spinner) this.findViewById(R.id.qr_source_spinner);
        this.titleText = (TextView) this.findViewById(R.id.qr_title);
        this.billLayout = (LinearLayout) this.findViewById(R.id.qr_bill_layout);
        this.consumerLayout = (LinearLayout) this.findViewById(R.id.qr_consumer_layout);
        this.tipLayout = (LinearLayout) this.findViewById(R.id.qr_tip_layout);
        this.feeAmountLayout = (LinearLayout) this.findViewById(R.id.qr_fee_amount_layout);
        this.feePercentLayout = (LinearLayout) this.findViewById(R.id.qr_fee_percent_layout);
        this.referenceLayout = (LinearLayout) this.findViewById(R.id.qr_reference_layout);
        this.feeNoteText = (TextView) this.findViewById(R.id.qr_fee_note);
        this.progressBar = (ProgressBar) this.findViewById(R.id.loading_progress);
        this.loadingOverlay = (ImageView) this.findViewById(R.id.loading_icon);
        // Setting even a null listener makes the view clickable, so the visible overlay swallows
        // taps on the form beneath it while a request runs.
        this.loadingOverlay.setOnClickListener(null);
        this.feeAmountInput = (EditText) this.findViewById(R.id.qr_fee_amount);
        this.feePercentageInput = (EditText) this.findViewById(R.id.qr_fee_percentage);
        this.tipInput = (EditText) this.findViewById(R.id.qr_tip_amount);
        this.billIdInput = (EditText) this.findViewById(R.id.qr_bill_id);
        this.customerIdInput = (EditText) this.findViewById(R.id.qr_customer_id);
        this.balanceText = (TextView) this.findViewById(R.id.qr_balance_text);
        this.referenceIdInput = (EditText) this.findViewById(R.id.qr_reference_id);
        this.cardView = (CardView) this.findViewById(R.id.qr_summary_card);
        this.merchantPanInput = (EditText) this.findViewById(R.id.qr_merchant_pan);
        this.extraInput = (EditText) this.findViewById(R.id.qr_extra_input);
        // A null key listener keeps these fields visible but blocks typing.
        this.extraInput.setKeyListener(null);
        this.merchantPanInput.setKeyListener(null);
        this.merchantNameInput = (EditText) this.findViewById(R.id.qr_merchant_name);
        this.merchantNameInput.setKeyListener(null);
        this.amountInput = (EditText) this.findViewById(R.id.qr_amount);
        // Allows up to 10 integer digits and 2 decimals, as checked by DecimalInputFilter.
        this.amountInput.setFilters(new InputFilter[] { new DecimalInputFilter(10, 2) });
        this.narrationInput = (EditText) this.findViewById(R.id.qr_narration);
        this.payButton = (Button) this.findViewById(R.id.qr_pay_button);
        this.otpButton = (Button) this.findViewById(R.id.qr_otp_button);
        this.summaryFromText = (TextView) this.findViewById(R.id.qr_summary_from);
        this.summaryNameText = (TextView) this.findViewById(R.id.qr_summary_name);
        this.summaryPanText = (TextView) this.findViewById(R.id.qr_summary_pan);
        this.summaryMerchantText = (TextView) this.findViewById(R.id.qr_summary_merchant);
        this.summaryAmountText = (TextView) this.findViewById(R.id.qr_summary_amount);
        this.summaryChangeText = (TextView) this.findViewById(R.id.qr_summary_change);
        this.summaryTotalText = (TextView) this.findViewById(R.id.qr_summary_total);
        // The scanner screen passes the parser result under this extra; a null value makes
        // JSONObject throw, which ends in the invalid-QR alert.
        this.qrResponse = this.getIntent().getStringExtra("qrCodeParserResponse");
        new StringBuilder().append("JSON RESPONSE2 : ").append(this.qrResponse);
        this.parseQrResponse(this.qrResponse);
    }

    /**
     * The OTP button requests an OTP directly; the pay button validates the form and swaps to the
     * summary view.
     */
    public void bindButtons() {
        this.otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                QRPaymentActivity.this.requestOtp();
            }
        });
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Hides the keyboard first so the summary is not covered.
                QRPaymentActivity.this.imm.hideSoftInputFromWindow(QRPaymentActivity.this.amountInput.getWindowToken(), 0);
                // Offline, the bottom sheet is shown and nothing else happens.
                if (!QRPaymentActivity.this.networkChecker.isNetworkAvailable()) {
                    QRPaymentActivity.this.noInternetSheet.show(QRPaymentActivity.this.getSupportFragmentManager(), "internet_bottom");
                    return;
                }
                if (QRPaymentActivity.this.validateForm()) {
                    // Validation can pass before the balance arrives; the summary needs the
                    // balance, so it waits for onBalance.
                    if (QRPaymentActivity.this.amount == null) {
                        Toast.makeText(QRPaymentActivity.this, "Please wait while balance is loading", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    QRPaymentActivity.this.formScroll.setVisibility(View.GONE);
                    QRPaymentActivity.this.summaryLayout.setVisibility(View.VISIBLE);
                    // The name comes from the first cached account details entry, not from the
                    // selected account.
                    QRPaymentActivity.this.summaryNameText.setText(((AccountDetails) QRPaymentActivity.this.accountDetails.get(0)).getName());
                    QRPaymentActivity.this.summaryFromText.setText(QRPaymentActivity.this.fromAccount);
                    QRPaymentActivity.this.summaryPanText.setText(QRPaymentActivity.this.merchantPanInput.getText().toString().trim());
                    QRPaymentActivity.this.summaryMerchantText.setText(QRPaymentActivity.this.merchantName);
                    final String amount = AppConfig.formatAmount(QRPaymentActivity.this.amount);
                    QRPaymentActivity.this.summaryAmountText.setText("BDT " + amount);
                    // Balance minus entered amount, formatted with "#.##": a balance of 5000 and
                    // an input of 1200.50 gives "BDT 3799.5".
                    QRPaymentActivity.this.summaryChangeText.setText("BDT " + QRPaymentActivity.this.amountFormat.format(Double.parseDouble(QRPaymentActivity.this.amount) - Double.parseDouble(QRPaymentActivity.this.amountInput.getText().toString().trim())));
                    QRPaymentActivity.this.summaryTotalText.setText("BDT " + QRPaymentActivity.this.amountInput.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Asks for an OTP of type "ea_fund_transfer" on the chosen channel; on success it opens the
     * OTP screen, whose result re-enters through onActivityResult.
     */
    void requestOtp() {
        this.transferClient.generateOtp(this, "ea_fund_transfer", this.otpChannel, this.fromAccount, this.fromAccountNo, new OtpCallback() {
            @Override
            public void showProgressbar() {
                QRPaymentActivity.this.showProgress();
            }

            @Override
            public void hideProgressbar() {
                QRPaymentActivity.this.hideProgress();
            }

            @Override
            public void onLogOut() {
                QRPaymentActivity.this.showFailureOrLogout();
            }

            // The OTP id is kept in the field because TransferTask sends it later as otpId.
            @Override
            public void onOtpId(final String otpId) {
                QRPaymentActivity.this.otpId = otpId;
                System.out.println("otp id*******************");
                System.out.println(QRPaymentActivity.this.otpId);
                final Intent otpIntent = new Intent(QRPaymentActivity.this, FundTransferOtpActivity.class);
                otpIntent.putExtra("extra_intent", true);
                otpIntent.putExtra("channel", QRPaymentActivity.this.otpChannel);
                otpIntent.putExtra("otp_id", QRPaymentActivity.this.otpId);
                otpIntent.putExtra("otpType", "ea_fund_transfer");
                otpIntent.putExtra("toAcc", QRPaymentActivity.this.merchantAccount);
                otpIntent.putExtra("amount", QRPaymentActivity.this.amountInput.getText().toString().trim());
                otpIntent.putExtra("narration", QRPaymentActivity.this.narrationInput.getText().toString().trim());
                otpIntent.putExtra("rcvr_name", QRPaymentActivity.this.merchantName);
                // The "regId" extra this screen was started with is forwarded unchanged.
                otpIntent.putExtra("accountRegisterId", QRPaymentActivity.this.getIntent().getStringExtra("regId"));
                otpIntent.putExtra("rcvr_rt_no", "");
                otpIntent.putExtra("rcvr_brn_name", "");
                otpIntent.putExtra("rcvr_dist_name", "");
                otpIntent.putExtra("rcvr_bank_name", "");
                otpIntent.putExtra("accId", QRPaymentActivity.this.fromAccountId);
                otpIntent.putExtra("fromAcc", QRPaymentActivity.this.fromAccount);
                otpIntent.putExtra("text", "OTP for QR Payment");
                otpIntent.putExtra("trn_type", "qr");
                otpIntent.putExtra("type", "qr");
                // Sets the URL and "isReturn" for the OTP screen; this screen only acts on the OTP
                // returned under "otpResult", which it then posts itself.
                otpIntent.putExtra("url", "mvisa/make_qr_transaction");
                otpIntent.putExtra("isReturn", "true");
                // Request code 1 is the value onActivityResult checks.
                QRPaymentActivity.this.startActivityForResult(otpIntent, 1);
            }

            @Override
            public void onError(final String error) {
                QRPaymentActivity.this.showError(error);
            }
        });
    }

    /**
     * Rejects any edit that would leave the field outside the pattern, so invalid text never
     * reaches the field.
     */
    public class DecimalInputFilter implements InputFilter {
        Pattern pattern;

        public DecimalInputFilter(final int precision, final int scale) {
            // For (10, 2) the pattern allows up to ten digits with an optional dot and up to two
            // decimals; an empty string and a lone "." also pass.
            this.pattern = Pattern.compile("[0-9]{0," + precision + "}+((\\.[0-9]{0," + scale + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
            // Builds the text as it would read after the edit: the kept prefix, the inserted span,
            // then the kept suffix. Example: "12.3" plus "4" gives "12.34" and passes, while a
            // further "5" gives "12.345" and fails.
            if (this.pattern.matcher(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length())).matches()) {
                // Returning null keeps the edit as typed; returning "" replaces the insertion with
                // nothing.
                return null;
            }
            return "";
        }
    }

    /**
     * Runs one transfer off the UI thread: it computes the total, encrypts two parameter sets,
     * posts them, decrypts and reads the reply, then posts the outcome back to the UI thread.
     */
    private class TransferTask implements Runnable {
        @Override
        public void run() {
            // UI changes are posted because this runnable runs on a plain thread.
            QRPaymentActivity.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    QRPaymentActivity.this.showProgress();
                    // Marks a transfer in progress so both back paths refuse to leave.
                    QRPaymentActivity.this.preferences.putString("buttonAction", "0");
                }
            });
            try {
                // The percentage field wins over the fixed fee field; if both are empty, feeAmount
                // keeps its earlier value, 0.0 at first.
                if (!QRPaymentActivity.this.feePercentageInput.getText().toString().trim().equals("")) {
                    QRPaymentActivity.this.feeAmount = Double.parseDouble(QRPaymentActivity.this.feePercentageInput.getText().toString());
                } else if (!QRPaymentActivity.this.feeAmountInput.getText().toString().trim().equals("")) {
                    QRPaymentActivity.this.feeAmount = Double.parseDouble(QRPaymentActivity.this.feeAmountInput.getText().toString().trim());
                }
                if (!QRPaymentActivity.this.tipInput.getText().toString().trim().equals("")) {
                    QRPaymentActivity.this.tipAmount = Double.parseDouble(QRPaymentActivity.this.tipInput.getText().toString());
                }
                // Example: fee 3.0, amount "200" and tip 10 give 203.0 + 10 = "213.0", sent as
                // amount and shown on the success screen.
                final double amountTemp = QRPaymentActivity.this.feeAmount + Double.valueOf(QRPaymentActivity.this.amountInput.getText().toString());
                QRPaymentActivity.this.totalAmount = String.valueOf(amountTemp + QRPaymentActivity.this.tipAmount);
                final List<BasicNameValuePair> outerParams = new ArrayList<>(20);
                // The outer set carries only the sky id and device identifier and is encrypted
                // with AppConfig.apiKey.
                outerParams.add(new BasicNameValuePair("ebl_sky_id_out", ((AccountDetails) QRPaymentActivity.this.accountDetails.get(0)).getSkyId()));
                outerParams.add(new BasicNameValuePair("imei_no_out", QRPaymentActivity.this.preferences.getString("identifier")));
                final List<BasicNameValuePair> params = new ArrayList<>(20);
                // The inner set carries the full transfer, including the raw QR data, OTP, token
                // and fee fields.
                params.add(new BasicNameValuePair("cf_id", QRPaymentActivity.this.preferences.getString("cfId")));
                params.add(new BasicNameValuePair("qr_data", QRPaymentActivity.this.qrResponse));
                params.add(new BasicNameValuePair("qrCodeData", QRPaymentActivity.this.qrCodeData));
                params.add(new BasicNameValuePair("sky_id", QRPaymentActivity.this.preferences.getString("sky_id")));
                params.add(new BasicNameValuePair("narration", QRPaymentActivity.this.narrationInput.getText().toString()));
                params.add(new BasicNameValuePair("amount", QRPaymentActivity.this.totalAmount));
                params.add(new BasicNameValuePair("from_account", QRPaymentActivity.this.fromAccountId));
                params.add(new BasicNameValuePair("ebl_sky_id", ((AccountDetails) QRPaymentActivity.this.accountDetails.get(0)).getSkyId()));
                params.add(new BasicNameValuePair("otpId", QRPaymentActivity.this.otpId));
                params.add(new BasicNameValuePair("otp_channel", QRPaymentActivity.this.otpChannel));
                params.add(new BasicNameValuePair("otpValue", QRPaymentActivity.this.otpValue));
                params.add(new BasicNameValuePair("token", QRPaymentActivity.this.preferences.getString("token")));
                params.add(new BasicNameValuePair("imei_no", QRPaymentActivity.this.preferences.getString("identifier")));
                params.add(new BasicNameValuePair("to_account", QRPaymentActivity.this.toAccount));
                params.add(new BasicNameValuePair("account_type", "account_number"));
                params.add(new BasicNameValuePair("bill_id", QRPaymentActivity.this.billIdInput.getText().toString()));
                params.add(new BasicNameValuePair("customer_id", QRPaymentActivity.this.customerIdInput.getText().toString()));
                params.add(new BasicNameValuePair("reference_id", QRPaymentActivity.this.referenceIdInput.getText().toString()));
                params.add(new BasicNameValuePair("tip_amount", QRPaymentActivity.this.tipInput.getText().toString()));
                params.add(new BasicNameValuePair("convenienceFeePercentage", QRPaymentActivity.this.feePercentageInput.getText().toString()));
                params.add(new BasicNameValuePair("convenienceFeeAmount", String.valueOf(QRPaymentActivity.this.feeAmount)));
                params.add(new BasicNameValuePair("trn_type", "bangla_qr_transaction"));
                params.toString();
                // The outer payload is encrypted with the app key, the inner one with the key derived from the stored dh values.
                final List<BasicNameValuePair> finalParams = new ArrayList<>(20);
                // Each payload gets its own IV, read right after the matching generateIv call and
                // sent beside the ciphertext.
                final IvParameterSpec ivParameterSpec_out = QRPaymentActivity.this.cryptoHelper.generateIv();
                final String ivSpecString_out = QRPaymentActivity.this.cryptoHelper.getEncodedIv();
                final String postData_out = QRPaymentActivity.this.cryptoHelper.encryptParams(outerParams, AppConfig.apiKey, ivParameterSpec_out);
                finalParams.add(new BasicNameValuePair("post_data_out", postData_out));
                finalParams.add(new BasicNameValuePair("iv_out", ivSpecString_out));
                final IvParameterSpec ivParameterSpec_in = QRPaymentActivity.this.cryptoHelper.generateIv();
                final String ivSpecString_in = QRPaymentActivity.this.cryptoHelper.getEncodedIv();
                final String a_value = QRPaymentActivity.this.preferences.getString("dh_a_value");
                final String b_value = QRPaymentActivity.this.preferences.getString("dh_b_value");
                // Derived from the stored b and a values with AppConfig.keyBlob; kept in the field
                // because the reply decryption below uses it.
                QRPaymentActivity.this.sharedKey = QRPaymentActivity.this.keyExchange.computeSharedKey(AppConfig.keyBlob, b_value, a_value);
                final String postData_in = QRPaymentActivity.this.cryptoHelper.encryptParams(params, QRPaymentActivity.this.sharedKey, ivParameterSpec_in);
                finalParams.add(new BasicNameValuePair("post_data_in", postData_in));
                finalParams.add(new BasicNameValuePair("iv_in", ivSpecString_in));
                final URL url = new URL(QRPaymentActivity.this.transferUrl);
                // The POST is made from this worker thread, which is why the task is not run on
                // the UI thread.
                QRPaymentActivity.this.responseStream = QRPaymentActivity.this.httpClient.postForm(QRPaymentActivity.this.getBaseContext(), url, finalParams);
                QRPaymentActivity.this.responseStream.toString();
                // Reads the whole body as ISO-8859-1 lines joined without separators.
                final BufferedReader reader = new BufferedReader(new InputStreamReader(QRPaymentActivity.this.responseStream, "iso-8859-1"), 8);
                final StringBuilder builder = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                QRPaymentActivity.this.responseStream.close();
                QRPaymentActivity.this.responseBody = builder.toString();
                line = QRPaymentActivity.this.responseBody;
                // The reply wraps an encrypted "response" and its "iv"; a missing key throws and
                // ends in the generic error path.
                final JSONObject jsonObject = new JSONObject(QRPaymentActivity.this.responseBody);
                final String encryptedResponse = jsonObject.getString("response");
                final String iv = jsonObject.getString("iv");
                final IvParameterSpec ivParameterSpec = QRPaymentActivity.this.cryptoHelper.ivFromString(iv);
                // The reply is decrypted with the same shared key used for the inner request.
                final String decryptedResponse = QRPaymentActivity.this.cryptoHelper.decrypt(encryptedResponse, QRPaymentActivity.this.sharedKey, ivParameterSpec);
                decryptedResponse.replace("/", "");
                final JSONObject roothandleTransaction = new JSONObject(decryptedResponse);
                // Each item overwrites the status fields, so the last item decides the outcome
                // shown.
                final JSONArray transferArray = roothandleTransaction.getJSONArray("bangla_qr_transfer");
                for (int internalAndRelatedCount = 0; internalAndRelatedCount < transferArray.length(); ++internalAndRelatedCount) {
                    final JSONObject item = transferArray.getJSONObject(internalAndRelatedCount);
                    QRPaymentActivity.this.transferStatus = item.getString("ISSUCCESS");
                    if (QRPaymentActivity.this.transferStatus.equals("Y")) {
                        QRPaymentActivity.this.newToken = item.getString("TOKEN");
                        // A successful item supplies a new token that replaces the stored one for
                        // later requests.
                        QRPaymentActivity.this.preferences.putString("token", QRPaymentActivity.this.newToken);
                        QRPaymentActivity.this.approvalCode = item.getJSONObject("DATA").optString("transferId");
                        QRPaymentActivity.this.transactionRef = item.getJSONObject("DATA").optString("trnReference");
                    } else {
                        QRPaymentActivity.this.warning = item.optString("WARNING");
                        QRPaymentActivity.this.reason = item.optString("REASON");
                        // For these three reason codes the token is not read or stored, and the
                        // result handler treats them as an ended session.
                        if (QRPaymentActivity.this.reason.equals("C0001") || QRPaymentActivity.this.reason.equals("C0006") || QRPaymentActivity.this.reason.equals("C0007")) {
                            continue;
                        }
                        QRPaymentActivity.this.newToken = item.getString("TOKEN");
                        QRPaymentActivity.this.preferences.putString("token", QRPaymentActivity.this.newToken);
                    }
                }
                // Reached only when every step above succeeded.
                QRPaymentActivity.this.errorStatus = "";
            } catch (Exception e) {
                e.toString();
                QRPaymentActivity.this.errorStatus = "Exception";
            }
            // Runs on the UI thread after the request, whatever the outcome.
            QRPaymentActivity.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    QRPaymentActivity.this.hideProgress();
                    // Back to idle so navigation works again.
                    QRPaymentActivity.this.preferences.putString("buttonAction", "1");
                    // Branch order: a thrown exception first, then success, then the
                    // session-ending codes, and any other failure last.
                    if (QRPaymentActivity.this.errorStatus.equals("Exception")) {
                        QRPaymentActivity.this.dialogHelper.showAlert(QRPaymentActivity.this, QRPaymentActivity.this.getString(R.string.load_error_title), QRPaymentActivity.this.getString(R.string.load_error_msg), false);
                    } else if (QRPaymentActivity.this.transferStatus.equals("Y")) {
                        double amountTemp = Double.parseDouble(QRPaymentActivity.this.totalAmount);
                        QRPaymentActivity.this.totalAmount = String.valueOf(amountTemp);
                        QRPaymentActivity.this.navigateToSuccess();
                    } else if (QRPaymentActivity.this.reason.equals("C0001") || QRPaymentActivity.this.reason.equals("C0006") || QRPaymentActivity.this.reason.equals("C0007")) {
                        // Session-ending codes clear the cached account data and show the warning
                        // with a Logout button that redirects away.
                        QRPaymentActivity.this.accountSession.clearAll();
                        QRPaymentActivity.this.dialogHelper.showAlertAndRedirect(QRPaymentActivity.this, QRPaymentActivity.this.getString(R.string.load_error_title), QRPaymentActivity.this.warning, "Logout", false, EBLSKYActivity.class);
                    } else {
                        // Other failures go to the failure screen carrying the server warning.
                        QRPaymentActivity.this.navigateToFailure();
                    }
                }
            });
        }
    }
}
