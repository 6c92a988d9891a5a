package com.briladex.mypet.games;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import com.badlogic.gdx.math.MathUtils;
import com.briladex.mypet.Game;
import com.briladex.mypet.GameHarness;

/**
 * Plays Stick, BeachJump, BirdJump, Retry, Garbage, Tiles, TrainCircles, Balloon, Frogger and
 * HillClimb as a player does: the game is picked in the Arcade, and every touch goes both to the
 * finger the games read each frame and to the input processor last set, as a device sends it.
 */
class PlayHelper {
	/** Display positions in the Arcade (its order): column slot / 3, row slot % 3. */
	static final int HILL_CLIMB = 0, FROGGER = 1, BALLOON = 2, TRAIN = 3, TILES = 4, GARBAGE = 5,
			RETRY = 6, STICK = 7, BEACH_JUMP = 8, BIRD_JUMP = 9;

	/**
	 * A started game with the Arcade opened as the menu does and the game's icon tapped; the
	 * game's assets are loaded and its instructions show.
	 */
	static GameHarness open(int slot) {
		GameHarness h = arcade();
		MathUtils.random.setSeed(Long.getLong("seed", 0)); // the same round every run
		touch(h, 0, 60 + slot / 3 * 130, 530 - slot % 3 * 110);
		h.settle();
		return h;
	}

	/**
	 * A started game with the Arcade opened as the menu opens it.
	 */
	static GameHarness arcade() {
		GameHarness h = new GameHarness().start(true).load();
		h.game.roomToLoad = h.game.arcade;
		h.game.roomTransition.start(Game.GAME_TO_ROOM);
		h.settle();
		return h;
	}

	/**
	 * Taps PLAY on the instructions panel and waits for it to fade out.
	 */
	static void play(GameHarness h) {
		MathUtils.random.setSeed(Long.getLong("seed", 0));
		if (h.main.portrait)
			touch(h, 0, 312, 245);
		else
			touch(h, 0, 478, 65);
		h.frames(30);
	}

	/**
	 * Taps the exit button and checks the game is back in the Arcade, in portrait.
	 */
	static void exit(GameHarness h, float x, float y) {
		touch(h, 0, x, y);
		h.settle();
		assertSame(h.game.arcade, h.game.room);
		assertTrue(h.main.portrait);
	}

	/**
	 * Renders frames until the condition holds, failing after max frames.
	 */
	static void until(GameHarness h, int max, BooleanSupplier condition) {
		for (int i = 0; i < max && !condition.getAsBoolean(); i++)
			h.frames(1);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Presses at the first point, moves through the others one frame each, holds still for some
	 * frames and lets go.
	 */
	static void touch(GameHarness h, int hold, float... xy) {
		h.touch(hold, xy);
	}
}
