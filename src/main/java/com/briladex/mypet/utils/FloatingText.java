/*
 * A text label that drifts upward at 100 units per second and fades during its last 0.4 seconds,
 * drawn at half scale in the shared font.
 */
package com.briladex.mypet.utils;

import com.badlogic.gdx.utils.Align;
import com.briladex.mypet.Main;

public class FloatingText {
    Main main;
    Assets assets;
    String msg;
    public float posX, posY, alpha;
    private float timer, duration;
    
    public FloatingText(Main main, float x, float y, String msg, float timer) {
        this.main = main;
        assets = main.a;
        
        this.msg = msg;
        posX = x;
        posY = y;
        alpha = 1.0f;
        this.timer = timer;
    }
    
    public void draw() {
        assets.font.getData().setScale(0.5f);
        assets.font.setColor(1,1,1,alpha);
        // Text wraps in a 400-wide box starting 200 left of posX, centring it horizontally on
        // posX.
        assets.font.draw(main.b, msg, posX - 200, posY, 400, Align.center, true);
        // Restores opaque white so later draws with the shared font are not faded.
        assets.font.setColor(1,1,1,1);
    }
    
    public void update(float delta) {
        if(timer > duration) {
            timer -= delta;
            posY += 100 * delta;

            if(timer <= 0.4f) {
                // Linear fade: over the final 0.4 s the deltas add up to 0.4, removing 1.0 of
                // alpha.
                alpha -= delta / 0.4f;
            }
            
            if(timer <= duration)
                timer = 0;
            
            if(alpha < 0)
                alpha = 0;
        }
    }
}
