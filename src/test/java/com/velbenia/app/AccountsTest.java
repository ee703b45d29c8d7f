package com.velbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Covers sign up, log in and forgotten password against the test database and the "settings"
 * preferences.
 */
public class AccountsTest extends ShopTestCase {

    /**
     * Uses the same file name the screens write to, so the assertions read exactly what the app
     * stored.
     */
    static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Test
    public void signUpStoresUserAndOpensHome() {
        SignUpActivity sign_up = start(SignUpActivity.class);
        type(sign_up, R.id.signUpNameEditText, "Rahim");
        type(sign_up, R.id.signUpEmailEditText, " Rahim@Example.com ");
        type(sign_up, R.id.signUpPasswordEditText, "secret");
        click(sign_up, R.id.signUpButton);

        DataSnapshot user = read("users").getChildren().iterator().next();
        assertEquals("rahim@example.com", user.child("email").getValue(String.class));
        assertEquals("Rahim", user.child("name").getValue(String.class));
        // A new user starts with an empty mobile and a balance of 0.
        assertEquals("", user.child("mobile").getValue(String.class));
        assertEquals(Integer.valueOf(0), user.child("balance").getValue(Integer.class));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()), user.child("registered_on").getValue(String.class));
        assertTrue(settings(sign_up).getBoolean("logged_in", false));
        // The password is kept in preferences next to the logged_in flag.
        assertEquals("secret", settings(sign_up).getString("user_password", ""));
        nextStarted(sign_up, HomeActivity.class);
    }

    @Test
    public void signUpRefusesRegisteredEmailAndEmptyField() {
        addUser("u1", "rahim@example.com", "secret", 0);
        SignUpActivity sign_up = start(SignUpActivity.class);
        type(sign_up, R.id.signUpNameEditText, "Other");
        type(sign_up, R.id.signUpEmailEditText, "rahim@example.com");
        type(sign_up, R.id.signUpPasswordEditText, "x");
        click(sign_up, R.id.signUpButton);
        assertEquals("Email already registered", latestToast());

        type(sign_up, R.id.signUpEmailEditText, "new@example.com");
        type(sign_up, R.id.signUpNameEditText, "");
        click(sign_up, R.id.signUpButton);
        assertEquals("Please fill all fields", latestToast());
        // Neither refused attempt adds a record, and no screen is started.
        assertEquals(1, count(read("users")));
        assertNull(shadowOf(sign_up).getNextStartedActivity());
    }

    @Test
    public void logInWithRightPasswordOpensHome() {
        addUser("u1", "rahim@example.com", "secret", 0);
        LoginActivity login = start(LoginActivity.class);
        // Login matches the email ignoring case and stores it lowercased.
        type(login, R.id.loginEmailEditText, "Rahim@example.com");
        type(login, R.id.loginPasswordEditText, "secret");
        click(login, R.id.loginButton);
        nextStarted(login, HomeActivity.class);
        assertTrue(settings(login).getBoolean("logged_in", false));
        assertEquals("rahim@example.com", settings(login).getString("user_email", ""));
    }

    @Test
    public void logInRefusesWrongPasswordUnknownEmailAndEmptyField() {
        addUser("u1", "rahim@example.com", "secret", 0);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.loginEmailEditText, "rahim@example.com");
        type(login, R.id.loginPasswordEditText, "wrong");
        click(login, R.id.loginButton);
        assertEquals("Wrong password", latestToast());

        // The password "wrong" is still typed, so an unknown email is reported whatever the
        // password is.
        type(login, R.id.loginEmailEditText, "nobody@example.com");
        click(login, R.id.loginButton);
        assertEquals("Email not registered", latestToast());

        // Emptying the password alone gives the fill-all-fields message.
        type(login, R.id.loginPasswordEditText, "");
        click(login, R.id.loginButton);
        assertEquals("Please fill all fields", latestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // None of the refused attempts set the logged_in flag.
        assertFalse(settings(login).getBoolean("logged_in", false));
    }

    @Test
    public void logInLinksAndBackShowsExitDialog() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forgetPasswordTextview);
        nextStarted(login, ForgetPasswordActivity.class);
        click(login, R.id.signUpTextview);
        nextStarted(login, SignUpActivity.class);

        // Back is tried on a fresh instance. Confirming the exit dialog finishes the login screen.
        LoginActivity again = start(LoginActivity.class);
        again.onBackPressed();
        latestDialog().findViewById(R.id.exitYesButton).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void forgotPasswordAddsOneRequestPerEmail() {
        addUser("u1", "rahim@example.com", "secret", 0);
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        type(forget, R.id.forgetPasswordEmailEditText, "rahim@example.com");
        click(forget, R.id.forgetPasswordNextButton);
        ArrayList<View> success = new ArrayList<>();
        latestDialog().getWindow().getDecorView().findViewsWithText(success, "Request sent", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(latestDialog().isShowing() && !success.isEmpty());
        // The same email is sent twice, yet only one forget_password entry may exist.
        type(forget, R.id.forgetPasswordEmailEditText, "rahim@example.com");
        click(forget, R.id.forgetPasswordNextButton);

        DataSnapshot requests = read("forget_password");
        assertEquals(1, count(requests));
        assertEquals("rahim@example.com", requests.getChildren().iterator().next().child("email").getValue(String.class));

        // An unregistered email is refused and adds no request.
        type(forget, R.id.forgetPasswordEmailEditText, "nobody@example.com");
        click(forget, R.id.forgetPasswordNextButton);
        assertEquals("Email not registered", latestToast());
    }

    @Test
    public void forgotPasswordWorksWithoutMobileRadio() {
        addUser("u1", "rahim@example.com", "secret", 0);
        // The request must still go through on Wi-Fi alone, where the mobile network info is null.
        useWifiOnlyDevice();
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        type(forget, R.id.forgetPasswordEmailEditText, "rahim@example.com");
        click(forget, R.id.forgetPasswordNextButton);
        assertEquals(1, count(read("forget_password")));
    }
}
