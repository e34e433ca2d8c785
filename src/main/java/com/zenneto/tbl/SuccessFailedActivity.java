package com.zenneto.tbl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.MainActivityScreen.MainActivity;

/**
 * The receipt after a payment or transfer: success ("isSuccess" = "y") or failure, with the message, the reference,
 * from, to, amount, type and narration its caller hands on. "Done" (or back) returns to the main screen.
 */
public class SuccessFailedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_failed);
        Intent intent = getIntent();
        boolean success = "y".equalsIgnoreCase(intent.getStringExtra("isSuccess"));
        ((ImageView) findViewById(R.id.result_icon)).setImageResource(success ? R.drawable.ic_ebl_success : R.drawable.ic_ebl_fail);
        ((TextView) findViewById(R.id.result_title)).setText(success ? "Transaction Successful" : "Transaction Failed");
        ((TextView) findViewById(R.id.result_message)).setText(intent.getStringExtra("message"));
        ((TextView) findViewById(R.id.result_reference)).setText(intent.getStringExtra("transactionRefNo"));
        ((TextView) findViewById(R.id.result_from)).setText(intent.getStringExtra("from"));
        ((TextView) findViewById(R.id.result_to)).setText(intent.getStringExtra("to"));
        ((TextView) findViewById(R.id.result_amount)).setText(intent.getStringExtra("amount"));
        ((TextView) findViewById(R.id.result_type)).setText(intent.getStringExtra("type"));
        ((TextView) findViewById(R.id.result_narration)).setText(intent.getStringExtra("narration"));
        findViewById(R.id.result_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromIntent", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
