/*
 * Shows a PUBG Mobile UID top-up item passed in through the intent, loads the signed-in user's
 * record from Firebase by the email kept in shared preferences, and lets the user order that item.
 * onCreate fills the item views, then runs doStuff if online, and the try-again button reruns it.
 * doStuff's one-shot query fills the user fields that the submit handler reads later, which is why
 * the submit listener is only set after that query succeeds. Submitting rereads the balance, takes
 * the price off it with a server-side increment, and only then pushes the order under orders. If
 * that push does not succeed, the price is added back.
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PubgMobileUidTopupOrderActivity extends AppCompatActivity {

    ImageView back_icon_imageview;

    /**
     * These two layouts swap places: the first holds the order form, and the second is shown when
     * the device is offline.
     */
    RelativeLayout internet_available_relative_layout, no_internet_available_relative_layout;
    ProgressBar pubg_mobile_uid_topup_order_progress_bar;
    Button try_again_button;
    TextView balance_textview;
    EditText game_uid_edittext;
    TextView refund_policy_textview;
    TextView category_textview, item_title_textview, item_price_textview;
    Button submit_button;

    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;

    /**
     * Filled by doStuff from the matching users node; user_uid is that node's key and is the path
     * used for every balance write.
     */
    String user_name, user_mobile, user_email;
    int user_balance;
    String user_uid;

    /**
     * Read once from the intent extras in onCreate; item_price is shown, checked against the
     * balance and written into the order.
     */
    String category_name, item_title;
    int item_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubg_mobile_uid_topup_order);

        back_icon_imageview=findViewById(R.id.backIconImageview);

        internet_available_relative_layout=findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout=findViewById(R.id.noInternetAvailableRelativeLayout);
        pubg_mobile_uid_topup_order_progress_bar=findViewById(R.id.pubgMobileUidTopupOrderProgressBar);
        try_again_button=findViewById(R.id.tryAgainButton);
        balance_textview=findViewById(R.id.balanceTextview);
        game_uid_edittext=findViewById(R.id.game_uid_EditText);
        refund_policy_textview=findViewById(R.id.refundPolicyTextview);
        category_textview=findViewById(R.id.categoryTextview);
        item_title_textview=findViewById(R.id.itemTitleTextview);
        item_price_textview=findViewById(R.id.itemPriceTextview);
        submit_button=findViewById(R.id.submitButton);

        shared_preferences=getSharedPreferences("settings",MODE_PRIVATE);
        shared_preferences_editor=shared_preferences.edit();
        user_email=shared_preferences.getString("user_email","");

        // Missing string extras come back as null, which then shows as the text null in the views
        // below.
        category_name=getIntent().getStringExtra("CATEGORY");
        item_title=getIntent().getStringExtra("TITLE");
        // When the PRICE extra is absent the price becomes 100000, so the button is disabled
        // unless the loaded balance is at least that.
        item_price=getIntent().getIntExtra("PRICE",100000);

        // The same prefixed text is stored as item_category in the order, so the screen and the
        // order record match.
        category_textview.setText("Pubg Mobile - " + category_name);
        item_title_textview.setText(item_title);
        item_price_textview.setText(String.valueOf(item_price) + " TK");

        back_icon_imageview.setOnClickListener(v -> finish());

        // When offline at start, only the no-internet layout is shown; doStuff hides it again once
        // a retry finds a connection.
        if(isInternetAvailable()) doStuff();
        else {
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }
        // Each successful retry runs a fresh query and sets the submit listener again;
        // setOnClickListener keeps only the newest one, so retries do not stack handlers.
        try_again_button.setOnClickListener(v -> {
            if(isInternetAvailable()) doStuff();
            else Toast.makeText(PubgMobileUidTopupOrderActivity.this,"No internet connection",Toast.LENGTH_SHORT).show();
        });

        refund_policy_textview.setOnClickListener(v -> {
            Intent intent=new Intent(PubgMobileUidTopupOrderActivity.this,RefundPolicyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        });
    }

    /**
     * Loads the user once, then shows the form and arms the submit button; the order flow depends
     * on the fields set here.
     */
    public void doStuff() {
        pubg_mobile_uid_topup_order_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);

        DatabaseReference user_reference= FirebaseDatabase.getInstance().getReference().child("users");
        // orderByChild with equalTo returns the users parent snapshot holding only matching
        // children, and the single-value listener fires once and is then removed.
        user_reference.orderByChild("email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    // if the data exists
                    for(DataSnapshot data: snapshot.getChildren()) {

                        user_name=data.child("name").getValue(String.class);
                        user_mobile=data.child("mobile").getValue(String.class);
                        user_balance=data.child("balance").getValue(Integer.class);
                        user_uid=data.getKey();
                    }

                    // The form is revealed only after the user fields are set, so the submit
                    // handler never sees them unset on this path.
                    balance_textview.setText("Balance: " + user_balance + " TK");
                    pubg_mobile_uid_topup_order_progress_bar.setVisibility(View.GONE);
                    internet_available_relative_layout.setVisibility(View.VISIBLE);

                    // if balance is less than item price
                    if(user_balance<item_price) {
                        submit_button.setText("Not Enough Balance");
                        submit_button.setEnabled(false);
                    }

                    // submit button is pressed
                    submit_button.setOnClickListener(v -> {
                        String game_uid=game_uid_edittext.getText().toString();

                        // The loading dialog is built on every tap but is only shown when a UID
                        // was entered; setCancelable(false) keeps it up until a callback dismisses
                        // it.
                        AlertDialog.Builder alert=new AlertDialog.Builder(PubgMobileUidTopupOrderActivity.this);
                        View view1=getLayoutInflater().inflate(R.layout.order_loading_dialog_layout,null);
                        alert.setView(view1);
                        alert.setCancelable(false);
                        AlertDialog alertDialog=alert.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        if(game_uid.isEmpty()) Toast.makeText(PubgMobileUidTopupOrderActivity.this,"Please enter game uid",Toast.LENGTH_SHORT).show();
                        else {

                            alertDialog.show();
                            // get current date and time
                            String current_date= new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                            String current_time= new SimpleDateFormat("hh:mm:ss a", Locale.getDefault()).format(new Date());

                            // create insert values
                            Map<String,Object> insert_values=new HashMap<String, Object>();
                            insert_values.put("user_uid",user_uid);
                            insert_values.put("user_name",user_name);
                            insert_values.put("user_mobile",user_mobile);
                            insert_values.put("user_email",user_email);
                            insert_values.put("game_account_type","");
                            insert_values.put("game_email_id","");
                            insert_values.put("game_password","");
                            insert_values.put("game_backup_code","");
                            insert_values.put("game_uid",game_uid);
                            insert_values.put("delivery_address","");
                            insert_values.put("item_category","Pubg Mobile - " + category_name);
                            insert_values.put("item_title",item_title);
                            insert_values.put("item_price",item_price);
                            insert_values.put("date",current_date);
                            insert_values.put("time",current_time);
                            // New orders start as Pending with an empty cancellation reason.
                            insert_values.put("status","Pending");
                            insert_values.put("cancellation_reason","");

                            // Connectivity is checked again at submit time, because it may have
                            // dropped since the page loaded.
                            if(isInternetAvailable()) {
                                // if internet is available
                                // check if user balance is enough
                                user_reference.orderByChild("email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        for (DataSnapshot data : snapshot.getChildren()) user_balance = data.child("balance").getValue(Integer.class);
                                        // if user balance is not enough
                                        if (user_balance < item_price) {
                                            alertDialog.dismiss();
                                            Toast.makeText(PubgMobileUidTopupOrderActivity.this, "Not enough balance", Toast.LENGTH_LONG).show();
                                        }
                                        // if user balance is enough
                                        else {
                                            // deduct balance from user
                                            user_reference.child(user_uid).child("balance").setValue(ServerValue.increment(-item_price)).addOnCompleteListener(task1 -> {
                                                if(task1.isSuccessful()) {
                                                    // adding values in the orders table
                                                    FirebaseDatabase.getInstance().getReference().child("orders").push().setValue(insert_values).addOnCompleteListener(task -> {
                                                        // The loading dialog is dismissed whether or not the
                                                        // order write succeeded.
                                                        alertDialog.dismiss();
                                                        if(task.isSuccessful()) {

                                                            // The success dialog cannot be cancelled by tapping
                                                            // outside; its close button is the way out, and it
                                                            // leads on to OrdersActivity.
                                                            AlertDialog.Builder alert2=new AlertDialog.Builder(PubgMobileUidTopupOrderActivity.this);
                                                            View view2=getLayoutInflater().inflate(R.layout.order_submitted_dialog_layout,null);
                                                            Button close_button=view2.findViewById(R.id.closeButton);
                                                            alert2.setView(view2);
                                                            alert2.setCancelable(false);
                                                            AlertDialog alertDialog2=alert2.create();

                                                            close_button.setOnClickListener(v1 -> {
                                                                alertDialog2.dismiss();
                                                                Intent intent=new Intent(PubgMobileUidTopupOrderActivity.this,OrdersActivity.class);
                                                                startActivity(intent);
                                                                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                                            });

                                                            // The transparent window background lets the
                                                            // inflated layout's own shape show instead of the
                                                            // default dialog frame.
                                                            alertDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                            alertDialog2.show();
                                                        }
                                                        else {
                                                            // the order was not stored, so the price taken for it goes back
                                                            user_reference.child(user_uid).child("balance").setValue(ServerValue.increment(item_price));
                                                            Toast.makeText(PubgMobileUidTopupOrderActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
                                                        }
                                                    }).addOnFailureListener(e -> Toast.makeText(PubgMobileUidTopupOrderActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show());
                                                }
                                                else {
                                                    // The balance write did not succeed, so nothing was
                                                    // deducted and no order is pushed.
                                                    alertDialog.dismiss();
                                                    Toast.makeText(PubgMobileUidTopupOrderActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
                                                }
                                            }).addOnFailureListener(e -> Toast.makeText(PubgMobileUidTopupOrderActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show());
                                        }
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        // The balance re-read was cancelled, so the dialog is
                                        // closed and nothing is written.
                                        alertDialog.dismiss();
                                        Toast.makeText(PubgMobileUidTopupOrderActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else {
                                // if internet is not available
                                alertDialog.dismiss();
                                Toast.makeText(PubgMobileUidTopupOrderActivity.this,"No internet connection",Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                else {
                    // No user matched the stored email, so the progress bar is hidden and the
                    // submit button is never armed.
                    pubg_mobile_uid_topup_order_progress_bar.setVisibility(View.GONE);
                    Toast.makeText(PubgMobileUidTopupOrderActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // The initial user query was cancelled, so the submit listener is not set either.
                pubg_mobile_uid_topup_order_progress_bar.setVisibility(View.GONE);
                Toast.makeText(PubgMobileUidTopupOrderActivity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Counts the device as online when the mobile or the Wi-Fi network reports CONNECTED; any
     * other network type is not checked.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivity_manager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // devices without a mobile or wifi radio report no info for that network type
        NetworkInfo mobile_info=connectivity_manager.getNetworkInfo(0);
        NetworkInfo wifi_info=connectivity_manager.getNetworkInfo(1);
        return (mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Every exit through finish, including the back icon, plays the reverse of the slide used when
     * opening screens from here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
}
