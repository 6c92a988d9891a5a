/*
 * Runs the pet game's main screen and coordinates every room, holding the shared wallet, settings
 * and saved preferences that rooms reach through this object. The constructor loads saved values,
 * but rooms, stats, menu and tutorial exist only after postConstruct runs, and update and draw use
 * them. Each frame update sends input to one layer only (tutorial, gift, rate prompt, level-up,
 * settings panel, then the current room or the main room), and draw renders either the active room
 * or the main screen with its overlays. Room changes go through roomTransition, whose finish calls
 * transitionDone to dispose the old screen and load roomToLoad. save writes preferences and asks
 * each room to save its own data.
 */
package com.briladex.mypet;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.Communicator;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.misc.Language;
import com.briladex.mypet.rooms.Aquarium;
import com.briladex.mypet.rooms.Arcade;
import com.briladex.mypet.rooms.Blocks;
import com.briladex.mypet.rooms.Drums;
import com.briladex.mypet.rooms.Garden;
import com.briladex.mypet.rooms.Guitar;
import com.briladex.mypet.rooms.Outdoor;
import com.briladex.mypet.rooms.Paint;
import com.briladex.mypet.rooms.PetEvolve;
import com.briladex.mypet.rooms.Piano;
import com.briladex.mypet.rooms.Playroom;
import com.briladex.mypet.rooms.Shop;
import com.briladex.mypet.rooms.Stickers;
import com.briladex.mypet.utils.Assets;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.SpineObject;
import com.briladex.mypet.utils.Transition;
import com.briladex.mypet.utils.Tweenable;

public class Game implements TransitionListener {
    /**
     * isBaoshi switches drawCoins and drawDiamonds to the layout with backgrounds and makes the
     * coin counter a shop button. debug gives large balances with sound and music off on first
     * run, and skips the tutorial.
     */
    public static boolean debug = false, isBaoshi;
    /**
     * Set by the constructor to the newest instance; drawCoins reads state through it.
     */
    public static Game game;

    public static String priceUnit = "RMB";
    public static int[] prices = {1, 2, 4, 10, 18, 40, 1, 4, 25};
    public static int mainCat7SubLength = 9;
    public Communicator communicator;
    public Assets assets;
    public String name = "";
    public boolean removedAds;
    public float delta;
    /**
     * x and y are copied from main on each update and used for the settings and rate prompt hit
     * tests. showInterstitial shows an ad only while adTimer is negative, then sets it to 240.
     */
    public float x, y, adTimer = 120;

    public Transition roomTransition;

    /**
     * room is the active sub-room and is null while the main screen shows. roomToLoad must be set
     * before a transition starts, because transitionDone loads it.
     */
    public RoomHandler room, roomToLoad;
    public MainRoom mainRoom;
    public Playroom playroom;
    public Aquarium aquarium;
    public Moy moy;
    public Garden garden;
    public Outdoor outdoor;
    public Paint paint;
    public PetEvolve petEvolve;
    public Stickers stickers;
    public Drums drums;
    public Piano piano;
    public Shop shop;
    public Blocks blocks;
    public Arcade arcade;
    public Guitar guitar;
    /**
     * Coins flying across the screen; renderFlyingCoins drops each one once it is invisible, and
     * every finished transition clears the list.
     */
    public Array<Coin> coinArray = new Array<>();
    public SpineObject lvlUpAnimation;
    public int coins, diamonds;
    Menu menu;
    public Stats stats;
    public Tutorial tutorial;
    public SkeletonRenderer renderer;
    public Preferences prefs;
    public SpriteBatch spriteBatch;
    public Main main;
    // Settings
    public boolean soundOn;
    boolean musicOn, notificationsOn;
    boolean showRatePrompt, rated, twoHoursRated;
    /**
     * Dimming level while the menu reports sleep; draw clamps it to 0.6.
     */
    float sleepAlpha;
    /**
     * Seconds played outside the tutorial, saved between runs; postConstruct compares it with 30
     * and 120 minutes to show the rate prompt.
     */
    float timePlayed;
    /**
     * Hit areas use the 480x800 coordinates the main screen sets in draw.
     */
    Circle promptAccept = new Circle(240, 272, 55), promptDeny = new Circle(387, 444, 35);
    Circle closeSettingsCirc = new Circle(374, 512, 40), soundCirc = new Circle(142, 393, 35), musicCirc = new Circle(240, 393, 35);
    Circle notificationsCirc = new Circle(332, 393, 35), fbCirc = new Circle(330, 293, 40), privacyCirc = new Circle(236, 293, 40),
            nameCirc = new Circle(142, 293, 40);
    Rectangle privacyRect = new Rectangle(201, 253, 70, 80);
    /**
     * The X value of this tweenable is the settings panel's slide offset, from 0 (hidden) to
     * SETTINGS_DST (fully open).
     */
    Tweenable settingsTween;
    static final int SETTINGS_DST = 580;
    /**
     * Passed to roomTransition.start and handed back to transitionDone to choose what to dispose
     * and load.
     */
    public static final int GAME_TO_ROOM = 0, ROOM_TO_GAME = 1, ROOM_TO_ROOM = 2;// room transitions
    // Icons
    int coinF;
    /**
     * coinT and diamondT collect time toward the next icon frame; diamondCD holds the pause
     * between diamond sparkles.
     */
    float coinT, diamondT, diamondCD;
    int diamondF;

