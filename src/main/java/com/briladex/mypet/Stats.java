/*
 * Keeps the three care stats (hunger, fun and sleep) between 0 and 1, tracks experience and level,
 * and draws the stat bars and the level ring. Each stat has its own minute counter in mins.
 * secCounter adds a minute to all three counters every 60 seconds of frame delta, and statUpdate
 * turns each whole tick into a 0.05 drop through modifyStat. modifyStat also grants experience for
 * rises and refreshes the mood. loadData restores saved values and adds the minutes since the last
 * save, so decay continues while the app is closed; saveData writes the values back. update stores
 * delta for secCounter and moves displayExperience toward experience, handling level-ups.
 */
package com.briladex.mypet;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.briladex.mypet.misc.Language;
import com.briladex.mypet.utils.BaseClass;
import com.briladex.mypet.utils.SpineObject;

public class Stats extends BaseClass{
    /**
     * Indices into stat, mins, spineStat and TICKS_STAT.
     */
    public static int HUNGER = 0;
    public static int FUN = 1;
    public static int SLEEP = 2;
    SpineObject[] spineStat;
    /**
     * experience is the real total. displayExperience trails it and is what the ring shows, and a
     * level-up happens when displayExperience reaches targetExperience.
     */
    float experience, displayExperience;
    float targetExperience = 400;
    public int level;
    float delta;
    int time_elapsed;
    /**
     * Each value is kept in 0..1 by modifyStat. mins holds the minutes not yet spent on a whole
     * tick.
     */
    public float[] stat = new float[3];
    int[] mins = new int[3];

    // Minutes per stat tick
    public static int TICKS_HUNGER = 28;

    public static int TICKS_FUN = 25;

    public static int TICKS_SLEEP = 38;

    /**
     * RGB components from 0 to 255, divided by 255 when applied.
     */
    static float[] CLR_GREEN = new float[]{25, 213, 25};
    static float[] CLR_YELLOW = new float[]{255, 252, 25};
    static float[] CLR_RED = new float[]{255, 65, 0};
    /**
     * Indexed by the band floor(stat*3) clamped to 0..2: red below 1/3, yellow below 2/3, green
     * from there up. For example, 0.5 gives 1 (yellow) and 1.0 gives 3, clamped to 2 (green).
     */
    static float[][] CLRS = new float[][]{CLR_RED, CLR_YELLOW, CLR_GREEN};
    /**
     * Built from the TICKS_ values when the class loads, so later changes to those fields do not
     * reach this array.
     */
    public static int[] TICKS_STAT = new int[]{TICKS_HUNGER, TICKS_FUN, TICKS_SLEEP};

    ShapeRenderer renderer;


    Stats(Game g) {
        super(g);
        spineStat = new SpineObject[3];
        spineStat[HUNGER] = new SpineObject(g, assets.hungerD);
        spineStat[FUN] = new SpineObject(g, assets.funD);
        spineStat[SLEEP] = new SpineObject(g, assets.sleepD);
        renderer = new ShapeRenderer();
        // Runs last because it calls updateMood, which sets animations on the spineStat objects
        // created above.
        loadData();
    }


    public void addExperience(int experience) {
        this.experience += experience;
    }


    public void draw(float delta) {
        // Draws three bars normally; during the tutorial, getStatsToDraw reveals them one at a
        // time.
        int statToDraw = 3;

        if(game.tutorial.active) {
            statToDraw = game.tutorial.getStatsToDraw();
        }

        for(int i = 0; i < statToDraw; i++) {

            float fill;
            int color, height;

            // An empty stat still shows a sliver: fill 0 becomes 0.1, giving a height of
            // -round(8.2) = -8. A full stat gives -82.
            fill = MathUtils.clamp(stat[i], 0.1f, 1f);
            height = -MathUtils.round(fill*82f);

            color = MathUtils.clamp(MathUtils.floor(stat[i]*3), 0, 2);
            spriteBatch.setColor(CLRS[color][0]/255f, CLRS[color][1]/255f, CLRS[color][2]/255f, 1f);
            // The negative height is passed as the source height. With fill 0.5 the height is -41
            // and the bar is placed at y 602 + 41 = 643.
            spriteBatch.draw(assets.statBarT, 145 + i * 115, 602 - height, 0, 82, 82, height);

            spineStat[i].setPosition(185 + i * 115 , 642f);
            spineStat[i].draw(delta);
        }

        // Resets the tint so later batch draws are not coloured.
        spriteBatch.setColor(1, 1, 1, 1);

        drawExperienceUnit();

    }

