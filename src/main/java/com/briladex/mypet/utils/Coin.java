package com.briladex.mypet.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.briladex.mypet.Game;

/**
 * A coin thrown up from where it was earned. It falls back under gravity while spinning through
 * the coin frames and fades out, or with shrink set shrinks away. Game.renderFlyingCoins updates
 * and draws it, and drops it once alpha or scale reaches 0.
 */
public class Coin extends BaseClass {
    public float alpha, scale;
    float startScale, frameT;
    int frame;
    boolean shrink;
    Vector2 pos = new Vector2();
    Vector2 vel = new Vector2();

    public Coin(Game game, float x, float y) {
        this(game, x, y, 1, false);
    }

    /**
     * Speeds are multiplied by scale, so a coin in a world drawn at another scale (HillClimb
     * passes 0.8 / worldScl) flies the same distance on screen.
     */
    public Coin(Game game, float x, float y, float scale, boolean shrink) {
        super(game);
        this.scale = scale;
        this.shrink = shrink;
        startScale = scale;
        alpha = 1;
        pos.set(x, y);
        // Sideways 0 to 150 either way, upward 250 to 400.
        vel.set(MathUtils.random(-150f, 150f) * scale, MathUtils.random(250f, 400f) * scale);
        frame = MathUtils.random(assets.coinR.length - 1);
    }

    public void update(float delta) {
        update(delta, 0);
    }

    /**
     * scl is how far the room has scrolled up (Frogger's worldY): the coin is drawn that much
     * higher, with the world it came from.
     */
    public void update(float delta, float scl) {
        // Gravity is 900 per second squared. A coin lives 0.8 s, fading or shrinking evenly.
        vel.y -= 900 * startScale * delta;
        pos.x += vel.x * delta;
        pos.y += vel.y * delta;
        if (shrink)
            scale -= startScale * delta / 0.8f;
        else
            alpha -= delta / 0.8f;
        // 0.04 s a frame, the same speed as the coin counter.
        frameT += delta;
        if (frameT >= .04f) {
            frameT = 0;
            frame = (frame + 1) % assets.coinR.length;
        }
        if (alpha <= 0 || scale <= 0)
            return;
        spriteBatch.setColor(1, 1, 1, alpha);
        main.drawTexture(assets.coinR[frame], pos.x, pos.y + scl, false, false, scale, 0);
        spriteBatch.setColor(1, 1, 1, 1);
    }
}
