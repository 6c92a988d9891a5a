/*
 * Translates integer shop category codes into the game state, tables and textures each kind of
 * item uses. Every public method switches on a category code: clothing codes (10–15) touch
 * game.moy, 20–24 touch game.mainRoom, 40–46 game.outdoor, 60–65 game.playroom, 71–74
 * game.aquarium, and food, fish and garden codes go to the rooms that store consumables. Lookup
 * methods use the item id directly as an index into the per-category arrays in Prices, Level and
 * Colored. The colour-group arrays below work together with Shop.COLORED_CATEGORIES so that
 * getColorScheme can pick a palette.
 */
package com.briladex.mypet.utils.shop;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briladex.mypet.Game;
import com.briladex.mypet.misc.Colors;
import com.briladex.mypet.rooms.Shop;
import com.briladex.mypet.utils.BaseClass;
import com.briladex.mypet.utils.Tools;

/**
 * Holds no state of its own beyond the static code groups; the game and assets fields it reads
 * come from BaseClass, so every call works on the live game objects rather than on a copy.
 */
public class Helper extends BaseClass {

    // Shop category codes grouped by the colour palette they use
    static int[] CLR_SCHEME_CLOTHES = new int[]{10, 12};
    /**
     * Beard (15) shares the hat palette, so beard and hat colour indices point into the same
     * Colors.HAT table.
     */
    static int[] CLR_SCHEME_HAT = new int[]{11, 15};
    /**
     * Groups playroom wall and carpet (60, 62) with main-room wall and carpet (20, 22), so all
     * four are offered colours from Colors.WALL.
     */
    static int[] CLR_SCHEME_WALL = new int[]{60, 62, 20, 22};
    /**
     * Playroom floor (61) and main-room floor (21) share Colors.FLOOR.
     */
    static int[] CLR_SCHEME_FLOOR = new int[]{61, 21};
    /**
     * Only passed to Tools.arrayContainsValue in this class, so the order of the four codes has no
     * effect.
     */
    static int[] FOOD_CATEGORIES = new int[]{31, 33, 32, 30};


    public Helper(Game game) {
        super(game);
    }

    /**
     * Adds one bought consumable to whichever room stores it: food codes go to mainRoom.addFood
     * with the category passed through unchanged, fish (70) go to the aquarium, and garden codes
     * 50, 51 and 52 become garden slots 0, 1 and 2. Any other code is silently ignored.
     */
    public void addConsumableItem(int category, int itemId) {
        if (Tools.arrayContainsValue(FOOD_CATEGORIES, category)) {
            game.mainRoom.addFood(category, itemId);
        }
        // The food test above is not an else branch, but no food code matches a case here, so an
        // item is never added twice.
        switch (category) {
            case 70:
                game.aquarium.addFish(itemId);
                break;
            // The garden slot mapping 50→0, 51→1, 52→2 must stay in step with the one in
            // getQuantity, or bought items would be counted under a different slot.
            case 50:
                game.garden.addItem(0, itemId);
                break;
            case 51:
                game.garden.addItem(1, itemId);
                break;
            case 52:
                game.garden.addItem(2, itemId);
                break;
        }

    }

