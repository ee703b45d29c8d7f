package com.velbenia.app;

/**
 * One add-balance request as stored under add_balance/{key}; the key itself is kept as the
 * deposit id.
 */
public class WalletHistoryItemModel {

    /**
     * Names match the keys under add_balance. deposit_id is not stored; setDeposit_id fills it
     * from the snapshot key.
     */
    private String transaction_id, payment_method, date, time, status, cancellation_reason, deposit_id;
    /**
     * The amount is an int, the same unit as the TK balance.
     */
    private int amount;

    public String getTransaction_id() {
        return transaction_id;
    }

    public int getAmount() {
        return amount;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getCancellation_reason() {
        return cancellation_reason;
    }

    public String getDeposit_id() {
        return deposit_id;
    }

    public void setDeposit_id(String deposit_id) {
        this.deposit_id = deposit_id;
    }
}
