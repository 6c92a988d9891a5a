/*
 * Runs the pet's main room: it draws the wall, tinted floor, optional carpet and two decorations,
 * then layers on the pet's name tag, poops, the cleaning bucket and sponge, the food plate and
 * soap bubbles. update copies the frame's pointer state from main, then steps poop, cleaning and
 * food in that order, and the inner Food, Poop and Bubble objects read those same delta and
 * pointer fields. toggleFood and toggleCleaning start tweens on shared Tweenable values that
 * update and draw code read back as positions. updateAlways and elapseTime advance the poop and
 * gift timers, and saveData and loadData keep the room, food stock and poop count in preferences
 * under matching keys.
 */
package com.briladex.mypet;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.interfaces.DragableListener;
import com.briladex.mypet.interfaces.SpineListener;
import com.briladex.mypet.misc.Colors;
import com.briladex.mypet.utils.BaseClass;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.DragableObject;
import com.briladex.mypet.utils.SpineObject;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Tweenable;
import com.briladex.mypet.utils.shop.Colored;

import java.util.Iterator;
import java.util.Random;

public class MainRoom extends BaseClass {

    Texture wallT;
    TextureRegion wallR;
    /**
     * Wall texture number, 8 until saved room data is loaded; loadTextures opens wall/wall<n>.png
     * from it.
     */
    public int wall = 8;
    Texture floorT;
    TextureRegion floorR;
    /**
     * Floor texture number for floor/floor<n>.png; floorColor picks the tint row in Colors.FLOOR
     * when this floor is a tinted one.
     */
    public int floor;
    public int floorColor;
    /**
     * Pixel size of each carpet image, indexed by carpet number, so the region cut in loadTextures
     * matches the file; eight entries cover carpets 0 to 7.
     */
    static int[] CARPET_WIDTH = new int[] {367, 367, 367, 405, 422, 422, 422, 446};
    static int[] CARPET_HEIGHT = new int[] {90, 90, 88, 80, 103, 103, 103, 92};
    /**
     * -1 means no carpet: no texture is loaded, draw skips it and dispose leaves carpetT alone.
     */
    public int carpet = -1;
    public int carpetColor;
    Texture carpetT;
    TextureRegion carpetR;
    /**
     * Indexes into assets.decLeftR and decRightR; -1 leaves that side empty.
     */
    public int decLeft = -1;
    public int decRight = -1;
    /**
     * Frame delta and pointer state copied from main at the start of update, so the food listener
     * and inner classes all see the same frame's input.
     */
    float delta;
    float x;
    float y;
    private boolean isTouched;
    private boolean justTouched;
    Random gen = new Random();
    /**
     * Drop target for dragged food: releasing inside it feeds the pet.
     */
    Circle mouthCircle = new Circle(240, 328, 40);
    /**
     * Area where a touch picks up the sponge once the bucket has slid out.
     */
    Circle spongeCircle = new Circle(78, 232, 40);

    //Common prefs
    static final String savePrep = "mainroom_";

    //========================= DIRT STUFF =============================
        Circle dirtCirc0 = new Circle(204, 420, 40);
        Circle dirtCirc1 = new Circle(326, 288, 40);
        Circle dirtCirc2 = new Circle(157, 283, 40);
        Circle dirtCirc3 = new Circle(298, 411, 40);
        /**
         * Spots the sponge can wipe; the array index is what updateCleaning passes to
         * game.moy.cleanSpot.
         */
        Circle[] dirtCircle = new Circle[] {dirtCirc0, dirtCirc1, dirtCirc2, dirtCirc3};

        /**
         * Target x of cleanTween when the bucket is out; updateCleaning only lets the sponge be
         * grabbed at exactly this value.
         */
        static int SPONGE_DST = 130;
        DragableObject sponge;
        /**
         * Countdown until the next bubble while the sponge is dragged over the pet.
         */
        float bubbleT;
        protected static int MAX_BUBBLES = 40;
        /**
         * Id of the looping soap sound, or -1 when none is playing, so the loop is started once
         * per drag and stopped once on release.
         */
        long spongeSound;
        Array bubbles = new Array();
        /**
         * True while a bucket slide runs; toggleCleaning ignores calls until the tween callback
         * clears it.
         */
        private boolean cleanTweenActive;
        public DragableObject dragableFood;
        /**
         * Its x is the bucket's slide offset, 0 when hidden and SPONGE_DST when out.
         */
        Tweenable cleanTween = new Tweenable();
        //===========================================================

