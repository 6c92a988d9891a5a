/*
 * An animated Spine skeleton used as a menu entry, tagged with an id and a group derived from it.
 * draw advances the animation by delta and renders at posX plus screenX, so changing screenX
 * shifts the entry.
 */
package com.briladex.mypet.utils;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.briladex.mypet.Game;

public class MenuObject extends BaseClass {
    Skeleton skel;
    AnimationState state;
    float posX;
    public int id, menuGroup;
    
    public MenuObject(Game game, SkeletonData skelData, int id, float y, String animation) {
        super(game);
        
        this.id = id;
        // Ids 0–3 are group 0, 4–7 are group 1, and so on.
        menuGroup = id / 4;
        skel = new Skeleton(skelData);
        skel.setY(y);
        
        AnimationStateData stateData = new AnimationStateData(skelData);
        state = new AnimationState(stateData);
        // Starts the given animation looping on track 0.
        state.setAnimation(0, animation, true);
    }
    
    public void addAnimation(String animation, boolean loop) {
        // Queues the animation behind the current one on track 0 with zero delay, unlike
        // setAnimation, which replaces the current one.
        state.addAnimation(0, animation, loop, 0);
    }
    
    public void draw(float delta, float screenX) {
        skel.setX(posX + screenX);
       
        // Order matters: advance time, pose the skeleton, then compute world transforms before
        // rendering, or the bones render in stale positions.
        state.update(delta);
        state.apply(skel);
        skel.updateWorldTransform();
        // Uses the renderer from game, so it depends on the Game constructor having set game.
        game.renderer.draw(spriteBatch, skel);
    }

    public Skeleton getSkel() {
        return skel;
    }

    public void setAnimation(String animation, boolean loop){
        state.setAnimation(0, animation, loop);
    }
    
    public void setPosX(float posX) {
        this.posX = posX;
    }
}
