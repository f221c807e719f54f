/*
 * Callbacks the upgrade screen fires when one of its three buttons is tapped.
 */
package com.priberia.bike;

public interface BUpgradeManagerListener {

	public void goToAchievements();

	public void goToTournaments();

	public void startNormalGame();
	
}
