package com.briladex.mypet.interfaces;

/**
 * Told of each event that a SpineObject's animations fire.
 */
public interface SpineListener {
	void onEvent(String event);
}
