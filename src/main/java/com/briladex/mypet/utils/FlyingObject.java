/*
 * A texture launched upward with a random sideways speed that falls under gravity and fades,
 * setting active to false once alpha reaches zero.
 */
package com.briladex.mypet.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.briladex.mypet.Game;

import java.util.Random;

public class FlyingObject extends BaseClass {
    TextureRegion texture;
    float scale, alpha, gravity, delta;
    Vector2 pos = new Vector2();
    Vector2 vel = new Vector2();
    public boolean active;
    Random gen = new Random();
    
    public FlyingObject(Game game, TextureRegion texture, float x, float y, float scale, float alpha) {
        super(game);
        this.texture = texture;
        this.scale = scale;
        active = true;
        this.alpha = alpha;
        
        pos.set(x, y);
        gravity = 9f;
        // Horizontal speed is 30 to 170 units per second, left or right with equal chance.
        vel.x = gen.nextFloat()*140+30;
        if(gen.nextBoolean())
            vel.x *= -1;
        // Initial upward speed is 220 to 320 units per second.
        vel.y = gen.nextFloat()*100+220;
    }
    
    public void draw() {
        // Alpha may start above 1; it is clamped only for drawing, so e.g. 1.5 stays fully opaque
        // for 0.5 s, then fades over 1 s.
        float drawAlpha = alpha > 1 ? 1 : alpha;
        
        spriteBatch.setColor(1, 1, 1, drawAlpha);
        main.drawTexture(texture, pos.x, pos.y, false, false, scale, 0);
        spriteBatch.setColor(1, 1, 1, 1);
    }
    
    public void update(float delta) {
        this.delta = delta;
        
        // Effective gravity is 9 times 50, or 450 units per second squared, with falling speed
        // capped at 600.
        vel.y -= gravity * delta * 50;
        if(vel.y < -600)
            vel.y = -600;
        
        alpha -= delta;
        if(alpha < 0) {
            alpha = 0;
            active = false;
        }
        
        pos.x += vel.x * delta;
        pos.y += vel.y * delta;
    }
}
