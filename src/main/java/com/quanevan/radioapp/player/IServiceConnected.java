package com.quanevan.radioapp.player;

public interface IServiceConnected {

	/**
	 * Called once the binding to the radio service is made
	 * @param service the bound service
	 */
	void serviceConnected(RadioService service);
}
