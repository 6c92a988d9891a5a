package com.briladex.mypet.utils.shop;

/**
 * Coin price of every shop item, one table per category and one entry per item id. A table's
 * length is the number of items in that category, so it also sizes the region arrays that Assets
 * and Shop fill. Ids that rooms save or use by default (such as main room wall 8) and the size
 * tables in Outdoor, Playroom and MainRoom must fit these lengths.
 */
public class Prices {
    public static int[] SHIRT = new int[]{100, 120, 150, 180, 200, 220, 250, 280, 300, 320, 350, 380, 400, 450, 500, 550, 600, 650, 700, 750, 800, 900, 1000, 1100, 1200, 1400, 1600, 1800, 2000};
    public static int[] HAT = new int[]{100, 120, 150, 180, 200, 250, 300, 350, 400, 450, 500, 600, 700, 800, 900, 1000, 1200, 1500, 2000};
    public static int[] GLASSES = new int[]{150, 250, 400, 600, 1000};
    public static int[] PUPIL = new int[]{0, 200, 300, 450, 600, 1000};
    public static int[] SKIN = new int[]{0, 1500, 3000};
    public static int[] BEARD = new int[]{100, 150, 200, 250, 300, 350, 400, 500, 600, 800, 1000};
    public static int[] MAINROOM_WALL = new int[]{200, 250, 300, 350, 400, 500, 600, 800, 0};
    public static int[] MAINROOM_FLOOR = new int[]{0, 200, 300, 400, 600, 800};
    public static int[] MAINROOM_CARPET = new int[]{150, 200, 250, 300, 400, 500, 600, 800};
    public static int[] MAINROOM_DEC_LEFT = new int[]{200, 400, 600, 1000};
    public static int[] MAINROOM_DEC_RIGHT = new int[]{200, 400, 600, 1000};
    public static int[] OUTDOOR_ROOF = new int[]{0, 300, 500, 800, 1200};
    public static int[] OUTDOOR_WINDOW = new int[]{0, 200, 400, 600};
    public static int[] OUTDOOR_DOOR = new int[]{0, 200, 400, 600};
    public static int[] OUTDOOR_WALL = new int[]{0, 300, 500, 800, 1200};
    public static int[] OUTDOOR_DEC_RIGHT = new int[]{0, 200, 300, 400, 500, 600, 800, 1000, 1500};
    public static int[] OUTDOOR_DEC_LEFT = new int[]{0, 200, 400, 600};
    public static int[] OUTDOOR_BALL = new int[]{0, 150, 300, 500};
    public static int[] PLAYROOM_WALL = new int[]{0, 300, 500, 800};
    public static int[] PLAYROOM_FLOOR = new int[]{0, 300, 500};
    public static int[] PLAYROOM_CARPET = new int[]{0, 200, 400, 600};
    public static int[] PLAYROOM_DEC_LEFT = new int[]{0, 300, 500, 800};
    public static int[] PLAYROOM_DEC_RIGHT = new int[]{0, 300, 500, 800};
    public static int[] PLAYROOM_BALL = new int[]{0, 150, 300, 500};
    // Food, garden and fish are consumables: the price is paid again on every purchase.
    public static int[] VEGETABLE = new int[]{10, 15, 20, 25, 30, 40};
    public static int[] CANDY = new int[]{10, 15, 20, 25, 30, 40};
    public static int[] JUNK = new int[]{15, 20, 25, 30, 40, 50};
    public static int[] DRINK = new int[]{10, 15, 20, 25, 30, 40};
    public static int[] FISH = new int[]{100, 150, 200, 300, 400, 500, 800};
    public static int[] SEEDS = new int[]{20, 30, 40, 50, 60, 80, 100, 150};
    public static int[] FERTILIZER = new int[]{50, 80, 120};
    public static int[] SPRAY = new int[]{40, 60, 90};
    public static int[] AQ_DEC_LEFT = new int[]{0, 300, 500, 800};
    public static int[] AQ_DEC_RIGHT = new int[]{0, 300, 500, 800};
    public static int[] AQ_SAND = new int[]{0, 200, 400, 600};
}
