/*
 * Boots the real game in the headless harness and checks Main's shared asset fields. It then
 * enters each room, minigame and arcade game in turn through the room transition. Every asset
 * field that is still null after loading and drawing goes into one shared list. The final
 * assertion compares that list with an empty one, so a failure names every gap at once.
 */
package com.briladex.mypet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briladex.mypet.handlers.RoomHandler;
import com.esotericsoftware.spine.SkeletonData;

/**
 * Every file, region and skeleton the game loads is there: the shared assets load to the end,
 * then every room and minigame loads its own and draws, and no region, sound or skeleton field
 * of theirs is left empty.
 */
public class AssetsTest {
	/**
	 * Fields that nothing ever fills or reads.
	 */
	static final List<String> UNUSED = Arrays.asList("statT", "sharePromptT", "roomT", "sleepyR", "smallArrowR");

	/**
	 * Walks from the object's class up to Object so inherited fields count. Only fields declared
	 * exactly as these types are checked. An array counts as empty when any slot is null, while a
	 * zero-length array passes.
	 */
	static List<String> empty(Object o) throws IllegalAccessException {
		List<String> missing = new ArrayList<String>();
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				if (Modifier.isStatic(f.getModifiers()) || UNUSED.contains(f.getName()))
					continue;
				if (t == TextureRegion.class || t == Sound.class || t == SkeletonData.class
						|| t == TextureRegion[].class || t == Sound[].class) {
					f.setAccessible(true);
					Object v = f.get(o);
					if (v == null || (v instanceof Object[] && Arrays.asList((Object[]) v).contains(null)))
						missing.add(c.getSimpleName() + "." + f.getName());
				}
			}
		}
		return missing;
	}

	static List<String> missing = new ArrayList<String>();

	/**
	 * Starts the transition to the room and waits for it to settle; the ten frames let the room
	 * draw before its fields are read.
	 */
	static void visit(GameHarness h, RoomHandler room, int transition) throws IllegalAccessException {
		h.game.roomToLoad = room;
		h.game.roomTransition.start(transition);
		h.settle();
		assertSame(room, h.game.room);
		h.frames(10);
		missing.addAll(empty(room));
	}

	@Test
	public void everyRoomAndMinigameFindsAllItsAssets() throws IllegalAccessException {
		GameHarness h = new GameHarness().start(true).load();
		Game g = h.game;
		h.main.a.loadRatePrompt(true);
		assertEquals(new ArrayList<String>(), empty(h.main.a));
		h.main.a.loadRatePrompt(false);
		for (RoomHandler room : new RoomHandler[] { g.shop, g.playroom, g.outdoor, g.garden, g.aquarium, g.paint,
				g.stickers, g.petEvolve, g.piano, g.guitar, g.drums, g.blocks }) {
			visit(h, room, Game.GAME_TO_ROOM);
			g.roomTransition.start(Game.ROOM_TO_GAME);
			h.settle();
		}
		visit(h, g.arcade, Game.GAME_TO_ROOM);
		// Each field of the arcade typed as a RoomHandler is a game entered from the arcade and
		// left back to it.
		for (Field f : g.arcade.getClass().getDeclaredFields()) {
			if (RoomHandler.class.isAssignableFrom(f.getType())) {
				f.setAccessible(true);
				visit(h, (RoomHandler) f.get(g.arcade), Game.ROOM_TO_ROOM);
				visit(h, g.arcade, Game.ROOM_TO_ROOM);
			}
		}
		assertFalse(g.roomTransition.active());
		assertEquals(new ArrayList<String>(), missing);
	}
}
