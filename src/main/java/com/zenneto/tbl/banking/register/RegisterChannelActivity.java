/*
 * Lets the user choose to register, or to reset, by account number or by card, and forwards that
 * choice to RegisterActivity. onCreate creates the ConnectionHelper and the ReceiptFragment first.
 * It then calls initViews, setupOptionClicks and afterInit in that order, because the listeners
 * need those helpers and the registerOrForgot field that initViews reads from the launching
 * intent. That same value sets the title, decides whether the manual option is shown, and is
 * passed unchanged to the next screen.
 */
package com.zenneto.tbl.banking.register;

import app.config.ReceiptFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.ConnectionHelper;
import app.auth.DialogHelper;

import com.zenneto.tbl.R;

public class RegisterChannelActivity extends AppCompatActivity {

    RelativeLayout accountOption;
    RelativeLayout cardOption;
    TextView titleView;
    String registerOrForgot;

    ConnectionHelper networkChecker;
    ReceiptFragment DashboardBottomSheet;

    DialogHelper sessionTimer = new DialogHelper();

    public void setupOptionClicks() {
        accountOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked when the option is tapped, not at creation. When the
                // network is unavailable the bottom sheet is shown and RegisterActivity is not
                // started.
                if (!networkChecker.isNetworkAvailable()) {
                    DashboardBottomSheet.show(getSupportFragmentManager(), "internet_bottom");
                } else {
                    Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                    // registerWith carries a key value for the choice, and registerWithDis carries
                    // a readable phrase for the same choice.
                    intent.putExtra("registerWith", "account_number");
                    intent.putExtra("registerWithDis", "account number");
                    intent.putExtra("registerOrForgot", registerOrForgot);
                    startActivity(intent);
                }
            }
        });

        cardOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!networkChecker.isNetworkAvailable()) {
                    DashboardBottomSheet.show(getSupportFragmentManager(), "internet_bottom");
                } else {
                    Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                    intent.putExtra("registerWith", "credit_card");
                    intent.putExtra("registerWithDis", "card");
                    intent.putExtra("registerOrForgot", registerOrForgot);
                    startActivity(intent);
                }
            }
        });
    }

    public void initViews() {
        // The caller must supply registerOrForgot. Any value other than "register" is treated as
        // reset, both for the title and for the manual option.
        registerOrForgot = getIntent().getExtras().getString("registerOrForgot");
        accountOption = findViewById(R.id.account_option);
        cardOption = findViewById(R.id.card_option);
        titleView = findViewById(R.id.screen_title_2);

        if (registerOrForgot.equals("register")) {
            titleView.setText("Registration Option");
        } else {
            titleView.setText("Reset Option");
        }

        ((ImageView) findViewById(R.id.back_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void afterInit() {
        View manualOption = findViewById(R.id.manual_option);
        // The manual route is offered only for registration and is removed from the layout in
        // reset mode.
        manualOption.setVisibility(registerOrForgot.equals("register") ? View.VISIBLE : View.GONE);
        manualOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterManualActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because window features cannot be
        // requested once the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_register_channel);
        this.networkChecker = new ConnectionHelper(this);
        // Both helpers are built before setupOptionClicks, because its listeners use them.
        this.DashboardBottomSheet = new ReceiptFragment();

        initViews();
        setupOptionClicks();
        afterInit();

    }
}
