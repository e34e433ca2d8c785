/*
 * Binds a list of TransactionRecord objects to expandable rows showing date, description,
 * reference, amount and status. Expansion state lives on each record: tapping a row flips the
 * record's flag and redraws every row, and bindItem then expands or collapses the row from that
 * flag. With disputeEnabled false, every row stays collapsed and taps are ignored. Dispute button
 * clicks report the row position to the DisputeListener given in the four-argument constructor,
 * which also supplies the Context used for inflation.
 */
package com.zenneto.tbl.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.R;

import java.util.ArrayList;

import model.TransactionRecord;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TransactionAdapter extends RecyclerView.Adapter
{
    private ArrayList items;
    private boolean disputeEnabled;
    private DisputeListener listener;
    Context context;

    public TransactionAdapter() {}

    public void bindItem(TransactionViewHolder holder, int position)
    {
        TransactionRecord item = (TransactionRecord) items.get(position);
        // Keeps the first ten characters, e.g. "YYYY-MM-DD" from a longer date-time string; a
        // string shorter than ten characters throws StringIndexOutOfBoundsException.
        String date = item.getDate().substring(0, 10);
        holder.dateView.setText(date);
        holder.descriptionView.setText(item.getDescription());
        holder.referenceView.setText(item.getReference());
        holder.amountView.setText("BDT " + item.getAmount());
        holder.statusView.setText(item.getStatus());
        if (!disputeEnabled)
        {
            holder.detailsLayout.collapse();
        }
        else
        {
            if (item.isExpanded())
                holder.detailsLayout.expand();
            else
                holder.detailsLayout.collapse();
            // The comparison ignores case, so "Yes" and "YES" also mark the record as disputed;
            // both branches set the enabled state and the text because holders are recycled
            // between records.
            if (item.getDisputed().toLowerCase().equals("yes")) {
                holder.disputeButton.setEnabled(false);
                holder.disputeButton.setText("Already Disputed");
            } else {
                holder.disputeButton.setEnabled(true);
                holder.disputeButton.setText(holder.disputeText);
            }
        }
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View listItem= LayoutInflater.from(context).inflate(R.layout.transaction_item, viewGroup, false);
        return new TransactionViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        TransactionViewHolder viewHolder = (TransactionViewHolder) holder;
        bindItem(viewHolder, position);
    }

    /**
     * Sets the items, context and listener fields that bindItem, getItemCount, onCreateViewHolder
     * and the holder's click handlers read.
     */
    public TransactionAdapter(ArrayList items, Context context, boolean disputeEnabled, DisputeListener listener) {
        super();
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.disputeEnabled = disputeEnabled;
    }




    class TransactionViewHolder extends RecyclerView.ViewHolder
    {
        TextView dateView, amountView, referenceView, descriptionView, statusView;
        ExpandableLayout detailsLayout;
        Button disputeButton;
        /**
         * Captured once from the inflated layout, so a reused holder can get back its original
         * label after it has shown "Already Disputed".
         */
        CharSequence disputeText;

        TransactionViewHolder(View itemView)
        {
            super(itemView);
            dateView = itemView.findViewById(R.id.date);
            amountView = itemView.findViewById(R.id.amount);
            descriptionView = itemView.findViewById(R.id.description);
            referenceView = itemView.findViewById(R.id.reference);
            statusView = itemView.findViewById(R.id.status);
            detailsLayout = itemView.findViewById(R.id.layout_details);
            disputeButton = itemView.findViewById(R.id.btn_dispute);
            disputeText = disputeButton.getText();
            itemView.setOnClickListener(this::toggleDetails);
            disputeButton.setOnClickListener(this::onDisputeClick);
        }

        private void toggleDetails(View clickedView)
        {
            if (disputeEnabled) {
                // getLayoutPosition gives the row as currently laid out; notifyDataSetChanged then
                // rebinds all rows, so bindItem applies the flipped flag with expand or collapse.
                TransactionRecord record = (TransactionRecord) items.get(getLayoutPosition());
                record.setExpanded(!record.isExpanded());
                notifyDataSetChanged();
            }
        }

        private void onDisputeClick(View clickedView)
        {

            // Passes only the layout position, not the record, so the receiver must index the same
            // list this adapter holds.
            listener.onDispute(getLayoutPosition());
        }
    }

    /**
     * Callback that the hosting code implements to receive dispute taps by row position.
     */
    interface DisputeListener
    {

        void onDispute(int position);
    }
}
