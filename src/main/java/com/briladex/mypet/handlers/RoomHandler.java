package com.briladex.mypet.handlers;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briladex.mypet.Game;
import com.briladex.mypet.Main;
import com.briladex.mypet.utils.Assets;
import com.briladex.mypet.utils.BaseClass;

/**
 * Base of every room and minigame. Game calls load() when the room is entered, then update and
 * draw every frame, and dispose() when it is left. While loadingAssets is true Game draws the
 * loading progress instead of the room. g, m, a and b are short names for game, main, assets and
 * spriteBatch.
 */
public abstract class RoomHandler extends BaseClass {
	protected Game g;
	protected Main m;
	protected Assets a;
	protected SpriteBatch b;
	public boolean loadingAssets;
	public float loadingProgress;
	public boolean landscape;

	protected RoomHandler(Game game) {
		super(game);
		g = game;
		m = main;
		a = assets;
		b = spriteBatch;
	}

	public abstract void load();

	public abstract void update(float delta);

	public abstract void draw();

	public abstract void dispose();
}
