/*
 * Shows the current user's orders, read once from the "orders" node of a Firebase Realtime
 * Database and listed in a RecyclerView through OrdersRecyclerviewAdapter. onCreate reads the
 * e-mail saved under "settings". If a mobile or Wi-Fi network is connected, it calls doStuff.
 * Otherwise it shows the offline layout, whose try-again button repeats the check. doStuff refills
 * the shared orders_list and switches between the progress bar, the list and the empty-result text
 * depending on the result. Leaving through back or the back icon returns to HomeActivity with a
 * slide transition.
 */
package com.velbenia.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class OrdersActivity extends AppCompatActivity {

    ImageView back_icon_imageview;
    ProgressBar orders_progress_bar;
    Button try_again_button;
    RelativeLayout internet_available_relative_layout;
    RelativeLayout no_internet_available_relative_layout;
    TextView nothing_found_textview;
    RecyclerView orders_recyclerview;
    OrdersRecyclerviewAdapter orders_recyclerview_adapter;
    /**
     * Filled by doStuff and handed by reference to each new adapter, so every fetch clears and
     * refills this same list object.
     */
    ArrayList<OrdersItemModel> orders_list = new ArrayList<>();

    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;
    /**
     * Read from the "settings" preferences in onCreate, with "" when nothing was stored, and used
     * as the equality filter of the orders query.
     */
    String user_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        back_icon_imageview = findViewById(R.id.backIconImageview);
        orders_progress_bar = findViewById(R.id.ordersProgressBar);
        try_again_button = findViewById(R.id.tryAgainButton);
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        nothing_found_textview = findViewById(R.id.nothingFoundTextview);
        orders_recyclerview = findViewById(R.id.ordersRecyclerview);

        shared_preferences = getSharedPreferences("settings", MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();
        user_email = shared_preferences.getString("user_email", "");

        back_icon_imageview.setOnClickListener(view -> {
            onBackPressed();
        });

        // Only the online path loads data; when offline, the content layout is hidden and the
        // offline layout with the try-again button is shown instead.
        if(isInternetAvailable()){
            doStuff();
        }else{
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        try_again_button.setOnClickListener(view -> {
            if(isInternetAvailable()){
                doStuff();
            }else{
                Toast.makeText(OrdersActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows the content layout with the progress bar, then runs a one-shot query for children of
     * "orders" whose user_email equals user_email. Because it is a single-value listener, later
     * server changes do not refresh the list; the try-again button calls this method again. Each
     * successful call with results builds a new layout manager and adapter.
     */
    public void doStuff(){

        orders_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);
        internet_available_relative_layout.setVisibility(View.VISIBLE);

        FirebaseDatabase.getInstance().getReference().child("orders").orderByChild("user_email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if(snapshot.exists()){

                    // Cleared first so that a repeated call does not add the same orders twice.
                    orders_list.clear();

                    for(DataSnapshot dsp : snapshot.getChildren()){
                        OrdersItemModel orders_item_model = dsp.getValue(OrdersItemModel.class);
                        // The order id comes from the child's key, not from its stored fields.
                        orders_item_model.setOrder_id(dsp.getKey());
                        orders_list.add(orders_item_model);
                    }

                    orders_progress_bar.setVisibility(View.GONE);
                    orders_recyclerview.setVisibility(View.VISIBLE);
                    nothing_found_textview.setVisibility(View.GONE);

                    // Reverses the order the query returned, so children returned as A, B, C are
                    // listed as C, B, A.
                    Collections.reverse(orders_list);
                    orders_recyclerview.setLayoutManager(new LinearLayoutManager(OrdersActivity.this));
                    orders_recyclerview_adapter = new OrdersRecyclerviewAdapter(OrdersActivity.this, orders_list);
                    orders_recyclerview.setAdapter(orders_recyclerview_adapter);

                }else{
                    // No child matched the e-mail, so the empty-result text replaces the list.
                    orders_progress_bar.setVisibility(View.GONE);
                    orders_recyclerview.setVisibility(View.GONE);
                    nothing_found_textview.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a failed read only the progress bar is hidden; the content layout stays
                // visible and this path offers no retry.
                orders_progress_bar.setVisibility(View.GONE);
                Toast.makeText(OrdersActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public boolean isInternetAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without mobile or Wi-Fi hardware reports no info for that network type
        NetworkInfo mobile_info = connectivity.getNetworkInfo(0);
        // 0 and 1 are the ConnectivityManager.TYPE_MOBILE and TYPE_WIFI values; the result is true
        // when either network reports CONNECTED.
        NetworkInfo wifi_info = connectivity.getNetworkInfo(1);
        return ((mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) || (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED));
    }
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide animation replaces the default exit transition
        // whenever this activity finishes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, HomeActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
        // That flag removes any activities above an existing HomeActivity in the task, and then
        // this activity is finished.
        Intent i = new Intent(OrdersActivity.this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
