package com.velbenia.app;

/**
 * Item of the Garena Shell catalogue; fields and getters all come from ItemModel.
 */
public class GarenaShellItemModel extends ItemModel {
}
