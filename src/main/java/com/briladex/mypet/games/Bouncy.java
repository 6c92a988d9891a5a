/*
 * Runs a touch-driven arcade room. Blobs enter from the left, hop off a ledge and fall, and the
 * player slides Moy sideways so its umbrella bounces them across the screen. update copies touch
 * input and polls asset loading until it finishes; after that it moves Moy, spawns and updates
 * blobs, and runs the game-over countdown and the instruction panel. draw renders the same state
 * in layers. A blob that takes three umbrella bounces and lands on the right scores; any blob
 * falling off the bottom starts a one-second game over that saves the record and then calls reset.
 */
package com.briladex.mypet.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Coin;
import com.briladex.mypet.utils.ObjectShaker;
import com.briladex.mypet.utils.Tools;

import java.util.Random;

public class Bouncy extends RoomHandler {

    /**
     * Both loadAssets and updateAssets build the track path from this value, so they always refer
     * to the same file.
     */
    static final int MUSIC = 7;
    TextureRegion backgroundR, instructionsR, jetpackR, umbrellaPoleR
            , umbrellaR, bouncyScoreR;
    Random gen = new Random();
    /**
     * spawnT counts down between blobs of a wave and spawnCD is that wave's gap. spawnIntermission
     * is the pause before a wave's first blob. gameOverT runs from 1 down to 0 after a loss and
     * stays 0 during play.
     */
    float instrAlpha, x, y, gameTimer, moyY, cloudX =-350, spawnT
            , spawnCD, delta, fixationT, waveT, gameOverT
            , spawnIntermission;
    int sharkDir = 1, spawnCount, score, record;
    boolean instructions, isTouched, justTouched;
    ObjectShaker umbrellaShaker;
    Circle playCirc = new Circle(312, 245, 60)
            , closeCirc = new Circle(168, 245, 60), exitCirc = new Circle(443,
            632, 34);
    TextureRegion[] blobR = new TextureRegion[3]
            , blobBlinkR = new TextureRegion[3];
    Vector2 moyPos, targetPos;
    Array<Blob> blobs = new Array<>();
    AssetManager manager;
    ParticleEffect thrust, thrust2;
    TextureRegion smallArrowR;
    OrthographicCamera cam;
    /**
     * Moy's eyes follow this blob. It may still point at a blob that has been removed, which
     * update detects with an identity lookup in blobs.
     */
    Blob moyFixation;

    public Bouncy(Game game) {
        super(game);

        moyY = 180f;
        moyPos = new Vector2(240, moyY);
        targetPos = new Vector2();
        manager = new AssetManager();
        cam = new OrthographicCamera();
        // Y-up 480 by 800 view; every position and hit circle in this room uses these units.
        cam.setToOrtho(false,480, 800);
        thrust = new ParticleEffect();
        thrust2 = new ParticleEffect();
        thrust.load(Gdx.files.internal("particles/thruster")
                , Gdx.files.internal("particles"));
        thrust2.load(Gdx.files.internal("particles/thruster")
                , Gdx.files.internal("particles"));
        umbrellaShaker = new ObjectShaker();
        // updateBlobs writes the same key when a score beats the record.
        record = game.prefs.getInteger("bouncyRecord");
    }

    private void loadAssets() {
        // While this flag is set, update does nothing but call updateAssets, so the manager loads
        // the queued files over several frames.
        loadingAssets = true;
        Tools.setupMoyForLoadingScreen(g.moy);
        manager.load("arcade/bouncy/items.atlas", TextureAtlas.class);
        manager.load("music/music" + Integer.toString(MUSIC) + ".mp3"
                , Music.class);
    }

