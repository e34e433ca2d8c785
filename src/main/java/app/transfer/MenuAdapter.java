package app.transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.R;

import java.util.ArrayList;

/** The settings menu's rows (TabFifthFragment); a tap hands on the row's position. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.RowHolder> {

    public interface OnItemClick {
        void onItemClick(int index);
    }

    private final ArrayList<MenuItem> items;
    private final OnItemClick listener;

    public MenuAdapter(ArrayList<MenuItem> items, OnItemClick listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        holder.icon.setImageResource(items.get(position).getDrawable());
        holder.label.setText(items.get(position).getLabel());
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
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