    void drawExperienceUnit() {

        // The batch is ended while the ShapeRenderer draws, because both cannot be active at once,
        // and is restarted afterwards for the overlay and text.
        spriteBatch.end();

        renderer.setProjectionMatrix(spriteBatch.getProjectionMatrix());
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(170/255f, 135/255f, 222/255f, 1);
        // Progress arc starts at the top and runs clockwise.
        renderer.arc(62, 644, 43, 90f, -360f * (displayExperience/targetExperience), 20);

        renderer.end();



        spriteBatch.begin();
        spriteBatch.draw(assets.levelOverlayR, 62 - assets.w(assets.levelOverlayR)/2f, 644 - assets.h(assets.levelOverlayR)/2f);
        assets.font.setColor(170/255f, 135/255f, 222/255f, 1);
        assets.font.getData().setScale(.45f);
        // The 100 px wide box starting at x 12 centres the level number on x 62, the arc centre.
        assets.font.draw(spriteBatch, Integer.toString(level), 12, 657, 100, Align.center, true);
    }

    public void loadData() {

        // No lastTimePlayed key means there is no save: stats start at 0.6, level at 1, experience
        // at 0 and the target at 400.
        if(!prefs.contains("lastTimePlayed")) {
            for(int i = 0; i < 3; i++) {stat[i] = .6f;}
            level = 1;
        } else {
            experience = prefs.getFloat("experience");
            targetExperience = prefs.getFloat("targetExperience");
            level = prefs.getInteger("level");

            // Both timestamps are whole minutes since the epoch. A clock set back gives a negative
            // difference, which is clamped to zero.
            time_elapsed = (int) (System.currentTimeMillis() / 1000 / 60 - prefs.getLong("lastTimePlayed"));
            if (time_elapsed < 0) {
                time_elapsed = 0;
            }
            for(int i = 0; i < 3; i++) {
                // Adding the elapsed minutes to each counter lets statUpdate below apply the ticks
                // missed while the app was closed.
                mins[i] = prefs.getInteger("mins" + i) + time_elapsed;
                stat[i] = prefs.getFloat("stat" + i);
            }
        }
        statUpdate();
        updateMood();
    }

    /**
     * Fractional progress toward the next experience point earned by raising stats.
     */
    float accum;

    public void modifyStat(int stat, float difference) {
        this.stat[stat] = MathUtils.clamp(this.stat[stat] + difference, 0f, 1f);
        // A rise that ends at 1 earns nothing, and decay (a negative difference) never earns.
        if(this.stat[stat] < 1f) {
            if (difference > 0) {
                // Each unit of stat raised is worth 60 toward accum. With the tutorial's 0.0008
                // per frame, accum grows by 0.048 per call and passes 1 on the 21st call. Any
                // overflow above 1 is dropped on reset.
                accum += difference*60f;
                if (accum > 1f) {
                    accum = 0f;
                    addExperience(1);
                }
            }
        }

        updateMood();
    }

    public void saveData() {
        // Stored in minutes, matching the subtraction in loadData.
        prefs.putLong("lastTimePlayed", System.currentTimeMillis() / 1000 / 60);
        prefs.putFloat("experience", experience);
        prefs.putFloat("targetExperience", targetExperience);
        prefs.putInteger("level", level);

        for(int i = 0; i < 3; i++) {
            prefs.putInteger("mins" + i, mins[i]);
            prefs.putFloat("stat" + i, stat[i]);
        }
    }

    float counter;

    public void secCounter() {
        // Reads the delta field, so it must run after update stores the frame's delta.
        counter += delta;
        if(counter >= 60) {
            counter -= 60;
            for(int i = 0; i < 3; i++) {
                mins[i]++;
            }
            statUpdate();
        }
    }

