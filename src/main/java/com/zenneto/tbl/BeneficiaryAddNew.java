/*
 * Collects and submits a new payment beneficiary or, when started with the biller flag, a biller
 * registration. onCreate reads the transfer-type code, binds views, sets the fields for that code
 * and starts the first server lookups. Server responses fill the spinners through the three inner
 * adapters, and each selection narrows the next list: bank, district, branch, then routing number,
 * or bill type then biller. A complete account or card number triggers a name lookup. Submit runs
 * the checks before addBeneficiary or registerBiller posts; all requests share one parameter list
 * and toggle a stored "buttonAction" flag that gates the back button.
 */
package com.zenneto.tbl;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import data.BankItem;
import data.BillType;
import data.BillerInfo;
import storage.PreferenceStore;

import contacts.ContactPicker;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several widgets serve two roles depending on isBiller. In biller mode bankSpinner lists bill
 * types, districtSpinner lists billers, and referenceInput takes a card number. In mode "08" they
 * hold banks, districts and the branch routing number.
 */
public class BeneficiaryAddNew extends AppCompatActivity {
    /**
     * Transfer-type code taken from the "TrnType" extra. The code branches on "07", "08", "09",
     * "11", "13" and "15", and the tab handlers switch it between "08" and "09" at run time. It
     * must be non-null before setupLayout, because nearly every branch calls equals on it.
     */
    private String trnType;
    TextView beftnButton, npsbButton, accountTab, cardTab;
    EditText accountNumberInput, nameInput, accountNameInput, referenceInput, cardTitleInput;
    TextInputLayout accountInputLayout, nameInputLayout, referenceInputLayout;
    ImageView contactButton,backButton, rowIcon, loadingIcon;
    Spinner bankSpinner, districtSpinner, branchSpinner, accountTypeSpinner;
    LinearLayout bankRow, accountRow, suggestionRow, bankDetailsRow, districtRow, branchRow, cardRow;
    CardView headerCard;
    private ProgressBar progressBar;
    MaterialButton submitButton;
    /**
     * Bottom sheet shown instead of validating when submit is pressed without a network
     * connection.
     */
    ReceiptFragment noInternetSheet;
    private ConnectionHelper networkChecker;
    InputMethodManager inputMethodManager;
    /**
     * Rebuilt by fetchBanks from the freshly parsed bank rows and then deduplicated into
     * bankItems. In mode "08"/"09" the bank listener reads index 0, the placeholder row, as the
     * hint text.
     */
    ArrayList<BankItem> bankList = new ArrayList<>();
    ArrayList<BankItem> districtList = new ArrayList<>();
    ArrayList<BankItem> branchList = new ArrayList<>();
    private ArrayList<BankItem> ibftBankList = new ArrayList<>();
    /**
     * Its contents depend on the last response. In mode "08", fetchBanks fills it with bank-name
     * rows, and fetchDistricts then replaces them with district, branch, bank and routing rows.
     * The district and branch listeners search it for routing numbers.
     */
    ArrayList<BankItem> billerBankList = new ArrayList<>();
    ArrayList<BillType> billTypeList = new ArrayList<>();
    ArrayList<BillType> billTypeOptions = new ArrayList<>();
    /**
     * Every biller kept by fetchBillerInfo, with the placeholder first. It is the source that the
     * bill-type listener filters again on each selection, so it must not be cleared between
     * selections.
     */
    ArrayList<BillerInfo> billerList = new ArrayList<>();
    ArrayList<BillerInfo> billerItemList = new ArrayList<>();
    ArrayList pendingBillers = new ArrayList<>();
    ArrayList<BillerInfo> filteredBillers = new ArrayList<>();
    ArrayList sessionItems = new ArrayList<>();
    /**
     * Two fixed entries, "Account" at index 0 and "Card" at index 1. These positions are what the
     * account-type spinner listener maps back to accountType.
     */
    private ArrayList<BankItem> accountTypeList;
    AppDataCache session;
    private PreferenceStore prefStore;
    TextView titleView, suggestionText;
    /**
     * Shared by the response callbacks, so the value seen here is whatever the most recently
     * parsed response left.
     */
    JSONObject responseJson, responseItem;
    DialogHelper dialogHelper = new DialogHelper();

    EfPostReqWithUserCredRetrofit apiClient;
    /**
     * One list reused by every request. Each request method clears it and refills it before
     * posting, so its contents always belong to the latest request built.
     */
    List requestParams = new ArrayList(20);
    /**
     * Selections captured by the spinner listeners and the text watchers, read later by the submit
     * path. For example, selectedBranch and selectedDistrict feed addBeneficiary in mode "08",
     * while billerId and billTypeCode feed registerBiller.
     */
    String bankName, referenceNumber, bankId, accountNumber,
            accountName, selectedDistrict, selectedBranch, billTypeName, billTypeId, billerName, billerId, billTypeCode, suggestion,
            referenceRegex, referenceMatch, typeHint;
    private String successMessage;

    /**
     * Read from the "ISBILLER" extra in bindViews, with false as the default. Most methods branch
     * on it first, so it must be set before setupLayout and setupListeners run.
     */
    boolean isBiller;
    private String requestUrl;
    /**
     * Sent as "ibft_type" for mode "09". It is set by both the account-type spinner and the
     * account/card tabs, and whichever the user touched last wins.
     */
    String accountType = "Account";
    /**
     * Cleared in onPause and set in onResume. needToLogOut reads it to choose between showing a
     * dialog and redirecting at once.
     */
    boolean isResumed = true;

    /**
     * Arrays handed to the adapters. BillerAdapter and BillTypeAdapter draw their labels from
     * billerItems and billTypeItems directly, so these fields must be reassigned before each new
     * adapter of those kinds is built.
     */
    BankItem bankItems[], branchItems[], districtItems[], accountTypeItems[];
    BillType billTypeItems[];
    BillerInfo billerItems[];
    SpinnerItemAdapter ibftBankAdapter, beftnBankAdapter, districtAdapter, branchAdapter;
    BillTypeAdapter accountTypeAdapter;
    BillerAdapter billerAdapter;
    BillerInfo selectedBiller;

    //=====================================================================//
    //=============================== method ==============================//
    //=====================================================================//

