/*
 * Lets the user send money from one of their own accounts to a mobile-wallet receiver, with the
 * wallet (bKash, Nagad or TAP) chosen by the "transfer_type" intent extra. onCreate binds the
 * views, fills the source-account spinner from AppDataCache, relabels the form for the wallet,
 * wires the OTP-channel toggles and buttons, and pre-fills the receiver from intent extras.
 * Picking a source account asks TransferService for the balance and the charge and VAT rates,
 * which are kept in fields. The verify button checks the form and uses those fields to fill a
 * confirmation panel. The submit button requests an OTP and passes the collected transfer data to
 * FundTransferOtpActivity.
 */
package com.zenneto.tbl.banking.banking;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import data.AccountDetails;
import data.AccountItem;
import storage.PreferenceStore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.R;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.banking.FundTransferOtpActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.AppDataCache;

import adapters2.AccountSpinnerAdapter;
import adapters2.ChargeCalculator;
import adapters2.OtpCallback;
import adapters2.PaymentCallback;
import adapters2.TransferService;

public class BkashFundTransfer extends AppCompatActivity {

    /**
     * Resets the session timer on resume and on user interaction, and shows the "Failed" alerts
     * raised by showError.
     */
    DialogHelper alertHelper = new DialogHelper();
    ConnectionHelper networkHelper; // Connection helper for internet checks
    ImageView backButton;
    ImageView smsChannelIcon;
    ImageView emailChannelIcon;
    ReceiptFragment internetDialog; // Dialog shown when no internet
    InputMethodManager inputMethodManager;
    LinearLayout contentLayout;
    TextView transferTitle;
    ScrollView formScroll;


    ProgressBar progressBar;
    ImageView loadingOverlay;


    EditText receiverAccountInput;
    TextView receiverAccountText;
    TextInputLayout receiverAccountLayout;
    EditText receiverNameInput;
    TextView receiverNameText;
    TextInputLayout receiverNameLayout;
    EditText narrationInput;

    EditText amountInput;
    TextView amountText;

    /**
     * Replaced in initData by AppDataCache's account entries; the verify button reads element 0 as
     * AccountDetails to get the name shown on the confirmation panel.
     */
    ArrayList accountList = new ArrayList();
    TextView accountNameText;
    TextView remainingBalanceText;
    TextView balanceFeeText;
    /**
     * String form of the last balance from onBalance; it starts at "0.00" so the remaining-balance
     * arithmetic can parse it even before any fetch succeeds.
     */
    String balanceValue = "0.00";
    TextView balanceText;

    TextView accountNumberLabel;

    TextView sourceAccountText;
    RelativeLayout confirmLayout;

    TextView accountTitleLabel;
    CardView infoCard;

    String otpId;
    String accountId;
    String transferType;
    /**
     * Holds "sms", "email", or "" after a deselect, and stays null until an icon is first tapped;
     * it is passed to generateOtp and to the OTP screen.
     */
    String otpChannel;
    /**
     * These two flags mirror the channel icons; the toggle handlers never leave both true.
     */
    boolean smsSelected = false;
    boolean emailSelected = false;

    LinearLayout chargeLayout;
    /**
     * Spinner contents, with the "Select Source" placeholder at index 0 and real accounts after
     * it.
     */
    AccountItem[] sourceItems; // Array for source account spinner items
    String sourceAccountNo; // Selected source account number
    String sourceType;
    ArrayList sourceOptions = new ArrayList();
    private Spinner sourceSpinner; // dropdown for selecting source account
    PreferenceStore preferences; // Local preference storage
    AccountSpinnerAdapter sourceAdapter; // Adapter for spinner items
    EfPostReqWithUserCredRetrofit userCredService;
    /**
     * False between onPause and onResume; while false, showError drops its alerts and
     * showFailureDialog navigates without showing a dialog.
     */
    boolean isResumed = true; // Tracks activity resume state to handle alerts
    Button verifyButton;
    Button submitButton;
    TransferService transferService;
    /**
     * Charge and VAT rates arrive as strings from onBalance and are parsed with Double.valueOf
     * only for card sources on bKash transfers.
     */
    String vatPercent;
    /**
     * The "#.##" pattern rounds to at most two decimals and drops trailing zeros, e.g. 894.5 gives
     * "894.5" and 100.0 gives "100".
     */
    DecimalFormat amountFormat;
    String chargePercent;