    private void updateAssets() {
        // Progress is read before update() is called, so it reflects the state at the start of the
        // frame.
        loadingProgress = manager.getProgress();
        // update() returns true once everything queued is loaded; only then are the regions and
        // music fetched and the flag cleared.
        if (manager.update()) {
            TextureAtlas atlas = manager.get("arcade/bouncy/items.atlas"
                    , TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            jetpackR = atlas.findRegion("jetpack");
            umbrellaPoleR = atlas.findRegion("umbrellaPole");
            umbrellaR = atlas.findRegion("umbrella");
            bouncyScoreR = atlas.findRegion("bouncyScore");
            Tools.loadArray(atlas, blobBlinkR, "blobBlink");
            Tools.loadArray(atlas, blobR, "blob");
            a.setMusic(manager.get("music/music" + Integer.toString(MUSIC)
                    + ".mp3", Music.class));
            loadingAssets = false;
            g.moy.setSize(0.32f);
        }
    }

    @Override
    public void dispose() {
        manager.clear();
        a.music.dispose();
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        // The background is opaque, so it is drawn without blending; blending is switched back on
        // for everything drawn after it.
        b.disableBlending();
        b.draw(backgroundR, 0, 0, 480, 800);
        b.enableBlending();
        
        b.draw(a.cloudR, cloudX, 540);

        // Blobs at or below y 131 are drawn before Moy, so Moy covers them; the loop after Moy
        // draws the remaining blobs on top.
        for (Blob blob : blobs) {
            if (blob.pos.y > 131)
                continue;
            blob.draw();
        }
        
        // The two flames sit 18 px either side of Moy's centre and 38 px below its fixed height.
        // They are drawn before the jetpack, so it covers their base.
        thrust.setPosition(moyPos.x - 18, moyY - 38);
        thrust2.setPosition(moyPos.x + 18, moyY - 38);
        thrust.draw(b, delta);
        thrust2.draw(b, delta);

        b.draw(jetpackR, moyPos.x - a.w(jetpackR) / 2, moyPos.y
                - 44);
        b.draw(umbrellaPoleR, moyPos.x - a.w(umbrellaPoleR) / 2
                , moyPos.y + 22);
        g.moy.draw(moyPos.x, moyPos.y - 28, delta);
        // The shaker offset moves only the canopy, so a bounce wobbles the umbrella while the pole
        // stays still.
        b.draw(umbrellaR, moyPos.x - a.w(umbrellaR) / 2 +
                umbrellaShaker.x, moyPos.y + 44 + umbrellaShaker.y);
        
        for (Blob blob : blobs) {
            if (blob.pos.y <= 131)
                continue;
            blob.draw();
        }

        g.renderFlyingCoins();
        
        b.draw(bouncyScoreR, 5, 7);
        b.draw(a.gameRecordR, 440, 7);
        a.font.getData().setScale(0.65f);
        a.font.setColor(1, 1, 1, 1);
        // The score is centred in a 200 px box. The record is right-aligned so it ends
        // at x 425.
        a.font.draw(b, Integer.toString(score), -18, 52, 200, Align.center
                , true);
        a.font.draw(b, Integer.toString(record), 225, 52, 200
                , Align.right, true);

        drawDefaultUI();
        
        drawInstructions();
        
        b.end();
    }
    
    void drawDebug() {
        
    }

    void drawDefaultUI() {
        // The exit button uses alpha 1 minus instrAlpha, so it fades in as the instruction panel
        // fades out.
        b.setColor(1,1,1, 1 - instrAlpha);
        b.draw(a.button_exitR, 412, 600);
        b.setColor(1,1,1,1);
        g.drawCoins(-2, 165, false);
    }

    void drawInstructions() {
        if (instrAlpha != 0) {
            b.setColor(1,1,1, instrAlpha);
            // The panel is centred at x 245 and scaled about its middle by instrAlpha, so it grows
            // as it fades in and shrinks as it fades out.
            b.draw(instructionsR, 245 - a.w(instructionsR) / 2,
                    200, a.w(instructionsR) / 2, a.h(instructionsR)
                            / 2, a.w(instructionsR), a.h(instructionsR)
                    , instrAlpha, instrAlpha, 0);
            b.setColor(1,1,1,1);
        }
    }
    
    void leave() {
        g.roomToLoad = g.arcade;
        g.roomTransition.start(Game.ROOM_TO_ROOM);
    }

    @Override
    public void load() {
        // Registers the room, then queues the assets that update polls on the following frames.
        // The panel starts fully shown, and the round state is cleared.
        g.room = this;
        loadAssets();
        instrAlpha = 1;
        instructions = true;
        reset();
    }

    void moveMoy() {
        // Moy moves only while the screen is held and the panel is dismissed. Each frame, lerp
        // covers 30% of the remaining horizontal gap, so the step depends on frames rather than
        // seconds: from x 240 with a touch at 400, one frame gives 288.
        if (isTouched && !instructions) {
            targetPos.set(x, moyPos.y);
            moyPos.lerp(targetPos, 0.3f);

            if (moyPos.x > 375) 
                moyPos.x = 375;
            else if (moyPos.x < 116)
                moyPos.x = 116;
        }
    }

    void reset() {
        // With spawnCount at 0, the next spawnBlobs call starts a fresh wave, and gameTimer at 0
        // brings back the slowest spawn settings.
        blobs.clear();
        
        score = 0;
        gameTimer = 0;
        spawnCD = 2;
        spawnCount = 0;
    }
    
    void setNewFixation() {
        // Needs at least one blob, since nextInt(0) throws; update calls this only when blobs.size
        // > 0.
        moyFixation = blobs.get(gen.nextInt(blobs.size));
    }

    void spawnBlobs() {
        if (instructions || gameOverT > 0)
            return;
        
        // Both timers keep running into negative values, and a spawn needs each of them below
        // zero.
        spawnT -= delta;
        spawnIntermission -= delta;
        
        if (spawnT >= 0) 
            return;
        if (spawnIntermission >= 0)
            return;
        
        // When a wave is used up, this call only sets up the next one (3 to 5 blobs, a gap between
        // them and a pause) and returns without spawning.
        if (spawnCount == 0) {
            spawnCount = gen.nextInt(3) + 3;
            spawnCD = gen.nextFloat() * 1;

            // The gap shrinks with play time. Before 25 s it is 2 to 3 s, from 70 to 120 s it is
            // 0.5 to 1.5 s, and from 120 s on it is replaced by 0.1 to 0.6 s.
            if (gameTimer < 25)
                spawnCD += 2;
            else if (gameTimer < 45)
                spawnCD += 1.5f;
            else if (gameTimer < 70)
                spawnCD += 1;
            else if (gameTimer < 120)
                spawnCD += 0.5f;
            else 
                spawnCD = gen.nextFloat() * 0.5f + 0.1f;
            
            // Both this pause and spawnT must have run out before the next spawn, so the wave's
            // first blob waits for it.
            spawnIntermission = gen.nextFloat() * 2 + 1;
            return;
        }
        
        // A new blob starts with timeAlive 0, so spawning waits while any blob younger than 9.2 s
        // has timeAlive within gap of a multiple of 2.53. Example before 25 s: a blob at 5.15 s
        // gives 5.15 % 2.53 = 0.09, which is under 0.2, so this frame skips the spawn.
        for (Blob blob : blobs) {
            if (blob.timeAlive >= 9.2f)
                continue;
            
            float gap;
            if (gameTimer < 25)
                gap = 0.2f;
            else if (gameTimer < 45)
                gap = 0.18f;
            else if (gameTimer < 70)
                gap = 0.15f;
            else if (gameTimer < 120)
                gap = 0.13f;
            else 
                gap = 0.115f;
            
            if (blob.timeAlive % 2.53f < gap)
                return;
            if (blob.timeAlive % 2.53f > 2.53 - gap)
                return;
        }

        spawnT = spawnCD;
        blobs.add(new Blob(this));
        spawnCount--;
    }

    @Override
    public void update(float delta) {
        // delta is stored because draw and Blob read it. Touch state is copied once, so every step
        // this frame sees the same input.
        this.delta = delta;
        x = m.x;
        y = m.y;
        justTouched = m.justTouched;
        isTouched = m.isTouched;

        if (loadingAssets) {
            updateAssets();
            return;
        }
        
        // The cloud drifts right at 5 px/s and wraps from 500 back to -350.
        cloudX += 5 * delta;
        if (cloudX > 500)
            cloudX = -350;
        
        // Play time sets spawn difficulty and runs only once the panel is dismissed. It keeps
        // running through the game-over second until reset.
        if (!instructions)
            gameTimer += delta;
        
        umbrellaShaker.update(delta);

        if (blobs.contains(moyFixation, true))
            g.moy.eyesFollowPoint(moyFixation.pos.x, moyFixation.pos.y);
        else
            g.moy.eyesFollowPoint(x, y);
        
        // Moy moves before updateBlobs, so umbrella hits use this frame's position. Spawning comes
        // before updating, so a new blob gets its first step in the same frame.
        moveMoy();
        spawnBlobs();
        updateBlobs();

        // After one second, reset clears the blobs and score; meanwhile draw shrinks the blobs
        // using this same value.
        if (gameOverT > 0) {
            gameOverT -= delta;
            if (gameOverT <= 0) {
                gameOverT = 0;
                reset();
            }
        }
        
        fixationT -= delta;
        // The eyes move to a random blob every 3 s. With no blobs, or once that blob is gone, they
        // follow the touch point.
        if (fixationT < 0 && blobs.size > 0) {
            fixationT = 3;
            setNewFixation();
        }
        
        if (justTouched) {
            // Exit is ignored while the panel is up, because the panel's close button leads to the
            // same place.
            if (exitCirc.contains(x, y) && !instructions)
                leave();
        }
        
        updateInstructions();
    }
    
    void updateBlobs() {
        // Walks backwards so removeIndex does not shift blobs that are still to be visited.
        for (int i = blobs.size - 1; i >= 0; i--) {
            Blob blob = blobs.get(i);
            blob.update();
            
            if (blob.pos.x > 500)
                blobs.removeIndex(i);

            // The first blob below y -50 starts the game over; the gameOverT check stops later
            // blobs from restarting it. break ends the loop, so blobs at lower indices skip their
            // update on that frame.
            if (blob.pos.y < -50 && gameOverT == 0) {
                gameOverT = 1;

                if (score > record) {
                    record = score;
                    prefs.putInteger("bouncyRecord", score);
                }
                break;
            }
        }
    }

    void updateInstructions() {
        if (instructions) {
            // The panel fades at 2 per second, so a full fade in or out takes 0.5 s.
            if (instrAlpha < 1) {
                instrAlpha += delta * 2;
                if (instrAlpha > 1)
                    instrAlpha = 1;
            }
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0)
                instrAlpha = 0;
        }
        // Buttons react only to a fresh tap while the panel's alpha is at least 0.95.
        if (!justTouched || instrAlpha < 0.95f)
            return;
        
        if (playCirc.contains(x, y)) {
            instructions = false;
        } else if (closeCirc.contains(x, y)) {
            leave();
        }
    }

