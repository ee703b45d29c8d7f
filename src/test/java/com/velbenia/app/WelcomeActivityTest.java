package com.velbenia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

public class WelcomeActivityTest extends ShopTestCase {

    /**
     * The next screen opens after a delay within 3 seconds, so idleFor runs it. The saved login
     * decides between Login and Home.
     */
    @Test
    public void showsVersionThenOpensLoginOrHome() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertEquals("Version 2.1.0", text(welcome, R.id.appVersionTextview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        nextStarted(welcome, LoginActivity.class);

        saveLogin("rahim@example.com", "secret");
        WelcomeActivity logged_in = start(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        nextStarted(logged_in, HomeActivity.class);
    }
}
