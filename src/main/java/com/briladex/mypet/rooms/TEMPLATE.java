/*
 * A skeleton room that switches to portrait, loads a background texture and an atlas, draws the
 * background and an exit button, and leaves for the game room when the back key is held or the
 * exit circle is tapped. load must run before draw or dispose, because loadTextures creates the
 * resources they use. Each update first copies touch state and coordinates from g.main into
 * fields, then tests them.
 */
package com.briladex.mypet.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.briladex.mypet.Game;
import com.briladex.mypet.handlers.RoomHandler;

public class TEMPLATE extends RoomHandler {
    static final int WIDTH = 480;
    static final int HEIGHT = 800;
    static final boolean PORTRAIT = true;
    float x, y;
    boolean isTouched, justTouched;
    /**
     * Exit hit area in the 480x800 world: a new touch within 40 units of (432, 634) leaves the
     * room.
     */
    Circle exitCirc = new Circle(432, 634, 40);
    float delta;
    TextureRegion backgroundR;
    Texture backgroundT;
    
    TextureAtlas atlas;
    
    ShapeRenderer debug = new ShapeRenderer();
    
    public TEMPLATE(Game game) {
        super(game);
    }

    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // Projects shapes onto the same 480x800 portrait space as the room constants.
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
    
    private void leave(){
        g.roomTransition.start(Game.ROOM_TO_GAME);
    }
    
    private void loadTextures(){
        backgroundT = new Texture(Gdx.files.internal("room/.png"));
        // Region covers WIDTH by HEIGHT pixels from the texture's corner, so the image needs at
        // least 480x800 pixels.
        backgroundR = new TextureRegion(backgroundT, 0, 0, WIDTH, HEIGHT);
        
        atlas = new TextureAtlas(Gdx.files.internal(""));
    }    
    
    @Override
    public void dispose() {
        // Both resources come from loadTextures, so dispose assumes load has already run;
        // otherwise these fields are null.
        backgroundT.dispose();
        
        atlas.dispose();
    }

    @Override
    public void draw() {
        b.begin();
            // The background is drawn with blending off, then blending is turned back on so the
            // exit button's transparent pixels blend.
            b.disableBlending();
            b.draw(backgroundR, 0, 0);
            b.enableBlending();
            // Subtracting half of what a.w and a.h return for the region centres the button on
            // exitCirc's centre.
            b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2, exitCirc.y - a.h(a.button_exitR)/2);
        b.end();
    }

    @Override
    public void load() {
        g.main.setOrientation(PORTRAIT);
        g.room = this;
        loadTextures();
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        
        // input
        isTouched = g.main.isTouched;
        justTouched = g.main.justTouched;
        x = g.main.x;
        y = g.main.y;
        
        // isKeyPressed stays true on every frame the key is held, so leave() can be called on
        // several frames in a row.
        if(Gdx.input.isKeyPressed(Keys.BACK)) {
            leave();
        }
        
        // Only a fresh touch counts, so a finger held down since an earlier frame never triggers
        // the exit.
        if(justTouched) {
            if(exitCirc.contains(x, y)) {
                leave();
            }
        }
        
        
    }
}
