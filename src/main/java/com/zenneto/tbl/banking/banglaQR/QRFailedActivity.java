/*
 * Shows the receipt for a failed QR payment, using values passed in the launching Intent and
 * stamped with the device's current date. onCreate reads the extras into fields, fills the
 * data-bound layout, and wires the home button back to the main screen. onResume and
 * onUserInteraction both reset the session inactivity timer held in the single DialogHelper
 * instance.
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
import app.binding.QrFailedBinding;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QRFailedActivity extends AppCompatActivity {

    private QrFailedBinding binding;
    String toAccount;

    String referenceNumber;
    String fromAccount;
    String narration;
    String balance;
    String reason;
    TextView homeButton;

    DialogHelper inactivityTimer = new DialogHelper();




    /**
     * The pattern gives a two-digit day, a short month name in the default locale and a four-digit
     * year, joined by hyphens.
     */
    private String formatCurrentDate() {
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(currentTime);

        return formattedDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be assigned here, before the extras below are written into its views.
        binding = DataBindingUtil.setContentView(this, R.layout.qr_failed);

        if (getIntent() != null){
            referenceNumber = getIntent().getStringExtra("refNo");
            fromAccount = getIntent().getStringExtra("fromAccount");
            toAccount = getIntent().getStringExtra("toAccount");
            narration = getIntent().getStringExtra("narration");
            balance = getIntent().getStringExtra("balance");
            reason = getIntent().getStringExtra("reason");

            // The reference number fills two views, refNoText and referenceText.
            binding.refNoText.setText(referenceNumber);
            // Only the source account is masked; the destination account is shown as received.
            binding.fromAccountText.setText(AppConfig.maskAccount(fromAccount));
            binding.toAccountText.setText(toAccount);
            binding.referenceText.setText(referenceNumber);
            binding.amountText.setText(AppConfig.formatAmount(balance));
            // The date comes from the device clock when the screen opens, not from the Intent.
            binding.dateText.setText(formatCurrentDate());
            // The reason "code" hides the reason row instead of showing it
            if(reason.equals("code")){
                binding.reasonText.setVisibility(View.GONE);
                binding.reasonLabel.setVisibility(View.GONE);
            }else {
                binding.reasonText.setText(reason);
            }
        }

        // The button is looked up by id rather than through the binding, and is wired even when no
        // Intent is present.
        homeButton = findViewById(R.id.home_button);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity receives fromIntent=1, and finish drops this receipt so Back cannot
                // return to it.
                startActivity(new Intent(QRFailedActivity.this, MainActivity.class)
                        .putExtra("fromIntent",1));
                finish();
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();

        // This restarts the session countdown each time the screen returns to the foreground.
        inactivityTimer.resetSessionTimer(getApplicationContext());

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Android calls this on any touch, key or trackball event, so every interaction keeps the
        // session alive.
        inactivityTimer.resetSessionTimer(getApplicationContext());
    }

}
