/*
 * Holds one table per wardrobe or room-decoration category, read by item id, giving the pet level
 * at which that item may be bought. The matching Prices table gives the cost at the same index, so
 * the second skin needs level 8 and 1500 coins. The food, garden, fish and aquarium tables in
 * Prices have no level table here.
 */
package com.briladex.mypet.utils.shop;

/**
 * Pet level needed to buy each item, parallel to the tables in Prices (same names, same
 * lengths). Level 1 is the level a new pet starts at, so those items are open from the start.
 */
public class Level {
    /**
     * Within each table the levels never fall as the id rises, except for the last main room wall.
     */
    public static int[] SHIRT = new int[]{1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 8, 8, 9, 9, 10, 11, 12, 13, 14};
    public static int[] HAT = new int[]{1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8, 9, 10, 12, 14};
    public static int[] GLASSES = new int[]{1, 2, 4, 6, 9};
    public static int[] PUPIL = new int[]{1, 2, 3, 4, 6, 8};
    public static int[] SKIN = new int[]{1, 8, 12};
    public static int[] BEARD = new int[]{1, 1, 2, 2, 3, 3, 4, 5, 6, 8, 10};
    /**
     * Slot 8 is the default wall that Prices names; with level 1 and price 0 it is open and free
     * from the start.
     */
    public static int[] MAINROOM_WALL = new int[]{1, 1, 2, 2, 3, 4, 5, 6, 1};
    public static int[] MAINROOM_FLOOR = new int[]{1, 1, 2, 3, 4, 5};
    public static int[] MAINROOM_CARPET = new int[]{1, 1, 2, 2, 3, 4, 5, 6};
    public static int[] MAINROOM_DEC_LEFT = new int[]{1, 3, 5, 8};
    public static int[] MAINROOM_DEC_RIGHT = new int[]{1, 3, 5, 8};
    public static int[] OUTDOOR_ROOF = new int[]{1, 2, 4, 6, 8};
    public static int[] OUTDOOR_WINDOW = new int[]{1, 2, 3, 5};
    public static int[] OUTDOOR_DOOR = new int[]{1, 2, 3, 5};
    public static int[] OUTDOOR_WALL = new int[]{1, 2, 4, 6, 8};
    public static int[] OUTDOOR_DEC_RIGHT = new int[]{1, 1, 2, 2, 3, 4, 5, 6, 8};
    public static int[] OUTDOOR_DEC_LEFT = new int[]{1, 2, 3, 5};
    public static int[] OUTDOOR_BALL = new int[]{1, 2, 3, 5};
    public static int[] PLAYROOM_WALL = new int[]{1, 2, 4, 6};
    public static int[] PLAYROOM_FLOOR = new int[]{1, 2, 4};
    public static int[] PLAYROOM_CARPET = new int[]{1, 2, 3, 5};
    public static int[] PLAYROOM_DEC_LEFT = new int[]{1, 2, 4, 6};
    public static int[] PLAYROOM_DEC_RIGHT = new int[]{1, 2, 4, 6};
    public static int[] PLAYROOM_BALL = new int[]{1, 2, 3, 5};
}
