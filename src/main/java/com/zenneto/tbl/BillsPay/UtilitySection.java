/*
 * Menu screen for utility bills. Three rows open UtilityBillActivity with an integer "type" extra
 * of 1, 2 or 5, two rows only show a "Coming Soon" alert, and one row opens an external web page.
 * Click listeners are bound in onCreate after the layout is inflated. The DialogHelper built in
 * the constructor is shared by the alerts and by the session timer resets.
 */
package com.zenneto.tbl.BillsPay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.R;

import app.auth.DialogHelper;

public class UtilitySection extends AppCompatActivity {
    TextView titleView;
    ImageView backButton;
    RelativeLayout typeOneItem, typeTwoItem, comingSoonItemOne, comingSoonItemTwo, typeFiveItem, dashboardItem;
    DialogHelper dialogHelper;
    /**
     * Reused by each type launcher, so it holds only the most recently started intent.
     */
    Intent launchIntent;

    /**
     * Creating the helper here makes it non-null before onCreate, onResume or any click handler
     * runs.
     */
    public UtilitySection() {
        dialogHelper = new DialogHelper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views can only be found after setContentView; before it findViewById returns null and
        // the listener calls below would throw.
        setContentView(R.layout.activity_utility_section);
        titleView = findViewById(R.id.txt_titleBar);
        titleView.setText("Utility List");

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this::onBackClick);

        typeOneItem = findViewById(R.id.layout_typeOne);
        typeTwoItem = findViewById(R.id.layout_typeTwo);
        comingSoonItemOne = findViewById(R.id.layout_comingSoonOne);
        comingSoonItemTwo = findViewById(R.id.layout_comingSoonTwo);
        typeFiveItem = findViewById(R.id.layout_typeFive);
        dashboardItem = findViewById(R.id.layout_dashboard);

        comingSoonItemTwo.setOnClickListener(this::showComingSoon);
        typeOneItem.setOnClickListener(this::openTypeOneUtility);
        comingSoonItemOne.setOnClickListener(this::showUnavailable);
        typeTwoItem.setOnClickListener(this::openTypeTwoUtility);
        typeFiveItem.setOnClickListener(this::openTypeFiveUtility);
        dashboardItem.setOnClickListener(this::openDashboard);


    }

    @Override
    protected void onResume() {
        // Resets the session timer whenever the screen returns to the foreground, matching the
        // reset done on each touch in onUserInteraction.
        dialogHelper.resetSessionTimer(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        dialogHelper.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void showComingSoon(View view) {
        dialogHelper.showAlert(this, "Attention", "Coming Soon", false);
    }

    private void openTypeOneUtility(View view) {
        launchIntent = new Intent(this, UtilityBillActivity.class);
        // The integer under "type" is the only difference between the three launchers: 1 here,
        // then 2 and 5 below.
        launchIntent.putExtra("type", 1);
        startActivity(launchIntent);
    }

    private void showUnavailable(View view) {
        dialogHelper.showAlert(this, "Attention", "Coming Soon", false);
    }

    private void openTypeTwoUtility(View view) {
        launchIntent = new Intent(this, UtilityBillActivity.class);
        launchIntent.putExtra("type", 2);
        startActivity(launchIntent);
    }

    private void openTypeFiveUtility(View view) {
        launchIntent = new Intent(this, UtilityBillActivity.class);
        launchIntent.putExtra("type", 5);
        startActivity(launchIntent);
    }

    private void openDashboard(View view) {
        // ACTION_VIEW with an https URI hands the page to whatever installed app handles web
        // links, usually a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://ibas.finance.gov.bd/acs/general/sales#/home/dashboard"));
        startActivity(intent);

    }
}
