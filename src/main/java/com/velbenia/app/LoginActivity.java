/*
 * Signs a user in against the Firebase "users" records. On a button press it normalizes the email,
 * queries the user with that email and compares the stored password with the typed one. On a match
 * it saves logged_in, the email and the password into the "settings" preferences that HomeActivity
 * reads, then opens HomeActivity. During the request a loading dialog that cannot be cancelled is
 * shown and the button is disabled, and every failure path dismisses the dialog and re-enables the
 * button. Links lead to sign-up, which finishes this screen, and to forgot-password, which keeps
 * it.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LoginActivity extends AppCompatActivity {

    /**
     * Hold the last submitted values so the asynchronous database callback can compare and save
     * them.
     */
    String login_email;
    String login_password;

    EditText login_email_edittext;
    EditText login_password_edittext;

    TextView sign_up_textview;
    TextView forget_password_textview;

    Button login_button;

    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sign_up_textview = findViewById(R.id.signUpTextview);
        forget_password_textview = findViewById(R.id.forgetPasswordTextview);

        login_email_edittext = findViewById(R.id.loginEmailEditText);
        login_password_edittext = findViewById(R.id.loginPasswordEditText);

        login_button = findViewById(R.id.loginButton);

        shared_preferences = getSharedPreferences("settings", MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();

        // Prefills the email from the last successful login. It is empty if none has been saved.
        String user_email = shared_preferences.getString("user_email", "");
        login_email_edittext.setText(user_email);

        // The loading dialog is built once and reused for every attempt. Because it cannot be
        // cancelled, back or an outside tap cannot dismiss it while a query is pending.
        AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
        View view2 = getLayoutInflater().inflate(R.layout.login_loading_dialog_layout, null);

        alert.setView(view2);
        alert.setCancelable(false);

        AlertDialog alertDialog = alert.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        login_button.setOnClickListener(view -> {
            login_email = login_email_edittext.getText().toString().trim().toLowerCase();
            login_password = login_password_edittext.getText().toString();

            // Both fields must be non-empty before connectivity is checked and a query is sent.
            if (!login_email.isEmpty() && !login_password.isEmpty()) {
                if (isInternetAvailable()) {
                    alertDialog.show();
                    // The button is disabled so a second tap cannot start an overlapping query.
                    // Each callback branch turns it back on except the success path, which leaves
                    // the screen.
                    login_button.setEnabled(false);
                    FirebaseDatabase.getInstance().getReference()
                            .child("users")
                            .orderByChild("email").equalTo(login_email)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        String main_password = "";
                                        // With several records for one email, the last child's
                                        // password is the one compared.
                                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                                            main_password = snapshot1.child("password").getValue(String.class);
                                        }

                                        // The comparison is exact and case-sensitive against the
                                        // stored password.
                                        if (main_password.equals(login_password)) {
                                            // All three values are written in a single apply.
                                            // HomeActivity later checks user_email and
                                            // user_password against the database.
                                            shared_preferences_editor.putBoolean("logged_in", true);
                                            shared_preferences_editor.putString("user_email", login_email);
                                            shared_preferences_editor.putString("user_password", login_password);
                                            shared_preferences_editor.apply();

                                            alertDialog.dismiss();
                                            Toast.makeText(LoginActivity.this, "Signed in", Toast.LENGTH_SHORT).show();

                                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                            startActivity(intent);
                                            // Uses the opposite slide direction from the forward
                                            // transitions used elsewhere.
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                            finish();
                                        } else {
                                            Toast.makeText(LoginActivity.this, "Wrong password", Toast.LENGTH_SHORT).show();
                                            alertDialog.dismiss();
                                            login_button.setEnabled(true);
                                        }
                                    } else {
                                        Toast.makeText(LoginActivity.this, "Email not registered", Toast.LENGTH_SHORT).show();
                                        alertDialog.dismiss();
                                        login_button.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    // A cancelled query resets the UI exactly like a wrong
                                    // password, so the user can retry.
                                    Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    alertDialog.dismiss();
                                    login_button.setEnabled(true);
                                }
                            });
                } else {
                    Toast.makeText(LoginActivity.this, "No internet available", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LoginActivity.this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            }
        });

        // Sign-up finishes this screen, while forgot-password below leaves it on the back stack.
        sign_up_textview.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        });

        forget_password_textview.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), ForgetPasswordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }

    /**
     * Uses the same mobile-or-Wi-Fi check as HomeActivity, and other network types count as
     * offline.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) || (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Back always asks for confirmation. "Yes" finishes this activity and "No" dismisses the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
        View view = getLayoutInflater().inflate(R.layout.exit_warning_layout, null);

        Button exit_button_no = view.findViewById(R.id.exitNoButton);
        Button exit_button_yes = view.findViewById(R.id.exitYesButton);

        alert.setView(view);
        alert.setCancelable(true);

        AlertDialog alertDialog = alert.create();

        exit_button_no.setOnClickListener(view1 -> alertDialog.dismiss());

        exit_button_yes.setOnClickListener(view1 -> finish());

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }
}
