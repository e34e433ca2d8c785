package com.zenneto.tbl.banking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.R;
import com.zenneto.tbl.SuccessFailedActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import adapters2.TransferCallback;
import adapters2.TransferService;
import app.auth.DialogHelper;

/**
 * The OTP step of a transfer. Its caller has had skyotp/generate send the OTP (extras "otp_id", "channel", "text").
 * Started for a result (or with "isReturn"), it hands the six digits back as "otpResult"; otherwise it makes the
 * transfer itself: TransferService.transfer to the caller's "url" (relative to AppConfig.baseUrl) with the caller's
 * from / to / amount / narration / receiver extras, then shows the result in SuccessFailedActivity.
 */
public class FundTransferOtpActivity extends AppCompatActivity {

    private EditText otpInput;
    private Button submitButton;
    private ProgressBar progressBar;
    private TransferService transferService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_otp);
        otpInput = findViewById(R.id.otp_input);
        submitButton = findViewById(R.id.otp_submit);
        progressBar = findViewById(R.id.otp_progress);
        String text = getIntent().getStringExtra("text");
        ((TextView) findViewById(R.id.otp_title)).setText(text == null ? "OTP" : text);
        ((TextView) findViewById(R.id.otp_channel_text)).setText("An OTP has been sent to your registered "
                + ("email".equals(getIntent().getStringExtra("channel")) ? "e-mail address." : "mobile number."));
        transferService = new TransferService(this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        findViewById(R.id.otp_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void submit() {
        String otp = otpInput.getText().toString().trim();
        if (!otp.matches("[0-9]{6}")) {
            Toast.makeText(this, "Please enter the 6 digit OTP", Toast.LENGTH_SHORT).show();
            return;
        }
        if (getCallingActivity() != null || "true".equals(getIntent().getStringExtra("isReturn"))) {
            setResult(RESULT_OK, new Intent().putExtra("otpResult", otp));
            finish();
            return;
        }
        final Intent in = getIntent();
        String type = in.getStringExtra("type");
        String accountType = in.getStringExtra("accType");
        List extraParams = new ArrayList();
        if (!"npsb".equals(type) && in.getStringExtra("trn_type") != null) {
            extraParams.add(new BasicNameValuePair("trn_type", in.getStringExtra("trn_type")));
        }
        transferService.transfer(in.getStringExtra("url"), in.getStringExtra("fromAcc"), in.getStringExtra("toAcc"),
                in.getStringExtra("amount"), in.getStringExtra("narration"), in.getStringExtra("rcvr_name"),
                in.getStringExtra("rcvr_rt_no"), in.getStringExtra("rcvr_brn_name"), in.getStringExtra("rcvr_dist_name"),
                in.getStringExtra("rcvr_bank_name"), in.getStringExtra("otp_id"), otp,
                accountType == null ? "account_number" : accountType, type == null ? "" : type, extraParams,
                new TransferCallback() {
                    @Override
                    public void onSuccess(String reference) {
                        showReceipt(true, "Your transfer was successful.", reference);
                    }

                    @Override
                    public void onError(String message) {
                        showReceipt(false, message, "");
                    }

                    @Override
                    public void hideProgressbar() {
                        progressBar.setVisibility(View.GONE);
                        submitButton.setEnabled(true);
                    }

                    @Override
                    public void onLogOut() {
                        new DialogHelper().showAlertAndRedirect(FundTransferOtpActivity.this, "Failed",
                                getString(R.string.session_expired), "OK", false, EBLSKYActivity.class);
                    }

                    @Override
                    public void showProgressbar() {
                        progressBar.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(false);
                    }
                });
    }

    private void showReceipt(boolean success, String message, String reference) {
        Intent in = getIntent();
        String from = in.getStringExtra("fromAccNo");
        Intent receipt = new Intent(this, SuccessFailedActivity.class);
        receipt.putExtra("message", message);
        receipt.putExtra("transactionRefNo", reference);
        receipt.putExtra("from", from == null ? in.getStringExtra("fromAcc") : from);
        receipt.putExtra("to", in.getStringExtra("toAcc"));
        receipt.putExtra("isSuccess", success ? "y" : "n");
        receipt.putExtra("amount", in.getStringExtra("amount"));
        receipt.putExtra("type", in.getStringExtra("text"));
        receipt.putExtra("narration", in.getStringExtra("narration"));
        startActivity(receipt);
        finish();
    }
}