    /**
     * Reports whether the slot for this category currently holds the given id; the stored colour
     * is never compared, so a shirt with id 4 counts as equipped whatever colour it has. Codes
     * with no slot here (food, fish, garden, 73) fall through and return false. Example: with
     * mainRoom.carpet == 3, checkIfEquipped(22, 3) returns true and checkIfEquipped(22, 5) returns
     * false.
     */
    public boolean checkIfEquipped(int category, int id) {
        switch (category) {
            case 10:
                if (game.moy.shirt == id) {
                    return true;
                }
                break;
            case 11:
                if (game.moy.hat == id) {
                    return true;
                }
                break;
            case 12:
                if (game.moy.glasses == id) {
                    return true;
                }
                break;
            case 13:
                if (game.moy.pupils == id) {
                    return true;
                }
                break;
            case 14:
                if (game.moy.skin == id) {
                    return true;
                }
                break;
            case 15:
                if (game.moy.beard == id) {
                    return true;
                }
                break;
            case 20:
                if (game.mainRoom.wall == id) {
                    return true;
                }
                break;
            case 21:
                if (game.mainRoom.floor == id) {
                    return true;
                }
                break;
            case 22:
                if (game.mainRoom.carpet == id) {
                    return true;
                }
                break;
            case 23:
                if (game.mainRoom.decLeft == id) {
                    return true;
                }
                break;
            case 24:
                if (game.mainRoom.decRight == id) {
                    return true;
                }
                break;
            case 40:
                if (game.outdoor.roof == id) {
                    return true;
                }
                break;
            case 41:
                if (game.outdoor.window == id) {
                    return true;
                }
                break;
            case 42:
                if (game.outdoor.door == id) {
                    return true;
                }
                break;
            case 43:
                if (game.outdoor.wall == id) {
                    return true;
                }
                break;
            case 44:
                if (game.outdoor.decRight == id) {
                    return true;
                }
                break;
            case 45:
                if (game.outdoor.decLeft == id) {
                    return true;
                }
                break;
            case 46:
                if (game.outdoor.ball == id) {
                    return true;
                }
                break;
            case 60:
                if (game.playroom.wall == id) {
                    return true;
                }
                break;
            case 61:
                if (game.playroom.floor == id) {
                    return true;
                }
                break;
            case 62:
                if (game.playroom.carpet == id) {
                    return true;
                }
                break;
            case 63:
                if (game.playroom.decLeft == id) {
                    return true;
                }
                break;
            case 64:
                if (game.playroom.decRight == id) {
                    return true;
                }
                break;
            case 65:
                if (game.playroom.ball == id) {
                    return true;
                }
                break;
            case 71:
                if (game.aquarium.decLeft == id) {
                    return true;
                }
                break;
            case 72:
                if (game.aquarium.decRight == id) {
                    return true;
                }
                break;
            case 74:
                if (game.aquarium.sand == id) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Writes the chosen item into the slot for the category; clr is ignored for codes that keep no
     * colour field. Clothing with a colour toggles only when both id and colour match, while most
     * room slots simply overwrite.
     */
    public void equipItem(int category, int id, int clr) {
        switch (category) {
            case 10:
                // Example: with shirt 4 in colour 2 worn, equipItem(10, 4, 2) sets shirt to -1
                // (nothing worn), but equipItem(10, 4, 5) keeps shirt 4 and switches its colour to
                // 5. The colour field is written even when the shirt is removed.
                game.moy.shirt = (game.moy.shirt == id && game.moy.shirtColor == clr) ? -1 : id;
                game.moy.shirtColor = clr;
                // Called only after both shirt and shirtColor have their new values, so it sees
                // the final state of this update.
                game.moy.equipDefaultShirt();
                break;
            case 11:
                game.moy.hat = (game.moy.hat == id && game.moy.hatColor == clr) ? -1 : id;
                game.moy.hatColor = clr;
                game.moy.equipDefaultHat();
                break;
            case 12:
                game.moy.glasses = (game.moy.glasses == id && game.moy.glassesColor == clr) ? -1 : id;
                game.moy.glassesColor = clr;
                game.moy.equipDefaultGlasses();
                break;
            case 13:
                // Pupils and skin are assigned outright and never set to -1, so the pet always
                // keeps some pupils and skin.
                game.moy.pupils = id;
                game.moy.equipDefaultPupils();
                break;
            case 14:
                game.moy.skin = id;
                game.moy.equipDefaultSkin();
                break;
            case 15:
                game.moy.beard = (game.moy.beard == id && game.moy.beardColor == clr) ? -1 : id;
                game.moy.beardColor = clr;
                game.moy.equipDefaultBeard();
                break;
            case 20:
                game.mainRoom.wall = id;
                break;
            case 21:
                game.mainRoom.floor = id;
                game.mainRoom.floorColor = clr;
                break;
            case 22:
                // The main-room carpet toggles on id alone: picking the worn carpet in a different
                // colour removes it rather than recolouring it, yet carpetColor still takes the
                // new value.
                game.mainRoom.carpet = (game.mainRoom.carpet == id) ? -1 : id;
                game.mainRoom.carpetColor = clr;
                break;
            case 23:
                // Main-room decorations toggle off when chosen again; the outdoor, playroom and
                // aquarium slots below only overwrite and can never be cleared here.
                game.mainRoom.decLeft = (game.mainRoom.decLeft == id) ? -1 : id;
                break;
            case 24:
                game.mainRoom.decRight = (game.mainRoom.decRight == id) ? -1 : id;
                break;
            case 40:
                game.outdoor.roof = id;
                break;
            case 41:
                game.outdoor.window = id;
                break;
            case 42:
                game.outdoor.door = id;
                break;
            case 43:
                game.outdoor.wall = id;
                break;
            case 44:
                game.outdoor.decRight = id;
                break;
            case 45:
                game.outdoor.decLeft = id;
                break;
            case 46:
                game.outdoor.ball = id;
                break;

            // The playroom wall, floor and carpet always store both id and colour, so choosing the
            // same item in a new colour recolours it instead of removing it.
            case 60:
                game.playroom.wall = id;
                game.playroom.wallColor = clr;
                break;
            case 61:
                game.playroom.floor = id;
                game.playroom.floorColor = clr;
                break;
            case 62:
                game.playroom.carpet = id;
                game.playroom.carpetColor = clr;
                break;
            case 63:
                game.playroom.decLeft = id;
                break;
            case 64:
                game.playroom.decRight = id;
                break;
            case 65:
                game.playroom.ball = id;
                break;
            case 71:
                game.aquarium.decLeft = id;
                break;
            case 72:
                game.aquarium.decRight = id;
                break;
            case 74:
                game.aquarium.sand = id;
                break;
        }
    }

    /**
     * Returns the palette a coloured category is drawn from, or null. The category must first
     * appear in Shop.COLORED_CATEGORIES; only then is it matched against the groups in order:
     * clothes, hat, wall, floor. Example: 15 is found in CLR_SCHEME_HAT, so the result is
     * Colors.HAT, provided the shop lists 15 as coloured. The returned array is the Colors field
     * itself, so callers share it with every other user.
     */
    public float[][] getColorScheme(int category) {
        if (Tools.arrayContainsValue(Shop.COLORED_CATEGORIES, category)) {
            if (Tools.arrayContainsValue(CLR_SCHEME_CLOTHES, category)) {
                return Colors.CLOTHES;
            } else if (Tools.arrayContainsValue(CLR_SCHEME_HAT, category)) {
                return Colors.HAT;
            } else if (Tools.arrayContainsValue(CLR_SCHEME_WALL, category)) {
                return Colors.WALL;
            } else if (Tools.arrayContainsValue(CLR_SCHEME_FLOOR, category)) {
                return Colors.FLOOR;
            }
        }
        // Reached by uncoloured codes and by coloured codes that belong to no group, so callers
        // must handle null.
        return null;
    }

    /**
     * Picks the Colored table for the nine categories that carry a colour, the same nine handled
     * by getItemColor; any other code returns null.
     */
    public int[] getColoredItemsArray(int category) {
        int[] array;
        switch (category) {
            case 10:
                array = Colored.SHIRT;
                break;
            case 11:
                array = Colored.HAT;
                break;
            case 12:
                array = Colored.GLASSES;
                break;
            case 15:
                array = Colored.BEARD;
                break;
            case 60:
                array = Colored.PLAYROOM_WALL;
                break;
            case 61:
                array = Colored.PLAYROOM_FLOOR;
                break;
            case 62:
                array = Colored.PLAYROOM_CARPET;
                break;
            case 21:
                array = Colored.MAINROOM_FLOOR;
                break;
            case 22:
                array = Colored.MAINROOM_CARPET;
                break;
            default:
                array = null;
                break;
        }
        return array;
    }

    /**
     * Reads the colour stored on the current slot for the category; the id argument is not used,
     * so the result is the worn item's colour whatever id is asked about. Categories without a
     * colour field return 0.
     */
    public int getItemColor(int category, int id) {
        int clr;
        switch (category) {
            case 10:
                clr = game.moy.shirtColor;
                break;
            case 11:
                clr = game.moy.hatColor;
                break;
            case 12:
                clr = game.moy.glassesColor;
                break;
            case 15:
                clr = game.moy.beardColor;
                break;
            case 60:
                clr = game.playroom.wallColor;
                break;
            case 61:
                clr = game.playroom.floorColor;
                break;
            case 62:
                clr = game.playroom.carpetColor;
                break;
            case 21:
                clr = game.mainRoom.floorColor;
                break;
            case 22:
                clr = game.mainRoom.carpetColor;
                break;
            default:
                clr = 0;
                break;
        }
        return clr;
    }

    /**
     * Returns the price of item id within the category passed as hat, by indexing the matching
     * Prices array. An id past the end of that array throws ArrayIndexOutOfBoundsException, and
     * unknown codes such as 73 cost 0. Example: getItemPrice(31, 2) returns Prices.CANDY[2].
     */
    public int getItemPrice(int hat, int id) {
        int price;
        switch (hat) {
            case 10:
                price = Prices.SHIRT[id];
                break;
            case 11:
                price = Prices.HAT[id];
                break;
            case 12:
                price = Prices.GLASSES[id];
                break;
            case 13:
                price = Prices.PUPIL[id];
                break;
            case 14:
                price = Prices.SKIN[id];
                break;
            case 15:
                price = Prices.BEARD[id];
                break;
            case 20:
                price = Prices.MAINROOM_WALL[id];
                break;
            case 21:
                price = Prices.MAINROOM_FLOOR[id];
                break;
            case 22:
                price = Prices.MAINROOM_CARPET[id];
                break;
            case 23:
                price = Prices.MAINROOM_DEC_LEFT[id];
                break;
            case 24:
                price = Prices.MAINROOM_DEC_RIGHT[id];
                break;
            case 40:
                price = Prices.OUTDOOR_ROOF[id];
                break;
            case 41:
                price = Prices.OUTDOOR_WINDOW[id];
                break;
            case 42:
                price = Prices.OUTDOOR_DOOR[id];
                break;
            case 43:
                price = Prices.OUTDOOR_WALL[id];
                break;
            case 44:
                price = Prices.OUTDOOR_DEC_RIGHT[id];
                break;
            case 45:
                price = Prices.OUTDOOR_DEC_LEFT[id];
                break;
            case 46:
                price = Prices.OUTDOOR_BALL[id];
                break;
            case 60:
                price = Prices.PLAYROOM_WALL[id];
                break;
            case 61:
                price = Prices.PLAYROOM_FLOOR[id];
                break;
            case 62:
                price = Prices.PLAYROOM_CARPET[id];
                break;
            case 63:
                price = Prices.PLAYROOM_DEC_LEFT[id];
                break;
            case 64:
                price = Prices.PLAYROOM_DEC_RIGHT[id];
                break;
            case 30:
                price = Prices.VEGETABLE[id];
                break;
            case 31:
                price = Prices.CANDY[id];
                break;
            case 32:
                price = Prices.JUNK[id];
                break;
            case 33:
                price = Prices.DRINK[id];
                break;
            case 70:
                price = Prices.FISH[id];
                break;
            case 50:
                price = Prices.SEEDS[id];
                break;
            case 51:
                price = Prices.FERTILIZER[id];
                break;
            case 52:
                price = Prices.SPRAY[id];
                break;
            case 65:
                price = Prices.PLAYROOM_BALL[id];
                break;
            case 71:
                price = Prices.AQ_DEC_LEFT[id];
                break;
            case 72:
                price = Prices.AQ_DEC_RIGHT[id];
                break;
            case 74:
                price = Prices.AQ_SAND[id];
                break;
            default:
                price = 0;
        }
        return price;
    }

    /**
     * Supplies the texture array the shop shows for a category. Most come straight from the shared
     * assets, while skin, main-room wall, floor and carpet, the outdoor roof, wall and right
     * decoration, the playroom wall, floor and carpet, fish and aquarium sand come from arrays
     * held on game.shop. Codes with no entry, such as 73, return null.
     */
    public TextureRegion[] getItemTextures(int category) {

        switch (category) {
            case 10:
                return assets.shirtR;
            case 11:
                return assets.hatR;
            case 12:
                return assets.glassesR;
            case 13:
                return assets.pupilR;
            case 14:
                return game.shop.skinR;
            case 15:
                return assets.beardR;
            case 20:
                return game.shop.wallR;
            case 21:
                return game.shop.floorR;
            case 22:
                return game.shop.carpetR;
            case 23:
                return assets.decLeftR;
            case 24:
                return assets.decRightR;

            case 40:
                return game.shop.shopRoofR;
            case 41:
                return assets.windowR;
            case 42:
                return assets.doorR;
            case 43:
                return game.shop.shopWallR;
            case 44:
                return game.shop.shopDecRightR;
            case 45:
                return assets.outdoorDecSmallR;
            case 46:
                return assets.basketBallR;

            case 60:
                return game.shop.playroomWallR;
            case 61:
                return game.shop.playroomFloorR;
            case 62:
                return game.shop.playroomCarpetR;
            case 63:
                return assets.playroomDecLeftR;
            case 64:
                return assets.playroomDecRightR;

            case 30:
                return assets.vegetableR;
            case 31:
                return assets.candyR;
            case 32:
                return assets.junkR;
            case 33:
                return assets.drinkR;
            case 65:
                return assets.footballR;
            case 70:
                return game.shop.shopFishR;
            case 50:
                return assets.seedR;
            case 51:
                return assets.fertilizerR;
            case 52:
                return assets.bugSprayR;
            case 72:
                return assets.aqDecRightR;

            case 71:
                return assets.aqDecLeftR;
            case 74:
                return game.shop.aqSandR;
        }
        return null;
    }

    /**
     * Looks up the level needed to buy item index in a decoration or clothing category. Food,
     * fish, garden and aquarium codes hit the default and return 0 without touching any table,
     * while an index beyond a Level array throws.
     */
    public int getLevelReq(int type, int index) {
        switch (type) {
            case 10:
                return Level.SHIRT[index];
            case 11:
                return Level.HAT[index];
            case 12:
                return Level.GLASSES[index];
            case 13:
                return Level.PUPIL[index];
            case 14:
                return Level.SKIN[index];
            case 15:
                return Level.BEARD[index];
            case 20:
                return Level.MAINROOM_WALL[index];
            case 21:
                return Level.MAINROOM_FLOOR[index];
            case 22:
                return Level.MAINROOM_CARPET[index];
            case 23:
                return Level.MAINROOM_DEC_LEFT[index];
            case 24:
                return Level.MAINROOM_DEC_RIGHT[index];
            case 40:
                return Level.OUTDOOR_ROOF[index];
            case 41:
                return Level.OUTDOOR_WINDOW[index];
            case 42:
                return Level.OUTDOOR_DOOR[index];
            case 43:
                return Level.OUTDOOR_WALL[index];
            case 44:
                return Level.OUTDOOR_DEC_RIGHT[index];
            case 45:
                return Level.OUTDOOR_DEC_LEFT[index];
            case 46:
                return Level.OUTDOOR_BALL[index];
            case 60:
                return Level.PLAYROOM_WALL[index];
            case 61:
                return Level.PLAYROOM_FLOOR[index];
            case 62:
                return Level.PLAYROOM_CARPET[index];
            case 63:
                return Level.PLAYROOM_DEC_LEFT[index];
            case 64:
                return Level.PLAYROOM_DEC_RIGHT[index];
            case 65:
                return Level.PLAYROOM_BALL[index];
            default:
                return 0;
        }
    }

    /**
     * Returns how many of a consumable the player holds: food from the main room, fish (70) from
     * the aquarium, and garden codes 50–52 from garden slots 0–2. Equipment categories, which are
     * worn rather than stocked, always return 0.
     */
    public int getQuantity(int category, int id) {
        if (Tools.arrayContainsValue(FOOD_CATEGORIES, category)) {
            return game.mainRoom.getFoodQuantity(category, id);
        } else if (category == 70) {
            return game.aquarium.getItemQuantity(id);
        }
        switch (category) {
            case 50:
                return game.garden.getItemQuantity(0, id);
            case 51:
                return game.garden.getItemQuantity(1, id);
            case 52:
                return game.garden.getItemQuantity(2, id);
        }
        return 0;
    }

    /**
     * Puts a preview of a clothing item on the pet: it is first shrunk to half size and set idle,
     * then the equip call for the category is made with the given id and colour. Non-clothing
     * codes still get the resize and idle state but nothing is equipped, and no toggle check like
     * the one in equipItem takes place.
     */
    public void setMoyPreviewClothes(int category, int id, int clr) {
        game.moy.setSize(0.5F);
        game.moy.setIdle();
        switch (category) {
            case 10:
                game.moy.equipShirt(id, clr);
                break;
            case 11:
                game.moy.equipHat(id, clr);
                break;
            case 12:
                game.moy.equipGlasses(id, clr);
                break;
            case 13:
                game.moy.equipPupils(id);
                break;
            case 14:
                game.moy.equipSkin(id);
                break;
            case 15:
                game.moy.equipBeard(id, clr);
                break;
        }
    }
}
