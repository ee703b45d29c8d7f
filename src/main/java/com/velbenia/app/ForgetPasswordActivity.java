/*
 * Takes an email, checks that it belongs to a user record, and records a password-reset request
 * under "forget_password" unless one already exists for it. Both outcomes show the same success
 * dialog. The single loading dialog and the disabled button cover the two chained queries, and
 * each branch that ends the flow closes the dialog and enables the button again.
 */
package com.velbenia.app;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class ForgetPasswordActivity extends AppCompatActivity {

    EditText forget_password_email_edittext;
    Button forget_password_next_button;
    String forget_password_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        forget_password_email_edittext = findViewById(R.id.forgetPasswordEmailEditText);
        forget_password_next_button = findViewById(R.id.forgetPasswordNextButton);

        // Built once in onCreate and reused by every click, so showing and dismissing it never
        // builds a new dialog.
        AlertDialog.Builder loading_dialog = new AlertDialog.Builder(this);
        View loading_view = getLayoutInflater().inflate(R.layout.forget_password_loading_dialog_layout, null);
        loading_dialog.setView(loading_view);
        loading_dialog.setCancelable(false);
        AlertDialog loading_dialog_builder = loading_dialog.create();
        Objects.requireNonNull(loading_dialog_builder.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        forget_password_next_button.setOnClickListener(view -> {
            forget_password_email = forget_password_email_edittext.getText().toString().trim().toLowerCase();
            if (forget_password_email.isEmpty()) {
                Toast.makeText(ForgetPasswordActivity.this, "Enter your email", Toast.LENGTH_SHORT).show();
            } else {
                if (isInternetAvailable()) {
                    loading_dialog_builder.show();
                    // Disabled before the queries start, so a second tap cannot start a parallel
                    // request.
                    forget_password_next_button.setEnabled(false);
                    FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(forget_password_email).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                // Only add a reset request if none exists yet for this email
                                FirebaseDatabase.getInstance().getReference().child("forget_password").orderByChild("email").equalTo(forget_password_email).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        // An existing request gets the same success message as a
                                        // new one, and no second record is written.
                                        if (snapshot.exists()) {
                                            loading_dialog_builder.dismiss();
                                            forgetPasswordSuccessDialog();
                                            forget_password_email_edittext.setText("");
                                            forget_password_next_button.setEnabled(true);

                                        } else {
                                            // push() makes a unique key holding a single "email"
                                            // child, which is the field the check above queries.
                                            FirebaseDatabase.getInstance().getReference().child("forget_password").push().child("email").setValue(forget_password_email).addOnCompleteListener(task -> {
                                                if (task.isSuccessful()) {
                                                    loading_dialog_builder.dismiss();
                                                    forgetPasswordSuccessDialog();
                                                    forget_password_email_edittext.setText("");
                                                    forget_password_next_button.setEnabled(true);
                                                }
                                            }).addOnFailureListener(e -> {
                                                Toast.makeText(ForgetPasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                loading_dialog_builder.dismiss();
                                                forget_password_next_button.setEnabled(true);
                                            });
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        Toast.makeText(ForgetPasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                        loading_dialog_builder.dismiss();
                                        forget_password_next_button.setEnabled(true);
                                    }
                                });
                            } else {
                                // No user record has this email, so nothing is written under
                                // "forget_password".
                                Toast.makeText(ForgetPasswordActivity.this, "Email not registered", Toast.LENGTH_SHORT).show();
                                loading_dialog_builder.dismiss();
                                forget_password_next_button.setEnabled(true);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Toast.makeText(ForgetPasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            loading_dialog_builder.dismiss();
                            forget_password_next_button.setEnabled(true);
                        }
                    });
                } else {
                    // Offline, the button is never disabled, so the user can tap again straight
                    // away.
                    Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public boolean isInternetAvailable() {
        ConnectivityManager connectivity_manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobile_info = connectivity_manager.getNetworkInfo(0);
        NetworkInfo wifi_info = connectivity_manager.getNetworkInfo(1);
        return (mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) || (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Builds a new cancellable dialog on each call, so back or an outside tap closes it.
     */
    public void forgetPasswordSuccessDialog() {
        AlertDialog.Builder success_dialog = new AlertDialog.Builder(this);
        View success_view = getLayoutInflater().inflate(R.layout.forget_password_success_dialog_layout, null);
        success_dialog.setView(success_view);
        success_dialog.setCancelable(true);
        AlertDialog success_dialog_builder = success_dialog.create();
        success_dialog_builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        success_dialog_builder.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Reverses the entry slide when the screen closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
