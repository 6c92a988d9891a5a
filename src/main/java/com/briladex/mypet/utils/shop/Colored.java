/*
 * Lists, for each kind of shop item, the int values flagged as colored. PLAYROOM_WALL and
 * MAINROOM_CARPET are empty, so no value of those kinds is listed.
 */
package com.briladex.mypet.utils.shop;

/**
 * 有颜色的物品
 */
public class Colored {
    public static int[] SHIRT = new int[]{0,1,9,10,27,28};
    public static int[] HAT = new int[]{0,1,2,3,4,11,12,14,16,17,18};
    public static int[] GLASSES = new int[]{1,4};
    public static int[] BEARD = new int[]{0,1,2,3,4,5,7,8,9,10};
    public static int[] PLAYROOM_WALL = new int[]{};
    public static int[] PLAYROOM_FLOOR = new int[]{0,2};
    public static int[] PLAYROOM_CARPET = new int[]{0,3};
    public static int[] MAINROOM_FLOOR = new int[]{0,1,3,4,5};
    public static int[] MAINROOM_CARPET = new int[]{};
}
