package com.briladex.mypet.interfaces;

/**
 * Answer of a yes/no question asked through Communicator.confirm.
 */
public interface ConfirmInterface {
	void yes();

	void no();
}