    /**
     * One bouncing blob. It reads the enclosing room's delta, gameOverT, Moy position, textures
     * and random generator.
     */
    class Blob {
        Vector2 pos;
        float rotation, yVel, timeAlive, blinkT, degToRotate;
        int type;
        int umbrellaJumps;
        boolean saved;

        Blob(Bouncy bouncy) {
            pos = new Vector2();
            // type 0..2 selects the matching entries of blobR and blobBlinkR; each blob starts
            // left of the screen at height 412.
            type = bouncy.gen.nextInt(3);
            pos.set(-50, 412);
        }

        void draw() {
            // During game over the blob is scaled by the remaining countdown, shrinking from 1 to
            // 0 over the second.
            float s = gameOverT > 0 ? gameOverT : 1;
            // The blink frame shows during the last 0.22 s of each blink countdown and is placed
            // using blobR's size.
            if (blinkT <= 0.22f) 
                b.draw(blobBlinkR[type], pos.x - a.w(blobR[type]
                        ) / 2, pos.y, a.w(blobR[type]) / 2
                        , a.h(blobR[type]) / 2, a.w(blobR[type])
                        , a.h(blobR[type]), s, s, rotation);
            else
                b.draw(blobR[type], pos.x - a.w(blobR[type]) / 2
                        , pos.y, a.w(blobR[type]) / 2
                        , a.h(blobR[type]) / 2, a.w(blobR[type])
                        , a.h(blobR[type]), s, s, rotation);
        }
        
