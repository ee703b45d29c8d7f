package com.velbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Tests for the policy and help screens and for notifications built from messages.
 */
public class PolicyAndNotificationTest extends ShopTestCase {

    /**
     * Starts the screen, checks that some view contains the title text, and checks that the back
     * icon finishes it; a null intent is passed for screens opened directly.
     */
    static void opensShowsAndCloses(Intent intent, Class<? extends Activity> screen_class, String title) {
        Activity screen = start(screen_class, intent);
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(title, found.isEmpty());
        click(screen, R.id.backIconImageview);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void policyAndHelpScreensShowAndCloseOnBack() {
        // The card order screen links to the refund policy; the intent it started is reused to
        // open that screen.
        Activity order = OrderTest.orderScreen(CardItemOrderActivity.class, "Visa Cards", "Visa 5$", 700, 1000);
        click(order, R.id.refundPolicyTextview);
        opensShowsAndCloses(nextStarted(order, RefundPolicyActivity.class), RefundPolicyActivity.class, "Refund policy");
        opensShowsAndCloses(null, PrivacyPolicyActivity.class, "Privacy policy");
        opensShowsAndCloses(null, HelpAndSupportActivity.class, "Help and support");
    }

    @Test
    public void messageShowsNotificationThatOpensWelcome() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "New offer").putExtra("message", "Diamonds 10% off");
        // The message carries title and message as extras and is delivered through one start
        // command.
        Robolectric.buildService(FirebaseNotificationService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // One message must post exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New offer", shadowOf(notification).getContentTitle().toString());
        assertEquals("Diamonds 10% off", shadowOf(notification).getContentText().toString());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        // Notifications are posted to the "channel_id" channel.
        assertEquals("channel_id", notification.getChannelId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void eachNotificationOpensWelcomeAfterTheOtherWasTapped() throws Exception {
        // Two messages are posted; sending each notification's intent in turn must open
        // WelcomeActivity both times, so sending one must not cancel or use up the other.
        for (String title : new String[]{"First", "Second"}) {
            Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", title).putExtra("message", "Offer");
            Robolectric.buildService(FirebaseNotificationService.class, message).create().startCommand(0, 1);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            notification.contentIntent.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
        }
    }
}
