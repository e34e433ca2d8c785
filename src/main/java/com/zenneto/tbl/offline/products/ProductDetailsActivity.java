/*
 * Shows one product's details from values passed in the launching Intent. The name fills the
 * breadcrumb and the page title, and the HTML description is rendered in a WebView added to a
 * container. The apply button forwards the name and product id to ProductApplyActivity, back
 * finishes the screen, and home restarts EBLSKYActivity as a new task. onCreate calls the setup
 * methods in a fixed order because later ones use views that setupViews finds, and the session
 * timer is reset only while account entries are cached.
 */
package com.zenneto.tbl.offline.products;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.DialogHelper;
import app.auth.AppDataCache;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProductDetailsActivity extends AppCompatActivity {
    private LinearLayout contentLayout;
    /**
     * Keyed by section name; populateDescription puts a single "DESCRIPTION" entry, so the loop
     * builds and adds exactly one WebView per call.
     */
    HashMap descriptionMap = new HashMap();
    private TextView titleText;
    String depositName, productId;
    private WebView descriptionView;
    DialogHelper appHelper = new DialogHelper();
    private Button applyButton;
    ImageView backButton, homeButton;
    LinearLayout footerLayout;

    public void setupViews() {
        contentLayout = findViewById(R.id.info_container1);
        applyButton = findViewById(R.id.apply_btn3);
        depositName = getIntent().getStringExtra("Deposit Name");
        titleText = findViewById(R.id.deposit_name);
        // With a "Deposit Name" extra of "Savings", the breadcrumb reads " > Products > Savings".
        titleText.setText(" > Products > " + depositName);
        TextView nameTextView = findViewById(R.id.page_title);
        nameTextView.setText(getIntent().getStringExtra("Deposit Name"));
        productId = getIntent().getStringExtra("ProductId");
    }

    public void populateDescription() {
        String description = getIntent().getStringExtra("Description");
        descriptionMap.put("DESCRIPTION", getIntent().getStringExtra("Description"));
        // The loop's update clause adds the WebView to contentLayout after the body has built it,
        // so the view appended is the one created in that same pass.
        for (Iterator iterator = descriptionMap.entrySet().iterator(); iterator.hasNext(); contentLayout.addView(descriptionView)) {
            Map.Entry<String, String> entry = (Map.Entry) iterator.next();
            // A fresh WebView is created for each entry because a view already added to
            // contentLayout cannot be added a second time; the field keeps only the last one.
            descriptionView = new WebView(this);
            WebSettings settings = descriptionView.getSettings();
            settings.setJavaScriptEnabled(true);

            settings.setTextSize(WebSettings.TextSize.SMALLER);
            descriptionView.setBackgroundColor(Color.TRANSPARENT);
            // Loads the description string as inline HTML with UTF-8 encoding and empty base and
            // history URLs, so no page is fetched.
            descriptionView.loadDataWithBaseURL("", entry.getValue(), "text/html", "UTF-8", "");
        }
    }

    public void setupApplyButton() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the same "Deposit Name" extra that setupViews stored in depositName, so
                // "header" and "CardName" carry the same value.
                String cardName = ProductDetailsActivity.this.getIntent().getExtras().getString("Deposit Name");
                Bundle bundle = new Bundle();
                bundle.putString("header", depositName);
                bundle.putString("CardName", cardName);
                bundle.putString("ProductId", productId);
                Intent intent = new Intent(ProductDetailsActivity.this.getApplicationContext(), ProductApplyActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public void setupBackButton() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProductDetailsActivity.this.finish();
            }
        });
    }

    public void setupHomeButton() {
        homeButton = (ImageView) findViewById(R.id.home_page);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent localIntent = new Intent(ProductDetailsActivity.this.getApplicationContext(), EBLSKYActivity.class);
                // These flags clear the existing task so EBLSKYActivity becomes the root of a
                // fresh task and this screen leaves the back stack; the EXIT extra is passed on
                // for that activity to read.
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                localIntent.putExtra("EXIT", true);
                startActivity(localIntent);
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_products_details);
        // setupViews must run first: populateDescription needs contentLayout and setupApplyButton
        // needs applyButton, and both are found there.
        setupViews();
        populateDescription();
        setupApplyButton();
        setupBackButton();
        setupHomeButton();
        footerLayout = findViewById(R.id.main_footer);
        // With no cached account entries the footer is hidden; the same emptiness check gates the
        // session timer resets below.
        if (AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty())
            appHelper.resetSessionTimer(getApplicationContext());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event restarts the session timer, but only while account entries are
        // cached.
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty())
            appHelper.resetSessionTimer(getApplicationContext());
    }
}
