package com.briladex.mypet.games;

import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

import org.mockito.ArgumentCaptor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.briladex.mypet.Game;
import com.briladex.mypet.GameHarness;

/**
 * Plays Basket, Bees, Bouncy, Boxes, Stack, Match, Cars, Planets, SliceFruit and Timber as a
 * player does: the Arcade is opened as the menu opens it, swiped to its last columns and the
 * game's icon tapped; every touch goes both to the finger the games read each frame and to the
 * input processor last set, as a device sends it.
 */
class ArcadeHelper {
	/** Display positions in the Arcade (its order): column position / 3, row position % 3. */
	static final int BEES = 10, STACK = 11, MATCH = 12, CARS = 13, PLANETS = 14, SLICE_FRUIT = 15,
			TIMBER = 16, BASKET = 17, BOUNCY = 18, BOXES = 19;

	/**
	 * A started game with the game at the Arcade position opened and PLAY tapped on its
	 * instructions.
	 */
	static GameHarness play(int position) {
		GameHarness h = new GameHarness().start(true).load();
		h.game.roomToLoad = h.game.arcade;
		h.game.roomTransition.start(Game.GAME_TO_ROOM);
		h.settle();
		touch(h, 470, 420, 400, 420, 300, 420, 200, 420, 100, 420, 10, 420);
		touch(h, 55 + position / 3 * 130 - 420, 533 - position % 3 * 110);
		h.settle();
		touch(h, 312, 245);
		return h;
	}

	/**
	 * Presses at the first point, moves through the others a frame each and lets go.
	 */
	static void touch(GameHarness h, float... xy) {
		h.touch(0, xy);
	}

	/**
	 * The input processor last set.
	 */
	static InputProcessor processor() {
		ArgumentCaptor<InputProcessor> c = ArgumentCaptor.forClass(InputProcessor.class);
		verify(Gdx.input, atLeastOnce()).setInputProcessor(c.capture());
		return c.getValue();
	}

	/**
	 * Taps the game's exit button and waits for the Arcade to come back.
	 */
	static void exit(GameHarness h, float x, float y) {
		touch(h, x, y);
		h.settle();
		assertSame(h.game.arcade, h.game.room);
	}
}