    /**
     * Matches transferType against "bKash", "Nagad" and "tap" exactly and case-sensitively; any
     * other value leaves the layout's own title and hints in place.
     */
    private void updateLabels() {
        if (transferType.equals("bKash")) {
            transferTitle.setText("Transfer to bKash");
            receiverAccountLayout.setHint("bKash Account Number");
            receiverNameLayout.setHint("bKash Beneficiary Name");
        } else if (transferType.equals("Nagad")) {
            transferTitle.setText("Transfer to Nagad");
            receiverAccountLayout.setHint("Nagad Account Number");
            receiverNameLayout.setHint("Nagad Beneficiary Name");
        } else if (transferType.equals("tap")) {
            transferTitle.setText("Transfer to TAP");
            receiverAccountLayout.setHint("TAP Account Number");
            receiverNameLayout.setHint("TAP Beneficiary Name");
        }
        // With long-press disabled on both receiver fields, the long-press text menu (copy/paste)
        // does not open on them.
        receiverNameInput.setLongClickable(false);
        receiverNameInput.setOnClickListener(null);
        receiverAccountInput.setLongClickable(false);
        receiverAccountInput.setOnClickListener(null);
    }

    /**
     * Must run first in onCreate, because initData, updateLabels and the listener setup all
     * dereference these fields.
     */
    void bindViews() {
        internetDialog = new ReceiptFragment();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        amountInput = findViewById(R.id.amount);
        loadingOverlay = findViewById(R.id.otpProgressOverlay);
        // Setting a click listener, even a null one, marks the overlay clickable, so while it is
        // visible it absorbs taps meant for the form underneath.
        loadingOverlay.setOnClickListener(null);
        smsChannelIcon = findViewById(R.id.otpViaSs);
        emailChannelIcon = findViewById(R.id.otpViaEs);

        transferTitle = findViewById(R.id.transferTitle);
        contentLayout = findViewById(R.id.wrapContent);
        infoCard = findViewById(R.id.cardView11);
        chargeLayout = findViewById(R.id.charge_layout);
        sourceAccountText = findViewById(R.id.srcAcc);

        accountNameText = findViewById(R.id.tvAccName);
        receiverAccountText = findViewById(R.id.description);
        receiverNameText = findViewById(R.id.text4);
        balanceText = findViewById(R.id.tvBal);
        remainingBalanceText = findViewById(R.id.tvRemBal);
        amountText = findViewById(R.id.amt);
        receiverAccountLayout = findViewById(R.id.accNumber1);
        receiverNameLayout = findViewById(R.id.accName1);
        accountNumberLabel = findViewById(R.id.text26);
        accountTitleLabel = findViewById(R.id.text2);
        balanceFeeText = findViewById(R.id.bFee);
        verifyButton = findViewById(R.id.submit);
        submitButton = findViewById(R.id.submit3);
        confirmLayout = findViewById(R.id.confirm);
        formScroll = findViewById(R.id.wrapContent2);
        progressBar = findViewById(R.id.progress);

        narrationInput = findViewById(R.id.narration3);
        receiverAccountInput = findViewById(R.id.accNumber2);
        receiverNameInput = findViewById(R.id.accName2);
        backButton = findViewById(R.id.back_btn2);
        sourceSpinner = findViewById(R.id.srcAcc2);
    }

