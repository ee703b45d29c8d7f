package com.velbenia.app;

/**
 * Item of the PUBG Mobile catalogue; fields and getters all come from ItemModel.
 */
public class PubgMobileItemModel extends ItemModel {
}
