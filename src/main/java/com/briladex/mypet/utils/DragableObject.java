package com.briladex.mypet.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.briladex.mypet.Game;
import com.briladex.mypet.interfaces.DragableListener;

/**
 * An object that follows the touch once startDraging is called and, when the touch is let go,
 * tells its listener where it was released and glides back to its origin.
 */
public class DragableObject extends BaseClass {
    float x, y, origX, origY;
    float returnSpeed = 1000, minReturnSpeed = 600;
    boolean draging, active;
    DragableListener listener;

    public DragableObject(Game game) {
        this(game, 0, 0);
    }

    public DragableObject(Game game, float x, float y) {
        super(game);
        forcePosition(x, y);
    }

    public boolean active() {
        return active;
    }

    /**
     * True when the object is not held and rests on its origin, give or take the 5 units a
     * resting object may bob.
     */
    public boolean atOrigin() {
        return !draging && Vector2.dst(x, y, origX, origY) <= 5;
    }

    public boolean draging() {
        return draging;
    }

    /**
     * Drawn centred on its position.
     */
    public void draw(TextureRegion texture, float scale, float rotation) {
        main.drawTexture(texture, x, y, false, false, scale, rotation);
    }

    /**
     * Moves both the object and its origin, so it rests where it is put.
     */
    public void forcePosition(float x, float y) {
        setPosition(x, y);
        setOrig(x, y);
    }

    public float getOrigX() {
        return origX;
    }

    public float getOrigY() {
        return origY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Lets go without telling the listener and puts the object back on its origin at once.
     */
    public void reset() {
        draging = false;
        setPosition(origX, origY);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setListener(DragableListener listener) {
        this.listener = listener;
    }

    public void setMinReturnSpeed(float minReturnSpeed) {
        this.minReturnSpeed = minReturnSpeed;
    }

    /**
     * Moves the origin only; the object glides there.
     */
    public void setOrig(float x, float y) {
        origX = x;
        origY = y;
    }

    /**
     * Moves the object only; unless this is its origin it glides back.
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The return speed is per 100 units of distance, so the object slows as it nears its origin,
     * though never below the minimum speed.
     */
    public void setReturnSpeed(float returnSpeed) {
        this.returnSpeed = returnSpeed;
    }

    public void startDraging() {
        draging = true;
    }

    /**
     * While held the object sits on (x, y). On the first update without a touch it is released
     * and the listener is told its position; after that it moves back towards its origin.
     */
    public void update(float delta, float x, float y, boolean isTouched) {
        if (draging) {
            if (isTouched) {
                setPosition(x, y);
                return;
            }
            draging = false;
            if (listener != null)
                listener.releasedObject(this.x, this.y);
            return;
        }
        float dst = Vector2.dst(this.x, this.y, origX, origY);
        if (dst == 0)
            return;
        float step = Math.max(dst * returnSpeed / 100, minReturnSpeed) * delta;
        if (step >= dst) {
            setPosition(origX, origY);
        } else {
            setPosition(this.x + (origX - this.x) * step / dst, this.y + (origY - this.y) * step / dst);
        }
    }
}
