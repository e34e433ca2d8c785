package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.R;

import java.util.ArrayList;

import config.StatementEntry;

/**
 * The rows of ShowAccountDetailsActivity's statement. An account row has a narration, a debit or credit amount and
 * the balance after it; a card row (isCard) holds the amount, Dr/Cr and the merchant in the entry's
 * balance / narration / debitAmount places, as that screen fills them.
 */
public class EntryRecyclerAdapter extends RecyclerView.Adapter<EntryRecyclerAdapter.EntryHolder> {

    private final ArrayList<StatementEntry> entries;
    private final Context context;
    private final boolean isCard;

    public EntryRecyclerAdapter(ArrayList<StatementEntry> entries, Context context, boolean isCard) {
        this.entries = entries;
        this.context = context;
        this.isCard = isCard;
    }

    @NonNull
    @Override
    public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(context).inflate(R.layout.item_statement_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
        StatementEntry entry = entries.get(position);
        holder.date.setText(entry.getDate());
        if (isCard) {
            holder.narration.setText(entry.getDebitAmount());
            holder.amount.setText(entry.getCurrency() + " " + entry.getBalance() + " " + entry.getNarration());
            holder.balance.setVisibility(View.GONE);
        } else {
            holder.narration.setText(entry.getNarration());
            boolean debit = isNonZero(entry.getDebitAmount());
            holder.amount.setText((debit ? "Dr " + entry.getDebitAmount() : "Cr " + entry.getCreditAmount()) + " "
                    + entry.getCurrency());
            holder.balance.setText("Balance: " + entry.getBalance() + " " + entry.getCurrency());
        }
    }

    private static boolean isNonZero(String amount) {
        try {
            return Double.parseDouble(amount.replace(",", "")) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView narration;
        final TextView amount;
        final TextView balance;

        EntryHolder(View view) {
            super(view);
            date = view.findViewById(R.id.entry_date);
            narration = view.findViewById(R.id.entry_narration);
            amount = view.findViewById(R.id.entry_amount);
            balance = view.findViewById(R.id.entry_balance);
        }
    }
}
