/*
 * Shows SummaryItem label/value pairs in a RecyclerView. onCreateViewHolder inflates an
 * ItemSummaryBinding row and wraps it in a holder, and onBindViewHolder delegates to bindItem,
 * which fills that row's two text views from the item at the position.
 */
package adapters2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ItemSummaryBinding;

import java.util.ArrayList;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>{

    /**
     * The list passed to the constructor is kept as is, so getItemCount reads its current size.
     */
    ArrayList<SummaryItem> items;

    public ItemListAdapter(ArrayList<SummaryItem> items){
        this.items = items;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        ItemSummaryBinding binding;
        public ItemViewHolder(ItemSummaryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies its layout params.
        ItemSummaryBinding binding = ItemSummaryBinding.inflate(LayoutInflater.from(parent.getContext()),parent,false);
        return new ItemViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        bindItem(holder,position);
    }

    /**
     * position must lie within 0 to size minus 1, or ArrayList.get throws.
     */
    public void bindItem(@NonNull ItemViewHolder holder, int position){
        holder.binding.labelText.setText(items.get(position).getLabel());
        holder.binding.valueText.setText(items.get(position).getValue());

    }
}