        void jump(float yVel, boolean rotate) {
            this.yVel = yVel;
            if (rotate)
                degToRotate = 360;
        }

        void update() {
            // Gravity adds 480 px/s per second downward, and fall speed is capped at 450 px/s.
            if (yVel > -450) {
                yVel -= delta * 60 * 8;
                if (yVel < -450)
                    yVel = -450;
            }
            // Position and age freeze during game over, though yVel keeps changing.
            if (gameOverT == 0) {
                timeAlive += delta;
                pos.y += yVel * delta;
                pos.x += delta * 44;
            }
            // On the left ledge, a blob falling below 380 while x < 60 is held at 380. Before x 33
            // it makes small 200 hops; from 33 to 60 it makes a spinning 400 jump. Starting at -50
            // and moving 44 px/s, a blob reaches x 33 after about 1.9 s.
            if (pos.y < 380 && pos.x < 60) {
                pos.y = 380;
                if (pos.x < 33)
                    jump(200, false);
                else
                    jump(400, true);
            }
            // The spin runs at 220°/s, so a full turn takes about 1.6 s; rotation and degToRotate
            // reset once rotation passes -360.
            if (degToRotate > 0) {
                float modifier = delta * 220f;
                degToRotate -= modifier;
                rotation -= modifier;
                if (rotation < -360) {
                    rotation = 0;
                    degToRotate = 0;
                }
            }
            
            updateBlinking();
            
            // Landing on the right needs exactly three umbrella bounces. saved limits the reward
            // to once, while the blob keeps hopping until it passes x 500 and is removed.
            if (pos.y < 380 && umbrellaJumps == 3 && pos.x > 420) {
                pos.y = 380;
                jump(200, false);
                if (!saved) {
                    score++;
                    saved = true;
                    g.addCoins(5);
                    g.playSound(a.coinS, 0.5f);
                    g.stats.modifyStat(Stats.FUN, 0.01f);
                    for (int i = 0; i < 5; i++)
                        g.coinArray.add(new Coin(g, pos.x, pos.y + 20)
                                );
                }
            }
            // Umbrella hit box: the blob must be falling, with y in (218, 245] and x within 62 px
            // of Moy's x. The first two hits launch it at 600, later hits at 520.
            if (pos.y > 218 && pos.y <= 245 && pos.x > moyPos.x - 62
                    && pos.x < moyPos.x + 62 && yVel < 0) {
                if (umbrellaJumps < 2) {
                    jump(600, true);
                } else {
                    jump(520, true);
                }
                umbrellaJumps++;
                umbrellaShaker.shake(0.3f, 3);
                g.playSound(a.boingS[gen.nextInt(4)], 0.3f);
            }
        }
        
        void updateBlinking() {
            // Each time the countdown drops below zero, it restarts at a random 2 to 5.5 s.
            blinkT -= delta;
            if (blinkT < 0)
                blinkT = gen.nextFloat() * 3.5f + 2;
        }
    }
}
