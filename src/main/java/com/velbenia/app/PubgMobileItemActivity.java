/*
 * Lists the items of one category, chosen by intent extras, in a two-column grid read from
 * product/pubg_mobile_product/{category_key} in the Firebase Realtime Database. onCreate reads the
 * category name and key and sets the title. It then either calls doStuff or shows an offline
 * layout whose retry button calls doStuff again. doStuff reads the category once, rebuilds
 * item_list, reverses it and installs a new adapter, or shows the nothing-found text when the
 * category has no data.
 */
package com.velbenia.app;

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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class PubgMobileItemActivity extends AppCompatActivity {

    ImageView back_icon_imageview;

    RelativeLayout internet_available_relative_layout, no_internet_available_relative_layout;
    ProgressBar pubg_mobile_item_progress_bar;

    Button try_again_button;

    TextView nothing_found_textview, title_textview;

    RecyclerView items_recyclerview;

    PubgMobileItemRecyclerviewAdapter pubg_mobile_item_recyclerview_adapter;

    /**
     * Static fields are shared by every instance of this activity, so opening another category
     * overwrites the values used by any instance still on the back stack.
     */
    static String category_key, category_name;

    /**
     * Holds the models from the latest load; it is cleared and refilled on each successful
     * doStuff.
     */
    ArrayList<PubgMobileItemModel> item_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubg_mobile_item);

        back_icon_imageview = findViewById(R.id.backIconImageview);

        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        pubg_mobile_item_progress_bar = findViewById(R.id.pubgMobileItemProgressBar);

        try_again_button = findViewById(R.id.tryAgainButton);

        nothing_found_textview = findViewById(R.id.nothingFoundTextview);
        title_textview = findViewById(R.id.titleTextview);

        items_recyclerview = findViewById(R.id.itemsRecyclerview);

        // Both extras are read on every create; the key becomes the last path segment of the
        // database query.
        category_name = getIntent().getStringExtra("CATEGORY_NAME");
        category_key = getIntent().getStringExtra("CATEGORY_KEY");

        title_textview.setText(category_name);

        back_icon_imageview.setOnClickListener(view -> finish());

        //Check if internet available then call doStuff()
        if (isInternetAvailable())
            doStuff();
        else {
            // Offline start hides the content and shows the retry layout.
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        try_again_button.setOnClickListener(view -> {
            //Check if internet available then call doStuff()
            if (isInternetAvailable())
                doStuff();
            else
                Toast.makeText(PubgMobileItemActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Performs a single read of the category node; later database changes are not pushed to the
     * list.
     */
    public void doStuff() {
        //Show progress bar and hide 'no_internet_available_relative_layout'
        pubg_mobile_item_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);

        //Go to 'pubg_mobile_product' table to fetch the items of this category
        FirebaseDatabase.getInstance().getReference().child("product").child("pubg_mobile_product").child(category_key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // Clearing first keeps a retry from appending a second copy of the
                            // items.
                            item_list.clear();
                            for (DataSnapshot s : snapshot.getChildren()) {
                                // Each child is mapped onto PubgMobileItemModel by the database
                                // client; the list keeps whatever that mapping returns.
                                PubgMobileItemModel pubg_mobile_item_model = s.getValue(PubgMobileItemModel.class);
                                item_list.add(pubg_mobile_item_model);
                            }

                            //Hide progress bar and show 'internet_available_relative_layout' and show 'items_recyclerview'
                            pubg_mobile_item_progress_bar.setVisibility(View.GONE);
                            internet_available_relative_layout.setVisibility(View.VISIBLE);
                            // The nothing-found text and the list swap visibility in both
                            // branches, so a retry after an empty result shows the right one.
                            nothing_found_textview.setVisibility(View.GONE);
                            items_recyclerview.setVisibility(View.VISIBLE);

                            //Set items data on recyclerview
                            Collections.reverse(item_list);

                            // A new two-column grid manager and adapter are installed on each load
                            // rather than notifying an existing adapter.
                            items_recyclerview.setLayoutManager(new GridLayoutManager(PubgMobileItemActivity.this, 2));
                            pubg_mobile_item_recyclerview_adapter = new PubgMobileItemRecyclerviewAdapter(PubgMobileItemActivity.this, item_list);
                            items_recyclerview.setAdapter(pubg_mobile_item_recyclerview_adapter);
                        } else {
                            // A missing category node is treated as an empty list, not an error.
                            pubg_mobile_item_progress_bar.setVisibility(View.GONE);
                            internet_available_relative_layout.setVisibility(View.VISIBLE);
                            nothing_found_textview.setVisibility(View.VISIBLE);
                            items_recyclerview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // On cancellation only the progress bar hides; neither the content nor the
                        // offline layout is made visible.
                        pubg_mobile_item_progress_bar.setVisibility(View.GONE);
                        Toast.makeText(PubgMobileItemActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * True when the mobile (type 0) or Wi-Fi (type 1) network is CONNECTED; each null entry is
     * skipped rather than dereferenced.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Either network info may be null on devices lacking that network type
        NetworkInfo mobile_network_info = connectivityManager.getNetworkInfo(0);
        NetworkInfo wifi_network_info = connectivityManager.getNetworkInfo(1);
        return (mobile_network_info != null && mobile_network_info.getState() == NetworkInfo.State.CONNECTED) || (wifi_network_info != null && wifi_network_info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Closing through finish, including from the back icon, uses the left-slide transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
