/*
 * Shows the Garena Shell products as a two-column grid, read once from the Firebase Realtime
 * Database path product/garena_shell_product. On start, and again from the try-again button, a
 * mobile or Wi-Fi connection check decides between loading the data and showing the offline
 * layout. Loading replaces the progress bar with either the grid or a nothing-found message, and
 * each successful read builds a fresh GarenaShellItemRecyclerviewAdapter. The static category
 * fields set here are read by that adapter when it opens GarenaShellItemOrderActivity, so they are
 * filled before any item can be tapped.
 */
package com.velbenia.app;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class GarenaShellItemActivity extends AppCompatActivity {
    ImageView back_icon_imageview;
    TextView title_textview;
    RelativeLayout internet_available_relative_layout,no_internet_available_relative_layout;
    ProgressBar garena_shell_item_progress_bar;
    Button try_again_button;
    TextView nothing_found_textview;
    RecyclerView items_recyclerview;


    GarenaShellItemRecyclerviewAdapter garena_shell_item_recyclerview_adapter;
    ArrayList<GarenaShellItemModel> item_list = new ArrayList<GarenaShellItemModel>();
    /**
     * Static so the adapter can read category_name without a reference to this activity. Both are
     * overwritten in each onCreate, and category_key picks the child under product that doStuff
     * reads.
     */
    static String category_name,category_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garena_shell_item);

        back_icon_imageview = findViewById(R.id.backIconImageview);
        title_textview = findViewById(R.id.titleTextview);
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        garena_shell_item_progress_bar = findViewById(R.id.garenaShellItemProgressBar);
        try_again_button = findViewById(R.id.tryAgainButton);
        nothing_found_textview = findViewById(R.id.nothingFoundTextview);
        items_recyclerview = findViewById(R.id.itemsRecyclerview);

        category_name = "Garena Shell";
        category_key = "garena_shell_product";

        title_textview.setText("Garena Shell");

        back_icon_imageview.setOnClickListener(view -> {
            finish();
        });

        // Without a connection the content layout is hidden and the offline layout shown, and
        // nothing is fetched until try-again finds a connection.
        if (isInternetAvailable()) {
            doStuff();
        }
        else {
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        try_again_button.setOnClickListener(view -> {
            if (isInternetAvailable()) {
                doStuff();
            }
            else {
                Toast.makeText(GarenaShellItemActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the category with a single-value listener, so later database changes do not refresh
     * the grid. Each call from try-again starts a new read.
     */
    public void doStuff() {
        garena_shell_item_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);

        FirebaseDatabase.getInstance().getReference().child("product").child(category_key).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // Cleared before refilling so that a repeat call does not append the
                            // children of an earlier read a second time.
                            item_list.clear();
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                GarenaShellItemModel garena_shell_item_model = dataSnapshot.getValue(GarenaShellItemModel.class);
                                item_list.add(garena_shell_item_model);
                            }
                            garena_shell_item_progress_bar.setVisibility(View.GONE);
                            internet_available_relative_layout.setVisibility(View.VISIBLE);
                            nothing_found_textview.setVisibility(View.GONE);
                            items_recyclerview.setVisibility(View.VISIBLE);
                            // Reverses the order in which the snapshot returned the children, so
                            // children a, b, c are shown as c, b, a, with the last child first.
                            Collections.reverse(item_list);
                            // With two columns, five products fill three rows and the last row is
                            // half empty. The layout manager and the adapter are replaced on every
                            // successful read.
                            items_recyclerview.setLayoutManager(new GridLayoutManager(GarenaShellItemActivity.this, 2));
                            garena_shell_item_recyclerview_adapter = new GarenaShellItemRecyclerviewAdapter(GarenaShellItemActivity.this, item_list);
                            items_recyclerview.setAdapter(garena_shell_item_recyclerview_adapter);
                        }
                        else {
                            // A missing node is shown as an empty category, not as an error.
                            garena_shell_item_progress_bar.setVisibility(View.GONE);
                            internet_available_relative_layout.setVisibility(View.VISIBLE);
                            nothing_found_textview.setVisibility(View.VISIBLE);
                            items_recyclerview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Only the progress bar is hidden here. The layouts keep the visibility
                        // they had, so the offline layout that doStuff hid stays hidden.
                        garena_shell_item_progress_bar.setVisibility(View.GONE);
                        Toast.makeText(GarenaShellItemActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns true when the mobile or the Wi-Fi network info exists and is CONNECTED. A null info
     * for either type counts as disconnected, and no other network type is consulted.
     */
    public boolean isInternetAvailable()
    {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile_info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi_info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (
            (mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) ||
            (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Plays the slide from the left, the reverse of the right-to-left slide used when screens are
     * opened.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
