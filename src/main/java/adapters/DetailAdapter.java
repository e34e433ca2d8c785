package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import core.PhoneBookEntry;

// The branches or offices of the phone book: name, manager, address and number.
public class DetailAdapter extends ArrayAdapter<PhoneBookEntry> {

    public DetailAdapter(Context context, ArrayList<PhoneBookEntry> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        PhoneBookEntry item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getManagerName() + "\n" + item.getAddress() + "\n" + item.getMobile());
        return row;
    }
}
