package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.auth.ProductItem;

// The products of a category: name and tagline.
public class TwoLineAdapter extends ArrayAdapter<ProductItem> {

    public TwoLineAdapter(Context context, ArrayList<ProductItem> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ProductItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getProductName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getTagline());
        return row;
    }
}
