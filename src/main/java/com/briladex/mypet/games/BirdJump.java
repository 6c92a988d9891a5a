/*
 * A one-tap arcade minigame in which a bird moves sideways at a constant speed between two tree
 * trunks, turns around at each trunk, and gains upward speed from each tap. update copies touch
 * input from g.main and advances asset loading until the AssetManager finishes. After that it runs
 * gravity, branch, trail and coin updates, and a camera that follows the bird upward. draw renders
 * the background and bushes in fixed screen space, and the branches, coins, trees and bird through
 * the scrolling camera. Hitting a branch or falling below the view calls gameOver, which starts a
 * transition whose listener calls reset to rebuild the level.
 */
package com.briladex.mypet.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.ObjectShaker;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

import java.util.Random;

/**
 * 小鸟跳跃
 */
public class BirdJump extends RoomHandler {
    /**
     * Passed to setOrientation in load.
     */
    final static boolean PORTRAIT = true;

    /**
     * Virtual screen size shared by the camera and the screen-space projections; since HEIGHT is
     * 800, cam.position.y - 400 is the bottom edge of the view.
     */
    final static int WIDTH = 480;
    final static int HEIGHT = 800;

    /**
     * Copied from g.main at the start of each update, so every check in one frame sees the same
     * touch.
     */
    boolean justTouched;
    boolean isTouched;

    float x, y;

    /**
     * Stored so that flapWings, updateInstructions and the Trail and BirdCoin updates can use the
     * frame time without taking a parameter.
     */
    float delta;

    /**
     * Selects the track file "music/music2.mp3" in both loadAssets and updateAssets.
     */
    static final int MUSIC = 2;
    //Circles
    Circle playCirc = new Circle(312, 245, 60);
    Circle closeCirc = new Circle(168, 245, 60);
    /**
     * playCirc and closeCirc are the buttons on the instructions panel; exitCirc covers the exit
     * button drawn at 412,600 by drawDefaultUI.
     */
    Circle exitCirc = new Circle(443, 632, 34);

    boolean gameOver;
    /**
     * Camera position saved at a branch crash, so the shake offsets jitter around a fixed point
     * instead of piling up.
     */
    float gameOverCamX;
    float gameOverCamY;

    /**
     * Runs from 0 to 1 and is used as both the alpha and the scale of the instructions image.
     */
    float instrAlpha;

    /**
     * Stays true until the play circle is pressed; while it is true, gameplay and the exit button
     * are inactive.
     */
    boolean instructions;

    ObjectShaker shaker;

    AssetManager manager = new AssetManager();

    Random gen = new Random();

    Transition transition;
    /**
     * Fires when the game-over transition finishes and rebuilds the level; the type argument is
     * ignored.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int type) {
            reset();
        }
    };

    //Textures
    TextureRegion backgroundR;
    TextureRegion bushesR;
    TextureRegion instructionsR;
    TextureRegion treeLeftR;
    TextureRegion treeRightR;
    TextureRegion starR;

    // Branches
    TextureRegion[] branchLeftR = new TextureRegion[2];
    /**
     * Two frames are loaded per side, but Branch only uses index 0.
     */
    TextureRegion[] branchRightR = new TextureRegion[2];

    /**
     * World y where the next branch on each side will be placed; increaseBranchGap moves it up
     * after every branch.
     */
    float nextBranchLeft;
    float nextBranchRight;

    // Bird
    TextureRegion[] birdR = new TextureRegion[4];
    /**
     * Countdown to the next wing frame.
     */
    float birdFrameT;
    int birdFrame;

    /**
     * World-space collision circle for the bird; the sprite is drawn 8 units behind it in the
     * direction of travel.
     */
    Circle bird = new Circle(0, 0, 28);
    boolean goingRight;
    /**
     * Reused each frame as the camera target so no new vector is allocated.
     */
    Vector3 lerp = new Vector3();

