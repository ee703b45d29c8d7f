/*
 * Shows the signed-in user's balance and deposit history, keyed by the email stored in the
 * "settings" preferences. doStuff attaches a persistent listener on the matching "users" record.
 * That listener refreshes the balance and caches the name, mobile and record key that the
 * add-balance button passes on. walletHistory runs a one-time query on "add_balance" for the same
 * email and rebuilds the list shown by WalletHistoryRecyclerviewAdapter. onCreate starts the
 * balance listener when online, onResume reloads the history each time the screen is shown, the
 * try-again button runs both, and onDestroy detaches the listener.
 */
package com.velbenia.app;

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

public class WalletActivity extends AppCompatActivity {

    ImageView back_icon_imageview;
    Button try_again_button, add_balance_button;
    ProgressBar wallet_progress_bar, wallet_history_progress_bar;
    RelativeLayout internet_available_relative_layout, no_internet_available_relative_layout;
    TextView balance_textview, nothing_found_textview;
    RecyclerView wallet_history_recyclerview;
    WalletHistoryRecyclerviewAdapter wallet_history_recyclerview_adapter;
    /**
     * One list reused for every load: cleared before each refill and handed to the adapter.
     */
    ArrayList<WalletHistoryItemModel> history_list = new ArrayList<>();
    /**
     * Set only by the balance listener; until its first callback the name, mobile and uid are
     * unset, so AddBalanceActivity receives null extras.
     */
    int user_balance;
    /**
     * Kept so onDestroy can detach exactly the listener that doStuff attached.
     */
    ValueEventListener balance_listener;
    String user_email, user_name, user_mobile, user_uid;
    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        back_icon_imageview = findViewById(R.id.backIconImageview);
        try_again_button = findViewById(R.id.tryAgainButton);
        wallet_progress_bar = findViewById(R.id.walletProgressBar);
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        balance_textview = findViewById(R.id.balanceTextview);
        add_balance_button = findViewById(R.id.addBalanceButton);
        wallet_history_progress_bar = findViewById(R.id.walletHistoryProgressBar);
        nothing_found_textview = findViewById(R.id.nothingFoundTextview);
        wallet_history_recyclerview = findViewById(R.id.walletHistoryRecyclerview);
        shared_preferences = getSharedPreferences("settings", MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();
        user_email = shared_preferences.getString("user_email", "");

        back_icon_imageview.setOnClickListener(view -> {
            finish();
        });

        // Offline, the content is hidden and the retry panel shown; the history is not loaded here
        // because onResume, which follows onCreate, does that.
        if (isInternetAvailable()) {
            doStuff();
        } else {
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        // Runs both loads, since onResume skipped the history while offline.
        try_again_button.setOnClickListener(view -> {
            if (isInternetAvailable()) {
                doStuff();
                walletHistory();
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

        add_balance_button.setOnClickListener(view -> {
            Intent intent = new Intent(this, AddBalanceActivity.class);
            // Values come from the latest balance snapshot received by the listener.
            intent.putExtra("USER_ID", user_uid);
            intent.putExtra("USER_NAME", user_name);
            intent.putExtra("USER_MOBILE", user_mobile);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }

    /**
     * addValueEventListener keeps firing on every change to the matching user, so the balance
     * shown updates live while the screen is open.
     */
    public void doStuff() {
        wallet_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);

        FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).addValueEventListener(balance_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Each matching record overwrites the fields, so if several users share an
                    // email, the last child's values are the ones kept.
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        // Read as an Integer and unboxed into the int field; a record created by
                        // SignUpActivity starts at 0.
                        user_balance = ds.child("balance").getValue(Integer.class);
                        user_name = ds.child("name").getValue(String.class);
                        user_mobile = ds.child("mobile").getValue(String.class);
                        user_uid = ds.getKey();
                    }
                    // For example, a balance of 150 shows "150 TK".
                    balance_textview.setText(user_balance + " TK");
                    wallet_progress_bar.setVisibility(View.GONE);
                    internet_available_relative_layout.setVisibility(View.VISIBLE);
                } else {
                    // No user matches the stored email.
                    Toast.makeText(WalletActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                wallet_progress_bar.setVisibility(View.GONE);
                Toast.makeText(WalletActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One-time query: each matching deposit is mapped onto WalletHistoryItemModel by field name,
     * and its database key is kept as the deposit id shown in the details dialog.
     */
    public void walletHistory() {
        FirebaseDatabase.getInstance().getReference().child("add_balance").orderByChild("email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Cleared inside the callback so repeated loads replace the list rather than
                    // append to it.
                    history_list.clear();
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        WalletHistoryItemModel history_item_model = ds.getValue(WalletHistoryItemModel.class);
                        history_item_model.setDeposit_id(ds.getKey());
                        history_list.add(history_item_model);
                    }
                    wallet_history_progress_bar.setVisibility(View.GONE);
                    wallet_history_recyclerview.setVisibility(View.VISIBLE);
                    nothing_found_textview.setVisibility(View.GONE);
                    // Reverses the query's order, so entries returned as A, B, C show as C, B, A.
                    Collections.reverse(history_list);
                    // A new layout manager and adapter are set on every load rather than notifying
                    // the existing adapter.
                    wallet_history_recyclerview.setLayoutManager(new LinearLayoutManager(WalletActivity.this));
                    wallet_history_recyclerview_adapter = new WalletHistoryRecyclerviewAdapter(WalletActivity.this, history_list);
                    wallet_history_recyclerview.setAdapter(wallet_history_recyclerview_adapter);
                } else {
                    // No deposits for this email: the list is hidden and the "nothing found" text
                    // shown.
                    wallet_history_progress_bar.setVisibility(View.GONE);
                    wallet_history_recyclerview.setVisibility(View.GONE);
                    nothing_found_textview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                wallet_history_progress_bar.setVisibility(View.GONE);
                Toast.makeText(WalletActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same check as SignUpActivity: online only when mobile or Wi-Fi reports CONNECTED.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobile_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) || (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read so the history query follows whatever email is stored when the screen returns.
        user_email = shared_preferences.getString("user_email", "");

        if (isInternetAvailable()) {
            walletHistory();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The query is rebuilt with the same path and filter used in doStuff, because a listener
        // is removed from the query it was added to.
        if (balance_listener != null) {
            FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).removeEventListener(balance_listener);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
