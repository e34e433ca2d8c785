/*
 * Asks for a mobile number and either an account or a card number, then hands them back to the
 * calling activity through setResult without making any network request. Two mutually exclusive
 * checkboxes pick the channel and reconfigure the number field: account mode uses 15 characters
 * with an auto-inserted dash after the fourth digit, and card mode uses 16 digits. Submit checks
 * connectivity, then that a channel is chosen, then validateInputs, and then strips a leading 88
 * or +88 before returning mobileNumber, accNo and recoveryChannel. Both back paths simply finish.
 */
package com.zenneto.tbl.banking;

import app.config.ReceiptFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.R;

import app.auth.ConnectionHelper;
import app.auth.DialogHelper;

public class SecurityQuestionRecoveryActivity extends AppCompatActivity {

    EditText mobileInput;
    EditText accountInput;
    CheckBox accountCheckBox;
    CheckBox cardCheckBox;

    Button submitButton;
    DialogHelper dialogHelper = new DialogHelper();
    String mobileNumber;
    private ProgressBar progressBar;
    private ScrollView contentScroll;
    /**
     * Stays "" until a checkbox listener runs, then becomes "account" or "credit_card". Unchecking
     * a box still runs its listener, but isRecoveryOptionSelected blocks submit in that case.
     */
    String recoveryChannel = "";
    ConnectionHelper connectivityChecker;
    ReceiptFragment internetDialog;

    /**
     * The accepted lengths depend on the mobile prefix: "+88" needs 14 characters, "88" needs 13
     * and "01" needs 11, and any other start fails. For example, "+8801712345678" passes and
     * "0171234567" fails. Both fields are always checked, so both errors can show at once.
     */
    private Boolean validateInputs() {

        Boolean valid = true;

        if (mobileNumber.startsWith("+88")) {
            if (mobileNumber.length() != 14) {
                mobileInput.setError("Please provide valid mobile number");
                valid = false;
            } else {

                mobileInput.setError(null);
            }
        } else if (mobileNumber.startsWith("88")) {
            if (mobileNumber.length() != 13) {
                mobileInput.setError("Please provide valid mobile number");
                valid = false;
            } else {

                mobileInput.setError(null);
            }
        } else if (mobileNumber.startsWith("01")) {
            if (mobileNumber.length() != 11) {
                mobileInput.setError("Please provide 11 digit mobile number");
                valid = false;
            } else {

                mobileInput.setError(null);
            }
        } else {
            mobileInput.setError("Please provide valid mobile number");
            valid = false;
        }

        // Both channels use the same minimum: a formatted account "1234-5678901234" is 15
        // characters and a 16-digit card passes.
        if (accountInput.getText().toString().length() < 15) {
            accountInput.setError("Please insert valid card number");
            valid = false;
        } else {
            accountInput.setError(null);
        }

        return valid;
    }


