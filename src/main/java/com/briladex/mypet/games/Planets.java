/*
 * Runs an arcade mini-game in which the player taps to fire planets from a launch pad straight up
 * into a circular orbit around a central sun, earning a point and a coin for each planet that
 * lands. The game ends when any two planets touch. The load method sets up the first level and
 * queues assets. The update method polls the AssetManager until loading ends, then handles taps,
 * steps every inner Planet and tests each pair for overlap; draw renders the scene and the
 * instruction card. A cleared level and a game over both shrink all planets to zero scale, and the
 * planet whose shrink finishes flags resetGame so that the room rebuilds the level through reset.
 */
package com.briladex.mypet.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.Stats;
import com.briladex.mypet.handlers.RoomHandler;
import com.briladex.mypet.utils.Tools;

import java.util.Random;

public class Planets extends RoomHandler {

    /**
     * Spliced into the music asset path, so loading and lookup both use the same file name.
     */
    static final int MUSIC = 8;

    int level;
    TextureRegion shuttleGlassR, sunR, spaceShuttleR, planetScoreR, backgroundR, instructionsR;
    Random gen = new Random();

    /**
     * Update copies delta here each frame so that Planet methods taking no parameter can read it.
     */
    float delta, x, y, instrAlpha, sunRot;
    boolean justTouched, isTouched, instructions, gameOver;

    /**
     * Touch areas in camera units, tested in updateInstructions and update.
     */
    Circle playCirc = new Circle(312.0f, 245.0f, 60.0f);
    Circle closeCirc = new Circle(168.0f, 245.0f, 60.0f);
    Circle exitCirc = new Circle(443.0f, 632.0f, 34);

    //libgdx
    OrthographicCamera cam;

    int record;
    int score;

    //assets
    TextureRegion[] planetR = new TextureRegion[6];
    Sound planetThrowS, planetFitS[] = new Sound[4];
    AssetManager manager = new AssetManager();

    Array<Planet> planets = new Array<Planet>();

    class Planet {

        Vector2 pos = new Vector2();
        Circle bounds = new Circle();
        /**
         * resetGame is set when this planet's shrink reaches zero; the room's update loop reads
         * and clears it.
         */
        boolean inOrbit, launched, resetGame;

        /**
         * index is the launch pad slot, 0 being the top; planets created in orbit keep 0.
         */
        int type, index;
        float deg, scale, targetScale, rotation;

        static final float dstToSun = 0, planetDst = 0, planetRad = 0;

        /**
         * A deg of -1 marks a pad planet that starts below the screen, 45 units apart per slot,
         * aimed at -90 degrees, the bottom of the orbit. Any other value places the planet on the
         * ring at that angle and counts it. Scale starts at 0, so each new planet grows in.
         */
        Planet(float deg, int index) {
            type = gen.nextInt(6);
            if (deg == -1) {
                this.index = index;

                this.deg = -90;
                pos.x = 240.0f;
                pos.y = -80 - index * 45;
            } else {
                inOrbit = true;
                this.deg = deg;
                planetsInOrbit++;
            }
        }

        void draw() {
            b.draw(planetR[type], pos.x - a.w(planetR[type]) / 2, pos.y - a.h(planetR[type]) / 2,
                a.w(planetR[type]) / 2, a.h(planetR[type]) / 2,
                a.w(planetR[type]), a.h(planetR[type]), scale, scale, rotation);
        }

        void launch() {
            launched = true;
            g.playSound(planetThrowS, 0.3f);

            //fix indexes of non-launched planets
            for (int i = planets.size - 1; i >= 0; i--) {
                // Runs after launched is set, so the fired planet is skipped and every remaining
                // pad planet moves up one slot; slot 1 becomes slot 0 and rises from 69 to 114.
                Planet p = planets.get(i);
                if (!p.launched && !p.inOrbit)
                    p.index--;
            }
        }

        void move() {
            if (inOrbit) {
                // The angle advances orbitSpd degrees per second around the sun centre (240, 471)
                // at radius 195.
                deg += delta * orbitSpd;
                pos.x = 240 + MathUtils.cosDeg(deg) * 195;
                pos.y = 471 + MathUtils.sinDeg(deg) * 195;
            } else {
                if (launched) {
                    pos.y += delta * 640.0f;
                    // 275 is about the orbit's lowest point (471 - 195 = 276), and deg is still
                    // -90, so the planet joins the ring with no visible jump.
                    if (pos.y >= 275.0f) {
                        g.playSound(planetFitS[gen.nextInt(4)], 0.5f);
                        pos.y = 275.0f;
                        inOrbit = true;
                        planetsInOrbit++;
                        score++;
                        g.addCoins(1);
                        g.stats.modifyStat(Stats.FUN, 0.004f);

                        // Every fired and starting planet is now on the ring, so the level is
                        // cleared.
                        if (planetsInOrbit == initOrbitPlanets + planetsToFire)  //cleared level
                            planetScale(0.0f);
                    }
                } else {
                    // Pad planets rise at 360 units per second until they reach their slot height:
                    // 114 for slot 0, 69 for slot 1, 24 for slot 2.
                    if (pos.y < 114.0f - index * 45) {
                        pos.y += delta * 360.0f;
                        if (pos.y >= 114.0f - index * 45)
                            pos.y = 114.0f - index * 45;
                    }
                }
            }
        }

