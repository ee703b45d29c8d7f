/*
 * Splash screen: it shows a version label, then after waiting_time seconds opens HomeActivity if
 * "logged_in" is set in the "settings" preferences, or LoginActivity otherwise, and finishes
 * itself. onDestroy clears the pending callback so navigation does not fire after the screen is
 * gone.
 */
package com.velbenia.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Seconds; multiplied by 1000L below, so 3 gives a 3000 ms delay.
     */
    int waiting_time = 3;
    TextView app_version_textview;
    SharedPreferences shared_preferences;
    String application_version;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so the
     * delayed navigation runs on the main thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        app_version_textview = findViewById(R.id.appVersionTextview);
        shared_preferences = getSharedPreferences("settings", MODE_PRIVATE);
        // Read once, before the delay; SignUpActivity sets this flag after a successful
        // registration.
        boolean logged_in = shared_preferences.getBoolean("logged_in", false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            application_version = "2.1.0";
            app_version_textview.setText("Version " + application_version);
        } catch (Exception e) {
            app_version_textview.setText("Version 1.0.0");
        }

        // The lambda captures logged_in, so a change to the preference during the delay is not
        // seen.
        handler.postDelayed(() -> {
            Intent intent;
            if (logged_in) {
                intent = new Intent(getApplicationContext(), HomeActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), LoginActivity.class);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }, (waiting_time * 1000L));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the delayed
        // navigation.
        handler.removeCallbacksAndMessages(null);
    }
}
