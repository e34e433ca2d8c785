package app.transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.R;

import java.util.ArrayList;

/** The settings tab's menu rows; a tap hands the row's index to the tab. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.RowHolder> {

    public interface OnItemSelected {
        void onSelected(int index);
    }

    final ArrayList<MenuItem> items;
    final OnItemSelected listener;

    public MenuAdapter(ArrayList<MenuItem> items, OnItemSelected listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.icon.setImageResource(items.get(position).icon);
        holder.label.setText(items.get(position).label);
        holder.itemView.setOnClickListener(v -> listener.onSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        RowHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.menu_icon);
            label = view.findViewById(R.id.menu_label);
        }
    }
}
