/*
 * Runs a tile-tapping minigame in which four 120-pixel columns of tiles scroll down in five
 * 200-pixel rows, and the player must tap the tile in the current row. load() queues the assets,
 * and each update() call polls the AssetManager, skipping all game logic until the textures and
 * sounds are ready. After that, update() checks each tap against correctTile, plays the next sound
 * of the chosen song and queues 200 pixels of scrolling for later frames to use up; draw() renders
 * from those same shared positions. A wrong tap, or the 30-second timer running out, calls
 * gameOver(), whose transition then calls reset() through the listener. Taps only count once the
 * instructions overlay has been dismissed.
 */
package com.briladex.mypet.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.interfaces.TransitionListener;
import com.briladex.mypet.utils.Tools;
import com.briladex.mypet.utils.Transition;

public class Tiles extends RoomHandler {
    static final String folder = "tiles";

    AssetManager manager;

    TextureRegion backgroundR, verticalLineR, scoreR, clockR, instructionsR, filledR, tileR, wrongR;
    TextureRegion[] clockPartR = new TextureRegion[3];
    Sound[] pianoS = new Sound[30];
    Sound pianoWrongS;

    boolean started, gameOver, justTouched, isTouched, instructions, clickedTile;
    /**
     * Column (0..3) of the tile in each of the five row slots, or -1 for a row with no tile; slots
     * are recycled as they scroll off, so an index is a slot, not a screen position.
     */
    int[] tilesUsed = new int[5];
    /**
     * Each entry is used directly as an index into pianoS, so song values must stay within 0..29.
     */
    static int[] SONG0, SONG1, SONG2, SONG3, SONGS[] = {
            SONG0 = new int[]{28, 27, 28, 27, 28, 23, 26, 24, 21, 12, 16, 21, 23, 16, 20, 23, 24, 16,
                    28, 27, 28, 27, 28, 23, 26, 24, 21, 12, 16, 21, 23, 16,
                    24, 23, 21, 23, 24, 26, 28, 19,
                    29, 28, 26, 17, 28, 26, 24, 16, 26, 24, 23, 16,
                    28, 27, 28, 27, 28, 23, 26, 24, 21, 12, 16, 21, 23, 16, 20, 23, 24, 16,
                    28, 27, 28, 27, 28, 23, 26, 24, 21, 12, 16, 21, 23, 16,
                    24, 23, 21},
            SONG1 = new int[]{16, 16, 16, 14, 12, 19, 19, 17, 16, 16, 16, 14, 12, 19, 19, 17, 16, 17,
                    19, 17, 16, 14, 12, 19, 17, 16, 17, 19, 21, 19, 12, 19, 17, 16, 17, 19, 21, 19,
                    12, 21, 19, 17, 16, 14, 12, 14, 12, 14},
            SONG2 = new int[]{7, 7, 14, 14, 16, 16, 14,
                    12, 12, 11, 11, 9, 9, 7,
                    14, 14, 12, 12, 11, 11, 9,
                    14, 14, 12, 12, 11, 11, 9,
                    7, 7, 14, 14, 16, 16, 14,
                    12, 12, 11, 11, 9, 9, 7},
            SONG3 = new int[]{16, 16, 16, 16, 16, 16, 16, 19, 12, 14, 16, 17, 17, 17, 17, 17, 16, 16, 16, 16,
                    16, 14, 14, 16, 14, 19, 16, 16, 16, 16, 16, 16, 16, 19, 12, 14, 16, 17, 17, 17, 17, 17, 16,
                    16, 16, 16, 19, 19, 17, 14, 12
            }}
            ;

    /**
     * bk0 and bk1 are the y offsets of two stacked copies of the 800-pixel background; yDstToMove
     * is the scrolling still owed from correct taps.
     */
    float x, y, clockDeg, bk0, bk1, yDstToMove, time_remaining, delta, instrAlpha, redScale;

    /**
     * correctTile is the column expected next and currentTile the slot holding it; redTile is the
     * column of a wrong tap, or -1; note is the position in the chosen song.
     */
    int correctTile, currentTile, score, record, note, song, redTile;

    float[] tileY = new float[]{0, 200, 400, 600, 800}, tileScale = new float[5];

    boolean[] tileTapped = new boolean[5];

