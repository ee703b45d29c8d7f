package com.velbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tests for the order screens: input checks, the balance taken and the order stored.
 */
public class OrderTest extends ShopTestCase {

    /**
     * The screens read CATEGORY, TITLE and PRICE from the intent; balance seeds user u1 before the
     * screen starts.
     */
    static <T extends Activity> T orderScreen(Class<T> screen, String category, String title, int price, int balance) {
        addUser("u1", "rahim@example.com", "secret", balance);
        saveLogin("rahim@example.com", "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("CATEGORY", category).putExtra("TITLE", title).putExtra("PRICE", price);
        return start(screen, intent);
    }

    /** Submits, checks the balance taken and returns the one stored order. */
    static DataSnapshot submit(Activity order, int balance_left) {
        click(order, R.id.submitButton);
        assertEquals(Integer.valueOf(balance_left), read("users/u1/balance").getValue(Integer.class));
        DataSnapshot orders = read("orders");
        // Exactly one order must exist, so a refused attempt earlier in the test must not have
        // written one.
        assertEquals(1, count(orders));
        DataSnapshot stored = orders.getChildren().iterator().next();
        assertEquals("u1", stored.child("user_uid").getValue(String.class));
        assertEquals("Rahim", stored.child("user_name").getValue(String.class));
        assertEquals("rahim@example.com", stored.child("user_email").getValue(String.class));
        assertEquals("Pending", stored.child("status").getValue(String.class));
        // Fields that do not apply to an order are stored as empty strings, not left out.
        assertEquals("", stored.child("cancellation_reason").getValue(String.class));
        latestDialog().findViewById(R.id.closeButton).performClick();
        nextStarted(order, OrdersActivity.class);
        // After closing the success dialog no dialog may still be showing over the screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a dialog is left over the order screen", dialog.isShowing());
        }
        return stored;
    }

    /**
     * A refused order is reported by toast and leaves nothing under orders.
     */
    static void assertNoOrder(String toast) {
        assertEquals(toast, latestToast());
        assertFalse(read("orders").exists());
    }

    @Test
    public void freeFireUidTopupTakesBalanceAndStoresOrder() {
        // Price 100 from balance 250 leaves 150.
        FreeFireUidTopupOrderActivity order = orderScreen(FreeFireUidTopupOrderActivity.class, "Uid Topup", "UID 500", 100, 250);
        assertEquals("Balance: 250 TK", text(order, R.id.balanceTextview));
        // The category shown is prefixed with the game name.
        assertEquals("Free Fire - Uid Topup", text(order, R.id.categoryTextview));
        click(order, R.id.submitButton);
        assertNoOrder("Please enter game uid");

        type(order, R.id.game_uid_EditText, "123456789");
        DataSnapshot stored = submit(order, 150);
        assertEquals("123456789", stored.child("game_uid").getValue(String.class));
        assertEquals("Free Fire - Uid Topup", stored.child("item_category").getValue(String.class));
        assertEquals("UID 500", stored.child("item_title").getValue(String.class));
        assertEquals(Integer.valueOf(100), stored.child("item_price").getValue(Integer.class));
        // A UID order has no game account, so its type is stored empty.
        assertEquals("", stored.child("game_account_type").getValue(String.class));
    }

    @Test
    public void orderIsRefusedWhenBalanceIsShort() {
        // Price 400 is above balance 250, so submit is disabled with its text changed before any
        // input.
        FreeFireUidTopupOrderActivity short_order = orderScreen(FreeFireUidTopupOrderActivity.class, "Uid Topup", "UID 500", 400, 250);
        Button submit = short_order.findViewById(R.id.submitButton);
        assertEquals("Not Enough Balance", submit.getText().toString());
        assertFalse(submit.isEnabled());

        PubgMobileUidTopupOrderActivity order = orderScreen(PubgMobileUidTopupOrderActivity.class, "Pubg Mobile UC", "60 UC", 100, 250);
        // The balance drops to 50 after the screen opened with 250, so submit must check the
        // current balance, refuse, and leave 50 untouched.
        database().child("users").child("u1").child("balance").setValue(50);
        type(order, R.id.game_uid_EditText, "555");
        click(order, R.id.submitButton);
        assertNoOrder("Not enough balance");
        assertEquals(Integer.valueOf(50), read("users/u1/balance").getValue(Integer.class));
    }

    @Test
    public void pubgMobileUidTopupStoresOrder() {
        // Price 95 from balance 100 leaves 5.
        PubgMobileUidTopupOrderActivity order = orderScreen(PubgMobileUidTopupOrderActivity.class, "Pubg Mobile UC", "60 UC", 95, 100);
        click(order, R.id.submitButton);
        assertNoOrder("Please enter game uid");
        type(order, R.id.game_uid_EditText, "555");
        DataSnapshot stored = submit(order, 5);
        assertEquals("Pubg Mobile - Pubg Mobile UC", stored.child("item_category").getValue(String.class));
        assertEquals("555", stored.child("game_uid").getValue(String.class));
    }

