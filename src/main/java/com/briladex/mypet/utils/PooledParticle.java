/*
 * Pairs a pooled effect with its start position; drawing offsets it vertically by screenY.
 */
package com.briladex.mypet.utils;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class PooledParticle {
    public ParticleEffectPool.PooledEffect fx;
    float startX, startY;
    
    public PooledParticle(ParticleEffectPool.PooledEffect fx, float x, float y) {
        startX = x;
        startY = y;
        this.fx = fx;
        this.fx.setPosition(x, y);
    }
    
    public void draw(SpriteBatch batch, float delta, float screenY) {
        fx.setPosition(startX, startY + screenY);
        // Passing delta here both advances and draws the effect.
        fx.draw(batch, delta);
    }
}
