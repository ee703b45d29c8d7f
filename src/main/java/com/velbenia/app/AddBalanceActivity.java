package com.velbenia.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for submitting a deposit request: the user pays to one of the listed wallet numbers
 * outside the app, then submits the amount and transaction id here, which is stored with status
 * "Pending".
 */
public class AddBalanceActivity extends AppCompatActivity{

    //xml
    ImageView back_icon_imageview, bkash_select_imageview, nagad_select_imageview, rocket_select_imageview, copy_bkash_number_imageview, copy_nagad_number_imageview, copy_rocket_number_imageview;
    Button try_again_button, submit_button;
    ProgressBar add_balance_progress_bar;
    RelativeLayout internet_available_relative_layout, no_internet_available_relative_layout, bkash_selected_relative_layout, nagad_selected_relative_layout, rocket_selected_relative_layout, no_payment_method_added_relative_layout;
    TextView bkash_number_textview, nagad_number_textview, rocket_number_textview, minimum_deposit_textview, refund_policy_textview;
    EditText amount_edittext, transaction_id_edittext;

    //loading dialog
    AlertDialog.Builder alert;
    AlertDialog alertDialog;

    //Android device internal storage
    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;

    //variable
    String bkash_number = "", nagad_number = "", rocket_number = "";
    /**
     * Default floor used only until the database value arrives; the submit handler is attached
     * only after that read succeeds, so the default is never checked against.
     */
    int minimum_deposit = 100;
    /**
     * selected_payment_method stays empty until one of the three method rows is tapped, and submit
     * refuses an empty value.
     */
    String selected_payment_method = "", user_id, user_email, user_name, user_mobile;
    ClipboardManager clipboardManager;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_balance);

        //xml id
        back_icon_imageview = findViewById(R.id.backIconImageview);
        try_again_button = findViewById(R.id.tryAgainButton);
        add_balance_progress_bar = findViewById(R.id.addBalanceProgressBar);
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        no_payment_method_added_relative_layout = findViewById(R.id.noPaymentMethodAddedRelativeLayout);
        bkash_number_textview = findViewById(R.id.bkashNumberTextview);
        nagad_number_textview = findViewById(R.id.nagadNumberTextview);
        rocket_number_textview = findViewById(R.id.rocketNumberTextview);
        copy_bkash_number_imageview = findViewById(R.id.copyBkashNumberImageview);
        copy_nagad_number_imageview = findViewById(R.id.copyNagadNumberImageview);
        copy_rocket_number_imageview = findViewById(R.id.copyRocketNumberImageview);
        minimum_deposit_textview = findViewById(R.id.minimumDepositTextview);
        bkash_selected_relative_layout = findViewById(R.id.bkashSelectedRelativeLayout);
        nagad_selected_relative_layout = findViewById(R.id.nagadSelectedRelativeLayout);
        rocket_selected_relative_layout = findViewById(R.id.rocketSelectedRelativeLayout);
        bkash_select_imageview = findViewById(R.id.bkashSelectImageview);
        nagad_select_imageview = findViewById(R.id.nagadSelectImageview);
        rocket_select_imageview = findViewById(R.id.rocketSelectImageview);
        refund_policy_textview = findViewById(R.id.refundPolicyTextview);
        submit_button = findViewById(R.id.submitButton);
        amount_edittext = findViewById(R.id.amountEditText);
        transaction_id_edittext = findViewById(R.id.transactionIdEditText);

        //Android device internal storage
        shared_preferences = getSharedPreferences("settings",MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();

        //variable
        user_email = shared_preferences.getString("user_email","");
        // These extras may be null if the caller omits them; they are written into the request as
        // they are.
        user_id = getIntent().getStringExtra("USER_ID");
        user_name = getIntent().getStringExtra("USER_NAME");
        user_mobile = getIntent().getStringExtra("USER_MOBILE");
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        //finish the activity
        back_icon_imageview.setOnClickListener(v -> {
            finish();
        });

        //loading dialog
        alert = new AlertDialog.Builder(this);
        // The dialog blocks input while a submission is in flight and is not cancelable, so it
        // must be dismissed on both the success and the failure path.
        View view2 = getLayoutInflater().inflate(R.layout.add_balance_loading_dialog_layout,null);
        alert.setView(view2);
        alert.setCancelable(false);
        alertDialog = alert.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Without a connection the form is hidden and only the retry view is shown; doStuff is not
        // called, so no submit handler is attached yet.
        if (isInternetAvailable()){
            doStuff();
        }else {
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        //try again button
        try_again_button.setOnClickListener(v -> {
            if (isInternetAvailable()){
                doStuff();
            }else {
                Toast.makeText(AddBalanceActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

        //bKash payment method selected
        bkash_selected_relative_layout.setOnClickListener(v -> {
            // Each row click sets the method, highlights its own row and shows only its own tick,
            // resetting the other two; adding a method means updating all three handlers.
            selected_payment_method = "bKash";

            bkash_selected_relative_layout.setBackgroundResource(R.drawable.edit_text_border);
            nagad_selected_relative_layout.setBackgroundResource(R.drawable.selection_default);
            rocket_selected_relative_layout.setBackgroundResource(R.drawable.selection_default);

            bkash_select_imageview.setVisibility(View.VISIBLE);
            nagad_select_imageview.setVisibility(View.GONE);
            rocket_select_imageview.setVisibility(View.GONE);
        });

        //Nagad payment method selected
        nagad_selected_relative_layout.setOnClickListener(v -> {
            selected_payment_method = "Nagad";;

            nagad_selected_relative_layout.setBackgroundResource(R.drawable.edit_text_border);
            bkash_selected_relative_layout.setBackgroundResource(R.drawable.selection_default);
            rocket_selected_relative_layout.setBackgroundResource(R.drawable.selection_default);

            nagad_select_imageview.setVisibility(View.VISIBLE);
            bkash_select_imageview.setVisibility(View.GONE);
            rocket_select_imageview.setVisibility(View.GONE);
        });

        //Rocket payment method selected
        rocket_selected_relative_layout.setOnClickListener(v -> {
            selected_payment_method = "Rocket";

            rocket_selected_relative_layout.setBackgroundResource(R.drawable.edit_text_border);
            nagad_selected_relative_layout.setBackgroundResource(R.drawable.selection_default);
            bkash_selected_relative_layout.setBackgroundResource(R.drawable.selection_default);

            rocket_select_imageview.setVisibility(View.VISIBLE);
            nagad_select_imageview.setVisibility(View.GONE);
            bkash_select_imageview.setVisibility(View.GONE);
        });

        //refund policy
        refund_policy_textview.setOnClickListener(v -> {
            Intent intent = new Intent(this,RefundPolicyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        });

    }//onCreate

    /**
     * Loads the minimum deposit, then the payment numbers, and wires the submit button. The form
     * becomes visible only after both reads succeed, and each call re-attaches the listeners,
     * which replace the earlier ones.
     */
    public void doStuff(){
        add_balance_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);

        DatabaseReference minimum_deposit_reference = FirebaseDatabase.getInstance().getReference();
        minimum_deposit_reference.child("minimum_deposit").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    // Unboxing throws if the stored value is not a number that maps to Integer.
                    minimum_deposit = snapshot.getValue(Integer.class);
                    minimum_deposit_textview.setText("* Minimum deposit "+minimum_deposit+" TK");

                    DatabaseReference payment_addresses_reference = FirebaseDatabase.getInstance().getReference();
                    // The number read is nested so it starts only once a minimum deposit exists;
                    // if the minimum is missing, the "no payment method" view is shown instead.
                    payment_addresses_reference.child("payment_addresses").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()){
                                // A missing child gives null, which then shows as "bKash - null"
                                // and is copied as null.
                                bkash_number = snapshot.child("bkash_number").getValue(String.class);
                                nagad_number = snapshot.child("nagad_number").getValue(String.class);
                                rocket_number = snapshot.child("rocket_number").getValue(String.class);

                                bkash_number_textview.setText("bKash - "+bkash_number);
                                nagad_number_textview.setText("Nagad - "+nagad_number);
                                rocket_number_textview.setText("Rocket - "+rocket_number);

                                add_balance_progress_bar.setVisibility(View.GONE);
                                internet_available_relative_layout.setVisibility(View.VISIBLE);

                                // Copy handlers are attached only after the numbers load, so they
                                // always copy the fetched values rather than the initial empty
                                // strings.
                                copy_bkash_number_imageview.setOnClickListener(v -> {

                                    ClipData clipData = ClipData.newPlainText("Copied data",bkash_number);
                                    clipboardManager.setPrimaryClip(clipData);
                                    Toast.makeText(AddBalanceActivity.this, "bKash number copied", Toast.LENGTH_SHORT).show();
                                });

                                copy_nagad_number_imageview.setOnClickListener(v -> {

                                    ClipData clipData = ClipData.newPlainText("Copied data",nagad_number);
                                    clipboardManager.setPrimaryClip(clipData);
                                    Toast.makeText(AddBalanceActivity.this, "Nagad number copied", Toast.LENGTH_SHORT).show();
                                });

                                copy_rocket_number_imageview.setOnClickListener(v -> {

                                    ClipData clipData = ClipData.newPlainText("Copied data",rocket_number);
                                    clipboardManager.setPrimaryClip(clipData);
                                    Toast.makeText(AddBalanceActivity.this, "Rocket number copied", Toast.LENGTH_SHORT).show();
                                });

                            }else {
                                Toast.makeText(AddBalanceActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            add_balance_progress_bar.setVisibility(View.GONE);
                            Toast.makeText(AddBalanceActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });

                    //submit transaction
                    submit_button.setOnClickListener(v -> {
                        String get_amount = amount_edittext.getText().toString();
                        String get_transaction_id = transaction_id_edittext.getText().toString();

                        if (!get_amount.isEmpty() && !get_transaction_id.isEmpty()){

                            int final_amount = Integer.parseInt(get_amount);

                            // The amount equal to the minimum is accepted: with a minimum of 100,
                            // 100 passes and 99 is rejected.
                            if (!(final_amount < minimum_deposit)){

                                if (!selected_payment_method.isEmpty()){

                                    if (isInternetAvailable()){

                                        alertDialog.show();

                                        // Date and time are formatted in the device locale and
                                        // local time zone, and from two separate Date objects, so
                                        // they can straddle a second boundary.
                                        String current_date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                                        String current_time = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault()).format(new Date());

                                        Map<String,Object> insert_values = new HashMap<>();

                                        insert_values.put("user_uid",user_id);
                                        insert_values.put("email",user_email);
                                        insert_values.put("name",user_name);
                                        insert_values.put("mobile",user_mobile);
                                        insert_values.put("amount",final_amount);
                                        insert_values.put("payment_method",selected_payment_method);
                                        insert_values.put("transaction_id",get_transaction_id);
                                        insert_values.put("date",current_date);
                                        insert_values.put("time",current_time);
                                        // New requests always start as "Pending" with an empty
                                        // cancellation reason.
                                        insert_values.put("status","Pending");
                                        insert_values.put("cancellation_reason","");

                                        // push() creates a new unique child key, so each tap
                                        // writes a separate request; nothing here prevents a
                                        // duplicate transaction id.
                                        FirebaseDatabase.getInstance().getReference().child("add_balance").push().setValue(insert_values).addOnCompleteListener(task -> {

                                            if (task.isSuccessful()){
                                                Toast.makeText(AddBalanceActivity.this, "Submitted", Toast.LENGTH_SHORT).show();
                                                alertDialog.dismiss();
                                                // The screen closes only on success; on failure the
                                                // form stays so the user can resubmit.
                                                finish();
                                            }

                                        }).addOnFailureListener(e -> {
                                            Toast.makeText(AddBalanceActivity.this, "Something wrong", Toast.LENGTH_SHORT).show();
                                            alertDialog.dismiss();
                                        });

                                    }else {
                                        Toast.makeText(AddBalanceActivity.this, "No internet available", Toast.LENGTH_SHORT).show();
                                    }

                                }else {
                                    Toast.makeText(AddBalanceActivity.this, "Please select payment method", Toast.LENGTH_SHORT).show();
                                }

                            }else {
                                Toast.makeText(AddBalanceActivity.this, "Minimum deposit "+minimum_deposit +" TK", Toast.LENGTH_LONG).show();
                            }

                        }else {
                            Toast.makeText(AddBalanceActivity.this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                        }
                    });

                }else {
                    no_payment_method_added_relative_layout.setVisibility(View.VISIBLE);
                    add_balance_progress_bar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                add_balance_progress_bar.setVisibility(View.GONE);
                Toast.makeText(AddBalanceActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }//doStuff

    /**
     * Counts only mobile or wifi in the CONNECTED state; other network types are treated as
     * offline.
     */
    public boolean isInternetAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //devices without a mobile or wifi radio report no network info for that type
        NetworkInfo mobile_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) || (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED);
    }

    @Override
    public void finish() {
        super.finish();
        // Overridden so every exit, including the back icon, uses the reverse slide animation.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
}
