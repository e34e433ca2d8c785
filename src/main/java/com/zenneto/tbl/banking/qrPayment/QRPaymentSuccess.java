/*
 * Shows the result of a finished QR payment, using values from the launching intent, and then lets
 * the user open payment history or go home. onCreate binds the views through init, fills them from
 * the intent extras, and then wires the two click handlers. The merchantCategory field set in
 * onCreate is shared with the action button's listener. onResume and onUserInteraction both call
 * resetSessionTimer, so the session timer restarts while this screen is in use.
 */
package com.zenneto.tbl.banking.qrPayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.DialogHelper;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.text.DecimalFormat;

public class QRPaymentSuccess extends AppCompatActivity {
    Button actionButton;
    DialogHelper sessionTimer = new DialogHelper();
    String merchantCategory;

    TextView labelView;
    TextView messageView;
    TextView transferIdView;
    TextView merchantNameView;
    TextView fromAccountView;
    TextView amountView;
    ImageView homeIcon;

    /**
     * Must run after setContentView, because each findViewById searches the inflated
     * activity_qr_payment_success layout.
     */
    private void init(){
        labelView = findViewById(R.id.label);
        messageView = findViewById(R.id.messageView);
        transferIdView = findViewById(R.id.t_id_value);
        merchantNameView = findViewById(R.id.from_type_value);
        fromAccountView = findViewById(R.id.label_value);
        amountView = findViewById(R.id.label_amount);
        actionButton = findViewById(R.id.btn_qr_payment_history);
        homeIcon = findViewById(R.id.home_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_payment_success);

        init();

        Intent intent = getIntent();
        if((intent != null)){
            String balance = intent.getStringExtra("BALANCE");

            // DecimalFormat uses only the grouping size after the last comma, so this pattern
            // groups in threes and shows no fraction. For example, a BALANCE of "1234567.6"
            // becomes "1,234,568" under the default half-even rounding.
            DecimalFormat formatter = new DecimalFormat("#,##,###");
            String balanceFormatted = formatter.format(Double.parseDouble(balance));

            messageView.setText(intent.getStringExtra("MSG"));

            merchantCategory = intent.getStringExtra("merchantCategory");
            // Only these three categories change the label; any other value keeps the label text
            // from the layout.
            if(merchantCategory.equals("teller")){
                labelView.setText("Branch Name");
            }else if(merchantCategory.equals("ecommerce")){
                labelView.setText("Merchant Name");
            }else if(merchantCategory.equals("school")){
                labelView.setText("School Name");
                // For school payments the button gets a new title, and its click handler below
                // then does nothing.
                actionButton.setText("Success");
            }

            merchantNameView.setText(intent.getStringExtra("MERCHANT_NAME"));
            fromAccountView.setText(intent.getStringExtra("FROM_ACCOUNT"));
            amountView.setText("BDT "+balanceFormatted);
            transferIdView.setText(intent.getStringExtra("TRANSFER_ID"));
        }


        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field set in onCreate, so every category except school opens
                // QRPaymentHistory on top of this screen.
                if(!merchantCategory.equals("school")){
                    startActivity(new Intent(QRPaymentSuccess.this, QRPaymentHistory.class));
                }
            }
        });

        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHome();
            }
        });
    }

    private void navigateToHome(){
        startActivity(new Intent(this, EBLSKYActivity.class));
        // finish removes this result screen, so going back from home does not return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionTimer.resetSessionTimer(getApplication());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on every touch or key event, so the timer restarts on each interaction and not only
        // on resume.
        sessionTimer.resetSessionTimer(getApplication());
    }
}
