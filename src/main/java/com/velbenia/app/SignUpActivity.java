/*
 * Registers a new account against the Firebase "users" node. A click on the sign-up button reads
 * name, email and password, then runs a one-time query for a user whose "email" child equals the
 * lowercased input. If there is no match, it pushes a new user record and stores the login in the
 * "settings" shared preferences before opening HomeActivity. A non-cancelable loading dialog and a
 * disabled button cover the whole request, and every failure callback dismisses the dialog and
 * re-enables the button. Back press asks for confirmation before closing.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SignUpActivity extends AppCompatActivity {

    TextView login_textview;
    EditText sign_up_name_edittext, sign_up_email_edittext, sign_up_password_edittext;
    Button sign_up_button;
    /**
     * Filled on each click and read later by the asynchronous callbacks; current_date is set once
     * in onCreate, not per click.
     */
    String sign_up_name, sign_up_email, sign_up_password, current_date;
    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        login_textview = findViewById(R.id.loginTextview);
        sign_up_name_edittext = findViewById(R.id.signUpNameEditText);
        sign_up_email_edittext = findViewById(R.id.signUpEmailEditText);
        sign_up_password_edittext = findViewById(R.id.signUpPasswordEditText);
        sign_up_button = findViewById(R.id.signUpButton);
        // The "settings" file is also read by WelcomeActivity ("logged_in") and WalletActivity
        // ("user_email"), so the keys written below must keep these names.
        shared_preferences = getSharedPreferences("settings", MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();

        // Day, month and four-digit year separated by slashes, captured when the screen is
        // created, so a screen left open past midnight stores the earlier day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        current_date = simpleDateFormat.format(new Date());

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.sign_up_loading_dialog_layout, null);
        alert.setView(view);
        // Non-cancelable so the user cannot dismiss it mid-request; only the callbacks below
        // dismiss it.
        alert.setCancelable(false);
        final AlertDialog alertDialog = alert.create();
        // A transparent window background lets only the inflated layout's own shape show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sign_up_button.setOnClickListener(view2 -> {
            sign_up_name = sign_up_name_edittext.getText().toString().trim();
            sign_up_email = sign_up_email_edittext.getText().toString().trim().toLowerCase();
            sign_up_password = sign_up_password_edittext.getText().toString();

            // Checked after trimming, so a name made only of spaces counts as empty.
            if (!sign_up_name.isEmpty() && !sign_up_email.isEmpty() && !sign_up_password.isEmpty()) {
                if (isInternetAvailable()) {
                    alertDialog.show();
                    // Disabled so a second tap cannot start a second lookup and push while this
                    // one runs.
                    sign_up_button.setEnabled(false);
                    // The single-value listener fires once with all users whose "email" child
                    // matches, or with an empty snapshot.
                    FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(sign_up_email).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // Any match means the email is taken; the UI is restored so the user
                            // can edit and retry.
                            if (snapshot.exists()) {
                                Toast.makeText(SignUpActivity.this, "Email already registered", Toast.LENGTH_SHORT).show();
                                alertDialog.dismiss();
                                sign_up_button.setEnabled(true);
                            } else {
                                // Raw Map of the record fields; WalletActivity later reads
                                // "balance" as an Integer and "name" and "mobile" as Strings, so
                                // the types here must match.
                                Map insert_values = new HashMap<>();
                                insert_values.put("name", sign_up_name);
                                insert_values.put("email", sign_up_email);
                                insert_values.put("mobile", "");
                                insert_values.put("password", sign_up_password);
                                insert_values.put("balance", 0);
                                insert_values.put("registered_on", current_date);

                                // push() creates a new unique child key, which WalletActivity
                                // later reads back as the user's id.
                                FirebaseDatabase.getInstance().getReference().child("users").push().setValue(insert_values).addOnCompleteListener(task -> {
                                    // failures are handled by the failure listener below
                                    if (!task.isSuccessful()) {
                                        return;
                                    }
                                    // Written only after a successful write; apply() saves to disk
                                    // asynchronously.
                                    shared_preferences_editor.putBoolean("logged_in", true);
                                    shared_preferences_editor.putString("user_email", sign_up_email);
                                    shared_preferences_editor.putString("user_password", sign_up_password);
                                    shared_preferences_editor.apply();

                                    alertDialog.dismiss();
                                    Toast.makeText(SignUpActivity.this, "Account created", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    // Finishing removes sign-up from the back stack, so back from
                                    // Home does not return here.
                                    finish();
                                }).addOnFailureListener(e -> {
                                    alertDialog.dismiss();
                                    Toast.makeText(SignUpActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    sign_up_button.setEnabled(true);
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            alertDialog.dismiss();
                            Toast.makeText(SignUpActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            sign_up_button.setEnabled(true);
                        }
                    });
                } else {
                    // No request was started, so the dialog and button are left untouched.
                    Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please fill all fields", Toast.LENGTH_SHORT).show();
            }
        });

        // Switches to the login screen and finishes this one instead of stacking both.
        login_textview.setOnClickListener(view2 -> {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        });
    }

    /**
     * True when either the legacy mobile or Wi-Fi network reports CONNECTED; getNetworkInfo
     * returns null when a type is absent, and any other transport counts as offline.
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
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.exit_warning_layout, null);

        Button exit_button_no = view.findViewById(R.id.exitNoButton);
        Button exit_button_yes = view.findViewById(R.id.exitYesButton);

        alert.setView(view);
        // Cancelable, so tapping outside or pressing back dismisses the dialog just like the no
        // button.
        alert.setCancelable(true);

        final AlertDialog alertDialog = alert.create();

        exit_button_no.setOnClickListener(view1 -> alertDialog.dismiss());

        exit_button_yes.setOnClickListener(view1 -> {
            // Finishes only this activity.
            finish();
        });

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }
}
