/*
 * Tests merging in the pet evolve room. Two pets of one level dragged together leave a single pet
 * one level higher. A level beyond those unlocked plays the evolution display, and the petopedia
 * sells unlocked levels for a diamond.
 */
package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class PetEvolveTest {

	/**
	 * Opens the room, then waits 40 frames before and after dismissing the first-visit
	 * instructions.
	 */
	static GameHarness open() {
		GameHarness h = RoomTouch.open(g -> g.petEvolve);
		h.frames(40);
		RoomTouch.touch(h, 390, 545); // close the instructions shown on the first visit
		h.frames(40);
		return h;
	}

	@Test
	public void twoLikePetsDroppedTogetherEvolve() {
		GameHarness h = open();
		PetEvolve pe = h.game.petEvolve;
		// Waits up to 600 frames until two pets exist and neither is still falling, so both can be
		// dragged.
		for (int i = 0; i < 600 && (pe.pets.size < 2 || pe.pets.get(0).falling || pe.pets.get(1).falling); i++)
			h.frames(1);
		PetEvolve.Pet a = pe.pets.get(0), b = pe.pets.get(1);
		float ax = a.bounds.x, ay = a.bounds.y;
		RoomTouch.touch(h, ax, ay, ax + 25, ay, (ax + b.bounds.x) / 2, (ay + b.bounds.y) / 2, b.bounds.x, b.bounds.y);
		h.frames(120);
		int evolved = 0;
		for (PetEvolve.Pet p : pe.pets)
			evolved += p.level;
		assertEquals(1, evolved); // one of the two is gone, the other is at level 1
		assertEquals(1, pe.evolutionsUnlocked);
		RoomTouch.touch(h, 432, 634); // exit
		h.settle();
		assertNull(h.game.room);
	}

	@Test
	public void aNewStageShowsTheEvolutionAndEarlierOnesCostADiamond() {
		GameHarness h = open();
		PetEvolve pe = h.game.petEvolve;
		pe.evolutionsUnlocked = 1;
		// Two level-1 pets are placed at x 100 and 300; the drag starts on a and ends on b, and a
		// is the one raised to level 2.
		PetEvolve.Pet a = pe.new Pet(pe, true), b = pe.new Pet(pe, true);
		a.setSavedValues(1, 100, 300);
		b.setSavedValues(1, 300, 300);
		pe.pets.add(a);
		pe.pets.add(b);
		RoomTouch.touch(h, 100, 300, 125, 300, 200, 300, 300, 300);
		h.frames(60);
		assertEquals(2, a.level);
		assertTrue(pe.evolution.active());
		h.frames(300);
		RoomTouch.touch(h, 240, 400); // dismiss
		assertFalse(pe.evolution.active());

		pe.evolutionsUnlocked = 6; // levels 2 to 4 are for sale
		h.game.diamonds = 1;
		RoomTouch.touch(h, 48, 634); // the petopedia
		h.frames(70);
		RoomTouch.touch(h, 180, 100); // level 1: not for sale
		h.frames(40);
		// The prompt tween's x staying at or below 0 shows that no purchase prompt opened.
		assertFalse(pe.promptTween.getX() > 0);
		RoomTouch.touch(h, 420, 100); // level 3
		h.frames(40);
		int pets = pe.pets.size;
		RoomTouch.touch(h, 167, 244); // pay a diamond
		assertEquals(0, h.game.diamonds);
		assertEquals(pets + 1, pe.pets.size);
		// The bought pet is appended to the list, so peek returns it, at level 3.
		assertEquals(3, pe.pets.peek().level);
	}
}
