/*
 * Runs the shop room: a paged grid of 3x3 shelves showing either category icons or items that can
 * be bought, with textures loaded asynchronously, taps, swipes and a purchase prompt that slides
 * in. update drives everything. While loading, updateAssets polls the AssetManager; once loading
 * finishes it installs the gesture detector and opens the first category. After that, each frame
 * runs the transition, swipe, prompt and ghost updates before handling touches. A category change
 * goes through the Transition, whose listener calls changeCategory to rebuild itemArray from
 * Helper, sort it and recount the pages. Purchases spend coins or diamonds, equip through Helper,
 * record {category, index, color} triples in storage and spawn a fading Ghost. saveData and
 * loadData persist storage in preferences.
 */
package com.briladex.mypet.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.briladex.mypet.Game;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.names.IABItem;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;
import com.briladex.mypet.utils.Tweenable;
import com.briladex.mypet.utils.shop.Category;
import com.briladex.mypet.utils.shop.Helper;
import com.briladex.mypet.utils.shop.Prices;

import java.util.Comparator;

/**
 * Fields used here but not declared here, such as game, spriteBatch, assets, prefs, main,
 * communicator, loadingAssets and loadingProgress, are inherited from RoomHandler.
 */
public class Shop extends RoomHandler {
    /*
     * Style 1 Catagories
     */
    int category;
    /*
     * Style 2 Catagories (sub-catagories)
     */
    public static int CLOTHES_HAT = 11;
    /**
     * Each sub-category code is its parent main category times ten plus the sub-menu slot, the
     * same sum clickedOnSlot passes to transition.start; for example FOOD (3) at slot 2 gives 32,
     * FOOD_JUNK, and the MAINROOM codes 20 to 24 sit under FURNITURE (2).
     */
    public static int CLOTHES_SHIRT = 10;
    public static int CLOTHES_PUPIL = 13;
    public static int CLOTHES_SKIN = 14;
    public static int CLOTHES_GLASSES = 12;
    public static int CLOTHES_BEARD = 15;
    public static int FOOD_VEGETABLE = 30;
    public static int FOOD_JUNK = 32;
    public static int FOOD_CANDY = 31;
    public static int FOOD_DRINK = 33;
    public static int GARDEN_SEEDS = 50;
    public static int GARDEN_FERTILIZER = 51;
    public static int GARDEN_SPRAY = 52;
    public static int AQUARIUM_FISH = 70;
    public static int AQUARIUM_DEC_LEFT = 71;
    public static int AQUARIUM_DEC_RIGHT = 72;
    public static int AQUARIUM_SAND = 74;
    public static int OUTDOOR_ROOF = 40;
    public static int OUTDOOR_WINDOW = 41;
    public static int OUTDOOR_DOOR = 42;
    public static int OUTDOOR_WALL = 43;
    public static int OUTDOOR_DEC_LEFT = 45;
    public static int OUTDOOR_DEC_RIGHT = 44;
    public static int OUTDOOR_BALL = 46;
    public static int PLAYROOM_WALL = 60;
    public static int PLAYROOM_FLOOR = 61;
    public static int PLAYROOM_CARPET = 62;
    public static int PLAYROOM_DEC_LEFT = 63;
    public static int PLAYROOM_DEC_RIGHT = 64;
    public static int PLAYROOM_BALL = 65;
    public static int MAINROOM_WALL = 20;
    public static int MAINROOM_CARPET = 22;
    public static int MAINROOM_FLOOR = 21;
    public static int MAINROOM_DEC_LEFT = 23;
    public static int MAINROOM_DEC_RIGHT = 24;
    /**
     * Marker id for the colour-picker view. It is passed to transition.start and changeCategory,
     * and since it matches no category code, changeCategory takes its colour branch and leaves
     * this.category unchanged.
     */
    static int COLORED_ITEM = 999;

    /*
     * This array determines which categories can have a colored item shown.
     * SUB_CATEGORIES array is used to help determine if a category is in sub-category mode
     */
    public static int[] COLORED_CATEGORIES = {CLOTHES_SHIRT, CLOTHES_HAT, CLOTHES_GLASSES, CLOTHES_BEARD, PLAYROOM_FLOOR, PLAYROOM_CARPET, MAINROOM_FLOOR, MAINROOM_CARPET};

    /*
     * These array determines which sub-categories can be bought multiple times.
     */
    static int[] CONSUMABLE_CATEGORIES = {FOOD_VEGETABLE, FOOD_JUNK, FOOD_DRINK, FOOD_CANDY, GARDEN_SEEDS, GARDEN_FERTILIZER, GARDEN_SPRAY, AQUARIUM_FISH};

    /*
     * This array determines which Main Catagories can lead to sub catagories
     */
    static int[] SUB_CATEGORIES={1,2,3,4,5,6,7,8};
    /**
     * Holds the shop atlas and the background texture queued in loadAssets; dispose clears it.
     */
    AssetManager manager;
    /**
     * Frame time saved by update so that updatePrompt and draw can animate the pet outside update.
     */
    float delta;
    /**
     * Horizontal scroll offset in pixels: 0 shows page 0 and each further page is 480 lower, so
     * updateSwipe clamps it to the range from (maxPages - 1) * -480 to 0.
     */
    float menuPos;
    /**
     * Pixels per frame added to menuPos. fling sets it, updateSwipe decays it by 0.93 each frame,
     * and touchDown zeroes it.
     */
    float flingVel;
    /**
     * Copied from game.main every update; the gesture tap handler hit-tests with these values
     * rather than with its own arguments.
     */
    float x, y;                    // Touch x,y
    boolean justTouched, isTouched;
    /**
     * Index of the page nearest to menuPos, recomputed in updateSwipe; a slot's item index is page
     * * 9 + cell.
     */
    int page;
    /**
     * Hit areas and draw centres for the exit, return and shortcut buttons in the top row.
     */
    Circle exitCirc, returnCirc, shortcutCirc;
    /**
     * Nine 160 by 175 cells, ordered left to right and then top to bottom; updateSwipe keeps the
     * view snapped to page boundaries, so the same cells serve every page.
     */
    Rectangle[] slotRect;
    public Transition transition;
    TransitionListener listener;
    GestureDetector.GestureAdapter adapter;
    Sort sorter;
    /**
     * Last main category entered (one of SUB_CATEGORIES). It is not overwritten when a
     * sub-category or item list opens, so shortcuts, the clothes preview and eye movement still
     * know the parent.
     */
    int subCategory;
    /**
     * Category shown before the last real change; returnToLastCategory goes back to it from an
     * item list.
     */
    int prevCat;
    /**
     * True while the open prompt draws the pet wearing the previewed clothes instead of the item
     * texture.
     */
    boolean previewMoy;
    int customCategory;
    boolean loadCustomCategory;
    /**
     * Its x value is the prompt position: 0 is closed and 680 fully open, and any x above 0 counts
     * as open in promptPurchase.
     */
    Tweenable promptTween;
    static float PROMPT_DST;
    /**
     * Prices of the item in the open prompt, set by clickedOnItem and read by buyItem and by draw.
     */
    int coinPrice, diamondPrice;
    /**
     * Main category ids; they equal the values in SUB_CATEGORIES and the tens digit of the
     * sub-category codes.
     */
    public static int MAIN = 0;
    public static int CLOTHES = 1;
    public static int FURNITURE = 2;
    public static int FOOD = 3;
    public static int OUTDOOR = 4;
    public static int GARDEN = 5;
    public static int PLAYROOM = 6;
    public static int AQUARIUM = 7;
    public static int GEMS = 8;
    // Textures
    TextureRegion[] mainCat0SubR;
    /**
     * Sub-menu icon arrays. catTexture lists them after mainCatR, so mainCatNSubR is used while
     * category N + 1 is shown.
     */
    TextureRegion[] mainCat1SubR;
    TextureRegion[] mainCat2SubR;
    TextureRegion[] mainCat3SubR;
    TextureRegion[] mainCat4SubR;
    TextureRegion[] mainCat5SubR;
    TextureRegion[] mainCat6SubR;