        //======================= FOOD =================================
        SpineObject plate;
        SpineObject gift;
        /**
         * Progress from 0 to 1, reused for both the drop-in and the slide-out of the plate;
         * updateFood turns it into positions.
         */
        Tweenable foodDrop = new Tweenable();
        /**
         * Slide of the two food arrows from 0 to 1; at 1 they rest on prevFoodCircle and
         * nextFoodCircle.
         */
        Tweenable foodArrow = new Tweenable();
        private boolean foodActive;
        int currentFoodIndex;
        Food currentFood;
        float chewDuration;
        /**
         * True while the plate animates in or out; taps and drags are ignored and toggleFood does
         * nothing until the tween callback clears it.
         */
        private boolean tweeningFood;

        /**
         * Tap areas: the plate itself, then the arrows to its right and left.
         */
        Circle foodCircle = new Circle(240f, 222f, 40);
        Circle nextFoodCircle = new Circle(315f, 220f, 35);
        Circle prevFoodCircle = new Circle(165f, 220f, 35);
        //==============================================================

        //=========================== POOP ===================
        Array poop = new Array();
        /**
         * Seconds counted toward the next poop and the next gift; both are saved and restored with
         * the room.
         */
        float poopT;
        static float POOP_CD;
        static float GIFT_CD;
        float giftT;

        //====================================================

        MainRoom(Game passGame) {
            // Objects are built first, then loadData restores the room numbers that loadTextures
            // needs to choose its files, so these two calls must stay in this order.
            super(passGame);

            dragableFood = new DragableObject(passGame);
            dragableFood.setListener(dragFoodListener);

            sponge = new DragableObject(passGame, 50, 250);
            plate = new SpineObject(passGame, assets.plateD);
            plate.setPosition(240, 345);
            // The plate starts in its falling animation; its fall_sound event plays the landing
            // sound at half volume.
            plate.setAnimation("falling", false);
            plate.setListener(new SpineListener() {
                @Override
                public void onEvent(String eventName) {
                    if (eventName.equals("fall_sound")) {
                        playSound(assets.plate_fallS, 0.5f);
                    }
                }
            });

            loadData();
            loadTextures();

            gift = new SpineObject(passGame, assets.giftD);
            gift.setPosition(240, 230);
        }

