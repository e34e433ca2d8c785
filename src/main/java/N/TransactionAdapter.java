package N;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.R;

import java.util.ArrayList;

import O.PlaceRecord;

/** TransferHistoryFragment's list: one card a transaction; a long press on its id copies the id. */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.Holder> {

    private final Context context;
    private final ArrayList<PlaceRecord> items = new ArrayList<>();

    public TransactionAdapter(Context context) {
        this.context = context;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<PlaceRecord> records) {
        items.addAll(records);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_transfer_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final PlaceRecord record = items.get(position);
        holder.from.setText(record.getFrom());
        holder.to.setText(record.getTo());
        holder.amount.setText(record.getAmount());
        holder.reference.setText(record.getReference());
        holder.narration.setText(record.getNarration());
        holder.date.setText(record.getCreated());
        holder.status.setText(record.isSuccess() ? "Success" : "Failed");
        holder.reference.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Transaction Id", record.getReference()));
                Toast.makeText(context, "Transaction Id copied", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView from, to, amount, reference, narration, date, status;

        Holder(View view) {
            super(view);
            from = view.findViewById(R.id.history_from);
            to = view.findViewById(R.id.history_to);
            amount = view.findViewById(R.id.history_amount);
            reference = view.findViewById(R.id.history_reference);
            narration = view.findViewById(R.id.history_narration);
            date = view.findViewById(R.id.history_date);
            status = view.findViewById(R.id.history_status);
        }
    }
}
