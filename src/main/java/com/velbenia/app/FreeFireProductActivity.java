/*
 * A menu of six category tiles. Each tile opens FreeFireItemActivity with a display title and a
 * database key. The key selects a child under product/free_fire_product, and the adapter also
 * checks it to send "free_fire_uid_topup" to its own order screen.
 */
package com.velbenia.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class FreeFireProductActivity extends AppCompatActivity {

    ImageView back_icon_imageview;
    LinearLayout free_fire_regular_topup_linear_layout, free_fire_monthly_membership_linear_layout, free_fire_weekly_membership_linear_layout, free_fire_special_airdrop_linear_layout, free_fire_level_up_pass_linear_layout, free_fire_uid_topup_linear_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_fire_product);

        back_icon_imageview = findViewById(R.id.backIconImageview);
        free_fire_regular_topup_linear_layout = findViewById(R.id.freeFireRegularTopupLinearLayout);
        free_fire_monthly_membership_linear_layout = findViewById(R.id.freeFireMonthlyMembershipLinearLayout);
        free_fire_weekly_membership_linear_layout = findViewById(R.id.freeFireWeeklyMembershipLinearLayout);
        free_fire_special_airdrop_linear_layout = findViewById(R.id.freeFireSpecialAirdropLinearLayout);
        free_fire_level_up_pass_linear_layout = findViewById(R.id.freeFireLevelUpPassLinearLayout);
        free_fire_uid_topup_linear_layout = findViewById(R.id.freeFireUidTopupLinearLayout);

        back_icon_imageview.setOnClickListener(view -> finish());

        // Each pair is a title shown in the item screen's header and the node key used for the
        // database read and for order routing.
        free_fire_regular_topup_linear_layout.setOnClickListener(view -> openFreeFireItemActivity("Regular Topup", "free_fire_regular_topup"));

        free_fire_monthly_membership_linear_layout.setOnClickListener(view -> openFreeFireItemActivity("Monthly Membership", "free_fire_monthly_membership"));

        free_fire_weekly_membership_linear_layout.setOnClickListener(view -> openFreeFireItemActivity("Weekly Membership", "free_fire_weekly_membership"));

        free_fire_special_airdrop_linear_layout.setOnClickListener(view -> openFreeFireItemActivity("Special Airdrop", "free_fire_special_airdrop"));

        free_fire_level_up_pass_linear_layout.setOnClickListener(view -> openFreeFireItemActivity("Level Up Pass", "free_fire_level_up_pass"));

        free_fire_uid_topup_linear_layout.setOnClickListener(view -> openFreeFireItemActivity("Uid Topup", "free_fire_uid_topup"));

    }

    /**
     * Starts the item screen with the extra names FreeFireItemActivity reads, then slides it in
     * from the right.
     */
    public void openFreeFireItemActivity(String category_name, String category_key) {
        Intent intent = new Intent(FreeFireProductActivity.this, FreeFireItemActivity.class);
        intent.putExtra("CATEGORY_NAME", category_name);
        intent.putExtra("CATEGORY_KEY", category_key);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reverses the opening slide so leaving this menu mirrors entering it.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