        private void loadData() {
            // The floor key stands for all room settings: without it the field defaults stay (wall
            // 8, floor 0, carpet and decorations -1). The food and poop counts are read either
            // way, and a missing count reads as 0 from Preferences, giving empty lists.
            if (prefs.contains(savePrep + "floor")) {
                decLeft = prefs.getInteger(savePrep + "decLeft");
                decRight = prefs.getInteger(savePrep + "decRight");     
                wall = prefs.getInteger(savePrep + "wall");
                floor = prefs.getInteger(savePrep + "floor");
                floorColor = prefs.getInteger(savePrep + "floorColor");
                carpet = prefs.getInteger(savePrep + "carpet");
                carpetColor = prefs.getInteger(savePrep + "carpetColor");
                giftT = prefs.getFloat(savePrep + "giftT");
                poopT = prefs.getFloat(savePrep + "poopT");
            }

            int size = prefs.getInteger("foodSize");
            for (int i = 0; i < size; i++) {
                // Each entry was written by saveData as category,index,quantity.
                String[] split = prefs.getString("food" + i).split(",");
                food.add(new Food(this, Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2])));
            }

            int poopSize = prefs.getInteger("poopSize");
            // Only the count is saved, so poops come back with ids 0, 1, 2 in order, which pick
            // the fixed spots in Poop.
            for (int i = 0; i < poopSize; i++) {
                poop.add(new Poop(this, poop.size));
            }
        }

        private void playSound(Sound sound, float volume) {
            game.playSound(sound, volume);
        }

        Array food = new Array();
        /**
         * One stack in the food stock: a category and index that pick the drawn region, and how
         * many are left.
         */
        class Food {
            int category;
            int index;
            TextureRegion texture;
            int quantity;

            Food(MainRoom room, int passCat, int passIndex, int quant) {
                category = passCat;
                index = passIndex;
                quantity = quant;
                // Category numbers 30 to 33 choose the region array, and index picks the region
                // within it.
                switch (passCat) {
                    case 30:
                        texture = room.assets.vegetableR[index];
                        break;
                    case 32:
                        texture = room.assets.junkR[index];
                        break;
                    case 31:
                        texture = room.assets.candyR[index];
                        break;
                    case 33:
                        texture = room.assets.drinkR[index];
                        break;
                }
            }
        }

        /**
         * Chooses currentFood from the stock. With forward the index steps +1 when fromArrow and
         * -1 otherwise, then wraps; without forward it only fills an empty currentFood at the
         * current index. With three items, index 2 stepped forward becomes 3 and wraps to 0, and
         * index 0 stepped back becomes -1 and wraps to 2. An empty stock leaves currentFood
         * unchanged.
         */
        private void setFood(boolean forward, boolean fromArrow) {
            // Without forward an already chosen food is kept.
            if (currentFood != null && !forward) {return;}
            int size = food.size;
            if (size > 0) {
                if (forward) {
                    currentFoodIndex += fromArrow ? 1 : -1;
                }
                if (currentFoodIndex < 0) {
                    currentFoodIndex = size - 1;
                } else if (currentFoodIndex >= size) {
                    currentFoodIndex = 0;
                }
                currentFood = (Food) food.get(currentFoodIndex);
            }
        }


        private void updateFood() {
            // Picks a food as soon as the plate is open and stock exists, for example after
            // addFood fills an empty stock.
            if (foodActive && currentFood == null && food.size > 0) {
                setFood(false, true);
            }
            if (chewDuration > 0) {
                chewDuration -= delta;
                game.stats.modifyStat(Stats.HUNGER, 0.003f);
            }
            // Drop-in: food y goes from 810 at progress 0 to 200 at progress 1 under the bounce
            // ease. Slide-out: food and plate move 300 to the right, the plate from 240 to 540.
            if (tweeningFood) {
                if (foodActive) {
                    dragableFood.forcePosition(239, 810 - (foodDrop.getX() * 610));
                } else {
                    dragableFood.forcePosition(239 + (foodDrop.getX() * 300), dragableFood.getY());
                    plate.setX(240 + (foodDrop.getX() * 300));
                }
            }
            // Dragging and taps are handled only once the plate is fully open.
            if (!foodActive || tweeningFood) {return;}
            dragableFood.update(delta, x, y, isTouched);
            if (justTouched) {
                // Tapping the plate with food starts a drag and opens the pet's mouth unless it is
                // already chewing; with nothing selected it sends the player to shop category 3
                // through the room transition, except during the tutorial.
                if (foodCircle.contains(x, y)) {
                    if (currentFood != null) {
                        dragableFood.startDraging();
                        if (!game.moy.anim("food_chew")) {
                            game.moy.setAnimation("food_open", false);
                            game.moy.queueAnimation("food_idle", true);
                        }
                    } else if (!game.tutorial.active) {
                        game.shop.setLoadCustomCategory(3);
                        game.roomToLoad = game.shop;
                        game.roomTransition.start(Game.GAME_TO_ROOM);
                    }

                } else if (prevFoodCircle.contains(x, y)) {
                    setFood(true, false);
                } else if (nextFoodCircle.contains(x, y)) {
                    setFood(true, true);
                }
            }
        }

        /**
         * Decides from the room's pointer fields x and y whether the food was let go over the
         * mouth.
         */
        DragableListener dragFoodListener = new DragableListener() {
            @Override
            public void releasedObject(float posX, float posY) {
                if (mouthCircle.contains(x, y)) {
                    // Feeding only goes on while hunger is below 1; at or above it the pet refuses
                    // and nothing is used up.
                    if (game.stats.stat[Stats.HUNGER] < 1) {
                        currentFood.quantity--;
                        // chewDuration is the length of the mood-specific chew animation.
                        // updateFood adds 0.003 to hunger on every frame until it runs out.
                        chewDuration = game.moy.spine.getAnimationDuration(Moy.moodPrepend[game.moy.mood] + "_food_chew");
                        game.moy.setAnimation("food_chew", false);
                        game.moy.queueIdle();
                        playSound(assets.eatS, 1);
                        dragableFood.reset();
                        game.tutorial.stoppedDraggingFood(true);
                        // An emptied stack is removed and setFood selects the item now at
                        // currentFoodIndex, wrapping to 0 past the end: with three items, using up
                        // index 2 leaves two and selects index 0. With none left currentFood stays
                        // null and the shop shortcut is drawn.
                        if (currentFood.quantity <= 0) {
                            food.removeValue(currentFood, true);
                            currentFood = null;
                            setFood(false, false);
                        }
                    } else {
                        game.moy.setAnimation("food_refuse", false);
                        game.moy.queueIdle();
                    }
                } else {
                    // Dropped elsewhere: the pet only goes idle if it is not mid-chew, so a
                    // running chew is not cut short.
                    if (!game.moy.anim("food_chew")) {
                        game.moy.setIdle();
                        game.tutorial.stoppedDraggingFood(false);
                    }
                }
            }
        };

        /**
         * Adds one item: raises the quantity of the stack with the same category and index, or
         * appends a new stack of 1.
         */
        public void addFood(int passCat, int passIndex) {
            boolean foundInArray = false;

            for (Iterator<Food> iterator = food.iterator(); iterator.hasNext();) {
                Food element = iterator.next();
                if (element.category != passCat ||
                    element.index != passIndex) {continue;}
                element.quantity++;
                foundInArray = true;
            }

            if (!foundInArray) {
                food.add(new Food(this, passCat, passIndex, 1));
            }
        }

        /**
         * Returns the quantity of the stack with this category and index, or 0 when there is none.
         */
        public int getFoodQuantity(int passCat, int passIndex) {
            int found = 0;
            for (Iterator<Food> iterator = food.iterator(); iterator.hasNext();) {
                Food element = iterator.next();
                if (element.category != passCat ||
                    element.index != passIndex) {continue;}
                found = element.quantity;
            }
            return found;
        }

        private void updatePoop() {
            // Walks backward so removeIndex does not shift poops not yet visited; a poop is
            // dropped once its shrink reaches 0.
            for (int i = poop.size -1 ; i >= 0; i--) {
                Poop poopInst = (Poop) poop.get(i);
                poopInst.update();
                if (poopInst.scale <= 0) {poop.removeIndex(i);}
            }
        }

        /**
         * One poop at one of three fixed spots chosen by id; a tap pays a coin and shrinks it
         * away, and two flies circle it.
         */
        class Poop {
            float width;
            float height;
            float scale;
            final float[] posX;
            final float[] posY;
            float deg;
            float mult;
            int id;
            Circle bounds;
            boolean scaleDown;
            int bugFrame;
            float bugFrameT;
            float bugDeg;

            Poop(MainRoom room, int passId) {
                id = passId;
                // id indexes these arrays, so it must be 0, 1 or 2.
                posX = new float[] {407, 303, 401};
                posY = new float[] {291, 236, 202};
                scale = 1;
                bounds = new Circle();
                bounds.set(posX[id], posY[id], 40);
                width = room.assets.w(room.assets.poopR);
                height = room.assets.h(room.assets.poopR);
                // Random wobble speed and fly phase keep poops from moving in step.
                mult = MathUtils.random(0.5f, 1.3f);
                bugDeg = MathUtils.random(360);
            }

            void draw() {
                // Scaled about its bottom centre; the two sines squash x by up to 2% and stretch y
                // by up to 5% in opposite phase, all multiplied by the shrink scale.
                spriteBatch.draw(assets.poopR, bounds.x - width / 2, bounds.y - height / 2, 
                                 width / 2, 0,
                                 width, height, 
                                 scale * (1 + MathUtils.sinDeg(-deg) * 0.020f), scale * (1 + MathUtils.sinDeg(deg) * 0.050f), 
                                 0);

                bugDeg += delta * 120;
                // Flies use the shrink scale as alpha, so they fade out together with the poop.
                spriteBatch.setColor(1, 1, 1, scale);
                spriteBatch.draw(assets.gardenFlyR[bugFrame], bounds.x - 10 + (MathUtils.cosDeg(bugDeg) * 15), bounds.y + 5 + (MathUtils.sinDeg(bugDeg) * 10));
                spriteBatch.draw(assets.gardenFlyR[bugFrame], bounds.x - 5 + (MathUtils.cosDeg(bugDeg * -0.4f) * 15), bounds.y + 10 + (MathUtils.sinDeg(bugDeg * -0.6f) * 10));
                spriteBatch.setColor(Color.WHITE);
            }

            void update() {
                deg += delta * 100 * mult;
                bugFrameT += delta;
                // Flips the fly frame between 0 and 1 every 0.2 seconds.
                if (bugFrameT > 0.2f) {
                    bugFrameT = 0;
                    bugFrame++;
                    if (bugFrame > 1) {bugFrame = 0;}
                }
                // scaleDown guards the reward, so a poop pays one coin however many taps land
                // while it shrinks.
                if (justTouched && bounds.contains(x, y) && !scaleDown) {
                    scaleDown = true;
                    game.addCoins(1);
                    game.playSound(assets.coinS, 0.6f);
                    game.coinArray.add(new Coin(game, bounds.x, bounds.y));
                }
                if (scaleDown) {
                    // Shrinks from 1 to 0 in about a third of a second, clamped so updatePoop sees
                    // exactly 0.
                    scale -= delta * 3;
                    if (scale < 0) {scale = 0;}
                }
            }
        }

        public void dispose() {
            // Frees the wall and floor textures, and the carpet texture only when a carpet was
            // loaded.
            wallT.dispose();
            floorT.dispose();
            if (carpetT != null) {
                carpetT.dispose();
            }
        }

        float guideDeg;

        public void draw() {
            // Floor and wall are drawn with blending off, then blending comes back on for the
            // carpet and decorations on top. The floor covers y 120 to 380 and the wall starts at
            // 380.
            spriteBatch.disableBlending();
            // Only floors listed in Colored.MAINROOM_FLOOR are tinted, using the floorColor row of
            // Colors.FLOOR divided by 255.
            if (Tools.arrayContainsValue(Colored.MAINROOM_FLOOR, floor)) {
                spriteBatch.setColor(Colors.FLOOR[floorColor][0] / 255, Colors.FLOOR[floorColor][1] / 255, Colors.FLOOR[floorColor][2] / 255, 1);
            }
            spriteBatch.draw(floorR, 0, 120);
            spriteBatch.setColor(Color.WHITE);
            spriteBatch.draw(wallR, 0, 380);
            spriteBatch.enableBlending();
            if (carpet > -1) {
                // Carpets listed in Colored.MAINROOM_CARPET take their tint from the carpetColor
                // row of Colors.WALL.
                if (Tools.arrayContainsValue(Colored.MAINROOM_CARPET, carpet)) {
                    spriteBatch.setColor(Colors.WALL[carpetColor][0] / 255, Colors.WALL[carpetColor][1] / 255, Colors.WALL[carpetColor][2] / 255, 1);
                }
                main.drawTexture(carpetR, 240, 275, false, false, 1, 0);
                spriteBatch.setColor(Color.WHITE);
            }
            if (decLeft > -1) {
                // Decorations are centred on x 90 and x 405 with their bottoms at y 330.
                spriteBatch.draw(assets.decLeftR[decLeft], 90 - assets.w(assets.decLeftR[decLeft]) / 2, 330);
            }
            if (decRight > -1) {
                spriteBatch.draw(assets.decRightR[decRight], 405 - assets.w(assets.decRightR[decRight]) / 2, 330);
            }

        }

        /**
         * Opens or closes the food plate and tells the menu; ignored while a plate tween runs, so
         * repeated taps can't start overlapping tweens.
         */
        public void toggleFood() {
            if (tweeningFood) {return;}
            foodActive = !foodActive;
            game.menu.toggleFoodAnimation(foodActive);
            if (foodActive) {
                tweeningFood = true;
                plate.clearAnimations();
                plate.setX(240);
                plate.setAnimation("falling", false);
                // Opening: the plate restarts falling at x 240, food starts at y 810, and foodDrop
                // bounces to 1 over 2 seconds after a 0.3 second wait; the arrows slide in after
                // 1.8 seconds, close to the landing.
                foodDrop.setX(0);
                dragableFood.forcePosition(239, 810 - (foodDrop.getX() * 610));
                Tween.to(foodDrop, 0, 2.0f).target(1.0f).delay(0.3f).ease(TweenEquations.easeOutBounce).setCallback(
                    new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            tweeningFood = false;
                        }
                    }).start(main.tweenManager);

                Tween.to(foodArrow, 0, 1f).target(1.0f).delay(1.8f).ease(TweenEquations.easeOutBack).start(main.tweenManager);
            } else {
                // Closing: foodDrop restarts at 0 so updateFood slides plate and food to the
                // right, waiting 0.5 seconds when more than one food is stocked, while the arrows
                // pull back at once.
                tweeningFood = true;
                foodDrop.setX(0);
                Tween.to(foodDrop, 0, 1f).target(1.0f).delay(food.size > 1 ? 0.5f : 0).ease(TweenEquations.easeInOutQuart).setCallback(
                    new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            tweeningFood = false;
                        }
                    }).start(main.tweenManager);

                Tween.to(foodArrow, 0, 1f).target(0.0f).delay(0).ease(TweenEquations.easeInOutQuart).start(main.tweenManager);
            }
        }

        void drawInFront() {
            // The name tag appears only for a non-empty name: a half-transparent black box 140 by
            // 40 spanning x 170 to 310 and y 143 to 183, with the name centred across 480 pixels.
            if (game.name != null && !"".equals(game.name)) {
                spriteBatch.setColor(1, 1, 1, 0.5f);
                spriteBatch.draw(assets.blackR, 240 - 70, 183 - 40, 140, 40);
                spriteBatch.setColor(1, 1, 1, 1);
                MyFreeType.setName(game.name);
                MyFreeType.fontName.setColor(Color.WHITE);
                MyFreeType.fontName.draw(spriteBatch, game.name, 0, 175, 480, Align.center, true);
            }
            //==========================    Poos
            for (Iterator<Poop> iterator = poop.iterator(); iterator.hasNext();) {
                Poop poop = iterator.next();
                poop.draw();
            } 
            //================================    SPONGE
            if (cleanTween.getX() > 0) {
                // The bucket is drawn only when slid out; while its tween runs the sponge is
                // pinned 70 to the right of the bucket, at x 80 when fully out.
                spriteBatch.draw(assets.bucketR, cleanTween.getX() - 120, 230);
                if (cleanTweenActive) {
                    sponge.forcePosition(cleanTween.getX() - 50, 230);
                }
                sponge.draw(assets.spongeR, 1, 0);
                // The bucket releases a bubble every 0.2 to 0.5 seconds near its top.
                bucketBubbleT -= delta;
                if (bucketBubbleT < 0) {
                    bucketBubbleT = MathUtils.random(0.2f, 0.5f);
                    bubbles.add(new Bubble(this, cleanTween.getX() - 62, 325, 30, 5));
                }
            }
            // The plate stays visible while closing, and its animation plays at 1.3 times speed.
            if (foodActive || tweeningFood) {
                plate.draw(delta * 1.3f);
                if (currentFood != null) {
                    spriteBatch.draw(currentFood.texture, 
                                     dragableFood.getX() - assets.w(currentFood.texture) / 2, 
                                     dragableFood.getY(), 
                                     assets.w(currentFood.texture) / 2, 0, 
                                     assets.w(currentFood.texture), assets.h(currentFood.texture), 
                                     1, 1,
                                     0);
                    // A count is shown only for stacks above one while the food rests on the
                    // plate.
                    if (currentFood.quantity > 1 && dragableFood.atOrigin()) {
                        assets.font.getData().setScale(0.4f);
                        assets.font.setColor(Color.WHITE);
                        assets.font.draw(spriteBatch, Integer.toString(currentFood.quantity), dragableFood.getX() + 10, dragableFood.getY() + 10);
                    }
                    if (food.size > 1) {
                        // At foodArrow 1 the arrows sit at x 165 and 315, over the tap circles; at
                        // 0 they are at -75 and 555.
                        main.drawTexture(assets.smallArrowR, 240 * foodArrow.getX() - 75, 220, true, false, 1, 0);
                        main.drawTexture(assets.smallArrowR, 555 - 240 * foodArrow.getX(), 220, false, false, 1, 0);
                    }
                } else {
                    // With an empty stock a shortcut icon is drawn; tapping the plate then opens
                    // the shop.
                    if (food.size == 0) {
                        spriteBatch.draw(assets.foodShortcutR, dragableFood.getX() - (assets.w(assets.foodShortcutR) / 2f) + 7, dragableFood.getY(), assets.w(assets.foodShortcutR) / 2f, 0, assets.w(assets.foodShortcutR), assets.h(assets.foodShortcutR), 1, 1, 0);
                    }
                }
            }
            // Bubbles are stepped here in the draw pass, walking backward so removal is safe; each
            // fades out in about 1.43 seconds at 0.7 alpha per second.
            for (int i = bubbles.size - 1; i >= 0; i--) {
                Bubble bubble = (Bubble) bubbles.get(i);
                bubble.update();
                bubble.draw();
                if (bubble.alpha <= 0) {bubbles.removeIndex(i);}
            }
        }

        /**
         * Countdown to the next bubble from the bucket.
         */
        float bucketBubbleT;

    /**
     * A soap bubble placed at a random point within the given half-widths around its spawn point;
     * it rises, sways and fades.
     */
    class Bubble {
        float posX;
        float posY;
        float alpha = 1;
        float size = MathUtils.random(0.5f, 1);
        float deg = MathUtils.random(360);

        Bubble(MainRoom room, float passX, float passY, float passXR, float passYR) {
            posX = passX + MathUtils.random(-passXR, passXR);
            posY = passY + MathUtils.random(-passYR, passYR);
        }

        void draw() {
            spriteBatch.setColor(1, 1, 1, Math.max(alpha, 0));
            // Sways sideways by up to 10 times its size; alpha is clamped because it drops below 0
            // before the bubble is removed.
            main.drawTexture(assets.bubbleR, posX + (MathUtils.sinDeg(deg) * 10 * size), posY, false, false, size, 0);
            spriteBatch.setColor(Color.WHITE);
        }

        void update() {
            deg += delta * 80 * size;
            // Smaller bubbles sway and rise slower: size 0.5 rises 35 per second, size 1 rises 70.
            posY += delta * 70 * size;
            alpha -= delta * 0.7f;
        }
    }

        /**
         * Slides the bucket out to SPONGE_DST when it is fully in, otherwise back to 0, over 0.8
         * seconds; ignored while a slide runs. The ease is chosen the same way, overshooting on
         * the way out and pulling back first on the way in.
         */
        public void toggleCleaning() {
            if (cleanTweenActive) {return;}
            cleanTweenActive = true;
            Tween.to(cleanTween, 0, 0.8f).target(cleanTween.getX() == 0 ? SPONGE_DST : 0).setCallback(
                new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        cleanTweenActive = false;
                    }
                }).ease(cleanTween.getX() == 0 ? TweenEquations.easeOutBack : TweenEquations.easeInBack).start(main.tweenManager);
        }

        void update(float passDelta) {
            // Input is copied first because updatePoop, updateCleaning and updateFood all read
            // these fields.
            delta = passDelta;
            x = main.x;
            y = main.y;
            justTouched = main.justTouched;
            isTouched = main.isTouched;

            updatePoop();

            updateCleaning();

            updateFood();

        }

        void updateCleaning() {
            // The sponge can be picked up only when the bucket is fully out and the sponge rests
            // at its origin.
            if (cleanTween.getX() == SPONGE_DST && sponge.atOrigin() && justTouched) {
                if (spongeCircle.contains(x, y)) {
                    sponge.startDraging();
                }
            }

            sponge.update(delta, x, y, isTouched);

            // When the sponge is not being dragged the soap loop is stopped once, then the method
            // returns.
            if (!sponge.draging()) {
                if (spongeSound == -1) {return;}
                assets.soap_bubblesS.stop(spongeSound);
                spongeSound = -1;
                return;
            }
            // Bubbles spawn at the pointer every 0.05 to 0.1 seconds while it is over the pet.
            if (game.moy.bounds.contains(x, y)) {
                bubbleT -= delta;
                // Bubbles spawned from the bucket in drawInFront are not held to MAX_BUBBLES.
                if (bubbleT < 0 && (bubbles.size < MAX_BUBBLES)) {
                    bubbleT = MathUtils.random(0.05f, 0.1f);
                    bubbles.add(new Bubble(this, x, y, 30, 0));
                }
            }
            // Every dirt circle under the pointer is cleaned this frame, so overlapping spots
            // clean together.
            for (int i = 0; i < 4; i++) {
                if (!dirtCircle[i].contains(x, y)) {continue;}
                game.moy.cleanSpot(i);
            }
            // The soap loop starts once per drag and only with sound on.
            if (!game.soundOn) {return;}
            if (spongeSound != -1) {return;}
            spongeSound = assets.soap_bubblesS.loop();
        }

        /**
         * Adds minutes spent away, as seconds, to both timers. After 36000 seconds (600 minutes)
         * the gift shows its idle animation and its timer restarts; a due poop waits for
         * updateAlways.
         */
        public void elapseTime(int passMins) {
            giftT += passMins * 60;
            poopT += passMins * 60;
            if (giftT >= 36000f) {
                giftT = 0;
                gift.setAnimation("idle", true);
            }
        }

        /**
         * Adds elapsed seconds to both timers. Each full 21600 seconds adds one poop: a poopT of
         * 50000 gives floor(50000 / 21600) = 2 poops, and the timer restarts at 0, dropping the
         * remainder.
         */
        public void updateAlways(float elapsed) {
            poopT += elapsed;
            giftT += elapsed;
            if (poopT >= 21600f) {
                int newPoops = MathUtils.floor(poopT / 21600f);
                poopT = 0;
                for (int i = newPoops; i > 0; i--) {
                    // Three poops at most, because the id indexes the three fixed positions in
                    // Poop.posX/posY. The new poop takes the first id no poop stands on.
                    if (poop.size >= 3) {break;}
                    int id = 0;
                    // Rescans from the start (j = -1) whenever id is taken: with poops 0 and 2 it
                    // tries 0, moves to 1, rescans, and settles on 1.
                    for (int j = 0; j < poop.size; j++) {
                        if (((Poop) poop.get(j)).id == id) {id++; j = -1;}
                    }
                    poop.add(new Poop(this, id));
                }
            }
        }

        /**
         * A touch while the gift is idle opens it, and one random draw decides the prize: under
         * 0.15 a sticker card if more can be obtained, otherwise under 0.23 a diamond, else 50
         * coins. A blocked card draw therefore gives a diamond.
         */
        public void updateGift() {
            if (main.justTouched && gift.animationActive("idle")) {
                game.playSound(assets.presentS, 1);
                float rand = MathUtils.random();
                if (rand < 0.15f && game.stickers.canObtainMoreCards()) {
                    game.stickers.cardsAvailable++;
                    gift.setAnimation("open_cards", false);
                    return;
                }
                if (rand < 0.23f) {
                    game.diamonds++;
                    gift.setAnimation("open_diamond", false);
                } else {
                    game.coins += 50;
                    gift.setAnimation("open_coin", false);
                }
            }

        }

        public void loadTextures() {
            // Regions take the top-left part of each file: 480 by 420 for the wall, 480 by 260 for
            // the floor, and the listed size for the carpet.
            wallT = new Texture(Gdx.files.internal("wall/wall" + Integer.toString(wall) + ".png"));
            wallR = new TextureRegion(wallT, 0, 0, 480, 420);
            floorT = new Texture(Gdx.files.internal("floor/floor" + Integer.toString(floor) + ".png"));
            floorR = new TextureRegion(floorT, 0, 0, 480, 260);
            if (carpet > -1) {
                carpetT = new Texture(Gdx.files.internal("carpet/carpet" + Integer.toString(carpet) + ".png"));
                carpetR = new TextureRegion(carpetT, 0, 0, CARPET_WIDTH[carpet], CARPET_HEIGHT[carpet]);
            }
        }

        /**
         * Writes the keys loadData reads; poops keep only their count, and each food stack becomes
         * a category,index,quantity string under food0, food1 and so on.
         */
        public void saveData() {
            prefs.putInteger(savePrep + "decLeft", decLeft);
            prefs.putInteger(savePrep + "decRight", decRight);
            prefs.putInteger(savePrep + "wall", wall);
            prefs.putInteger(savePrep + "floor", floor);
            prefs.putInteger(savePrep + "floorColor", floorColor);
            prefs.putInteger(savePrep + "carpet", carpet);
            prefs.putInteger(savePrep + "carpetColor", carpetColor);
            prefs.putFloat(savePrep + "giftT", giftT);
            prefs.putFloat(savePrep + "poopT", poopT);
            prefs.putInteger("poopSize", poop.size);

            prefs.putInteger("foodSize", food.size);
            for (int i = 0; i < food.size; i++) {
                Food foodInst = (Food) food.get(i);
                prefs.putString("food" + i, Integer.toString(foodInst.category) + "," + Integer.toString(foodInst.index) + "," + Integer.toString(foodInst.quantity));
            }
        }

}