    /**
     * Camera target height, kept 150 above the highest bird y reached; it only grows until reset,
     * so the view never scrolls back down.
     */
    float maxY;

    /**
     * Countdown between star trail spawns, one every 0.2 s.
     */
    float trailCD;

    Sound bird_jumpS;

    Sound crashS;

    // Trees
    int tree0Y;
    /**
     * Two 800-tall trunk copies stacked on each other; when one falls fully below the view it
     * jumps 1600 up, above the other.
     */
    int tree1Y;

    /**
     * Vertical speed in units per second; a flap sets it to 450.
     */
    float velY;

    //Flying
    int wingFlaps;

    /**
     * True before the first tap; the bird hangs still and no physics run.
     */
    boolean waitingToStart;

    Array<Branch> branches = new Array<Branch>();

    Array<BirdCoin> coins = new Array<BirdCoin>();

    Array<Trail> trail = new Array<Trail>();

    /**
     * Counts every Branch built since reset, and drives gap difficulty and the double coins.
     */
    static int branchesCreated;

    OrthographicCamera cam;
    ShapeRenderer debug;

    public BirdJump(Game game) {
        super(game);

        cam = new OrthographicCamera();
        // With y pointing up, this centers the camera at 240,400.
        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();

        shaker = new ObjectShaker();

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.addListener(listener);

    }

