package com.velbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Runs the app's activities in Robolectric on a fresh stand-in database. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

    /**
     * Every test starts on an empty tree with no listeners. Deliveries still queued from the
     * previous test belong to the old instance and are dropped.
     */
    @Before
    public void resetDatabase() {
        FirebaseDatabase.reset();
    }

    static DatabaseReference database() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Database deliveries are posted to the main looper, so reads and listeners only see data
     * after this runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a user under the given key, with the fields that SignUpActivity writes. */
    static void addUser(String key, String email, String password, int balance) {
        // Balance must be an int, because the in-memory database stores Integer numbers and
        // refuses Long.
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Rahim");
        user.put("email", email);
        user.put("mobile", "01700000000");
        user.put("password", password);
        user.put("balance", balance);
        user.put("registered_on", "01/12/2026");
        database().child("users").child(key).setValue(user);
    }

    /**
     * commit writes before returning, so the login is stored before the next activity reads it.
     */
    static void saveLogin(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("logged_in", true).putString("user_email", email).putString("user_password", password).commit();
    }

    /**
     * setup runs create, start and resume, and the idle then delivers the reads those steps
     * posted.
     */
    static <T extends Activity> T start(Class<T> activity_class, Intent intent) {
        T activity = Robolectric.buildActivity(activity_class, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> activity_class) {
        return start(activity_class, null);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the next start in
     * order.
     */
    static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Available stays true for both types, and only the connected flag follows online.
     */
    static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState state = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(state, type, 0, true, online));
        }
    }

    /** An online Wi-Fi-only device: the system has no mobile network info at all. */
    static void useWifiOnlyDevice() {
        // Mobile info is set to null only after setOnline, so Wi-Fi stays connected.
        setOnline(true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** Reads a node once, as the app does. */
    static DataSnapshot read(String path) {
        // This is a one-slot array because the listener can capture only effectively final locals.
        // It stays null unless idle delivers the read.
        DataSnapshot[] result = new DataSnapshot[1];
        database().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result[0];
    }

    static int count(DataSnapshot snapshot) {
        int children = 0;
        for (DataSnapshot ignored : snapshot.getChildren()) {
            children++;
        }
        return children;
    }

    /** Lays a list out and returns the row view at the position. */
    static View row(RecyclerView list, int position) {
        // Rows exist only after a layout pass. A row outside the 1000 by 2000 area gets no holder,
        // and this throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }
}
