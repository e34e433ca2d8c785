package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// A menu of plain text rows.
public class TextListAdapter extends ArrayAdapter<String> {

    public TextListAdapter(Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
