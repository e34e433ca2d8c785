package com.zenneto.tbl.offline.contactcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.DialogHelper;
import app.auth.AppDataCache;

public class AddressBookActivity extends AppCompatActivity {
    RelativeLayout associationTypeRL, branchHeadTypeRL, additionalIdentificationTypeRL;
    DialogHelper sessionChecker = new DialogHelper();
    LinearLayout layout;
    ImageView backButton;
    View divider;
    public void initBranchListeners(){
        associationTypeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AddressBookActivity.this,PhoneBookActivity.class);
                startActivity(intent);
            }
        });

        branchHeadTypeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AddressBookActivity.this,PhoneBookOfficesActivity.class);
                startActivity(intent);
            }
        });

    }

    public void initBackButton(){
        backButton=(ImageView)findViewById(R.id.statusRefresh);
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                AddressBookActivity.this.finish();
            }
        });
    }
    public void initNavTitle()
    {
        TextView mainNav=(TextView)findViewById(R.id.main_nav);
        mainNav.setText("Address Book");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_address_book);
        associationTypeRL=(RelativeLayout)findViewById(R.id.associationTypeRL);
        branchHeadTypeRL=(RelativeLayout)findViewById(R.id.branchHeadTypeRL);
        additionalIdentificationTypeRL=findViewById(R.id.additionalIdentificationTypeRL);
        additionalIdentificationTypeRL.setVisibility(View.GONE);
        divider=findViewById(R.id.divider);
        divider.setVisibility(View.GONE);
        TextView acType=findViewById(R.id.for_branch_type);
        acType.setText("Branches");
        initNavTitle();
        initBackButton();
        initBranchListeners();
        layout=(LinearLayout)findViewById(R.id.li_account_infoNItem);
        if(AppDataCache.getInstance().getAccountEntries().isEmpty())
        {
            layout.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            sessionChecker.resetSessionTimer(getApplicationContext());
        }
    }
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if(!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            sessionChecker.resetSessionTimer(getApplicationContext());
        }
    }
}
