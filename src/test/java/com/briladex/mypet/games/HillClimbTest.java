package com.briladex.mypet.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.briladex.mypet.GameHarness;

public class HillClimbTest {

	static Vector2 car(HillClimb c) throws ReflectiveOperationException {
		java.lang.reflect.Field f = HillClimb.class.getDeclaredField("chassi");
		f.setAccessible(true);
		return ((Body) f.get(c)).getPosition();
	}

	static WheelJoint frontAxis(HillClimb c) throws ReflectiveOperationException {
		java.lang.reflect.Field f = HillClimb.class.getDeclaredField("rightAxis");
		f.setAccessible(true);
		return (WheelJoint) f.get(c);
	}

	/** Meshes the game holds beyond the two of each hill slice on the road. */
	static int spareMeshes(HillClimb c) {
		return Integer.parseInt(Mesh.getManagedStatus().replaceAll("\\D+", "")) - 2 * c.hills.size;
	}

	@Test
	public void gasBurnsFuelCoinsAndATankPayAndAnEmptyTankEndsTheRunOnceTheCarStops() throws ReflectiveOperationException {
		GameHarness h = PlayHelper.open(PlayHelper.HILL_CLIMB);
		HillClimb c = (HillClimb) h.game.room;
		assertFalse(h.main.portrait);
		PlayHelper.play(h);
		int coins = h.game.coins, meshes = spareMeshes(c);
		h.touchX = 700; // gas, on the right half
		h.touched = true;
		h.frames(60);
		assertTrue(c.accelerating);
		assertEquals(1 - 0.08f, c.fuel, 0.01f); // a second of gas burns 0.08
		h.touchX = 100; // the brake lets the front wheel go
		h.frames(1);
		assertFalse(frontAxis(c).isMotorEnabled());
		h.touched = false;
		h.frames(1);
		float left = c.fuel;
		h.frames(30);
		assertEquals(left, c.fuel, 0); // nothing burns while coasting

		// a coin and a tank where the car is, as the hills place them along the road
		c.coins.add(c.new HillCoin(car(c).x, car(c).y));
		c.fuelTanks.add(c.new FuelTank(car(c).x, car(c).y));
		h.frames(5);
		assertTrue(h.game.coins > coins && (h.game.coins - coins) % 2 == 0); // 2 a coin
		assertEquals(1, c.fuel, 0);

		c.fuel = 0.02f;
		h.touchX = 100; // brake burns too
		h.touched = true;
		h.frames(20);
		assertEquals(0, c.fuel, 0);
		assertFalse(c.braking); // an empty tank drives no wheel
		PlayHelper.until(h, 600, () -> c.gameOver); // the car rolls out and stops
		h.touched = false;
		h.frames(100); // the transition's listener puts the car back at the start, refuelled
		assertFalse(c.gameOver);
		assertEquals(1, c.fuel, 0);
		assertEquals(400, c.cam.position.x * 30, 1);
		assertEquals(meshes, spareMeshes(c)); // the old road's meshes are let go
		PlayHelper.exit(h, 760, 370);
	}
}
