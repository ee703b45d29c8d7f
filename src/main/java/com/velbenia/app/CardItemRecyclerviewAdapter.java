/*
 * Binds a list of CardItemModel entries to card_item_layout rows that show a title and a price. It
 * turns each row's buy button into a launch of CardItemOrderActivity, carrying the CATEGORY, TITLE
 * and PRICE extras that activity reads. The category comes from the static
 * CardItemActivity.category_name, not from the model. The context must be an Activity, because it
 * is cast to one to start the screen.
 */
package com.velbenia.app;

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

public class CardItemRecyclerviewAdapter extends RecyclerView.Adapter<CardItemRecyclerviewAdapter.CardItemRecyclerviewViewHolder> {

    Context context;
    /**
     * Kept by reference, not copied, so the row count follows changes made to this list elsewhere.
     */
    ArrayList<CardItemModel> item_list;

    public CardItemRecyclerviewAdapter(Context context, ArrayList<CardItemModel> item_list) {
        this.context = context;
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public CardItemRecyclerviewAdapter.CardItemRecyclerviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_item_layout, parent, false);
        return new CardItemRecyclerviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardItemRecyclerviewAdapter.CardItemRecyclerviewViewHolder holder, int position) {
        // Title and price are taken into locals so the click lambda sends the values of this
        // binding. Rebinding a recycled holder replaces the listener.
        CardItemModel model = item_list.get(position);
        String title = model.getTitle();
        int price = model.getPrice();

        holder.item_title_textview.setText(title);
        holder.item_price_textview.setText(String.valueOf(price) + " TK");

        holder.buy_now_button.setOnClickListener(view -> {
            Intent item_order_intent = new Intent(context, CardItemOrderActivity.class);
            item_order_intent.putExtra("CATEGORY", CardItemActivity.category_name);
            item_order_intent.putExtra("TITLE", title);
            item_order_intent.putExtra("PRICE", price);
            // Casting to Activity throws ClassCastException if the adapter was built with a
            // non-Activity context.
            Activity activity = (Activity) context;
            activity.startActivity(item_order_intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * Holds the three row views found once per inflated row, so onBindViewHolder only sets text
     * and a listener.
     */
    public class CardItemRecyclerviewViewHolder extends RecyclerView.ViewHolder {

        TextView item_title_textview, item_price_textview;
        Button buy_now_button;

        public CardItemRecyclerviewViewHolder(@NonNull View itemView) {
            super(itemView);
            item_title_textview = itemView.findViewById(R.id.itemTitleTextview);
            item_price_textview = itemView.findViewById(R.id.itemPriceTextview);
            buy_now_button = itemView.findViewById(R.id.buyNowButton);
        }
    }
}