    @Test
    public void freeFireAccountOrderNeedsAccountTypeAndLogin() {
        // Price 90 from balance 100 leaves 10.
        FreeFireItemOrderActivity order = orderScreen(FreeFireItemOrderActivity.class, "Regular Topup", "100 Diamonds", 90, 100);
        click(order, R.id.submitButton);
        // The account type is checked before the login fields.
        assertNoOrder("Please select game account type");
        click(order, R.id.gmailIdLinearLayout);
        type(order, R.id.emailEditText, "player@gmail.com");
        click(order, R.id.submitButton);
        // An email alone is not enough; the password is required too.
        assertNoOrder("Please fill all fields");

        type(order, R.id.passwordEditText, "pass");
        DataSnapshot stored = submit(order, 10);
        assertEquals("Gmail", stored.child("game_account_type").getValue(String.class));
        assertEquals("player@gmail.com", stored.child("game_email_id").getValue(String.class));
        assertEquals("pass", stored.child("game_password").getValue(String.class));
        assertEquals("", stored.child("game_backup_code").getValue(String.class));
        assertEquals("Free Fire - Regular Topup", stored.child("item_category").getValue(String.class));
    }

    @Test
    public void pubgMobileAccountOrderNeedsAccountTypeAndLogin() {
        PubgMobileItemOrderActivity order = orderScreen(PubgMobileItemOrderActivity.class, "Prime Plus", "Prime Plus", 800, 1000);
        click(order, R.id.submitButton);
        assertNoOrder("Please select game account type");
        // Choosing Facebook with nothing typed is refused as missing fields.
        click(order, R.id.facebookIdLinearLayout);
        click(order, R.id.submitButton);
        assertNoOrder("Please fill all fields");

        type(order, R.id.emailEditText, "01711111111");
        type(order, R.id.passwordEditText, "pass");
        type(order, R.id.backupEditText, "B4CK");
        // Price 800 from balance 1000 leaves 200.
        DataSnapshot stored = submit(order, 200);
        assertEquals("Facebook", stored.child("game_account_type").getValue(String.class));
        assertEquals("B4CK", stored.child("game_backup_code").getValue(String.class));
        assertEquals("Pubg Mobile - Prime Plus", stored.child("item_category").getValue(String.class));
    }

    @Test
    public void garenaShellOrderNeedsDeliveryAddress() {
        // Price 75 from balance 100 leaves 25.
        GarenaShellItemOrderActivity order = orderScreen(GarenaShellItemOrderActivity.class, "Garena Shell", "33 Shells", 75, 100);
        click(order, R.id.submitButton);
        assertNoOrder("Please enter email or mobile number");
        type(order, R.id.emailEditText, "rahim@example.com");
        DataSnapshot stored = submit(order, 25);
        assertEquals("rahim@example.com", stored.child("delivery_address").getValue(String.class));
        // Garena Shell orders store the category as given, without a game prefix.
        assertEquals("Garena Shell", stored.child("item_category").getValue(String.class));
    }

    @Test
    public void cardOrderNeedsDeliveryAddress() {
        // Price 1300 from balance 1500 leaves 200.
        CardItemOrderActivity order = orderScreen(CardItemOrderActivity.class, "Master Cards", "Master 10$", 1300, 1500);
        click(order, R.id.submitButton);
        // The card screen uses its own wording for the missing delivery address.
        assertNoOrder("Please enter email address or mobile number");
        type(order, R.id.emailEditText, "01711111111");
        DataSnapshot stored = submit(order, 200);
        assertEquals("01711111111", stored.child("delivery_address").getValue(String.class));
        assertEquals("Master Cards", stored.child("item_category").getValue(String.class));
    }

    @Test
    public void garenaShellAndOrderScreensWorkWithoutMobileRadio() {
        // With useWifiOnlyDevice in effect, the item list and the order screens must still load.
        useWifiOnlyDevice();
        GarenaShellItemActivity items = start(GarenaShellItemActivity.class);
        // No items are seeded, so the item list shows its empty state.
        assertEquals(View.VISIBLE, items.findViewById(R.id.nothingFoundTextview).getVisibility());
        assertEquals("Balance: 250 TK", text(orderScreen(GarenaShellItemOrderActivity.class, "Garena Shell", "33 Shells", 75, 250), R.id.balanceTextview));
        assertEquals("Balance: 250 TK", text(orderScreen(CardItemOrderActivity.class, "Master Cards", "Master 10$", 130, 250), R.id.balanceTextview));
        assertEquals("Balance: 250 TK", text(orderScreen(PubgMobileItemOrderActivity.class, "Prime Plus", "Prime Plus", 80, 250), R.id.balanceTextview));
    }
}
