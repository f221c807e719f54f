/*
 * Callbacks to start a tournament race with its parameters and a challenger time, and to open
 * achievements or the garage.
 */
package com.priberia.bike;

public interface BTournamentManagerListener {
	void startRace(TournamentParameters params, double challengerTimeTicks);
	void goToAchievements();
	void goToGarage();
}
