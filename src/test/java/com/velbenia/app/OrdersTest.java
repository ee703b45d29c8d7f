package com.velbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * Tests for the orders list and its details dialog.
 */
public class OrdersTest extends ShopTestCase {

    /**
     * Stores an order with every field the details dialog reads; the account fields are empty and
     * price, date and time are fixed.
     */
    static void addOrder(String key, String email, String title, String status, String game_uid, String delivery_address) {
        Map<String, Object> order = new HashMap<>();
        order.put("user_email", email);
        for (String empty : new String[]{"game_account_type", "game_email_id", "game_password", "game_backup_code", "cancellation_reason"}) {
            order.put(empty, "");
        }
        order.put("game_uid", game_uid);
        order.put("delivery_address", delivery_address);
        order.put("item_category", "Free Fire - Uid Topup");
        order.put("item_title", title);
        order.put("item_price", 100);
        order.put("date", "01/12/2026");
        order.put("time", "10:00:00 AM");
        order.put("status", status);
        database().child("orders").child(key).setValue(order);
    }

    @Test
    public void ordersShowsOwnOrdersNewestFirstWithDetails() {
        saveLogin("rahim@example.com", "secret");
        // Keys are ordered so -o3 is the newest; -o2 belongs to another email and must be left
        // out, giving two rows.
        addOrder("-o1", "rahim@example.com", "UID 100", "Completed", "", "rahim@example.com");
        addOrder("-o2", "other@example.com", "UID 200", "Pending", "1", "");
        addOrder("-o3", "rahim@example.com", "UID 300", "Pending", "123456789", "");
        OrdersActivity orders = start(OrdersActivity.class);

        RecyclerView list = orders.findViewById(R.id.ordersRecyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("Title: UID 300", text(newest, R.id.itemTitleTextview));
        assertEquals("Price: 100 TK", text(newest, R.id.itemPriceTextview));
        // The orange colour is the one expected for a Pending status.
        assertEquals(Color.parseColor("#F48225"), ((TextView) newest.findViewById(R.id.statusTextview)).getCurrentTextColor());

        newest.findViewById(R.id.ordersItemCardView).performClick();
        View details = latestDialog().getWindow().getDecorView();
        // A UID order shows its game UID and hides the delivery, account type and cancellation
        // rows.
        assertEquals("123456789", text(details, R.id.gameUidTextview));
        assertEquals(View.VISIBLE, details.findViewById(R.id.gameUidText).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.deliveryAddressText).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.gameAccountTypeTextview).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.cancellationReasonTextview).getVisibility());
        // Tapping the order id copies the order key to the clipboard.
        details.findViewById(R.id.orderIdTextview).performClick();
        assertEquals("-o3", clipboard(orders));

        // The second row is -o1, which has no game UID but a delivery address.
        row(list, 1).findViewById(R.id.ordersItemCardView).performClick();
        details = latestDialog().getWindow().getDecorView();
        assertEquals(View.GONE, details.findViewById(R.id.gameUidTextview).getVisibility());
        assertEquals("rahim@example.com", text(details, R.id.deliveryAddressTextview));

        // Back must start HomeActivity, not only finish this screen.
        click(orders, R.id.backIconImageview);
        nextStarted(orders, HomeActivity.class);
    }

    @Test
    public void ordersWithNoneShowsNothingFound() {
        saveLogin("rahim@example.com", "secret");
        // The only order belongs to another email, so the list is hidden and the empty message
        // shows.
        addOrder("-o1", "other@example.com", "UID 100", "Pending", "1", "");
        OrdersActivity orders = start(OrdersActivity.class);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.nothingFoundTextview).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.ordersRecyclerview).getVisibility());
    }

    @Test
    public void ordersOpenedOfflineShowOrdersAfterTryAgainOnline() {
        saveLogin("rahim@example.com", "secret");
        addOrder("-o1", "rahim@example.com", "UID 100", "Pending", "1", "");
        // The list is not loaded while offline; try again after going online must fetch it.
        setOnline(false);
        OrdersActivity orders = start(OrdersActivity.class);
        setOnline(true);
        click(orders, R.id.tryAgainButton);
        RecyclerView list = orders.findViewById(R.id.ordersRecyclerview);
        assertTrue(list.isShown());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
