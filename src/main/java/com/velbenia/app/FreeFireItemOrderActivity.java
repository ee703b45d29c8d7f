package com.velbenia.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Order screen for the Free Fire categories that need the game account's login details (every
 * category but free_fire_uid_topup): the user picks Facebook or Gmail, gives the game login, and
 * the price is taken off the balance before a Pending order is stored.
 */
public class FreeFireItemOrderActivity extends AppCompatActivity {

    /**
     * game_account_type stays null until a Facebook or Gmail row is tapped, and submit refuses to
     * go on while it is null or empty.
     */
    String category_name, item_title, game_account_type;

    int item_price;

    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;

    ImageView back_icon_imageview, facebook_radio_imageview, gmail_radio_imageview;
    TextView balance_textview, category_textview, item_title_textview, item_price_textview, refund_policy_textview;
    LinearLayout facebook_id_linear_layout, gmail_id_linear_layout;
    RelativeLayout details_relative_layout;
    EditText email_edittext, password_edittext, backup_edittext;
    CardView order_summary_card_view;
    Button submit_button, try_again_button;
    RelativeLayout internet_available_relative_layout, no_internet_available_relative_layout;
    ProgressBar free_fire_item_order_progress_bar;

    String user_uid, user_name, user_mobile, user_email;
    int user_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_fire_item_order);

        back_icon_imageview = findViewById(R.id.backIconImageview);
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        free_fire_item_order_progress_bar = findViewById(R.id.freeFireItemOrderProgressBar);
        try_again_button = findViewById(R.id.tryAgainButton);
        balance_textview = findViewById(R.id.balanceTextview);
        facebook_id_linear_layout = findViewById(R.id.facebookIdLinearLayout);
        gmail_id_linear_layout = findViewById(R.id.gmailIdLinearLayout);
        facebook_radio_imageview = findViewById(R.id.facebookRadioImageview);
        gmail_radio_imageview = findViewById(R.id.gmailRadioImageview);
        details_relative_layout = findViewById(R.id.detailsRelativeLayout);
        refund_policy_textview = findViewById(R.id.refundPolicyTextview);
        email_edittext = findViewById(R.id.emailEditText);
        password_edittext = findViewById(R.id.passwordEditText);
        backup_edittext = findViewById(R.id.backupEditText);
        submit_button = findViewById(R.id.submitButton);
        order_summary_card_view = findViewById(R.id.orderSummaryCardView);
        category_textview = findViewById(R.id.categoryTextview);
        item_title_textview = findViewById(R.id.itemTitleTextview);
        item_price_textview = findViewById(R.id.itemPriceTextview);

        // This is the same "settings" file the login screen writes. If no email is stored, the
        // users query below matches nothing and the screen ends on "Something went wrong".
        shared_preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();
        user_email = shared_preferences.getString("user_email", "");

        category_name = getIntent().getStringExtra("CATEGORY");
        item_title = getIntent().getStringExtra("TITLE");
        // A missing PRICE extra falls back to 100000 rather than 0, so an absent extra can never
        // make an item free.
        item_price = getIntent().getIntExtra("PRICE", 100000);

        // The category label shown here is the same "Free Fire - " text that goes into
        // item_category on the order.
        category_textview.setText("Free Fire - " + category_name);
        item_title_textview.setText(item_title);
        item_price_textview.setText(item_price + " TK");

        back_icon_imageview.setOnClickListener(view -> finish());

        // Nothing is loaded while offline. The retry button runs the same load once a connection
        // is back.
        if (isInternetAvailable()) {
            doStuff();
        } else {
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        // Each retry runs doStuff again. That sets a fresh submit listener, which replaces the
        // earlier one rather than adding a second.
        try_again_button.setOnClickListener(view -> {
            if (isInternetAvailable()) {
                doStuff();
            } else {
                Toast.makeText(FreeFireItemOrderActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

        refund_policy_textview.setOnClickListener(view -> {
            Intent intent = new Intent(FreeFireItemOrderActivity.this, RefundPolicyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        // Choosing an account type reveals the login fields and the summary, and sets the hints to
        // match the type. The typed text is kept when switching types.
        facebook_id_linear_layout.setOnClickListener(view -> {
            game_account_type = "Facebook";
            facebook_radio_imageview.setImageResource(R.drawable.radio_check);
            gmail_radio_imageview.setImageResource(R.drawable.radio_uncheck);
            details_relative_layout.setVisibility(View.VISIBLE);
            email_edittext.setHint("Email or mobile");
            password_edittext.setHint("Facebook password");
            order_summary_card_view.setVisibility(View.VISIBLE);
        });

        gmail_id_linear_layout.setOnClickListener(view -> {
            game_account_type = "Gmail";
            gmail_radio_imageview.setImageResource(R.drawable.radio_check);
            facebook_radio_imageview.setImageResource(R.drawable.radio_uncheck);
            details_relative_layout.setVisibility(View.VISIBLE);
            email_edittext.setHint("Gmail Id");
            password_edittext.setHint("Gmail password");
            order_summary_card_view.setVisibility(View.VISIBLE);
        });

    }

    /**
     * Loads the signed-in user by email, shows the balance and sets up submit. Until this
     * succeeds, submit has no listener.
     */
    public void doStuff() {

        free_fire_item_order_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);

        // Users are matched by email, not by uid. If several records share the email, the loop
        // keeps the last one.
        FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {

                    for (DataSnapshot data : snapshot.getChildren()) {
                        user_name = data.child("name").getValue(String.class);
                        user_mobile = data.child("mobile").getValue(String.class);
                        // Every user record is expected to carry an integer balance, because the
                        // value is unboxed into an int.
                        user_balance = data.child("balance").getValue(Integer.class);
                        user_uid = data.getKey();
                    }

                    balance_textview.setText("Balance: " + user_balance + " TK");

                    free_fire_item_order_progress_bar.setVisibility(View.GONE);
                    internet_available_relative_layout.setVisibility(View.VISIBLE);

                    // The button is only ever disabled here, never enabled again. After a retry it
                    // stays disabled even if the balance has since grown.
                    if (user_balance < item_price) {
                        submit_button.setText("Not Enough Balance");
                        submit_button.setEnabled(false);
                    }

                    submit_button.setOnClickListener(view -> {

                        // The account type is checked before anything else, so an empty form with
                        // no type gives this message rather than "fill all fields".
                        if (game_account_type == null || game_account_type.isEmpty()) {
                            Toast.makeText(FreeFireItemOrderActivity.this, "Please select game account type", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String game_email_id = email_edittext.getText().toString();
                        String game_password = password_edittext.getText().toString();
                        String game_backup_code = backup_edittext.getText().toString();

                        // The dialog cannot be cancelled, so it blocks the screen while the writes
                        // run. Every outcome below must dismiss it.
                        AlertDialog.Builder loading_alert_builder = new AlertDialog.Builder(FreeFireItemOrderActivity.this);
                        View loading_view = getLayoutInflater().inflate(R.layout.order_loading_dialog_layout, null);
                        loading_alert_builder.setView(loading_view);
                        loading_alert_builder.setCancelable(false);
                        AlertDialog loading_dialog = loading_alert_builder.create();
                        // The transparent window background lets the inflated layout's own shape
                        // show instead of the default dialog frame.
                        loading_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        // Only the login and the password are required; an empty backup code is
                        // stored as "".
                        if (game_email_id.isEmpty() || game_password.isEmpty()) {
                            Toast.makeText(FreeFireItemOrderActivity.this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                        } else {

                            loading_dialog.show();

                            // Date and time are stored as device-locale strings in 12-hour form.
                            // For example, 14:05:09 on 3 March is stored as "03/03/…" and
                            // "02:05:09 PM" in an English locale.
                            String current_date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                            String current_time = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault()).format(new Date());

                            // These keys must match the OrdersItemModel field names. game_uid and
                            // delivery_address are stored empty because this screen collects
                            // account logins.
                            Map<String, Object> insert_values = new HashMap<>();
                            insert_values.put("user_uid", user_uid);
                            insert_values.put("user_name", user_name);
                            insert_values.put("user_mobile", user_mobile);
                            insert_values.put("user_email", user_email);
                            insert_values.put("game_account_type", game_account_type);
                            insert_values.put("game_email_id", game_email_id);
                            insert_values.put("game_password", game_password);
                            insert_values.put("game_backup_code", game_backup_code);
                            insert_values.put("game_uid", "");
                            insert_values.put("delivery_address", "");
                            // Stored with its prefix, e.g. "Free Fire - Regular Topup", the same
                            // text as the header.
                            insert_values.put("item_category", "Free Fire - " + category_name);
                            insert_values.put("item_title", item_title);
                            insert_values.put("item_price", item_price);
                            insert_values.put("date", current_date);
                            insert_values.put("time", current_time);
                            insert_values.put("status", "Pending");
                            insert_values.put("cancellation_reason", "");

                            // Connectivity is checked again at submit time, because the connection
                            // may have dropped since the screen loaded.
                            if (isInternetAvailable()) {

                                // The balance is read again right before charging, since the value
                                // from doStuff may be stale by now.
                                FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        for (DataSnapshot data : snapshot.getChildren()) {
                                            user_balance = data.child("balance").getValue(Integer.class);
                                        }

                                        // A balance that fell below the price since loading stops
                                        // here, before anything is charged.
                                        if (user_balance < item_price) {
                                            loading_dialog.dismiss();
                                            Toast.makeText(FreeFireItemOrderActivity.this, "Not enough balance", Toast.LENGTH_LONG).show();
                                        } else {

                                            // The price is taken first, as a server-side
                                            // increment, and only then is the order stored. With a
                                            // balance of 500 and a price of 170, this leaves 330.
                                            FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("balance").setValue(ServerValue.increment(-item_price)).addOnCompleteListener(task -> {

                                                if (task.isSuccessful()) {

                                                    // push() gives each order a new, time-ordered key
                                                    // under orders. OrdersItemModel later keeps that key
                                                    // as its order id.
                                                    FirebaseDatabase.getInstance().getReference().child("orders").push().setValue(insert_values).addOnCompleteListener(task1 -> {
                                                        // The dialog is dismissed before either branch, so
                                                        // both success and failure release the screen.
                                                        loading_dialog.dismiss();

                                                        if (task1.isSuccessful()) {
                                                            AlertDialog.Builder order_submitted_alert_builder = new AlertDialog.Builder(FreeFireItemOrderActivity.this);
                                                            View order_submitted_view = getLayoutInflater().inflate(R.layout.order_submitted_dialog_layout, null);
                                                            Button close_button = order_submitted_view.findViewById(R.id.closeButton);
                                                            order_submitted_alert_builder.setView(order_submitted_view);
                                                            order_submitted_alert_builder.setCancelable(false);
                                                            AlertDialog order_submitted_dialog = order_submitted_alert_builder.create();

                                                            // Closing the success dialog opens OrdersActivity.
                                                            // This screen is not finished, so back returns to
                                                            // it.
                                                            close_button.setOnClickListener(view1 -> {
                                                                order_submitted_dialog.dismiss();
                                                                Intent intent = new Intent(FreeFireItemOrderActivity.this, OrdersActivity.class);
                                                                startActivity(intent);
                                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                            });

                                                            order_submitted_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                            order_submitted_dialog.show();

                                                        } else {
                                                            // the order was not stored, so the price taken for it goes back
                                                            FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("balance").setValue(ServerValue.increment(item_price));
                                                            Toast.makeText(FreeFireItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                        }

                                                    }).addOnFailureListener(e -> Toast.makeText(FreeFireItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show());

                                                } else {
                                                    // The charge itself failed, so no order is written
                                                    // and the balance is untouched.
                                                    loading_dialog.dismiss();
                                                    Toast.makeText(FreeFireItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                }

                                            }).addOnFailureListener(e -> Toast.makeText(FreeFireItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show());

                                        }

                                    }

                                    // If the balance re-read is cancelled, nothing has been
                                    // charged yet; the dialog only has to be released.
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        loading_dialog.dismiss();
                                        Toast.makeText(FreeFireItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {
                                // The dialog was shown above this check, so the offline path has
                                // to dismiss it too.
                                loading_dialog.dismiss();
                                Toast.makeText(FreeFireItemOrderActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                            }

                        }

                    });

                } else {
                    // No user matched the stored email. The spinner is hidden and submit gets no
                    // listener.
                    free_fire_item_order_progress_bar.setVisibility(View.GONE);
                    Toast.makeText(FreeFireItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                free_fire_item_order_progress_bar.setVisibility(View.GONE);
                Toast.makeText(FreeFireItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Only mobile and Wi-Fi are checked, so any other connected transport counts as offline.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for network types the device does not support
        NetworkInfo mobile_network_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi_network_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Either one being connected is enough, so a device without a mobile radio still passes on
        // Wi-Fi.
        return (mobile_network_info != null && mobile_network_info.getState() == NetworkInfo.State.CONNECTED)
                || (wifi_network_info != null && wifi_network_info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Plays the reverse slide, so both the back icon and system back leave to the right.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
