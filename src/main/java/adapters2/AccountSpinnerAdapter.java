/*
 * Shows an array of account items in a Spinner. getView and getDropDownView both call one builder
 * that inflates spinner_item and fills in its text and icon. The closed spinner shows an arrow
 * icon. Dropdown rows read the spinner passed to the constructor on every build, so the row
 * matching its current selection can be highlighted.
 */
package adapters2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import data.AccountItem;

import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.servicerequest.AllServiceRequest;

public class AccountSpinnerAdapter extends ArrayAdapter {

    /**
     * This is the same array handed to the superclass, and positions index straight into it.
     */
    AccountItem[] items;
    ImageView icon;
    Spinner spinner;

    public AccountSpinnerAdapter(@NonNull Context context, int resource, @NonNull AccountItem[] objects,Spinner spinner) {
        super(context, resource, objects);
        this.items = objects;
        this.spinner = spinner;
    }

    @Nullable
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getItemView(position,convertView,parent,true);
    }

    /**
     * Inflates a new row on each call and does not use the passed view. Placeholder labels are
     * shown as they are; any other item shows its account number or its label, chosen by the
     * context and the account type.
     */
    public View getItemView(int position, View ItemView, ViewGroup parent, boolean isDroplist){

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView label = view.findViewById(R.id.text1);
        icon = view.findViewById(R.id.icon);
        // The label is compared in lowercase, so "Select Source" also matches and keeps its own
        // text.
        if (items[position].getLabel().toLowerCase().equals("select source") || items[position].getLabel().toLowerCase().equals("select destination")) {
            label.setText(items[position].getLabel());
        }
        else {
            // In an AllServiceRequest screen every non-placeholder item shows its account number.
            // Elsewhere only items of type "account_number" do, so a "card" item shows its label.
            if (getContext() instanceof AllServiceRequest) {
                label.setText(items[position].getAccountNumber());
            } else if (items[position].getAccountType().equals("account_number"))
                label.setText(items[position].getAccountNumber());
            else
                label.setText(items[position].getLabel());
        }





        if (isDroplist) {
            // Position 0 is never highlighted, even when it is the selection; with selection 3,
            // only row 3 gets the highlight colour and the selected icon.
            if (position > 0  && position == spinner.getSelectedItemPosition()) {
                view.setBackgroundColor(getContext().getResources().getColor(R.color.spinner_selected));
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.spinner_selected_icon));
            } else {
                view.setBackgroundColor(Color.WHITE);
                icon.setImageResource(android.R.color.transparent);
            }
        }
        else
            icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.spinner_arrow));
        return view;
    }


    @NonNull
    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
        return getItemView(position,convertView,parent, false);
    }
}
