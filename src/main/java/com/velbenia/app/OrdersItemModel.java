package com.velbenia.app;

/**
 * One order as stored under orders/{key}; the key itself is kept as the order id.
 */
public class OrdersItemModel {

    /**
     * Names match the order keys written at submit, underscores included. order_id is not stored;
     * it is set from the snapshot key.
     */
    private String user_uid, user_email, game_account_type, game_email_id, game_password, game_backup_code, game_uid,
            delivery_address, item_category, item_title, date, time, status, cancellation_reason, order_id;
    /**
     * An int, matching the int price put into the order map.
     */
    private int item_price;

    public String getUser_uid() {
        return user_uid;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getGame_account_type() {
        return game_account_type;
    }

    public String getGame_email_id() {
        return game_email_id;
    }

    public String getGame_password() {
        return game_password;
    }

    public String getGame_backup_code() {
        return game_backup_code;
    }

    public String getGame_uid() {
        return game_uid;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public String getItem_category() {
        return item_category;
    }

    public String getItem_title() {
        return item_title;
    }

    public int getItem_price() {
        return item_price;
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

    public String getOrder_id() {
        return order_id;
    }

    /**
     * The only setter, used to attach the orders/{key} key after reading.
     */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
