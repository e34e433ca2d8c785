package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import models.DetailRow;

/** The rows of a confirmation dialog: each a label over its value. */
public class LedgerRecyclerAdapter extends RecyclerView.Adapter<LedgerRecyclerAdapter.RowHolder> {

    private final List<DetailRow> rows;

    public LedgerRecyclerAdapter(List<DetailRow> rows) {
        this.rows = rows;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.label.setText(rows.get(position).getLabel());
        holder.value.setText(rows.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;

        RowHolder(View view) {
            super(view);
            label = view.findViewById(android.R.id.text1);
            value = view.findViewById(android.R.id.text2);
        }
    }
}
