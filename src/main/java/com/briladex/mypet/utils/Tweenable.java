package com.briladex.mypet.utils;

/**
 * A single value that tweens move through TweenableAccessor.
 */
public class Tweenable {
	private float x;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}
}
