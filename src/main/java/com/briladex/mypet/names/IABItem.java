package com.briladex.mypet.names;

/**
 * In-app product ids, one per gem slot in the shop, in slot order. Shop.boughtItem credits the
 * diamonds for each of these ids.
 */
public class IABItem {
    public static String[] ITEMS = new String[]{"diamonds0", "diamonds1", "diamonds2", "diamonds3", "diamonds4", "diamonds5"};
}
