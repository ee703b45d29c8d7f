/*
 * Shows one item picked on the previous screen, loads the signed-in user's record from the
 * Firebase Realtime Database, and lets the user place an order for that item against their stored
 * balance. onCreate binds the views, reads the item from the intent extras, and then either calls
 * doStuff or shows the offline layout. The try-again button calls doStuff again. doStuff fills the
 * user fields and only then installs the submit handler, so an order can be submitted only after a
 * matching user was found. On submit, the balance is read again and reduced on the server, and
 * only after that is an order record pushed under "orders".
 */
package com.velbenia.app;

import android.app.AlertDialog;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
import java.util.Objects;

public class CardItemOrderActivity extends AppCompatActivity {

    ImageView back_icon_imageview;
    RelativeLayout internet_available_relative_layout, no_internet_available_relative_layout;
    Button try_again_button;
    ProgressBar card_item_order_progress_bar;
    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;
    /**
     * Read once in onCreate from the "settings" preferences. It is the key for the user lookup in
     * doStuff and for the second balance query, and it is copied into the order record.
     */
    String user_email;
    /**
     * Filled by doStuff from the matching user record. user_uid is that record's key and is the
     * path used for every balance write.
     */
    String user_name, user_mobile, user_uid;
    String category_name, item_title;
    /**
     * Both are whole amounts in the same unit, compared directly; item_price comes from the
     * intent, user_balance from the database.
     */
    int user_balance, item_price;
    TextView balance_textview, category_textview, item_title_textview, item_price_textview, refund_policy_textview;
    /**
     * Whatever is typed here is stored as the order's delivery_address; the hint shown when it is
     * empty asks for an email address or a mobile number.
     */
    EditText email_edittext;
    Button submit_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_item_order);
        back_icon_imageview = findViewById(R.id.backIconImageview);
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        card_item_order_progress_bar = findViewById(R.id.cardItemOrderProgressBar);
        try_again_button = findViewById(R.id.tryAgainButton);
        balance_textview = findViewById(R.id.balanceTextview);
        email_edittext = findViewById(R.id.emailEditText);
        refund_policy_textview = findViewById(R.id.refundPolicyTextview);
        category_textview = findViewById(R.id.categoryTextview);
        item_title_textview = findViewById(R.id.itemTitleTextview);
        item_price_textview = findViewById(R.id.itemPriceTextview);
        submit_button = findViewById(R.id.submitButton);

        shared_preferences = getSharedPreferences("settings", MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();
        user_email = shared_preferences.getString("user_email", "");

        category_name = getIntent().getStringExtra("CATEGORY");
        item_title = getIntent().getStringExtra("TITLE");
        // With no PRICE extra, the price becomes 100000, so the balance check passes only for a
        // balance of at least that amount.
        item_price = getIntent().getIntExtra("PRICE", 100000);

        category_textview.setText(category_name);
        item_title_textview.setText(item_title);
        // A price of 250 is shown as "250 TK".
        item_price_textview.setText(item_price + " TK");

        back_icon_imageview.setOnClickListener(view -> {
            finish();
        });

        // Only the first load is gated here. doStuff hides the offline layout itself, so the
        // try-again path needs no extra visibility handling.
        if (isInternetAvailable()) {
            doStuff();
        } else {
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        // Each successful doStuff run sets a new submit listener, which replaces the one from any
        // earlier run.
        try_again_button.setOnClickListener(view -> {
            if (isInternetAvailable()) {
                doStuff();
            } else {
                Toast.makeText(CardItemOrderActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

        refund_policy_textview.setOnClickListener(view -> {
            Intent refund_policy_intent = new Intent(CardItemOrderActivity.this, RefundPolicyActivity.class);
            startActivity(refund_policy_intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

    }

    /**
     * Shows the spinner and runs one single-value query for users whose email equals user_email.
     * On a match it fills the user fields, shows the balance, reveals the main layout and wires
     * the submit button. If nothing matches or the query is cancelled, it hides the spinner and
     * shows a toast, and the layouts keep their current visibility.
     */
    public void doStuff() {
        card_item_order_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);
        FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // If several user records share the email, each pass overwrites the fields, so
                    // the last child's values are the ones used.
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        user_name = dataSnapshot.child("name").getValue(String.class);
                        user_mobile = dataSnapshot.child("mobile").getValue(String.class);
                        user_balance = dataSnapshot.child("balance").getValue(Integer.class);
                        user_uid = dataSnapshot.getKey();
                    }

                    balance_textview.setText("Balance: " + user_balance + " TK");
                    card_item_order_progress_bar.setVisibility(View.GONE);
                    internet_available_relative_layout.setVisibility(View.VISIBLE);

                    // Example: a balance of 80 with a price of 100 disables the button and
                    // relabels it. No shown code enables it again.
                    if (user_balance < item_price) {
                        submit_button.setText("Not Enough Balance");
                        submit_button.setEnabled(false);
                    }

                    // The handler reads the typed text at click time and builds a fresh loading
                    // dialog on every click. The dialog is shown only when the text is not empty.
                    submit_button.setOnClickListener(view -> {
                        String delivery_address = email_edittext.getText().toString();
                        AlertDialog.Builder loading_alert = new AlertDialog.Builder(CardItemOrderActivity.this);
                        View loading_view = getLayoutInflater().inflate(R.layout.order_loading_dialog_layout, null);
                        loading_alert.setView(loading_view);
                        loading_alert.setCancelable(false);
                        AlertDialog loading_dialog = loading_alert.create();
                        Objects.requireNonNull(loading_dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        if (delivery_address.isEmpty()) {
                            Toast.makeText(CardItemOrderActivity.this, "Please enter email address or mobile number", Toast.LENGTH_SHORT).show();
                        } else {
                            loading_dialog.show();
                            // Both use the device's default locale: the date as day/month/year and
                            // the time on a 12-hour clock with an AM/PM marker, taken from two
                            // separate Date instances.
                            String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                            String time = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault()).format(new Date());
                            // The order record holds the user's identity fields, five game_*
                            // fields written as empty strings, the typed delivery address, the
                            // item fields, the date and time, status "Pending" and an empty
                            // cancellation_reason.
                            Map<String, Object> values = new HashMap<>();
                            values.put("user_uid", user_uid);
                            values.put("user_name", user_name);
                            values.put("user_mobile", user_mobile);
                            values.put("user_email", user_email);
                            values.put("game_account_type", "");
                            values.put("game_email_id", "");
                            values.put("game_password", "");
                            values.put("game_backup_code", "");
                            values.put("game_uid", "");
                            values.put("delivery_address", delivery_address);
                            values.put("item_category", category_name);
                            values.put("item_title", item_title);
                            values.put("item_price", item_price);
                            values.put("date", date);
                            values.put("time", time);
                            values.put("status", "Pending");
                            values.put("cancellation_reason", "");
                            // Connectivity is checked again because it may have changed since the
                            // screen loaded. When offline, nothing is written and the dialog is
                            // closed.
                            if (isInternetAvailable()) {
                                // Re-read the balance right before charging the order
                                FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        // Only the balance is refreshed here; the name, mobile and
                                        // uid from the first load are kept.
                                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                            user_balance = dataSnapshot.child("balance").getValue(Integer.class);
                                        }
                                        // Example: the balance has dropped to 90 and the price is
                                        // 100. The dialog closes, a toast is shown, and nothing is
                                        // written.
                                        if (user_balance < item_price) {
                                            loading_dialog.dismiss();
                                            Toast.makeText(CardItemOrderActivity.this, "Not enough balance", Toast.LENGTH_LONG).show();
                                        } else {
                                            // ServerValue.increment makes the database subtract
                                            // from whatever value it holds at write time. A stored
                                            // 300 with a price of 100 becomes 200. The order is
                                            // pushed only after this write succeeds.
                                            FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("balance").setValue(ServerValue.increment(-item_price)).addOnCompleteListener(balance_update_task -> {
                                                if (balance_update_task.isSuccessful()) {
                                                    // push() creates a new unique child under "orders",
                                                    // so every successful submit adds a separate order
                                                    // record.
                                                    FirebaseDatabase.getInstance().getReference().child("orders").push().setValue(values).addOnCompleteListener(push_task -> {
                                                        loading_dialog.dismiss();
                                                        if (push_task.isSuccessful()) {
                                                            // This dialog cannot be cancelled. Its close button
                                                            // is the only way out; it dismisses the dialog and
                                                            // opens OrdersActivity while this activity stays on
                                                            // the back stack.
                                                            AlertDialog.Builder order_submitted_alert = new AlertDialog.Builder(CardItemOrderActivity.this);
                                                            View order_submitted_view = getLayoutInflater().inflate(R.layout.order_submitted_dialog_layout, null);
                                                            Button close_button = order_submitted_view.findViewById(R.id.closeButton);
                                                            order_submitted_alert.setView(order_submitted_view);
                                                            order_submitted_alert.setCancelable(false);
                                                            AlertDialog order_submitted_dialog = order_submitted_alert.create();
                                                            close_button.setOnClickListener(close_view -> {
                                                                order_submitted_dialog.dismiss();
                                                                Intent orders_activity_intent = new Intent(CardItemOrderActivity.this, OrdersActivity.class);
                                                                startActivity(orders_activity_intent);
                                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                            });
                                                            Objects.requireNonNull(order_submitted_dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                            order_submitted_dialog.show();
                                                        } else {
                                                            // the order was not stored, so the price taken for it goes back
                                                            FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("balance").setValue(ServerValue.increment(item_price));
                                                            Toast.makeText(CardItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }).addOnFailureListener(e -> {
                                                        Toast.makeText(CardItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                    });
                                                } else {
                                                    // The balance write did not succeed, so no order is
                                                    // pushed.
                                                    loading_dialog.dismiss();
                                                    Toast.makeText(CardItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                }
                                            }).addOnFailureListener(e -> {
                                                Toast.makeText(CardItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                            });
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        // The re-read failed before any write, so the balance and
                                        // the orders are left unchanged.
                                        loading_dialog.dismiss();
                                        Toast.makeText(CardItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                loading_dialog.dismiss();
                                Toast.makeText(CardItemOrderActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } else {
                    card_item_order_progress_bar.setVisibility(View.GONE);
                    Toast.makeText(CardItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                card_item_order_progress_bar.setVisibility(View.GONE);
                Toast.makeText(CardItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true when the platform's mobile or Wi-Fi network info reports CONNECTED. A null
     * info, which happens when the device has no network of that type, counts as not connected.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivity_manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobile_info = connectivity_manager.getNetworkInfo(0);
        NetworkInfo wifi_info = connectivity_manager.getNetworkInfo(1);
        return (mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) || (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED);
    }

    @Override
    public void finish() {
        // Plays the reverse slide on every finish, including the one from the back icon, so
        // leaving looks like the opposite of the slide used to arrive.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
