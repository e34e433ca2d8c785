package com.zenneto.tbl.banking.cashByCode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.zenneto.tbl.R;

import app.binding.ActivityCashByCodeBinding;

/** Cash by code (HomeFragment's tile): shows its layout activity_cash_by_code through its binding. */
public class CashByCodeActivity extends AppCompatActivity {

    ActivityCashByCodeBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_cash_by_code);
    }
}
