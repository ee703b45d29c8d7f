/*
 * Binds each FreeFireItemModel to a card showing its title and its price followed by " TK". A
 * card's buy button opens one of two order screens. It picks the screen from
 * FreeFireItemActivity's static category key and passes category, title and price as extras. The
 * context is cast to Activity to start that screen with a slide, so it must be an activity, as
 * FreeFireItemActivity passes itself.
 */
package com.velbenia.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FreeFireItemRecyclerviewAdapter extends RecyclerView.Adapter<FreeFireItemRecyclerviewAdapter.FreeFireItemRecyclerviewViewHolder> {

    Context context;
    ArrayList<FreeFireItemModel> item_list;

    public FreeFireItemRecyclerviewAdapter(Context context, ArrayList<FreeFireItemModel> item_list) {
        this.context = context;
        // Only the reference is stored, so the adapter reads the activity's item_list directly.
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public FreeFireItemRecyclerviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.free_fire_item_layout, parent, false);
        return new FreeFireItemRecyclerviewViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull FreeFireItemRecyclerviewViewHolder holder, int position) {

        FreeFireItemModel free_fire_item_model = item_list.get(position);

        String title = free_fire_item_model.getTitle();
        int price = free_fire_item_model.getPrice();

        holder.item_title_textview.setText(title);
        // For example, a price of 50 is shown as "50 TK".
        holder.item_price_textview.setText(String.valueOf(price) + " TK");

        holder.buy_now_button.setOnClickListener(view -> {

            Intent intent;
            // The static key is read when the button is pressed, not when the row is bound.
            // "free_fire_uid_topup" goes to the UID order screen and every other key goes to
            // FreeFireItemOrderActivity.
            if (FreeFireItemActivity.category_key.equals("free_fire_uid_topup")) {
                intent = new Intent(context, FreeFireUidTopupOrderActivity.class);
            } else {
                intent = new Intent(context, FreeFireItemOrderActivity.class);
            }

            intent.putExtra("CATEGORY", FreeFireItemActivity.category_name);
            intent.putExtra("TITLE", title);
            // Sent as an int, and FreeFireUidTopupOrderActivity reads it back with getIntExtra
            // under the same "PRICE" name.
            intent.putExtra("PRICE", price);

            Activity activity = (Activity) context;
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        });

    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }


    /**
     * Holds the card's views so that each rebind only sets text and a listener, without looking
     * the views up again.
     */
    public class FreeFireItemRecyclerviewViewHolder extends RecyclerView.ViewHolder {

        TextView item_title_textview, item_price_textview;
        Button buy_now_button;

        public FreeFireItemRecyclerviewViewHolder(@NonNull View itemView) {
            super(itemView);

            item_title_textview = itemView.findViewById(R.id.itemTitleTextview);
            item_price_textview = itemView.findViewById(R.id.itemPriceTextview);
            buy_now_button = itemView.findViewById(R.id.buyNowButton);
        }
    }
}