    private Boolean validateInputs() {
        // Checks run in order and stop at the first failure with a single toast, so the user sees
        // one missing field at a time. Position 0 of every spinner is a placeholder row, so
        // position 0 means nothing was chosen. In biller mode accountNameInput is hidden but still
        // filled by fetchAccountDetails, which makes an empty value mean the card lookup has not
        // succeeded.
        if (isBiller) {
            if (bankSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getBaseContext(), "Please select Biller type", Toast.LENGTH_SHORT).show();
                return false;
            } else if (accountNameInput.getText().toString().length() == 0) {
                Toast.makeText(getBaseContext(), "Please input valid Card Number to get card name", Toast.LENGTH_SHORT).show();
                return false;
            } else if (referenceInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input Referenece Number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (nameInput.getText().toString().length() == 0) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        // Mode "08" requires bank, district and branch selections. The routing number is not
        // checked here because the branch listener fills it automatically.
        if (trnType.equals("08")) {
            if (accountNumberInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input valid beneficiary account number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (accountNameInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary account name", Toast.LENGTH_SHORT).show();
                return false;
            } else if (bankSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getBaseContext(), "Please select bank", Toast.LENGTH_SHORT).show();
                return false;
            } else if (districtSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getBaseContext(), "Please select district", Toast.LENGTH_SHORT).show();
                return false;
            } else if (branchSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getBaseContext(), "Please select branch", Toast.LENGTH_SHORT).show();
                return false;
            } else if (nameInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        else if (trnType.equals("09")) {

            // Mode "09" has no district or branch, only a bank, since those spinners are hidden
            // for this mode.
            if (accountNumberInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input valid beneficiary account number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (accountNameInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary account name", Toast.LENGTH_SHORT).show();
                return false;
            } else if (bankSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getBaseContext(), "Please select bank", Toast.LENGTH_SHORT).show();
                return false;
            } else if (nameInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        else if (trnType.equals("11")) {
            // The mobile-number modes cap input at 11 characters in setupLayout, so this length
            // test passes only at exactly 11 characters.
            if (accountNumberInput.getText().toString().length() < 11) {
                Toast.makeText(getBaseContext(), "Please input valid bkash account number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (nameInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        else if (trnType.equals("13")) {
            if (accountNumberInput.getText().toString().length() <11) {
                Toast.makeText(getBaseContext(), "Please input valid TAP account number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (nameInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        else if (trnType.equals("15")) {
            if (accountNumberInput.getText().toString().length() <11) {
                Toast.makeText(getBaseContext(), "Please input valid nagad account number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (nameInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        else {
            // Covers "07" and any code not listed above. Fifteen characters is the formatted form
            // that accountFormatWatcher produces: four characters, a dash, then ten more, for
            // example "1234-5678901234". accountNameInput is non-empty only once the account
            // lookup has filled it.
            if (accountNumberInput.getText().toString().length() < 15) {
                Toast.makeText(getBaseContext(), "Please input valid beneficiary account number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (accountNameInput.getText().toString().length() == 0) {
                Toast.makeText(getBaseContext(), "Please input valid Account Number to get account title", Toast.LENGTH_SHORT).show();
                return false;
            } else if (nameInput.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

    }

    /**
     * Runs once at startup for modes "08"/"09" and repeats what the matching tab click does.
     * requestUrl must be set before fetchBanks, which posts to it; for "09" the account-type
     * spinner was already prepared by setupLayout.
     */
    private void initBankTransfer() {
        if (trnType.equals("08")) {
            highlightTab("beftn");
            updateFieldVisibility("beftn");
            trnType = "08";
            requestUrl = AppConfig.baseUrl + "beneficiary/get_beftn_banks";
            fetchBanks();
        } else if (trnType.equals("09")) {
            highlightTab("npsb");
            updateFieldVisibility("npsb");
            trnType = "09";
            requestUrl = AppConfig.baseUrl + "beneficiary/get_ibft_banks";
            fetchBanks();
        }
    }

    /**
     * Looks up every view and creates the helpers and the network client. It must run before
     * setupLayout and setupListeners, which dereference these fields and read isBiller.
     */
    private void bindViews() {
        headerCard = findViewById(R.id.toolbar_layout);
        noInternetSheet = new ReceiptFragment();
        apiClient = new EfPostReqWithUserCredRetrofit(this,"");
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        loadingIcon = findViewById(R.id.loadingSymbol);
        loadingIcon.setOnClickListener(null);

        nameInput = findViewById(R.id.input_name);
        accountNameInput = findViewById(R.id.input_account_name);
        nameInputLayout = findViewById(R.id.layout_input_name);

        suggestionText = findViewById(R.id.suggestion_text);

        beftnButton = findViewById(R.id.button_beftn);
        npsbButton = findViewById(R.id.button_npsb);

        accountTab = findViewById(R.id.tab_account);
        cardTab = findViewById(R.id.tab_card);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        accountNumberInput = findViewById(R.id.input_account_number);
        accountInputLayout = findViewById(R.id.layout_account_number);
        accountInputLayout.setHint("Account Number");

        contactButton = findViewById(R.id.button_contact);

        // Read here rather than in onCreate, so every method that follows bindViews can see the
        // biller flag.
        isBiller = getIntent().getBooleanExtra("ISBILLER", false);

        referenceInput = findViewById(R.id.input_biller_ref);
        referenceInputLayout = findViewById(R.id.layout_biller_ref);

        bankRow = findViewById(R.id.row_bank);

        districtSpinner = findViewById(R.id.spinner_district);
        branchSpinner = findViewById(R.id.spinner_branch);

        titleView = findViewById(R.id.title_view);
        bankSpinner = findViewById(R.id.spinner_bank);
        accountTypeSpinner = findViewById(R.id.spinner_account_type);
        accountRow = findViewById(R.id.row_account_name);
        suggestionRow = findViewById(R.id.row_suggestion);
        cardRow = findViewById(R.id.row_card);
        cardTitleInput = findViewById(R.id.input_card_title);
        bankDetailsRow = findViewById(R.id.row_details);
        districtRow = findViewById(R.id.row_district);
        branchRow = findViewById(R.id.row_bank);
        submitButton = findViewById(R.id.button_submit);

        session = AppDataCache.getInstance();
        sessionItems = session.getAccountEntries();
        prefStore = new PreferenceStore(this);
        networkChecker = new ConnectionHelper(this);

        progressBar = findViewById(R.id.download_progress);

        // Built locally rather than fetched from the server, and converted to accountTypeItems for
        // SpinnerItemAdapter, which expects an array.
        accountTypeList = new ArrayList<>();
        accountTypeList.clear();
        accountTypeList.add(new BankItem("Account"));
        accountTypeList.add(new BankItem("Card"));
        accountTypeItems = accountTypeList.toArray(new BankItem[accountTypeList.size()]);

    }

    /**
     * The sections run in order, and later ones overwrite earlier settings. The biller block
     * follows the bank block, so its hints and visibility win for a biller screen. fetchBillerInfo
     * only starts a request; its response fills the spinners later.
     */
    private void setupLayout() {
        if (isBiller) {
            fetchBillerInfo();
        }

        if (trnType.equals("08") || trnType.equals("09")) {
            bankDetailsRow.setVisibility(View.VISIBLE);
        } else {
            bankDetailsRow.setVisibility(View.GONE);
        }

        if (trnType.equals("08") || trnType.equals("09")) {
            bankSpinner.setVisibility(View.VISIBLE);
            districtSpinner.setVisibility(View.VISIBLE);
            branchSpinner.setVisibility(View.VISIBLE);
            bankRow.setVisibility(View.VISIBLE);
            bankDetailsRow.setVisibility(View.VISIBLE);
            // In mode "08" the routing-number field cannot be typed into by touch; it is filled
            // from the branch listener in fetchDistricts.
            referenceInput.setFocusableInTouchMode(false);
            nameInputLayout.setHint("Account Name");

            accountNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
            referenceInputLayout.setHint("Routing Number");
            accountNameInput.setFocusableInTouchMode(true);

            if (trnType.equals("09")) {
                accountTypeSpinner.setVisibility(View.VISIBLE);
                setupAccountTypeSpinner();
            }

        } else if (trnType.equals("07")) {
            nameInputLayout.setHint("Account Title");
            accountNumberInput.addTextChangedListener(accountFormatWatcher);
            accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            accountNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        if (isBiller) {
            titleView.setText("Biller Add");
            accountRow.setVisibility(View.GONE);
            // In biller mode the same watcher is attached to referenceInput. Its onTextChanged
            // branches on isBiller and then reads referenceInput, treating 16 characters as a full
            // card number.
            referenceInput.addTextChangedListener(accountFormatWatcher);
            suggestionRow.setVisibility(View.GONE);
            bankRow.setVisibility(View.VISIBLE);
            referenceInputLayout.setHint("Card Number");
            referenceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            districtSpinner.setVisibility(View.VISIBLE);
            bankSpinner.setVisibility(View.VISIBLE);
            cardRow.setVisibility(View.VISIBLE);

        }

        // The three mobile-number modes share the 11-character limit and mobileWatcher's prefix
        // check. "11" and "15" show the contact picker button; "13" does not.
        if (trnType.equals("11")) {
            titleView.setText("bKash Beneficiary Add");
            accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            accountInputLayout.setHint("bKash No (e.g. 01*********)");
            suggestionRow.setVisibility(View.GONE);
            contactButton.setVisibility(View.VISIBLE);
            accountNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            accountNumberInput.addTextChangedListener(mobileWatcher);
        }
        if (trnType.equals("15")) {
            titleView.setText("Nagad Beneficiary Add");
            accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            accountInputLayout.setHint("Nagad No (e.g. 01*********)");
            suggestionRow.setVisibility(View.GONE);
            contactButton.setVisibility(View.VISIBLE);
            accountNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            accountNumberInput.addTextChangedListener(mobileWatcher);
        }

        if (trnType.equals("13")) {
            titleView.setText("TAP Beneficiary Add");
            accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            accountInputLayout.setHint("TAP No (e.g. 01*********)");
            suggestionRow.setVisibility(View.GONE);
            accountNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            accountNumberInput.addTextChangedListener(mobileWatcher);
        }

        // The bank fetch starts last, after the layout for the mode is in place, because its
        // response installs the bank adapter and listener on views configured above.
        if (trnType.equals("08") || trnType.equals("09")) {
            initBankTransfer();
        }
    }


    /**
     * Wires the submit button, the biller selection listener and the contact button. It must run
     * after bindViews, since it reads isBiller and the view fields.
     */
    private void setupListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so that any toast or dialog that follows is not
                // covered by it.
                inputMethodManager.hideSoftInputFromWindow(accountNumberInput.getWindowToken(), 0);
                if (!networkChecker.isNetworkAvailable()) {
                    noInternetSheet.show(getSupportFragmentManager(), "internet_bottom");
                } else {
                    if (validateInputs() == true) {
                        if (isBiller) {
                            // Stored in a field because registerBiller later sends this trimmed
                            // value rather than re-reading the input.
                            referenceNumber = referenceInput.getText().toString().trim();
                            // Uses the regex, match rule and suggestion captured from the last
                            // biller selection. Each check shows its own alert on failure, so the
                            // empty branches below need no message of their own.
                            if (validateReference(referenceNumber, referenceRegex, referenceMatch, suggestion) == true) {
                                if (!validateName(nameInput.getText().toString().trim())) {
                                } else {
                                    registerBiller();
                                }
                            }
                        } else if (trnType.equals("08") || trnType.equals("09")) {
                            // Both the fetched account name and the typed beneficiary name must
                            // pass validateName. The else-if chain stops at the first failure, so
                            // at most one alert appears.
                            if (!validateName(accountNameInput.getText().toString().trim())) {
                            } else if (!validateName(nameInput.getText().toString().trim())) {
                            } else {
                                addBeneficiary();
                            }
                        } else {
                            // Modes "07" and the mobile-number modes submit straight after
                            // validateInputs, with no character check on the name.
                            addBeneficiary();
                        }
                    }
                }
            }
        });

        // Registered only for a biller screen, where districtSpinner holds billers. In mode "08"
        // fetchDistricts installs its own district listener instead.
        if (isBiller) {
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (isBiller) {
                        // The biller's fields are captured at every position, including 0. When a
                        // real bill type is chosen, the filtered list has no placeholder row, so
                        // position 0 is a real biller whose suggestion text is not shown even
                        // though its rules are used.
                        selectedBiller = (BillerInfo) billerAdapter.getItem(i);
                        billerName = selectedBiller.getBillerName();
                        billerId = selectedBiller.getBillerId();
                        billTypeCode = selectedBiller.getBillTypeCode();
                        suggestion = selectedBiller.getSuggestion();
                        referenceRegex = selectedBiller.getReferenceRegex();
                        referenceMatch = selectedBiller.getReferenceMatch();

                        if (i > 0) {
                            suggestionText.setVisibility(View.VISIBLE);
                            suggestionText.setText(suggestion);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the contacts permission the tap only asks for it. The picker opens only
                // on a tap made while the permission is held.
                if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_CONTACTS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestContactsPermission();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Request code 100 is what onActivityResult checks before reading the picked
                    // contact.
                    startActivityForResult(intent, 100);
                }
            }
        });
    }


    /**
     * Returns true only when both patterns pass, and it alerts the user itself on failure.
     */
    private boolean validateName(String inputName) {
        boolean hasValidCharacters;
        // Passes either a single non-word character, or one or more letters, digits and spaces.
        // "abc 123" passes. "a-b" fails because the hyphen sits inside a longer string. "" fails
        // because both alternatives need at least one character. "_" fails because underscore is a
        // word character and is not in the class.
        Pattern nameCharPattern = Pattern.compile("[\\W]|([a-zA-Z0-9 ]+)");
        hasValidCharacters = nameCharPattern.matcher(inputName).matches();
        if (!hasValidCharacters) {
            dialogHelper.showAlert(this, "Name field error !", "Special character not allowed in name fields", false);
        }

        // Stays false when the character check failed, so the method returns false without showing
        // the second alert.
        boolean hasValidLength = false;
        if (hasValidCharacters) {
            // \W includes the space, so any name that passed the first check passes here if it is
            // 1 to 35 characters long. A 36-character name fails with the length alert.
            Pattern nameLengthPattern = Pattern.compile("[0-9a-zA-Z\\W]{1,35}");
            hasValidLength = nameLengthPattern.matcher(inputName).matches();
            if (!hasValidLength) {
                dialogHelper.showAlert(this, "Name field error !", "Maximum 35 character allowed in name fields", false);
            }
        }

        return hasValidLength;
    }

    // referenceMatch "1": the value must match the pattern, "0": it must not
    private boolean validateReference(String value, String pattern, String referenceMatch, String message) {
        // matches() requires the whole value to fit the pattern. Any referenceMatch value other
        // than "1" or "0" returns the raw match result with no alert. For example, with pattern
        // "\d{16}" and rule "0", the value "1234567890123456" matches and is therefore rejected.
        boolean isValid;
        Pattern nameCharPattern = Pattern.compile(pattern);
        isValid = nameCharPattern.matcher(value).matches();
        if (referenceMatch.equals("1") && (!isValid)) {
            dialogHelper.showAlert(this, "Reference number error !", message, false);
        }
        if (referenceMatch.equals("0")) {
            if (isValid) {
                dialogHelper.showAlert(this, "Reference number error !", message, false);
                isValid = false;
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Puts the two fixed account types into accountTypeSpinner. The adapter is kept in
     * ibftBankAdapter, which fetchBanks later overwrites with the bank adapter that the bank
     * listener reads. This method must therefore run before the bank list arrives, as both call
     * sites do.
     */
    private void setupAccountTypeSpinner() {
        limitSpinnerHeight(accountTypeSpinner, accountTypeList.size());

        ibftBankAdapter = new SpinnerItemAdapter(getBaseContext(), R.layout.spinner_single_row, accountTypeItems, accountTypeSpinner);
        accountTypeSpinner.setAdapter(ibftBankAdapter);

        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow accountTypeList: 0 is "Account" and 1 is "Card". The hint
                // changes so the user knows which number to type.
                if (i == 0) {
                    accountInputLayout.setHint("Account Number");
                    accountType = "Account";
                } else if (i == 1) {
                    accountInputLayout.setHint("Card Number");
                    accountType = "Card";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Used by the three mobile-number modes to reject a number whose first three digits are not
     * one of the accepted prefixes.
     */
    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int before, int i2) {
            String accNumber = accountNumberInput.getText().toString();
            // before == 0 means characters were inserted and none replaced, so deleting back down
            // to three characters does not trigger the check. Clearing the field re-enters this
            // method with length 0, which does nothing.
            if (accNumber.length() == 3 && before == 0) {
                // Only the seven prefixes listed pass. Any other three-character start empties the
                // field so the user must retype from the beginning.
                if (!accNumber.equals("017") && !accNumber.equals("018") && !accNumber.equals("019")
                        && !accNumber.equals("015") && !accNumber.equals("013") && !accNumber.equals("014") && !accNumber.equals("016")) {
                    accountNumberInput.setText("");
                    // The toast wording follows the mode; "11" and any other code get the last
                    // message.
                    if(trnType.equals("13")){
                        Toast.makeText(BeneficiaryAddNew.this, "Enter Valid TAP Account Number", Toast.LENGTH_SHORT).show();
                    }
                    else if(trnType.equals("15")){
                        Toast.makeText(BeneficiaryAddNew.this, "Enter Valid Nagad Account Number", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(BeneficiaryAddNew.this, "Enter Valid bKash Account Number", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Two jobs, chosen by isBiller. For a biller it watches referenceInput for a 16-character card
     * number. Otherwise it formats an account number as four characters, a dash and ten more, and
     * starts the name lookup at 15 characters.
     */
    private TextWatcher accountFormatWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int before, int i2) {
            if (isBiller) {
                String accNumber = referenceInput.getText().toString();
                // At 16 characters it starts the card lookup and blocks touch focus on the field
                // until the response turns it back on. At any other length the fetched names are
                // cleared, so an edited card number cannot keep a stale name.
                if (accNumber.length() == 16) {
                    progressBar.setVisibility(View.VISIBLE);
                    accountNumber = accNumber;
                    referenceInput.setFocusableInTouchMode(false);
                    inputMethodManager.hideSoftInputFromWindow(referenceInput.getWindowToken(), 0);
                    fetchAccountDetails();
                } else {
                    cardTitleInput.setText("");
                    nameInput.setText("");
                }

            } else {
                String accNumber = accountNumberInput.getText().toString();

                // i is the start of the change. Typing the fourth character starts at 3, so "1234"
                // becomes "1234-". Deleting the dash from "1234-" leaves "1234" with start 4, so
                // the dash is not put back and the user can backspace past it. The setText
                // re-enters this method with five characters that already contain a dash, which
                // changes nothing further.
                if (accNumber.length() == 4 && i != 4) {
                    if (!accNumber.contains("-")) {
                        String tempAccNumber = accNumber + "-";
                        accountNumberInput.setText(tempAccNumber);
                        accountNumberInput.setSelection(accountNumberInput.getText().length());
                    }
                }

                // Handles a fifth character typed after the dash was deleted: "12345" becomes
                // "1234-5".
                if (accNumber.length() == 5) {
                    if (!accNumber.contains("-")) {
                        String tempAccNumber = accNumber.substring(0, 4) + "-" + accNumber.charAt(4);
                        accountNumberInput.setText(tempAccNumber);
                        accountNumberInput.setSelection(accountNumberInput.getText().length());
                    }
                }

                // The lookup runs only when the dash sits at index 4, as in "1234-5678901234". At
                // any other length both name fields are cleared, so editing after a lookup throws
                // away the fetched name and validateInputs then blocks submit.
                if (accNumber.length() == 15) {
                    if (accNumber.charAt(4) == '-') {
                        progressBar.setVisibility(View.VISIBLE);
                        accountNumber = accNumber;
                        inputMethodManager.hideSoftInputFromWindow(accountNumberInput.getWindowToken(), 0);

                        fetchAccountDetails();
                    } else Toast.makeText(BeneficiaryAddNew.this, "Enter valid account number", Toast.LENGTH_SHORT).show();
                } else {
                    accountNameInput.setText("");
                    nameInput.setText("");
                }
            }


        }

        @Override
        public void afterTextChanged(Editable s) {
            // a pasted 14-digit account number gets its dash after the first four digits
            if (!isBiller && s.toString().length() == 14 && !s.toString().contains("-")) {
                // The new 15-character text re-enters onTextChanged, whose length-15 branch then
                // starts the account lookup.
                String tempAccNumber = s.toString().substring(0, 4) + "-" + s.toString().substring(4);
                accountNumberInput.setText(tempAccNumber);
                accountNumberInput.setSelection(accountNumberInput.getText().length());
            }
        }
    };

    /**
     * Request code 0. The contact picker does not open from the permission prompt; the user taps
     * the contact button again.
     */
    private void requestContactsPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
    }

    /**
     * Sets the same accountType values as the account-type spinner, so the last control touched
     * decides what is sent as "ibft_type".
     */
    private void setupAccountCardTabs() {
        accountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab("account");
                accountType = "Account";
            }
        });
        cardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab("card");
                accountType = "Card";
            }
        });
    }

    /**
     * trnType and requestUrl are set before fetchBanks because the response branches on trnType
     * when it arrives. If the user switches tabs before a response lands, that response is parsed
     * for the newer mode.
     */
    private void setupTransferTypeTabs() {
        npsbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab("npsb");
                updateFieldVisibility("npsb");
                // Run before fetchBanks so the bank adapter from the response is the one left in
                // ibftBankAdapter when the bank listener reads it.
                setupAccountTypeSpinner();
                trnType = "09";
                requestUrl = AppConfig.baseUrl + "beneficiary/get_ibft_banks";
                fetchBanks();
            }
        });

        beftnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab("beftn");
                updateFieldVisibility("beftn");
                trnType = "08";
                requestUrl = AppConfig.baseUrl + "beneficiary/get_beftn_banks";
                fetchBanks();
            }
        });
    }


    /**
     * Handles two independent pairs of tabs. Each key clears only its partner's underline, so the
     * transfer tabs and the account/card tabs do not affect each other.
     */
    private void highlightTab(String selection) {
        if (selection.equals("npsb")) {
            beftnButton.setBackground(null);
            npsbButton.setBackground(getResources().getDrawable(R.drawable.bottom_border_tab));
        } else if (selection.equals("beftn")) {
            npsbButton.setBackground(null);
            beftnButton.setBackground(getResources().getDrawable(R.drawable.bottom_border_tab));
        } else if (selection.equals("account")) {
            cardTab.setBackground(null);
            accountTab.setBackground(getResources().getDrawable(R.drawable.bottom_border_tab));
        } else if (selection.equals("card")) {
            accountTab.setBackground(null);
            cardTab.setBackground(getResources().getDrawable(R.drawable.bottom_border_tab));
        }
    }

    /**
     * Any value other than "npsb" gets the branch-routed layout and restores the account-number
     * hint that the account-type spinner may have changed to "Card Number".
     */
    private void updateFieldVisibility(String transferType) {
        if (transferType.equals("npsb")) {
            districtSpinner.setVisibility(View.GONE);
            branchSpinner.setVisibility(View.GONE);
            branchRow.setVisibility(View.GONE);
            accountTypeSpinner.setVisibility(View.VISIBLE);
        } else {
            accountInputLayout.setHint("Account Number");
            districtSpinner.setVisibility(View.VISIBLE);
            branchSpinner.setVisibility(View.VISIBLE);
            branchRow.setVisibility(View.VISIBLE);
            accountTypeSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the number held in accountNumber, which the text watcher set just before calling this.
     * The "type" parameter is "card" for a biller screen and "account" otherwise.
     */
    void fetchAccountDetails() {
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("acc_number", accountNumber));
        requestParams.add(new BasicNameValuePair("req_type_code", "01"));
        requestParams.add(new BasicNameValuePair("type", isBiller == false ? "account" : "card"));

        apiClient.PostForReqData(AppConfig.baseUrl + "info_pull/get_account_details", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void showProgressbar() {
                showProgress();
            }

            @Override
            public void hideProgressbar() {
                hideProgress();
            }

            @Override
            public void getResponse(String response) {
                try {
                    // The response shape differs by mode: a biller response carries the name at
                    // data[0].name, and an account response carries it at accountInfo.accName.
                    responseJson = new JSONObject(response);
                    if (isBiller) {
                        JSONArray nameInfo = responseJson.getJSONArray("data");
                        accountName = nameInfo.getJSONObject(0).getString("name");
                    } else {
                        JSONObject nameInfo = responseJson.optJSONObject("accountInfo");
                        accountName = nameInfo.getString("accName");
                    }
                    // Both fields get the name. accountNameInput is what validateInputs checks in
                    // every mode, and cardTitleInput is the field shown on a biller screen, where
                    // the account row is hidden.
                    accountNameInput.setText(accountName);
                    cardTitleInput.setText(accountName);
                    nameInput.setFocusableInTouchMode(true);
                    referenceInput.setFocusableInTouchMode(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void needToLogOut() {
                // While the screen is in front, the user confirms a non-cancelable dialog first.
                // When paused, it redirects at once with a toast, since a dialog would not be
                // seen.
                if (isResumed) {
                    SweetAlertDialog logoutDialog = new SweetAlertDialog(BeneficiaryAddNew.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>" + getResources().getString(R.string.message_retailer_api) + "</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    sweetAlertDialog.dismiss();
                                    BeneficiaryAddNew.this.startActivity(
                                            new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    );
                                    BeneficiaryAddNew.this.finish();
                                }
                            });
                    logoutDialog.setCancelable(false);
                    logoutDialog.show();
                } else {
                    Toast.makeText(BeneficiaryAddNew.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    Intent restart = new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class);
                    restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restart);
                    finish();
                }
            }

            @Override
            public void getErrorResponse(String errorBody, String errorMessage) {
                // The dialog cannot be dismissed by touching outside it, and Done closes this
                // screen, so a failed lookup abandons the whole form.
                AlertDialog.Builder alert = new AlertDialog.Builder(BeneficiaryAddNew.this);
                alert.setTitle("Attention!");
                alert.setIcon(R.drawable.ic_ebl_fail);
                alert.setMessage(errorBody).setCancelable(false)
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }

    /**
     * One response carries every district, branch and routing row for the bank. The district and
     * branch lists are then derived locally, so later selections need no further request.
     */
    void fetchDistricts(final String bankName) {
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("bank_name", bankName));

        apiClient.PostForReqData(AppConfig.baseUrl + "beneficiary/get_other_bank_branch", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void showProgressbar() {
                showProgress();
            }

            @Override
            public void hideProgressbar() {
                hideProgress();
            }

            @Override
            public void getResponse(final String response) {
                try {
                    JSONArray respArray = new JSONArray(response);
                    String district, branch, bank, routingNo;

                    billerBankList.clear();

                    // getString throws on a missing key. The catch below then leaves the district
                    // spinner unchanged, even if earlier rows parsed correctly.
                    for (int n = 0; n < respArray.length(); n++) {
                        responseItem = respArray.getJSONObject(n);
                        district = responseItem.getString("distName");
                        branch = responseItem.getString("brnName");
                        bank = responseItem.getString("bankName");
                        routingNo = responseItem.getString("routingNumber");

                        billerBankList.add(new BankItem(district, branch, bank, routingNo));
                    }

                    if (districtItems != null) {
                        districtList.clear();
                    }
                    for (int m = 0; m < billerBankList.size(); m++) {
                        // Filters by the parameter, the bank that was chosen when the request was
                        // sent.
                        if (billerBankList.get(m).getBankName().equals(bankName)) {
                            districtList.add(new BankItem(billerBankList.get(m).getDistrictName(), true));
                        }
                    }
                    // Sorting first puts names that differ only in case next to each other. For
                    // example "dhaka" and "Dhaka" become adjacent, so the TreeSet step below can
                    // merge them.
                    Collections.sort(districtList, new Comparator<BankItem>() {
                        @Override
                        public int compare(BankItem lhs, BankItem rhs) {
                            return lhs.getDistrictName().compareToIgnoreCase(rhs.getDistrictName());
                        }
                    });
                    // The comparator treats every differing pair as greater, so each new item
                    // descends the right edge of the tree and is compared with the last item
                    // added. Sorted duplicates are merged, keeping the first spelling, and
                    // iteration returns items in insertion order.
                    Set set = new TreeSet(new Comparator<BankItem>() {
                        @Override
                        public int compare(BankItem lhs, BankItem rhs) {
                            if (lhs.getDistrictName().equalsIgnoreCase(rhs.getDistrictName())) {
                                return 0;
                            }
                            return 1;
                        }
                    });
                    // The placeholder is inserted after sorting so it stays at position 0, which
                    // the listeners and validateInputs treat as no choice.
                    districtList.add(0, new BankItem("Select District", true));
                    set.addAll(districtList);

                    ArrayList districtTempArray = new ArrayList(set);
                    districtItems = (BankItem[]) districtTempArray.toArray(new BankItem[districtTempArray.size()]);
                    limitSpinnerHeight(districtSpinner, districtItems.length);

                    districtAdapter = new SpinnerItemAdapter(getBaseContext(), R.layout.spinner_single_row, districtItems, districtSpinner);
                    districtSpinner.setAdapter(districtAdapter);

                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Any district change empties the routing number, so a number from the
                            // previous branch cannot survive a district change.
                            referenceInput.setText("");
                            BankItem currentItem = (BankItem) districtAdapter.getItem(i);
                            selectedDistrict = currentItem.getDistrictName();

                            final String feedName = selectedDistrict;
                            // Choosing the placeholder resets the branch spinner to its
                            // placeholder only and returns before a branch listener is installed.
                            if (selectedDistrict.equals("Select District")) {
                                branchList.clear();
                                branchList.add(new BankItem("Select Branch", false, true));

                                branchItems = branchList.toArray(new BankItem[branchList.size()]);
                                limitSpinnerHeight(branchSpinner, branchItems.length);

                                branchAdapter = new SpinnerItemAdapter(getBaseContext(), R.layout.spinner_single_row, branchItems, branchSpinner);
                                branchSpinner.setAdapter(branchAdapter);
                                return;
                            } else {
                                if (branchItems != null) {
                                    branchList.clear();
                                }
                                for (int m = 0; m < billerBankList.size(); m++) {
                                    if (billerBankList.get(m).getDistrictName().equals(selectedDistrict)) {
                                        // Compares with the field rather than the parameter, so it
                                        // matches the bank currently selected in the spinner.
                                        if (billerBankList.get(m).getBankName().equals(BeneficiaryAddNew.this.bankName)) {
                                            branchList.add(new BankItem(billerBankList.get(m).getBranchName(), false, true));
                                        }
                                    }
                                }
                                Collections.sort(branchList, new Comparator<BankItem>() {
                                    @Override
                                    public int compare(BankItem lhs, BankItem rhs) {
                                        return lhs.getBranchName().compareToIgnoreCase(rhs.getBranchName());
                                    }
                                });
                                Set set1 = new TreeSet(new Comparator<BankItem>() {
                                    @Override
                                    public int compare(BankItem lhs, BankItem rhs) {
                                        if (lhs.getBranchName().equalsIgnoreCase(rhs.getBranchName())) {
                                            return 0;
                                        }
                                        return 1;
                                    }
                                });
                                branchList.add(0, new BankItem("Select Branch", false, true));
                                set1.addAll(branchList);

                                ArrayList branchTempArray = new ArrayList(set1);
                                branchItems = (BankItem[]) branchTempArray.toArray(new BankItem[branchTempArray.size()]);
                                limitSpinnerHeight(branchSpinner, branchItems.length);

                                branchAdapter = new SpinnerItemAdapter(getBaseContext(), R.layout.spinner_single_row, branchItems, branchSpinner);
                                branchSpinner.setAdapter(branchAdapter);
                            }
                            branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    BankItem currentItem = (BankItem) branchAdapter.getItem(i);
                                    selectedBranch = currentItem.getBranchName();
                                    final String feedName = selectedBranch;
                                    // Scans every row for the selected bank, district and branch.
                                    // If several rows match, the last one's routing number is what
                                    // remains in the field.
                                    if (i > 0) {
                                        for (int n = 0; n < billerBankList.size(); n++) {
                                            if (billerBankList.get(n).getBankName().equals(BeneficiaryAddNew.this.bankName)) {
                                                if (billerBankList.get(n).getDistrictName().equals(selectedDistrict)) {
                                                    if (billerBankList.get(n).getBranchName().equals(selectedBranch)) {
                                                        referenceInput.setText(billerBankList.get(n).getRoutingNumber());
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        referenceInput.setText("");
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void needToLogOut() {
                if (isResumed) {
                    SweetAlertDialog logoutDialog = new SweetAlertDialog(BeneficiaryAddNew.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>" + getResources().getString(R.string.message_retailer_api) + "</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    sweetAlertDialog.dismiss();
                                    BeneficiaryAddNew.this.startActivity(
                                            new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    );
                                    BeneficiaryAddNew.this.finish();
                                }
                            });
                    logoutDialog.setCancelable(false);
                    logoutDialog.show();
                } else {
                    Toast.makeText(BeneficiaryAddNew.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    Intent restart = new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class);
                    restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restart);
                    finish();
                }
            }


            @Override
            public void getErrorResponse(String errorBody, String errorMessage) {
                AlertDialog.Builder alert = new AlertDialog.Builder(BeneficiaryAddNew.this);
                alert.setTitle("Attention!");
                alert.setIcon(R.drawable.ic_ebl_fail);
                alert.setMessage("Failed to fetch data.  " + errorBody).setCancelable(false)
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                                // Besides closing the screen, this clears the whole AppDataCache
                                // and starts EBLSKYActivity without the clear-task flags used for
                                // logout.
                                AppDataCache.getInstance().clearAll();
                                Intent intent = new Intent(getBaseContext(), EBLSKYActivity.class);
                                startActivity(intent);
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Called once from setupLayout on a biller screen. It fills bankSpinner with bill types and
     * districtSpinner with billers; the list fields are not cleared before the appends, so a
     * second call would add duplicates.
     */
    void fetchBillerInfo() {
        requestParams.clear();

        apiClient.PostForReqData("billerRegisterInfo}"+AppConfig.baseUrl + "api_bills_pay/getBillerInfo", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void showProgressbar() {
                showProgress();
            }

            @Override
            public void hideProgressbar() {
                hideProgress();
            }

            @Override
            public void getResponse(String response) {
                try {
                    responseJson = new JSONObject(response);
                    JSONArray billTypeArray = responseJson.getJSONArray("billTypeInfo");
                    JSONObject responseItem;

                    billTypeList.clear();
                    // Code "00" marks the placeholder type. The placeholder biller added below
                    // uses the same code, so selecting the placeholder type filters the biller
                    // list down to the placeholder biller alone.
                    billTypeList.add(new BillType("00","Select Biller Type"));

                    for (int n = 0; n < billTypeArray.length(); n++) {
                        responseItem = billTypeArray.getJSONObject(n);

                        String billTypeCode = responseItem.getString("billTypecode");
                        String billTypeName = responseItem.getString("billTypeName");

                        billTypeList.add(new BillType(billTypeCode, billTypeName));
                    }

                    JSONArray nameInfo = responseJson.optJSONArray("billerInfo");

                    billerList.add(new BillerInfo("0", "Select Biller Name", "0","00","","",""));
                    for (int n = 0; n < nameInfo.length(); n++) {
                        final JSONObject billerInfo = nameInfo.getJSONObject(n);
                        final String billTypeCode = billerInfo.getString("billTypeCode");



                        // Only billers whose type code equals the first or second listed type are
                        // kept. The lookup needs at least two types in the response; otherwise
                        // get(2) throws and the catch leaves both spinners unfilled.
                        if(billTypeCode.equals(billTypeList.get(1).getCode()) || billTypeCode.equals(billTypeList.get(2).getCode())) {

                            final String billerId = billerInfo.getString("billerId");
                            final String billerName = billerInfo.getString("billerName");
                            final String suggestion = billerInfo.getString("suggestion");
                            final String billerReferenceRegex = billerInfo.getString("referenceRegex");
                            final String billerReferenceMatch = billerInfo.getString("referenceMatch");

                            billerList.add(new BillerInfo(billerId, billerName, "acc_no", billTypeCode, suggestion, billerReferenceRegex, billerReferenceMatch));
                        }
                    }

                    // billTypeOptions is a separate copy of billTypeList. The spinner shows
                    // billTypeOptions, while the listener reads billTypeList for its placeholder
                    // name.
                    for (int n = 0; n < billTypeList.size(); n++) {
                        billTypeOptions.add(new BillType(billTypeList.get(n).getCode(),billTypeList.get(n).getName()));
                    }

                    billTypeItems = billTypeOptions.toArray(new BillType[billTypeOptions.size()]);
                    limitSpinnerHeight(bankSpinner, billTypeItems.length);

                    // Despite its name, accountTypeAdapter holds the bill-type adapter. The bank
                    // spinner listener reads the chosen BillType through it on a biller screen.
                    accountTypeAdapter = new BillTypeAdapter(getBaseContext(), R.layout.spinner_single_row, billTypeItems, bankSpinner);
                    bankSpinner.setAdapter(accountTypeAdapter);

                    billerList.get(0).getSuggestion();

                    for (int n = 0; n < billerList.size(); n++) {
                        billerItemList.add(new BillerInfo(billerList.get(n).getBillerName(),
                                billerList.get(n).getBillerId(),
                                billerList.get(n).getBillTypeCode(),
                                billerList.get(n).getSuggestion(),
                                billerList.get(n).getReferenceRegex(),
                                billerList.get(n).getReferenceMatch()));
                    }
                    // Assigned before the adapter is built because BillerAdapter takes its labels
                    // from this field, not from its constructor argument.
                    billerItems = billerItemList.toArray(new BillerInfo[billerItemList.size()]);
                    limitSpinnerHeight(districtSpinner, billerItems.length);

                    billerAdapter = new BillerAdapter(getBaseContext(), R.layout.spinner_single_row, billerItems, districtSpinner);
                    districtSpinner.setAdapter(billerAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void needToLogOut() {
                if (isResumed) {
                    SweetAlertDialog logoutDialog = new SweetAlertDialog(BeneficiaryAddNew.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>" + getResources().getString(R.string.message_retailer_api) + "</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    sweetAlertDialog.dismiss();
                                    BeneficiaryAddNew.this.startActivity(
                                            new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    );
                                    BeneficiaryAddNew.this.finish();
                                }
                            });
                    logoutDialog.setCancelable(false);
                    logoutDialog.show();
                } else {
                    Toast.makeText(BeneficiaryAddNew.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    Intent restart = new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class);
                    restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restart);
                    finish();
                }
            }

            @Override
            public void getErrorResponse(String errorBody, String errorMessage) {
                AlertDialog.Builder alert = new AlertDialog.Builder(BeneficiaryAddNew.this);
                alert.setTitle("Attention!");
                alert.setIcon(R.drawable.ic_ebl_fail);
                alert.setMessage(errorBody).setCancelable(false)
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Posts to whatever requestUrl holds. The response is parsed by the trnType current when it
     * arrives: "09" rows carry "ibbId" and "name", and other rows carry "bankName".
     */
    void fetchBanks() {
        requestParams.clear();

        apiClient.PostForReqData(requestUrl, requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void showProgressbar() {
                showProgress();
            }

            @Override
            public void hideProgressbar() {
                hideProgress();
            }

            @Override
            public void getResponse(String response) {
                try {
                    JSONArray respArray = new JSONArray(response);
                    if (trnType.equals("09")) {
                        ibftBankList.clear();
                        bankList.clear();
                        // The "09" placeholder has an empty bank id, so choosing it leaves bankId
                        // empty.
                        ibftBankList.add(new BankItem("select Bank", ""));

                        for (int n = 0; n < respArray.length(); n++) {
                            responseItem = respArray.getJSONObject(n);

                            String ibbId = responseItem.getString("ibbId");
                            String ibftBankName = responseItem.getString("name");
                            // All five keys must be present, since getString throws on a missing
                            // key and the catch then leaves the bank spinner unchanged.
                            String accountLength = responseItem.getString("accountLength");
                            String accountBins = responseItem.getString("accountBins");
                            String accountStartsWith = responseItem.getString("accountStartsWith");


                            ibftBankList.add(new BankItem(ibftBankName, ibbId));
                        }
                        for (int n = 0; n < ibftBankList.size(); n++) {
                            bankList.add(new BankItem(ibftBankList.get(n).getBankName(), ibftBankList.get(n).getBankId()));
                        }

                        // Merges case-insensitive duplicates. Unlike the district and branch
                        // lists, this list is not sorted first, so banks keep the server's order.
                        Set removeDups = new TreeSet(new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                BankItem p1 = (BankItem) o1;
                                BankItem p2 = (BankItem) o2;

                                if (p1.getBankName().equalsIgnoreCase(p2.getBankName())) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                        });
                        removeDups.addAll(bankList);

                        ArrayList bankTempArray = new ArrayList(removeDups);
                        bankItems = (BankItem[]) bankTempArray.toArray(new BankItem[bankTempArray.size()]);
                        limitSpinnerHeight(bankSpinner, bankItems.length);

                        ibftBankAdapter = new SpinnerItemAdapter(getBaseContext(), R.layout.spinner_single_row, bankItems, bankSpinner);
                        bankSpinner.setAdapter(ibftBankAdapter);

                        // Re-registered after each new adapter so the listener always matches the
                        // current mode's adapter.
                        setupBankSpinnerListener();

                    } else {
                        billerBankList.clear();
                        bankList.clear();
                        // The "08" placeholder is spelled "Select Bank", which the bank listener
                        // compares ignoring case to decide whether to fetch districts.
                        billerBankList.add(new BankItem("Select Bank"));

                        for (int n = 0; n < respArray.length(); n++) {
                            responseItem = respArray.getJSONObject(n);
                            String beftnBankName = responseItem.getString("bankName");

                            billerBankList.add(new BankItem(beftnBankName, ""));
                        }
                        for (int n = 0; n < billerBankList.size(); n++) {
                            bankList.add(new BankItem(billerBankList.get(n).getBankName(), ""));
                        }

                        Set removeDups = new TreeSet(new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                BankItem p1 = (BankItem) o1;
                                BankItem p2 = (BankItem) o2;

                                if (p1.getBankName().equalsIgnoreCase(p2.getBankName())) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                        });
                        removeDups.addAll(bankList);

                        ArrayList bankTempArray = new ArrayList(removeDups);
                        bankItems = (BankItem[]) bankTempArray.toArray(new BankItem[bankTempArray.size()]);
                        limitSpinnerHeight(bankSpinner, bankItems.length);

                        beftnBankAdapter = new SpinnerItemAdapter(getBaseContext(), R.layout.spinner_single_row, bankItems, bankSpinner);
                        bankSpinner.setAdapter(beftnBankAdapter);

                        setupBankSpinnerListener();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void needToLogOut() {
                if (isResumed) {
                    SweetAlertDialog logoutDialog = new SweetAlertDialog(BeneficiaryAddNew.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>" + getResources().getString(R.string.message_retailer_api) + "</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    sweetAlertDialog.dismiss();
                                    BeneficiaryAddNew.this.startActivity(
                                            new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    );
                                    BeneficiaryAddNew.this.finish();
                                }
                            });
                    logoutDialog.setCancelable(false);
                    logoutDialog.show();
                } else {
                    Toast.makeText(BeneficiaryAddNew.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    Intent restart = new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class);
                    restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restart);
                    finish();
                }
            }

            @Override
            public void getErrorResponse(String errorBody, String errorMessage) {
                AlertDialog.Builder alert = new AlertDialog.Builder(BeneficiaryAddNew.this);
                alert.setTitle("Attention!");
                alert.setIcon(R.drawable.ic_ebl_fail);
                alert.setMessage("Failed to fetch data.  " + errorBody).setCancelable(false)
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                                AppDataCache.getInstance().clearAll();
                                Intent intent = new Intent(getBaseContext(), EBLSKYActivity.class);
                                startActivity(intent);
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }

    /**
     * "1" in the stored "buttonAction" value lets onBackPressed close the screen. Every request
     * callback calls this when its progress ends.
     */
    void hideProgress() {
        prefStore.putString("buttonAction", "1");
        progressBar.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.GONE);
    }

    // caps the drop-down height through the spinner's private popup field
    void limitSpinnerHeight(Spinner spinner, int itemCount) {
        // The dropdown popup is kept in a private field named "mPopup". Any failure, such as a
        // spinner in dialog mode where the field is not a ListPopupWindow, is swallowed and leaves
        // the default height.
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow window = (ListPopupWindow) popup.get(spinner);
            // 42 dp converted to pixels with the display density; at density 3.0 one row is 126
            // px.
            int dpSize = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics()));
            // The cap is 750 raw pixels. At 126 px per row, 4 rows give 504 px, while 8 rows would
            // give 1008 px and are capped to 750.
            window.setHeight(itemCount * dpSize > 750 ? 750 : itemCount * dpSize);
        } catch (NoClassDefFoundError e) {
        } catch (ClassCastException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Writing "0" makes onBackPressed refuse to close the screen while a request is in flight and
     * the device is online.
     */
    void showProgress() {
        prefStore.putString("buttonAction", "0");
        progressBar.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any previous bank-spinner listener. It is called from onCreate and again after each
     * bank list is loaded.
     */
    void setupBankSpinnerListener() {
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isBiller) {
                    if (i != 0) {
                        typeHint = "Already Selected";
                    } else {
                        typeHint = billTypeList.get(0).getName();
                    }
                    // Reads through the bill-type adapter, so on a biller screen it only works
                    // once fetchBillerInfo has installed that adapter.
                    BillType selectedBillType = (BillType) accountTypeAdapter.getItem(i);
                    billTypeName = selectedBillType.getName();
                    billTypeId = selectedBillType.getCode();

                    String feedName = billTypeName;
                    String feedId = billTypeId;
                    if (billerItems != null) {
                        filteredBillers.clear();
                    }
                    // Keeps billers whose type code equals the chosen type. For the placeholder
                    // "00", only the placeholder biller remains.
                    for (int n = 0; n < billerList.size(); n++) {
                        if(billerList.get(n).getBillTypeCode().equals(billTypeId)) {
                            filteredBillers.add(new BillerInfo(billerList.get(n).getBillerName(),
                                    billerList.get(n).getBillerId(),
                                    billerList.get(n).getBillTypeCode(),
                                    billerList.get(n).getSuggestion(),
                                    billerList.get(n).getReferenceRegex(),
                                    billerList.get(n).getReferenceMatch()));
                        }
                    }
                    // billerItems is reassigned before the new BillerAdapter, which reads its
                    // labels from this field.
                    billerItems = filteredBillers.toArray(new BillerInfo[filteredBillers.size()]);
                    limitSpinnerHeight(districtSpinner, billerItems.length);

                    billerAdapter = new BillerAdapter(getBaseContext(), R.layout.spinner_single_row, billerItems, districtSpinner);
                    districtSpinner.setAdapter(billerAdapter);

                } else if (!isBiller && (trnType.equals("08")) || trnType.equals("09")) {
                    // Any bank change empties the routing number, so a number from the previous
                    // bank cannot be submitted.
                    referenceInput.setText("");
                    if (i != 0) {
                        typeHint = "Already Selected";
                    } else {
                        typeHint = bankList.get(0).getBankName();
                    }
                    // In mode "09" selecting a bank needs no further request. bankId is later sent
                    // as "ibb_id".
                    if (trnType.equals("09")) {
                        BankItem selectedBank = (BankItem) ibftBankAdapter.getItem(i);

                        bankName = selectedBank.getBankName().trim();
                        bankId = selectedBank.getBankId();

                        String feedName = bankName;
                    } else if (trnType.equals("08")) {
                        BankItem selectedBank = (BankItem) beftnBankAdapter.getItem(i);

                        bankName = selectedBank.getBankName().trim();
                        bankId = selectedBank.getBankId();

                        String feedName = bankName;
                        // A real "08" bank starts the district fetch. The placeholder resets both
                        // the district and branch spinners to their placeholder rows only.
                        if (!bankName.equalsIgnoreCase("Select Bank")) {
                            fetchDistricts(bankName);
                        } else {
                            districtList.clear();
                            districtList.add(new BankItem("Select District", true));

                            districtItems = districtList.toArray(new BankItem[districtList.size()]);
                            limitSpinnerHeight(districtSpinner, districtItems.length);

                            districtAdapter = new SpinnerItemAdapter(getBaseContext(), R.layout.spinner_single_row, districtItems, districtSpinner);
                            districtSpinner.setAdapter(districtAdapter);

                            branchList.clear();
                            branchList.add(new BankItem("Select Branch", false, true));

                            branchItems = branchList.toArray(new BankItem[branchList.size()]);
                            limitSpinnerHeight(branchSpinner, branchItems.length);

                            branchAdapter = new SpinnerItemAdapter(getBaseContext(), R.layout.spinner_single_row, branchItems, branchSpinner);
                            branchSpinner.setAdapter(branchAdapter);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one the contact button uses. A cancelled pick returns another
        // result code and is ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ContactPicker contactPicker = new ContactPicker() {
                @Override
                public void onNumberPicked(String number) {
                    // ContactPicker reports an unusable contact with the string "error" rather
                    // than a number.
                    if (number.equals("error")) {
                        Toast.makeText(BeneficiaryAddNew.this, "Please Select Valid Phone Number", Toast.LENGTH_SHORT).show();
                    } else {
                        accountNumberInput.setText(number);
                    }
                }
            };
            contactPicker.pick(data.getData(), this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when no request is in progress ("buttonAction" is "1") or
        // there is no network. While loading online, it only shows a toast.
        if (prefStore.getString("buttonAction").equals("1") || !networkChecker.isNetworkAvailable()) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        }
    }

    //=====================================================================//
    //================================= events ============================//
    //=====================================================================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tbl_activity_beneficiary_add);
        // trnType must be read before setupLayout, which calls equals on it. bindViews must come
        // before the setup calls because they use its views and the isBiller flag.
        trnType = getIntent().getStringExtra("TrnType");
        bindViews();
        setupTransferTypeTabs();
        setupAccountCardTabs();
        setupLayout();
        setupListeners();
        // Registers the bank listener before any response arrives. For a screen where fetchBanks
        // never runs, such as a biller screen, this is the only registration.
        setupBankSpinnerListener();
    }

    @Override
    protected void onPause() {
        // Cleared first so that a logout callback arriving while paused takes the
        // immediate-redirect path.
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        // The session timer restarts whenever the screen returns to the front.
        dialogHelper.resetSessionTimer(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        // Every touch or key press restarts the session timer, so an active user is not timed out.
        dialogHelper.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }

    /**
     * Builds the request from the common fields plus the fields for the current mode. Only modes
     * "08", "09" and "07" add receiver fields.
     */
    void addBeneficiary() {
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("trn_type", trnType));
        requestParams.add(new BasicNameValuePair("beneficiary_id", "0"));
        requestParams.add(new BasicNameValuePair("name", nameInput.getText().toString().trim()));
        // For mode "07" this includes the dash inserted by accountFormatWatcher, as in
        // "1234-5678901234".
        requestParams.add(new BasicNameValuePair("account_no", accountNumberInput.getText().toString().trim()));

        // Mode "09" sends the bank id, the account/card choice and the fetched name, with empty
        // routing, branch and district values.
        if (trnType.equals("09")) {
            requestParams.add(new BasicNameValuePair("ibb_id", bankId));
            requestParams.add(new BasicNameValuePair("ibft_type", accountType));
            requestParams.add(new BasicNameValuePair("rcvr_name", accountNameInput.getText().toString()));
            requestParams.add(new BasicNameValuePair("rcvr_rt_no", ""));
            requestParams.add(new BasicNameValuePair("rcvr_brn_name", ""));
            requestParams.add(new BasicNameValuePair("rcvr_dist_name", ""));
            requestParams.add(new BasicNameValuePair("rcvr_bank_name", bankName));
        }

        // Mode "08" sends the routing number that the branch listener placed in referenceInput,
        // along with the chosen branch, district and bank.
        if (trnType.equals("08")) {
            requestParams.add(new BasicNameValuePair("rcvr_name", accountNameInput.getText().toString()));
            requestParams.add(new BasicNameValuePair("rcvr_rt_no", referenceInput.getText().toString()));
            requestParams.add(new BasicNameValuePair("rcvr_brn_name", selectedBranch));
            requestParams.add(new BasicNameValuePair("rcvr_dist_name", selectedDistrict));
            requestParams.add(new BasicNameValuePair("rcvr_bank_name", bankName));
        } else if (trnType.equals("07")) {
            requestParams.add(new BasicNameValuePair("rcvr_name", accountNameInput.getText().toString().trim()));
            requestParams.add(new BasicNameValuePair("rcvr_rt_no", ""));
            requestParams.add(new BasicNameValuePair("rcvr_brn_name", ""));
            requestParams.add(new BasicNameValuePair("rcvr_dist_name", ""));
            requestParams.add(new BasicNameValuePair("rcvr_bank_name", ""));
        }

        // Appended for every mode. The mobile-number modes send only the four common fields plus
        // this one.
        requestParams.add(new BasicNameValuePair("req_type_code", "01"));

        apiClient.PostForReqData(AppConfig.baseUrl + "beneficiary/add_beneficiary_account", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void showProgressbar() {
                showProgress();
            }

            @Override
            public void hideProgressbar() {
                hideProgress();
            }

            @Override
            public void getResponse(String response) {
                // The response body is not read; any successful response shows the same fixed
                // message. Done returns RESULT_OK to the caller.
                successMessage = "Beneficiary Added Successfully";
                AlertDialog.Builder alert = new AlertDialog.Builder(BeneficiaryAddNew.this);
                alert.setTitle("Success");
                alert.setIcon(R.drawable.ic_ebl_success);
                alert.setMessage(successMessage).setCancelable(false)
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }

            @Override
            public void needToLogOut() {
                if (isResumed) {
                    SweetAlertDialog logoutDialog = new SweetAlertDialog(BeneficiaryAddNew.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>" + getResources().getString(R.string.message_retailer_api) + "</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    sweetAlertDialog.dismiss();
                                    BeneficiaryAddNew.this.startActivity(
                                            new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    );
                                    BeneficiaryAddNew.this.finish();
                                }
                            });
                    logoutDialog.setCancelable(false);
                    logoutDialog.show();
                } else {
                    Toast.makeText(BeneficiaryAddNew.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    Intent restart = new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class);
                    restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restart);
                    finish();
                }
            }

            @Override
            public void getErrorResponse(String errorBody, String errorMessage) {
                AlertDialog.Builder alert = new AlertDialog.Builder(BeneficiaryAddNew.this);
                alert.setTitle("Attention!");
                alert.setIcon(R.drawable.ic_ebl_fail);
                alert.setMessage(errorBody).setCancelable(false)
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // RESULT_CANCELED tells the caller that nothing was added.
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Sends the biller id and type code captured from the biller selection, not the code of the
     * bill-type spinner. The name is sent untrimmed, while validateName checked a trimmed copy.
     */
    void registerBiller() {
        requestParams.clear();

        requestParams.add(new BasicNameValuePair("name", nameInput.getText().toString()));
        requestParams.add(new BasicNameValuePair("reference_no", referenceNumber));
        requestParams.add(new BasicNameValuePair("bill_type_code", billTypeCode));
        requestParams.add(new BasicNameValuePair("biller_id", billerId));

        apiClient.PostForReqData("billerRegister}" +AppConfig.baseUrl + "api_bills_pay/billerRegister", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void showProgressbar() {
                showProgress();
            }

            @Override
            public void hideProgressbar() {
                hideProgress();
            }

            @Override
            public void getResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // The message shown comes from the "MESSAGE" key. If the key is missing, the
                    // exception is caught, no dialog appears and the screen stays open.
                    successMessage = responseJson.getString("MESSAGE");
                    AlertDialog.Builder alert = new AlertDialog.Builder(BeneficiaryAddNew.this);
                    alert.setTitle("Success");
                    alert.setIcon(R.drawable.ic_ebl_success);
                    alert.setMessage(successMessage).setCancelable(false)
                            .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void needToLogOut() {
                if (isResumed) {
                    SweetAlertDialog logoutDialog = new SweetAlertDialog(BeneficiaryAddNew.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>" + getResources().getString(R.string.message_retailer_api) + "</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    sweetAlertDialog.dismiss();
                                    BeneficiaryAddNew.this.startActivity(
                                            new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    );
                                    BeneficiaryAddNew.this.finish();
                                }
                            });
                    logoutDialog.setCancelable(false);
                    logoutDialog.show();
                } else {
                    Toast.makeText(BeneficiaryAddNew.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    Intent restart = new Intent(BeneficiaryAddNew.this, EBLSKYActivity.class);
                    restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restart);
                    finish();
                }
            }

            @Override
            public void getErrorResponse(String errorBody, String errorMessage) {
                AlertDialog.Builder alert = new AlertDialog.Builder(BeneficiaryAddNew.this);
                alert.setTitle("Attention!");
                alert.setIcon(R.drawable.ic_ebl_fail);
                // The server's error body is shown after a fixed prefix. Done then closes the
                // screen.
                alert.setMessage("Biller register failed.  " + errorBody).setCancelable(false)
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                                setResult(RESULT_CANCELED);
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Renders the BankItem arrays for the bank, district, branch and account-type spinners. It
     * keeps the spinner so it can mark the selected row in the dropdown.
     */
    public class SpinnerItemAdapter extends ArrayAdapter {
        BankItem items[];
        Spinner spinner;

        public SpinnerItemAdapter(Context mContext, int resViewId, BankItem itemList[], Spinner spinnerView) {
            super(mContext, resViewId, itemList);
            items = itemList;
            spinner = spinnerView;
        }

        /**
         * One BankItem can carry several names, and the last non-null one wins: branch over
         * district over bank. A district row built with a district name therefore shows that name.
         */
        public View getItemView(int position, View row, ViewGroup parent, boolean isDropdownView) {

            LayoutInflater inflater = getLayoutInflater();
            // A fresh row is inflated on every call, so the recycled row passed in is never
            // reused.
            row = inflater.inflate(R.layout.spinner_single_row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.spinner_item);

            if (items[position].getBankName() != null){
                label.setText((items[position].getBankName()));}
            if (items[position].getDistrictName() != null){
                label.setText((items[position].getDistrictName()));}
            if (items[position].getBranchName() != null){
                label.setText((items[position].getBranchName()));}

            // rowIcon is a shared activity field, overwritten by every row that any of the three
            // adapters builds.
            rowIcon = (ImageView) row.findViewById(R.id.row_icon);

            if (isDropdownView) {
                // Only a real selection is highlighted. Position 0 is the placeholder and always
                // shows as a plain white row.
                if (position > 0 && position == spinner.getSelectedItemPosition()) {
                    row.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                    rowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_spinner_select));
                } else {
                    row.setBackgroundColor(Color.WHITE);
                    rowIcon.setImageResource(android.R.color.transparent);
                }
            } else {
                // The closed spinner always shows the arrow icon, whatever the selection.
                rowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_spinner_arrow));
            }
            return row;
        }

        @Override
        public View getDropDownView(int position, View row, ViewGroup parent) {
            return getItemView(position, row, parent, true);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            return getItemView(position, row, parent, false);
        }
    }

    /**
     * Renders the biller list in districtSpinner. Labels come from the activity's billerItems
     * field, so both call sites assign that field to the same array just before building this
     * adapter.
     */
    public class BillerAdapter extends ArrayAdapter {
        Spinner spinner;

        public BillerAdapter(Context mContext, int resViewId, BillerInfo itemList[], Spinner spinnerView) {
            super(mContext, resViewId, itemList);
            spinner = spinnerView;
        }

        public View getItemView(int position, View row, ViewGroup parent, boolean isDropdownView) {

            LayoutInflater inflater = getLayoutInflater();
            row = inflater.inflate(R.layout.spinner_single_row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.spinner_item);
            label.setText((billerItems[position].getBillerName()));

            rowIcon = (ImageView) row.findViewById(R.id.row_icon);

            if (isDropdownView) {
                if (position > 0 && position == spinner.getSelectedItemPosition()) {
                    row.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                    rowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_spinner_select));
                } else {
                    row.setBackgroundColor(Color.WHITE);
                    rowIcon.setImageResource(android.R.color.transparent);
                }
            } else {
                rowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_spinner_arrow));
            }
            return row;
        }

        @Override
        public View getDropDownView(int position, View row, ViewGroup parent) {
            return getItemView(position, row, parent, true);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            return getItemView(position, row, parent, false);
        }
    }

    /**
     * Renders bill types in bankSpinner. Labels come from the activity's billTypeItems field,
     * which fetchBillerInfo assigns just before constructing this adapter with the same array.
     */
    public class BillTypeAdapter extends ArrayAdapter {
        Spinner spinner;

        public BillTypeAdapter(Context mContext, int resViewId, BillType itemList[], Spinner spinnerView) {
            super(mContext, resViewId, itemList);
            spinner = spinnerView;
        }

        public View getItemView(int position, View row, ViewGroup parent, boolean isDropdownView) {

            LayoutInflater inflater = getLayoutInflater();
            row = inflater.inflate(R.layout.spinner_single_row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.spinner_item);
            label.setText((billTypeItems[position].getName()));

            rowIcon = (ImageView) row.findViewById(R.id.row_icon);

            if (isDropdownView) {
                if (position > 0 && position == spinner.getSelectedItemPosition()) {
                    row.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                    rowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_spinner_select));
                } else {
                    row.setBackgroundColor(Color.WHITE);
                    rowIcon.setImageResource(android.R.color.transparent);
                }
            } else {
                rowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_spinner_arrow));
            }
            return row;
        }

        @Override
        public View getDropDownView(int position, View row, ViewGroup parent) {
            return getItemView(position, row, parent, true);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            return getItemView(position, row, parent, false);
        }
    }
}
