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
 * Order screen for items that need the buyer's game-account login. It reads the CATEGORY, TITLE
 * and PRICE extras and loads the user by email from "users". On submit it charges the balance on
 * the server, then pushes a record under "orders".
 */
public class PubgMobileItemOrderActivity extends AppCompatActivity
{
    ImageView back_icon_imageview;

    RelativeLayout internet_available_relative_layout, no_internet_available_relative_layout;
    ProgressBar pubg_mobile_item_order_progress_bar;
    Button try_again_button, submit_button;

    TextView balance_textview;

    LinearLayout facebook_id_linear_layout, gmail_id_linear_layout;
    ImageView facebook_radio_imageview, gmail_radio_imageview;

    RelativeLayout details_relative_layout;

    EditText email_edittext, password_edittext, backup_edittext;

    CardView order_summary_card_view;
    TextView category_textview, item_title_textview, item_price_textview;

    TextView refund_policy_textview;

    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;

    /**
     * Filled by doStuff from the matching "users" record. user_uid is that record's key and
     * becomes the path for every balance write.
     */
    String user_email, user_name, user_mobile, user_uid;
    int user_balance;

    /**
     * game_account_type stays null until one of the two account rows is tapped. Submit refuses to
     * continue while it is null or empty.
     */
    String category_name, item_title, game_account_type;
    int item_price;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubg_mobile_item_order);

        // connecting back icon image view with the layout by matching id
        back_icon_imageview = findViewById(R.id.backIconImageview);

        // connecting internet available and no internet relative layout with the layout by matching id
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);

        // connecting progress bar with the layout by matching id
        pubg_mobile_item_order_progress_bar = findViewById(R.id.pubgMobileItemOrderProgressBar);

        // connecting try again button with the layout by matching id
        try_again_button = findViewById(R.id.tryAgainButton);

        // connecting balance text view with the layout by matching id
        balance_textview = findViewById(R.id.balanceTextview);

        // connecting facebook and gmail id linear layout with the layout by matching id
        facebook_id_linear_layout = findViewById(R.id.facebookIdLinearLayout);
        gmail_id_linear_layout = findViewById(R.id.gmailIdLinearLayout);

        // connecting facebook and gmail radio image view with the layout by matching id
        facebook_radio_imageview = findViewById(R.id.facebookRadioImageview);
        gmail_radio_imageview = findViewById(R.id.gmailRadioImageview);

        // connecting details relative layout with the layout by matching id
        details_relative_layout = findViewById(R.id.detailsRelativeLayout);

        // connecting refund policy text view with the layout by matching id
        refund_policy_textview = findViewById(R.id.refundPolicyTextview);

        // connecting game details edit text with the layout by matching id
        email_edittext = findViewById(R.id.emailEditText);
        password_edittext = findViewById(R.id.passwordEditText);
        backup_edittext = findViewById(R.id.backupEditText);

        // connecting submit button with the layout by matching id
        submit_button = findViewById(R.id.submitButton);

        // connecting order summary card view with the layout by matching id
        order_summary_card_view = findViewById(R.id.orderSummaryCardView);

        // connecting category text view, item title text view and item price text view with the layout by matching id
        category_textview = findViewById(R.id.categoryTextview);
        item_title_textview = findViewById(R.id.itemTitleTextview);
        item_price_textview = findViewById(R.id.itemPriceTextview);

        // initialising and editing shared preferences
        shared_preferences = getSharedPreferences("settings", MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();

        // getting user email stored in shared preferences
        user_email = shared_preferences.getString("user_email", "");

        // getting category name, item title and item price resource values using intent values
        category_name = getIntent().getStringExtra("CATEGORY");
        // getStringExtra returns null for an absent key. A null category_name then prints as
        // "null" in the header and in the stored item_category.
        item_title = getIntent().getStringExtra("TITLE");
        // If PRICE is missing, the price falls back to 100000. That keeps submit disabled for any
        // balance below 100000.
        item_price = getIntent().getIntExtra("PRICE", 100000);

        // setting category name, item title and item price resource values into respective text views
        category_textview.setText("Pubg Mobile - " + category_name);
        item_title_textview.setText(item_title);
        item_price_textview.setText(item_price + " TK");

        //setting click listener at back icon image view when clicked, back icon image view will finish this activity
        back_icon_imageview.setOnClickListener(view ->
        {
            // Goes through the overridden finish(), so the back slide animation plays.
            finish();
        });

        // checking if the device is connected with the internet or not
        if(isInternetAvailable())
        {
            // if the device is connected with internet then do stuffs
            doStuff();
        }else
            {
                // if there is no internet connection then show no internet layout page
                internet_available_relative_layout.setVisibility(View.GONE);
                // Only the offline page is shown here. The try-again button below is the way back
                // into doStuff.
                no_internet_available_relative_layout.setVisibility(View.VISIBLE);
            }

        // performing click listener at try again button
        // user will click at try again button when there is no internet connection
        try_again_button.setOnClickListener(view ->
        {
            // checking if the device is connected with the internet or not
            if(isInternetAvailable())
            {
                // if the device is connected with internet then do stuffs
                doStuff();
            }else
            {
                // if there is no internet connection then show a Toast (message)
                Toast.makeText(PubgMobileItemOrderActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

        // performing click listener at refund policy text view
        // user will click at refund policy text view to reach refund policy activity
        refund_policy_textview.setOnClickListener(view ->
        {
            // creating intent at refund policy activity to open refund policy activity
            Intent intent = new Intent(PubgMobileItemOrderActivity.this, RefundPolicyActivity.class);
            startActivity(intent);

            // overriding transition animation
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        // performing on click listener at facebook id linear layout and gmail id linear layout
        // facebook id radio image view and gmail id radio image view will be checked one by one
        // after that a relative layout will be visible and user will fill his/her info there
        facebook_id_linear_layout.setOnClickListener(view ->
        {
            // setting selected account type as facebook
            game_account_type = "Facebook";

            // changing radio check image resource at facebook id radio image view into radio check
            // and changing radio check image resource at gmail id radio image view into radio uncheck
            facebook_radio_imageview.setImageResource(R.drawable.radio_check);
            // Both account rows only swap the two radio images, so exactly one shows as checked
            // after any tap.
            gmail_radio_imageview.setImageResource(R.drawable.radio_uncheck);

            // showing details relative layout
            details_relative_layout.setVisibility(View.VISIBLE);

            // setting hint text to email edit text and password edit text
            email_edittext.setHint("Email or mobile");
            // Hints change with the account type, but typed text is kept when switching between
            // Facebook and Gmail.
            password_edittext.setHint("Facebook password");

            // showing order summary card view
            order_summary_card_view.setVisibility(View.VISIBLE);
        });
        // Mirror of the Facebook handler. Either tap sets the flag submit checks and reveals the
        // details form and order summary.
        gmail_id_linear_layout.setOnClickListener(view ->
        {
            // setting selected account type as gmail
            game_account_type = "Gmail";

            // changing radio check image resource at gmail id radio image view into radio check
            // and changing radio check image resource at facebook id radio image view into radio uncheck
            gmail_radio_imageview.setImageResource(R.drawable.radio_check);
            facebook_radio_imageview.setImageResource(R.drawable.radio_uncheck);

            // showing details relative layout
            details_relative_layout.setVisibility(View.VISIBLE);

            // setting hint text to email edit text and password edit text
            email_edittext.setHint("Gmail Id");
            password_edittext.setHint("Gmail password");

            // showing order summary card view
            order_summary_card_view.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Can run more than once, from onCreate and from each try-again tap. Each run starts a new
     * one-shot query, and setOnClickListener replaces the previous submit listener, so only the
     * latest one is active.
     */
    public void doStuff()
    {
        // showing progress bar and hiding no internet available relative layout
        pubg_mobile_item_order_progress_bar.setVisibility(View.VISIBLE);
        // The main layout is not made visible here. That waits until the user record is found.
        no_internet_available_relative_layout.setVisibility(View.GONE);

        // initialising app firebase realtime database reference
        FirebaseDatabase.getInstance().getReference().child("users")

                .orderByChild("email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot)
                    {
                        // False when no user has this email. Then only the progress bar hides and
                        // no submit listener is attached.
                        if(snapshot.exists())
                        {
                            // An email query can match several records. The loop keeps the last
                            // child's values, and equal-value matches are ordered by key.
                            for(DataSnapshot myDataSnapshot : snapshot.getChildren())
                            {
                                // initialising and getting the data exists on firebase realtime database
                                // assigning them to their respective variables
                                user_name = myDataSnapshot.child("name").getValue(String.class);
                                user_mobile = myDataSnapshot.child("mobile").getValue(String.class);
                                // getValue returns null when "balance" is absent, and unboxing
                                // that into the int field throws NullPointerException.
                                user_balance = myDataSnapshot.child("balance").getValue(Integer.class);
                                // This key, not the email, addresses the balance node in later
                                // writes.
                                user_uid = myDataSnapshot.getKey();
                            }

                            // displaying current balance at balance text view
                            balance_textview.setText("Balance: " + user_balance + " TK");

                            // hiding progress bar and showing internet available relative layout
                            pubg_mobile_item_order_progress_bar.setVisibility(View.GONE);
                            internet_available_relative_layout.setVisibility(View.VISIBLE);

                            // if user balance is less than item price then show "Not Enough Balance" at submit button and disable the button
                            if(user_balance < item_price)
                            {
                                submit_button.setText("Not Enough Balance");
                                submit_button.setEnabled(false);
                            }

                            // performing click listener at submit button
                            // user will click at submit button to submit his order
                            submit_button.setOnClickListener(view ->
                            {
                                // checking if user used facebook or gmail account
                                if(game_account_type == null || game_account_type.isEmpty())
                                {
                                    // if user has not selected any account type then show a Toast (message)
                                    Toast.makeText(PubgMobileItemOrderActivity.this, "Please select game account type", Toast.LENGTH_SHORT).show();
                                }else
                                {
                                    // if user has selected account type then go ahead

                                    // getting game details user gave in edit text
                                    String game_email_id = email_edittext.getText().toString();
                                    String game_password = password_edittext.getText().toString();
                                    // Only email and password are required below. The backup code
                                    // may be empty and is stored as typed.
                                    String game_backup_code = backup_edittext.getText().toString();

                                    // initialising developer coded order loading dialog popup
                                    AlertDialog.Builder alert = new AlertDialog.Builder(PubgMobileItemOrderActivity.this);
                                    // Built before field validation so one instance serves every
                                    // branch, but it is shown only after the fields pass.
                                    View dialog_view = getLayoutInflater().inflate(R.layout.order_loading_dialog_layout, null);
                                    alert.setView(dialog_view);
                                    // Not cancelable, so back cannot close it. The completion
                                    // paths below dismiss it explicitly.
                                    alert.setCancelable(false);
                                    AlertDialog alertDialog = alert.create();
                                    // A transparent window lets the inflated layout's own shape
                                    // show instead of the default dialog frame.
                                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    // checking if user has given game details or not
                                    if(game_email_id.isEmpty() || game_password.isEmpty())
                                    {
                                        // if user has not given game details then show a Toast (message)
                                        Toast.makeText(PubgMobileItemOrderActivity.this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                                    }else
                                    {
                                        // if user has given game details then go ahead

                                        // showing order loading progress dialog popup
                                        alertDialog.show();

                                        // initialising and formatting current date and time value
                                        SimpleDateFormat simpleDateFormat_date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                        // Date and time are stored as separate strings formatted
                                        // with the device locale. "hh" and "a" give a 12-hour
                                        // clock with an AM/PM marker. The two new Date() calls can
                                        // fall on different sides of a minute or midnight.
                                        String current_date = simpleDateFormat_date.format(new Date());
                                        SimpleDateFormat simpleDateFormat_time = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
                                        String current_time = simpleDateFormat_time.format(new Date());

                                        // creating a hash map to insert order information into firebase realtime database
                                        Map<String, Object> insert_values = new HashMap<>();
                                        // game_uid and delivery_address are written empty because
                                        // this screen does not collect them. status starts as
                                        // "Pending" with an empty cancellation_reason, and
                                        // item_price is stored as an int.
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
                                        insert_values.put("item_category", "Pubg Mobile - " + category_name);
                                        insert_values.put("item_title", item_title);
                                        insert_values.put("item_price", item_price);
                                        insert_values.put("date", current_date);
                                        insert_values.put("time", current_time);
                                        insert_values.put("status", "Pending");
                                        insert_values.put("cancellation_reason", "");

                                        // checking if the device is connected with the internet or not
                                        if(isInternetAvailable())
                                        {
                                            // if the device is connected with internet then go ahead

                                            // initialising app firebase realtime database reference and fetching current balance
                                            FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener()
                                            {
                                                // Charge sequence: re-read the balance, apply
                                                // ServerValue.increment(-item_price) on the server,
                                                // and only then push the order. If the push fails,
                                                // increment(item_price) returns the amount. Example:
                                                // balance 500 and price 120 becomes 380, then back
                                                // to 500 if the order write fails. The increment is
                                                // applied by the server, so other concurrent changes
                                                // to balance are not overwritten.
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot)
                                                {
                                                    // The balance loaded when the screen opened may be
                                                    // stale, so it is fetched again just before
                                                    // charging.
                                                    for(DataSnapshot myDataSnapshot : snapshot.getChildren())
                                                    {
                                                        // getting current balance from firebase realtime database
                                                        user_balance = myDataSnapshot.child("balance").getValue(Integer.class);
                                                    }

                                                    // checking at firebase from database how much balance the user has currently
                                                    // if balance is less than item price then the user will not be able to place order
                                                    if(user_balance < item_price)
                                                    {
                                                        // if balance is less than item price then dismiss the loading dialog and show a Toast (message)
                                                        alertDialog.dismiss();
                                                        // Nothing has been written at this point. The user
                                                        // only sees the message.
                                                        Toast.makeText(PubgMobileItemOrderActivity.this, "Not enough balance", Toast.LENGTH_LONG).show();
                                                    }else
                                                    {
                                                        // deducting item price from user balance
                                                        FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("balance").setValue(ServerValue.increment(-item_price))
                                                                .addOnCompleteListener(task ->
                                                                {
                                                                    // checking if balance is cut or not
                                                                    if(task.isSuccessful())
                                                                    {
                                                                        // if balance is cut then go ahead

                                                                        // initialising app firebase realtime database reference and inserting order info to firebase realtime database
                                                                        FirebaseDatabase.getInstance().getReference().child("orders")

                                                                        .push().setValue(insert_values).addOnCompleteListener(task1 ->
                                                                        {
                                                                            // The loading dialog closes before the push result
                                                                            // is checked, so both outcomes start with it gone.
                                                                            alertDialog.dismiss();
                                                                            // checking if the order info is inserted to firebase realtime database or not
                                                                            if(task1.isSuccessful())
                                                                            {
                                                                                // if order info is inserted to firebase realtime database then go ahead

                                                                                // initialising developer coded order submitted dialog popup
                                                                                AlertDialog.Builder alert = new AlertDialog.Builder(PubgMobileItemOrderActivity.this);
                                                                                // This alert and the alertDialog below shadow the
                                                                                // loading dialog's variables. The close handler
                                                                                // therefore dismisses the success dialog, not the
                                                                                // loading one.
                                                                                View view = getLayoutInflater().inflate(R.layout.order_submitted_dialog_layout, null);
                                                                                Button close_button = view.findViewById(R.id.closeButton);
                                                                                alert.setView(view);
                                                                                alert.setCancelable(false);
                                                                                AlertDialog alertDialog = alert.create();

                                                                                // performing click listener at close button
                                                                                // user will click at close button to reach orders activity
                                                                                close_button.setOnClickListener(view1 ->
                                                                                {
                                                                                    // This activity is not finished, so back from the
                                                                                    // orders screen returns here.
                                                                                    alertDialog.dismiss();
                                                                                    // creating intent at orders activity to open orders activity
                                                                                    Intent intent = new Intent(PubgMobileItemOrderActivity.this, OrdersActivity.class);
                                                                                    startActivity(intent);
                                                                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                                                });

                                                                                // showing transparency in order submitted dialog popup background and showing order submitted dialog popup
                                                                                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                                                                alertDialog.show();
                                                                            }else
                                                                            {
                                                                                // if order info is not inserted to firebase realtime database then give back the price taken for it and show a Toast (message)
                                                                                FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("balance").setValue(ServerValue.increment(item_price));
                                                                                // The refund write above has no listener. This toast
                                                                                // appears whether or not the refund completes.
                                                                                Toast.makeText(PubgMobileItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }).addOnFailureListener(e -> Toast.makeText(PubgMobileItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show()); // app firebase realtime database reference and inserting order info to firebase realtime database - ends here
                                                                    }else
                                                                        {
                                                                            // if balance is not cut then dismiss the loading dialog and show a Toast (message)
                                                                            alertDialog.dismiss();
                                                                            Toast.makeText(PubgMobileItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                }).addOnFailureListener(e -> Toast.makeText(PubgMobileItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show()); // balance deduction - ends here
                                                    }
                                                }

                                                // The read was cancelled before any balance change,
                                                // so nothing has been charged.
                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error)
                                                {
                                                    alertDialog.dismiss();
                                                    Toast.makeText(PubgMobileItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }else
                                        {
                                            // if the device is not connected with the internet then dismiss progress dialog popup and show a Toast (message)
                                            alertDialog.dismiss();
                                            // The offline check happens before any read or write,
                                            // so no charge or order exists here.
                                            Toast.makeText(PubgMobileItemOrderActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }); // submit button click listener - ends here
                        }else
                            {
                                // if user's data does not exist at firebase database then just hide the progressbar and show a Toast (message)
                                pubg_mobile_item_order_progress_bar.setVisibility(View.GONE);
                                Toast.makeText(PubgMobileItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                    }
                    // The initial lookup failed. The main layout stays as it was and no submit
                    // listener is set.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error)
                    {
                        pubg_mobile_item_order_progress_bar.setVisibility(View.GONE);
                        Toast.makeText(PubgMobileItemOrderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // creating a method to check if the user is connected with the internet or not
    public boolean isInternetAvailable()
    {
        // initialising connectivity  manager and giving network type
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // returning if user is connected with the internet or not
        NetworkInfo mobile_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only the mobile and Wi-Fi transports are checked. Any other transport counts as offline,
        // and a CONNECTED state does not prove the database is reachable.
        NetworkInfo wifi_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED);
    }

    // overriding finish method added some transition animation
    @Override
    public void finish()
    {
        super.finish();
        // The reverse slide pairs with the slide_in_right used when screens are opened. It applies
        // to every path that calls finish().
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
