/*
 * Runs a mobile top-up form as a single activity. The user picks a source account from the
 * spinner, which triggers a balance lookup. They then enter or pick a phone number, choose an
 * operator and connection type from a bottom sheet, and type an amount. A warning dialog and a
 * summary screen follow. Confirming sends two requests in order: topup_info returns a payment_id,
 * and that id is then sent to topup_payment. The result is shown in SuccessFailedActivity. The
 * spinner listener, the operator setter and the first response fill the shared fields that later
 * steps read, and isResumed decides whether dialogs may be shown.
 */
package com.zenneto.tbl.BillsPay;

import data.AccountDetails;
import data.AccountItem;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import adapters2.AccountSpinnerAdapter;
import adapters2.ItemListAdapter;
import adapters2.PaymentCallback;
import adapters2.RechargeView;
import adapters2.SummaryItem;
import adapters2.TransferCallback;
import adapters2.TransferService;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.auth.AppDataCache;
import app.auth.DialogHelper;
import app.binding.ConfirmationBinding;
import app.binding.MobileRechargeBinding;
import app.binding.ProfileBinding;
import app.config.AppConfig;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;
import com.zenneto.tbl.SuccessFailedActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import contacts.ContactPicker;
import helper.TextChangeListener;
import helper.TextChangeWatcher;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ui.PaymentResultFragment;

/**
 * Receives the bottom sheet's choice through onOptionSelected and fills the operator or the
 * connection type.
 */
public class MobileRechargeNew extends AppCompatActivity implements BillsPayTypeSheet.OptionListener,RechargeView {
    MobileRechargeBinding activityBinding;
    ProfileBinding formBinding;
    ConfirmationBinding confirmBinding;
    ImageView backButton;
    AppDataCache dataManager;
    AccountSpinnerAdapter accountAdapter;
    TransferService topUpClient;
    /**
     * sourceAccount, sourceId and accountType are set by the spinner listener on every selection.
     * availableBalance stays null until a balance lookup succeeds.
     */
    String availableBalance,sourceAccount,sourceId,mobileOperator;

    /**
     * Sent as operator_id. It stays 0 until setOperator matches one of its five names.
     */
    int operatorId;
    DecimalFormat amountFormat;
    EfPostReqWithUserCredRetrofit requestClient;
    JSONObject topUpInfo;
    DialogHelper dialogHelper;
    /**
     * paymentId is taken from the topup_info response and read by submitTopUp. accountType chooses
     * which account identifier that payment call sends.
     */
    String paymentId, accountType;
    String resultTitle, resultMessage;
    /**
     * isResumed is true only between onResume and onPause. Alerts check it so that no dialog is
     * opened while the activity is in the background.
     */
    boolean isSuccess,isResumed=false;

    ArrayList<AccountItem> sourceList;
    ArrayList<AccountDetails> accountInfos;
    /**
     * Records whether the open bottom sheet is choosing an operator (true) or a connection type
     * (false), so onOptionSelected knows which field to fill.
     */
    boolean selectingOperator;
    ArrayList<SummaryItem> summaryItems;