    /**
     * Only copies shared objects from main, wires the transition and reads preferences;
     * postConstruct must be called before update or draw.
     */
    Game(Main main) {
        game = this;

        this.main = main;
        assets = main.assets;
        spriteBatch = main.spriteBatch;
        communicator = main.communicator;
        prefs = main.prefs;
        renderer = new SkeletonRenderer();
        settingsTween = new Tweenable();
        roomTransition = new Transition(this);
        roomTransition.addListener(this);
        roomTransition.setSpeed(3);
        roomTransition.setBlackoutDuration(0.2f);
        loadData();
    }

    /**
     * The panel slides in from the left by the tween offset, and the backdrop alpha scales with
     * it: at offset 290 the alpha is 290/580*0.7 = 0.35. When fully open the three toggles sit at
     * x 144, 238 and 332, under soundCirc, musicCirc and notificationsCirc.
     */
    private void drawSettings() {
        if (settingsTween.getX() == 0)
            return;
        spriteBatch.setColor(1, 1, 1, (settingsTween.getX() / SETTINGS_DST) * 0.7f);
        spriteBatch.draw(assets.blackR, 0, 0, 480, 800);
        spriteBatch.setColor(Color.WHITE);
        spriteBatch.draw(assets.settingsR, settingsTween.getX() + -340 - assets.w(assets.settingsR) / 2 + 7, 200);
        main.drawTexture(soundOn ? assets.settingsOnR : assets.settingsOffR, settingsTween.getX() + -436, 391, false, false, 1, 0);
        main.drawTexture(musicOn ? assets.settingsOnR : assets.settingsOffR, settingsTween.getX() + -342, 391, false, false, 1, 0);
        main.drawTexture(notificationsOn ? assets.settingsOnR : assets.settingsOffR, settingsTween.getX() + -248, 391, false, false, 1, 0);
    }

    /**
     * Called only if settingsTween.getX() is not 0
     */
    private void updateSettings() {
        // Taps are ignored while the panel is still sliding, because the offset must equal
        // SETTINGS_DST. The else-if chain runs at most one action per tap.
        if (main.justTouched && settingsTween.getX() == SETTINGS_DST) {
            if (closeSettingsCirc.contains(x, y)) {
                toggleSettings();
            } else if (soundCirc.contains(x, y)) {
                soundOn = !soundOn;
            } else if (musicCirc.contains(x, y)) {
                musicOn = !musicOn;
            } else if (notificationsCirc.contains(x, y)) {
                notificationsOn = !notificationsOn;
            } else if (privacyRect.contains(x, y)) {
                communicator.showPrivacy();
            } else if (fbCirc.contains(x, y)) {
                communicator.feedback();
            } else if (nameCirc.contains(x, y)) {
                // Shows a fixed toast text and does not change the name.
                communicator.showToast("此功能未开通", false);
            }

        }
    }

    /**
     * Experience is always twice the coin amount, so 5 coins give 10 experience. A negative amount
     * is passed on with its sign.
     */
    public void addCoins(int coins) {
        this.coins += coins;
        stats.addExperience(coins * 2);
    }

