/*
 * Shows the items of one category as a two-column grid, read once from the Firebase Realtime
 * Database. onCreate copies the category name and key from the launching intent into static
 * fields, which the adapter reads again when a buy button is pressed. It then checks connectivity
 * and either calls doStuff or shows the offline panel, whose try-again button repeats the same
 * check. doStuff reads the category's node, fills item_list, and switches to the grid or to a
 * nothing-found message.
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

public class FreeFireItemActivity extends AppCompatActivity {

    /**
     * These are static, so each onCreate overwrites them and they hold the category of the item
     * screen created most recently. FreeFireItemRecyclerviewAdapter reads both fields at click
     * time.
     */
    static String category_name, category_key;
    /**
     * The adapter is given this same list object, and doStuff clears and refills it on every
     * successful load.
     */
    ArrayList<FreeFireItemModel> item_list = new ArrayList<>();

    ImageView back_icon_imageview;
    TextView title_textview, nothing_found_textview;
    RelativeLayout internet_available_relative_layout, no_internet_available_relative_layout;
    ProgressBar free_fire_item_progress_bar;
    Button try_again_button;
    RecyclerView items_recyclerview;
    FreeFireItemRecyclerviewAdapter free_fire_item_recyclerview_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_fire_item);

        back_icon_imageview = findViewById(R.id.backIconImageview);
        title_textview = findViewById(R.id.titleTextview);
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        free_fire_item_progress_bar = findViewById(R.id.freeFireItemProgressBar);
        try_again_button = findViewById(R.id.tryAgainButton);
        nothing_found_textview = findViewById(R.id.nothingFoundTextview);
        items_recyclerview = findViewById(R.id.itemsRecyclerview);

        // The key names a child under product/free_fire_product, so it must match the keys sent by
        // FreeFireProductActivity.openFreeFireItemActivity.
        category_name = getIntent().getStringExtra("CATEGORY_NAME");
        category_key = getIntent().getStringExtra("CATEGORY_KEY");

        title_textview.setText(category_name);

        back_icon_imageview.setOnClickListener(view -> finish());

        // The content panel is not shown here; doStuff makes it visible only once the database
        // answers.
        if (isInternetAvailable()) {
            doStuff();
        } else {
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        // Retrying calls doStuff again, which is why doStuff clears item_list before adding rows.
        try_again_button.setOnClickListener(view -> {
            if (isInternetAvailable()) {
                doStuff();
            } else {
                Toast.makeText(FreeFireItemActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows the spinner and hides the offline panel, then starts an asynchronous read whose
     * callbacks set the final visibility of every panel.
     */
    public void doStuff() {

        free_fire_item_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);

        // The listener fires once with the node's current contents and then detaches, so later
        // database changes do not reach this screen until it reloads.
        FirebaseDatabase.getInstance().getReference().child("product").child("free_fire_product").child(category_key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    // Clearing first keeps a second call, from try-again, from appending
                    // duplicates to the list the adapter shows.
                    item_list.clear();

                    for (DataSnapshot data : snapshot.getChildren()) {

                        // Each child is mapped field by field onto a FreeFireItemModel, and that
                        // model supplies the title and price the adapter binds.
                        FreeFireItemModel free_fire_item_model = data.getValue(FreeFireItemModel.class);

                        item_list.add(free_fire_item_model);

                    }

                    free_fire_item_progress_bar.setVisibility(View.GONE);
                    internet_available_relative_layout.setVisibility(View.VISIBLE);
                    nothing_found_textview.setVisibility(View.GONE);
                    items_recyclerview.setVisibility(View.VISIBLE);

                    // Reversing turns the database's child order around. For example, children
                    // read as A, B, C are shown as C, B, A.
                    Collections.reverse(item_list);

                    // A new layout manager and adapter are set on every successful load, so the
                    // grid is rebuilt from the refilled list.
                    items_recyclerview.setLayoutManager(new GridLayoutManager(FreeFireItemActivity.this, 2));

                    free_fire_item_recyclerview_adapter = new FreeFireItemRecyclerviewAdapter(FreeFireItemActivity.this, item_list);

                    items_recyclerview.setAdapter(free_fire_item_recyclerview_adapter);

                } else {
                    // The node for this key does not exist, so the content panel shows the
                    // nothing-found text in place of the grid.
                    free_fire_item_progress_bar.setVisibility(View.GONE);
                    internet_available_relative_layout.setVisibility(View.VISIBLE);
                    nothing_found_textview.setVisibility(View.VISIBLE);
                    items_recyclerview.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a cancelled read only the spinner is hidden, and the panels keep whatever
                // visibility they had.
                free_fire_item_progress_bar.setVisibility(View.GONE);
                Toast.makeText(FreeFireItemActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Returns true only when the mobile or Wi-Fi network reports CONNECTED. Any other transport
     * counts as offline here.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for network types the device does not support
        NetworkInfo mobile_network_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi_network_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile_network_info != null && mobile_network_info.getState() == NetworkInfo.State.CONNECTED)
                || (wifi_network_info != null && wifi_network_info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Plays the slide in the opposite direction to the one used when this screen was opened, so
     * leaving mirrors entering.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
