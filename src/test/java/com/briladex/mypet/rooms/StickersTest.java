/*
 * Tests the stickers room. Opening a pack spends one of the available packs and yields a card,
 * which is dragged onto its slot in the album. With no pack left, a diamond buys one, unless no
 * diamond remains or every card is already obtained.
 */
package com.briladex.mypet.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.badlogic.gdx.math.Rectangle;
import com.briladex.mypet.GameHarness;

public class StickersTest {

	@Test
	public void aPackOpensAndItsCardGoesInTheCollection() {
		GameHarness h = RoomTouch.open(g -> g.stickers);
		Stickers s = h.game.stickers;
		assertEquals(3, s.cardsAvailable);
		RoomTouch.touch(h, 50, 50); // the pack
		assertEquals(2, s.cardsAvailable);
		RoomTouch.touch(h, 100, 400, 140, 400, 200, 400); // tear it open
		// Waits, at most 600 frames, for the spine animation to finish.
		for (int i = 0; i < 600 && s.spine.active(); i++)
			h.frames(1);
		int card = s.cardBeingPlaced;
		assertTrue(card >= 0);
		// Nine cards fill a page, so card 20 sits on page 2 in slot 2; each leftward swipe turns
		// one page.
		for (int p = 0; p < card / 9; p++) { // turn to the card's page
			RoomTouch.touch(h, 470, 300, 440, 300, 300, 300, 150, 300, 10, 300);
			h.frames(20);
		}
		h.frames(40);
		assertEquals(card / 9, s.page);
		Rectangle slot = s.placeCardRect[card % 9];
		// The drag ends 50 and 70 past the origin of the slot's rectangle.
		RoomTouch.touch(h, 420, 40, 300, 200, slot.x + 50, slot.y + 70);
		assertTrue(s.cardObtained[card]);
		assertEquals(1, s.getCardsCollected());
		assertEquals(Stickers.NO_CARD, s.cardBeingPlaced);
		RoomTouch.touch(h, 432, 660); // exit
		h.settle();
		assertNull(h.game.room);
	}

	@Test
	public void withNoPackLeftOneCostsADiamond() {
		GameHarness h = RoomTouch.open(g -> g.stickers);
		Stickers s = h.game.stickers;
		s.cardsAvailable = 0;
		h.game.diamonds = 1;
		RoomTouch.touch(h, 50, 50);
		h.frames(60);
		RoomTouch.touch(h, 167, 244); // pay a diamond
		assertEquals(1, s.cardsAvailable);
		assertEquals(0, h.game.diamonds);
		h.frames(60);
		// The paid purchase closes the prompt, and its tween is back at or below 0.
		assertFalse(s.promptTween.getX() > 0);
		s.cardsAvailable = 0;
		RoomTouch.touch(h, 50, 50);
		h.frames(60);
		RoomTouch.touch(h, 167, 244); // no diamond left: refused
		assertEquals(0, s.cardsAvailable);
		RoomTouch.touch(h, 367, 484); // decline
		h.frames(60);
		assertFalse(s.promptTween.getX() > 0);
	}

	@Test
	public void aFullCollectionSellsNoPack() {
		GameHarness h = RoomTouch.open(g -> g.stickers);
		Stickers s = h.game.stickers;
		Arrays.fill(s.cardObtained, true);
		s.cardsAvailable = 0;
		h.game.diamonds = 1;
		RoomTouch.touch(h, 50, 50);
		h.frames(60);
		RoomTouch.touch(h, 167, 244); // a diamond would buy a pack with no new card in it
		// Nothing is sold: no pack is added and the diamond is kept.
		assertEquals(0, s.cardsAvailable);
		assertEquals(1, h.game.diamonds);
	}
}
