/*
 * Builds a complaint email from a form and hands it to an email app through a chooser. onCreate
 * wires the views, prefills the user id from PreferenceStore and the name and mobile number from
 * the first cached account, and sets the date field to today. The date picker can change that
 * date, but not to a day after today. On submit the spinner and fields are checked in a fixed
 * order; the first failure stops the submission. Otherwise the fields are joined into a labelled
 * body, sent as an ACTION_SEND with the recipient taken from the "to" TextView, and the activity
 * closes.
 */
package com.zenneto.tbl.offline.contactcenter;

import com.zenneto.tbl.R;

import storage.PreferenceStore;
import data.AccountDetails;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.auth.DialogHelper;
import app.auth.AppDataCache;

import adapters2.StringSpinnerAdapter;

public class ComplaintEmailActivity extends AppCompatActivity {
    /**
     * Index 0 is a placeholder prompt. The submit handler rejects position 0, so only the last
     * three entries can become the email subject.
     */
    String[] compaintTypes = { "Select Complaint Type","Acme-Pay Service", "Acme-Pay Dispute", "Others"};
    TextView toAddressText,dateTV;
    EditText fullName,editTextAccountNo,editTextDescription,editTextMobileNo,editTextUserId;
    Button submitButton;
    ImageButton dateBtn;
    Spinner complaintTypeSpinner;
    PreferenceStore prefStore;
    ImageView backButton;
    LinearLayout layout;
    SimpleDateFormat dateFormatter;
    AccountDetails defaultAccount;
    String date;
    DialogHelper sessionChecker = new DialogHelper();
    private void setupDateButton(){
        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

    }
    // shows a date picker that does not allow future dates
    private   void showDatePicker(){
        // Captures the moment the picker opens. It is used both as the dialog's maximum date and,
        // through the listener, as the holder of the chosen date.
        Calendar newCalendar= Calendar.getInstance();
        int year=newCalendar.get(Calendar.YEAR);
        int month=newCalendar.get(Calendar.MONTH);
        int day=newCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog=new DatePickerDialog(findViewById(R.id.date).getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                newCalendar.set(Calendar.YEAR, selectedYear);
                newCalendar.set(Calendar.MONTH, selectedMonth);
                newCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                String recordDate = "yyyy-MM-dd";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(recordDate, Locale.getDefault());
                // Formats as year-month-day. For example, choosing March 5, 2024 gives
                // "2024-03-05" in the date field.
                String dateString = simpleDateFormat.format(newCalendar.getTime());
                dateTV.setText(dateString);

            }
        }, day, month,year);
        // The maximum is set from newCalendar before any selection, so the latest selectable day
        // is today.
        datePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());

        // Sets the dialog to show today's date before it is displayed.
        datePickerDialog.updateDate(year,month,day);
        datePickerDialog.show();
    }


    //set system current date into date textview
    private void setCurrentDate(){
        Calendar newCalendar= Calendar.getInstance();
        // Uses the same pattern as the picker, so the prefilled value and any picked value have
        // the same shape.
        dateFormatter=new SimpleDateFormat("yyyy-MM-dd");
        date=dateFormatter.format(newCalendar.getTime());
        dateTV.setText(date);
    }

    public void initViews()
    {

        TextView mainNav=(TextView)findViewById(R.id.main_nav);
        mainNav.setText("Email Feedback");
        submitButton= (Button)findViewById(R.id.btn_signIn);
        toAddressText=(TextView)findViewById(R.id.to);
        complaintTypeSpinner=(Spinner) findViewById(R.id.complaint_type);
        fullName=(EditText)findViewById(R.id.fullName);
        editTextAccountNo=(EditText)findViewById(R.id.accountNo);
        editTextDescription=(EditText)findViewById(R.id.description);
        editTextMobileNo=(EditText)findViewById(R.id.mobileNo);
        editTextUserId=(EditText)findViewById(R.id.ret_user_name);
        dateTV=(TextView)findViewById(R.id.date);
        dateBtn=(ImageButton)findViewById(R.id.date_button);


        // Passes the number of entries (4) so the dropdown is sized for all of them.
        limitSpinnerHeight(complaintTypeSpinner, compaintTypes.length);

        StringSpinnerAdapter adapter=new StringSpinnerAdapter(this,R.layout.spinner_layout, compaintTypes ,complaintTypeSpinner);
        complaintTypeSpinner.setAdapter(adapter);
        // Auto-inserts a dash after the fourth character of the account number; see
        // accountTextWatcher.
        editTextAccountNo.addTextChangedListener(accountTextWatcher);
    }
    public void initBackButton()
    {
        backButton=(ImageView)findViewById(R.id.statusRefresh);
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                ComplaintEmailActivity.this.finish();
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_complain_email );

        initViews();
        initSubmitButton();
        initBackButton();
        prefStore = new PreferenceStore(this);
        // An empty id or the literal string "null" leaves the field empty and editable. Any other
        // stored id is filled in and long-click is disabled.
        if(prefStore.getString("userId").equals("")||prefStore.getString("userId").equals("null")){

        }
        else{
            editTextUserId.setText(prefStore.getString("userId"));
            editTextUserId.setLongClickable(false);
            editTextUserId.setClickable(false);
        }

        layout=(LinearLayout)findViewById(R.id.li_account_infoNItem);
        if(AppDataCache.getInstance().getAccountEntries().isEmpty())
        {
            layout.setVisibility(View.GONE);
        }
        else
        {
            // Takes the first cached entry as the default account. The list is known to be
            // non-empty in this branch.
            defaultAccount = (AccountDetails) AppDataCache.getInstance().getAccountEntries().get(0);

            fullName.setText(defaultAccount.getName());
            editTextMobileNo.setText(defaultAccount.getMobileNumber());
            fullName.setLongClickable(false);
            fullName.setClickable(false);

        }
        // Runs after initViews, because it writes to dateTV, which initViews looks up.
        setCurrentDate();
        setupDateButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            sessionChecker.resetSessionTimer(getApplicationContext());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if(!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            sessionChecker.resetSessionTimer(getApplicationContext());
        }
    }


    public void initSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each check is an else-if, so only the first problem is reported per tap. The
                // order is type, user id, message, name, account number, then mobile number.
                if(complaintTypeSpinner.getSelectedItemPosition()== 0)
                {
                    Toast.makeText(ComplaintEmailActivity.this, "Please Select an Complaint Type",Toast.LENGTH_SHORT).show();
                }

                else if(editTextUserId.getText().toString().trim().equals(""))
                {
                    editTextUserId.setError("User id is required!");
                }

                else if(editTextDescription.getText().toString().trim().equals(""))
                {
                    editTextDescription.setError("Message is required!");
                }

                else if(fullName.getText().toString().trim().equals(""))
                {
                    fullName.setError("Account Name is required!");
                }

                else if(editTextAccountNo.getText().toString().trim().equals(""))
                {
                    editTextAccountNo.setError("Account No is required!");
                }

                else if(editTextMobileNo.getText().toString().trim().equals(""))
                {
                    editTextMobileNo.setError("Mobile No is required!");
                }

                else {
                    // The recipient is whatever text the layout puts in the "to" view, not
                    // anything the user types.
                    String[] to = {toAddressText.getText().toString()};

                    String subject = complaintTypeSpinner.getSelectedItem().toString();

                    String smsBody = editTextDescription.getText().toString();

                    String AccHolderName = fullName.getText().toString();
                    String AccNo = editTextAccountNo.getText().toString();
                    String phoneNO = editTextMobileNo.getText().toString();

                    final StringBuilder sb = new StringBuilder(50);
                    final String ENTER = "\n";
                    // Each label sits on its own line with its value on the next line. The date is
                    // last and has no trailing newline.
                    smsBody = sb.append("Account/Card Holder Name: ")
                            .append(ENTER)
                            .append(AccHolderName).append(ENTER)
                            .append("User ID: ").append(ENTER)
                            .append(editTextUserId.getText().toString())
                            .append(ENTER)
                            .append("Account/Card Number: ").append(ENTER)
                            .append(AccNo).append(ENTER)
                            .append("Mobile Number: ").append(ENTER)
                            .append(phoneNO).append(ENTER)
                            .append("Complain  Details: ").append(ENTER)
                            .append(smsBody).append(ENTER)
                            .append("Complain  Date: ").append(ENTER)
                            .append(dateTV.getText().toString())
                            .toString();

                    Intent email = new Intent(android.content.Intent.ACTION_SEND);
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, to);
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    email.putExtra(android.content.Intent.EXTRA_TEXT, smsBody);
                    //need this to prompts email client only
                    email.setType("message/rfc822");
                    // The chooser is started with a new-task flag, and the form finishes right
                    // away, so the email app does not return to this screen.
                    email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(email, "Choose an Email client :"));
                    finish();
                }
            }
        });
    }

    private TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputString = editTextAccountNo.getText().toString();
            // Fires only when the text is exactly 4 characters with no dash and the change did not
            // start at index 4. Typing the fourth digit into "123" (start 3) turns "1234" into
            // "1234-". Deleting the dash from "1234-" (start 4) does not add it back. The setText
            // re-enters this method with length 5, so it does not loop.
            if (inputString.length() == 4 && start != 4 && !inputString.contains("-")) {
                editTextAccountNo.setText(inputString + "-");
                // Moves the cursor past the inserted dash so the next digit is typed after it.
                editTextAccountNo.setSelection(editTextAccountNo.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Reaches Spinner's private "mPopup" through reflection to cap the dropdown height. If that
     * field is missing or not a ListPopupWindow, the exception is swallowed and the spinner keeps
     * its default height.
     */
    void limitSpinnerHeight(Spinner spinner, int limit) {
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            // Allows 42dp per entry, truncated to whole pixels before multiplying. At density 2.0
            // and 4 entries, that is 4 × 84 = 336 px, well under the 750 px cap.
            int popupHeight = limit * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
            if (popupHeight > 750)
                popupHeight = 750;
            popupWindow.setHeight(popupHeight);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e)
        {}
    }
}
