/*
 * Binds a list of deposit records to cards that show the transaction id, date and time, status,
 * and amount with a plus sign. Each card's status text is colored by exact match on "Failed",
 * "Pending" or "Completed". Tapping a card opens a details dialog that repeats these fields and
 * adds the deposit id, which is copied to the clipboard when tapped. The dialog shows the
 * cancellation reason row only when the reason is non-empty. The adapter keeps the same list
 * object that WalletActivity fills, so the item count and positions follow that list.
 */
package com.velbenia.app;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WalletHistoryRecyclerviewAdapter extends RecyclerView.Adapter<WalletHistoryRecyclerviewAdapter.WalletHistoryRecyclerviewViewHolder> {

    /**
     * The caller's list itself, not a copy; WalletActivity builds a new adapter after each refill.
     */
    private ArrayList<WalletHistoryItemModel> history_list;
    /**
     * Used to inflate item views and to get the clipboard service.
     */
    private Context context;

    public WalletHistoryRecyclerviewAdapter(Context context, ArrayList<WalletHistoryItemModel> history_list) {
        this.context = context;
        this.history_list = history_list;
    }

    @NonNull
    @Override
    public WalletHistoryRecyclerviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.wallet_history_item_layout, parent, false);
        return new WalletHistoryRecyclerviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WalletHistoryRecyclerviewViewHolder holder, int position) {
        WalletHistoryItemModel walletHistoryItemModel = history_list.get(position);
        String transaction_id = walletHistoryItemModel.getTransaction_id();
        // A numeric amount such as 500 becomes "500" here and is shown as "+500" on the card.
        String amount = String.valueOf(walletHistoryItemModel.getAmount());
        String payment_method = walletHistoryItemModel.getPayment_method();
        String date = walletHistoryItemModel.getDate();
        String time = walletHistoryItemModel.getTime();
        String status = walletHistoryItemModel.getStatus();
        String cancellation_reason = walletHistoryItemModel.getCancellation_reason();
        // Captured as locals so the click lambda shows this row's values even after the holder is
        // reused.
        String deposit_id = walletHistoryItemModel.getDeposit_id();

        holder.transaction_id_textview.setText(transaction_id);
        holder.date_and_time_textview.setText(date + " (" + time + ")");
        holder.status_textview.setText(status);
        holder.amount_textview.setText("+" + amount);

        // Exact, case-sensitive match; any other status sets no color here.
        if (status.equals("Failed")) {
            holder.status_textview.setTextColor(Color.parseColor("#FF0000"));
        } else if (status.equals("Pending")) {
            holder.status_textview.setTextColor(Color.parseColor("#F48225"));
        } else if (status.equals("Completed")) {
            holder.status_textview.setTextColor(Color.parseColor("#5EBA7D"));
        }

        // The listener is replaced on each bind, so it always opens the details for the row
        // currently in this holder.
        holder.wallet_history_item_card_view.setOnClickListener(view -> {
            // Uses the root view's context to build and inflate the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
            View view1 = LayoutInflater.from(view.getRootView().getContext()).inflate(R.layout.wallet_history_item_details_dialog_layout, null);
            TextView deposit_id_textview = view1.findViewById(R.id.depositIdTextview);
            deposit_id_textview.setText(deposit_id);
            // Tapping the deposit id puts it on the clipboard as plain text.
            deposit_id_textview.setOnClickListener(view2 -> {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied data", deposit_id);
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(view2.getContext(), "Copied!", Toast.LENGTH_SHORT).show();
            });
            TextView amount_textview = view1.findViewById(R.id.amountTextview);
            amount_textview.setText(amount);
            TextView payment_method_textview = view1.findViewById(R.id.paymentMethodTextview);
            payment_method_textview.setText(payment_method);
            TextView transaction_id_textview = view1.findViewById(R.id.transactionIdTextview);
            transaction_id_textview.setText(transaction_id);
            TextView date_and_time_textview = view1.findViewById(R.id.dateAndTimeTextview);
            date_and_time_textview.setText(date + " (" + time + ")");
            TextView status_textview = view1.findViewById(R.id.statusTextview);
            status_textview.setText(status);
            LinearLayout cancellation_reason_linear_layout = view1.findViewById(R.id.cancellationReasonLinearLayout);
            // An empty reason hides the whole row, label included.
            if (cancellation_reason.isEmpty()) {
                cancellation_reason_linear_layout.setVisibility(View.GONE);
            } else {
                cancellation_reason_linear_layout.setVisibility(View.VISIBLE);
                TextView cancellation_reason_textview = view1.findViewById(R.id.cancellationReasonTextview);
                cancellation_reason_textview.setText(cancellation_reason);
            }
            builder.setView(view1);
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            // A transparent window background lets the dialog layout's own shape show.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
        });
    }

    @Override
    public int getItemCount() {
        return history_list.size();
    }

    /**
     * Looks up the card's views once per inflated item so each bind only sets text and color.
     */
    public class WalletHistoryRecyclerviewViewHolder extends RecyclerView.ViewHolder {

        TextView transaction_id_textview, date_and_time_textview, status_textview, amount_textview;
        CardView wallet_history_item_card_view;

        public WalletHistoryRecyclerviewViewHolder(@NonNull View itemView) {
            super(itemView);

            transaction_id_textview = itemView.findViewById(R.id.transactionIdTextview);
            date_and_time_textview = itemView.findViewById(R.id.dateAndTimeTextview);
            status_textview = itemView.findViewById(R.id.statusTextview);
            amount_textview = itemView.findViewById(R.id.amountTextview);
            wallet_history_item_card_view = itemView.findViewById(R.id.walletHistoryItemCardView);
        }
    }
}
