package com.velbenia.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the card products of one category in a two-column grid, loaded once from the database.
 */
public class CardItemActivity extends AppCompatActivity {

    //xml
    ImageView back_icon_imageview;
    TextView title_textview, nothing_found_textview;
    RelativeLayout internet_available_relative_layout, no_internet_available_relative_layout;
    ProgressBar card_item_progress_bar;
    Button try_again_button;
    RecyclerView items_recyclerview;

    //adapter
    CardItemRecyclerviewAdapter card_item_recyclerview_adapter;

    //model
    ArrayList<CardItemModel> item_list = new ArrayList<>();

    //Intent variable
    static String category_name, category_key;
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_item);

        //xml id
        back_icon_imageview = findViewById(R.id.backIconImageview);
        title_textview = findViewById(R.id.titleTextview);
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        card_item_progress_bar = findViewById(R.id.cardItemProgressBar);
        try_again_button = findViewById(R.id.tryAgainButton);
        nothing_found_textview = findViewById(R.id.nothingFoundTextview);
        items_recyclerview = findViewById(R.id.itemsRecyclerview);

        //Intent variable
        category_name = getIntent().getStringExtra("CATEGORY_NAME");
        // Used as a database path segment in doStuff; a null or missing extra makes child() throw.
        category_key = getIntent().getStringExtra("CATEGORY_KEY");
        title_textview.setText(category_name);

        //finish the activity
        back_icon_imageview.setOnClickListener(v -> {
            finish();
        });

        // Offline at start hides the content and shows the retry view instead of loading.
        if (isInternetAvailable()){
            doStuff();
        }else {
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        //try again button
        try_again_button.setOnClickListener(v -> {
            if (isInternetAvailable()){
                doStuff();
            }else {
                Toast.makeText(CardItemActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the category once; a retry reloads and rebuilds the adapter from the fresh list.
     */
    public void doStuff(){
        card_item_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);

        DatabaseReference items_reference = FirebaseDatabase.getInstance().getReference();
        items_reference.child("product").child("card_product").child(category_key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){

                    // Cleared first so a retry does not append duplicates to the earlier result.
                    item_list.clear();

                    for (DataSnapshot items_data_snapshot : snapshot.getChildren()){
                        // getValue returns null for an empty node, so the list may contain null
                        // entries.
                        CardItemModel cat_pro_model = items_data_snapshot.getValue(CardItemModel.class);
                        item_list.add(cat_pro_model);
                    }

                    card_item_progress_bar.setVisibility(View.GONE);
                    internet_available_relative_layout.setVisibility(View.VISIBLE);
                    nothing_found_textview.setVisibility(View.GONE);
                    items_recyclerview.setVisibility(View.VISIBLE);

                    // Reversed so the last children in key order come first, which for push keys
                    // means newest first.
                    Collections.reverse(item_list);

                    items_recyclerview.setLayoutManager(new GridLayoutManager(CardItemActivity.this,2));
                    card_item_recyclerview_adapter = new CardItemRecyclerviewAdapter(CardItemActivity.this,item_list);
                    items_recyclerview.setAdapter(card_item_recyclerview_adapter);

                }else {
                    // A missing category node is shown as "nothing found", not as an error.
                    card_item_progress_bar.setVisibility(View.GONE);
                    internet_available_relative_layout.setVisibility(View.VISIBLE);
                    nothing_found_textview.setVisibility(View.VISIBLE);
                    items_recyclerview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                card_item_progress_bar.setVisibility(View.GONE);
                Toast.makeText(CardItemActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }//doStuff

    public boolean isInternetAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //devices without a mobile or wifi radio report no network info for that type
        NetworkInfo mobile_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) || (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Applies the reverse slide on every exit path.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
}//activity
