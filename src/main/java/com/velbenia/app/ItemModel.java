package com.velbenia.app;

/**
 * One catalogue item as stored under product/..., read by DataSnapshot.getValue into the model
 * class of its family.
 */
public class ItemModel {

    /**
     * Named as the stored item keys, title and price, that each catalogue entry carries.
     */
    private String title;
    private int price;

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }
}
