/*
 * Moves the camera by random offsets that shrink linearly to zero, then puts it back at (240,
 * 400).
 */
package com.briladex.mypet.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

// shakes the whole screen, like an earthquake
public class ScreenShaker {
    private float rumblePower, rumbleT, totalRumbleT;
    private Random gen = new Random();
    private boolean resetScreen;
    private OrthographicCamera cam;
    
    public ScreenShaker(OrthographicCamera cam) {
        this.cam = cam;
    }
    
    public void rumbleScreen(float time, float power) {
        // A rumble replaces the current one only if its time is at least what remains.
        if(time >= rumbleT) {
            rumblePower = power;
            totalRumbleT = time;
            rumbleT = totalRumbleT;
        }
    }
    
    public void update(float delta) {
        if(rumbleT > 0) {
            // E.g. power 20 over 2 s: at 1 s left, offsets span plus or minus 10.
            float rumble = rumblePower * (rumbleT/totalRumbleT);
            cam.position.x = 240 + (gen.nextFloat()-0.5f)*2*rumble;
            cam.position.y = 400 + (gen.nextFloat()-0.5f)*2*rumble;
            cam.update();
            rumbleT -= delta;
            if(rumbleT <= 0) {
                // Recentring happens on the next update, through the else branch.
                resetScreen = true;
            }
        } else if (resetScreen) {
            resetScreen = false;
            // (240, 400) is the centre of a 480x800 view.
            cam.position.x = 240;
            cam.position.y = 400;
            cam.update();
        }
    }
}
