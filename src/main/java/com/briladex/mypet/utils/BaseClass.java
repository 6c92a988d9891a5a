/*
 * Gives subclasses shared handles to the main object, sprite batch, communicator, assets and
 * preferences, copied from either a Game or a Main when constructed.
 */
package com.briladex.mypet.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briladex.mypet.Game;
import com.briladex.mypet.Main;
import com.briladex.mypet.interfaces.Communicator;

public class BaseClass {
    protected Game game;
    protected Main main;
    protected SpriteBatch spriteBatch;
    protected Communicator communicator;
    protected Assets assets;
    protected Preferences prefs;
    
    protected BaseClass(Game game) {
        this.game = game;
        this.main = game.main;
        this.spriteBatch = game.spriteBatch;
        this.communicator = game.communicator;
        this.assets = game.assets;
        this.prefs = game.prefs;
    }
    
    /**
     * Built from a Main, the game field stays null, so subclasses that use game need the Game
     * constructor.
     */
    protected BaseClass(Main main) {
        this.main = main;
        this.spriteBatch = main.b;
        this.assets = main.a;
        this.communicator = main.communicator;
        this.prefs = main.prefs;
    }
}
