package com.velbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Tests for HomeActivity against seeded database data; each test seeds the user it needs before
 * the screen starts.
 */
public class HomeTest extends ShopTestCase {

    /**
     * Seeds user u1 with balance 250 and saves a login whose password matches, so the home screen
     * stays open instead of sending the user back to login.
     */
    static HomeActivity home() {
        addUser("u1", "rahim@example.com", "secret", 250);
        saveLogin("rahim@example.com", "secret");
        return start(HomeActivity.class);
    }

    /**
     * Writes a slider under sliders/<key>; the key also forms the image URL, so each key must be
     * unique.
     */
    static void addSlider(String key, String link) {
        Map<String, Object> slider = new HashMap<>();
        slider.put("image_url", "https://example.com/" + key + ".png");
        slider.put("link", link);
        database().child("sliders").child(key).setValue(slider);
    }

    @Test
    public void homeShowsAccountSlidersNoticeAndOpensTiles() {
        // Two sliders are stored so the slider click below must open the first one's link.
        addSlider("s1", "https://example.com/one");
        addSlider("s2", "https://example.com/two");
        // Only the end of the notice text is checked, which leaves room for a prefix before the
        // stored notice.
        database().child("notice").setValue("Eid offer");
        HomeActivity home = home();

        assertEquals("Balance: 250 TK", text(home, R.id.balanceTextview));
        NavigationView navigation = home.findViewById(R.id.navigationView);
        assertEquals("Rahim", text(navigation.getHeaderView(0), R.id.navigationViewUserNameTextview));
        assertEquals(View.VISIBLE, home.findViewById(R.id.noticeCardView).getVisibility());
        assertTrue(text(home, R.id.noticeTextview).endsWith("Eid offer"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageSliderCardView).getVisibility());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(home.getString(R.string.firebase_notification_subscription_topic)));

        // The balance is changed after the screen opened, so the screen must keep listening to the
        // database rather than read the value once.
        database().child("users").child("u1").child("balance").setValue(90);
        idle();
        assertEquals("Balance: 90 TK", text(home, R.id.balanceTextview));

        click(home, R.id.imageSlider);
        assertEquals("https://example.com/one", shadowOf(home).getNextStartedActivity().getDataString());
        click(home, R.id.freeFireLinearLayout);
        nextStarted(home, FreeFireProductActivity.class);
        click(home, R.id.pubgMobileLinearLayout);
        nextStarted(home, PubgMobileProductActivity.class);
        click(home, R.id.garenaShellLinearLayout);
        nextStarted(home, GarenaShellItemActivity.class);
        click(home, R.id.cardLinearLayout);
        nextStarted(home, CardProductActivity.class);
        click(home, R.id.balanceCardView);
        nextStarted(home, WalletActivity.class);
        click(home, R.id.whatsappCardView);
        // The WhatsApp link is built from the configured number, not stored as one URL.
        assertEquals("https://api.whatsapp.com/send?phone=" + home.getString(R.string.whatsapp_number), shadowOf(home).getNextStartedActivity().getDataString());
        click(home, R.id.telegramCardView);
        assertEquals(home.getString(R.string.telegram_group_link), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeHidesEmptySlidersAndNotice() {
        // A notice of only spaces counts as empty, and with no sliders stored at all the slider
        // card must be hidden too.
        database().child("notice").setValue("  ");
        HomeActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.imageSliderCardView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.noticeCardView).getVisibility());
    }

    @Test
    public void changedPasswordSendsBackToLogin() {
        // The stored password differs from the saved login, so the home screen must reject the
        // session.
        addUser("u1", "rahim@example.com", "changed", 0);
        saveLogin("rahim@example.com", "secret");
        HomeActivity home = start(HomeActivity.class);
        nextStarted(home, LoginActivity.class);
        // The default of true means this passes only when logged_in is stored as false, not when
        // it is merely missing.
        assertFalse(home.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("logged_in", true));
    }

    @Test
    public void drawerMenuOpensScreensAndLogsOut() {
        HomeActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // Opened without animation so menu actions act on an open drawer at once.
        drawer.openDrawer(Gravity.START, false);
        idle();
        NavigationView navigation = home.findViewById(R.id.navigationView);
        int[] items = {R.id.navigation_view_my_profile_menu, R.id.navigation_view_my_orders_menu,
                R.id.navigation_view_help_and_support_menu, R.id.navigation_view_privacy_policy_menu};
        // Pairs with items by index; both arrays must keep the same order.
        Class<?>[] screens = {ProfileActivity.class, OrdersActivity.class, HelpAndSupportActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < items.length; i++) {
            navigation.getMenu().performIdentifierAction(items[i], 0);
            idle();
            nextStarted(home, screens[i]);
        }
        // Developer info opens an external URL as intent data, not another activity.
        navigation.getMenu().performIdentifierAction(R.id.navigation_view_developer_info_menu, 0);
        Intent developer = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.developer_info_url), developer.getDataString());

        navigation.getMenu().performIdentifierAction(R.id.navigation_view_logout_menu, 0);
        idle();
        // Logout first asks for confirmation; only the yes button clears the login.
        latestDialog().findViewById(R.id.logoutYesButton).performClick();
        nextStarted(home, LoginActivity.class);
        assertFalse(home.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("logged_in", true));
    }

    @Test
    public void offlineShowsRetryViewUntilConnected() {
        addUser("u1", "rahim@example.com", "secret", 250);
        saveLogin("rahim@example.com", "secret");
        // The device is offline before the screen starts, so the retry view must show first.
        setOnline(false);
        HomeActivity home = start(HomeActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.noInternetAvailableRelativeLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.internetAvailableRelativeLayout).getVisibility());
        click(home, R.id.tryAgainButton);
        // Trying again while still offline only shows a toast and keeps the retry view.
        assertEquals("No internet connection", latestToast());

        setOnline(true);
        click(home, R.id.tryAgainButton);
        assertEquals(View.GONE, home.findViewById(R.id.noInternetAvailableRelativeLayout).getVisibility());
        assertEquals("Balance: 250 TK", text(home, R.id.balanceTextview));
    }

    @Test
    public void closedHomeStopsWatchingBalanceSlidersAndNotice() {
        addUser("u1", "rahim@example.com", "secret", 250);
        saveLogin("rahim@example.com", "secret");
        // Built through a controller so the test can destroy the screen and keep a reference to
        // it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        controller.pause().stop().destroy();
        // These writes come after destroy; the views must stay as they were, which fails if the
        // balance, slider or notice listeners outlive the screen.
        database().child("users").child("u1").child("balance").setValue(90);
        addSlider("s1", "https://example.com/one");
        database().child("notice").setValue("Eid offer");
        idle();
        HomeActivity home = controller.get();
        assertEquals("Balance: 250 TK", text(home, R.id.balanceTextview));
        assertEquals(View.GONE, home.findViewById(R.id.imageSliderCardView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.noticeCardView).getVisibility());
    }
}