    // To help debug collisions
    private void drawDebug () {
        // Blending is needed for the 0.6-alpha circles to show through.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.circle(bird.x, bird.y, bird.radius);

        for(Branch branch : branches) {
            debug.circle(branch.bounds.x, branch.bounds.y, branch.bounds.radius);
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void drawGameOver() {
        // The transition is drawn every frame, even outside game over, so its fade stays visible.
        transition.draw();

        if(gameOver) {
            b.begin();
            a.font.setColor(1f, 1f, 1f, 1f);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game Over", 0, 400, WIDTH, Align.center, true);
            b.end();
        }
    }

    /**
     * Sets the speed instead of adding to it, so rapid taps do not stack height; each tap also
     * queues one wing animation.
     */
    private void flap() {
        g.playSound(bird_jumpS, 1f);

        velY = 450;
        wingFlaps++;

        // At most two wing flaps are queued.
        if(wingFlaps > 2) wingFlaps = 2;
    }

    /**
     * Every 0.05 s while flaps are queued, the bird moves one sprite frame.
     */
    private void flapWings() {
        birdFrameT -= delta;

        if(birdFrameT < 0f && wingFlaps > 0) {
            birdFrameT = 0.05f;

            birdFrame++;

            if(birdFrame == 3 && waitingToStart) {
                velY = 100f;
            }

            // Frames 1 to 3 return early; the fourth tick wraps to frame 0 and uses up one flap,
            // so one flap animates for about 0.2 s.
            if(birdFrame <= 3) return;

            birdFrame = 0;
            wingFlaps--;
        }
    }

    private void gameOver() {
        gameOver = true;
        transition.start(0);
    }

    /**
     * Used by the Branch constructor to balance branches between sides.
     */
    private int getBranchesOnRight() {
        int count = 0;

        for(Branch branch : branches) {

            if(branch.rightSide) {
                count++;
            }
        }

        return count;
    }

    /**
     * Picks the distance to the next branch on one side, places one or two coins in the middle of
     * that gap, then moves that side's cursor past it.
     */
    private void increaseBranchGap(boolean right) {

        float lo;
        float hi;

        // Checked from the highest threshold down, so the first match wins; for example, at 55
        // branches the gap is drawn from 210 to 320.
        if(branchesCreated > 70) {
            lo = 175;
            hi = 220;
        }
        else if(branchesCreated > 60) {
            lo = 180;
            hi = 250;
        }
        else if(branchesCreated > 50) {
            lo = 210;
            hi = 320;
        }
        else if(branchesCreated > 40) {
            lo = 240;
            hi = 380;
        }
        else {
            lo = 260;
            hi = 450;
        }

        float gap = MathUtils.random(lo, hi);

        if(right) {
            // Beyond 50 branches a second coin sits 40 closer to the middle and 20 lower.
            if(branchesCreated > 50) {
                coins.add(new BirdCoin(this, 400f, nextBranchRight + gap / 2f));
                coins.add(new BirdCoin(this, 360f, nextBranchRight + gap / 2f - 20f));
            }
            else coins.add(new BirdCoin(this, 400f, nextBranchRight + gap / 2f));

            nextBranchRight = nextBranchRight + gap;
        }
        else {
            if(branchesCreated > 50) {
                coins.add(new BirdCoin(this, 80f, nextBranchLeft + gap / 2f));
                coins.add(new BirdCoin(this, 120f, nextBranchLeft + gap / 2f - 20f));
            }
            else coins.add(new BirdCoin(this, 80f, nextBranchLeft + gap / 2f));

            nextBranchLeft = nextBranchLeft + gap;
        }
    }

    private void loadAssets() {
        // Only queues the files; updateAssets loads them a step at a time, and the loadingAssets
        // flag holds off gameplay until it is done.
        loadingAssets = true;

        Tools.setupMoyForLoadingScreen(g.moy);

        manager.load("arcade/birdJump/items.atlas", TextureAtlas.class);

        manager.load("music/music" + MUSIC + ".mp3", Music.class);

        manager.load("arcade/birdJump/bird_jump.mp3", Sound.class);
        manager.load("arcade/birdJump/crash.mp3", Sound.class);

        manager.load("arcade/birdJump/trees.png", Texture.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();

        // True only once every queued asset is loaded, so the get calls below always find their
        // asset; reset then builds the first level.
        if(manager.update()) {
            TextureAtlas atlas = manager.get("arcade/birdJump/items.atlas", TextureAtlas.class);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");

            Texture tex = manager.get("arcade/birdJump/trees.png", Texture.class);
            tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

            // The left trunk is the 56-wide strip at x 0 and the right trunk the one at x 66, each
            // 800 tall.
            treeLeftR = new TextureRegion(tex, 0, 0, 56, 800);
            treeRightR = new TextureRegion(tex, 66, 0, 56, 800);

            starR = atlas.findRegion("star");
            bushesR = atlas.findRegion("bushes");

            Tools.loadArray(atlas, birdR, "bird");
            Tools.loadArray(atlas, branchLeftR, "branchLeft");
            Tools.loadArray(atlas, branchRightR, "branchRight");

            a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));

            crashS = manager.get("arcade/birdJump/crash.mp3", Sound.class);
            bird_jumpS = manager.get("arcade/birdJump/bird_jump.mp3", Sound.class);

            loadingAssets = false;

            reset();
        }
    }

    // Adds the given number of branches, each on a left or right side
    void createBranches(int amount) {
        // Each Branch constructor chooses its side and moves that side's cursor.
        for (int i = 0; i < amount; i++) {
            branches.add(new Branch(this));
        }
    }

    @Override
    public void dispose() {
        manager.clear();
        a.music.dispose();
    }

    @Override
    public void draw() {

        // The background is drawn in screen space so it does not scroll, only shakes.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        b.begin();

        b.disableBlending();
        b.draw(backgroundR, 0 + shaker.x, 0 + shaker.y);
        b.enableBlending();

        b.end();

        cam.update();
        // The second pass draws world objects through the scrolling camera.
        b.setProjectionMatrix(cam.combined);

        b.begin();

        for(Branch branch : branches) {
            branch.draw();
        }

        // Star trail
        for(Trail t : trail) {
            t.draw();
        }

        for(BirdCoin coin : coins) {
            coin.draw();
        }

        // Trees
        b.draw(treeLeftR, -10, tree0Y);
        // The right trunk is placed so that its right edge sits at x 490.
        b.draw(treeRightR, 490 - a.w(treeRightR), tree0Y);

        b.draw(treeLeftR, -10, tree1Y);
        b.draw(treeRightR, 490 - a.w(treeRightR), tree1Y);

        // Draw bird
        m.drawTexture(birdR[birdFrame], bird.x + (goingRight ? -8 : 8), bird.y + 3, !goingRight, false, 1f, (30 + velY / 20) * (goingRight ? 1 : -1));

        g.renderFlyingCoins();

        b.end();

        // Switches back to screen space so the bushes and UI lie over the world.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        b.begin();

        //Bushes
        b.draw(bushesR, 0 + shaker.x, 0 + shaker.y);

        drawDefaultUI();
        drawInstructions();

        b.end();

        // Called after end because drawGameOver opens its own batch.
        drawGameOver();

    }

    void drawDefaultUI() {
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        // The exit button fades out as the instructions fade in.
        b.setColor(1, 1, 1, 1 - instrAlpha);
        b.draw(a.button_exitR, 412, 600);
        b.setColor(1, 1, 1, 1);

        g.drawCoins(-2f, 165f, false);
    }

    void drawInstructions() {

        if(instrAlpha != 0) {
            b.setColor(1, 1, 1, instrAlpha);
            // Scaled about its center by instrAlpha, so the panel grows as it fades in.
            b.draw(
                    instructionsR,
                    245 - a.w(instructionsR) / 2f,
                    200,
                    a.w(instructionsR) / 2f,
                    a.h(instructionsR) / 2f,
                    a.w(instructionsR),
                    a.h(instructionsR),
                    instrAlpha,
                    instrAlpha,
                    0f
            );

            b.setColor(1, 1, 1, 1);
        }
    }

    void leave() {
        // Sets the arcade as the target room and starts the shared room transition.
        g.roomToLoad = g.arcade;
        g.roomTransition.start(Game.ROOM_TO_ROOM);
    }

    @Override
    public void load() {
        g.room = this;
        g.main.setOrientation(PORTRAIT);

        // The instructions show at full opacity as soon as the room opens.
        instrAlpha = 1;
        instructions = true;

        loadAssets();
    }

    void reset() {

        trail.clear();

        gameOver = false;
        goingRight = true;

        coins.clear();

        waitingToStart = true;

        bird.x = 100;
        bird.y = 180;

        trailCD = 0;

        tree0Y = 0;
        velY = 0f;

        wingFlaps = 0;

        tree1Y = 800;
        // Cleared before createBranches so the first 30 branches use the widest gap range.
        branchesCreated = 0;

        // The left cursor starts higher than the right one, so the two columns begin staggered.
        nextBranchLeft = MathUtils.random(300f, 500f);
        nextBranchRight = MathUtils.random(50f, 200f);

        // Puts the view over world y 0 to 800.
        cam.position.y = 400;
        cam.update();
        maxY = 400;

        branches.clear();
        createBranches(30);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;

        isTouched = g.main.isTouched;
        justTouched = g.main.justTouched;

        x = g.main.x;
        y = g.main.y;

        //Loading Assets
        if(loadingAssets) {
            // While loading, nothing else updates.
            updateAssets();
        }
        else {
            shaker.update(delta);

            transition.update(delta);

            //Game over screen
            if(gameOver && shaker.active) {
                // During the crash shake the camera jitters around the saved position.
                cam.position.set(gameOverCamX + shaker.x, gameOverCamY + shaker.y, 0);
            }

            if(!instructions && !gameOver) {

                //Game is running.
                if(!waitingToStart) {

                    // Gravity is 780 units/s² (60 × 13), so a 450 flap peaks after about 0.58 s.
                    velY -= (60 * delta) * 13f;
                    bird.y += velY * delta;

                    trailCD -= delta;

                    if(trailCD < 0) {
                        trailCD = 0.2f;
                        trail.add(new Trail(this));
                    }

                    // Branches
                    for(int i = branches.size - 1; i >= 0; i--) {
                        Branch branch = branches.get(i);
                        branch.update();

                        // A branch more than 80 below the view is replaced by one above the
                        // cursor, so the count stays at 30.
                        if(branch.bounds.y < cam.position.y - 400 - 80) {
                            branches.removeIndex(i);
                            branches.add(new Branch(this));
                        }
                    }

                    lerp.set(240, maxY, 0);

                    // Closes 8% of the remaining distance to (240, maxY) each frame, then rounds y
                    // to a whole unit.
                    cam.position.lerp(lerp, 0.08f);
                    cam.position.y = MathUtils.round(cam.position.y);

                    // Horizontal speed is 220 units per second.
                    bird.x = bird.x + (goingRight ? 1 : -1) * (220 * delta);

                    if(bird.y + 150 > maxY) {
                        maxY = bird.y + 150;
                    }

                    // A trunk copy wraps once its top falls below the view bottom.
                    if(tree0Y <= cam.position.y - 400 - 800) tree0Y += 1600;
                    if(tree1Y <= cam.position.y - 400 - 800) tree1Y += 1600;

                    // Almost touching wall
                    if(bird.x > 397.5f) {
                        // These turning points match the branch collider x values of 397 and 83,
                        // so a branch on the side the bird turns at hits it when their heights
                        // overlap.
                        bird.x = 397.5f;
                        goingRight = false;
                    }
                    else if(bird.x < 82.5f) {
                        bird.x = 82.5f;
                        goingRight = true;
                    }

                    // Update trail
                    for(int i = trail.size - 1; i >= 0; i--) {
                        Trail t = trail.get(i);
                        t.update();

                        // Alpha starts at 2 and drops 1.9 per second, so it reaches 0 after about
                        // 1.05 s, before the scale (0.8 falling 0.7 per second) does.
                        if(t.scale <= 0f || t.alpha <= 0) {
                            trail.removeIndex(i);
                        }
                    }

                    //Update coins
                    for(int i = coins.size - 1; i >= 0; i--) {
                        BirdCoin coin = coins.get(i);
                        coin.update();

                        // Coins go once collected or once more than 50 below the view.
                        if(coin.collected || coin.bounds.y < cam.position.y - 400 - 50) {
                            coins.removeIndex(i);
                        }
                    }

                    // The run ends when the bird's center is 38 below the view bottom.
                    if(bird.y < cam.position.y - 400 - 38) {
                        gameOver();
                    }

                    flapWings();

                    // Taps on the exit button do not flap.
                    if(justTouched && !exitCirc.contains(x, y)) {
                        flap();
                    }
                }
                // Game has not started yet
                else {
                    if(justTouched && !exitCirc.contains(x, y)) {
                        // The first tap outside the exit button starts physics and gives the first
                        // flap.
                        waitingToStart = false;
                        flap();
                    }
                }
            }

            // The exit button works at any time the instructions are hidden, including game over.
            if(justTouched && exitCirc.contains(x, y) && !instructions) {
                leave();
            }

            updateInstructions();
        }
    }

    void updateInstructions() {

        if(instructions) {
            if(instrAlpha < 1) {
                // Fades at 2 per second, taking about 0.5 s from one end to the other.
                instrAlpha += delta * 2f;

                if(instrAlpha > 1) {
                    instrAlpha = 1;
                }
            }
        }

        if(!instructions) {
            if(instrAlpha > 0) {
                instrAlpha -= delta * 2f;

                if(instrAlpha < 0) {
                    instrAlpha = 0f;
                }
            }
        }

        // Buttons respond only when the panel is nearly fully visible, so a tap during the
        // fade-out cannot press them.
        if(justTouched && instrAlpha >= 0.95f) {
            if(playCirc.contains(x, y)) {
                instructions = false;
            }
            else if(closeCirc.contains(x, y)) {
                leave();
            }
        }
    }

    /**
     * An obstacle on one trunk, with a circle collider checked against the bird.
     */
    class Branch {
        TextureRegion texture;
        Circle bounds;

        boolean rightSide;

        Branch(BirdJump room) {
            bounds = new Circle();

            // Counted before increaseBranchGap runs, so the new count already decides this
            // branch's gap.
            branchesCreated++;

            int onRight = room.getBranchesOnRight();

            // With 10 or fewer on the right the branch goes right, and with 20 or more it goes
            // left; so after reset the first 11 branches all go right.
            if(onRight >= 20) {
                rightSide = false;
            }
            else if(onRight <= 10) {
                rightSide = true;
            }
            else rightSide = MathUtils.randomBoolean();

            texture = rightSide ? room.branchRightR[0] : room.branchLeftR[0];

            // This x and the radius of 22 last only until the first update, which moves the
            // collider to the bird's turning line with radius 18.
            bounds.x = rightSide ? 442 - room.a.w(texture) : 38;
            bounds.y = rightSide ? room.nextBranchRight : room.nextBranchLeft;
            bounds.radius = 22;

            room.increaseBranchGap(rightSide);
        }

        void draw() {
            if(!rightSide) {
                // Drawn at 80% size, 24 below the collider center.
                b.draw(texture, 32, bounds.y - 24,
                        a.w(texture) * 0.8f, a.h(texture) * 0.8f);
            }
            else b.draw(texture, 374, bounds.y - 24,
                    a.w(texture) * 0.8f, a.h(texture) * 0.8f);
        }

        void update() {
            bounds.radius = 18;
            bounds.x = rightSide ? 397 : 83;

            // A crash plays a sound, shakes the view, saves the camera position and ends the run.
            if(Intersector.overlaps(bird, bounds)) {
                g.playSound(crashS, 1f);
                shaker.shake(1, 10);
                gameOverCamX = cam.position.x;
                gameOverCamY = cam.position.y;
                gameOver();
            }
        }
    }

    class Trail {

        float posX;
        float posY;

        float alpha;
        float scale;

        float rotation;

        Trail(BirdJump room) {
            posX = room.bird.x;
            posY = room.bird.y;

            // Starting above 1 keeps the star fully opaque for its first half second, since draw
            // clamps alpha.
            alpha = 2;
            scale = 0.8f;
        }

        void draw() {
            b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0f, 1f));
            m.drawTexture(starR, posX, posY, false, false, scale, rotation);
            b.setColor(Color.WHITE);
        }

