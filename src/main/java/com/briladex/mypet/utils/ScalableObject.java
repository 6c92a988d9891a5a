/*
 * Draws a texture whose scale oscillates, standing on its bottom edge at posX.
 */
package com.briladex.mypet.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.briladex.mypet.Game;

// texture will oscillate scale up and down using sin and cos
public class ScalableObject extends BaseClass {
    float scaleX = 1, scaleY = 1;
    float deg, posX, posY, speed, scaleAmpY, scaleAmpX;
    
    public ScalableObject(Game game, float x, float y) {
        super(game);
        posX = x;
        posY = y;
        speed = 100;
        // Defaults give plus or minus 5 percent vertical pulse at 100 degrees per second, a full
        // cycle every 3.6 s, with no horizontal change.
        scaleAmpY = 0.05f;
        scaleAmpX = 0;
    }
    
    public void draw(TextureRegion texture) {
    // The origin's x equals the amount subtracted from posX and its y is 0, so scaling pivots
    // about posX on the bottom edge.
    spriteBatch.draw(texture,posX - assets.w(texture)/2, posY,
                assets.w(texture)/2, 0,
                assets.w(texture), assets.h(texture),
                scaleX, scaleY, 0);
    }
    
    public void setExtras(float speed, float scaleAmpX, float scaleAmpY) {
        this.scaleAmpX = scaleAmpX;
        this.scaleAmpY = scaleAmpY;
        this.speed = speed;
    }
    
    public void setX(float posX) {
        this.posX = posX;
    }
    
    public void setY(float posY) {
        this.posY = posY;
    }
    
    public void update(float delta) {
        deg += speed * delta;
        // E.g. deg 90 with defaults: scaleX 1, scaleY 1.05.
        scaleX = 1 + MathUtils.cosDeg(deg) * scaleAmpX;
        scaleY = 1 +MathUtils.sinDeg(deg) * scaleAmpY;
    }
}
