package com.briladex.mypet.utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.briladex.mypet.Game;
import com.briladex.mypet.interfaces.TransitionListener;

/**
 * Fade to black and back. start(value) darkens the screen at speed per second; once it is black
 * every listener gets transitionDone(value), the screen stays black for the blackout duration,
 * then it clears again.
 */
public class Transition {
	static final int IDLE = 0, FADE_OUT = 1, BLACKOUT = 2, FADE_IN = 3;

	private final Game game;
	private final Array<TransitionListener> listeners = new Array<TransitionListener>();
	private float speed = 1, blackoutDuration, alpha, blackoutT;
	private int phase, value;

	public Transition(Game game) {
		this.game = game;
	}

	public void addListener(TransitionListener listener) {
		listeners.add(listener);
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setBlackoutDuration(float blackoutDuration) {
		this.blackoutDuration = blackoutDuration;
	}

	/**
	 * A start while the screen darkens is ignored; one during the blackout or the fade back
	 * darkens it again from where it is.
	 */
	public void start(int value) {
		if (phase == FADE_OUT)
			return;
		this.value = value;
		phase = FADE_OUT;
	}

	public boolean active() {
		return phase != IDLE;
	}

	/**
	 * True from start until the listeners are told, while the screen darkens.
	 */
	public boolean started() {
		return phase == FADE_OUT;
	}

	public void update(float delta) {
		switch (phase) {
		case FADE_OUT:
			alpha += speed * delta;
			if (alpha >= 1) {
				alpha = 1;
				blackoutT = 0;
				phase = BLACKOUT;
				for (TransitionListener listener : listeners)
					listener.transitionDone(value);
			}
			break;
		case BLACKOUT:
			blackoutT += delta;
			if (blackoutT >= blackoutDuration)
				phase = FADE_IN;
			break;
		case FADE_IN:
			alpha -= speed * delta;
			if (alpha <= 0) {
				alpha = 0;
				phase = IDLE;
			}
			break;
		}
	}

	/**
	 * Covers the whole screen, and leaves the batch in the screen's projection for the current
	 * orientation (480x800 or 800x480), in which rooms draw what goes over it, such as "Game
	 * Over"; call it outside begin and end.
	 */
	public void draw() {
		SpriteBatch batch = game.spriteBatch;
		float width = game.main.portrait ? 480 : 800, height = game.main.portrait ? 800 : 480;
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
		if (alpha <= 0)
			return;
		batch.begin();
		batch.setColor(1, 1, 1, alpha);
		batch.draw(game.assets.blackR, 0, 0, width, height);
		batch.setColor(1, 1, 1, 1);
		batch.end();
	}
}
