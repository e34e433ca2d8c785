package com.zenneto.tbl.BillsPay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zenneto.tbl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bottom sheet of the top-up form (MobileRechargeNew): the mobile operators, or the connection types of the
 * number (Skitto only for Grameen Phone's prefixes 013 / 017). The choice goes to the host's OptionListener.
 */
public class BillsPayTypeSheet extends BottomSheetDialogFragment {

    public interface OptionListener {
        void onOptionSelected(String value);
    }

    public BillsPayTypeSheet() {
    }

    public BillsPayTypeSheet(boolean isOperator, String prefix) {
        Bundle args = new Bundle();
        args.putBoolean("isOperator", isOperator);
        args.putString("prefix", prefix);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bills_pay_type_sheet, container, false);
        boolean isOperator = requireArguments().getBoolean("isOperator");
        String prefix = requireArguments().getString("prefix");
        final List<String> options = new ArrayList<>();
        if (isOperator) {
            options.addAll(Arrays.asList("Grameen Phone", "Banglalink", "Robi", "Teletalk", "Airtel"));
        } else {
            options.addAll(Arrays.asList("Prepaid", "Postpaid"));
            if (prefix.equals("013") || prefix.equals("017")) {
                options.add("Skitto");
            }
        }
        ListView list = view.findViewById(R.id.option_list);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, options));
        list.setOnItemClickListener((parent, item, position, id) -> {
            ((OptionListener) requireActivity()).onOptionSelected(options.get(position));
            dismiss();
        });
        return view;
    }
}
