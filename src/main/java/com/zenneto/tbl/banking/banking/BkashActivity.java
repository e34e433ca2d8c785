/*
 * Shows a beneficiary menu for one mobile-wallet transfer type, chosen by the launching intent's
 * "transfer_type" extra. onCreate binds the views, attaches the bottom bar fragment, then relabels
 * the screen and picks a transfer code. The add action forwards that code to BeneficiaryAdd. The
 * view and delete actions first check the network, then open BkashBeneficiaryManage with an edit
 * flag, or show a bottom-sheet dialog when offline. Resuming and every user touch restart the
 * session timer through DialogHelper.
 */
package com.zenneto.tbl.banking.banking;

import app.config.ReceiptFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenneto.tbl.BeneficiaryAdd;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.MainBarScrollFragment;

import app.auth.DialogHelper;
import app.auth.ConnectionHelper;

public class BkashActivity extends AppCompatActivity {

    TextView transferLabel, addLabel, viewLabel;
    RelativeLayout addLayout, deleteLayout, viewLayout;
    ImageView backButton;
    TextView titleText;
    private Fragment mainFragment;
    private FragmentManager fragmentManager;
    /**
     * Starts empty so that, when the intent has no extra, the equals checks in
     * configureTransferType match no branch and the layout's default labels stay.
     */
    String transferType = "";
    DialogHelper sessionManager = new DialogHelper();
    /**
     * Stays null unless a known type matches; for example "Nagad" sets "15", which the add action
     * then sends as "TrnType".
     */
    String transferCode;
    ConnectionHelper networkChecker;
    ReceiptFragment internetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash);

        networkChecker = new ConnectionHelper(BkashActivity.this);
        internetDialog = new ReceiptFragment();

        addLayout = findViewById(R.id.layout_add);
        deleteLayout = findViewById(R.id.layout_delete);
        viewLayout = findViewById(R.id.layout_view);
        transferLabel = findViewById(R.id.lbl_trnsfr);
        addLabel = findViewById(R.id.lbl_add_bf);
        viewLabel = findViewById(R.id.lbl_view_bf);

        // Looks up the container before adding, so a recreated activity reuses the fragment the
        // manager restored instead of stacking a second bottom bar.
        showMainFragment();

        titleText = findViewById(R.id.title);
        backButton = findViewById(R.id.btn_close);

        backButton.setOnClickListener(view -> BkashActivity.this.onBackPressed());

        // Must run after titleText is bound on the lines above, since it writes the title; calling
        // it earlier would dereference a null view.
        configureTransferType();

        // Add/View/Delete layouts
        addLayout.setOnClickListener(view -> {
            Intent intent = new Intent(this, BeneficiaryAdd.class);
            // transferCode is read at click time, so it carries whatever configureTransferType
            // set, or null for an unknown type.
            intent.putExtra("TrnType", transferCode);
            startActivity(intent);
        });

        deleteLayout.setOnClickListener(view -> {
            // When offline the dialog is shown instead and no screen is launched; the view action
            // below applies the same guard.
            if (!networkChecker.isNetworkAvailable()) {
                internetDialog.show(getSupportFragmentManager(), "internet_bottom");
            } else {
                Intent intent = new Intent(this, BkashBeneficiaryManage.class);
                // true opens the list in delete mode, while the view action passes false; both
                // pass the type name, not the numeric code.
                intent.putExtra("Edit", true);
                intent.putExtra("transfer_type", transferType);
                startActivity(intent);
            }
        });

        viewLayout.setOnClickListener(view -> {
            if (!networkChecker.isNetworkAvailable()) {
                internetDialog.show(getSupportFragmentManager(), "internet_bottom");
            } else {
                Intent intent = new Intent(this, BkashBeneficiaryManage.class);
                intent.putExtra("Edit", false);
                intent.putExtra("transfer_type", transferType);
                startActivity(intent);
            }
        });
    }

    // To configure label text for respective transfer type
    private void configureTransferType() {
        if (getIntent().hasExtra("transfer_type")) {
            transferType = getIntent().getStringExtra("transfer_type");
        }
        // Matching is case-sensitive: "bKash" and "Nagad" as written, and lowercase "tap" for TAP.
        if (transferType.equals("bKash")) {
            titleText.setText("bKash");
            transferCode = "11";
            transferLabel.setText("Transfer to bKash");
            addLabel.setText("bKash Beneficiary Add");
            viewLabel.setText("View bKash Beneficiary List & Delete");
        } else if (transferType.equals("Nagad")) {
            titleText.setText("Nagad");
            transferCode = "15";
            transferLabel.setText("Transfer to Nagad");
            addLabel.setText("Nagad Beneficiary Add");
            viewLabel.setText("View Nagad Beneficiary List & Delete");
        } else if (transferType.equals("tap")) {
            titleText.setText("TAP");
            transferLabel.setText("Transfer to TAP");
            addLabel.setText("TAP Beneficiary Add");
            viewLabel.setText("View TAP Beneficiary List & Delete");
            transferCode = "13";
        }
    }

    /**
     * Adds MainBarScrollFragment to bottom_bar_container only when no fragment already occupies
     * it, keeping the field pointing at whichever instance is shown.
     */
    void showMainFragment() {
        fragmentManager = getSupportFragmentManager();
        mainFragment = fragmentManager.findFragmentById(R.id.bottom_bar_container);
        if (mainFragment == null) {
            mainFragment = new MainBarScrollFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.bottom_bar_container, mainFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        // Restarting the timer here and on every interaction below means the session only counts
        // idle time while this screen is in use.
        sessionManager.resetSessionTimer(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        sessionManager.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }

}
