package com.velbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class WalletTest extends ShopTestCase {

    /**
     * The key is the request id that the details dialog shows, and the transaction id is built
     * from it.
     */
    static void addRequest(String key, String email, int amount, String status, String reason) {
        Map<String, Object> request = new HashMap<>();
        request.put("email", email);
        request.put("amount", amount);
        request.put("payment_method", "bKash");
        request.put("transaction_id", "TX" + key);
        request.put("date", "01/12/2026");
        request.put("time", "10:00:00 AM");
        request.put("status", status);
        request.put("cancellation_reason", reason);
        database().child("add_balance").child(key).setValue(request);
    }

    /**
     * Only requests with the user's email are listed, so 3 are stored and 2 are shown. Newest
     * first puts the later key, -a3, in row 0.
     */
    @Test
    public void walletShowsBalanceAndOwnRequestsNewestFirst() {
        addUser("u1", "rahim@example.com", "secret", 250);
        saveLogin("rahim@example.com", "secret");
        addRequest("-a1", "rahim@example.com", 500, "Completed", "");
        addRequest("-a2", "other@example.com", 700, "Pending", "");
        addRequest("-a3", "rahim@example.com", 300, "Failed", "Wrong transaction id");
        WalletActivity wallet = start(WalletActivity.class);

        assertEquals("250 TK", text(wallet, R.id.balanceTextview));
        RecyclerView list = wallet.findViewById(R.id.walletHistoryRecyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("+300", text(newest, R.id.amountTextview));
        assertEquals("01/12/2026 (10:00:00 AM)", text(newest, R.id.dateAndTimeTextview));
        // The status colour follows the status: Failed in row 0, Completed in row 1.
        assertEquals(Color.parseColor("#FF0000"), ((TextView) newest.findViewById(R.id.statusTextview)).getCurrentTextColor());
        assertEquals(Color.parseColor("#5EBA7D"), ((TextView) row(list, 1).findViewById(R.id.statusTextview)).getCurrentTextColor());

        newest.findViewById(R.id.walletHistoryItemCardView).performClick();
        AlertDialog details = latestDialog();
        assertEquals("-a3", text(details.getWindow().getDecorView(), R.id.depositIdTextview));
        assertEquals("Wrong transaction id", text(details.getWindow().getDecorView(), R.id.cancellationReasonTextview));
        details.findViewById(R.id.depositIdTextview).performClick();
        assertEquals("-a3", clipboard(wallet));
        row(list, 1).findViewById(R.id.walletHistoryItemCardView).performClick();
        // An empty cancellation reason hides the reason row.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.cancellationReasonLinearLayout).getVisibility());

        // The balance is watched live, so the change shows once idle delivers it, with no restart.
        database().child("users").child("u1").child("balance").setValue(800);
        idle();
        assertEquals("800 TK", text(wallet, R.id.balanceTextview));

        // These extras come from the user record the wallet found by the saved email.
        click(wallet, R.id.addBalanceButton);
        Intent add = nextStarted(wallet, AddBalanceActivity.class);
        assertEquals("u1", add.getStringExtra("USER_ID"));
        assertEquals("Rahim", add.getStringExtra("USER_NAME"));
        assertEquals("01700000000", add.getStringExtra("USER_MOBILE"));
    }

    @Test
    public void walletWithNoRequestsShowsNothingFound() {
        addUser("u1", "rahim@example.com", "secret", 0);
        saveLogin("rahim@example.com", "secret");
        WalletActivity wallet = start(WalletActivity.class);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.nothingFoundTextview).getVisibility());
    }

    /**
     * Started offline, the wallet loads nothing until Try again is clicked while online. The
     * progress bar is then hidden and the list is shown.
     */
    @Test
    public void walletOpenedOfflineShowsHistoryAfterTryAgainOnline() {
        addUser("u1", "rahim@example.com", "secret", 250);
        saveLogin("rahim@example.com", "secret");
        addRequest("-a1", "rahim@example.com", 500, "Completed", "");
        setOnline(false);
        WalletActivity wallet = start(WalletActivity.class);
        setOnline(true);
        click(wallet, R.id.tryAgainButton);
        assertEquals(View.GONE, wallet.findViewById(R.id.walletHistoryProgressBar).getVisibility());
        RecyclerView list = wallet.findViewById(R.id.walletHistoryRecyclerview);
        assertTrue(list.isShown());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * This sets up what the deposit screen reads: a minimum of 100 TK, three payment numbers, and
     * the extras the wallet passes.
     */
    static AddBalanceActivity addBalance() {
        addUser("u1", "rahim@example.com", "secret", 0);
        saveLogin("rahim@example.com", "secret");
        database().child("minimum_deposit").setValue(100);
        Map<String, Object> numbers = new HashMap<>();
        numbers.put("bkash_number", "01711111111");
        numbers.put("nagad_number", "01822222222");
        numbers.put("rocket_number", "01933333333");
        database().child("payment_addresses").setValue(numbers);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBalanceActivity.class)
                .putExtra("USER_ID", "u1").putExtra("USER_NAME", "Rahim").putExtra("USER_MOBILE", "01700000000");
        return start(AddBalanceActivity.class, intent);
    }

    @Test
    public void addBalanceStoresPendingRequest() {
        AddBalanceActivity add = addBalance();
        assertEquals("* Minimum deposit 100 TK", text(add, R.id.minimumDepositTextview));
        assertEquals("Nagad - 01822222222", text(add, R.id.nagadNumberTextview));
        click(add, R.id.copyRocketNumberImageview);
        assertEquals("01933333333", clipboard(add));

        // Only one method is selected at a time, so choosing Nagad after bKash clears the bKash
        // mark.
        click(add, R.id.bkashSelectedRelativeLayout);
        click(add, R.id.nagadSelectedRelativeLayout);
        assertEquals(View.VISIBLE, add.findViewById(R.id.nagadSelectImageview).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.bkashSelectImageview).getVisibility());
        type(add, R.id.amountEditText, "100");
        type(add, R.id.transactionIdEditText, "TX9");
        click(add, R.id.submitButton);

        assertTrue(add.isFinishing());
        // The tree is reset for each test, so this single request is the first child.
        DataSnapshot request = read("add_balance").getChildren().iterator().next();
        assertEquals("u1", request.child("user_uid").getValue(String.class));
        assertEquals("rahim@example.com", request.child("email").getValue(String.class));
        assertEquals(Integer.valueOf(100), request.child("amount").getValue(Integer.class));
        assertEquals("Nagad", request.child("payment_method").getValue(String.class));
        assertEquals("TX9", request.child("transaction_id").getValue(String.class));
        assertEquals("Pending", request.child("status").getValue(String.class));
        // The reason is stored as an empty string, not left out.
        assertEquals("", request.child("cancellation_reason").getValue(String.class));
    }

    /**
     * Typing 11 digits keeps the first 9, so 50000000000 becomes 500000000. Nine digits always fit
     * an int, whose limit is 2147483647.
     */
    @Test
    public void addBalanceKeepsAmountToNineDigits() {
        AddBalanceActivity add = addBalance();
        click(add, R.id.bkashSelectedRelativeLayout);
        type(add, R.id.amountEditText, "50000000000");
        assertEquals("500000000", text(add, R.id.amountEditText));
        type(add, R.id.transactionIdEditText, "TX9");
        click(add, R.id.submitButton);
        assertEquals(Integer.valueOf(500000000), read("add_balance").getChildren().iterator().next().child("amount").getValue(Integer.class));
    }

    /**
     * The checks run in this order: empty fields, then the minimum (99 is one under it), then the
     * payment method. No refused submit writes a request.
     */
    @Test
    public void addBalanceRefusesEmptyFieldsLowAmountAndNoMethod() {
        AddBalanceActivity add = addBalance();
        type(add, R.id.amountEditText, "150");
        click(add, R.id.submitButton);
        assertEquals("Please fill all fields", latestToast());
        type(add, R.id.transactionIdEditText, "TX9");
        type(add, R.id.amountEditText, "99");
        click(add, R.id.submitButton);
        assertEquals("Minimum deposit 100 TK", latestToast());
        type(add, R.id.amountEditText, "150");
        click(add, R.id.submitButton);
        assertEquals("Please select payment method", latestToast());
        assertFalse(read("add_balance").exists());

        click(add, R.id.refundPolicyTextview);
        nextStarted(add, RefundPolicyActivity.class);
    }

    /**
     * With no minimum_deposit or payment numbers stored, the no-payment-method panel shows and the
     * online panel is hidden.
     */
    @Test
    public void addBalanceWithoutMinimumShowsNoPaymentMethod() {
        addUser("u1", "rahim@example.com", "secret", 0);
        saveLogin("rahim@example.com", "secret");
        AddBalanceActivity add = start(AddBalanceActivity.class);
        assertEquals(View.VISIBLE, add.findViewById(R.id.noPaymentMethodAddedRelativeLayout).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.internetAvailableRelativeLayout).getVisibility());
    }
}
