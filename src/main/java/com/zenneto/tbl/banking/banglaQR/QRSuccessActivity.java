/*
 * Shows the receipt for a successful QR card payment, built from Intent extras. onCreate picks a
 * card label from the account type, prints the amount with its currency code, and composes a
 * summary message that includes the current time. The home button restarts MainActivity in a
 * cleared task. onResume and onUserInteraction reset the shared session inactivity timer.
 */
package com.zenneto.tbl.banking.banglaQR;

import app.config.AppConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.auth.DialogHelper;
import app.binding.QrSuccessBinding;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QRSuccessActivity extends AppCompatActivity {

    private QrSuccessBinding binding;
    String referenceNumber;
    String accountType;
    String toAccount;
    String fromAccount;
    String narration;
    String balance;
    TextView homeButton;
    String approvalCode;
    String transactionId;
    String merchantName;


    DialogHelper inactivityTimer = new DialogHelper();

    /**
     * The pattern gives 12-hour time with an AM/PM marker, followed by the full month name, the
     * day and the year.
     */
    private String formatCurrentTime() {
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        SimpleDateFormat df = new SimpleDateFormat("hh:mm aa, MMMM dd, yyyy");
        String formattedDate = df.format(currentTime);

        return formattedDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.qr_success);

        if (getIntent() != null){
            referenceNumber = getIntent().getStringExtra("refNo");
            accountType = getIntent().getStringExtra("accountType");
            fromAccount = getIntent().getStringExtra("fromAccount");
            toAccount = getIntent().getStringExtra("toAccount");
            narration = getIntent().getStringExtra("narration");
            balance = getIntent().getStringExtra("balance");
            approvalCode = getIntent().getStringExtra("approvalCode");
            transactionId = getIntent().getStringExtra("transactionId");
            merchantName = getIntent().getStringExtra("merchantName");

            // The account type picks the card label. For example, "debit_card" gives "VISA Debit "
            // followed by the masked account. Any other type leaves cardText as the layout defines
            // it.
            if (accountType.equals("credit_card")){

                binding.cardText.setText("VISA Credit " + AppConfig.maskAccount(fromAccount));
            }else if (accountType.equals("prepaid_card")){

                binding.cardText.setText("VISA Prepaid " + AppConfig.maskAccount(fromAccount));
            }else if (accountType.equals("debit_card")){

                binding.cardText.setText("VISA Debit " + AppConfig.maskAccount(fromAccount));
            }


            binding.refNoText.setText(referenceNumber);
            binding.merchantNameText.setText(merchantName);
            binding.approvalCodeText.setText(approvalCode);
            // The currency code is read directly from the extra "getCurrencyCodeAlpha" and joined
            // to the formatted amount with a space.
            binding.amountText.setText(getIntent().getStringExtra("getCurrencyCodeAlpha")
                    + " " +
                    AppConfig.formatAmount(balance));

            binding.transactionIdText.setText(transactionId);

            // The message uses the raw balance string, not the formatted amount, and it presents
            // transactionId, not refNo, as the reference number.
            String message = "Amount: " + balance +
                    ". Please save the reference number: " + transactionId +
                    ". Time:" + formatCurrentTime();
            binding.messageText.setText(message);
        }

        homeButton = findViewById(R.id.home_button);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QRSuccessActivity.this, MainActivity.class);
                intent.putExtra("fromIntent",1);
                // NEW_TASK together with CLEAR_TASK discards every activity in the task, including
                // the payment flow, so MainActivity becomes the new root.
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This restarts the session countdown whenever the receipt comes back to the foreground.
        inactivityTimer.resetSessionTimer(getApplicationContext());

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Any touch or key event on this screen resets the session timer.
        inactivityTimer.resetSessionTimer(getApplicationContext());
    }

}
