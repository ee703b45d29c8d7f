/*
 * Shows the signed-in user's profile and lets them edit their name, mobile number and password in
 * the Firebase Realtime Database. onCreate wires up the views, builds three reusable loading
 * dialogs and sets click handlers. It then calls doStuff if a network is connected, or shows the
 * offline layout with a retry button. doStuff finds the user's record by the email saved in the
 * "settings" preferences and fills the profile fields, including user_uid. Each edit handler
 * writes one child under users/{user_uid} and updates the local field and text view only after the
 * write succeeds.
 */
package com.velbenia.app;

import android.app.AlertDialog;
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
import androidx.cardview.widget.CardView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ProfileActivity extends AppCompatActivity {

    ImageView back_icon_imageview;

    CardView name_card_view, mobile_card_view;
    RelativeLayout internet_available_relative_layout, no_internet_available_relative_layout;
    ProgressBar profile_progress_bar;

    TextView user_name_textview, user_email_textview, user_mobile_textview, registered_on_textview;

    Button change_password_button, try_again_button;

    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;

    /**
     * Profile values filled by doStuff from the matched user record; user_uid is that record's key
     * and is the path segment every edit handler writes under, so edits depend on doStuff having
     * completed with a match.
     */
    String user_email,
            user_name,
            user_password,
            user_mobile,
            registered_on,
            user_uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        back_icon_imageview = findViewById(R.id.backIconImageview);

        name_card_view = findViewById(R.id.nameCardView);
        mobile_card_view = findViewById(R.id.mobileCardView);
        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        profile_progress_bar = findViewById(R.id.profileProgressBar);

        user_name_textview = findViewById(R.id.userNameTextview);
        user_email_textview = findViewById(R.id.userEmailTextview);
        user_mobile_textview = findViewById(R.id.userMobileTextview);
        registered_on_textview = findViewById(R.id.registeredOnTextview);

        change_password_button = findViewById(R.id.changePasswordButton);
        try_again_button = findViewById(R.id.tryAgainButton);

        // Only the "user_email" key is read here and only "user_password" is written; both live in
        // the private "settings" file shared with the rest of the app.
        shared_preferences = getSharedPreferences("settings",MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();

        // A missing preference yields an empty string, which doStuff then uses as the value to
        // match against each user's email.
        user_email = shared_preferences.getString("user_email","");

        // The three loading dialogs are built once per activity instance and shown or dismissed by
        // the edit handlers, so repeated edits reuse the same dialog objects; being
        // non-cancelable, each stays up until a completion or failure callback dismisses it.
        AlertDialog.Builder change_name_loading_dialog_builder = new AlertDialog.Builder(ProfileActivity.this);
        View change_name_loading_dialog_view = getLayoutInflater().inflate(R.layout.change_name_loading_dialog_layout, null);

        change_name_loading_dialog_builder.setView(change_name_loading_dialog_view);
        change_name_loading_dialog_builder.setCancelable(false);

        AlertDialog change_name_loading_dialog = change_name_loading_dialog_builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        change_name_loading_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AlertDialog.Builder change_password_loading_dialog_builder = new AlertDialog.Builder(ProfileActivity.this);
        View change_password_loading_dialog_view = getLayoutInflater().inflate(R.layout.change_password_loading_dialog_layout, null);

        change_password_loading_dialog_builder.setView(change_password_loading_dialog_view);
        change_password_loading_dialog_builder.setCancelable(false);

        AlertDialog change_password_loading_dialog = change_password_loading_dialog_builder.create();
        change_password_loading_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AlertDialog.Builder change_mobile_number_loading_dialog_builder = new AlertDialog.Builder(ProfileActivity.this);
        View change_mobile_number_loading_dialog_view = getLayoutInflater().inflate(R.layout.change_mobile_number_loading_dialog_layout, null);

        change_mobile_number_loading_dialog_builder.setView(change_mobile_number_loading_dialog_view);
        change_mobile_number_loading_dialog_builder.setCancelable(false);

        AlertDialog change_mobile_number_loading_dialog = change_mobile_number_loading_dialog_builder.create();
        change_mobile_number_loading_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The edit dialog is inflated fresh on every tap and prefilled with the current user_name,
        // so it reflects the last successful update rather than the text typed in an earlier,
        // dismissed dialog.
        name_card_view.setOnClickListener(view -> {
            AlertDialog.Builder change_name_alert_dialog_builder = new AlertDialog.Builder(ProfileActivity.this);
            View change_name_dialog_view = getLayoutInflater().inflate(R.layout.change_name_dialog_layout, null);

            EditText change_name_edittext = (EditText) change_name_dialog_view.findViewById(R.id.changeNameEditText);
            Button change_name_button = (Button) change_name_dialog_view.findViewById(R.id.changeNameButton);

            change_name_edittext.setText(user_name);
            // Places the cursor after the prefilled text, for example at index 5 for a
            // five-character name.
            change_name_edittext.setSelection(change_name_edittext.getText().length());

            change_name_alert_dialog_builder.setView(change_name_dialog_view);
            change_name_alert_dialog_builder.setCancelable(true);

            AlertDialog change_name_alert_dialog = change_name_alert_dialog_builder.create();

            change_name_button.setOnClickListener(view1 -> {
                // Trimming means input such as "   " counts as empty and is rejected below, and
                // surrounding spaces are never stored.
                String new_user_name = change_name_edittext.getText().toString().trim();

                if (new_user_name.isEmpty())
                    Toast.makeText(ProfileActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
                else {
                    // Connectivity is checked before each write; the write is not started and the
                    // dialog stays open when no network is reported.
                    if (isInternetAvailable()) {
                        change_name_loading_dialog.show();

                        // Replaces only the "name" child of this user's record, leaving other
                        // fields untouched.
                        FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("name").setValue(new_user_name)
                                .addOnCompleteListener(task -> {
                                    // Failures are handled by the failure listener
                                    if (!task.isSuccessful())
                                        return;
                                    user_name = new_user_name;
                                    user_name_textview.setText(new_user_name);
                                    // Also updates the static name view exposed by HomeActivity,
                                    // so the navigation header shows the new name without another
                                    // database read.
                                    HomeActivity.navigation_view_user_name_textview.setText(user_name);
                                    // The edit dialog closes only on success; on failure it stays
                                    // open with the typed text so the user can retry.
                                    change_name_alert_dialog.dismiss();

                                    change_name_loading_dialog.dismiss();
                                    Toast.makeText(ProfileActivity.this, "Name Updated", Toast.LENGTH_SHORT).show();
                                }).addOnFailureListener(e -> {
                                    Toast.makeText(ProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    change_name_loading_dialog.dismiss();
                                });
                    } else
                        Toast.makeText(ProfileActivity.this, "No internet available", Toast.LENGTH_SHORT).show();
                }
            });
            change_name_alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            change_name_alert_dialog.show();
        });

        // Same flow as the name edit, but a successful change updates only this screen's field and
        // text view, not HomeActivity or preferences.
        mobile_card_view.setOnClickListener(view -> {
            AlertDialog.Builder change_mobile_number_alert_dialog_builder = new AlertDialog.Builder(ProfileActivity.this);
            View change_mobile_number_dialog_view = getLayoutInflater().inflate(R.layout.change_mobile_number_dialog_layout, null);

            EditText change_mobile_edittext = (EditText) change_mobile_number_dialog_view.findViewById(R.id.changeMobileEditText);
            Button change_mobile_button = (Button) change_mobile_number_dialog_view.findViewById(R.id.changeMobileButton);

            change_mobile_edittext.setText(user_mobile);
            change_mobile_edittext.setSelection(change_mobile_edittext.getText().length());

            change_mobile_number_alert_dialog_builder.setView(change_mobile_number_dialog_view);
            change_mobile_number_alert_dialog_builder.setCancelable(true);

            AlertDialog change_mobile_number_alert_dialog = change_mobile_number_alert_dialog_builder.create();

            change_mobile_button.setOnClickListener(view1 -> {
                String new_user_mobile = change_mobile_edittext.getText().toString().trim();

                if (new_user_mobile.isEmpty())
                    Toast.makeText(ProfileActivity.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                else {
                    if (isInternetAvailable()) {
                        change_mobile_number_loading_dialog.show();

                        // Writes only the "mobile" child of users/{user_uid}.
                        FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("mobile").setValue(new_user_mobile)
                                .addOnCompleteListener(task -> {
                                    // Failures are handled by the failure listener
                                    if (!task.isSuccessful())
                                        return;
                                    user_mobile = new_user_mobile;
                                    user_mobile_textview.setText(new_user_mobile);
                                    change_mobile_number_alert_dialog.dismiss();

                                    change_mobile_number_loading_dialog.dismiss();
                                    Toast.makeText(ProfileActivity.this, "Mobile Number Updated", Toast.LENGTH_SHORT).show();
                                }).addOnFailureListener(e -> {
                                    Toast.makeText(ProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    change_mobile_number_loading_dialog.dismiss();
                                });
                    } else
                        Toast.makeText(ProfileActivity.this, "No internet available", Toast.LENGTH_SHORT).show();
                }
            });
            change_mobile_number_alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            change_mobile_number_alert_dialog.show();
        });

        // Password change dialog, built anew on each tap with both fields empty.
        change_password_button.setOnClickListener(view -> {
            AlertDialog.Builder change_password_alert_dialog_builder = new AlertDialog.Builder(ProfileActivity.this);
            View change_password_dialog_view = getLayoutInflater().inflate(R.layout.change_password_dialog_layout, null);

            EditText old_password_edittext = (EditText) change_password_dialog_view.findViewById(R.id.oldPasswordEditText);
            EditText new_password_edittext = (EditText) change_password_dialog_view.findViewById(R.id.newPasswordEditText);
            Button change_password_button = (Button) change_password_dialog_view.findViewById(R.id.changePasswordButton);

            change_password_alert_dialog_builder.setView(change_password_dialog_view);
            change_password_alert_dialog_builder.setCancelable(true);

            AlertDialog change_password_alert_dialog = change_password_alert_dialog_builder.create();

            change_password_button.setOnClickListener(view1 -> {
                // Unlike name and mobile, passwords are not trimmed, so leading or trailing spaces
                // are part of the compared and stored value.
                String old_password = old_password_edittext.getText().toString();
                String new_password = new_password_edittext.getText().toString();

                if (old_password.isEmpty() || new_password.isEmpty())
                    Toast.makeText(ProfileActivity.this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                else {
                    if(isInternetAvailable()) {
                        // The old password is checked against user_password as loaded by doStuff
                        // or set by the last successful change, without another database read; a
                        // null user_password never equals the typed text.
                        if (old_password.equals(user_password)) {
                            change_password_loading_dialog.show();

                            // Stores the new password as the "password" child of users/{user_uid}.
                            FirebaseDatabase.getInstance().getReference().child("users").child(user_uid).child("password").setValue(new_password)
                                    .addOnCompleteListener(task -> {
                                        // Failures are handled by the failure listener
                                        if (!task.isSuccessful())
                                            return;
                                        // Updating the in-memory copy lets a second change in the
                                        // same session check against the new password.
                                        user_password = new_password;
                                        change_password_alert_dialog.dismiss();
                                        
                                        change_password_loading_dialog.dismiss();

                                        // Keeps the saved preference in step with the database;
                                        // apply() writes asynchronously.
                                        shared_preferences_editor.putString("user_password",user_password);
                                        shared_preferences_editor.apply();

                                        Toast.makeText(ProfileActivity.this, "Password Updated", Toast.LENGTH_SHORT).show();
                                    }).addOnFailureListener(e -> {
                                        Toast.makeText(ProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                        change_password_loading_dialog.dismiss();
                                    });
                        } else
                            Toast.makeText(ProfileActivity.this, "Old password is wrong", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(ProfileActivity.this, "No internet available", Toast.LENGTH_SHORT).show();
                }
            });
            change_password_alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            change_password_alert_dialog.show();
        });

        // Goes through the overridden finish so the slide-out animation plays.
        back_icon_imageview.setOnClickListener(view -> finish());

        //Check if internet available then call doStuff()
        if (isInternetAvailable())
            doStuff();
        else {
            // Offline start: the main content is hidden and the retry layout shown; doStuff
            // reverses this when a later retry finds a network.
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        // Retry runs the same load as the initial start; doStuff hides the offline layout itself.
        try_again_button.setOnClickListener(view -> {
            //Check if internet available then call doStuff()
            if (isInternetAvailable())
                doStuff();
            else
                Toast.makeText(ProfileActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Runs one database query by email and fills the profile fields and text views from the
     * result; it attaches a single-value listener, so later database changes do not refresh the
     * screen.
     */
    public void doStuff() {
        //Show progress bar and hide 'no_internet_available_relative_layout'
        profile_progress_bar.setVisibility(View.VISIBLE);
        // The offline layout is hidden before the result arrives, so only the progress bar shows
        // while loading.
        no_internet_available_relative_layout.setVisibility(View.GONE);

        //Go to 'users' table to fetch user details
        FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // With no matching user only a toast is shown; the progress bar stays visible and
                // the content layout is not made visible.
                if (snapshot.exists()) {
                    // The query can return several children; each iteration overwrites the fields,
                    // so if two records share the email the last child returned supplies the
                    // values.
                    for (DataSnapshot s : snapshot.getChildren()) {
                        user_name = s.child("name").getValue(String.class);
                        user_password = s.child("password").getValue(String.class);
                        user_mobile = s.child("mobile").getValue(String.class);
                        registered_on = s.child("registered_on").getValue(String.class);

                        // The child's key, not a stored field, becomes user_uid for later writes.
                        user_uid = s.getKey();
                    }

                    user_name_textview.setText(user_name);
                    // Shows the email from preferences, which is the same value the query matched
                    // on.
                    user_email_textview.setText(user_email);
                    user_mobile_textview.setText(user_mobile);
                    registered_on_textview.setText(registered_on);

                    //Hide progress bar and show 'internet_available_relative_layout'
                    profile_progress_bar.setVisibility(View.GONE);
                    // The content layout is revealed only here, after every text view has been
                    // set.
                    internet_available_relative_layout.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(ProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a cancelled query the progress bar hides but neither layout is made visible,
                // leaving only the toast as feedback.
                profile_progress_bar.setVisibility(View.GONE);
                Toast.makeText(ProfileActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports true when either the mobile or the Wi-Fi network is in the CONNECTED state; a
     * connecting or disconnected state counts as unavailable.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Either network info may be null on devices lacking that network type
        NetworkInfo mobile_network_info = connectivityManager.getNetworkInfo(0);
        // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, matching the variable
        // names.
        NetworkInfo wifi_network_info = connectivityManager.getNetworkInfo(1);
        // The null checks short-circuit, so a missing mobile entry still lets a connected Wi-Fi
        // entry return true, and vice versa.
        return (mobile_network_info != null && mobile_network_info.getState() == NetworkInfo.State.CONNECTED) || (wifi_network_info != null && wifi_network_info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Every close path through finish, including the back icon, gets the left-slide transition
     * instead of the default animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
