package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.auth.NewsItem;

/** The message list (pushnotification.PushNotificationActivity): each message's headline over its date. */
public class IconListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList items;

    public IconListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return (NewsItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getHeadline());
        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getDate());
        return row;
    }
}
