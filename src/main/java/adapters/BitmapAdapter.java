package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenneto.tbl.R;

import java.util.ArrayList;

import app.auth.PartnerItem;

// The partners of a category, each with its logo (null when it has none).
public class BitmapAdapter extends ArrayAdapter<PartnerItem> {
    private final ArrayList<Bitmap> images;

    public BitmapAdapter(Context context, ArrayList<PartnerItem> items, ArrayList<Bitmap> images) {
        super(context, R.layout.list_item_partner, R.id.partner_name, items);
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        PartnerItem item = getItem(position);
        String name = item.getMerchantName() != null ? item.getMerchantName() : item.getPartnerName();
        ((TextView) row.findViewById(R.id.partner_name)).setText(name);
        ((ImageView) row.findViewById(R.id.partner_logo)).setImageBitmap(images.get(position));
        return row;
    }
}
