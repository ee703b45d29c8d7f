package com.velbenia.app;

/**
 * Item of the Free Fire catalogue; fields and getters all come from ItemModel.
 */
public class FreeFireItemModel extends ItemModel {
}
