/*
 * Callbacks to report ended runs and finished races, to query a minimum useful amount of money,
 * and to open the garage.
 */
package com.priberia.bike;

public interface BGameManagerListener {
	int getMinimumUsefulMoney();
	void endRun(RunResult result);
	void finishRace(RunResult result);
	void goToGarage();
}
