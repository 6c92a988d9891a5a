/*
 * Wraps one ParticleEffect loaded from the particles folder, which also supplies its images;
 * position, update, draw and dispose delegate to it.
 */
package com.briladex.mypet.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.briladex.mypet.Game;

public class Particle extends BaseClass {
    ParticleEffect effect;

    public Particle(Game game, String particle, float x, float y) {
        super(game);
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("particles/" + particle), Gdx.files.internal("particles/"));
        setPosition(x, y);
    }

    public void dispose() {
        effect.dispose();
    }

    public void draw() {
        effect.draw(spriteBatch);
    }
    
    public void setAlpha(float a) {
        for (int i = 0; i < effect.getEmitters().size; i++) {
            // Sets each emitter's high transparency; values under 0.1 become 0, so e.g. 0.05 hides
            // the effect.
            effect.getEmitters().get(i).getTransparency().setHigh(a < 0.1f ? 0f : a);
        }
    }
    
    public void setPosition(float x, float y) {
        effect.setPosition(x, y);
    }
    
    public void update(float delta) {
        effect.update(delta);
    }

}