    // ONLY ADD MORE IF ADDING MORE CATEGORIES TO SHOP.. !
    TextureRegion[] mainCat7SubR;
    /**
     * Main-menu icons, seven or eight depending on Game.isBaoshi; catTexture row 0.
     */
    TextureRegion[] mainCatR;
    //

    Texture backgroundT;                // Shop texture
    /**
     * A 480 by 800 region of shop.png, drawn once per page side by side.
     */
    TextureRegion backgroundR;
    TextureRegion shelfR;                // Store module
    /**
     * tagColoredR replaces the price tag on items that open the colour picker.
     */
    TextureRegion tagR, tagColoredR;            // Price tag
    TextureRegion levelR;                // Level req tag
    /**
     * The NoCoins and NoDiamonds variants are drawn in place of the buttons when the balance is
     * below coinPrice or diamondPrice.
     */
    TextureRegion promptR, promptNoCoinsR, promptNoDiamondsR;    // Ask to purchase prompt texture
    TextureRegion promptDeclineR;            // Prompt leave texture
    TextureRegion promptCoinsR;                // Prompt coins texture
    TextureRegion promptDiamondsR;            // Prompt diamonds texture
    // Shortcuts
    TextureRegion shortcutGardenR;
    TextureRegion shortcutAquariumR;
    TextureRegion shortcutOutdoorR;
    TextureRegion shortcutPlayroomR;
    TextureRegion equippedR;            // equipped texture

    // Circles
    Circle promptDeclineCirc;
    /**
     * Prompt buttons in final positions. draw shifts them by the tween offset, but updatePrompt
     * hit-tests them only when the tween sits at 680, where that offset is zero.
     */
    Circle promptDiamondsCirc;
    Circle promptCoinsCirc;

    // Swipe
    TextureRegion[][] catTexture;
    /**
     * Number of 480-pixel pages in the current view: 1 for menus and the colour view, ceil(items /
     * 9) for item lists. It also decides whether slot taps come from update (one page) or from the
     * gesture tap (several pages).
     */
    int maxPages;
    /*
     * Backup prices just in case IAB listing details
     * haven't loaded yet
     */
    String[] iabBackup;

    // Arrays
    Array<Item> itemArray;
    /**
     * Fading copies of bought items, updated and removed in updateGhostItems.
     */
    Array<Ghost> ghosts;
    /**
     * Each entry is {category, index, color}; gotItem looks for an exact match and saveData writes
     * them in list order.
     */
    Array<int[]> storage;    // This records the clothes the user has bought
    // (permanent ownership)
    int promptSlot;
    /**
     * Non-null only in the colour-picker view, where all nine slots show this one item, tinted
     * with the slot number as colour index.
     */
    Item coloredItem;
    /**
     * Set when a colour-capable item is tapped; changeCategory copies it into coloredItem once the
     * transition reaches COLORED_ITEM.
     */
    Item itemToBeColored;

    /**
     * Used only by drawDebug.
     */
    ShapeRenderer debug;
    Helper helper;            // Reference to utils.shop.Helper class

