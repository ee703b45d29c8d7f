/*
 * Binds each GarenaShellItemModel to a card that shows its title, its price followed by TK, and a
 * buy button. The button opens GarenaShellItemOrderActivity and passes the category, title and
 * price as intent extras. The list is kept by reference, so changes the caller makes to it show up
 * once the adapter is notified.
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

public class GarenaShellItemRecyclerviewAdapter extends RecyclerView.Adapter<GarenaShellItemRecyclerviewAdapter.GarenaShellItemRecyclerviewViewHolder> {
    ArrayList<GarenaShellItemModel> item_list;
    Context context;

    /**
     * context must be an Activity, because the buy button casts it in order to start the order
     * screen. GarenaShellItemActivity passes itself.
     */
    public GarenaShellItemRecyclerviewAdapter(Context context, ArrayList<GarenaShellItemModel> item_list) {
        this.context = context;
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public GarenaShellItemRecyclerviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.garena_shell_item_layout, parent, false);
        return new GarenaShellItemRecyclerviewViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull GarenaShellItemRecyclerviewViewHolder holder, int position) {
        GarenaShellItemModel garena_shell_item_model = item_list.get(position);
        // Title and price are captured on each bind, so the listener set below sends the values of
        // the item at this position and not those of an item the recycled holder showed earlier.
        final String title = garena_shell_item_model.getTitle();
        final int price = garena_shell_item_model.getPrice();

        holder.item_title_textview.setText(title);
        holder.item_price_textview.setText(String.valueOf(price)+" TK");

        holder.buy_now_button.setOnClickListener(view -> {
            Intent intent = new Intent(context, GarenaShellItemOrderActivity.class);
            // CATEGORY is read from the static field set in GarenaShellItemActivity.onCreate. The
            // price is sent as an int, which matches getIntExtra in the order screen.
            intent.putExtra("CATEGORY", GarenaShellItemActivity.category_name);
            intent.putExtra("TITLE", title);
            intent.putExtra("PRICE", price);
            Activity activity = (Activity)context;
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }

    @Override
    public int getItemCount() {
        return item_list.size();
    }

    /**
     * Looks up the three views once per holder, so binding does not repeat findViewById.
     */
    public class GarenaShellItemRecyclerviewViewHolder extends RecyclerView.ViewHolder {
        TextView item_title_textview,item_price_textview;
        Button buy_now_button;

        public GarenaShellItemRecyclerviewViewHolder(@NonNull View itemView) {
            super(itemView);

            item_title_textview = itemView.findViewById(R.id.itemTitleTextview);
            item_price_textview = itemView.findViewById(R.id.itemPriceTextview);
            buy_now_button = itemView.findViewById(R.id.buyNowButton);
        }
    }
}