        void scale() {
            // Shrinks one unit per second. When the scale passes zero, a cleared level advances
            // level, while a game over resets level and score; either way the room rebuilds.
            if (scale > targetScale && (scale -= delta) <= 0) {
                if (!gameOver)
                    level++;
                else
                    clearLevel();

                resetGame = true;
            }

            // Grows two units per second toward the target, capped at 1.
            if (scale < targetScale)
                if ((scale += delta * 2) >= 1)
                    scale = 1;
        }

        void update(float delta) {
            scale();
            // After a game over, planets stay frozen in place while they shrink.
            if (!gameOver)
                move();
            // With radius 18, any two centres closer than 36 units count as a collision.
            bounds.set(pos.x, pos.y, 18.0f);
            rotation += delta * 50 * orbitDir;
        }
    }

    /**
     * planetsInOrbit is compared against initOrbitPlanets + planetsToFire to detect a cleared
     * level; orbitDir is +1 or -1 and sets the spin of the orbit, the planets and the sun.
     */
    int planetsInOrbit, orbitDir, planetsToFire, initOrbitPlanets;
    float orbitSpd;

    public Planets(final Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, 480, 800);

        // The best score is kept in preferences under "planetRecord".
        record = game.prefs.getInteger("planetRecord");
    }

    void leave() {
        g.roomToLoad = g.arcade;
        g.roomTransition.start(Game.ROOM_TO_ROOM);
    }

    void clearLevel() {
        level = 0;

        if (score > record) {
            record = score;
            g.prefs.putInteger("planetRecord", score);
        }
        score = 0;
    }

    /**
     * Rebuilds the current level. Level 0 gives 5 planets to fire, 3 already in orbit, and 60
     * degrees per second in a random direction; each level adds one of each and 5 degrees per
     * second.
     */
    void reset() {
        gameOver = false;
        planetsInOrbit = 0;
        planets.clear();

        planetsToFire = level + 5;
        orbitSpd = ((level * 5) + 60) * (orbitDir = (gen.nextBoolean()) ? 1 : -1);
        initOrbitPlanets = level + 3;

        for (int i = 0; i < planetsToFire; i++)     //fill launch pad with planets
            planets.add(new Planet(-1, i));
        // Integer division spaces the starting planets evenly; with 3 planets they sit at 120, 240
        // and 360 degrees.
        for (int i = 0; i < initOrbitPlanets; i++)
            planets.add(new Planet(i * (360 / initOrbitPlanets) + (360 / initOrbitPlanets), 0));

        planetScale(1.0f);
    }

    void planetScale(float to) {
        for (Planet p : planets)
            p.targetScale = to;
    }

    @Override
    public void load() {
        g.room = this;
        instrAlpha = 1.0f;
        instructions = true;
        // clearLevel runs first so that play starts at level 0 with score 0, saving a beaten
        // record.
        clearLevel();
        reset();

        // Only queues the assets; update polls them until they are done.
        loadAssets();
    }

    @Override
    public void dispose() {
        manager.clear();
        a.music.dispose();
    }

    void setAssets() {
        // Runs only after the manager reports every queued asset loaded, since get needs a loaded
        // asset.
        a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
        TextureAtlas atlas = manager.get("arcade/planets/items.atlas", TextureAtlas.class);

        backgroundR = atlas.findRegion("background");
        instructionsR = atlas.findRegion("instructions");
        planetScoreR = atlas.findRegion("planetScore");
        sunR = atlas.findRegion("sun");
        shuttleGlassR = atlas.findRegion("shuttleGlass");
        spaceShuttleR = atlas.findRegion("spaceShuttle");

        Tools.loadArray(atlas, planetR, "planet");
        planetThrowS = manager.get("arcade/planets/planetThrow.mp3", Sound.class);

        for (int i = 0; i < planetFitS.length; i++)
            planetFitS[i] = manager.get("arcade/planets/planetFit" + i + ".mp3", Sound.class);
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupMoyForLoadingScreen(g.moy);

        manager.load("arcade/planets/items.atlas", TextureAtlas.class);
        manager.load("music/music" + MUSIC + ".mp3", Music.class);
        manager.load("arcade/planets/planetThrow.mp3", Sound.class);
        // Four fit sounds, matching the length of planetFitS and the names read in setAssets.
        for (int i = 0; i < 4; i++)
            manager.load("arcade/planets/planetFit" + i + ".mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // Each call loads a step and returns true once the queue is empty.
        if (manager.update()) {
            setAssets();
            loadingAssets = false;
            g.moy.setSize(0.35f);
        }
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        x = g.main.x;
        y = g.main.y;
        justTouched = g.main.justTouched;
        isTouched = g.main.isTouched;

        if (loadingAssets) {
            updateAssets();
            // No input or game logic runs while loading.
            return;
        }

        g.moy.eyesFollowPoint(x, y);

        // Taps on the exit circle are left out so that leaving doesn't also fire a planet.
        if (justTouched && !instructions && !gameOver && !exitCirc.contains(x, y)) {
            Planet topPlanet = null;
            // Picks the highest pad planet that is neither launched nor in orbit; it fires only
            // once it has risen above y 0 into view.
            float topY = -100;
            for (Planet p : planets) {
                if (p.pos.y > topY && !p.inOrbit && !p.launched) {
                    topPlanet = p;
                    topY = p.pos.y;
                }
            }

            if (topPlanet != null && topPlanet.pos.y > 0)
                topPlanet.launch();
        }

        for (int p = 0; p <= planets.size - 1; p++) {
            Planet planet = planets.get(p);
            planet.update(delta);

            if (planet.resetGame) {
                planet.resetGame = false;
                // Breaks because the list was rebuilt, which also stops later planets that hit
                // zero in the same frame from advancing the level again.
                reset();
                break;
            }

            for (int p1 = planets.size - 1; p1 >= 0; p1--) {
                // Every ordered pair is tested, so each touch is found twice; any overlap ends the
                // game and starts the shrink.
                if (p != p1 && Intersector.overlaps(planet.bounds, planets.get(p1).bounds)) {
                    gameOver = true;
                    planetScale(0.0f);
                }
            }
        }

        // The sun spins opposite to the orbit.
        sunRot += delta * 20.0f * -orbitDir;

        // Exit responds only after the instruction card is dismissed.
        if (justTouched)
            if (exitCirc.contains(x, y) && !instructions)
                leave();

        updateInstructions();
    }

    void updateInstructions() {
        // The card fades at two units per second, about half a second for a full fade.
        if (instructions && instrAlpha < 1.0f)
            if ((instrAlpha += delta * 2.0f) > 1.0f) instrAlpha = 1.0f;
        if (!instructions && instrAlpha > 0.0f)
            if ((instrAlpha -= delta * 2.0f) < 0.0f) instrAlpha = 0.0f;

        if (justTouched)
            if (instrAlpha >= 0.95f) {
                if (playCirc.contains(x, y))
                    instructions = false;
                else if (closeCirc.contains(x, y))
                    leave();
            }
    }

    void drawInstructions() {
        if (instrAlpha != 0) {
            b.setColor(1, 1, 1, instrAlpha);
            // Scaled by its own alpha, so the card shrinks as it fades.
            b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200,
                a.w(instructionsR) / 2, a.h(instructionsR) / 2,
                a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
            b.setColor(1, 1, 1, 1);
        }
    }

    void drawDefaultUI() {
        // The exit button fades in as the instructions fade out.
        b.setColor(1, 1, 1, 1 - instrAlpha);
        b.draw(a.button_exitR, 412, 600);
        b.setColor(1, 1, 1, 1);

        g.drawCoins(-2, 165, false);
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();

        // The full-screen background is drawn without blending.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        b.draw(spaceShuttleR, 320, -4);                   //space shuttle

        g.moy.draw(397.0f, 32.0f, delta);                //moy

        // The glass is drawn after moy so that it covers moy.
        b.draw(shuttleGlassR, 347, 10);                   //space shuttle glass

        // The sun uses the first planet's scale, so it shrinks and grows with each level.
        if (planets.size > 0)                                       //sun
            b.draw(sunR, 240 - a.w(sunR) / 2, 473 - a.h(sunR) / 2,
                a.w(sunR) / 2, a.h(sunR) / 2,
                a.w(sunR), a.h(sunR), planets.get(0).scale, planets.get(0).scale, sunRot);

        //draw planets
        for (Planet p : planets)
            p.draw();

        b.draw(a.gameRecordR, 8, 12);        //high score
        b.draw(planetScoreR, 5, 82, a.w(planetScoreR) * 0.8f, a.h(planetScoreR) * 0.8f);  //score

        // Scale and colour are set every frame on the shared font before drawing.
        a.font.getData().setScale(0.55f);
        a.font.setColor(Color.WHITE);
        a.font.draw(b, Integer.toString(score), 60, 116, 200, Align.left, true);
        a.font.draw(b, Integer.toString(record), 60, 55, 200, Align.left, true);

        drawDefaultUI();

        drawInstructions();

        b.end();
    }
}
