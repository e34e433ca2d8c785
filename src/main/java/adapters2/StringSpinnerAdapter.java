/*
 * Shows a plain string array in a Spinner. One builder inflates spinner_item for both the closed
 * view and the dropdown views and sets the string as the text. Dropdown rows that match the
 * spinner's current selection get the highlight colour and the selected icon; all other rows get a
 * white background and a transparent icon.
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

import com.zenneto.tbl.R;

public class StringSpinnerAdapter extends ArrayAdapter {

    String[] items;
    Spinner spinner;
    ImageView icon;
    public StringSpinnerAdapter(@NonNull Context context, int resource, @NonNull String[] objects,Spinner spinner) {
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
     * Inflates a new row on each call and does not use the passed view. The closed view always
     * gets the arrow icon.
     */
    public View getItemView(int position, View ItemView, ViewGroup parent, boolean isDroplist){


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView label = view.findViewById(R.id.text1);
        label.setText(items[position]);
        icon = view.findViewById(R.id.icon);
        if (isDroplist) {


            // Row 0 is left unhighlighted even when it is the selection; with selection 2, only
            // row 2 is highlighted.
            if (position > 0 && position == spinner.getSelectedItemPosition()) {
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
