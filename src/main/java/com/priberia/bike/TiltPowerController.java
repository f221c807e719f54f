package com.priberia.bike;

/**
 * Lets the game switch tilt input on or off.
 */
public interface TiltPowerController {
	
	/**
	 * Switches tilt control on or off.
	 * 
	 * @param newTiltPower True for turning tilt on, false to turn it off
	 */
	public void switchTiltPower(boolean newTiltPower);

}
