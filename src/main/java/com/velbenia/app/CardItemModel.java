package com.velbenia.app;

/**
 * Item of the card catalogue; fields and getters all come from ItemModel.
 */
public class CardItemModel extends ItemModel {
}
