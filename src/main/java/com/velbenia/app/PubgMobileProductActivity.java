package com.velbenia.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Category menu for five product groups. Each card opens PubgMobileItemActivity with a display
 * name and a key.
 */
public class PubgMobileProductActivity extends AppCompatActivity
{
    ImageView back_icon_imageview;

    LinearLayout pubg_mobile_uc_linear_layout, pubg_mobile_uc_ingame_linear_layout, pubg_mobile_prime_plus_linear_layout, pubg_mobile_royale_pass_pack_linear_layout, pubg_mobile_elite_pass_plus_pack_linear_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubg_mobile_product);

        // connecting back icon image view with the layout by matching id
        back_icon_imageview = findViewById(R.id.backIconImageview);

        // connecting all card linear layouts with the layout by matching id
        pubg_mobile_uc_linear_layout = findViewById(R.id.pubgMobileUcLinearLayout);
        pubg_mobile_uc_ingame_linear_layout = findViewById(R.id.pubgMobileUcIngameLinearLayout);
        pubg_mobile_prime_plus_linear_layout = findViewById(R.id.pubgMobilePrimePlusLinearLayout);
        pubg_mobile_royale_pass_pack_linear_layout = findViewById(R.id.pubgMobileRoyalePassPackLinearLayout);
        pubg_mobile_elite_pass_plus_pack_linear_layout = findViewById(R.id.pubgMobileElitePassPlusPackLinearLayout);

        // performing click listener at those linear layouts
        // when card linear layouts are clicked, they will call a method and pass category name and category key as value
        pubg_mobile_uc_linear_layout.setOnClickListener(view -> openPubgMobileItemActivity("Pubg Mobile UC", "pubg_mobile_pubg_mobile_uc"));
        pubg_mobile_uc_ingame_linear_layout.setOnClickListener(view -> openPubgMobileItemActivity("Pubg Mobile UC Ingame", "pubg_mobile_pubg_mobile_uc_ingame"));
        pubg_mobile_prime_plus_linear_layout.setOnClickListener(view -> openPubgMobileItemActivity("Prime Plus", "pubg_mobile_prime_plus"));
        pubg_mobile_royale_pass_pack_linear_layout.setOnClickListener(view -> openPubgMobileItemActivity("Royale Pass Pack", "pubg_mobile_royale_pass_pack"));
        pubg_mobile_elite_pass_plus_pack_linear_layout.setOnClickListener(view -> openPubgMobileItemActivity("Elite Pass Plus Pack", "pubg_mobile_elite_pass_plus_pack"));

        back_icon_imageview.setOnClickListener(view ->
        {
            finish();
        });

    }

    /**
     * Extra names CATEGORY_NAME and CATEGORY_KEY must match what PubgMobileItemActivity reads.
     */
    public void openPubgMobileItemActivity(String category_name, String category_key)
    {
        // category name and category key can be of any card and we can send this info to pubg mobile item activity and use there for opening its respective product

        // creating intent at pubg mobile item activity to open pubg mobile item activity
        Intent intent = new Intent(this, PubgMobileItemActivity.class);
        intent.putExtra("CATEGORY_NAME", category_name);
        intent.putExtra("CATEGORY_KEY", category_key);
        startActivity(intent);

        // adding some transition animation
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // overriding finish method added some transition animation
    @Override
    public void finish()
    {
        super.finish();
        // The reverse slide mirrors the forward animation used in openPubgMobileItemActivity, for
        // any path that calls finish().
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
