package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.briladex.mypet.GameHarness;

public class GarbageTest {

	/** Drags an item from its slot and lets go over the given slot. */
	static void drag(GameHarness h, Garbage.Trash t, Garbage.Slot to) {
		PlayHelper.touch(h, 2, t.slot.bounds.x + 42, t.slot.bounds.y + 42, to.bounds.x + 42, to.bounds.y + 42);
	}

	/** The free slot of a column lowest above the line where items start to fall. */
	static Garbage.Slot low(Garbage g, int column) {
		Garbage.Slot low = null;
		for (Garbage.Slot s : g.slots)
			if (s.column == column && s.trashOnSlot == null && s.bounds.y > 150 && (low == null || s.bounds.y < low.bounds.y))
				low = s;
		return low;
	}

	@Test
	public void itemsSwapAndDragOntoTheirCanPaysWhileAWrongCanEndsTheGame() {
		GameHarness h = PlayHelper.open(PlayHelper.GARBAGE);
		Garbage g = (Garbage) h.game.room;
		PlayHelper.play(h);
		Garbage.Trash a = g.trash.get(0), b = g.trash.get(1); // the first two always come
		PlayHelper.until(h, 300, () -> a.slot.bounds.y < 740); // the beams light, the rows come down
		assertEquals(1, g.beamScale, 0.02f);
		Garbage.Slot slotA = a.slot, slotB = b.slot;
		drag(h, a, slotB);
		assertSame(slotB, a.slot);
		assertSame(slotA, b.slot);
		assertSame(b, slotA.trashOnSlot);

		int coins = h.game.coins;
		drag(h, a, low(g, a.type)); // into the column of its own can
		PlayHelper.until(h, 200, () -> !g.trash.contains(a, true));
		assertEquals(coins + 3, h.game.coins);
		assertFalse(g.gameOver);
		drag(h, b, low(g, (b.type + 1) % 5)); // over another can
		PlayHelper.until(h, 200, () -> g.gameOver);
		assertEquals(coins + 3, h.game.coins);
		h.frames(100); // the transition's listener sets up new rows
		assertFalse(g.gameOver);
		assertEquals(55, g.slots.size);
		PlayHelper.exit(h, 450, 30);
	}
}
