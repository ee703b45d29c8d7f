/*
 * Shows a menu of three card categories. Each tile opens CardItemActivity with a display name and
 * a lower-case key for that category, through the one helper method. Leaving the screen plays the
 * reverse slide animation.
 */
package com.velbenia.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class CardProductActivity extends AppCompatActivity {

    ImageView back_icon_imageview;
    LinearLayout visa_cards_linear_layout, master_cards_linear_layout, other_services_linear_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_product);
        back_icon_imageview = findViewById(R.id.backIconImageview);
        visa_cards_linear_layout = findViewById(R.id.visaCardsLinearLayout);
        master_cards_linear_layout = findViewById(R.id.masterCardsLinearLayout);
        other_services_linear_layout = findViewById(R.id.otherServicesLinearLayout);

        visa_cards_linear_layout.setOnClickListener(view -> {
            openPubgMobileItemActivity("Visa Cards", "visa_cards");
        });

        master_cards_linear_layout.setOnClickListener(view -> {
            openPubgMobileItemActivity("Master Cards", "master_cards");
        });

        other_services_linear_layout.setOnClickListener(view -> {
            openPubgMobileItemActivity("Other Services", "other_services");
        });

        back_icon_imageview.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Sends the display text as CATEGORY_NAME and the key as CATEGORY_KEY. For example, the Visa
     * tile passes "Visa Cards" and "visa_cards".
     */
    public void openPubgMobileItemActivity(String category_name, String category_key) {
        Intent card_item_intent = new Intent(CardProductActivity.this, CardItemActivity.class);
        card_item_intent.putExtra("CATEGORY_NAME", category_name);
        card_item_intent.putExtra("CATEGORY_KEY", category_key);
        startActivity(card_item_intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void finish() {
        // Reverses the slide used on entry, so the back icon and the system back both animate the
        // same way.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
