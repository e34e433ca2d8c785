package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.auth.LocationInfo;

// The places of the locator: name, address and city.
public class LabelAdapter extends ArrayAdapter<LocationInfo> {

    public LabelAdapter(Context context, ArrayList<LocationInfo> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        LocationInfo item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getCategory());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getAddress() + ", " + item.getCity());
        return row;
    }
}
