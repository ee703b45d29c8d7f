package com.velbenia.app;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

/**
 * Tests for changing name, mobile number and password from the profile screen.
 */
public class ProfileTest extends ShopTestCase {

    /**
     * Sets the text of a dialog field directly.
     */
    static void fill(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /**
     * Clicks, then idles so database writes and listeners settle before the checks.
     */
    static void press(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void profileShowsAndChangesNameMobileAndPassword() {
        // The home screen is kept so the drawer header can be checked after the name change.
        HomeActivity home = HomeTest.home();
        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals("Rahim", text(profile, R.id.userNameTextview));
        assertEquals("rahim@example.com", text(profile, R.id.userEmailTextview));
        assertEquals("01700000000", text(profile, R.id.userMobileTextview));
        assertEquals("01/12/2026", text(profile, R.id.registeredOnTextview));

        click(profile, R.id.nameCardView);
        fill(latestDialog(), R.id.changeNameEditText, "Karim");
        press(latestDialog(), R.id.changeNameButton);
        assertEquals("Karim", text(profile, R.id.userNameTextview));
        NavigationView navigation = home.findViewById(R.id.navigationView);
        // The new name must reach the open home screen's drawer header as well as the database.
        assertEquals("Karim", text(navigation.getHeaderView(0), R.id.navigationViewUserNameTextview));
        assertEquals("Karim", read("users/u1/name").getValue(String.class));

        click(profile, R.id.mobileCardView);
        fill(latestDialog(), R.id.changeMobileEditText, "01800000000");
        press(latestDialog(), R.id.changeMobileButton);
        assertEquals("01800000000", text(profile, R.id.userMobileTextview));
        assertEquals("01800000000", read("users/u1/mobile").getValue(String.class));

        click(profile, R.id.changePasswordButton);
        AlertDialog password_dialog = latestDialog();
        // A wrong old password is refused with a toast and the stored password stays unchanged.
        fill(password_dialog, R.id.oldPasswordEditText, "wrong");
        fill(password_dialog, R.id.newPasswordEditText, "better");
        press(password_dialog, R.id.changePasswordButton);
        assertEquals("Old password is wrong", latestToast());
        assertEquals("secret", read("users/u1/password").getValue(String.class));

        // The same dialog is reused; only the old password is corrected and the new one stays
        // typed.
        fill(password_dialog, R.id.oldPasswordEditText, "secret");
        press(password_dialog, R.id.changePasswordButton);
        assertEquals("better", read("users/u1/password").getValue(String.class));
        // The saved login must follow the new password; otherwise the next home start would see a
        // mismatch and log out.
        assertEquals("better", profile.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("user_password", ""));
    }

    @Test
    public void profileRefusesEmptyEntries() {
        HomeTest.home();
        ProfileActivity profile = start(ProfileActivity.class);
        click(profile, R.id.nameCardView);
        // A single space counts as an empty name.
        fill(latestDialog(), R.id.changeNameEditText, " ");
        press(latestDialog(), R.id.changeNameButton);
        assertEquals("Please enter name", latestToast());
        click(profile, R.id.mobileCardView);
        fill(latestDialog(), R.id.changeMobileEditText, "");
        press(latestDialog(), R.id.changeMobileButton);
        assertEquals("Please enter mobile number", latestToast());
        click(profile, R.id.changePasswordButton);
        // The password dialog is submitted with both fields empty.
        press(latestDialog(), R.id.changePasswordButton);
        assertEquals("Please fill all fields", latestToast());
        // After all three refusals the stored name is still the original one.
        assertEquals("Rahim", read("users/u1/name").getValue(String.class));
    }
}
