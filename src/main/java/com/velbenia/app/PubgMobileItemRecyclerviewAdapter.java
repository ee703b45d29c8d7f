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

/**
 * Lists items of one category. The buy button routes to one of two order screens depending on the
 * category.
 */
public class PubgMobileItemRecyclerviewAdapter extends RecyclerView.Adapter<PubgMobileItemRecyclerviewAdapter.PubgMobileItemRecyclerviewViewHolder>
{
    Context context;
    ArrayList<PubgMobileItemModel> item_list;

    public PubgMobileItemRecyclerviewAdapter(Context context, ArrayList<PubgMobileItemModel> item_list)
    {
        this.context = context;
        this.item_list = item_list;
    }

    @NonNull
    @Override
    public PubgMobileItemRecyclerviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // so the row's layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.pubg_mobile_item_layout, parent, false);

        return new PubgMobileItemRecyclerviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PubgMobileItemRecyclerviewViewHolder holder, int position)
    {
        // position must be within item_list. getItemCount reports its size, so the list must not
        // change without notifying the adapter.
        PubgMobileItemModel pubgMobileItemModel = item_list.get(position);

        String title = pubgMobileItemModel.getTitle();
        int price = pubgMobileItemModel.getPrice();

        holder.item_title_textview.setText(title);
        holder.item_price_textview.setText(String.valueOf(price) + " TK");

        // The category key is read from the static field when the button is clicked, not when the
        // row is bound. It reflects whatever PubgMobileItemActivity last stored.
        holder.buy_now_button.setOnClickListener(view ->
        {
            // Only these three keys go to the uid top-up screen. Every other key opens the
            // account-details screen. The strings must match those sent by
            // PubgMobileProductActivity exactly.
            Intent intent;

            // checking if the category key is one that only needs the game uid
            if(PubgMobileItemActivity.category_key.equals("pubg_mobile_pubg_mobile_uc") || PubgMobileItemActivity.category_key.equals("pubg_mobile_royale_pass_pack") || PubgMobileItemActivity.category_key.equals("pubg_mobile_elite_pass_plus_pack"))
            {
                // if only uid will be needed then have to take user to the uid topup order activity
                intent = new Intent(context, PubgMobileUidTopupOrderActivity.class);
            }else
                {
                    // otherwise game account details will be needed so have to take user to the item order activity
                    intent = new Intent(context, PubgMobileItemOrderActivity.class);
                }

            // setting category name, item title and item price resource values using intent values
            intent.putExtra("CATEGORY", PubgMobileItemActivity.category_name);
            // These extra names must match what the order screens read: CATEGORY, TITLE, PRICE.
            // PRICE is put as an int so getIntExtra finds it.
            intent.putExtra("TITLE", title);
            intent.putExtra("PRICE", price);

            // starting order activity and adding some transition animation
            Activity activity = (Activity) context;
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }

    @Override
    public int getItemCount()
    {
        return item_list.size();
    }

    public class PubgMobileItemRecyclerviewViewHolder extends RecyclerView.ViewHolder
    {
        TextView item_title_textview, item_price_textview;
        Button buy_now_button;

        public PubgMobileItemRecyclerviewViewHolder(@NonNull View itemView)
        {
            super(itemView);

            // connecting item title, item price text view and buy now button with their layout by matching id
            item_title_textview = itemView.findViewById(R.id.itemTitleTextview);
            item_price_textview = itemView.findViewById(R.id.itemPriceTextview);
            buy_now_button = itemView.findViewById(R.id.buyNowButton);
        }
    }
}
