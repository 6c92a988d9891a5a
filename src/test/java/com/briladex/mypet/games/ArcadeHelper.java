package com.briladex.mypet.games;

import com.briladex.mypet.GameHarness;

/**
 * Plays Basket, Bees, Bouncy, Boxes, Stack, Match, Cars, Planets, SliceFruit and Timber as a
 * player does: the Arcade is opened as the menu opens it, swiped to its last columns and the
 * game's icon tapped.
 */
class ArcadeHelper {
	/** Display positions in the Arcade (its order): column position / 3, row position % 3. */
	static final int BEES = 10, STACK = 11, MATCH = 12, CARS = 13, PLANETS = 14, SLICE_FRUIT = 15,
			TIMBER = 16, BASKET = 17, BOUNCY = 18, BOXES = 19;

	/** A started game with the game at the Arcade position opened on its instructions. */
	static GameHarness open(int position) {
		GameHarness h = PlayHelper.arcade();
		h.touch(0, 470, 420, 400, 420, 300, 420, 200, 420, 100, 420, 10, 420);
		h.touch(0, 55 + position / 3 * 130 - 420, 533 - position % 3 * 110);
		h.settle();
		return h;
	}

	/** As open, with PLAY tapped on the instructions. */
	static GameHarness play(int position) {
		GameHarness h = open(position);
		h.touch(0, 312, 245);
		return h;
	}
}
