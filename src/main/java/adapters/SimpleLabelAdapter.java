package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.auth.CategoryItem;

// The categories of products, benefits or partners: one name a row.
public class SimpleLabelAdapter extends ArrayAdapter<CategoryItem> {

    public SimpleLabelAdapter(Context context, ArrayList<CategoryItem> items) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
