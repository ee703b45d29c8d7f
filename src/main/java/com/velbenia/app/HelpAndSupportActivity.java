package com.velbenia.app;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpAndSupportActivity extends AppCompatActivity {

    ImageView back_icon_imageview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support);

        back_icon_imageview = findViewById(R.id.backIconImageview);
        back_icon_imageview.setOnClickListener(view -> finish());
    }

    /**
     * Plays the reverse of the opening slide, so both the back icon and system back leave to the
     * right.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
