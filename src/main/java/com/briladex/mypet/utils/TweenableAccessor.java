package com.briladex.mypet.utils;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets the tween engine read and write a Tweenable's value; every tween type moves x.
 */
public class TweenableAccessor implements TweenAccessor<Tweenable> {

	@Override
	public int getValues(Tweenable target, int tweenType, float[] returnValues) {
		returnValues[0] = target.getX();
		return 1;
	}

	@Override
	public void setValues(Tweenable target, int tweenType, float[] newValues) {
		target.setX(newValues[0]);
	}
}