    /**
     * Hit areas, in the 480x800 camera space, for the overlay's play and close buttons and the
     * room's exit button.
     */
    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245,
            60), exitCirc = new Circle(443, 660, 34);

    Transition transition;
    OrthographicCamera cam;
    ShapeRenderer debug;

    static final int WIDTH = 480, HEIGHT = 800;

    static final boolean PORTRAIT = true;

    public Tiles(Game game) {
        super(game);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);

        debug = new ShapeRenderer();

        manager = new AssetManager();

        landscape = !PORTRAIT;

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.addListener(listener);

        record = prefs.getInteger("tilesRecord");
    }

    private void drawDebug() {

        Gdx.gl.glEnable(GL20.GL_BLEND);

        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);

        debug.begin(ShapeRenderer.ShapeType.Filled);

        // end
        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void drawGameOver() {
        transition.draw();

        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            a.font.draw(b, "Game Over", 0, 400, WIDTH, Align.center, true);
            b.end();
        }
    }

    /**
     * The flag stops the timer and tile taps from the next frame on; transition tag 0 ends with
     * the listener calling reset(), which restarts the round.
     */
    private void gameOver() {
        gameOver = true;
        transition.start(0);

        if (score > record) {
            record = score;
            prefs.putInteger("tilesRecord", score);
        }
    }

    /**
     * Only queues the files; updateAssets() does the actual loading from update() while
     * loadingAssets is true.
     */
    private void loadAssets() {

        loadingAssets = true;

        Tools.setupMoyForLoadingScreen(g.moy);

        manager.load("arcade/" + folder + "/background.png", Texture.class);

        manager.load("arcade/" + folder + "/items.atlas", TextureAtlas.class);

        // sounds

        manager.load("arcade/" + folder + "/sounds/pianoWrong.mp3", Sound.class);

        for (int i = 0; i < pianoS.length; i++) {
            manager.load("arcade/" + folder + "/sounds/piano" + i + ".mp3", Sound.class);
        }

    }

    /**
     * Called every frame during loading; manager.update() returns true only when the queue is
     * done, and only then are regions extracted and loadingAssets cleared.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();

        if (manager.update()) { // done loading?

            // retrieve the assets from the AssetManager and initialize any fields that may need it

            TextureAtlas atlas = manager.get("arcade/" + folder + "/items.atlas", TextureAtlas.class);

            Texture t;

            t = manager.get("arcade/" + folder + "/background.png", Texture.class);
            // One texture holds the 480x800 backdrop, a 1-pixel line at x=495 and, from y=825, the
            // three 119x199 tile states.
            backgroundR = new TextureRegion(t, 0, 0, 480, 800);
            verticalLineR = new TextureRegion(t, 495, 0, 1, 800);

            instructionsR = atlas.findRegion("instructions");

            clockR = atlas.findRegion("clock");
            scoreR = atlas.findRegion("score");

            Tools.loadArray(atlas, clockPartR, "clockPart");

            tileR = new TextureRegion(t, 130, 825, 119, 199);
            filledR = new TextureRegion(t, 0, 825, 119, 199);
            wrongR = new TextureRegion(t, 260, 825, 119, 199);

            // sounds

            pianoWrongS = manager.get("arcade/" + folder + "/sounds/pianoWrong.mp3", Sound.class);

            for (int i = 0; i < pianoS.length; i++) {
                pianoS[i] = manager.get("arcade/" + folder + "/sounds/piano" + i + ".mp3", Sound.class);
            }

            loadingAssets = false;
        }
    }

    @Override
    public void dispose() {
        manager.clear();
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();

        b.disableBlending();

        // The two opaque background copies together cover the screen, so they are drawn with
        // blending off.
        b.draw(backgroundR, 0, bk0);
        b.draw(backgroundR, 0, bk1);

        b.enableBlending();

        for (int i = 0; i < 5; i++) {
            if (tilesUsed[i] > -1) {
                // Columns are 120 wide and tiles 119x199, so the +1 offsets keep the 1-pixel grid
                // lines visible between tiles.
                b.draw(tileR, tilesUsed[i] * 120 + 1, tileY[i] + 1);

                if (tileTapped[i]) {
                    // The filled overlay scales from the tile centre by tileScale, so a tapped
                    // tile seems to grow into its filled state.
                    b.draw(filledR, tilesUsed[i] * 120 + 1, tileY[i] + 1, tileR.getRegionWidth() / 2f, tileR.getRegionHeight() / 2f,
                            tileR.getRegionWidth(), tileR.getRegionHeight(), tileScale[i], tileScale[i], 0);
                }

                if (redTile > -1) {
                    // Drawn in row currentTile, which the failing tap never advanced, at the
                    // column the player actually touched.
                    b.draw(wrongR, redTile * 120 + 1, tileY[currentTile] + 1, tileR.getRegionWidth() / 2f, tileR.getRegionHeight() / 2f,
                            tileR.getRegionWidth(), tileR.getRegionHeight(), redScale, redScale, 0);
                }
            }
        }

        for (int i = 0; i < 5; i++) {
            // Lines fall at x 0, 120, 240, 360 and 479; the last is moved one pixel so it stays
            // inside the 480-pixel width.
            b.draw(verticalLineR, i * 120 - (i == 4 ? 1 : 0), 0);
        }

        b.draw(clockR, 9, 555);

        // Both hands pivot at their bottom centre; the second hand turns 3.5 times as fast as
        // clockDeg.
        b.draw(clockPartR[0], 16 + 9, 571, a.w(clockPartR[0]) / 2f, 1, a.w(clockPartR[0]), a.h(clockPartR[0]), 1, 1, clockDeg);
        b.draw(clockPartR[1], 16 + 9, 571, a.w(clockPartR[1]) / 2f, 1, a.w(clockPartR[1]), a.h(clockPartR[1]), 1, 1, clockDeg * 3.5f);
        b.draw(clockPartR[2], 16 + 9, 571);

        b.draw(scoreR, 11, 605);

        a.font.getData().setScale(.48f);
        a.font.setColor(1, 1, 1, 1);

        // Rounds up, so 29.2 seconds left shows as 30.
        a.font.draw(b, Integer.toString(MathUtils.ceil(time_remaining)), 56, 588);
        a.font.draw(b, Integer.toString(score) + "(" + record + ")", 56, 641);

        drawDefaultUI();

        drawInstructions();

        b.end();

        // Called after b.end() because drawGameOver() draws the transition and then begins the
        // batch itself for its text.
        drawGameOver();
    }

    void drawDefaultUI() {
        // The exit button fades out as the instructions fade in.
        b.setColor(1, 1, 1, 1 - instrAlpha);

        // room specific buttons
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

        b.setColor(1, 1, 1, 1);

        g.drawCoins(-2, 165, false);
    }

    void drawInstructions() {
        if (instrAlpha != 0) {
            b.setColor(1, 1, 1, instrAlpha);

            // The panel is scaled by its own alpha, so it grows while fading in and shrinks while
            // fading out, centred on x=245.
            b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f, a.w(instructionsR),
                    a.h(instructionsR), instrAlpha, instrAlpha, 0);

            b.setColor(1, 1, 1, 1);
        }
    }

    void leave() {
        // Goes back to the arcade room through the game's room transition.
        g.roomToLoad = g.arcade;
        g.roomTransition.start(Game.ROOM_TO_ROOM);

    }

    @Override
    public void load() {
        g.room = this;

        g.main.setOrientation(PORTRAIT);

        instrAlpha = 1;
        instructions = true;

        reset();

        a.music.stop();
        a.music = null;

        loadAssets();
    }

    /**
     * Starts a fresh round: 30 seconds, a random song and row slots at 0, 200, 400, 600 and 800.
     */
    void reset() {
        gameOver = false;
        time_remaining = 30;
        started = false;
        redTile = -1;
        redScale = 0;
        score = 0;
        clockDeg = 0;
        note = 0;
        bk0 = 0;
        bk1 = 800;
        yDstToMove = 0;
        // MathUtils.random(int) includes its bound, so this picks 0..3 for the four songs, just as
        // random(3) below picks one of four columns.
        song = MathUtils.random(SONGS.length - 1);

        for (int i = 0; i < 5; i++) {
            tileY[i] = i * 200;

            tileTapped[i] = false;
        }

        // the bottom row starts without a tile
        tilesUsed[0] = -1;

        for (int i = 1; i < 5; i++) {
            tilesUsed[i] = MathUtils.random(3);
        }

        // The first row to tap is slot 1, just above the empty bottom row.
        correctTile = tilesUsed[1];

        currentTile = 1;
    }

    /**
     * Restarts the round once the game-over transition completes.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int tag) {
            Tiles.this.reset();
        }
    };

    @Override
    public void update(float delta) {
        this.delta = delta;

        isTouched = g.main.isTouched;
        justTouched = g.main.justTouched;
        x = g.main.x;
        y = g.main.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }

        transition.update(delta);

        // The tap that closes the overlay is handled later, in updateInstructions(), so it cannot
        // also count as a tile tap here.
        if (!gameOver && !instructions) {
            // Only taps inside the y band 160..460 count; x / 120 gives the column, e.g. x=250
            // gives column 2.
            if (justTouched && y > 160 && y < 460) {
                int tile = MathUtils.floor(x / 120);

                if (correctTile == tile) {
                    if (!started) {
                        started = true;
                    }

                    g.addCoins(1);

                    g.stats.modifyStat(Stats.FUN, .02f);

                    score++;

                    // Plays the sound chosen by the song's current entry; note then wraps to 0, so
                    // the song repeats.
                    g.playSound(pianoS[SONGS[song][note]], 1);

                    note++;
                    if (note >= SONGS[song].length) {
                        note = 0;
                    }

                    clickedTile = false;

                    // Each correct tap owes one row of scrolling, and quick taps add up, e.g. two
                    // taps give 400.
                    yDstToMove += 200;

                    tileTapped[currentTile] = true;

                    // Slots wrap from 4 back to 0 because the rows are reused in a ring.
                    currentTile++;

                    if (currentTile > 4) {
                        currentTile = 0;
                    }

                    correctTile = tilesUsed[currentTile];
                } else {
                    // The first wrong column ends the round, and redTile keeps that column for the
                    // red marker.
                    gameOver();
                    g.playSound(pianoWrongS, 1);
                    redTile = tile;
                }
            }
        }

        for (int i = 0; i < 5; i++) {
            // Overlays grow at 5 per second, reaching full size in 0.2 seconds, clamped at 1.
            if (tileTapped[i] && tileScale[i] < 1) {
                tileScale[i] += delta * 5;
                if (tileScale[i] > 1) {
                    tileScale[i] = 1;
                }
            }
        }

        if (yDstToMove > 0) {
            float previousDst = yDstToMove;
            float baseSpeed = 1000, scrollSpeed = baseSpeed;

            // With more than one row owed, speed grows with the backlog so it is caught up
            // quickly: 400 owed gives 2000 pixels per second.
            if (yDstToMove > 200) {
                scrollSpeed = (yDstToMove / 200) * baseSpeed;
            }

            // Example: 400 owed and delta 0.016 gives 400 - 32 = 368, so this frame moves 32
            // pixels.
            yDstToMove -= scrollSpeed * delta;
            if (yDstToMove < 0)
                yDstToMove = 0;

            // Both backgrounds and the tiles move by the same rounded amount, so they stay aligned
            // with each other. Rounding both ends makes a row's steps add up to exactly 200.
            int yAmount = MathUtils.round(previousDst) - MathUtils.round(yDstToMove);

            bk0 -= yAmount;
            bk1 -= yAmount;

            // A copy that is fully below the screen jumps up 1600, above the other copy, so the
            // background scrolls without end.
            if (bk0 <= -800)
                bk0 += 1600;
            if (bk1 <= -800)
                bk1 += 1600;

            for (int i = 0; i < 5; i++) {
                tileY[i] -= yAmount;

                // A row fully below the screen moves up 1000, above the other four, and gets a new
                // random column and an untapped state.
                if (tileY[i] <= -200) {
                    tileY[i] += 1000;
                    tilesUsed[i] = MathUtils.random(3);
                    tileTapped[i] = false;
                    tileScale[i] = 0;
                }
            }
        }

        // The wrong marker grows in at the same rate as a tapped tile's overlay.
        if (redTile > -1 && redScale < 1) {
            redScale += delta * 5;

            if (redScale > 1) {
                redScale = 1;
            }
        }

        // The clock runs only after the first correct tap; clockDeg falls by 90 degrees per
        // second, turning the hands clockwise.
        if (started && !gameOver && !instructions) {
            clockDeg -= 90 * delta;

            time_remaining -= delta;

            // Once gameOver is set this block stops running, so a timeout calls gameOver() a
            // single time.
            if (time_remaining <= 0) {
                gameOver();
            }
        }

        // Exit works during play and after game over, but not while the overlay is up.
        if (justTouched && exitCirc.contains(x, y) && !instructions) {
            leave();
        }

        updateInstructions();
    }

    /**
     * Moves instrAlpha toward 1 while instructions is set and toward 0 otherwise, at 2 per second,
     * so a full fade takes half a second.
     */
    void updateInstructions() {
        if (instructions) {

            if (instrAlpha < 1) {
                instrAlpha += delta * 2;

                if (instrAlpha > 1)
                    instrAlpha = 1;
            }
        }

        if (!instructions) {

            if (instrAlpha > 0) {
                instrAlpha -= delta * 2;

                if (instrAlpha < 0)
                    instrAlpha = 0;
            }
        }


        if (justTouched) {

            // The buttons react only when the overlay is almost fully shown, so taps during a fade
            // are ignored.
            if (instrAlpha >= .95f) {

                if (playCirc.contains(x, y)) {
                    instructions = false;
                } else if (closeCirc.contains(x, y)) {
                    leave();
                }

            }
        }
    }
}