        void update() {
            alpha -= delta * 1.9f;
            scale -= delta * 0.7f;

            // Spins at 200 degrees per second.
            rotation += delta * 200;
        }
    }

    class BirdCoin {

        Circle bounds;
        boolean collected;

        int coinFrame;
        float coinTime;

        BirdCoin(BirdJump room, float x, float y) {
            bounds = new Circle();
            bounds.set(x, y, 30f);
        }

        void draw() {
            m.drawTexture(a.coinR[coinFrame], bounds.x, bounds.y, false, false, 1f, 0f);
        }

        void update() {

            // Worth 3 coins and a small fun boost, and sends five flying coins from this spot; the
            // update loop removes it in the same frame.
            if(Intersector.overlaps(bounds, bird)) {
                collected = true;
                g.addCoins(3);
                g.playSound(a.coinS, 0.7f);
                g.stats.modifyStat(Stats.FUN, 0.05f);

                for(int i = 0; i < 5; i++) {
                    g.coinArray.add(new Coin(g, bounds.x, bounds.y, 0.8f, true));
                }
            }

            coinTime += delta;
            // Moves one of 20 frames every 0.04 s, a 0.8 s loop.
            if(coinTime >= 0.04f) {
                coinTime = 0f;
                coinFrame++;
                if(coinFrame > 19) coinFrame = 0;
            }
        }
    }
}