    /**
     * Allocates every texture array here, with lengths from Prices and Game, so that updateAssets
     * can fill them after the atlas loads.
     */
    public Shop(Game game) {
        super(game);
        // The main menu (category 0) accepts as many slots as this array has icons, because
        // clickedOnSlot bounds taps by catTexture[category].length.
        if (Game.isBaoshi) {
            mainCatR = new TextureRegion[8];
        } else {
            mainCatR = new TextureRegion[7];
        }
        mainCat0SubR = new TextureRegion[6];
        mainCat1SubR = new TextureRegion[5];
        mainCat2SubR = new TextureRegion[4];
        mainCat3SubR = new TextureRegion[7];
        mainCat4SubR = new TextureRegion[3];
        mainCat5SubR = new TextureRegion[6];
        mainCat6SubR = new TextureRegion[5];
        mainCat7SubR = new TextureRegion[Game.mainCat7SubLength];
        shopFishR = new TextureRegion[Prices.FISH.length];
        aqSandR = new TextureRegion[Prices.AQ_SAND.length];
        shopRoofR = new TextureRegion[Prices.OUTDOOR_ROOF.length];
        shopWallR = new TextureRegion[Prices.OUTDOOR_WALL.length];
        shopDecRightR = new TextureRegion[Prices.OUTDOOR_DEC_RIGHT.length];
        playroomWallR = new TextureRegion[Prices.PLAYROOM_WALL.length];
        playroomFloorR = new TextureRegion[Prices.PLAYROOM_FLOOR.length];
        playroomCarpetR = new TextureRegion[Prices.PLAYROOM_CARPET.length];
        wallR = new TextureRegion[Prices.MAINROOM_WALL.length];
        floorR = new TextureRegion[Prices.MAINROOM_FLOOR.length];
        skinR = new TextureRegion[Prices.SKIN.length];
        carpetR = new TextureRegion[Prices.MAINROOM_CARPET.length];
        // Row index equals the category id while a menu is shown: row 0 is the main menu and row N
        // holds the icons of main category N.
        catTexture = new TextureRegion[][]{
                mainCatR,
                mainCat0SubR,
                mainCat1SubR,
                mainCat2SubR,
                mainCat3SubR,
                mainCat4SubR,
                mainCat5SubR,
                mainCat6SubR,
                mainCat7SubR
        };
        // One page until a category is loaded.
        maxPages = 1;

        // Fallback price labels, one per gem slot, built from Game.prices and Game.priceUnit; draw
        // uses them while iabListingDetails is null.
        iabBackup = new String[mainCat7SubR.length];
        for (int i = 0; i < iabBackup.length; i++) {
            iabBackup[i] = Game.prices[i] + Game.priceUnit;
        }
        itemArray = new Array<Item>();
        ghosts = new Array<Ghost>();

        storage = new Array<int[]>();

        // Centres in the 480 by 800 layout: the three buttons sit 77 pixels apart on y 664.
        exitCirc = new Circle(432, 664, 40);
        returnCirc = new Circle(355, 664, 40);
        shortcutCirc = new Circle(278, 664, 40);
        promptDeclineCirc = new Circle(367, 484, 45);
        promptDiamondsCirc = new Circle(167, 244, 50);
        promptCoinsCirc = new Circle(313, 244, 50);

        slotRect = new Rectangle[9];
        int count = 0, factor = 0;
        for (int y = 0; y < 3; y++) {
            factor = 0;
            for (int x = 0; x < 3; x++) {
                // Example: count 4 is row 1, column 1, giving Rectangle(160, 235, 160, 175).
                slotRect[count] = new Rectangle(factor * 160, 435 - y * 200, 160, 175);
                count++;
                factor++;
            }
        }

        // The category swap happens only when the transition reports done, using the identifier
        // that was passed to transition.start.
        listener = new TransitionListener() {
            @Override
            public void transitionDone(int identifier) {
                changeCategory(identifier);
            }
        };
        // Every gesture acts only while swipeMenuActive holds, and each handler returns false so
        // the event is not consumed.
        adapter = new GestureDetector.GestureAdapter() {

            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                if (swipeMenuActive()) {
                    // A new touch stops any fling in progress.
                    flingVel = 0;
                }
                return false;
            }

            @Override
            public boolean tap(float x, float y, int count, int button) {
                if (swipeMenuActive()) {
                    // With several pages, slot taps arrive here because update only hit-tests
                    // slots when there is a single page.
                    if (maxPages > 1) {
                        for (int i = 0; i < slotRect.length; i++) {
                            if (slotRect[i].contains(Shop.this.x, Shop.this.y)) {
                                clickedOnSlot(page * 9 + i);
                                break;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean fling(float velX, float velY, int button) {
                if (swipeMenuActive()) {
                    // Converts fling speed to pixels per frame; velX 1400 with Tools.Sx of 1 gives
                    // 40.
                    flingVel = velX / 35 / Tools.Sx;
                }
                return false;
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                if (swipeMenuActive()) {
                    // A drag moves the shelves by the finger's horizontal movement, divided by
                    // Tools.Sx.
                    menuPos += deltaX / Tools.Sx;
                }
                return false;
            }
        };

        manager = new AssetManager();
        sorter = new Sort();
        helper = new Helper(game);          // Utility class
        promptTween = new Tweenable();
        // Built now but made the input processor only after assets finish loading.
        detector = new GestureDetector(adapter);
        debug = new ShapeRenderer();

        // transitionDone from this transition is what changes the category.
        transition = new Transition(game);
        transition.setSpeed(3);
        transition.addListener(listener);

        // Restores owned items from preferences so storage is ready before the first load.
        loadData();
    }

    /**
     * Equips and records a bought item, then shows its ghost.
     *
     * @param item
     * @param color
     */
    private void addItem(Item item, int color) {
        helper.equipItem(category, item.index, color);
        saveItem(item.index, color);
        game.playSound(assets.buy_itemS, 0.5f);
        // The ghost rises from promptSlot, the slot the prompt was opened for; in the colour view
        // the color argument tints it.
        ghosts.add(new Ghost(this, promptSlot, item.texture, color));
        // Refreshes the flags so the equipped badge moves to the new item.
        checkForEquippedItems();

    }

    /**
     * Purchase item that CAN be added to inventory multiple times. - I.e food
     * (can be bought multiple times).
     *
     * @param item
     * @param clickedSlot
     */
    private void buyConsumable(Item item, int clickedSlot) {
        // Consumables skip the prompt. With too few coins nothing happens, and diamonds are not an
        // option.
        if (game.coins >= item.price) {
            game.coins -= item.price;
            game.playSound(assets.buy_itemS, 0.5f);

            // Helper raises the stored quantity; checkForEquippedItems then reloads it so the
            // count on the shelf updates.
            helper.addConsumableItem(category, item.index);
            ghosts.add(new Ghost(this, clickedSlot, item.texture, 0));

            checkForEquippedItems();
        }
    }

    /**
     * Buys the special food for the aquarium
     */
    private void buyFishFood(int clickedSlot) {
        // Fish food costs 150 coins and is sold only while the supply is below 40. It always
        // refills to 40, which draw shows as 100 percent; 30 would show 75 percent.
        if (game.coins >= 150) {
            if (game.aquarium.foodSupply < 40) {
                game.coins -= 150;
                game.aquarium.foodSupply = 40;
                // Slot 3 of this menu is an icon, not an item, so the ghost uses the menu icon.
                ghosts.add(new Ghost(this, clickedSlot, catTexture[category][clickedSlot], 0));
            }
        }
    }

    /**
     * For buying an item. Returns false if player
     * doesn't have enough resource to buy desired item. Returns true if
     * bought.
     *
     * @param useCoins True if user is using coins. False if using diamonds.
     */
    private boolean buyItem(Item item, int index, boolean useCoins) {
        // Compares the chosen balance with the prices stored when the prompt opened, not with
        // item.price. The index argument is forwarded to addItem as the colour.
        if (useCoins ? game.coins < coinPrice : game.diamonds < diamondPrice) {
            return false;
        } else {
            if (useCoins) {
                game.coins -= coinPrice;
            } else {
                game.diamonds -= diamondPrice;
                // Only diamond purchases are reported to analytics, tagged with the category id.
                communicator.sendAnalyticsData("Diamond Purchase", "Shop; Category: " + category);
            }
            addItem(item, index);
            return true;
        }
    }

    private void changeCategory(int category) {
        // Clears items and ghosts first, so nothing from the previous view remains drawn.
        itemArray.clear();
        ghosts.clear();

        // Menus, the colour view and categories without textures all stay at one page.
        maxPages = 1;

        // Only main categories update subCategory, so opening a sub-category keeps the parent.
        if (Tools.arrayContainsValue(SUB_CATEGORIES, category)) {
            subCategory = category;    // Used so moy knows the catagory
            // choice
        }

        //^^^^^^^^^Ask to colour item^^^^^^^^
        if (category == COLORED_ITEM) {
            // The colour view keeps this.category and leaves itemArray empty; getCorrectItem maps
            // every slot to coloredItem.
            coloredItem = itemToBeColored;
        } else {
            coloredItem = null;

            //_____Change category______
            if (category != this.category) {
                // prevCat changes only on a real change. Returning from the colour view through
                // transition.start(category) therefore keeps the menu the list was opened from.
                prevCat = this.category;
                this.category = category;
            }
            // Return if the category has no item textures
            //=============================================
            TextureRegion[] textures = helper.getItemTextures(this.category);
            // Without textures, itemArray stays empty and maxPages stays 1.
            if (textures == null) {
                return;
            }

            // Item.index keeps the atlas position, so after sorting it remains the key for Helper
            // lookups and storage.
            for (int i = 0; i < textures.length; i++) {
                itemArray.add(new Item(this, i, textures[i]));
            }
            // Sort items from lowest price to highest
            sortItemsByPrice();

            // For example, 10 textures give ceil(10 / 9) = 2 pages.
            maxPages = MathUtils.ceil(textures.length / 9f);
            checkForEquippedItems();
        }
    }

    /**
     * Reloads the equipped flag, colour, quantity and level requirement from Helper for every
     * listed item and the colour-view item.
     */
    private void checkForEquippedItems() {
        for (int i = 0; i < itemArray.size; i++) {
            itemArray.get(i).checkIfEquipped();
        }
        if (coloredItem != null) {
            coloredItem.checkIfEquipped();
        }
    }

    private void clickedOnGem(int clickedSlot) {
        // Gem slots beyond IABItem.ITEMS are ignored; the slot number is the purchase index.
        if (clickedSlot < IABItem.ITEMS.length) {
            communicator.purchaseItem(clickedSlot);
        }
    }

    private void clickedOnSlot(int slot) {
        // In a menu the bound is the icon count. In an item list it is the item count, while the
        // colour view accepts all nine slots.
        if (mainOrSubMenu() && slot >= catTexture[category].length) {
            return;
        }
        if (!mainOrSubMenu() && coloredItem == null && slot >= itemArray.size) {
            return;
        }
        // No taps are taken while a transition runs, so a second category change cannot start
        // mid-way.
        if (transition.active()) {
            return;
        }
        if (category == Category.category_0) { // Main menu: open the chosen category
            // Slot 0 opens category 1, slot 1 category 2, and so on.
            transition.start(slot + 1);
            return;
        }
        if (category == Category.category_8) {
            clickedOnGem(slot);
            return;
        }
        // The fish-food slot is checked before the sub-category branch, so this icon buys food
        // instead of opening a sub-category.
        if (category == Category.category_7 && slot == 3) {
            buyFishFood(slot);
            return;
        }
        if (subCategory()) {
            // For example, category 7 at slot 4 opens 74, AQUARIUM_SAND.
            transition.start(category * 10 + slot);
            return;
        }
        // Anything left is an item list or the colour view.
        clickedOnItem(slot);
    }

    private boolean coloredItem(int index) {
        // True only in a colour-capable category, outside the colour view, for an index Helper
        // lists as coloured; inside the colour view, taps go to equip or purchase instead.
        return (Tools.arrayContainsValue(COLORED_CATEGORIES, category) && coloredItem == null) ? Tools.arrayContainsValue(helper.getColoredItemsArray(category), index) : false;
    }

    private boolean consumablesCategory() {
        return Tools.arrayContainsValue(CONSUMABLE_CATEGORIES, category);
    }

    private void drawColoredItem(int color, float x, float y) {
        // color is the slot number, used as the row of the category's colour scheme; white is
        // restored afterwards.
        setItemColor(color, 1);
        drawItem(coloredItem.texture, x, y);
        spriteBatch.setColor(1, 1, 1, 1);
    }

    /**
     * Overlays the nine hit rectangles in translucent red in the 480 by 800 space, to compare them
     * with the drawn shelves.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);    // Enable transparency
        debug.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < 9; i++) {
            debug.rect(slotRect[i].x,
                    slotRect[i].y,
                    slotRect[i].width,
                    slotRect[i].height);
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);    // Disable
    }

    private void drawItem(TextureRegion texture, float x, float y) {
        // The texture is scaled to fit a 135 by 140 box. x is its horizontal centre and y its
        // bottom, and the origin is bottom-centre, so scaling keeps it standing on the shelf.
        float scale = Tools.getTextureScale(texture, 135, 140);
        spriteBatch.draw(
                texture,
                x - assets.w(texture) / 2f,
                y,
                assets.w(texture) / 2f,
                0,
                assets.w(texture),
                assets.h(texture),
                scale,
                scale,
                0);
    }

    private void drawPageDot() {
        if (maxPages >= 2) {
            for (int index = 0; index < maxPages; index++) {
                // Distance of menuPos from this page, in units of 260 pixels. The current page's
                // dot gets 0.3 + 0.7 * (1 - dst): 1.0 when aligned, about 0.35 when 240 pixels
                // away. Other dots stay at 0.3.
                float dst = Math.abs(index * -480 - menuPos) / 260;
                float alpha =
                        (1 - dst)
                                * 0.7f;
                alpha += 0.3f;
                spriteBatch.setColor(1, 1, 1, page == index ? alpha : 0.3f);
                // Dots are 40 pixels apart and centred on x 240; with three pages the offsets are
                // -40, 0 and 40.
                spriteBatch.draw(assets.pageDotR,
                        MathUtils.round(240 - (assets.w(assets.pageDotR)
                                / 2f)
                                + index
                                * 40
                                - ((maxPages - 1) * 40) / 2),
                        7);
            }
            spriteBatch.setColor(Color.WHITE);
        }
    }

    private void drawScaledPriceText(String text, float x, float y) {
        // Longer strings are drawn smaller and lower: eight or more characters at 0.31, seven at
        // 0.36, shorter at 0.4.
        if (text.length() > 7) {
            drawString(text, x, y - 10, 0.31f);
        } else if (text.length() > 6) {
            drawString(text, x, y - 7, 0.36f);
        } else {
            drawString(text, x, y - 6, 0.4f);
        }
    }

    private void drawShortCuts() {
        // No shortcut on category 0. Elsewhere the icon depends on subCategory 4 to 7, the same
        // cases useShortcut handles; other values draw nothing.
        if (category == 0) {
            return;
        }

        switch (subCategory) {
            case 4:
                spriteBatch.draw(shortcutOutdoorR,
                        shortcutCirc.x - assets.w(shortcutOutdoorR) / 2f,
                        shortcutCirc.y - assets.h(shortcutOutdoorR) / 2f);
                break;
            case 5:
                spriteBatch.draw(shortcutGardenR,
                        shortcutCirc.x - assets.w(shortcutGardenR) / 2f,
                        shortcutCirc.y - assets.h(shortcutGardenR) / 2f);
                break;
            case 6:
                spriteBatch.draw(shortcutPlayroomR,
                        shortcutCirc.x - assets.w(shortcutPlayroomR) / 2f,
                        shortcutCirc.y - assets.h(shortcutPlayroomR) / 2f);
                break;
            case 7:
                spriteBatch.draw(shortcutAquariumR,
                        shortcutCirc.x - assets.w(shortcutAquariumR) / 2f,
                        shortcutCirc.y - assets.h(shortcutAquariumR) / 2f);
                break;
        }
    }

    private void drawString(String string, float x, float y, float size) {
        // The font is shared, so scale and colour are set on every call. Text is centred in a
        // 120-pixel box around x, 12 pixels below y.
        assets.font.getData().setScale(size);
        assets.font.setColor(Color.WHITE);
        assets.font.draw(spriteBatch, string, x - 60, y - 12, 120, Align.center, false);
    }

    private Item getCorrectItem(int index) {
        // In the colour view every slot refers to the single coloured item.
        if (coloredItem != null) {
            return coloredItem;
        }
        return itemArray.get(index);
    }

    private boolean gotItem(int mainIndex, int color) {
        // Linear search for the exact triple in the current category. The colour view passes the
        // slot as colour; item lists pass 0.
        for (int i = 0; i < storage.size; i++) {
            int[] data = storage.get(i);
            if (data[0] == category && data[1] == mainIndex && data[2] == color) {
                return true;
            }
        }
        return false;
    }

    private void loadAssets() {
        // Only queues the files; updateAssets finishes loading over later frames, and
        // loadingAssets sends update there meanwhile.
        loadingAssets = true;
        Tools.setupMoyForLoadingScreen(game.moy);
        //^^^^^^^^^PACKER CALL^^^^^^^^
        manager.load("shop/items.atlas", TextureAtlas.class);
        manager.load("shop/shop.png", Texture.class);
    }

    private boolean mainOrSubMenu() {
        // True for the main menu and for any main category's sub-menu, where slots show catTexture
        // icons instead of items.
        return category == Category.category_0 || subCategory();
    }

    private boolean promptPurchase() {
        // Counts as open from the first frame of the slide-in until the slide-out ends.
        return promptTween.getX() > 0;
    }

    private void returnToLastCategory() {
        // Colour view goes back to its item list (same category), a sub-menu to the main menu, and
        // an item list to prevCat.
        if (coloredItem != null) {
            transition.start(category);
        } else if (subCategory()) {
            transition.start(0);
        } else {
            transition.start(prevCat);
        }
    }

    /**
     * Saves an items ownership permanently
     *
     * @param index : Unique item index
     * @param color : color of the texture
     */
    private void saveItem(int index, int color) {// Keeps track of ownership
        // Ownership lives only in memory until saveData writes storage to preferences.
        storage.add(new int[]{category, index, color});
    }

    private boolean subCategory() {
        // True when the shown category is a main category whose view is a sub-menu.
        return Tools.arrayContainsValue(SUB_CATEGORIES, category);
    }

    private void togglePromptPurchase() {
        // Read before the tween starts, so a closed prompt opens to 680 and an open one closes to
        // 0, in 0.6 seconds either way.
        final boolean open = promptPurchase();
        game.playSound(assets.changeRoomS, 1);

        Tween.to(promptTween, 0, 0.6f)
                .target(open ? 0 : 680)
                .setCallback(
                        new TweenCallback() {
                            @Override
                            public void onEvent(int type, BaseTween source) {
                                // Runs when the tween completes; after a close, this resets the
                                // pet's clothes so a preview does not remain.
                                if (!promptPurchase()) {
                                    game.moy.resetClothes();
                                }
                            }
                        })
                .ease(open ? TweenEquations.easeInBack : TweenEquations.easeOutBack)
                .start(main.tweenManager);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update returns true once everything is loaded; only then are the regions taken
        // from the atlas.
        if (manager.update()) {
            //^^^^^^^Assets::INSTANTIATED^^^^^^^^^
            TextureAtlas packer = manager.get("shop/items.atlas", TextureAtlas.class);
            backgroundR = new TextureRegion(manager.get("shop/shop.png", Texture.class), 0, 0, 480, 800);
            promptR = packer.findRegion("prompt");
            promptCoinsR = packer.findRegion("promptCoins");
            promptDeclineR = packer.findRegion("promptDecline");
            promptDiamondsR = packer.findRegion("promptDiamonds");
            promptNoCoinsR = packer.findRegion("promptNoCoins");
            promptNoDiamondsR = packer.findRegion("promptNoDiamonds");
            shelfR = packer.findRegion("shelf");
            // Shortcuts
            shortcutGardenR = packer.findRegion("shortcutGarden");
            shortcutAquariumR = packer.findRegion("shortcutAquarium");
            shortcutOutdoorR = packer.findRegion("shortcutOutdoor");
            shortcutPlayroomR = packer.findRegion("shortcutPlayroom");
            //
            tagR = packer.findRegion("tag");
            levelR = packer.findRegion("level");
            tagColoredR = packer.findRegion("tagColored");
            equippedR = packer.findRegion("equipped");
            //^^^^^^^^Catagory Icons^^^^^^^^^
            Tools.loadArray(packer, mainCatR, "mainCat");
            Tools.loadArray(packer, mainCat0SubR, "mainCat0Sub");
            Tools.loadArray(packer, mainCat1SubR, "mainCat1Sub");
            Tools.loadArray(packer, mainCat2SubR, "mainCat2Sub");
            Tools.loadArray(packer, mainCat3SubR, "mainCat3Sub");
            Tools.loadArray(packer, mainCat4SubR, "mainCat4Sub");
            Tools.loadArray(packer, mainCat5SubR, "mainCat5Sub");
            Tools.loadArray(packer, mainCat6SubR, "mainCat6Sub");
            Tools.loadArray(packer, mainCat7SubR, "mainCat7Sub");
            Tools.loadArray(packer, shopFishR, "shopFish");
            Tools.loadArray(packer, aqSandR, "aqSand");
            Tools.loadArray(packer, shopRoofR, "shopRoof");
            Tools.loadArray(packer, shopWallR, "shopWall");
            Tools.loadArray(packer, shopDecRightR, "shopDecRight");
            Tools.loadArray(packer, playroomWallR, "playroomWall");
            Tools.loadArray(packer, playroomFloorR, "playroomFloor");
            Tools.loadArray(packer, playroomCarpetR, "playroomCarpet");
            Tools.loadArray(packer, wallR, "wall");
            Tools.loadArray(packer, floorR, "floor");
            Tools.loadArray(packer, skinR, "skin");
            Tools.loadArray(packer, carpetR, "carpet");
            loadingAssets = false;
            // Gestures start working only from here, after loading.
            Gdx.input.setInputProcessor(detector);
            // A category requested through setLoadCustomCategory is used once; later loads open
            // category 0.
            if (loadCustomCategory) {
                changeCategory(customCategory);
                loadCustomCategory = false;
            } else {
                changeCategory(0);
            }
        }
    }

    private void updatePrompt() {
        if (promptPurchase()) {
            // Buttons respond only when the prompt is fully open, so taps during the slide are
            // ignored.
            if (justTouched && promptTween.getX() == 680) {
                if (promptCoinsCirc.contains(x, y)) {
                    // In the colour view the slot is also the colour; otherwise colour 0 is
                    // bought.
                    boolean colored = coloredItem != null;
                    // The prompt closes only if the purchase succeeds; with too few funds it stays
                    // open.
                    if (buyItem(getCorrectItem(promptSlot), colored ? promptSlot : 0, true)) {
                        togglePromptPurchase();
                    }
                } else if (promptDiamondsCirc.contains(x, y)) {
                    boolean colored = coloredItem != null;
                    if (buyItem(getCorrectItem(promptSlot), colored ? promptSlot : 0, false)) {
                        togglePromptPurchase();
                    }
                } else if (promptDeclineCirc.contains(x, y)) {
                    togglePromptPurchase();
                }
            }
            // Clothes preview: keep the pet's eyes moving while the prompt is open
            if (subCategory == 1) {
                game.moy.moveEyesRandomly(delta);
            }
        }
    }

    private void useShortcut() {
        // Sets the target room for the parent category and starts the room-to-room transition;
        // other subCategory values do nothing.
        switch (subCategory) {
            case 4:
                game.roomToLoad = game.outdoor;
                game.roomTransition.start(Game.ROOM_TO_ROOM);
                break;
            case 5:
                game.roomToLoad = game.garden;
                game.roomTransition.start(Game.ROOM_TO_ROOM);
                break;
            case 6:
                game.roomToLoad = game.playroom;
                game.roomTransition.start(Game.ROOM_TO_ROOM);
                break;
            case 7:
                game.roomToLoad = game.aquarium;
                game.roomTransition.start(Game.ROOM_TO_ROOM);
                break;
        }
    }

    //================================================================
    public void boughtItem(String id) {
        // Maps the product id to a diamond amount; an unmatched id adds none.
        if (id.equals("diamonds0")) {
            game.diamonds += 5;
        } else if (id.equals("diamonds1")) {
            game.diamonds += 10;
        } else if (id.equals("diamonds2")) {
            game.diamonds += 20;
        } else if (id.equals("diamonds3")) {
            game.diamonds += 30;
        } else if (id.equals("diamonds4")) {
            game.diamonds += 50;
        } else if (id.equals("diamonds5")) {
            game.diamonds += 250;
        }

        // Set on every call, whichever id was bought.
        game.removedAds = true;
    }

    public void clickedOnItem(int slot) {
        // Level checks use getCorrectItem, so in the colour view the coloured item's level applies
        // to every slot.
        boolean unlocked = game.stats.level >= getCorrectItem(slot).levelReq;
        int itemIndex = getCorrectItem(slot).index;
        // For example, tapping slot 5 in the colour view checks and buys colour 5; in a normal
        // list the colour is 0.
        int color = coloredItem == null ? 0 : slot;     // Retains color in item
        if (unlocked) {
            // Consumables skip ownership and the prompt; each tap buys one.
            if (consumablesCategory()) {
                buyConsumable(itemArray.get(slot), slot);
            } else {
                if (coloredItem(itemIndex)) {
                    // itemToBeColored is set in the same frame, before the transition reports done
                    // and changeCategory reads it.
                    transition.start(COLORED_ITEM);
                    itemToBeColored = itemArray.get(slot);
                } else if (gotItem(itemIndex, color)) {
                    // An owned item is equipped again at no cost.
                    helper.equipItem(category, itemIndex, color);
                    checkForEquippedItems();
                } else {
                    //^^^^^USER WANTS TO PURCHASE HERE^^^^^^
                    previewMoy = subCategory == CLOTHES;
                    if (previewMoy) {
                        helper.setMoyPreviewClothes(category, itemIndex, color);
                    }
                    promptSlot = slot;
                    // Diamond price is derived from the coin price
                    int coinPrice = getCorrectItem(slot).price;
                    // One diamond per whole thousand coins, at least 1: 2500 coins cost 2
                    // diamonds, 800 coins cost 1.
                    diamondPrice = Math.max(1, MathUtils.floor(coinPrice / 1000f));
                    this.coinPrice = coinPrice;
                    //
                    togglePromptPurchase();
                }

            }
        }
    }

    @Override
    public void dispose() {
        // Detaches the gesture detector so it stops receiving input.
        Gdx.input.setInputProcessor(null);
        manager.clear();
    }

    @Override
    public void draw() {
        spriteBatch.begin();
        // Blending is off for the opaque background pages, then turned back on for everything
        // else.
        spriteBatch.disableBlending();
        for (int page = 0; page < maxPages; page++) {
            spriteBatch.draw(backgroundR, menuPos + page * 480, 0);
        }
        spriteBatch.enableBlending();
        drawPageDot();
        //^^^^^^DRAW SHELVES^^^^^^
        for (int page = 0; page < maxPages; page++) {
            for (int y = 0; y < 3; y++) {
                // Three shelves per page, at y 424, 224 and 24.
                spriteBatch.draw(shelfR, menuPos + page * 480, 424 - y * 200);
            }
        }
        // Ghosts are drawn before the items, so they appear behind them.
        for (Ghost ghost : ghosts) {
            ghost.draw();
        }

        // count runs across all pages, so it equals the slot index page * 9 + cell used by
        // clickedOnSlot.
        int count = 0;
        for (int page = 0; page < maxPages; page++) {
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    // Item centre; page 1, column 2 gives 80 + 320 + 480 = 880, before menuPos is
                    // added.
                    float itemX = 80 + 160 * x + page * 480 + menuPos;
                    float itemY = 490 - 200 * y;
                    if (mainOrSubMenu()) {
                        if (count < catTexture[category].length) {
                            drawItem(catTexture[category][count], itemX, itemY);
                        }
                        if (category == Category.category_8 && count < IABItem.ITEMS.length) {
                            drawItem(tagR, itemX, itemY - 52);
                            // Store listing prices are used when fetched; otherwise the backup
                            // labels.
                            if (iabListingDetails != null && count < iabListingDetails.length) {
                                drawScaledPriceText(iabListingDetails[count], itemX, itemY);
                            }
                            if (iabListingDetails == null && count < iabBackup.length) {
                                drawScaledPriceText(iabBackup[count], itemX, itemY);
                            }
                        } else if (category == Category.category_7 && count == 3) {    // FISH FOOD
                            drawString(
                                    String.valueOf(Math.round(game.aquarium.foodSupply / 40f * 100)) + "%",
                                    itemX + 4, itemY + 120, 0.4f);
                            drawItem(tagR, itemX, itemY - 52);
                            String txt = Integer.toString(150);
                            drawString(txt, itemX, itemY, 0.5f);
                        }
                    } else {
                        // Colour view: the same item in nine tints, with count as the colour
                        // index.
                        if (coloredItem != null) {
                            drawColoredItem(count, itemX, itemY);
                            drawItem(tagR, itemX, itemY - 52);
                            // An owned colour shows the equipped badge only when it is the
                            // equipped colour; an unowned colour shows the price.
                            if (gotItem(coloredItem.index, count)) {
                                if (coloredItem.equipped
                                        && count == coloredItem.color) {
                                    drawItem(equippedR, itemX, itemY - 42);
                                }
                            } else {
                                String txt = Integer.toString(coloredItem.price);
                                drawString(txt, itemX, itemY, 0.5f);
                            }
                        } else {
                            if (count < itemArray.size) {
                                Item item = itemArray.get(count);
                                boolean unlocked = game.stats.level >= item.levelReq;
                                // Locked items are drawn at 0.6 alpha and show the required level
                                // instead of a price.
                                if (!unlocked) {
                                    spriteBatch.setColor(1, 1, 1, 0.6f);
                                }
                                drawItem(itemArray.get(count).texture, itemX, itemY);
                                spriteBatch.setColor(Color.WHITE);
                                if (!unlocked) {
                                    drawItem(levelR, itemX, itemY - 58);
                                    assets.font.setColor(0.666667f, 0.529412f, 0.870588f, 1);
                                    assets.font.getData().setScale(0.45f);
                                    String levelReq = Integer.toString(item.levelReq);
                                    assets.font.draw(
                                            spriteBatch, levelReq, itemX - 60, (itemY + 42) - 58, 120, 1, false);
                                    assets.font.setColor(Color.WHITE);
                                } else {
                                    // Colour-capable items show the coloured tag without a price,
                                    // since the price appears per colour in the picker.
                                    if (coloredItem(item.index)) {
                                        drawItem(tagColoredR, itemX, itemY - 52);
                                    } else {
                                        drawItem(tagR, itemX, itemY - 52);
                                        // Consumables always show their price because they can be
                                        // bought again.
                                        if (gotItem(item.index, 0) && !consumablesCategory()) {
                                            if (item.equipped) {
                                                drawItem(equippedR, itemX, itemY - 42);
                                            }
                                        } else {
                                            String txt = Integer.toString(itemArray.get(count).price);
                                            drawString(txt, itemX, itemY, 0.5f);
                                        }
                                    }
                                }
                                if (consumablesCategory()) {
                                    if (item.quantity > 0) {
                                        drawString(Integer.toString(item.quantity), itemX + 24, itemY + 34, 0.4f);
                                    }
                                }
                            }
                        }
                    }
                    count += 1;
                }
            }
        }
        // Exit is always drawn; return is hidden on the main menu, where update ignores it.
        spriteBatch.draw(assets.button_exitR, exitCirc.x - assets.w(assets.button_exitR) / 2f,
                exitCirc.y - assets.h(assets.button_exitR) / 2f);
        if (category != 0) {
            spriteBatch.draw(assets.button_returnR, returnCirc.x - assets.w(assets.button_returnR) / 2f,
                    returnCirc.y - assets.h(assets.button_returnR) / 2f);
        }
        drawShortCuts();
        // Draw coins
        game.drawCoins(0, 164, true);

        if (promptPurchase()) {
            // The offset is -680 when closed and 0 when open, so the prompt slides up into place
            // while the backdrop darkens to 0.5 alpha.
            float promptX = promptTween.getX() - 680;

            spriteBatch.setColor(1, 1, 1, promptTween.getX() / 680 * 0.5f);
            spriteBatch.draw(assets.blackR, 0, 0, 480, 800);
            spriteBatch.setColor(Color.WHITE);

            main.drawTexture(promptR, 240, 350 + promptX, false, false, 1, 0);
            // Button for purchase with coins
            main.drawTexture(
                    game.coins >= coinPrice ? promptCoinsR : promptNoCoinsR, promptCoinsCirc.x, promptCoinsCirc.y + promptX, false, false, 1f, 0);
            // Button for purchase with diamonds
            main.drawTexture(
                    game.diamonds >= diamondPrice ? promptDiamondsR : promptNoDiamondsR,
                    promptDiamondsCirc.x,
                    promptDiamondsCirc.y + promptX,
                    false,
                    false,
                    1f,
                    0);
            assets.font.getData().setScale(0.45f);
            assets.font.setColor(Color.WHITE);
            assets.font.draw(spriteBatch, Integer.toString(coinPrice), 240 + 9, promptX + 311, 240 - 110, Align.center, false);
            assets.font.draw(
                    spriteBatch, Integer.toString(diamondPrice), 104, promptX + 311, 240 - 110, 1, false);
            // The prompt shows the pet in its preview clothes, the tinted coloured item, or the
            // plain item from promptSlot.
            if (previewMoy) {
                game.moy.draw(240, 350 + 12 + promptX, delta);
            } else if (coloredItem != null) {
                setItemColor(promptSlot, 1);
                main.drawTexture(coloredItem.texture, 240, 450 + promptX - 35, false, false, Tools.getTextureScale(coloredItem.texture, 200, 170), 0);
                spriteBatch.setColor(Color.WHITE);
            } else {
                main.drawTexture(itemArray.get(promptSlot).texture, 240, 350 + 55 + promptX, false, false, Tools.getTextureScale(itemArray.get(promptSlot).texture, 180, 160), 0);
            }
        }
        spriteBatch.end();
        // Drawn after the batch ends, on top of the whole shop.
        transition.draw();
    }

    public void leave() {
        game.roomTransition.start(Game.ROOM_TO_GAME);
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void load() {
        // Claims the current room, resets scrolling to page 0 and starts loading; the store
        // listing is requested only while none is held.
        game.main.setOrientation(true);
        game.room = this;
        menuPos = 0;
        loadAssets();
        /*
         * Ask IAB to give us the prices for each item.
         */
        if (iabListingDetails == null) {
            iabListingDetails = communicator.getListingDetails();
        }
    }

    void loadData() {
        // Starter items are added only when no save exists. For example, the main room wall is
        // owned at index 8 and the playroom floor and carpet with their initial colours.
        if (!prefs.contains("storageSize")) {
            storage.add(new int[]{CLOTHES_PUPIL, 0, 0});// Pupils
            storage.add(new int[]{CLOTHES_SKIN, 0, 0});    // Skins
            storage.add(new int[]{AQUARIUM_DEC_LEFT, 0, 0});// Aquarium Left Dec.
            storage.add(new int[]{AQUARIUM_DEC_RIGHT, 0, 0});// Aquarium Right Dec.
            storage.add(new int[]{AQUARIUM_SAND, 0, 0});// Aquarium Sand
            storage.add(new int[]{OUTDOOR_ROOF, 0, 0});// Outdoor Roof
            storage.add(new int[]{OUTDOOR_WALL, 0, 0});// Outdoor Wall
            storage.add(new int[]{OUTDOOR_WINDOW, 0, 0});// Outdoor Window
            storage.add(new int[]{OUTDOOR_DOOR, 0, 0});// Outdoor Door
            storage.add(new int[]{OUTDOOR_BALL, 0, 0});// Outdoor Ball
            storage.add(new int[]{OUTDOOR_DEC_RIGHT, 0, 0});// Outdoor Right Dec.
            storage.add(new int[]{OUTDOOR_DEC_LEFT, 0, 0});// Outdoor Left Dec.
            storage.add(new int[]{PLAYROOM_WALL, 0, 0});// Playroom Wall
            storage.add(new int[]{PLAYROOM_FLOOR, 0, Playroom.INITIAL_FLOOR_COLOR});// Playroom Floor
            storage.add(new int[]{PLAYROOM_CARPET, 0, Playroom.INITIAL_CARPET_COLOR});// Playroom Carpet
            storage.add(new int[]{PLAYROOM_DEC_LEFT, 0, 0});// Playroom Dec. Left
            storage.add(new int[]{PLAYROOM_DEC_RIGHT, 0, 0});// Playroom Dec. Right
            storage.add(new int[]{PLAYROOM_BALL, 0, 0});// Playroom Ball
            storage.add(new int[]{MAINROOM_WALL, 8, 0});// Main Room Wall
            storage.add(new int[]{MAINROOM_FLOOR, 0, 0});// Main Room Floor
        }
        // On a first run the missing key reads as 0, so only the defaults load. Each saved entry
        // must hold three comma-separated integers.
        for (int i = 0; i < prefs.getInteger("storageSize"); i++) {
            String[] chunk = prefs.getString("storage" + i).split(",", 0);
            int category = Integer.parseInt(chunk[0]);
            int index = Integer.parseInt(chunk[1]);
            int color = Integer.parseInt(chunk[2]);
            storage.add(new int[]{category, index, color});
        }
    }

    /**
     * Writes the count and one comma-separated triple per entry, in the format loadData parses.
     */
    public void saveData() {
        // Save the size
        prefs.putInteger("storageSize", storage.size);
        // Save the storage array
        for (int i = 0; i < storage.size; i++) {
            int[] items = storage.get(i);
            prefs.putString("storage" + i,
                    Integer.toString(items[0])
                            + ","
                            + Integer.toString(items[1])
                            + ","
                            + Integer.toString(items[2]));
        }
    }

    void setItemColor(int index, float alpha) {
        // Scheme values are 0 to 255 and are divided down for the batch; for example, {255, 0, 0}
        // becomes 1, 0, 0. index selects the row.
        float[][] colorArray = helper.getColorScheme(category);
        // With no scheme, only a message is printed and the batch keeps its current colour.
        if (colorArray == null) {
            System.out.println(" ** COLOR ERROR ** "
                    + "Unable to retrieve colorScheme, check shop.Helper class and COLORED_CATEGORIES array");
        } else {
            spriteBatch.setColor(colorArray[index][0] / 255, colorArray[index][1] / 255, colorArray[index][2] / 255, alpha);
        }
    }

    /**
     * Tells shop, before it is loaded, to automatically load a certain category
     * before any action occurs.
     *
     * @param customCategory
     */
    public void setLoadCustomCategory(int customCategory) {
        // Must be called before loading shop instance.
        loadCustomCategory = true;
        // The flag is read and cleared in updateAssets once loading finishes.
        this.customCategory = customCategory;
    }

    void sortItemsByPrice() {
        sorter.sort(itemArray, new Comparator<Item>() {
            @Override
            public int compare(Item item, Item item2) {

                // The level requirement outweighs the price: level 2 at 500 coins gives 200500 and
                // sorts after level 1 at 90000 coins (190000).
                return ((item.price + item.levelReq * 100000) - (item2.price + item2.levelReq * 100000));

            }
        });
    }

    boolean swipeMenuActive() {
        // Swiping works only with several pages and no prompt, tutorial or transition active.
        return !promptPurchase() && maxPages > 1 && !game.tutorial.active && !transition.active();
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = game.main.isTouched;
        justTouched = game.main.justTouched;
        x = game.main.x;
        y = game.main.y;
        // Until loading ends, only updateAssets runs.
        if (!loadingAssets) {
            // Update
            transition.update(delta);

            updateSwipe();

            updatePrompt();
            updateGhostItems(delta);
            // Keyboard Listener
            if (Gdx.input.isKeyPressed(Keys.BACK) && (!transition.active() && (promptTween.getX() == 0 || promptTween.getX() == 680))) {
                if (category == Category.category_0) {
                    leave();
                } else {
                    if (promptPurchase()) {
                        togglePromptPurchase();
                    } else {
                        // Return back to menu
                        returnToLastCategory();
                    }
                }
            }
            // Touch Listener
            if (!justTouched) {
                // The checks that follow stop touches from reaching buttons or slots while the
                // prompt is open or a transition runs.
                return;
            }
            if (promptPurchase()) {
                return;
            }
            if (transition.active()) {
                return;
            }
            // Button checks come before the slot scan; return and shortcut are ignored on the main
            // menu.
            if (exitCirc.contains(x, y)) {
                leave();
            } else if (category != Category.category_0 && returnCirc.contains(x, y)) {
                returnToLastCategory();
            } else if (category != Category.category_0 && shortcutCirc.contains(x, y)) {
                useShortcut();
            }
            // Interact with menu items ONLY if only 1 page is loaded
            if (maxPages != 1) {
                return;
            }
            for (int i = 0; i < slotRect.length; i++) {
                if (slotRect[i].contains(x, y)) {
                    // With a single page, page is 0, so the slot index is the cell index.
                    clickedOnSlot(page * 9 + i);
                    break;
                }
            }
        } else {
            updateAssets();
        }
    }

    public void updateGhostItems(float delta) {
        // Only update ghosts if the promptPurchase tween is NOT up
        if (promptTween.getX() <= 200) {
            // Iterates backwards so removing a ghost does not skip the next one.
            for (int i = ghosts.size - 1; i >= 0; i--) {
                Ghost ghost = ghosts.get(i);
                ghost.update(delta);
                if (ghost.alpha <= 0) {
                    ghosts.removeIndex(i);
                }
            }
        }
    }

    void updateSwipe() {
        // Slow flings do not move the menu; they only keep decaying.
        if (flingVel > 3.5f || flingVel < -3.5f) {
            menuPos += flingVel;
        }
        // Decay per frame: a fling of 40 falls to about 3.2 after 35 frames, below the 3.5
        // threshold.
        flingVel *= 0.93f;
        // Clamping also stops the fling, so the menu does not keep pushing against an edge.
        if (menuPos > 0) {
            menuPos = 0;
            flingVel = 0;
        }
        if (menuPos < (maxPages - 1) * -480) {
            menuPos = (maxPages - 1) * -480;
            flingVel = 0;
        }
        int page = -1;
        float len = 999;
        // Picks the nearest of the first four page positions.
        for (int i = 0; i < 4; i++) {
            if (Math.abs(menuPos - i * -480) < len) {
                len = Math.abs(menuPos - i * -480);
                page = i;
            }
        }
        this.page = page;
        // Snaps to the nearest page when swiping is inactive, or when the finger is up and the
        // fling is slow.
        if (!swipeMenuActive() || (!isTouched && flingVel >= -3.5f && flingVel <= 3.5f)) {
            float position = page * -480;
            if (menuPos > position) {
                // Speed is 90 * (distance / 20 + 0.1) pixels per second; 200 pixels away gives
                // about 909. The extra check stops it overshooting.
                menuPos -= (300 * 0.3f * (Math.abs(position - menuPos) / 20f + 0.1f)) * delta;
                if (menuPos < position) {
                    menuPos = position;
                }
            } else if (menuPos < position) {
                menuPos += (300 * 0.3f * (Math.abs(position - menuPos) / 20f + 0.1f)) * delta;
                if (menuPos > position) {
                    menuPos = position;
                }
            }
        }
    }

    /**
     * A fading copy of a bought item that rises from its slot; the shop removes it once alpha
     * reaches 0.
     */
    class Ghost {
        TextureRegion texture;
        float posX, posY;
        float alpha;
        boolean setColor;
        int color;

        Ghost(Shop shop, int slot, TextureRegion texture, int color) {
            this.texture = texture;
            this.color = color;
            // Ghosts created in the colour view are tinted with their colour index.
            if (shop.coloredItem != null) {
                setColor = true;
            }
            // Same slot-to-position layout as draw; slot 13 is page 1, cell 4, row 1, giving (720,
            // 290).
            int page = MathUtils.floor(slot / 9f);
            int which = slot % 9;
            int row = MathUtils.floor(which / 3f);

            if (which < 3) {
            } else if (which < 6) {
                which -= 3;
            } else {
                which -= 6;
            }

            this.posX = 80 + 160 * which + page * 480;
            this.posY = 490 - 200 * row;
            // Starting above 1 keeps the ghost fully opaque for half a second, because draw clamps
            // alpha, before it fades out over the next second.
            alpha = 1.5f;
        }

        void draw() {
            if (setColor) {
                setItemColor(color, MathUtils.clamp(alpha, 0, 1));
            } else {
                spriteBatch.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
            }
            // Stored positions exclude scrolling, so menuPos is added at draw time and the ghost
            // moves with the shelves.
            drawItem(texture, posX + menuPos, posY);
            spriteBatch.setColor(1, 1, 1, 1);
        }

        void update(float delta) {
            // Rises 40 pixels per second while alpha falls by one per second.
            posY += 40 * delta;
            alpha -= delta;
        }
    }

    /**
     * A shelf entry. index is its atlas position and the key for Helper and storage.
     */
    class Item {
        TextureRegion texture;
        boolean equipped;
        int index;
        int price;
        int color;
        int quantity;
        int levelReq;

        Item(Shop shop, int index, TextureRegion texture) {
            this.index = index;
            this.texture = texture;
            // The price is read only at construction; the other fields are refreshed by
            // checkIfEquipped.
            this.price = shop.helper.getItemPrice(shop.category, index);
            checkIfEquipped();
        }

        void checkIfEquipped() {
            // All four values come from Helper for the current category, so this is called again
            // after every purchase or equip.
            equipped = helper.checkIfEquipped(category, index);
            color = helper.getItemColor(category, index);
            quantity = helper.getQuantity(category, index);
            levelReq = helper.getLevelReq(category, index);
        }
    }

    //===========MAIN CAT_7 SUB ITEMS=========
    public TextureRegion[] shopFishR;
    /**
     * Item texture arrays, allocated in the constructor with lengths from Prices and filled from
     * the atlas in updateAssets.
     */
    public TextureRegion[] aqSandR;
    public TextureRegion[] shopRoofR;
    public TextureRegion[] shopWallR;
    public TextureRegion[] shopDecRightR;
    public TextureRegion[] playroomWallR;
    public TextureRegion[] playroomFloorR;
    public TextureRegion[] playroomCarpetR;
    public TextureRegion[] wallR;
    public TextureRegion[] floorR;
    public TextureRegion[] skinR;
    public TextureRegion[] carpetR;
    //===============================================
    // Communication
    String[] iabListingDetails;
    /**
     * Becomes the input processor when loading finishes and is removed in dispose and leave.
     */
    GestureDetector detector;
}
