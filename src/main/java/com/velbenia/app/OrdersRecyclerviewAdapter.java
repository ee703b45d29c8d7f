/*
 * Binds each order in a list to a card row showing its title, its price in TK and its status,
 * coloured by value. Tapping a card opens a dialog with all of that order's details. The list is
 * held as the caller passed it, so getItemCount follows whatever the caller has put in it. The
 * dialog hides each optional field, label and value together, when its text is empty, and lets the
 * user copy the order id to the clipboard. The nested view holder caches the four row views,
 * looked up once per inflated row.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class OrdersRecyclerviewAdapter extends RecyclerView.Adapter<OrdersRecyclerviewAdapter.OrdersRecyclerviewViewHolder> {

    /**
     * Used to inflate rows and to reach the clipboard service.
     */
    private Context context;
    private ArrayList<OrdersItemModel> orders_list;

    /**
     * Keeps the caller's list object itself, so the activity's later clear and refill change the
     * data this adapter reads.
     */
    public OrdersRecyclerviewAdapter(Context context, ArrayList<OrdersItemModel> orders_list) {
        this.context = context;
        this.orders_list = orders_list;
    }

    @NonNull
    @Override
    public OrdersRecyclerviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; passing
        // parent still lets the row's layout params be resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.orders_item_layout, parent, false);
        return new OrdersRecyclerviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrdersRecyclerviewViewHolder holder, int position) {

        // Every field the row or dialog needs is read here once; the click lambda captures these
        // locals, so the dialog shows the values as they were when this row was bound.
        OrdersItemModel orders_item_model = orders_list.get(position);

        String user_uid = orders_item_model.getUser_uid();
        String user_email = orders_item_model.getUser_email();
        String game_account_type = orders_item_model.getGame_account_type();
        String game_email_id = orders_item_model.getGame_email_id();
        String game_password = orders_item_model.getGame_password();
        String game_backup_code = orders_item_model.getGame_backup_code();
        String game_uid = orders_item_model.getGame_uid();
        String delivery_address = orders_item_model.getDelivery_address();
        String item_category = orders_item_model.getItem_category();
        String item_title = orders_item_model.getItem_title();
        int item_price = orders_item_model.getItem_price();
        String date = orders_item_model.getDate();
        String time = orders_item_model.getTime();
        String status = orders_item_model.getStatus();
        String cancellation_reason = orders_item_model.getCancellation_reason();
        String order_id = orders_item_model.getOrder_id();

        holder.item_title_textview.setText("Title: " + item_title);
        // Example: an item_price of 500 is shown as "Price: 500 TK".
        holder.item_price_textview.setText("Price: " + String.valueOf(item_price) + " TK");
        holder.status_textview.setText(status);

        // Only the three listed status strings set a colour; any other status leaves the text
        // colour as it was.
        if (status.equals("Failed")) {
            holder.status_textview.setTextColor(Color.parseColor("#FF0000"));
        } else if (status.equals("Pending")) {
            holder.status_textview.setTextColor(Color.parseColor("#F48225"));
        } else if (status.equals("Completed")) {
            holder.status_textview.setTextColor(Color.parseColor("#5EBA7D"));
        }

        // Each bind sets a new listener, replacing the one left on a reused card, so the dialog
        // refers to the order now bound at this position.
        holder.orders_item_card_view.setOnClickListener(view -> {

            // The builder and the inflater use the root view's context rather than the adapter's
            // context field.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
            LayoutInflater inflater = LayoutInflater.from(view.getRootView().getContext());
            // Inflated with no parent, so the dialog layout's root layout params are not applied
            // and the builder places the view itself.
            View dialog_layout = inflater.inflate(R.layout.order_item_details_dialog_layout, null);

            TextView order_id_textview = dialog_layout.findViewById(R.id.orderIdTextview);
            order_id_textview.setText(order_id);
            // Tapping the order id puts it on the clipboard as plain text and confirms with a
            // toast.
            order_id_textview.setOnClickListener(view1 -> {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Copied data", order_id);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(view1.getContext(), "Copied!", Toast.LENGTH_SHORT).show();
            });

            TextView game_account_type_text = dialog_layout.findViewById(R.id.gameAccountTypeText);
            TextView game_account_type_textview = dialog_layout.findViewById(R.id.gameAccountTypeTextview);
            // An empty account type hides both the label and its value. The same pattern repeats
            // below for the e-mail, password, backup code, uid, delivery address and cancellation
            // reason, each with its own label and value pair.
            if (game_account_type.isEmpty()) {
                game_account_type_text.setVisibility(View.GONE);
                game_account_type_textview.setVisibility(View.GONE);
            } else {
                game_account_type_text.setVisibility(View.VISIBLE);
                game_account_type_textview.setVisibility(View.VISIBLE);
                game_account_type_textview.setText(game_account_type);
            }

            TextView game_email_id_text = dialog_layout.findViewById(R.id.gameEmailIdText);
            TextView game_email_id_textview = dialog_layout.findViewById(R.id.gameEmailIdTextview);
            if (game_email_id.isEmpty()) {
                game_email_id_text.setVisibility(View.GONE);
                game_email_id_textview.setVisibility(View.GONE);
            } else {
                game_email_id_text.setVisibility(View.VISIBLE);
                game_email_id_textview.setVisibility(View.VISIBLE);
                game_email_id_textview.setText(game_email_id);
            }

            TextView game_password_text = dialog_layout.findViewById(R.id.gamePasswordText);
            TextView game_password_textview = dialog_layout.findViewById(R.id.gamePasswordTextview);
            if (game_password.isEmpty()) {
                game_password_text.setVisibility(View.GONE);
                game_password_textview.setVisibility(View.GONE);
            } else {
                game_password_text.setVisibility(View.VISIBLE);
                game_password_textview.setVisibility(View.VISIBLE);
                game_password_textview.setText(game_password);
            }

            TextView game_backup_code_text = dialog_layout.findViewById(R.id.gameBackupCodeText);
            TextView game_backup_code_textview = dialog_layout.findViewById(R.id.gameBackupCodeTextview);
            if (game_backup_code.isEmpty()) {
                game_backup_code_text.setVisibility(View.GONE);
                game_backup_code_textview.setVisibility(View.GONE);
            } else {
                game_backup_code_text.setVisibility(View.VISIBLE);
                game_backup_code_textview.setVisibility(View.VISIBLE);
                game_backup_code_textview.setText(game_backup_code);
            }

            TextView game_uid_text = dialog_layout.findViewById(R.id.gameUidText);
            TextView game_uid_textview = dialog_layout.findViewById(R.id.gameUidTextview);
            if (game_uid.isEmpty()) {
                game_uid_text.setVisibility(View.GONE);
                game_uid_textview.setVisibility(View.GONE);
            } else {
                game_uid_text.setVisibility(View.VISIBLE);
                game_uid_textview.setVisibility(View.VISIBLE);
                game_uid_textview.setText(game_uid);
            }

            TextView delivery_address_text = dialog_layout.findViewById(R.id.deliveryAddressText);
            TextView delivery_address_textview = dialog_layout.findViewById(R.id.deliveryAddressTextview);
            if (delivery_address.isEmpty()) {
                delivery_address_text.setVisibility(View.GONE);
                delivery_address_textview.setVisibility(View.GONE);
            } else {
                delivery_address_text.setVisibility(View.VISIBLE);
                delivery_address_textview.setVisibility(View.VISIBLE);
                delivery_address_textview.setText(delivery_address);
            }

            // Category, title, price, date and status have no empty check and are always shown.
            TextView item_category_textview = dialog_layout.findViewById(R.id.itemCategoryTextview);
            item_category_textview.setText(item_category);

            TextView item_title_textview = dialog_layout.findViewById(R.id.itemTitleTextview);
            item_title_textview.setText(item_title);

            TextView item_price_textview = dialog_layout.findViewById(R.id.itemPriceTextview);
            item_price_textview.setText(String.valueOf(item_price) + " TK");

            TextView date_and_time_textview = dialog_layout.findViewById(R.id.dateAndTimeTextview);
            // Example: a date D and a time T are displayed as "D (T)".
            date_and_time_textview.setText(date + " (" + time + ")");

            TextView status_textview = dialog_layout.findViewById(R.id.statusTextview);
            status_textview.setText(status);

            TextView cancellation_reason_text = dialog_layout.findViewById(R.id.cancellationReasonText);
            TextView cancellation_reason_textview = dialog_layout.findViewById(R.id.cancellationReasonTextview);
            // The cancellation label and text appear only when a reason is present.
            if(cancellation_reason.isEmpty())
            {
                cancellation_reason_text.setVisibility(View.GONE);
                cancellation_reason_textview.setVisibility(View.GONE);
            }
            else
            {
                cancellation_reason_text.setVisibility(View.VISIBLE);
                cancellation_reason_textview.setVisibility(View.VISIBLE);
                cancellation_reason_textview.setText(cancellation_reason);
            }

            builder.setView(dialog_layout);
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            // getWindow is read after create(); the transparent background leaves only the
            // inflated layout's own drawing visible around the content.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

        });

    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list on each call, so changes made by its owner show once
        // the adapter is notified or replaced.
        return orders_list.size();
    }

    /**
     * Looks up the card and three text views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class OrdersRecyclerviewViewHolder extends RecyclerView.ViewHolder {

        CardView orders_item_card_view;
        TextView item_title_textview;
        TextView item_price_textview;
        TextView status_textview;

        public OrdersRecyclerviewViewHolder(@NonNull View itemView) {
            super(itemView);

            // The card is the click target for the details dialog; the text views hold the row's
            // title, price and status.
            orders_item_card_view = itemView.findViewById(R.id.ordersItemCardView);
            item_title_textview = itemView.findViewById(R.id.itemTitleTextview);
            item_price_textview = itemView.findViewById(R.id.itemPriceTextview);
            status_textview = itemView.findViewById(R.id.statusTextview);

        }
    }

}