    @Override
    public void onBackPressed() {

        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recovery);
        internetDialog = new ReceiptFragment();
        // Views must be looked up before the listeners that use them are attached.
        initViews();
        setupSubmitButton();
        setupCheckBoxListeners();
    }

    /**
     * Formats account numbers as four digits, a dash, then the rest. Each setText call runs this
     * watcher again, and the contains("-") checks stop it from looping.
     */
    private TextWatcher accountNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!cardCheckBox.isChecked()) {
                String initials = accountInput.getText().toString();
                // Typing the fourth digit (start 3) appends the dash. Deleting that dash from
                // "1234-" has start 4, so the dash is not put back and backspace can remove it.
                if (initials.length() == 4 && start != 4 && !initials.contains("-")) {
                    accountInput.setText(initials + "-");
                    accountInput.setSelection(accountInput.getText().length());
                }
                // Handles five characters with no dash, such as after the dash was deleted and
                // typing went on: "12345" becomes "1234-5".
                if (initials.length() == 5 && !initials.contains("-")) {
                    char last = initials.charAt(4);
                    initials = initials.substring(0, 4) + "-" + last;
                    accountInput.setText(initials);
                    accountInput.setSelection(accountInput.getText().length());
                }

                // A full 15-character value whose fifth character is not the dash gets only a
                // toast; the text is left unchanged.
                if (initials.length() == 15) {
                    if (initials.charAt(4) != '-') {
                        Toast.makeText(SecurityQuestionRecoveryActivity.this, "Enter valid account number", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The watcher stays attached after switching to card, so card numbers must not be formatted
            if (!cardCheckBox.isChecked() && s.toString().length() == 14 && !s.toString().contains("-")) {

                // Fourteen undashed digits, for example from a paste, become "XXXX-" plus the
                // remaining ten, which reaches the 15-character limit.
                String initials = s.toString().substring(0, 4) + "-" + s.toString().substring(4);
                accountInput.setText(initials);
                accountInput.setSelection(accountInput.getText().length());
            }
        }
    };

    /**
     * Checking one box unchecks the other, and that runs the other box's listener first. When card
     * is checked while account is checked, the account listener runs nested and then the card code
     * overwrites it, so card settings and "credit_card" are what remain.
     */
    public void setupCheckBoxListeners() {
        accountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (accountCheckBox.isChecked() && cardCheckBox.isChecked()) {
                    cardCheckBox.setChecked(false);

                }
                accountInput.setText("");
                // Fifteen leaves room for 14 digits plus the dash that the watcher inserts.
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
                accountInput.addTextChangedListener(accountNumberWatcher);
                recoveryChannel = "account";

            }

        });

        cardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (cardCheckBox.isChecked() && accountCheckBox.isChecked()) {
                    accountCheckBox.setChecked(false);

                }
                accountInput.setText("");
                // Card numbers are plain digits with no dash, so 16 is the limit here.
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                recoveryChannel = "credit_card";

            }

        });
    }

    public void initViews() {

        contentScroll = (ScrollView) findViewById(R.id.contentscroll);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        connectivityChecker = new ConnectionHelper(this);
        accountInput = (EditText) findViewById(R.id.input_acc_no);
        mobileInput = (EditText) findViewById(R.id.input_mobile);
        submitButton = (Button) findViewById(R.id.btn_submit);

        ImageView backButton = (ImageView) findViewById(R.id.top_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accountCheckBox = (CheckBox) findViewById(R.id.account_check_box);
        cardCheckBox = (CheckBox) findViewById(R.id.card_check_box);
    }

    public Boolean isRecoveryOptionSelected() {
        // True when either box is checked.
        return accountCheckBox.isChecked() || cardCheckBox.isChecked() ? true : false;
    }

    public void setupSubmitButton() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read at click time, so validation and prefix stripping use the
                // current text.
                mobileNumber = mobileInput.getText().toString();

                if (!connectivityChecker.isNetworkAvailable()) {
                    internetDialog.show(getSupportFragmentManager(), "internet_bottom");
                } else {

                    if (!isRecoveryOptionSelected()) {
                        dialogHelper.showAlert(SecurityQuestionRecoveryActivity.this, getString(R.string.warning_title), "Please select Account Or Card Option", false);
                        return;
                    }
                    if (!validateInputs()) {
                        Toast.makeText(getBaseContext(), "Please fill out all the fields", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Removes the country prefix so the caller gets the 11-digit local form, for
                    // example "+8801712345678" becomes "01712345678".
                    if (mobileNumber.startsWith("+88")) {
                        mobileNumber = mobileNumber.substring(3);
                    } else if (mobileNumber.startsWith("88")) {
                        mobileNumber = mobileNumber.substring(2);
                    }

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("mobileNumber", mobileNumber);
                    // For the account channel the value keeps the dash the watcher inserted.
                    returnIntent.putExtra("accNo", accountInput.getText().toString());
                    returnIntent.putExtra("recoveryChannel", recoveryChannel);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }

}
