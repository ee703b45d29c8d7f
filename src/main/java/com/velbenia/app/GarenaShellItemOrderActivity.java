/*
 * Places a Garena Shell order that is paid from the signed-in user's stored balance. doStuff looks
 * up the user record whose email matches the one saved in the settings preferences and shows its
 * balance. It disables submit when that balance is below the price passed in the intent, and only
 * then attaches the submit handler. Submitting re-reads the balance, takes the price off it with a
 * server-side increment, and then pushes an order record under orders. The order is written only
 * after the deduction succeeds, and a failed order write adds the price back.
 */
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

public class GarenaShellItemOrderActivity extends AppCompatActivity {
    ImageView back_icon_imageview;
    RelativeLayout internet_available_relative_layout,no_internet_available_relative_layout;
    ProgressBar garena_shell_order_progress_bar;
    Button try_again_button;
    TextView balance_textview;
    EditText email_edittext;
    TextView refund_policy_textview,category_textview,item_title_textview,item_price_textview;
    Button submit_button;

    /**
     * Filled from the intent extras in onCreate. The category label and the order record use a
     * fixed text instead of category_name.
     */
    String category_name,item_title;
    /**
     * Set by the users query in doStuff and read by the submit handler. That handler is attached
     * only after the query succeeds, so these fields are filled whenever an order is built.
     */
    String user_name,user_mobile,user_email,user_uid;
    /**
     * item_price comes from the intent and user_balance from the database. Both are whole numbers
     * and are compared directly.
     */
    int item_price,user_balance;

    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garena_shell_item_order);

        back_icon_imageview = findViewById(R.id.backIconImageview);
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        garena_shell_order_progress_bar = findViewById(R.id.garenaShellOrderProgressBar);
        try_again_button = findViewById(R.id.tryAgainButton);
        balance_textview = findViewById(R.id.balanceTextview);
        email_edittext = findViewById(R.id.emailEditText);
        refund_policy_textview = findViewById(R.id.refundPolicyTextview);
        category_textview = findViewById(R.id.categoryTextview);
        item_title_textview = findViewById(R.id.itemTitleTextview);
        item_price_textview = findViewById(R.id.itemPriceTextview);
        submit_button = findViewById(R.id.submitButton);

        // The saved user_email is the key for every users lookup in this screen.
        shared_preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();

        user_email = shared_preferences.getString("user_email", "");

        category_name = getIntent().getStringExtra("CATEGORY");
        item_title = getIntent().getStringExtra("TITLE");
        // When the PRICE extra is absent, the default 100000 is used and both balance checks
        // compare against it.
        item_price = getIntent().getIntExtra("PRICE", 100000);

        category_textview.setText("Garena Shell");
        item_title_textview.setText(item_title);
        item_price_textview.setText(item_price+" TK");

        back_icon_imageview.setOnClickListener(view -> {
            finish();
        });

        // Same start-up branch as the item list: load with a connection, otherwise show the
        // offline layout and wait for try-again.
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
                Toast.makeText(GarenaShellItemOrderActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

        refund_policy_textview.setOnClickListener(view -> {
            Intent intent = new Intent(GarenaShellItemOrderActivity.this, RefundPolicyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }

    /**
     * Fetches the user's record once and prepares the order screen. The submit listener is
     * attached only in the success branch, so a tap on submit before this read completes does
     * nothing.
     */
    public void doStuff() {
        garena_shell_order_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);

        // Queries users by their email child. The result is a parent snapshot whose children are
        // the matching records, each keyed by its user id.
        FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // If several records match, the loop leaves the name, mobile, balance
                            // and key of the last one in the fields.
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                user_name = dataSnapshot.child("name").getValue(String.class);
                                user_mobile = dataSnapshot.child("mobile").getValue(String.class);
                                user_balance = dataSnapshot.child("balance").getValue(Integer.class);
                                user_uid = dataSnapshot.getKey();
                            }

                            balance_textview.setText("Balance: "+user_balance+" TK");

                            garena_shell_order_progress_bar.setVisibility(View.GONE);
                            internet_available_relative_layout.setVisibility(View.VISIBLE);

                            // A balance of 80 against a price of 100 disables the button with a
                            // message. An equal balance is enough, because the test is strictly
                            // less than. The listener below is still attached, but a disabled
                            // button does not deliver clicks.
                            if (user_balance < item_price) {
                                submit_button.setText("Not Enough Balance");
                                submit_button.setEnabled(false);
                            }

                            submit_button.setOnClickListener(view -> {
                                // The field's text is stored as delivery_address and may be an
                                // email or a mobile number, as the prompt below says.
                                String delivery_address = email_edittext.getText().toString();

                                // The loading dialog is built on every tap but shown only when the
                                // field is not empty. It cannot be cancelled, so each path below
                                // that follows show has to dismiss it.
                                AlertDialog.Builder alert = new AlertDialog.Builder(GarenaShellItemOrderActivity.this);
                                View layout = getLayoutInflater().inflate(R.layout.order_loading_dialog_layout, null);
                                alert.setView(layout);
                                alert.setCancelable(false);
                                AlertDialog alert_dialog = alert.create();
                                alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                if (delivery_address.isEmpty()) {
                                    Toast.makeText(GarenaShellItemOrderActivity.this, "Please enter email or mobile number", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    alert_dialog.show();

                                    // Uses the device clock and the default locale. A time of
                                    // 14:05:09 becomes 02:05:09 PM in an English locale, and the
                                    // date is written as day/month/year with slashes.
                                    SimpleDateFormat rSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                    String current_date = rSimpleDateFormat.format(new Date());
                                    SimpleDateFormat rSimpleTimeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
                                    String current_time = rSimpleTimeFormat.format(new Date());

                                    // The order record. The game account fields are stored as
                                    // empty strings, status starts as Pending, cancellation_reason
                                    // is empty and item_category is a fixed text.
                                    Map insert_values = new HashMap();

                                    insert_values.put("user_uid", user_uid);
                                    insert_values.put("user_name", user_name);
                                    insert_values.put("user_mobile", user_mobile);
                                    insert_values.put("user_email", user_email);
                                    insert_values.put("game_account_type", "");
                                    insert_values.put("game_email_id", "");
                                    insert_values.put("game_password", "");
                                    insert_values.put("game_backup_code", "");
                                    insert_values.put("game_uid", "");
                                    insert_values.put("delivery_address", delivery_address);
                                    insert_values.put("item_category", "Garena Shell");
                                    insert_values.put("item_title", item_title);
                                    insert_values.put("item_price", item_price);
                                    insert_values.put("date", current_date);
                                    insert_values.put("time", current_time);
                                    insert_values.put("status", "Pending");
                                    insert_values.put("cancellation_reason", "");

                                    // Connectivity is checked again at submit time. Without it,
                                    // the loading dialog is dismissed and nothing is written.
                                    if (isInternetAvailable()) {
                                        // Re-reads the balance just before charging, because the
                                        // value shown on screen may have changed since doStuff
                                        // ran.
                                        FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).
                                                addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                                            user_balance = dataSnapshot.child("balance").getValue(Integer.class);
                                                        }
                                                        // The same strict test as in doStuff, now applied to
                                                        // the freshly read value.
                                                        if (user_balance < item_price) {
                                                            alert_dialog.dismiss();
                                                            Toast.makeText(GarenaShellItemOrderActivity.this, "Not enough balance", Toast.LENGTH_LONG).show();
                                                        }
                                                        else {
                                                            // ServerValue.increment applies the change on the
                                                            // database server relative to the stored value. A
                                                            // stored balance of 500 and a price of 120 therefore
                                                            // leave 380, and the app never writes an absolute
                                                            // number.
                                                            FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("balance").
                                                                    setValue(ServerValue.increment(-item_price)).
                                                                    addOnCompleteListener(task -> {
                                                                        if (task.isSuccessful()) {
                                                                            // The order is written only after the deduction
                                                                            // completes successfully. push() creates a new
                                                                            // unique child key under orders, so each submission
                                                                            // adds a separate record.
                                                                            FirebaseDatabase.getInstance().getReference().child("orders").push().setValue(insert_values).
                                                                                    addOnCompleteListener(task2 -> {
                                                                                        // The loading dialog is closed whatever the outcome
                                                                                        // of the order write.
                                                                                        alert_dialog.dismiss();
                                                                                        if (task2.isSuccessful()) {
                                                                                            // Declares a new alert_dialog for the confirmation,
                                                                                            // separate from the loading dialog dismissed above.
                                                                                            // The close button below dismisses this one.
                                                                                            AlertDialog.Builder alert = new AlertDialog.Builder(GarenaShellItemOrderActivity.this);
                                                                                            View layout = getLayoutInflater().inflate(R.layout.order_submitted_dialog_layout, null);
                                                                                            Button close_button = layout.findViewById(R.id.closeButton);
                                                                                            alert.setView(layout);
                                                                                            alert.setCancelable(false);
                                                                                            AlertDialog alert_dialog = alert.create();

                                                                                            // Closing opens the orders list. This screen is not
                                                                                            // finished, so pressing back returns to it.
                                                                                            close_button.setOnClickListener(view1 -> {
                                                                                                alert_dialog.dismiss();
                                                                                                Intent intent = new Intent(GarenaShellItemOrderActivity.this, OrdersActivity.class);
                                                                                                startActivity(intent);
                                                                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                                                            });

                                                                                            alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                                                            alert_dialog.show();
                                                                                        }
                                                                                        else {
                                                                                            // the order was not stored, so the price taken for it goes back
                                                                                            FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("balance").setValue(ServerValue.increment(item_price));
                                                                                            Toast.makeText(GarenaShellItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                                                        }
                                                                                    }).addOnFailureListener(e -> Toast.makeText(GarenaShellItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show());
                                                                        }
                                                                        else {
                                                                            // The deduction failed, so no order is written and
                                                                            // the balance is left as it was.
                                                                            alert_dialog.dismiss();
                                                                            Toast.makeText(GarenaShellItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }).addOnFailureListener(e -> Toast.makeText(GarenaShellItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show());
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {
                                                        // A cancelled re-read leaves the balance untouched
                                                        // and writes no order.
                                                        alert_dialog.dismiss();
                                                        Toast.makeText(GarenaShellItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                    else {
                                        alert_dialog.dismiss();
                                        Toast.makeText(GarenaShellItemOrderActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                        else {
                            // No user matched the saved email. The progress bar is hidden, but the
                            // content layout is not made visible and no submit listener is
                            // attached.
                            garena_shell_order_progress_bar.setVisibility(View.GONE);
                            Toast.makeText(GarenaShellItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        garena_shell_order_progress_bar.setVisibility(View.GONE);
                        Toast.makeText(GarenaShellItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns true when the mobile or the Wi-Fi network info exists and is CONNECTED. A null info
     * for either type counts as disconnected.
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
     * Plays the slide from the left, the reverse of the slide used when this screen was opened.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
