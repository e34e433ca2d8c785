package com.zenneto.tbl.banking.cashByCode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.zenneto.tbl.R;

/**
 * Cash by Code, opened by the home tab's tile (no extras). The first commit holds only its layout,
 * activity_cash_by_code (bound by app.binding.ActivityCashByCodeBinding, none of whose views any code reads),
 * so the screen shows that layout.
 */
public class CashByCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_cash_by_code);
    }
}