    /**
     * Called every frame, draws all
     */
    void draw() {
        // Rooms skip drawing while they load assets. The tutorial is drawn over either screen.
        if (room != null) {
            if (!room.loadingAssets)
                room.draw();
            if (!tutorial.active)
                return;
            tutorial.draw();
        } else {
            // Resets the projection to the 480x800 space that every hit area in this class uses.
            spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);

            spriteBatch.begin();

            mainRoom.draw();
            drawCoins(0, 50, true);

            // Moy and menu can only be drawn in the Game screen
            moy.draw(240, 270, delta);
            mainRoom.drawInFront();

            menu.draw();
            stats.draw(delta);

            // Later draws cover earlier ones: settings, rate prompt, sleep dimming, level-up,
            // gift, then flying coins.
            drawSettings();

            if (showRatePrompt) {
                spriteBatch.setColor(1, 1, 1, 0.7f);
                spriteBatch.draw(assets.blackR, 0, 0, 480, 800);
                spriteBatch.setColor(Color.WHITE);
                spriteBatch.draw(assets.ratePromptR, 240 - assets.w(assets.ratePromptR) / 2, 220);
            }

            if(sleepAlpha > 0) {
                spriteBatch.setColor(1, 1, 1, MathUtils.clamp(sleepAlpha, 0, 0.6f));
                spriteBatch.draw(assets.blackR, 0, 0, 480, 800);
                spriteBatch.setColor(Color.WHITE);
            }

            if (lvlUpAnimation.active()) {
                spriteBatch.setColor(1, 1, 1, 0.6f);
                spriteBatch.draw(assets.blackR, 0, 0, 480, 800);
                spriteBatch.setColor(Color.WHITE);
                lvlUpAnimation.draw(delta);
                assets.font.setColor(Color.WHITE);
                Skeleton skel = lvlUpAnimation.getSkel();
                // The font follows the Frame bone's scale, so the level number grows and shrinks
                // with the animation. Drawing from worldX-101 with width 200 and center alignment
                // puts the text center at worldX-1.
                assets.font.getData().setScale(skel.findBone("Frame").getScaleX() * 0.7f, skel.findBone("Frame").getScaleY() * 0.7f);
                assets.font.draw(spriteBatch, Integer.toString(stats.level), skel.findBone("Frame_Stars").getWorldX() - 101,
                        skel.findBone("Frame_Stars").getWorldY() + 23, 200, 1, false);
            }

            if (mainRoom.gift.active()) {
                // The backdrop fades together with the gift slot's alpha, up to 0.6.
                spriteBatch.setColor(1, 1, 1, mainRoom.gift.getSkel().findSlot("gift").getColor().a * 0.6f);
                spriteBatch.draw(assets.blackR, 0, 0, 480, 800);
                spriteBatch.setColor(Color.WHITE);
                mainRoom.gift.draw(delta);
            }
            renderFlyingCoins();

            spriteBatch.end();

            if (!tutorial.active)
                return;
            tutorial.draw();
        }
    }

    /**
     * Positions are offsets from the counter's base height of 494. In the isBaoshi layout a tap
     * inside the 60x120 box beside the counter is handled here during drawing. It opens the shop
     * at custom category 8, so this works only where drawCoins is called.
     */
    public void drawCoins(float x, float y, boolean addDiamonds) {
        if (Game.isBaoshi) {
            spriteBatch.draw(assets.diamondbg, x + 8, 494 + y - 2);
            assets.font.getData().setScale(0.33f);
            assets.font.setColor(Color.WHITE);
            assets.font.draw(spriteBatch, Integer.toString(coins), x + 55, 529 + y);
            spriteBatch.draw(assets.coinR[coinF], x + 115 + 8, 494 + 5 + y);
            Rectangle coinsRect = new Rectangle(x, 494 + y - 50, 60, 120);
            if (!game.tutorial.active && main.justTouched && coinsRect.contains(main.x, main.y) && Game.isBaoshi) {
                game.roomToLoad = game.shop;
                game.shop.setLoadCustomCategory(8);
                game.roomTransition.start(Game.GAME_TO_ROOM);
            }
            if (addDiamonds)
                drawDiamonds(x + 8, 490 + y - 45);
        } else {
            // Standard layout: icon first, then the count at a larger font scale.
            spriteBatch.draw(assets.coinR[coinF], x + 8, 494 + y);
            assets.font.getData().setScale(0.48f);
            assets.font.setColor(Color.WHITE);
            assets.font.draw(spriteBatch, Integer.toString(coins), x + 58, 529 + y);
            if (addDiamonds)
                drawDiamonds(x + 8, 490 + y - 45);
        }
    }

    /**
     * The isBaoshi layout draws a background with the diamond icon 115 pixels to the right. The
     * standard layout puts the icon at x and the number after it.
     */
    public void drawDiamonds(float x, float y) {
        if (Game.isBaoshi) {
            assets.font.getData().setScale(0.33f);
            assets.font.setColor(Color.WHITE);
            spriteBatch.draw(assets.diamondbg, x, y - 2);
            spriteBatch.draw(assets.diamondR[diamondF], 115 + x, 4 + y);
            assets.font.draw(spriteBatch, Integer.toString(diamonds), x + 47, y + 34);
        } else {
            assets.font.getData().setScale(0.48f);
            assets.font.setColor(Color.WHITE);
            spriteBatch.draw(assets.diamondR[diamondF], x, y);
            assets.font.draw(spriteBatch, Integer.toString(diamonds), x + 50, y + 34);
        }
    }

    /**
     * A first run is detected by the missing "soundOn" key, which save always writes. A new player
     * starts with 530 coins and 2 diamonds, and name stays empty.
     */
    void loadData() {
        if (!prefs.contains("soundOn")) {
            soundOn = true;
            musicOn = true;
            notificationsOn = true;

            if (!debug) {
                coins = 530;
                diamonds = 2;
            } else {
                coins = 98532;
                diamonds = 254;
                soundOn = false;
                musicOn = false;
            }
        } else {
            name = prefs.getString("name");
            rated = prefs.getBoolean("rated");
            twoHoursRated = prefs.getBoolean("twoHoursRated");
            soundOn = prefs.getBoolean("soundOn");
            musicOn = prefs.getBoolean("musicOn");
            notificationsOn = prefs.getBoolean("notificationsOn");
            coins = prefs.getInteger("coins");
            diamonds = prefs.getInteger("diamonds");
            removedAds = prefs.getBoolean("removedAds");
            timePlayed = prefs.getFloat("timePlayed");
        }
    }

    /**
     * Every sound played through here respects the sound setting.
     */
    public void playSound(Sound sound, float volume) {
        if (soundOn) {
            sound.play(volume);
        }
    }

    /**
     * Stats must exist before time_elapsed is read and applied to the aquarium, garden, pet and
     * main room. Both rate checks can pass in one start: with timePlayed at 8000 s and neither
     * flag set, one prompt shows and both flags become true. An active gift delays both checks. A
     * name is assigned only when the tutorial is not running and no name is stored.
     */
    void postConstruct() {
        moy = new Moy(this);
        shop = new Shop(this);
        mainRoom = new MainRoom(this);
        garden = new Garden(this);
        outdoor = new Outdoor(this);
        blocks = new Blocks(this);
        aquarium = new Aquarium(this);
        paint = new Paint(this);
        petEvolve = new PetEvolve(this);
        stickers = new Stickers(this);
        stats = new Stats(this);
        drums = new Drums(this);
        piano = new Piano(this);
        playroom = new Playroom(this);
        arcade = new Arcade(this);
        guitar = new Guitar(this);
        menu = new Menu(this);
        tutorial = new Tutorial(this);

        int time_elapsed = stats.time_elapsed;
        aquarium.elapseTime(time_elapsed);
        garden.elapseTime(time_elapsed);
        moy.elapseTime(time_elapsed);
        mainRoom.elapseTime(time_elapsed);

        moy.setIdle();

        lvlUpAnimation = new SpineObject(this, assets.moy_lvl_upD);
        lvlUpAnimation.setPosition(240, 400);

        if (timePlayed >= 30 * 60 && !rated && !mainRoom.gift.active()) {
            rated = true;
            showRatePrompt = true;
            assets.loadRatePrompt(true);
        }
        if (timePlayed >= 120 * 60 && !twoHoursRated && !mainRoom.gift.active()) {
            showRatePrompt = true;
            twoHoursRated = true;
            assets.loadRatePrompt(true);
        }
        if (!prefs.contains("tutorialCompleted") && !debug)
            tutorial.load();
        if (!tutorial.active && (!prefs.contains("name") || prefs.getString("name").equals("")))
            setName(true);
    }

    /**
     * Walks backward so removeIndex does not skip the element that moves into the freed slot.
     */
    public void renderFlyingCoins() {
        for (int i = coinArray.size - 1; i >= 0; i--) {
            Coin coin = coinArray.get(i);
            coin.update(delta);
            if (coin.alpha <= 0 || coin.scale <= 0)
                coinArray.removeIndex(i);
        }
    }

    /**
     * Nothing is saved while the tutorial runs, so a game closed during the tutorial starts again
     * with first-run values. The notification is scheduled only if notifications are on.
     */
    void save() {
        if (!tutorial.active) {
            prefs.putBoolean("soundOn", soundOn);
            prefs.putString("name", name);
            prefs.putBoolean("rated", rated);
            prefs.putInteger("coins", coins);
            prefs.putBoolean("twoHoursRated", twoHoursRated);
            prefs.putInteger("diamonds", diamonds);
            prefs.putBoolean("removedAds", removedAds);
            prefs.putBoolean("musicOn", musicOn);
            prefs.putBoolean("notificationsOn", notificationsOn);
            prefs.putFloat("timePlayed", timePlayed);

            aquarium.saveData();
            garden.saveData();
            stats.saveData();
            paint.saveData();
            petEvolve.saveData();
            stickers.saveData();
            moy.saveData();
            shop.saveData();
            mainRoom.saveData();
            outdoor.saveData();
            playroom.saveData();

            if (notificationsOn)
                stats.setNotification();
        }
    }

    /**
     * Always assigns the default name, whatever the random flag says.
     */
    public void setName(boolean random) {
        name = Language.defaultName;
    }

    /**
     * Returns whether settings rectangle is displayed or not
     */
    public boolean settings() {
        // True while the panel slides in either direction, not only when it is fully open.
        return settingsTween.getX() > 0;
    }

    /**
     * Banners are requested on every call; the interstitial is also gated by removedAds and
     * adTimer.
     */
    public void showInterstitial() {
        communicator.showBanners(true);
        if (!removedAds && adTimer < 0) {
            communicator.showInterstitial();
            adTimer = 4 * 60;
        }
    }

    /**
     * The direction comes from the current offset. At 0 it opens with easeOutQuint toward 580 and
     * plays a sound. At any other offset, including while it is opening, it closes with easeInBack
     * toward 0.
     */
    public void toggleSettings() {
        TweenEquation ease = TweenEquations.easeInBack;
        float dest = 0;
        if (settingsTween.getX() <= 0) {
            playSound(assets.changeRoomS, 1);
            ease = TweenEquations.easeOutQuint;
            dest = SETTINGS_DST;
        }
        Tween.to(settingsTween, 0, 1).target(dest).ease(ease).start(main.tweenManager);
    }

    @Override
    public void transitionDone(int type) {
        // Flying coins belong to the screen being left.
        this.coinArray.clear();
        switch (type) {
            // Resets the pet's rotation that the previous room may have changed, then swaps rooms.
            case ROOM_TO_ROOM:
                moy.setRotation(0);
                moy.spine.setRotation(0, "root");
                room.dispose();
                room = null;
                roomToLoad.load();

                if (main.portrait)
                    showInterstitial();
                break;
            // Restores the pet's size, pose, rotation and shadow for the main screen, then reloads
            // the main room's textures in place of the disposed room.
            case ROOM_TO_GAME:
                moy.setSize(1);
                moy.setIdle();
                moy.setRotation(0);
                moy.spine.setRotation(0, "root");
                moy.setShadowActive(true);
                room.dispose();
                room = null;
                mainRoom.loadTextures();
                if (main.portrait)
                    showInterstitial();
                main.setOrientation(true);
                break;
            // The main room's resources are freed before the new room loads, and the room's class
            // name is reported to analytics.
            case GAME_TO_ROOM:// from mainroom/game to some room, roomtoLoad is non-null
                mainRoom.dispose();
                roomToLoad.load();
                communicator.sendAnalyticsData("Rooms Visited", roomToLoad.getClass().getSimpleName());

                if (main.portrait)
                    showInterstitial();
                break;
        }
    }

    /**
     * Only one layer takes input per frame. An active gift or rate prompt returns before stats,
     * transitions, settings and rooms are updated.
     */
    void update(float delta) {
        this.delta = delta;

        x = main.x;
        y = main.y;

        if (tutorial.active) {
            tutorial.update(delta);
        } else {
            timePlayed += delta;
            mainRoom.updateAlways(delta);
            garden.updateAlways(delta);
            if (mainRoom.gift.active()) {
                mainRoom.updateGift();
                return;
            }
            if (showRatePrompt) {
                updateRatePrompt();
                return;
            }
            updateSleep();
            updateCurrencyVisuals();
            stats.update(delta);
            // The transition is held while a room loads its assets, so the fade cannot finish
            // during loading.
            if (room == null || !room.loadingAssets)
                roomTransition.update(delta);

            // A tap dismisses the level-up only once the lvl_up_idle animation is playing; earlier
            // taps are ignored.
            if (lvlUpAnimation.active()) {
                if (!main.justTouched)
                    return;
                if (!lvlUpAnimation.animationActive("lvl_up_idle"))
                    return;
                lvlUpAnimation.clearAnimations();
                return;
            }

            if (settingsTween.getX() > 0) {
                updateSettings();
                return;
            }
            if (room != null) {
                // During a transition the room is not updated unless it is loading assets.
                if (roomTransition.active())
                    if (!room.loadingAssets)
                        return;
                room.update(delta);
            } else {
                mainRoom.update(delta);
                menu.update(delta);
                moy.update(delta);
            }
        }
    }

    /**
     * The coin cycles 20 frames at 0.04 s each, a 0.8 s loop. The diamond plays 10 frames at 0.07
     * s, then pauses 2 s. diamondT keeps growing during the pause, so the first frame after it
     * advances at once.
     */
    void updateCurrencyVisuals() {
        coinT += delta;
        if (coinT >= .04f) {
            coinT = 0;
            coinF++;
            if (coinF > 19)
                coinF = 0;
        }
        diamondT += delta;
        diamondCD -= delta;
        if (diamondT >= .07f && diamondCD < 0) {
            diamondT = 0;
            diamondF++;
            if (diamondF > 9) {
                diamondCD = 2f;
                diamondF = 0;
            }
        }
    }

    /**
     * Accepting also sets twoHoursRated, so the two-hour prompt will not appear later. Either
     * answer unloads the prompt texture.
     */
    void updateRatePrompt() {
        if (main.justTouched) {
            if (promptAccept.contains(x, y)) {
                twoHoursRated = true;
                showRatePrompt = false;
                assets.loadRatePrompt(false);
                communicator.openURL("market://details?id=" + communicator.getPackage());
            } else if (promptDeny.contains(x, y)) {
                showRatePrompt = false;
                assets.loadRatePrompt(false);
            }
        }
    }

    /**
     * The fade changes by 3 per second, so 0 to 0.6 takes about 0.2 s. It can pass 0.6 or drop
     * below 0 by one frame's step, which draw handles with its clamp and its check for a value
     * above 0.
     */
    void updateSleep() {
        boolean sleeping = menu.sleeping;
        if(sleeping && sleepAlpha < 0.6f) {
            sleepAlpha += 3f * delta;
        }
        if(!sleeping && sleepAlpha > 0)
            sleepAlpha -= 3f * delta;
    }

    /**
     * Same as renderFlyingCoins(), but passes a scale factor to each coin's update.
     */
    public void renderFlyingCoins(float scl) {
        for (int i = coinArray.size - 1; i >= 0; i--) {
            Coin coin = coinArray.get(i);
            coin.update(delta, scl);
            if (coin.alpha <= 0 || coin.scale <= 0)
                coinArray.removeIndex(i);
        }
    }
}
