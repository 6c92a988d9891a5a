package com.briladex.mypet.interfaces;

/**
 * Told when a Transition reaches its blackout, with the value given to Transition.start.
 */
public interface TransitionListener {
	void transitionDone(int value);
}
