/*
 * Produces random x and y offsets whose range shrinks linearly to zero over a shake; callers add
 * them to a drawing position.
 */
package com.briladex.mypet.utils;

import java.util.Random;

public class ObjectShaker {
    private float shakeT, totalShakeT, shakePower;
    public boolean active;
    private Random gen = new Random();
    public float x, y;
    
    public void shake(float time, float power) {
        // A new shake replaces the current one only if its time is at least what remains, so a
        // short shake never cuts a longer one short.
        if(time >= shakeT) {
            active = true;
            shakePower = power;
            totalShakeT = time;
            shakeT = totalShakeT;
        }
    }
    
    public void update(float delta) {
        if(shakeT > 0) {
            // E.g. power 10 over 1 s: with 0.5 s left, offsets fall within plus or minus 5.
            float shake = shakePower * (shakeT/totalShakeT);
            x = (gen.nextFloat()-0.5f)*2*shake;
            y = (gen.nextFloat()-0.5f)*2*shake;
            shakeT -= delta;
            if(shakeT <= 0) {
                x = 0;
                y = 0;
                active = false;
            }
        }
    }
}
