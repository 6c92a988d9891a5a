/*
 * Loads one particle effect as a prototype and builds a pool of copies of it, with a list to hold
 * effects in use.
 */
package com.briladex.mypet.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;

// holds a pool of effects loaded from one particle file
public class ParticleManager extends BaseClass {
    ParticleEffectPool fxPool;
    Array particles = new Array();
    
    public ParticleManager(Game game, String particle, int capacity) {
        super(game);
        
        ParticleEffect effect = new ParticleEffect();
        effect.load(Gdx.files.internal("particles/" + particle), Gdx.files.internal("particles"));

        // Pool starts with room for 5 effects and keeps at most capacity free ones.
        fxPool = new ParticleEffectPool(effect, 5, capacity);
    }
    
    public void update(float delta) {
        for(int i = particles.size-1;i >= 0;i--) {
            particles.get(i);
        }
    }
}
