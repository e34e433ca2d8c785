package com.zenneto.tbl;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.zenneto.tbl.MainActivityScreen.MainActivity;

import app.binding.ActivitySuccessFailBinding;

/**
 * The result of a payment or transfer (top-up, QR payment, card transfer, DPS): its message, then the details its
 * caller sends (reference, from, to, amount, type, narration, operator / merchant); Done goes back to the main screen.
 */
public class SuccessFailedActivity extends AppCompatActivity {

    ActivitySuccessFailBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_success_fail);
        Intent intent = getIntent();
        boolean success = "y".equals(intent.getStringExtra("isSuccess"));
        binding.messageText.setText(intent.getStringExtra("message"));

        StringBuilder details = new StringBuilder();
        if (success) {
            addRow(details, "Reference No", intent.getStringExtra("transactionRefNo"));
        }
        addRow(details, "From", intent.getStringExtra("from"));
        addRow(details, "To", intent.getStringExtra("to"));
        addRow(details, "Operator", intent.getStringExtra("mobile_operator"));
        addRow(details, "Merchant", intent.getStringExtra("merchantName"));
        addRow(details, "Approval Code", intent.getStringExtra("approvalCode"));
        String currency = intent.getStringExtra("getCurrencyCodeAlpha");
        String amount = intent.getStringExtra("amount");
        addRow(details, "Amount", amount == null || currency == null ? amount : currency + " " + amount);
        addRow(details, "Type", intent.getStringExtra("type"));
        addRow(details, "Narration", intent.getStringExtra("narration"));
        binding.detailsText.setText(details.toString());

        binding.doneButton.setOnClickListener(v -> onBackPressed());
    }

    private static void addRow(StringBuilder details, String label, String value) {
        if (value != null && value.length() > 0) {
            details.append(label).append(": ").append(value).append('\n');
        }
    }

    @Override
    public void onBackPressed() {
        Intent main = new Intent(this, MainActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(main);
        finish();
    }
}
