/*
 * Collects a new payee on one screen and submits it to the server, in modes chosen by the
 * launching intent: biller registration when the ISBILLER extra is true, otherwise a beneficiary
 * account whose form depends on the TrnType extra ("07", "08", "11", "13", "15"). onCreate binds
 * views, then configureViews reshapes the layout and starts the list requests, and setListeners
 * wires the submit and contact buttons. Each request goes through EfPostReqWithUserCredRetrofit,
 * whose callbacks toggle the progress overlay and the shared "buttonAction" preference that
 * onBackPressed reads. Responses fill the spinners through three row adapters that read the
 * activity's arrays. A typed account or card number triggers a title lookup, and submit runs
 * checkFormFields, then validateName or validateReference, before posting.
 */
package com.zenneto.tbl;

import contacts.ContactPicker;

import data.BankItem;
import data.BillType;
import data.BillerInfo;
import storage.PreferenceStore;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.config.AppConfig;
import app.config.ReceiptFragment;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BeneficiaryAdd extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches for the contact picker; the permission request
     * uses 0, so the two never collide.
     */
    private static final int REQUEST_PICK_CONTACT = 100;
    ImageView rowIcon;
    private ProgressBar progressBar;
    ImageView backButton, loadingImage, contactsButton;
    MaterialButton submitButton;
    ReceiptFragment internetDialog;
    /**
     * referenceField serves two roles: it holds the routing number for TrnType "08" and the
     * reference number for billers. titleCopyField mirrors the name returned by the account
     * lookup.
     */
    EditText accountField, accountTitleField, beneficiaryNameField, referenceField, titleCopyField;
    /**
     * Reused across modes: typeSpinner lists bill types for billers or banks for "08",
     * districtSpinner lists billers or districts, and branchSpinner lists only branches.
     */
    Spinner typeSpinner, districtSpinner, branchSpinner;
    LinearLayout bankDetailsLayout, branchLayout, billerLayout, referenceLayout;
    TextInputLayout nameLayout, accountLayout, routingLayout;
    CardView cardView;
    TextView titleView, suggestionView;
    EfPostReqWithUserCredRetrofit apiClient;
    JSONObject responseJson, currentBankJson;
    /**
     * bankName, districtName and branchName hold the current "08" spinner selections and are sent
     * as-is by submitBeneficiary; the biller fields hold whatever the last biller selection copied
     * in.
     */
    String billTypeSelected, billerSuggestion, billerId, referenceNumber, referenceMatch, referenceRegex, firstItemLabel, districtName, bankName, branchName, accountNumber, accountName, billerName, billTypeName, billTypeCode;
    BillerInfo selectedBiller;
    /**
     * BillerRowAdapter and BillTypeRowAdapter index billerItems and billTypeItems directly rather
     * than their own arrays, so each array must be reassigned together with the adapter built from
     * it.
     */
    BillerInfo[] billerItems;
    BillType[] billTypeItems;
    BankItem[] bankItems, districtItems, branchItems;
    /**
     * routingRows holds one entry per branch from the bank-list response, with a header row at
     * index 0; the bank, district and branch lists are all derived by filtering it.
     */
    ArrayList<BankItem> bankNames = new ArrayList<>(), districtNames = new ArrayList<>(),
            branchNames = new ArrayList<>(), routingRows = new ArrayList<>();
    ArrayList<BillType> billTypeList = new ArrayList<>(), billTypeListWithHeader = new ArrayList<>();
    ArrayList<BillerInfo> billerList = new ArrayList<>(), billerListCopy = new ArrayList<>(),
            filteredBillers = new ArrayList<>();
    ArrayList pendingList = new ArrayList<>(), configList = new ArrayList<>();

    /**
     * Read once in bindViews from the ISBILLER extra; configureViews, setListeners, the watchers
     * and the lookup all branch on it.
     */
    boolean isBiller;
    InputMethodManager inputMethodManager;
    AppDataCache appSettings;
    BillTypeRowAdapter billTypeAdapter;
    BillerRowAdapter billerAdapter;
    BankRowAdapter bankAdapter, districtAdapter, branchAdapter;
    DialogHelper dialogHelper = new DialogHelper();
    /**
     * Shared by every request method; each one clears it and refills it just before posting, so
     * its contents always belong to the latest request built.
     */
    List requestParams = new ArrayList(20);
    /**
     * Read by the needToLogOut callbacks to choose between a blocking dialog (screen visible) and
     * a toast with immediate redirect (screen paused).
     */
    boolean isResumed = true;
    private ConnectionHelper connectionChecker;
    private PreferenceStore preferenceStore;
    private String successMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beneficiaryadd);
        bindViews();
        configureViews();
        setListeners();
    }

    /**
     * Attaches the submit and contact handlers, plus the biller listener when in biller mode; the
     * "08" spinner listeners are attached later by setupBankSelection once bank data exists.
     */
    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the keyboard first so any validation toast or alert is not hidden behind
                // it.
                inputMethodManager.hideSoftInputFromWindow(accountField.getWindowToken(), 0);
                // With no network, the bottom sheet is shown and nothing else runs.
                // checkFormFields shows its own toast for the first missing field and returns
                // false, stopping the chain there.
                if (!connectionChecker.isNetworkAvailable()) {
                    internetDialog.show(getSupportFragmentManager(), "internet_bottom");
                } else if (checkFormFields()) {
                    // Biller mode checks the reference against the selected biller's pattern
                    // before the name, so only the first failing check's alert appears.
                    if (isBiller) {
                        referenceNumber = referenceField.getText().toString().trim();
                        // referenceRegex, referenceMatch and billerSuggestion come from the last
                        // onItemSelected call on districtSpinner, so they describe whichever
                        // biller row is currently chosen.
                        if (validateReference(referenceNumber, referenceRegex, referenceMatch, billerSuggestion)) {
                            if (validateName(beneficiaryNameField.getText().toString().trim())) {
                                submitBillerRegister();
                            }
                        }
                    } else if (getIntent().getStringExtra("TrnType").equals("08")) {
                        if (validateName(accountTitleField.getText().toString().trim())) {
                            if (validateName(beneficiaryNameField.getText().toString().trim())) {
                                submitBeneficiary();
                            }
                        }
                    } else {
                        // Types "07", "11", "13" and "15" go straight to submitBeneficiary once
                        // checkFormFields passes, with no name pattern check.
                        submitBeneficiary();
                    }
                }
            }
        });

        // Only attached in biller mode; in "08" mode districtSpinner instead receives a listener
        // from setupBankSelection.
        if (isBiller) {
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (isBiller) {
                        // position indexes the adapter currently set on districtSpinner, which is
                        // the billerAdapter built together with billerItems.
                        selectedBiller = (BillerInfo) billerAdapter.getItem(position);
                        billerName = selectedBiller.getBillerName();
                        billerId = selectedBiller.getBillerId();
                        billTypeSelected = selectedBiller.getBillTypeCode();
                        billerSuggestion = selectedBiller.getSuggestion();
                        referenceRegex = selectedBiller.getReferenceRegex();
                        referenceMatch = selectedBiller.getReferenceMatch();
                        // Position 0 is the "Select Biller Name" header. Its values are still
                        // copied into the fields, but the suggestion text is only shown or updated
                        // for real billers.
                        if (position > 0) {
                            suggestionView.setVisibility(View.VISIBLE);
                            suggestionView.setText(billerSuggestion);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without READ_CONTACTS this only asks for the permission; after the user grants
                // it, the next tap finds the permission in place and opens the picker.
                if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestContactsPermission();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);

                    startActivityForResult(intent, REQUEST_PICK_CONTACT);
                }
            }
        });
    }

    /**
     * Runs two checks and shows an alert for the first one that fails. The first regex must match
     * the whole string and accepts either exactly one non-word character or a run of letters,
     * digits and spaces. So "John Doe" passes, while "John.Doe" fails because it mixes both kinds.
     * The second check limits the length to 1..35 characters, so a 36-character name fails with
     * the length alert.
     */
    private boolean validateName(String name) {
        boolean isNameValid = true;
        Pattern pattern = Pattern.compile("[\\W]|([a-zA-Z0-9 ]+)");
        Matcher matcher = pattern.matcher(name);
        if (!matcher.matches()) {
            dialogHelper.showAlert(BeneficiaryAdd.this, "Name field error !", "Special character not allowed in name fields", false);
            isNameValid = false;
        }

        if (isNameValid) {
            Pattern patternLength = Pattern.compile("[0-9a-zA-Z\\W]{1,35}");
            Matcher matcherLength = patternLength.matcher(name);

            if (!matcherLength.matches()) {
                dialogHelper.showAlert(BeneficiaryAdd.this, "Name field error !", "Maximum 35 character allowed in name fields", false);
                isNameValid = false;
            }
        }
        return isNameValid;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case (REQUEST_PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    final Uri contactUri = data.getData();

                    // ContactPicker reports the chosen number through onNumberPicked, using the
                    // literal "error" for an unusable contact; any other value replaces the
                    // account field text, which in turn runs the field's TextWatcher.
                    ContactPicker contactPicker = new ContactPicker() {
                        @Override
                        public void onNumberPicked(String number) {
                            if (number.equals("error"))
                                Toast.makeText(BeneficiaryAdd.this, "Please Select Valid Phone Number", Toast.LENGTH_SHORT).show();
                            else
                                accountField.setText(number);
                        }
                    };

                    contactPicker.pick(contactUri, BeneficiaryAdd.this);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The outcome depends on the biller's match flag. With "1" the reference must match refRegex,
     * and a mismatch shows the biller's suggestion as the alert. With any flag other than "1" or
     * "0", the plain match result is returned and no alert is shown. For example, with pattern
     * "\d{10}" and flag "1", "12345" fails with an alert, while with flag "0" the same input
     * passes.
     */
    private boolean validateReference(String reference, String refRegex, String refMatch, String suggestion) {
        Pattern pattern = Pattern.compile(refRegex);
        Matcher matcher = pattern.matcher(reference);
        boolean isReferenceValid = matcher.matches();
        if (refMatch.equals("1") && !matcher.matches()) {
            dialogHelper.showAlert(BeneficiaryAdd.this, "Reference number error !", suggestion, false);
            isReferenceValid = false;
        }
        // "0" means the reference must NOT match the pattern
        if (refMatch.equals("0")) {
            if (matcher.matches()) {
                dialogHelper.showAlert(BeneficiaryAdd.this, "Reference number error !", suggestion, false);
                isReferenceValid = false;
            } else isReferenceValid = true;
        }
        return isReferenceValid;

    }

    @Override
    public void onBackPressed() {
        // "buttonAction" is "0" while a request is in flight (showProgress) and "1" after it ends
        // (hideProgress), so back only leaves once loading is done, or at any time when offline.
        if (preferenceStore.getString("buttonAction").equals("1") || !connectionChecker.isNetworkAvailable()) {
            finish();
        } else
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
    }

    private void requestContactsPermission() {
        // Request code 0 is separate from REQUEST_PICK_CONTACT.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
    }

    /**
     * Checks run in a fixed order per mode, and only the first failure is toasted. The intent must
     * carry a TrnType extra, since every non-biller branch calls equals on it.
     */
    private Boolean checkFormFields() {
        boolean result = false;

        if (isBiller) {
            if (typeSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getBaseContext(), "Please select Biller type", Toast.LENGTH_SHORT).show();
            } else if (districtSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getBaseContext(), "Please select Biller Name", Toast.LENGTH_SHORT).show();
            } else if (accountTitleField.getText().toString().length() == 0) {
                Toast.makeText(getBaseContext(), "Please input valid Card Number to get card name", Toast.LENGTH_SHORT).show();
            } else if (referenceField.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input Referenece Number", Toast.LENGTH_SHORT).show();
            } else if (beneficiaryNameField.getText().toString().length() == 0) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } else if (getIntent().getStringExtra("TrnType").equals("08")) {
            if (accountField.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input valid beneficiary account number", Toast.LENGTH_SHORT).show();
            } else if (accountTitleField.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary account name", Toast.LENGTH_SHORT).show();
            } else if (typeSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getBaseContext(), "Please select bank", Toast.LENGTH_SHORT).show();
            } else if (districtSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getBaseContext(), "Please select district", Toast.LENGTH_SHORT).show();
            } else if (branchSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getBaseContext(), "Please select branch", Toast.LENGTH_SHORT).show();
            } else if (beneficiaryNameField.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } else if (getIntent().getStringExtra("TrnType").equals("11")) {
            // The 11-character minimum matches the LengthFilter(11) set in configureViews, so only
            // a full-length number passes, for example "01xxxxxxxxx".
            if (accountField.getText().toString().length() < 11) {
                Toast.makeText(getBaseContext(), "Please input valid bkash account number", Toast.LENGTH_SHORT).show();
            } else if (beneficiaryNameField.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } else if (getIntent().getStringExtra("TrnType").equals("13")) {
            if (accountField.getText().toString().length() < 11) {
                Toast.makeText(getBaseContext(), "Please input valid TAP account number", Toast.LENGTH_SHORT).show();
            } else if (beneficiaryNameField.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } else if (getIntent().getStringExtra("TrnType").equals("15")) {
            if (accountField.getText().toString().length() < 11) {
                Toast.makeText(getBaseContext(), "Please input valid nagad account number", Toast.LENGTH_SHORT).show();
            } else if (beneficiaryNameField.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } else {
            // Covers "07" and any other type. 15 characters is the full "XXXX-XXXXXXXXXX" form (4
            // digits, a dash, 10 digits) that cardNumberWatcher builds, and the title must already
            // be filled by the lookup.
            if (accountField.getText().toString().length() < 15) {
                Toast.makeText(getBaseContext(), "Please input valid beneficiary account number", Toast.LENGTH_SHORT).show();
            } else if (accountTitleField.getText().toString().length() == 0) {
                Toast.makeText(getBaseContext(), "Please input valid Account Number to get account title", Toast.LENGTH_SHORT).show();
            } else if (beneficiaryNameField.getText().toString().length() < 1) {
                Toast.makeText(getBaseContext(), "Please input beneficiary name", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Must run before configureViews and setListeners, because those read isBiller and the view
     * fields assigned here.
     */
    private void bindViews() {
        cardView = (CardView) findViewById(R.id.crd_top);
        internetDialog = new ReceiptFragment();
        apiClient = new EfPostReqWithUserCredRetrofit(this, "");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loadingImage = (ImageView) findViewById(R.id.imv_loadingImageView);
        // setOnClickListener makes a view clickable even with a null listener, so the visible
        // loading overlay absorbs taps meant for the views under it.
        loadingImage.setOnClickListener(null);
        beneficiaryNameField = (EditText) findViewById(R.id.etb_bnfcrynameField);
        accountTitleField = (EditText) findViewById(R.id.etb_accTitleField);
        nameLayout = (TextInputLayout) findViewById(R.id.etb_bnfcryNameLayout);
        suggestionView = (TextView) findViewById(R.id.lbtv_beneficiaryListTitle);
        backButton = (ImageView) findViewById(R.id.imv_backButtonImageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        accountField = (EditText) findViewById(R.id.etb_accNumberField);
        accountLayout = (TextInputLayout) findViewById(R.id.etb_accnoLayout);
        accountLayout.setHint("Account Number");
        contactsButton = (ImageView) findViewById(R.id.imv_contactPick);
        isBiller = getIntent().getBooleanExtra("ISBILLER", false);
        referenceField = (EditText) findViewById(R.id.etb_refnoField);
        routingLayout = (TextInputLayout) findViewById(R.id.etb_routingLayout);
        bankDetailsLayout = (LinearLayout) findViewById(R.id.lid_bankDetailslayout);
        districtSpinner = (Spinner) findViewById(R.id.spnr_distNameSpinner);
        branchSpinner = (Spinner) findViewById(R.id.spnr_branchSpinner);
        titleView = (TextView) findViewById(R.id.lbtv_NID);
        typeSpinner = (Spinner) findViewById(R.id.spnr_bankNameSpinner);
        billerLayout = (LinearLayout) findViewById(R.id.lid_billertypeLayout);
        branchLayout = (LinearLayout) findViewById(R.id.lid_branchNamelayout);
        referenceLayout = (LinearLayout) findViewById(R.id.lid_referencelayout);
        titleCopyField = (EditText) findViewById(R.id.etb_accCopyTitleField);
        submitButton = (MaterialButton) findViewById(R.id.lbtn_submitButton);
        appSettings = AppDataCache.getInstance();
        // Reads the cached account entries from the AppDataCache singleton.
        configList = appSettings.getAccountEntries();
        preferenceStore = new PreferenceStore(this);
        connectionChecker = new ConnectionHelper(this);
        progressBar = (ProgressBar) findViewById(R.id.pgb_progressBar);
    }

    /**
     * Mode set-up is additive: the biller block runs after the TrnType blocks and may override
     * hints and visibility they set.
     */
    private void configureViews() {
        if (isBiller)
            loadBillerInfo();
        if (getIntent().getStringExtra("TrnType").equals("08")) {
            typeSpinner.setVisibility(View.VISIBLE);
            districtSpinner.setVisibility(View.VISIBLE);
            branchSpinner.setVisibility(View.VISIBLE);
            bankDetailsLayout.setVisibility(View.VISIBLE);
            // The routing-number field cannot be typed into in "08" mode; it is filled only by the
            // branch listener in setupBankSelection.
            referenceField.setFocusableInTouchMode(false);
            nameLayout.setHint("Account Name");
            accountTitleField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
            routingLayout.setHint("Routing Number");
            accountTitleField.setFocusableInTouchMode(true);
            // Starts the bank request; setupBankSelection runs only after its response has filled
            // typeSpinner.
            loadBankList();
        } else if (getIntent().getStringExtra("TrnType").equals("07")) {
            nameLayout.setHint("Account Title");
            accountField.addTextChangedListener(cardNumberWatcher);
            // 15 characters is exactly four digits, a dash and ten digits, which is the length at
            // which cardNumberWatcher starts the title lookup.
            accountField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            // The phone input type keeps the dash that cardNumberWatcher inserts available on the
            // keypad.
            accountField.setInputType(InputType.TYPE_CLASS_PHONE);

        }
        if (isBiller) {
            titleView.setText("Biller Add");
            billerLayout.setVisibility(View.GONE);
            // The same watcher serves both modes and branches on isBiller, so in biller mode it
            // watches referenceField rather than accountField.
            referenceField.addTextChangedListener(cardNumberWatcher);
            branchLayout.setVisibility(View.GONE);
            bankDetailsLayout.setVisibility(View.VISIBLE);
            routingLayout.setHint("Reference Number");
            referenceField.setInputType(InputType.TYPE_CLASS_NUMBER);
            districtSpinner.setVisibility(View.VISIBLE);
            typeSpinner.setVisibility(View.VISIBLE);
            referenceLayout.setVisibility(View.VISIBLE);
        }
        if (getIntent().getStringExtra("TrnType").equals("11")) {
            titleView.setText("bKash Beneficiary Add");
            accountField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            accountLayout.setHint("bKash No (e.g. 01*********)");
            branchLayout.setVisibility(View.GONE);
            // The contact picker button is shown only for "11" and "15"; "13" hides it by leaving
            // its default visibility unchanged.
            contactsButton.setVisibility(View.VISIBLE);
            accountField.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The shared prefix watcher picks its toast text from TrnType, so one instance serves
            // "11", "13" and "15".
            accountField.addTextChangedListener(bkashNumberWatcher);

        }
        if (getIntent().getStringExtra("TrnType").equals("15")) {
            titleView.setText("Nagad Beneficiary Add");
            accountField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            accountLayout.setHint("Nagad No (e.g. 01*********)");
            branchLayout.setVisibility(View.GONE);
            contactsButton.setVisibility(View.VISIBLE);
            accountField.setInputType(InputType.TYPE_CLASS_NUMBER);
            accountField.addTextChangedListener(bkashNumberWatcher);
        }

        if (getIntent().getStringExtra("TrnType").equals("13")) {
            titleView.setText("TAP Beneficiary Add");
            accountField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            accountLayout.setHint("TAP No (e.g. 01*********)");
            branchLayout.setVisibility(View.GONE);
            accountField.setInputType(InputType.TYPE_CLASS_NUMBER);
            accountField.addTextChangedListener(bkashNumberWatcher);

        }
    }

    /**
     * Limits the height of a spinner's dropdown to {@code rowCount} rows of 42dp, at most 750px.
     *
     * @param spinner A pre-configured Spinner view.
     * @param rowCount number of rows the dropdown should fit
     */
    void limitDropdownHeight(Spinner spinner, int rowCount) {
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");

            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(spinner);

            // 42dp is converted to pixels for the current density, then multiplied by the row
            // count. At density 2.0 a row is 84px, so 6 rows give 504px and 9 rows give 756px,
            // which the next line caps to 750.
            int height = rowCount * ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics()));
            height = height > 750 ? 750 : height;
            popupWindow.setHeight(height);

        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }

    void showProgress() {
        // Setting "0" is what makes onBackPressed refuse to leave while a request is running.
        preferenceStore.putString("buttonAction", "0");
        progressBar.setVisibility(ProgressBar.VISIBLE);
        loadingImage.setVisibility(ImageView.VISIBLE);
    }

    void hideProgress() {
        // Setting "1" re-enables back navigation once the request callback finishes.
        preferenceStore.putString("buttonAction", "1");
        progressBar.setVisibility(ProgressBar.GONE);
        loadingImage.setVisibility(ImageView.GONE);
    }

    /**
     * Called only from loadBankList, after the bank adapter is set on typeSpinner. It installs the
     * typeSpinner listener, which in turn installs the district and branch listeners each time a
     * bank is chosen.
     */
    void setupBankSelection() {
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Biller branch: filters the full biller list down to the selected bill type and
                // rebuilds districtSpinner from the result.
                if (isBiller) {
                    if (position != 0) {
                        firstItemLabel = "Already Selected";
                    } else {
                        firstItemLabel = billTypeList.get(0).getName();
                    }

                    BillType type = (BillType) billTypeAdapter.getItem(position);
                    billTypeName = type.getName();
                    billTypeCode = type.getCode();
                    String billTypeSelected = billTypeName;
                    String billTypeCodeSelected = billTypeCode;
                    if (billerItems != null) {
                        // filteredBillers is reused between selections; billerItems is non-null
                        // once loadBillerInfo has run, and that is when the old filter result gets
                        // cleared.
                        filteredBillers.clear();
                    }
                    // Keeps billers whose type code equals the chosen type. For the "Select Biller
                    // Type" header (code "00"), this keeps only entries whose code is "00".
                    for (int j = 0; j < billerList.size(); j++) {
                        if (billerList.get(j).getBillTypeCode().equals(billTypeCode)) {
                            filteredBillers.add(new BillerInfo(billerList.get(j).getBillerName(), billerList.get(j).getBillerId(), billerList.get(j).getBillTypeCode(), billerList.get(j).getSuggestion(), billerList.get(j).getReferenceRegex(), billerList.get(j).getReferenceMatch()));
                        }
                    }

                    // billerItems and billerAdapter are replaced together, because
                    // BillerRowAdapter reads billerItems by position.
                    billerItems = filteredBillers.toArray(new BillerInfo[filteredBillers.size()]);
                    limitDropdownHeight(districtSpinner, billerItems.length);
                    billerAdapter = new BillerRowAdapter(getBaseContext(), R.layout.simplerowlayout, billerItems, districtSpinner);
                    districtSpinner.setAdapter(billerAdapter);

                } else if (!isBiller && getIntent().getStringExtra("TrnType").equals("08")) {
                    referenceField.setText("");
                    if (position != 0) {
                        firstItemLabel = "Already Selected";
                    } else {
                        firstItemLabel = bankNames.get(0).getBankName();
                    }

                    BankItem bank = (BankItem) bankAdapter.getItem(position);
                    bankName = bank.getBankName().trim();
                    String bName = bankName;
                    if (districtItems != null) {
                        districtNames.clear();
                    }
                    // Exact (case-sensitive) bank-name match over every routing row, so each
                    // branch of the bank contributes its district once.
                    for (int j = 0; j < routingRows.size(); j++) {
                        if (routingRows.get(j).getBankName().equals(bankName)) {
                            districtNames.add(new BankItem(routingRows.get(j).getDistrictName(), true));
                        }
                    }
                    // Sorting by name, ignoring case, puts repeated district names next to each
                    // other, which the set below relies on.
                    Collections.sort(districtNames, new Comparator<BankItem>() {
                        public int compare(BankItem o1, BankItem o2) {
                            return o1.getDistrictName().compareToIgnoreCase(o2.getDistrictName());
                        }
                    });

                    // The comparator returns 0 for names equal ignoring case and 1 otherwise, so
                    // every new item lands after all others and insertion order is kept. Each
                    // insertion walks right down to the most recently added item, so a repeat of
                    // the previous name is always dropped. For example, sorted "Alpha", "alpha",
                    // "Beta" becomes "Alpha", "Beta".
                    final Set<BankItem> dtNames = new TreeSet(new Comparator<BankItem>() {
                        public int compare(BankItem o1, BankItem o2) {
                            if (o1.getDistrictName().equalsIgnoreCase(o2.getDistrictName()))
                                return 0;
                            return 1;
                        }
                    });
                    // The header is added after sorting so it stays at position 0, the position
                    // the spinner row highlight and checkFormFields treat as "nothing chosen".
                    districtNames.add(0, new BankItem("Select District", true));
                    dtNames.addAll(districtNames);

                    ArrayList<BankItem> uniqueBanks = new ArrayList<>(dtNames);
                    districtItems = uniqueBanks.toArray(new BankItem[uniqueBanks.size()]);
                    limitDropdownHeight(districtSpinner, districtItems.length);
                    districtAdapter = new BankRowAdapter(getBaseContext(), R.layout.simplerowlayout, districtItems, districtSpinner);
                    districtSpinner.setAdapter(districtAdapter);

                    // A fresh listener replaces the previous one on every bank change, so it
                    // always filters against the current bankName.
                    districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // A district change invalidates any routing number from an earlier
                            // branch choice.
                            referenceField.setText("");
                            BankItem district = (BankItem) districtAdapter.getItem(position);
                            districtName = district.getDistrictName();
                            String distName = districtName;
                            if (branchItems != null) {
                                branchNames.clear();
                            }
                            // Branches must match both the chosen district and the chosen bank
                            // exactly.
                            for (int j = 0; j < routingRows.size(); j++) {
                                if (routingRows.get(j).getDistrictName().equals(districtName) && routingRows.get(j).getBankName().equals(bankName)) {
                                    branchNames.add(new BankItem(routingRows.get(j).getBranchName(), false, true));
                                }
                            }
                            Collections.sort(branchNames, new Comparator<BankItem>() {
                                public int compare(BankItem o1, BankItem o2) {
                                    return o1.getBranchName().compareToIgnoreCase(o2.getBranchName());
                                }
                            });

                            // Uses the same adjacent-duplicate removal as the district list, after
                            // sorting branch names while ignoring case.
                            final Set<BankItem> brNames = new TreeSet(new Comparator<BankItem>() {
                                public int compare(BankItem o1, BankItem o2) {
                                    if (o1.getBranchName().equalsIgnoreCase(o2.getBranchName()))
                                        return 0;
                                    return 1;
                                }
                            });
                            branchNames.add(0, new BankItem("Select Branch", false, true));
                            brNames.addAll(branchNames);

                            ArrayList<BankItem> uniqueBranches = new ArrayList<>(brNames);
                            branchItems = uniqueBranches.toArray(new BankItem[uniqueBranches.size()]);
                            limitDropdownHeight(branchSpinner, branchItems.length);
                            branchAdapter = new BankRowAdapter(getBaseContext(), R.layout.simplerowlayout, branchItems, branchSpinner);
                            branchSpinner.setAdapter(branchAdapter);

                            // Picks the routing number for the chosen bank, district and branch
                            // triple.
                            branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    BankItem branch = (BankItem) branchAdapter.getItem(position);
                                    branchName = branch.getBranchName();
                                    String brName = branchName;
                                    if (position > 0) {
                                        // Scans all rows; if several rows match the triple, the
                                        // last one's routing number stays in the field.
                                        for (int j = 0; j < routingRows.size(); j++) {
                                            if (routingRows.get(j).getBankName().equals(bankName) && routingRows.get(j).getDistrictName().equals(districtName) && routingRows.get(j).getBranchName().equals(branchName)) {
                                                referenceField.setText(routingRows.get(j).getRoutingNumber());

                                            }
                                        }
                                    } else {
                                        // The header row clears the routing number, so
                                        // checkFormFields' branch check and an empty routing field
                                        // go together.
                                        referenceField.setText("");

                                    }
                                }

                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                        }

                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }


            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
    }

    /**
     * Spinner adapter for bank, district and branch rows; it keeps its own items array alongside
     * the one passed to ArrayAdapter.
     */
    public class BankRowAdapter extends ArrayAdapter {
        BankItem[] items;
        Spinner spinner;

        public BankRowAdapter(Context context, int textViewResourceId, BankItem[] objects, Spinner spin) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.spinner = spin;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createRowView(position, convertView, parent, true);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return createRowView(position, convertView, parent, false);
        }

        /**
         * Inflates a new row on every call instead of reusing convertView. The text comes from
         * whichever name is non-null, with branch overriding district and district overriding
         * bank, because each later setText wins.
         */
        public View createRowView(int position, View convertView, ViewGroup parent, boolean isDropDownViewRequested) {
            LayoutInflater inflater = BeneficiaryAdd.this.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.simplerowlayout, parent, false);
            TextView rowTextView = (TextView) rowView.findViewById(R.id.txv_cardName);
            if (this.items[position].getBankName() != null) {
                rowTextView.setText(this.items[position].getBankName());
            }

            if (this.items[position].getDistrictName() != null) {
                rowTextView.setText(this.items[position].getDistrictName());
            }
            if (this.items[position].getBranchName() != null) {
                rowTextView.setText(this.items[position].getBranchName());
            }

            // rowIcon is the activity's field, so it is overwritten by every row built and only
            // refers to the last one.
            rowIcon = (ImageView) rowView.findViewById(R.id.imv_itemImageView);
            if (isDropDownViewRequested) {
                // In the dropdown, only the currently selected non-header row gets the tinted
                // background and check mark; position 0 is never highlighted. The closed spinner
                // row always shows the arrow icon instead.
                if (position <= 0 || position != this.spinner.getSelectedItemPosition()) {
                    rowView.setBackgroundColor(Color.WHITE);
                    rowIcon.setImageResource(android.R.color.transparent);
                } else {
                    rowView.setBackgroundColor(BeneficiaryAdd.this.getResources().getColor(R.color.blue_alpha_100));
                    rowIcon.setImageDrawable(BeneficiaryAdd.this.getResources().getDrawable(R.drawable.ic_check_mark_icon));
                }
            } else {
                rowIcon.setImageDrawable(BeneficiaryAdd.this.getResources().getDrawable(R.drawable.uparrowicon));
            }
            return rowView;
        }
    }

    /**
     * Same row layout as BankRowAdapter, but for billers; it ignores its objects argument and
     * reads billerItems.
     */
    public class BillerRowAdapter extends ArrayAdapter {
        Spinner spinner;

        public BillerRowAdapter(Context context, int textViewResourceId, BillerInfo[] objects, Spinner spin) {
            super(context, textViewResourceId, objects);
            this.spinner = spin;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createRowView(position, convertView, parent, true);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return createRowView(position, convertView, parent, false);
        }

        public View createRowView(int position, View convertView, ViewGroup parent, boolean isDropDownViewRequested) {
            LayoutInflater inflater = BeneficiaryAdd.this.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.simplerowlayout, parent, false);
            TextView rowTextView = (TextView) rowView.findViewById(R.id.txv_cardName);
            // Indexes billerItems, so this is only correct while billerItems is the array this
            // adapter was built with, which is why the two are always assigned side by side.
            rowTextView.setText(billerItems[position].getBillerName());
            rowIcon = (ImageView) rowView.findViewById(R.id.imv_itemImageView);
            if (isDropDownViewRequested) {
                if (position <= 0 || position != this.spinner.getSelectedItemPosition()) {
                    rowView.setBackgroundColor(Color.WHITE);
                    rowIcon.setImageResource(android.R.color.transparent);
                } else {
                    rowView.setBackgroundColor(BeneficiaryAdd.this.getResources().getColor(R.color.blue_alpha_100));
                    rowIcon.setImageDrawable(BeneficiaryAdd.this.getResources().getDrawable(R.drawable.ic_check_mark_icon));
                }
            } else {
                rowIcon.setImageDrawable(BeneficiaryAdd.this.getResources().getDrawable(R.drawable.uparrowicon));
            }
            return rowView;
        }
    }

    /**
     * Bill-type counterpart of BillerRowAdapter; rows are read from billTypeItems by position.
     */
    public class BillTypeRowAdapter extends ArrayAdapter {
        Spinner spinner;

        public BillTypeRowAdapter(Context context, int textViewResourceId, BillType[] objects, Spinner spin) {
            super(context, textViewResourceId, objects);
            this.spinner = spin;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createRowView(position, convertView, parent, true);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return createRowView(position, convertView, parent, false);
        }

        public View createRowView(int position, View convertView, ViewGroup parent, boolean isDropDownViewRequested) {
            LayoutInflater inflater = BeneficiaryAdd.this.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.simplerowlayout, parent, false);
            TextView rowTextView = (TextView) rowView.findViewById(R.id.txv_cardName);
            // Relies on billTypeItems being the array passed to this adapter when loadBillerInfo
            // created it.
            rowTextView.setText(billTypeItems[position].getName());
            rowIcon = (ImageView) rowView.findViewById(R.id.imv_itemImageView);
            if (isDropDownViewRequested) {
                if (position <= 0 || position != this.spinner.getSelectedItemPosition()) {
                    rowView.setBackgroundColor(Color.WHITE);
                    rowIcon.setImageResource(android.R.color.transparent);
                } else {
                    rowView.setBackgroundColor(BeneficiaryAdd.this.getResources().getColor(R.color.blue_alpha_100));
                    rowIcon.setImageDrawable(BeneficiaryAdd.this.getResources().getDrawable(R.drawable.ic_check_mark_icon));
                }
            } else {
                rowIcon.setImageDrawable(BeneficiaryAdd.this.getResources().getDrawable(R.drawable.uparrowicon));
            }
            return rowView;
        }
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass call so a logout callback arriving while paused takes the
        // toast-and-redirect path.
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        // The session timer is restarted on every resume and every user interaction, so an active
        // user does not hit the session timeout.
        dialogHelper.resetSessionTimer(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        dialogHelper.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }

    // Formats account numbers as XXXX-... and looks up the title once the number is complete
    private TextWatcher cardNumberWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Biller mode watches referenceField; a card number counts as complete at exactly 16
            // characters.
            if (isBiller) {
                String reference = referenceField.getText().toString();
                if (reference.length() == 16) {
                    progressBar.setVisibility(View.VISIBLE);
                    accountNumber = reference;
                    // The field is locked while the lookup runs; fetchAccountDetails' success
                    // handler makes it touch-focusable again.
                    referenceField.setFocusableInTouchMode(false);
                    inputMethodManager.hideSoftInputFromWindow(referenceField.getWindowToken(), 0);
                    fetchAccountDetails();
                } else {
                    // Any length other than 16 clears the looked-up name and the beneficiary name,
                    // so a stale title cannot survive an edited number.
                    titleCopyField.setText("");
                    beneficiaryNameField.setText("");
                }
            } else {
                String number = accountField.getText().toString();
                // Typing the fourth digit appends a dash: "1234" becomes "1234-". After a
                // backspace removes the dash, start is 4, so the dash is not re-added and deletion
                // works. setText re-enters this watcher with the new text.
                if (number.length() == 4 && start != 4 && !number.contains("-")) {
                    number = number + "-";
                    accountField.setText(number);
                    accountField.setSelection(accountField.getText().length());
                }
                // Five characters without a dash (for example "12345" after removing the dash and
                // typing on) become "1234-5".
                if (number.length() == 5 && !number.contains("-")) {
                    char c = number.charAt(4);
                    number = number.substring(0, 4) + "-" + c;
                    accountField.setText(number);
                    accountField.setSelection(accountField.getText().length());
                }
                // At 15 characters with the dash at index 4, for example "1234-5678901234", the
                // title lookup starts. A 15-character string without that dash only gets a toast.
                if (number.length() == 15) {
                    char c = number.charAt(4);
                    if (c == '-') {
                        progressBar.setVisibility(View.VISIBLE);
                        accountNumber = number;
                        inputMethodManager.hideSoftInputFromWindow(accountField.getWindowToken(), 0);
                        fetchAccountDetails();
                    } else {
                        Toast.makeText(BeneficiaryAdd.this, "Enter valid account number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any length other than 15 clears the title and beneficiary name, keeping them
                    // tied to a complete number.
                    accountTitleField.setText("");
                    beneficiaryNameField.setText("");
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String typed = s.toString();
            // Handles fourteen characters without a dash, such as pasted digits, by inserting one
            // after the fourth; the 15-character result then triggers the lookup through
            // onTextChanged.
            if (!isBiller && typed.length() == 14 && !typed.contains("-")) {
                typed = typed.substring(0, 4) + "-" + (typed.substring(4));
                accountField.setText(typed);
                accountField.setSelection(accountField.getText().length());
            }

        }
    };

    // Clears the field when the first three digits are not a known mobile prefix
    private TextWatcher bkashNumberWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String number = accountField.getText().toString();
            // Checked only when the third character is inserted (before == 0), so deleting back to
            // three characters is not rechecked. Prefixes 013 through 019 are accepted; anything
            // else, such as "012", empties the field.
            if (number.length() == 3 && before == 0) {
                if (!(number.equals("017") || number.equals("018") || number.equals("019"))) {
                    if (!(number.equals("015") || number.equals("013") || number.equals("014") || number.equals("016"))) {
                        // Clearing the text re-enters this watcher with an empty string, which the
                        // length test ignores.
                        accountField.setText("");
                        if (getIntent().getStringExtra("TrnType").equals("13")) {
                            Toast.makeText(BeneficiaryAdd.this, "Enter Valid TAP Account Number", Toast.LENGTH_SHORT).show();
                        }
                        else if (getIntent().getStringExtra("TrnType").equals("15")) {
                            Toast.makeText(BeneficiaryAdd.this, "Enter Valid Nagad Account Number", Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(BeneficiaryAdd.this, "Enter Valid bKash Account Number", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Posts a new beneficiary with id "0". Every type sends trn_type, name, account_no and
     * req_type_code; only "08" and "07" add the receiver fields.
     */
    void submitBeneficiary() {
        {
            requestParams.clear();
            requestParams.add(new BasicNameValuePair("trn_type", getIntent().getStringExtra("TrnType")));
            requestParams.add(new BasicNameValuePair("beneficiary_id", "0"));
            requestParams.add(new BasicNameValuePair("name", beneficiaryNameField.getText().toString().trim()));
            requestParams.add(new BasicNameValuePair("account_no", accountField.getText().toString().trim()));
            // For "08", the routing number comes from referenceField, filled by the branch
            // listener, and the bank, district and branch names come from the spinner selections.
            if (getIntent().getStringExtra("TrnType").equals("08")) {
                requestParams.add(new BasicNameValuePair("rcvr_name", accountTitleField.getText().toString()));
                requestParams.add(new BasicNameValuePair("rcvr_rt_no", referenceField.getText().toString()));
                requestParams.add(new BasicNameValuePair("rcvr_brn_name", branchName));
                requestParams.add(new BasicNameValuePair("rcvr_dist_name", districtName));
                requestParams.add(new BasicNameValuePair("rcvr_bank_name", bankName));

            } else if (getIntent().getStringExtra("TrnType").equals("07")) {
                requestParams.add(new BasicNameValuePair("rcvr_name", accountTitleField.getText().toString().trim()));
                requestParams.add(new BasicNameValuePair("rcvr_rt_no", ""));
                requestParams.add(new BasicNameValuePair("rcvr_brn_name", ""));
                requestParams.add(new BasicNameValuePair("rcvr_dist_name", ""));
                requestParams.add(new BasicNameValuePair("rcvr_bank_name", ""));
            }
            requestParams.add(new BasicNameValuePair("req_type_code", "01"));

            apiClient.PostForReqData(AppConfig.baseUrl + "beneficiary/add_beneficiary_account", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                public void showProgressbar() {
                    BeneficiaryAdd.this.showProgress();
                }

                public void hideProgressbar() {
                    BeneficiaryAdd.this.hideProgress();
                }

                // Any success response shows the fixed message; the body is not read. Done returns
                // RESULT_OK to the caller.
                public void getResponse(String response) {

                    successMessage = "Beneficiary Added Successfully";

                    AlertDialog.Builder builder = new AlertDialog.Builder(BeneficiaryAdd.this);
                    builder.setTitle("Success");
                    builder.setIcon(R.drawable.ic_done_black_24dp);
                    builder.setMessage(successMessage).setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    builder.create().show();

                }

                @Override
                public void needToLogOut() {
                    if (isResumed) {
                        SweetAlertDialog dialogue = new SweetAlertDialog(BeneficiaryAdd.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Failed")
                                .setContentText("<p>"+BeneficiaryAdd.this.getResources().getString(R.string.session_expired)+"</p>")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        sDialog.dismiss();
                                        startActivity(new Intent(BeneficiaryAdd.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        finish();
                                    }
                                });
                        dialogue.setCancelable(false);
                        dialogue.show();
                    } else {
                        Toast.makeText(BeneficiaryAdd.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(BeneficiaryAdd.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                }

                // The server's error text is shown as is, and Done returns RESULT_CANCELED and
                // closes the screen.
                public void getErrorResponse(String errorResponse, String errorType) {

                    AlertDialog.Builder errorAlert = new AlertDialog.Builder(BeneficiaryAdd.this);
                    errorAlert.setTitle("Attention!");
                    errorAlert.setIcon(R.drawable.icon_warning);
                    errorAlert.setMessage(errorResponse).setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                    errorAlert.create().show();

                }
            });
        }
    }

    /**
     * Registers the chosen biller with the trimmed reference captured in the submit handler and
     * the bill type and biller id from the last biller selection.
     */
    void submitBillerRegister() {
        {
            requestParams.clear();
            requestParams.add(new BasicNameValuePair("name", beneficiaryNameField.getText().toString()));
            requestParams.add(new BasicNameValuePair("reference_no", referenceNumber));
            requestParams.add(new BasicNameValuePair("bill_type_code", billTypeSelected));
            requestParams.add(new BasicNameValuePair("biller_id", billerId));
            // The address is a tag followed by the URL, the same form loadBillerInfo uses; it is
            // passed to the client unchanged.
            apiClient.PostForReqData("billerRegister}" + AppConfig.baseUrl + "api_bills_pay/billerRegister", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                public void showProgressbar() {
                    BeneficiaryAdd.this.showProgress();
                }

                public void hideProgressbar() {
                    BeneficiaryAdd.this.hideProgress();
                }

                public void getResponse(String response) {
                    try {
                        // The success text comes from the response's MESSAGE key. If it is missing
                        // or the body is not JSON, no dialog appears and the screen stays open.
                        successMessage = (new JSONObject(response)).getString("MESSAGE");

                        AlertDialog.Builder builder = new AlertDialog.Builder(BeneficiaryAdd.this);
                        builder.setTitle("Success");
                        builder.setIcon(R.drawable.ic_done_black_24dp);
                        builder.setMessage(successMessage).setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        builder.create().show();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                // Session expiry is handled the same way as in submitBeneficiary.
                @Override
                public void needToLogOut() {
                    if (isResumed) {
                        SweetAlertDialog dialogue = new SweetAlertDialog(BeneficiaryAdd.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Failed")
                                .setContentText("<p>"+BeneficiaryAdd.this.getResources().getString(R.string.session_expired)+"</p>")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        sDialog.dismiss();
                                        startActivity(new Intent(BeneficiaryAdd.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        finish();
                                    }
                                });
                        dialogue.setCancelable(false);
                        dialogue.show();
                    } else {
                        Toast.makeText(BeneficiaryAdd.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(BeneficiaryAdd.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                }

                public void getErrorResponse(String errorResponse, String errorType) {

                    AlertDialog.Builder errorAlert = new AlertDialog.Builder(BeneficiaryAdd.this);
                    errorAlert.setTitle("Attention!");
                    errorAlert.setIcon(R.drawable.icon_warning);
                    // Failure text is prefixed so the user can tell a registration failure from
                    // other errors.
                    errorAlert.setMessage("Biller register failed.  " + errorResponse).setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            setResult(RESULT_CANCELED);
                        }
                    });
                    errorAlert.create().show();

                }
            });
        }
    }

    /**
     * Looks up the holder name for accountNumber, sending type "card" in biller mode and "account"
     * otherwise. The watcher sets accountNumber right before calling this.
     */
    void fetchAccountDetails() {


        requestParams.clear();
        requestParams.add(new BasicNameValuePair("acc_number", accountNumber));
        requestParams.add(new BasicNameValuePair("req_type_code", "01"));
        requestParams.add(new BasicNameValuePair("type", isBiller ? "card" : "account"));

        apiClient.PostForReqData(AppConfig.baseUrl + "info_pull/get_account_details", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            public void showProgressbar() {
                BeneficiaryAdd.this.showProgress();
            }

            public void hideProgressbar() {
                BeneficiaryAdd.this.hideProgress();
            }

            public void getResponse(String response) {
                try {
                    // Biller responses carry the name at data[0].name, others at
                    // accountInfo.accName. A missing key throws, which is caught, leaving the
                    // title fields empty, so checkFormFields keeps blocking submission.
                    responseJson = new JSONObject(response);
                    if (isBiller) {
                        accountName = responseJson.getJSONArray("data").getJSONObject(0).getString("name");
                    } else {
                        JSONObject responseJsonInner = responseJson.optJSONObject("accountInfo");
                        accountName = responseJsonInner.getString("accName");
                    }
                    // The name fills both title fields; checkFormFields reads accountTitleField,
                    // so this is what unlocks submission for "07" and biller entries.
                    accountTitleField.setText(accountName);
                    titleCopyField.setText(accountName);
                    // Re-enables typing in the fields locked during the biller lookup.
                    beneficiaryNameField.setFocusableInTouchMode(true);
                    referenceField.setFocusableInTouchMode(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void needToLogOut() {
                if (isResumed) {
                    SweetAlertDialog dialogue = new SweetAlertDialog(BeneficiaryAdd.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>"+BeneficiaryAdd.this.getResources().getString(R.string.session_expired)+"</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    sDialog.dismiss();
                                    startActivity(new Intent(BeneficiaryAdd.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            });
                    dialogue.setCancelable(false);
                    dialogue.show();
                } else {
                    Toast.makeText(BeneficiaryAdd.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(BeneficiaryAdd.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }
            }

            public void getErrorResponse(String errorResponse, String errorType) {

                AlertDialog.Builder errorAlert = new AlertDialog.Builder(BeneficiaryAdd.this);
                errorAlert.setTitle("Attention!");
                errorAlert.setIcon(R.drawable.icon_warning);
                // On a lookup error, Done closes the whole screen rather than letting the user
                // retype the number.
                errorAlert.setMessage(errorResponse).setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                errorAlert.create().show();

            }
        });
    }

    /**
     * Fetches bill types and billers in one request, then fills typeSpinner with the types and
     * districtSpinner with the billers, each with a header row at position 0.
     */
    void loadBillerInfo() {
        requestParams.clear();

        apiClient.PostForReqData("billerRegisterInfo}" + AppConfig.baseUrl + "api_bills_pay/getBillerInfo", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            public void showProgressbar() {
                BeneficiaryAdd.this.showProgress();
            }

            public void hideProgressbar() {
                BeneficiaryAdd.this.hideProgress();
            }

            public void getResponse(String response) {
                try {
                    responseJson = new JSONObject(response);
                    JSONArray billTypes = responseJson.getJSONArray("billTypeInfo");
                    billTypeList.clear();
                    // The header gets code "00" so position 0 can never be mistaken for a real
                    // type.
                    billTypeList.add(new BillType("00", "Select Biller Type"));
                    for (int i = 0; i < billTypes.length(); i++) {
                        JSONObject currentBill = billTypes.getJSONObject(i);
                        String billCode = currentBill.getString("billTypecode");
                        String billName = currentBill.getString("billTypeName");
                        billTypeList.add(new BillType(billCode, billName));
                    }
                    JSONArray responseBillerList = responseJson.optJSONArray("billerInfo");
                    // The biller header is added at index 0 with the seven-argument constructor,
                    // while the copies below use the six-argument one.
                    billerList.add(new BillerInfo("0", "Select Biller Name", "0", "00", "", "", ""));
                    for (int i = 0; i < responseBillerList.length(); i++) {
                        JSONObject currentBiller = responseBillerList.getJSONObject(i);
                        String status;
                        String billTypeCode = currentBiller.getString("billTypeCode");
                        // Keeps only billers whose type equals the first real bill type (index 1,
                        // after the header). With no bill types, get(1) throws and the catch
                        // leaves both spinners empty.
                        if (billTypeCode.equals(billTypeList.get(1).getCode())) {
                            String billerId = currentBiller.getString("billerId");
                            String billerName = currentBiller.getString("billerName");
                            String typeCode = currentBiller.getString("billTypeCode");
                            String suggestion = currentBiller.getString("suggestion");
                            String refRegEx = currentBiller.getString("referenceRegex");
                            String refMatch = currentBiller.getString("referenceMatch");
                            status = "acc_no";
                            billerList.add(new BillerInfo(billerId, billerName, status, typeCode, suggestion, refRegEx, refMatch));
                        }
                    }

                    // Copies the header and all types into billTypeListWithHeader, which becomes
                    // billTypeItems for BillTypeRowAdapter.
                    for (int i = 0; i < billTypeList.size(); i++) {
                        billTypeListWithHeader.add(new BillType(billTypeList.get(i).getCode(), billTypeList.get(i).getName()));
                    }
                    billTypeItems = billTypeListWithHeader.toArray(new BillType[billTypeListWithHeader.size()]);
                    limitDropdownHeight(typeSpinner, billTypeItems.length);
                    billTypeAdapter = new BillTypeRowAdapter(getBaseContext(), R.layout.simplerowlayout, billTypeItems, typeSpinner);
                    typeSpinner.setAdapter(billTypeAdapter);
                    billerList.get(0).getSuggestion();

                    // Copies every kept biller, header included, through the six-argument
                    // constructor into billerListCopy.
                    for (int k = 0; k < billerList.size(); k++) {
                        billerListCopy.add(new BillerInfo(billerList.get(k).getBillerName(), billerList.get(k).getBillerId(), billerList.get(k).getBillTypeCode(), billerList.get(k).getSuggestion(), billerList.get(k).getReferenceRegex(), billerList.get(k).getReferenceMatch()));
                    }

                    // billerItems is assigned before the adapter is built, because
                    // BillerRowAdapter reads it by position.
                    billerItems = billerListCopy.toArray(new BillerInfo[billerListCopy.size()]);
                    limitDropdownHeight(districtSpinner, billerItems.length);
                    billerAdapter = new BillerRowAdapter(getBaseContext(), R.layout.simplerowlayout, billerItems, districtSpinner);
                    districtSpinner.setAdapter(billerAdapter);

                } catch (
                        Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Session expiry is handled as in the other request callbacks.
            @Override
            public void needToLogOut() {
                if (isResumed) {
                    SweetAlertDialog dialogue = new SweetAlertDialog(BeneficiaryAdd.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>"+BeneficiaryAdd.this.getResources().getString(R.string.session_expired)+"</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    sDialog.dismiss();
                                    startActivity(new Intent(BeneficiaryAdd.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            });
                    dialogue.setCancelable(false);
                    dialogue.show();
                } else {
                    Toast.makeText(BeneficiaryAdd.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(BeneficiaryAdd.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }
            }

            public void getErrorResponse(String errorResponse, String errorType) {

                AlertDialog.Builder errorAlert = new AlertDialog.Builder(BeneficiaryAdd.this);
                errorAlert.setTitle("Attention!");
                errorAlert.setIcon(R.drawable.icon_warning);
                // On error, Done closes the screen, since the biller form cannot work without this
                // data.
                errorAlert.setMessage(errorResponse).setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                errorAlert.create().show();

            }
        });
    }

    /**
     * Fetches every bank branch with its district and routing number, fills typeSpinner with
     * unique bank names, then calls setupBankSelection to wire the cascade.
     */
    void loadBankList() {
        requestParams.clear();
        apiClient.PostForReqData(AppConfig.baseUrl + "beneficiary/get_other_bank_list", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            public void showProgressbar() {
                BeneficiaryAdd.this.showProgress();
            }

            public void hideProgressbar() {
                BeneficiaryAdd.this.hideProgress();
            }

            public void getResponse(String response) {
                try {
                    JSONArray responseJson = new JSONArray(response);
                    routingRows.clear();
                    // The header row gives "Select Bank" at position 0 of the bank list and acts
                    // as a placeholder row in routingRows.
                    routingRows.add(new BankItem("Select District", "Select Branch", "Select Bank", "Routing Number"));
                    for (int i = 0; i < responseJson.length(); i++) {
                        currentBankJson = responseJson.getJSONObject(i);
                        String distName = currentBankJson.getString("distName");
                        String brName = currentBankJson.getString("brnName");
                        String bankName = currentBankJson.getString("bankName");
                        String routingNo = currentBankJson.getString("routingNumber");
                        routingRows.add(new BankItem(distName, brName, bankName, routingNo));
                    }
                    // Bank names are taken from every row, header first, in response order.
                    for (int i = 0; i < routingRows.size(); i++) {
                        bankNames.add(new BankItem(routingRows.get(i).getBankName()));
                    }

                    // The same order-keeping comparator as the district list; because this list is
                    // not sorted, only a bank name equal to the one just added is sure to be
                    // dropped.
                    final Set<BankItem> bnNames = new TreeSet(new Comparator<BankItem>() {
                        public int compare(BankItem o1, BankItem o2) {
                            if (o1.getBankName().equalsIgnoreCase(o2.getBankName()))
                                return 0;
                            return 1;
                        }
                    });
                    bnNames.addAll(bankNames);

                    ArrayList<BankItem> uniqueBanks = new ArrayList<>(bnNames);
                    bankItems = uniqueBanks.toArray(new BankItem[uniqueBanks.size()]);
                    limitDropdownHeight(typeSpinner, bankItems.length);
                    bankAdapter = new BankRowAdapter(getBaseContext(), R.layout.simplerowlayout, bankItems, typeSpinner);
                    typeSpinner.setAdapter(bankAdapter);
                    // Called only after typeSpinner has its adapter, since the selection listener
                    // reads bankAdapter.
                    setupBankSelection();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void needToLogOut() {
                if (isResumed) {
                    SweetAlertDialog dialogue = new SweetAlertDialog(BeneficiaryAdd.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>"+BeneficiaryAdd.this.getResources().getString(R.string.session_expired)+"</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    sDialog.dismiss();
                                    startActivity(new Intent(BeneficiaryAdd.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            });
                    dialogue.setCancelable(false);
                    dialogue.show();
                } else {
                    Toast.makeText(BeneficiaryAdd.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(BeneficiaryAdd.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }
            }

            public void getErrorResponse(String errorResponse, String errorType) {

                AlertDialog.Builder errorAlert = new AlertDialog.Builder(BeneficiaryAdd.this);
                errorAlert.setTitle("Attention!");
                errorAlert.setIcon(R.drawable.icon_warning);
                // A failed bank list closes this screen, clears the whole AppDataCache singleton
                // and starts EBLSKYActivity, without clearing the task.
                errorAlert.setMessage("Failed to fetch data.  " + errorResponse).setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BeneficiaryAdd.this.finish();
                        AppDataCache.getInstance().clearAll();
                        Intent intent = new Intent(getBaseContext(), EBLSKYActivity.class);
                        BeneficiaryAdd.this.startActivity(intent);
                    }
                });
                errorAlert.create().show();

            }
        });
    }
}