    // Fetches balance and charge rates whenever a source account is selected
    void setupSourceSpinner() {
        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                // The placeholder item carries empty strings, so choosing it clears the account
                // number, id and type used later by submitTransfer.
                AccountItem selectedAccount = (AccountItem) sourceAdapter.getItem(position);
                sourceAccountNo = selectedAccount.getAccountNumber();
                accountId = selectedAccount.getAccountId();
                sourceType = selectedAccount.getAccountType();
                // Only real accounts trigger a network fetch; its callbacks drive the progress
                // overlay, logout handling and errors.
                if (position > 0) {
                    transferService.fetchAccountInfo(accountId, selectedAccount.getAccountType(), sourceAccountNo, new PaymentCallback() {
                        @Override
                        public void showProgressbar() {
                            showProgress();
                        }

                        @Override
                        public void hideProgressbar() {
                            hideProgress();
                        }

                        @Override
                        public void onLogOut() {
                            showFailureDialog();
                        }

                        @Override
                        public void onError(String message) {
                            // Only the displayed balance is reset here; balanceValue and the rates
                            // keep whatever an earlier fetch stored.
                            balanceFeeText.setText("BDT 0.00");
                            showError(message);
                        }

                        @Override
                        public void onBalance(Double balance, String charge, String vat) {
                            // Concatenating a Double yields its toString form, e.g. 1500.0 becomes
                            // "1500.0", which Double.parseDouble reads back when the confirmation
                            // panel is filled.
                            balanceValue = balance + "";
                            chargePercent = charge;
                            vatPercent = vat;
                            balanceFeeText.setText("BDT " + AppConfig.formatAmount(balance + ""));
                        }


                    });
                }
                // Choosing the placeholder clears the shown balance without any network call.
                if (position == 0) {
                    balanceFeeText.setText("BDT 0.00");
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });
    }

    /**
     * Asks TransferService for an OTP of type "ea_fund_transfer" on the chosen channel for the
     * source account. When the OTP id arrives, it opens FundTransferOtpActivity carrying the
     * receiver, amount, narration and routing extras that the OTP screen uses to complete the
     * transfer.
     */
    void submitTransfer() {
        transferService.generateOtp(this, "ea_fund_transfer", otpChannel, sourceAccountNo, sourceType, new OtpCallback() {

            @Override
            public void showProgressbar() {
                showProgress();
            }

            @Override
            public void hideProgressbar() {
                hideProgress();
            }

            @Override
            public void onLogOut() {
                showFailureDialog();
            }

            @Override
            public void onError(String message) {
                showError(message);
            }

            @Override
            public void onOtpId(String otpId) {
                BkashFundTransfer.this.otpId = otpId;
                Intent intent = new Intent(BkashFundTransfer.this, FundTransferOtpActivity.class);
                intent.putExtra("extra_intent", true);
                intent.putExtra("channel", otpChannel);
                intent.putExtra("otp_id", BkashFundTransfer.this.otpId);
                intent.putExtra("otpType", "ea_fund_transfer");

                intent.putExtra("toAcc", receiverAccountInput.getText().toString());
                intent.putExtra("amount", amountInput.getText().toString().trim());
                intent.putExtra("narration", narrationInput.getText().toString().trim());
                intent.putExtra("rcvr_name", receiverNameInput.getText().toString().trim());
                // The register id is forwarded unchanged from this activity's own "regId" extra.
                intent.putExtra("accountRegisterId", getIntent().getStringExtra("regId"));
                // The receiver routing, branch, district and bank extras are sent as empty strings
                // for these wallet transfers.
                intent.putExtra("rcvr_rt_no", "");
                intent.putExtra("rcvr_brn_name", "");
                intent.putExtra("rcvr_dist_name", "");
                intent.putExtra("rcvr_bank_name", "");
                intent.putExtra("accId", accountId);


                // The wallet decides the endpoint path and type codes. "fromAcc" carries the
                // account number for bKash and Nagad but the account id for TAP, and TAP's
                // "trn_type" is "07". An unmatched transferType sends none of these extras.
                if (transferType.equals("bKash")) {
                    intent.putExtra("fromAcc", sourceAccountNo);
                    intent.putExtra("fromAccNo", sourceAccountNo);
                    intent.putExtra("text", "OTP for Transfer to bKash");
                    intent.putExtra("trn_type", "bkash");
                    intent.putExtra("type", "bkash");
                    intent.putExtra("url", "fund_transfer/bkash_fund_transfer");
                } else if (transferType.equals("Nagad")) {
                    intent.putExtra("fromAcc", sourceAccountNo);
                    intent.putExtra("fromAccNo", sourceAccountNo);
                    intent.putExtra("text", "OTP for Transfer to Nagad");
                    intent.putExtra("trn_type", "nagad");
                    intent.putExtra("type", "nagad");
                    intent.putExtra("url", "fund_transfer/nagad_transfer");
                } else if (transferType.equals("tap")) {
                    intent.putExtra("fromAcc", accountId);
                    intent.putExtra("fromAccNo", sourceAccountNo);
                    intent.putExtra("text", "OTP for Transfer to TAP");
                    intent.putExtra("trn_type", "07");
                    intent.putExtra("type", "tap");
                    intent.putExtra("url", "fund_transfer/tap_transfer");
                }

                startActivity(intent);
            }
        });
    }

    /**
     * Hides the spinner and the touch-blocking overlay together, undoing showProgress.
     */
    void hideProgress() {
        progressBar.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Loads services and the cached accounts, then builds the spinner list as the placeholder plus
     * either the active accounts (bKash) or the active account numbers (Nagad and TAP). For
     * example, three accounts give four spinner items, and that count, placeholder included, sizes
     * the popup. The listener is attached only after the adapter is set.
     */
    void initData() {
        preferences = new PreferenceStore(this);
        networkHelper = new ConnectionHelper(this);
        transferService = new TransferService(this);
        amountFormat = new DecimalFormat("#.##");
        transferType = getIntent().getStringExtra("transfer_type");
        userCredService = new EfPostReqWithUserCredRetrofit(this, "");
        accountList = AppDataCache.getInstance().getAccountEntries();
        sourceOptions.clear();
        sourceOptions.add(new AccountItem("", "", "Select Source", "", "", "", ""));
        if (transferType.equals("bKash")) {
            sourceOptions.addAll(AppDataCache.getInstance().getActiveAccounts());
        } else {
            sourceOptions.addAll(AppDataCache.getInstance().getAccountNumberActive());
        }
        sourceItems = (AccountItem[]) sourceOptions.toArray(new AccountItem[sourceOptions.size()]);
        setSpinnerHeight(sourceSpinner, sourceItems.length);
        sourceAdapter = new AccountSpinnerAdapter(this, R.layout.listview_item_lyt, sourceItems, sourceSpinner);
        sourceSpinner.setAdapter(sourceAdapter);
        setupSourceSpinner();
    }

    @Override
    public void onBackPressed() {
        // Back is honoured only when the stored "buttonAction" preference equals "1" or the device
        // is offline; otherwise the user gets a toast. From the form it closes the activity, and
        // from the confirmation panel it returns to the form.
        if (preferences.getString("buttonAction").equals("1") || !networkHelper.isNetworkAvailable()) {
            if (formScroll.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                confirmLayout.setVisibility(View.GONE);
                formScroll.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The two icons act as a mutually exclusive pair of toggles. Tapping the selected one clears
     * otpChannel to "", and selecting one deselects the other and resets its icon.
     */
    void setupChannelButtons() {
        smsChannelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (smsSelected) {
                    otpChannel = "";
                    smsChannelIcon.setImageResource(R.drawable.rbt_blank);
                    smsSelected = false;
                } else {
                    otpChannel = "sms";
                    smsChannelIcon.setImageResource(R.drawable.rbt_selected);
                    smsSelected = true;
                    if (emailSelected) {
                        emailSelected = false;
                        emailChannelIcon.setImageResource(R.drawable.rbt_blank_email);
                    }
                }
            }
        });
        emailChannelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailSelected) {
                    otpChannel = "";
                    emailChannelIcon.setImageResource(R.drawable.rbt_blank_email);
                    emailSelected = false;
                } else {
                    otpChannel = "email";
                    emailChannelIcon.setImageResource(R.drawable.rbt_selected_email);
                    emailSelected = true;
                    if (smsSelected) {
                        smsSelected = false;
                        smsChannelIcon.setImageResource(R.drawable.rbt_blank);
                    }
                }
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_bkash);
        bindViews();
        initData();
        updateLabels();
        setupChannelButtons();
        backButton.setOnClickListener(this::onBackClicked);
        setupButtons();
        receiverAccountInput.setText(getIntent().getStringExtra("accNumber"));
        receiverNameInput.setText(getIntent().getStringExtra("accName"));
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        // Both onResume and onUserInteraction, which runs on every touch or key event, push back
        // the inactivity logout timer.
        alertHelper.resetSessionTimer(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        alertHelper.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }

    // Shows the forced logout notice and restarts at EBLSKYActivity
    void showFailureDialog() {
        if (isResumed) {
            SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Failed")
                    .setContentText("<p>" + getResources().getString(R.string.sForceLogOutByInActivity) + "</p>")
                    .setConfirmText("OK")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            sDialog.dismiss();
                            startActivity(new Intent(BkashFundTransfer.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    });
            alert.setCancelable(false);
            alert.show();
        } else {
            Toast.makeText(this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(BkashFundTransfer.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    // Validates form inputs and shows errors for invalid fields
    Boolean validateInputs() {
        if (sourceSpinner.getSelectedItemPosition() > 0) {
            if (amountInput.getText().toString().length() > 0) {
                if (narrationInput.getText().toString().length() > 0) {
                    if (smsSelected | emailSelected) {
                        return true;
                    } else {
                        Toast.makeText(BkashFundTransfer.this, "Please Select OTP channel", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BkashFundTransfer.this, "Please input narration field", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BkashFundTransfer.this, "Please input amount", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(BkashFundTransfer.this, "Please select source account", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Reads Spinner's private "mPopup" by reflection and sets its height to itemCount × 42 dp in
     * pixels, capped at 750 px. For example, at density 2.0 each item is 84 px, so 5 items give
     * 420 px and 10 items give 840 px, capped to 750. Any of the caught failures leaves the
     * platform's default height.
     */
    void setSpinnerHeight(Spinner spinner, int itemCount) {
        try {
            final Field popupField = Spinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            final ListPopupWindow popupWindow = (ListPopupWindow) popupField.get(spinner);
            final int itemHeight = 42;
            int finalHeight = itemCount * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight,
                    getResources().getDisplayMetrics());
            if (finalHeight > 750) {
                finalHeight = 750;
            }
            popupWindow.setHeight(finalHeight);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
    }

    /**
     * Errors that arrive while paused are dropped rather than queued.
     */
    void showError(String message) {
        if (isResumed) {
            alertHelper.showAlert(this, "Failed", message, false);
        }
    }

    /**
     * The overlay is made clickable in bindViews, so showing it blocks taps until hideProgress
     * runs.
     */
    void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Submit goes straight to the OTP request. Verify hides the keyboard, shows the no-internet
     * bottom sheet when offline, validates the form, and then requires a digits-only receiver
     * number before swapping the form for the confirmation panel.
     */
    void setupButtons() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTransfer();
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);

                if (!networkHelper.isNetworkAvailable()) {
                    internetDialog.show(getSupportFragmentManager(), "internet_bottom");
                } else {
                    if (validateInputs()) {
                        // The number is trimmed before the "[0-9]+" match, which needs at least
                        // one digit and nothing else, e.g. "01712345678" passes but "01712 345"
                        // fails.
                        if (Pattern.matches("[0-9]+", receiverAccountInput.getText().toString().trim())) {
                            formScroll.setVisibility(View.GONE);
                            confirmLayout.setVisibility(View.VISIBLE);
                            accountNameText.setText(((AccountDetails) accountList.get(0)).getName());
                            if (transferType.equals("Nagad")) {
                                accountTitleLabel.setText("Nagad Account Title");
                                accountNumberLabel.setText("Nagad Account Number");
                            } else if (transferType.equals("tap")) {
                                accountTitleLabel.setText("TAP Account Title");
                                accountNumberLabel.setText("TAP Account Number");
                            } else if (transferType.equals("bKash")) {
                                // This local shadows the chargeLayout field and points at
                                // R.id.charge_details instead.
                                LinearLayout chargeLayout = findViewById(R.id.charge_details);
                                // For card sources, ChargeCalculator returns a map with the keys
                                // "total", "charge" and "vat". The remaining balance is the
                                // balance minus "total", e.g. 1000.0 − 105.5 gives "894.5". The
                                // charge row is hidden only when the rate string is exactly "0".
                                if (Objects.equals(sourceType, "prepaid_card") || Objects.equals(sourceType, "credit_card")) {
                                    TextView chargePer = findViewById(R.id.chargePercent);
                                    TextView vatPer = findViewById(R.id.vatPercent);
                                    TextView chargeVal = findViewById(R.id.charge);
                                    TextView vatVal = findViewById(R.id.vat);
                                    if (chargePercent.equals("0")) chargeLayout.setVisibility(View.GONE);
                                    else chargeLayout.setVisibility(View.VISIBLE);
                                    chargePer.setText(chargePercent + " %");
                                    vatPer.setText(vatPercent + " %");
                                    ChargeCalculator charges = new ChargeCalculator();
                                    Map<String, Double> totalAmounts = charges.calculateTotals(Double.valueOf(amountInput.getText().toString().trim()), Double.valueOf(chargePercent), Double.valueOf(vatPercent));
                                    amountText.setText("BDT " + AppConfig.formatAmount(String.valueOf(totalAmounts.get("total"))));
                                    balanceText.setText("BDT " + AppConfig.formatAmount(balanceValue));
                                    remainingBalanceText.setText("BDT " + AppConfig.formatAmount(amountFormat.format((Double.parseDouble(balanceValue) - totalAmounts.get("total")))));
                                    chargeVal.setText("BDT " + totalAmounts.get("charge").toString());
                                    vatVal.setText("BDT " + totalAmounts.get("vat").toString());
                                } else {
                                    // Other source types show the amount as typed, and the
                                    // remaining balance is the balance minus the plain amount,
                                    // with no charge rows.
                                    chargeLayout.setVisibility(View.GONE);
                                    amountText.setText("BDT " + amountInput.getText().toString().trim());
                                    balanceText.setText("BDT " + AppConfig.formatAmount(balanceValue));
                                    remainingBalanceText.setText("BDT " + amountFormat.format((Double.parseDouble(balanceValue) - Double.parseDouble(amountInput.getText().toString().trim()))));
                                }
                            }
                            sourceAccountText.setText(sourceAccountNo);
                            receiverAccountText.setText(receiverAccountInput.getText().toString().trim());
                            receiverNameText.setText(receiverNameInput.getText().toString().trim());
                            // Nagad and TAP skip charge calculation, so the amount and balances
                            // are filled here after the shared fields, e.g. balance "1500.0" and
                            // amount "200" give a remaining "1300".
                            if (!transferType.equals("bKash")) {


                                amountText.setText("BDT " + amountInput.getText().toString().trim());
                                balanceText.setText("BDT " + AppConfig.formatAmount(balanceValue));
                                remainingBalanceText.setText("BDT " + amountFormat.format((Double.parseDouble(balanceValue) - Double.parseDouble(amountInput.getText().toString().trim()))));
                            }
                        } else {
                            Toast.makeText(BkashFundTransfer.this, "Please Input Valid bKash Number", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }
}