    public void setNotification() {
        // Each stat's time to reach zero is estimated in minutes at 0.05 per tick. Hunger at 0.6
        // gives 12*28 = 336, fun at 0.3 gives 6*25 = 150 and sleep at 0.2 gives 4*38 = 152, so fun
        // is chosen at 150. Stats never exceed 1, so times stay at most 760 and an index is always
        // picked.
        float cheapest = 999999;
        int stat = -1;
        for(int i = 0; i < 3; i++) {
            float time = ((this.stat[i] / .05f) * TICKS_STAT[i]);
            if(time < cheapest) {
                cheapest = time;
                stat = i;
            }
        }
        cheapest = MathUtils.ceil(cheapest);
        // Delays shorter than 30 minutes are raised to 30.
        if(cheapest <= 30) { // 30min
            cheapest = 30;
        }
        game.communicator.setNotification(Language.appName, game.name + ": " + Language.NOTIFICATION[stat], (int) cheapest, stat);
    }

    void statUpdate() {
        int tempMins;
        float amountToTake;
        for(int i = 0; i < 3; i++) {
            tempMins = mins[i];
            if(tempMins >= TICKS_STAT[i]) {
                // Each full tick takes 0.05 off the stat
                amountToTake = (tempMins/TICKS_STAT[i])*-.05f;
                // Integer division gives whole ticks and the remainder carries over. For example,
                // 100 minutes at 28 per tick removes 0.15 and leaves 16 minutes.
                mins[i] = tempMins % TICKS_STAT[i];
                modifyStat(i, amountToTake);
            }
        }
    }



    public void update(float delta) {
        this.delta = delta;
        secCounter();
        updateExperience(delta);
    }

    void updateExperience(float delta) {
        // The ring fills only in the main view, with no room transition, gift, level-up animation,
        // rate prompt or settings showing, so a level-up waits until those close.
        if(game.room == null) {
            if(!game.roomTransition.active()) {
                if(displayExperience < experience) {
                    // Fill speed slows as the display nears the real value, down to 10%
                    if(!game.mainRoom.gift.active()) {
                        if(!game.lvlUpAnimation.active()) {
                            if(!game.showRatePrompt && !game.settings()) {
                                // At 60 fps, with display 0 and experience 100, the step is 880/60
                                // ≈ 14.7. Once display passes 90% of experience, the step drops to
                                // the 10% floor of about 1.5.
                                displayExperience += (220*4)*delta * Math.max(.1f, 1 - (displayExperience / experience));
                                if (displayExperience >= targetExperience) {
                                    // Experience above the target carries into the next level. The
                                    // clamp covers a final step that carried display past the real
                                    // value.
                                    experience -= targetExperience;
                                    if (experience < 0) {
                                        experience = 0;
                                    }
                                    displayExperience = 0;
                                    level++;
                                    communicator.setLevel(level);
                                    game.coins += 50;
                                    if (game.stickers.canObtainMoreCards()) {
                                        game.stickers.cardsAvailable++;
                                    }

                                    // Each level needs 180 more than the last: 400, then 580, then
                                    // 760.
                                    targetExperience += 180;
                                    game.lvlUpAnimation.setAnimation("lvl_up", false);
                                    game.lvlUpAnimation.addAnimation("lvl_up_idle", true);
                                    game.playSound(assets.moy_lvlS, 1f);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    void updateMood() {
        if(game.moy != null) {
            // Mood is the floor of the stat sum capped at 2. Three stats at 0.6 sum to 1.8, giving
            // 1; a sum of 2 or more gives 2. This is skipped while game.moy is null.
            game.moy.mood = MathUtils.floor(MathUtils.clamp(stat[0] + stat[1] + stat[2], 0, 2));
        }
        for(int i = 0; i < 3; i++) {
            // Stat icons use the animation names "0", "1" or "2", chosen by the same band that
            // picks the bar colour.
            spineStat[i].setAnimation(Integer.toString(MathUtils.clamp(MathUtils.floor(stat[i]*3), 0, 2)), true);
        }
    }

}