    /**
     * The lists are created here so that field access before onCreate cannot meet null. init
     * replaces accountInfos with the cached list.
     */
    public MobileRechargeNew() {
        dialogHelper = new DialogHelper();
        sourceList=new ArrayList();
        selectingOperator=false;
        accountInfos = new ArrayList<>();
        summaryItems=new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityBinding = DataBindingUtil.setContentView(this, R.layout.activity_mobile_recharge_new);
        activityBinding.rootLayout.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_header));
        // Order matters: init creates formBinding and topUpClient, setupForm needs formBinding,
        // and the spinner listener it installs needs topUpClient.
        init();
        setupForm();
        setClickListeners();

    }

    void init() {

        formBinding = activityBinding.formLayout;
        confirmBinding = activityBinding.confirmLayout;
        formBinding.hintLabel.setSelected(true);
        // Setting even a null click listener makes the overlay clickable, so while it is visible
        // it absorbs taps meant for the form underneath.
        activityBinding.progressOverlay.setOnClickListener(null);

        // Gives at most two decimals with no trailing zeros. For example, 1249.25 stays "1249.25"
        // and 1400.50 becomes "1400.5".
        amountFormat = new DecimalFormat("#.##");
        backButton = findViewById(R.id.backButton);

        // showConfirmation takes the account name from the first entry of this list, whatever
        // source account is selected.
        accountInfos = AppDataCache.getInstance().getAccountEntries();
        requestClient = new EfPostReqWithUserCredRetrofit(this,"");
        dataManager = AppDataCache.getInstance();
        topUpClient = new TransferService(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void setupForm() {
        sourceList.clear();
        // The placeholder sits at position 0. validateInput rejects position 0, and the listener
        // shows "BDT 0.00" for it.
        sourceList.add(new AccountItem("", "", "Select Source", "", "", "", ""));
        sourceList.addAll(AppDataCache.getInstance().getAccountNumberActive());
        // The count includes the placeholder, so the popup leaves room for every row up to the
        // pixel cap.
        limitSpinnerHeight(formBinding.genderSpinner,sourceList.size());
        accountAdapter = new AccountSpinnerAdapter(this, R.layout.spinner_item, sourceList.toArray(new AccountItem[sourceList.size()]),formBinding.genderSpinner);
        formBinding.genderSpinner.setAdapter(accountAdapter);
        setupSpinnerListener();
        // Every non-empty edit passes the text to setOperator, clears the connection type held in
        // emailInput and hides avatarView, so a changed number requires the connection type to be
        // chosen again.
        formBinding.phoneInput.addTextChangedListener(new TextChangeWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() > 0) {
                    setOperator(text);
                    formBinding.emailInput.setText("");
                    formBinding.avatarView.setVisibility(View.GONE);
                } else {
                    formBinding.phoneInput.setText("");
                    formBinding.emailInput.setText("");
                    formBinding.addressInput.setText("");
                    formBinding.coverAvatarView.setVisibility(View.INVISIBLE);
                    formBinding.avatarView.setVisibility(View.INVISIBLE);
                    Toast.makeText(MobileRechargeNew.this, "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }


    /**
     * Maps an operator display name to the code used in the result extras and the numeric id used
     * in the request. For example, "Robi" gives "ROBI" and 3. The text is always written into
     * addressInput, but a name that matches no case leaves the earlier icon, code and id
     * unchanged.
     */
    void setOperator(String operator) {
        formBinding.addressInput.setText(operator);
        switch (operator) {
            case "Grameen Phone":
                formBinding.coverAvatarView.setImageDrawable(getResources().getDrawable(R.drawable.gp));
                mobileOperator = "GP";
                operatorId = 1;
                break;
            case "Banglalink":
                formBinding.coverAvatarView.setImageDrawable(getResources().getDrawable(R.drawable.banglalink));
                mobileOperator = "BLINK";
                operatorId = 2;
                break;
            case "Robi":
                formBinding.coverAvatarView.setImageDrawable(getResources().getDrawable(R.drawable.robi));
                mobileOperator = "ROBI";
                operatorId = 3;
                break;
            case "Teletalk":
                formBinding.coverAvatarView.setImageDrawable(getResources().getDrawable(R.drawable.teletalk));
                mobileOperator = "TELETALK";
                operatorId = 5;
                break;
            case "Airtel":
                formBinding.coverAvatarView.setImageDrawable(getResources().getDrawable(R.drawable.airtel));
                mobileOperator = "AIRTEL";
                operatorId = 6;
                break;
        }
    }


    void setClickListeners() {
        // The operator icon and addressInput open the sheet in operator mode. emailInput and
        // avatarView open it in connection-type mode.
        formBinding.coverAvatarView.setOnClickListener(this::onOperatorIconClick);
        formBinding.addressInput.setOnClickListener(this::onOperatorNameClick);
        formBinding.emailInput.setOnClickListener(this::onConnectionIconClick);
        formBinding.avatarView.setOnClickListener(this::onConnectionNameClick);
        formBinding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning dialog appears only after every field passes validateInput. Only its
                // Confirm button moves on to the summary.
                if (validateInput()) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MobileRechargeNew.this, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setTitleText("Attention!")
                            .setContentText("MNP number not allowed to mobile recharge. Do you want to proceed next?")
                            .setConfirmText("Confirm")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    showConfirmation();
                                }
                            }).setCancelText("Not Now").show();
                }
            }
        });

        formBinding.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without READ_CONTACTS, the permission is requested with code 0 and the picker
                // opens from onRequestPermissionsResult. With it, the picker opens at once under
                // request code 100, which onActivityResult handles.
                if (ContextCompat.checkSelfPermission(getBaseContext(),
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestContactsPermission();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    private void requestContactsPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 0 is handled. An empty grantResults array, as when the request is
        // interrupted, is treated the same as a denial.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Phone permission was not granted.",
                            Toast.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(),
                            "To enable this service feature,please go to Settings->Device->Apps->TRUST Money->Permissions.Then " +
                                    "Enable Read Contacts permissions.",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    private void onOperatorIconClick(View view) {
        showOperatorSheet(true);
    }

    private void onOperatorNameClick(View view) {
        showOperatorSheet(true);
    }

    private void onConnectionIconClick(View view) {
        showOperatorSheet(false);
    }

    private void onConnectionNameClick(View view) {
        showOperatorSheet(false);
    }

    /**
     * The sheet opens only when more than three characters have been typed, and receives the first
     * three as a prefix. For example, "01712345678" passes "017". Shorter input gives no feedback
     * at all.
     */
    void showOperatorSheet(boolean isOperator) {
        if (formBinding.phoneInput.getText().toString().length() > 3) {
            selectingOperator = isOperator;
            BillsPayTypeSheet bottomSheetFragment = new BillsPayTypeSheet(
                    selectingOperator,
                    formBinding.phoneInput.getText().toString().substring(0, 3));
            bottomSheetFragment.show(getSupportFragmentManager(), "BottomSheet");
        }
    }

    @Override
    public void onOptionSelected(String value) {
        // In operator mode the choice goes through setOperator. Otherwise the value becomes the
        // connection type and picks the icon shown in avatarView.
        if (selectingOperator) setOperator(value);
        else {
            formBinding.emailInput.setText(value);
            formBinding.avatarView.setVisibility(View.VISIBLE);
            switch (value) {
                // "Skitto" and "Prepaid" share the prepaid icon. Any other value leaves avatarView
                // visible with whatever image it held before.
                case "Skitto":
                case "Prepaid":
                    formBinding.avatarView.setImageDrawable(getResources().getDrawable(R.drawable.prepaid));
                    break;
                case "Postpaid":
                    formBinding.avatarView.setImageDrawable(getResources().getDrawable(R.drawable.postpaid));
                    break;
            }
        }
    }

    /**
     * Works out the balance left after the top-up before changing screens. A null availableBalance
     * (no balance fetched yet) or a non-numeric amount stops here with a toast. For example,
     * "1500.0" minus "250.75" gives "1249.25".
     */
    void showConfirmation() {
        String balanceAfter;
        try {
            balanceAfter = amountFormat.format(Double.parseDouble(availableBalance) - Double.parseDouble(formBinding.nameInput.getText().toString()));
        } catch (NullPointerException | NumberFormatException e) {
            Toast.makeText(this, "Please wait for the balance and input a valid amount", Toast.LENGTH_SHORT).show();
            return;
        }
        // Hiding the form and showing the confirmation layout is the state that onBackPressed
        // reads to decide where back goes.
        formBinding.getRoot().setVisibility(View.GONE);
        confirmBinding.getRoot().setVisibility(View.VISIBLE);

        summaryItems.clear();
        summaryItems.add(new SummaryItem("Account Name",accountInfos.get(0).getName()));
        summaryItems.add(new SummaryItem("Source",sourceAccount));
        summaryItems.add(new SummaryItem("Destination Mobile No.",formBinding.phoneInput.getText().toString()));
        summaryItems.add(new SummaryItem("Operator Name",formBinding.addressInput.getText().toString()));
        summaryItems.add(new SummaryItem("Connection Type",formBinding.emailInput.getText().toString()));
        summaryItems.add(new SummaryItem("Available Balance",availableBalance));
        summaryItems.add(new SummaryItem("Available Balance After topup",balanceAfter));
        summaryItems.add(new SummaryItem("Topup Amount",formBinding.nameInput.getText().toString()));

        // Each visit to the summary builds a new adapter and replaces the confirm listener, so
        // returning to the form and coming back shows fresh values.
        ItemListAdapter summaryAdapter=new  ItemListAdapter(summaryItems);
        confirmBinding.summaryList.setLayoutManager(new LinearLayoutManager(this));
        confirmBinding.summaryList.setAdapter(summaryAdapter);
        confirmBinding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchTopUpInfo();
            }
        });

    }

    /**
     * First step of the payment. It sends the five form values, with operator_id as text (for
     * example "3"). The response must carry payment_id before submitTopUp can run.
     */
    void fetchTopUpInfo() {
        List<NameValuePair> args = new ArrayList<>(20);
        args.add(new BasicNameValuePair("from_account", sourceAccount));
        args.add(new BasicNameValuePair("operator_id", "" + operatorId));
        args.add(new BasicNameValuePair("recipient_mobile", formBinding.phoneInput.getText().toString()));
        args.add(new BasicNameValuePair("amount", formBinding.nameInput.getText().toString()));
        args.add(new BasicNameValuePair("connection_type", formBinding.emailInput.getText().toString()));

        requestClient.PostForReqData(AppConfig.baseUrl + "utility_bill/topup_info", args, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String response) {
                try {
                    // Malformed JSON or a missing payment_id both fall into the catch block and
                    // are handled as an expired session.
                    topUpInfo = new JSONObject(response);
                    paymentId = topUpInfo.getString("payment_id");
                    submitTopUp();
                } catch (JSONException je) {
                    handleSessionExpired();
                    je.printStackTrace();
                }
            }
            @Override
            public void getErrorResponse(String errorMessage, String errorCode) {
                hideProgress();
                // Only the error and logout callbacks hide the overlay. hideProgressbar is empty,
                // so on success the overlay stays up through the second request.
                if (isResumed) dialogHelper.showAlert(MobileRechargeNew.this, "Failed!!", errorMessage, false);
            }
            @Override
            public void needToLogOut() {
                hideProgress();
                handleSessionExpired();
            }
            @Override
            public void showProgressbar() {
                showProgress();
            }

            @Override
            public void hideProgressbar() {

            }
        });
    }

    /**
     * Second step. When accountType is "account_number" the account number is sent as the source;
     * for any other type, the account id is sent.
     */
    void submitTopUp() {
        topUpClient.submitTapPayment(AppConfig.baseUrl + "utility_bill/topup_payment",
                "", "", "", paymentId, accountType.equals("account_number") ? sourceAccount : sourceId, accountType,
                new TransferCallback() {
                    @Override
                    public void onError(String message) {
                        // Failure stores the title and message and opens the failure screen
                        // without hiding the overlay.
                        isSuccess = false;
                        resultTitle = "Failed!!!";
                        resultMessage = message;
                        openFailureScreen();
                    }

                    @Override
                    public void onLogOut() {
                        handleSessionExpired();
                        hideProgress();
                    }

                    @Override
                    public void showProgressbar() {
                        showProgress();
                    }

                    @Override
                    public void hideProgressbar() {
                    }

                    @Override
                    public void onSuccess(String message) {
                        // The success message is shown as the reference number and is also passed
                        // on as transactionRefNo.
                        isSuccess = true;
                        resultTitle = "Success!!!";
                        resultMessage = "Transaction Amount is " + formBinding.nameInput.getText().toString()
                                + "\nPlease Save the reference number.\n" + message;
                        openSuccessScreen(message);
                    }

                });
    }

    /**
     * Errors that arrive while the activity is paused are dropped without any alert.
     */
    void showFailure(String errorText) {
        if (isResumed) {
            dialogHelper.showAlert(this, "Failed", errorText, false);
        }
    }

    /**
     * The overlay is shown together with the progress bar so the form cannot be tapped while a
     * request runs.
     */
    void showProgress() {
        activityBinding.progressBar.setVisibility(View.VISIBLE);
        activityBinding.progressOverlay.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        activityBinding.progressBar.setVisibility(View.GONE);
        activityBinding.progressOverlay.setVisibility(View.GONE);
    }

    /**
     * isSuccess is passed as the string "y" or "n". This activity is not finished, so going back
     * from the result screen returns to the confirmation layout.
     */
    void openSuccessScreen(String message) {
        Intent i = new Intent(MobileRechargeNew.this, SuccessFailedActivity.class);
        i.putExtra("message", "Success!!!");
        i.putExtra("transactionRefNo", message);
        i.putExtra("from", sourceAccount);
        i.putExtra("to", formBinding.phoneInput.getText().toString());
        i.putExtra("isSuccess", "y");
        i.putExtra("amount", formBinding.nameInput.getText().toString());
        i.putExtra("type", "TopUp");
        i.putExtra("narration", formBinding.noteInput.getText().toString());
        i.putExtra("mobile_operator",mobileOperator);
        startActivity(i);
    }

    /**
     * Unlike the success screen, this one gets no amount or mobile_operator extras, and its
     * message is the server's error text.
     */
    void openFailureScreen() {
        Intent i = new Intent(MobileRechargeNew.this, SuccessFailedActivity.class);
        i.putExtra("message", resultMessage);
        i.putExtra("transactionRefNo", "");
        i.putExtra("from", sourceAccount);
        i.putExtra("to", formBinding.phoneInput.getText().toString());
        i.putExtra("isSuccess", "n");
        i.putExtra("type", "TopUp");
        i.putExtra("narration", "");
        startActivity(i);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ContactPicker callback reports a failure with the literal "error". A real number is
        // written into phoneInput, which sets off the text watcher and clears the connection type.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            new ContactPicker() {
                @Override
                public void onNumberPicked(String phoneNumber) {
                    if (phoneNumber.equals("error")) {
                        Toast.makeText(MobileRechargeNew.this, "Please Select Valid Phone Number", Toast.LENGTH_SHORT).show();
                        formBinding.phoneInput.setText("");
                        formBinding.emailInput.setText("");
                        formBinding.addressInput.setText("");
                        formBinding.coverAvatarView.setImageDrawable(null);
                        formBinding.avatarView.setImageDrawable(null);
                    } else {
                        formBinding.phoneInput.setText(phoneNumber);
                    }

                }
            }.pick(data.getData(), this);
        }
    }

    /**
     * Assumes the first attached fragment is a PaymentResultFragment. It shows the isSuccess and
     * resultMessage values set by the payment callbacks.
     */
    public void showResultScreen() {
        ((PaymentResultFragment) getSupportFragmentManager().getFragments().get(0)).showRechargeResult(isSuccess, resultMessage);
    }

    public void navigateToMainActivity() {
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity back to the front
        // instead of stacking a new one, and this screen then finishes.
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    /**
     * Used by the session-expired dialog. It closes the dialog, then restarts EBLSKYActivity in a
     * cleared task so that no earlier screen is left behind.
     */
    private void goHome(SweetAlertDialog dialog) {
        dialog.dismissWithAnimation();
        dialog.dismiss();
        Intent i = new Intent(MobileRechargeNew.this, EBLSKYActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // From the form, back closes the activity. From the summary, it returns to the form with
        // the entered values still in place.
        if (formBinding.getRoot().getVisibility() == View.VISIBLE) {
            finish();
        } else if (confirmBinding.getRoot().getVisibility() == View.VISIBLE) {
            confirmBinding.getRoot().setVisibility(View.GONE);
            formBinding.getRoot().setVisibility(View.VISIBLE);
        } else finish();
    }

    @Override
    protected void onResume() {
        // The session timer is restarted on resume and on every user interaction, so only idle
        // time counts toward expiry.
        isResumed = true;
        dialogHelper.resetSessionTimer(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        dialogHelper.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    /**
     * Checks run in a fixed order: account, number, operator, connection type, amount. Only the
     * first failure shows its toast. Each check only requires text to be present; whether the
     * amount is a number is checked later in showConfirmation.
     */
    public Boolean validateInput() {
        if (formBinding.genderSpinner.getSelectedItemPosition() > 0) {
            if (formBinding.phoneInput.getText().toString().length() > 0) {
                if (formBinding.addressInput.getText().toString().length() > 0) {
                    if (formBinding.emailInput.getText().toString().length() > 0) {
                        if (formBinding.nameInput.getText().toString().length() > 0) {
                            return true;
                        } else
                            Toast.makeText(this, "Please input balance amount", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, "Please select connection type", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "Please select an operator", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "Please input mobile number", Toast.LENGTH_SHORT).show();
        } else Toast.makeText(this, "Please select an account", Toast.LENGTH_SHORT).show();
        return false;
    }

    void setupSpinnerListener() {
        formBinding.genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The fields are set even for the placeholder, which gives them its empty strings.
                // Only real accounts (i > 0) trigger a balance lookup.
                AccountItem accountItem = (AccountItem) accountAdapter.getItem(i);
                sourceAccount = accountItem.getAccountNumber();
                sourceId = accountItem.getAccountId();
                accountType = accountItem.getAccountType();

                if (i > 0) {
                    topUpClient.fetchAccountInfo(sourceId, accountItem.getAccountType(), sourceAccount, new PaymentCallback() {
                        @Override
                        public void onBalance(Double amount, String accountType, String accountTitle) {
                            // The balance is stored as the text form of the Double, so 1500
                            // becomes "1500.0". That is the form showConfirmation parses.
                            availableBalance = "" + amount;
                            formBinding.titleLabel.setText("BDT " + AppConfig.formatAmount("" + amount));
                        }

                        @Override
                        public void onError(String message) {
                            // On failure the label shows zero, but availableBalance keeps any
                            // value from an earlier account.
                            formBinding.titleLabel.setText("BDT 0.00");
                            showFailure(message);
                        }

                        @Override
                        public void onLogOut() {
                            handleSessionExpired();
                        }

                        @Override
                        public void showProgressbar() {
                            showProgress();
                        }

                        @Override
                        public void hideProgressbar() {
                            hideProgress();
                        }
                    });
                }
                // Choosing the placeholder resets only the label. availableBalance keeps its last
                // value.
                if (i == 0) formBinding.titleLabel.setText("BDT 0.00");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    /**
     * Reads the Spinner's private popup by reflection and caps its height. Each row gets 42dp,
     * limited to 750 px. For example, at a density of 2.0 that is 84 px per row: 5 rows give 420,
     * and 10 rows give 840, which is capped to 750. Any reflection or cast failure leaves the
     * default height unchanged.
     */
    void limitSpinnerHeight(Spinner spinner, int items) {
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow
            android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(spinner);
            // Height of 42dp per item, capped at 750px
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
            height *= items;
            height=Math.min(height,750);
            popupWindow.setHeight(height);
        } catch (NoClassDefFoundError e) {
            return;
        } catch (ClassCastException e) {
            return;
        } catch (NoSuchFieldException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        }
    }

    /**
     * When resumed, shows a dialog that cannot be cancelled and whose OK button goes through
     * goHome. When paused, it shows a toast and restarts EBLSKYActivity in a cleared task straight
     * away.
     */
    void handleSessionExpired() {
        if (isResumed) {
            Dialog dialog = new SweetAlertDialog(MobileRechargeNew.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Failed")
                    .setContentText("<p>" + getResources().getString(R.string.logout_message) + "</p>")
                    .setConfirmText("OK")
                    .setConfirmClickListener(sweetAlertDialog -> goHome(sweetAlertDialog));
            dialog.setCancelable(false);
            dialog.show();
        } else {
            Toast.makeText(this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(MobileRechargeNew.this, EBLSKYActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

}
