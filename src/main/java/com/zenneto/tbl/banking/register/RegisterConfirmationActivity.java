/*
 * Shows the outcome of a registration or a reset and then sends the user to EBLSKYActivity.
 * onCreate creates the PreferenceStore before populateViews, which needs it in register mode, and
 * then wires the OK button. populateViews reads registerOrForgot, registerWith and esbId from the
 * intent to choose the title, the message and the rows that stay visible. Both the OK button and
 * the back key go through goToLogin.
 */
package com.zenneto.tbl.banking.register;

import storage.PreferenceStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

public class RegisterConfirmationActivity extends AppCompatActivity {
    TextView okButton;
    TextView accountNumberNote;
    TextView messageView;
    TextView userIdView;
    TextView titleView;
    PreferenceStore prefs;
    String esbId;
    String registerWith;
    String registerOrForgot;

    public void goToLogin() {
        Intent intent;
        Bundle b = new Bundle();
        b.putString("loginModule", "01");
        intent = new Intent(getBaseContext(), EBLSKYActivity.class);
        intent.putExtras(b);
        startActivity(intent);

        // finish removes this screen so it does not stay under EBLSKYActivity.
        finish();
    }

    public void setupOkButton() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLogin();
            }
        });
    }

    public void populateViews() {
        registerOrForgot = getIntent().getStringExtra("registerOrForgot");
        registerWith = getIntent().getStringExtra("registerWith");
        esbId = getIntent().getStringExtra("esbId");

        userIdView = findViewById(R.id.confirm_user_id);
        userIdView.setText(esbId);
        okButton = findViewById(R.id.ok_button);
        accountNumberNote = findViewById(R.id.account_number_note);
        messageView = findViewById(R.id.message);
        titleView = findViewById(R.id.screen_title_3);


        // The account number note stays visible only when registration used an account number; the
        // reset branch below hides it in every case.
        if (!registerWith.equals("account_number")) {
            accountNumberNote.setVisibility(View.GONE);
        }

        if(registerOrForgot.equals("register")){
            titleView.setText("Registration Successful");
            // Only a registration saves the new id under "userId"; a reset leaves the stored
            // preferences untouched.
            prefs.putString("userId", esbId);
            messageView.setText("Your account has been created successfully, Please store the User Id above and check you email/sms to find the PIN number.");
        }else{
            titleView.setText("Reset Successful");
            userIdView.setVisibility(View.GONE);
            userIdView.setVisibility(View.GONE);
            accountNumberNote.setVisibility(View.GONE);
            messageView.setText("Your account has been reset successfully, Please check your email/sms to find the PIN number for further login");
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, which would return to the previous registration
        // screen, and goes to EBLSKYActivity instead.
        goToLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_confirmation);

        prefs = new PreferenceStore(this);
        populateViews();
        setupOkButton();
    }
}
