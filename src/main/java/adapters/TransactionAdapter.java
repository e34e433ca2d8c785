package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import auth.ContactInfo;

// The complaint cell contacts: name, designation and number.
public class TransactionAdapter extends ArrayAdapter<ContactInfo> {

    public TransactionAdapter(Context context, ArrayList<ContactInfo> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ContactInfo item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDesignation() + "\n" + item.getPhoneNumber());
        return row;
    }
}
