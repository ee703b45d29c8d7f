/*
 * Shows the signed-in home screen. On start it checks connectivity, looks up the saved email in
 * the Firebase "users" node and compares that record's password with the saved one before it
 * reveals any content. On a match it attaches three live listeners that keep the views current:
 * user name and balance, slider images with their links, and a notice string. If the passwords
 * differ or no user has that email, it clears the logged_in flag and switches to LoginActivity.
 * The drawer stays locked closed until the check passes, and onDestroy detaches the three
 * listeners using the same queries they were added with.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {

    /**
     * Locked closed in onCreate and unlocked only in doStuff after the saved password matches, so
     * the menu stays out of reach until then.
     */
    private DrawerLayout drawer_layout;

    ImageView navigation_view_menu_icon_imageview;
    ImageView my_orders_icon_imageview;

    NavigationView navigation_view;

    /**
     * Assigned from the navigation header inside doStuff's success branch, so it is null until the
     * first successful check.
     */
    static TextView navigation_view_user_name_textview;

    /**
     * These two layouts are swapped between visible and gone: the offline one is shown when there
     * is no connection, and the content one only after the credential check passes.
     */
    RelativeLayout internet_available_relative_layout;
    RelativeLayout no_internet_available_relative_layout;
    Button try_again_button;

    /**
     * Opens the same "settings" file that LoginActivity writes user_email, user_password and
     * logged_in into.
     */
    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;

    String notice_text;

    /**
     * Read once in onCreate. The email serves both as the query value in doStuff and to rebuild
     * the matching query in onDestroy.
     */
    String user_email;
    String user_password;

    /**
     * These two lists run in parallel: entry i of the image list belongs to entry i of
     * slider_link, and the slider click handler depends on that.
     */
    ArrayList<SlideModel> slider_image_list;
    ArrayList<String> slider_link;

    String user_name;
    int user_balance;

    ProgressBar login_check_progress_bar;

    ImageSlider image_slider;
    /**
     * Kept so onDestroy can detach them. All three are assigned one after another in the same
     * success branch, so a non-null user_listener means the other two were attached as well.
     */
    ValueEventListener user_listener, sliders_listener, notice_listener;
    TextView balance_textview;
    TextView notice_textview;

    CardView image_slider_card_view;
    CardView balance_card_view;
    CardView whatsapp_card_view;
    CardView telegram_card_view;
    CardView notice_card_view;

    LinearLayout free_fire_linear_layout;
    LinearLayout pubg_mobile_linear_layout;
    LinearLayout garena_shell_linear_layout;
    LinearLayout card_linear_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        drawer_layout = findViewById(R.id.drawerLayout);

        navigation_view_menu_icon_imageview = findViewById(R.id.navigationViewMenuIconImageview);
        my_orders_icon_imageview = findViewById(R.id.myOrdersIconImageview);

        navigation_view = findViewById(R.id.navigationView);

        internet_available_relative_layout = findViewById(R.id.internetAvailableRelativeLayout);
        no_internet_available_relative_layout = findViewById(R.id.noInternetAvailableRelativeLayout);
        try_again_button = findViewById(R.id.tryAgainButton);

        login_check_progress_bar = findViewById(R.id.loginCheckProgressBar);

        image_slider = findViewById(R.id.imageSlider);
        balance_textview = findViewById(R.id.balanceTextview);

        image_slider_card_view = findViewById(R.id.imageSliderCardView);
        balance_card_view = findViewById(R.id.balanceCardView);
        whatsapp_card_view = findViewById(R.id.whatsappCardView);
        free_fire_linear_layout = findViewById(R.id.freeFireLinearLayout);
        pubg_mobile_linear_layout = findViewById(R.id.pubgMobileLinearLayout);
        garena_shell_linear_layout = findViewById(R.id.garenaShellLinearLayout);
        card_linear_layout = findViewById(R.id.cardLinearLayout);
        telegram_card_view = findViewById(R.id.telegramCardView);
        notice_card_view = findViewById(R.id.noticeCardView);
        notice_textview = findViewById(R.id.noticeTextview);

        // A TextView scrolls marquee text only while it is selected, so this is set once here
        // before any notice arrives.
        notice_textview.setSelected(true);

        shared_preferences = getSharedPreferences("settings", MODE_PRIVATE);
        shared_preferences_editor = shared_preferences.edit();

        // Both values fall back to empty strings when nothing has been saved. They are the values
        // doStuff checks against the database.
        user_email = shared_preferences.getString("user_email", "");
        user_password = shared_preferences.getString("user_password", "");

        slider_image_list = new ArrayList<>();
        slider_link = new ArrayList<>();

        // The menu icon toggles the drawer: it opens it when closed and closes it when open.
        navigation_view_menu_icon_imageview.setOnClickListener(view -> {
            if (!drawer_layout.isDrawerOpen(GravityCompat.START)) drawer_layout.openDrawer(Gravity.START);
            else drawer_layout.closeDrawer(GravityCompat.START);
        });

        // Every menu item closes the drawer first, and the listener returns true for every id. An
        // id that matches no branch only closes the drawer.
        navigation_view.setNavigationItemSelectedListener(menuItem -> {
            drawer_layout.closeDrawer(GravityCompat.START);

            int menu_item = menuItem.getItemId();

            if (menu_item == R.id.navigation_view_my_profile_menu) {
                myProfile();
            } else if (menu_item == R.id.navigation_view_my_orders_menu) {
                myOrders();
            } else if (menu_item == R.id.navigation_view_help_and_support_menu) {
                helpAndSupport();
            } else if (menu_item == R.id.navigation_view_privacy_policy_menu) {
                privacyPolicy();
            } else if (menu_item == R.id.navigation_view_developer_info_menu) {
                developerInfo();
            } else if (menu_item == R.id.navigation_view_logout_menu) {
                logout();
            }
            return true;
        });
        // The drawer cannot be swiped open before the credentials are confirmed. doStuff unlocks
        // it.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        my_orders_icon_imageview.setOnClickListener(view -> {
            myOrders();
        });

        // When connected, the credential check and content load start at once. Otherwise the
        // offline layout replaces the content, and the try-again button below retries.
        if (isInternetAvailable()) {
            doStuff();
        } else {
            internet_available_relative_layout.setVisibility(View.GONE);
            no_internet_available_relative_layout.setVisibility(View.VISIBLE);
        }

        // The retry runs the full doStuff again only when a mobile or Wi-Fi connection now reports
        // connected. Otherwise it just shows a toast.
        try_again_button.setOnClickListener(view -> {
            if (isInternetAvailable()) {
                doStuff();
            } else {
                Toast.makeText(HomeActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });

        balance_card_view.setOnClickListener(view -> {
            Intent intent = new Intent(HomeActivity.this, WalletActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        whatsapp_card_view.setOnClickListener(view -> {
            // Builds a WhatsApp send link from the phone number string resource. ACTION_VIEW lets
            // the system choose the app that opens it.
            String url = "https://api.whatsapp.com/send?phone=" + getString(R.string.whatsapp_number);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        telegram_card_view.setOnClickListener(view -> {
            String url = getString(R.string.telegram_group_link);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        free_fire_linear_layout.setOnClickListener(view -> {
            Intent intent = new Intent(HomeActivity.this, FreeFireProductActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        pubg_mobile_linear_layout.setOnClickListener(view -> {
            Intent intent = new Intent(HomeActivity.this, PubgMobileProductActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
        garena_shell_linear_layout.setOnClickListener(view -> {
            Intent intent = new Intent(HomeActivity.this, GarenaShellItemActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        card_linear_layout.setOnClickListener(view -> {
            Intent intent = new Intent(HomeActivity.this, CardProductActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        // Subscribes this device to the push topic named in resources each time the activity is
        // created.
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.firebase_notification_subscription_topic));
    }

    // Re-checks the saved credentials before loading the home content
    public void doStuff() {
        // Shows the spinner and hides the offline layout. The content layout is revealed only
        // after the password matches.
        login_check_progress_bar.setVisibility(View.VISIBLE);
        no_internet_available_relative_layout.setVisibility(View.GONE);

        // One-shot query for the user records whose email child equals the saved email.
        FirebaseDatabase.getInstance().getReference()
                .child("users")
                .orderByChild("email").equalTo(user_email)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // No matching record means the account no longer exists under that email.
                        // That case falls to the final else branch, which sends the user to login.
                        if (snapshot.exists()) {
                            String main_password = "";
                            // If several records share the email, the password of the last child
                            // read is the one compared.
                            for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                                main_password = snapshot1.child("password").getValue(String.class);
                            }

                            // Any mismatch, for example after the password was changed elsewhere,
                            // clears the login and returns to LoginActivity.
                            if (main_password.equals(user_password)) {
                                login_check_progress_bar.setVisibility(View.GONE);
                                internet_available_relative_layout.setVisibility(View.VISIBLE);
                                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                                // The name text, the name section and the spinner all live in the
                                // first header view of the navigation drawer.
                                View v = navigation_view.getHeaderView(0);
                                navigation_view_user_name_textview = v.findViewById(R.id.navigationViewUserNameTextview);
                                RelativeLayout profile_name_section_relative_layout = v.findViewById(R.id.profileNameSectionRelativeLayout);
                                ProgressBar navigation_view_progress_bar = v.findViewById(R.id.navigationViewProgressBar);

                                // A live listener fires once now and again on every change to the
                                // user's record, so the balance shown stays current.
                                FirebaseDatabase.getInstance().getReference()
                                        .child("users")
                                        .orderByChild("email").equalTo(user_email)
                                        .addValueEventListener(user_listener = new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    // If several records match, the name and balance of
                                                    // the last one are kept.
                                                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                                        user_name = dataSnapshot.child("name").getValue(String.class);
                                                        user_balance = dataSnapshot.child("balance").getValue(Integer.class);
                                                    }

                                                    // A stored balance of 250 displays as "Balance: 250
                                                    // TK".
                                                    balance_textview.setText("Balance: " + user_balance + " TK");
                                                    navigation_view_user_name_textview.setText(user_name);

                                                    // The header spinner is replaced by the name section
                                                    // once the first data arrives. onCancelled hides
                                                    // only the spinner.
                                                    navigation_view_progress_bar.setVisibility(View.GONE);
                                                    profile_name_section_relative_layout.setVisibility(View.VISIBLE);
                                                } else {
                                                    Toast.makeText(HomeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                                navigation_view_progress_bar.setVisibility(View.GONE);
                                                Toast.makeText(HomeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                // Each child of "sliders" supplies an image_url and a link, in the
                                // order the snapshot returns them.
                                FirebaseDatabase.getInstance().getReference()
                                        .child("sliders")
                                        .addValueEventListener(sliders_listener = new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                // Both lists are cleared so that each update
                                                // rebuilds the slides instead of appending to the
                                                // previous set.
                                                slider_image_list.clear();
                                                slider_link.clear();
                                                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                                    slider_image_list.add(new SlideModel(dataSnapshot.child("image_url").getValue(String.class), ScaleTypes.FIT));
                                                    slider_link.add(dataSnapshot.child("link").getValue(String.class));
                                                }

                                                // The whole slider card is hidden when the node has
                                                // no children, for example after every slide is
                                                // removed.
                                                if (slider_image_list.isEmpty()) {
                                                    image_slider_card_view.setVisibility(View.GONE);
                                                } else {
                                                    image_slider_card_view.setVisibility(View.VISIBLE);
                                                }

                                                image_slider.setImageList(slider_image_list, ScaleTypes.FIT);

                                                // The click handler is reinstalled on every update.
                                                // It opens the link at the clicked index, and any
                                                // exception from parsing or starting the view
                                                // intent, such as no app able to handle the link,
                                                // shows "Invalid link".
                                                image_slider.setItemClickListener(i -> {
                                                    try {
                                                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                                        intent1.setData(Uri.parse(slider_link.get(i)));
                                                        startActivity(intent1);
                                                    } catch (Exception e) {
                                                        Toast.makeText(HomeActivity.this, "Invalid link", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });

                                // "notice" holds a single string, not a list of children.
                                FirebaseDatabase.getInstance().getReference()
                                        .child("notice")
                                        .addValueEventListener(notice_listener = new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    notice_text = snapshot.getValue(String.class);

                                                    // Whitespace-only text hides the card: "   " trims
                                                    // to "" and goes to the else branch. A missing node
                                                    // is handled the same way below.
                                                    if (!notice_text.trim().isEmpty()) {
                                                        // The tab prefix is added only for display.
                                                        // notice_text keeps the raw value from the database.
                                                        notice_textview.setText("\t\t\t\t\t\t\t\t\t" + notice_text);
                                                        notice_card_view.setVisibility(View.VISIBLE);
                                                    } else {
                                                        notice_card_view.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    notice_card_view.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                            } else {
                                // Only the logged_in flag is reset. Finishing removes this screen,
                                // so back from the login screen does not return here.
                                shared_preferences_editor.putBoolean("logged_in", false);
                                shared_preferences_editor.apply();

                                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            }
                        } else {
                            // Same exit as a password mismatch, used when no user record has the
                            // saved email.
                            shared_preferences_editor.putBoolean("logged_in", false);
                            shared_preferences_editor.apply();

                            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();
                        }
                    }

                    // On a failed query the drawer stays locked and the content is not revealed by
                    // this path. Only the spinner is hidden.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        login_check_progress_bar.setVisibility(View.GONE);
                        Toast.makeText(HomeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The user_listener check skips detaching when the credential check never succeeded. The users
     * query is rebuilt with the same email so the listener is removed from the query it was added
     * to.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (user_listener != null) {
            FirebaseDatabase.getInstance().getReference().child("users").orderByChild("email").equalTo(user_email).removeEventListener(user_listener);
            FirebaseDatabase.getInstance().getReference().child("sliders").removeEventListener(sliders_listener);
            FirebaseDatabase.getInstance().getReference().child("notice").removeEventListener(notice_listener);
        }
    }

    /**
     * Opens the profile screen with the same right-to-left slide used for the other forward
     * navigation here.
     */
    public void myProfile() {
        Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reached from both the drawer menu and the orders icon in the top bar.
     */
    public void myOrders() {
        Intent intent = new Intent(HomeActivity.this, OrdersActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void privacyPolicy() {
        Intent intent = new Intent(HomeActivity.this, PrivacyPolicyActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the help screen. The drawer has already been closed by the menu listener.
     */
    public void helpAndSupport() {
        Intent intent = new Intent(HomeActivity.this, HelpAndSupportActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the developer info URL from string resources in whatever app handles it.
     */
    public void developerInfo() {
        String url = getString(R.string.developer_info_url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Asks for confirmation in a custom-layout dialog. "No" only dismisses it, and "Yes" clears
     * logged_in, opens LoginActivity and finishes this screen.
     */
    public void logout() {
        AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
        View view = getLayoutInflater().inflate(R.layout.logout_warning_layout, null);

        Button logout_button_no = view.findViewById(R.id.logoutNoButton);
        Button logout_button_yes = view.findViewById(R.id.logoutYesButton);

        alert.setView(view);
        alert.setCancelable(true);

        AlertDialog alertDialog = alert.create();

        logout_button_no.setOnClickListener(view1 -> alertDialog.dismiss());

        logout_button_yes.setOnClickListener(view1 -> {
            shared_preferences_editor.putBoolean("logged_in", false);
            shared_preferences_editor.apply();

            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        });

        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED. Other network
     * types are not checked, so a device connected only through them gets false.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile_info != null && mobile_info.getState() == NetworkInfo.State.CONNECTED) || (wifi_info != null && wifi_info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Back first closes an open drawer. Otherwise it asks before exiting, and "Yes" finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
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
}
