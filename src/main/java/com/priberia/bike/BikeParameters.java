/*
 * Holds the five stat levels of a bike and derives a total score and a class from them.
 */
package com.priberia.bike;

public class BikeParameters {

	public int bikePowerClass = 5;
	public int bikeBrakesClass = 4;
	public int bikeStrengthClass = 1;
	public int bikeAgilityClass = 1;
	public int bikeBoostPowerClass = 5;
	
	public int getTotalScore()
	{
		return bikeBoostPowerClass + bikeBrakesClass + bikeAgilityClass + bikePowerClass + bikeStrengthClass;
	}
	
	// class as computed before agility existed
	public int getOldBikeClass()
	{
		// With the defaults, 5+4+5+1 = 15, and integer division gives 15/5+1 = 4.
		int oldTotalScore = bikeBoostPowerClass + bikeBrakesClass + bikePowerClass + bikeStrengthClass;
		return oldTotalScore / 5 + 1;
	}
	
	public int getBikeClass()
	{
		// Levels 1 to 5 map to classes 1 to 5: all ones give (int)(1.1+0.8) = 1, the defaults
		// (total 16) give 3, and all fives give 5.
		return (int)(1.1 + getTotalScore() / 6.25);
	}
	
	@Override
	public String toString() {
		String string = "";
		string += "Engine: \t" + bikePowerClass + "\n";
		string += "Brakes: \t" + bikeBrakesClass + "\n";
		string += "Agility: \t" + bikeAgilityClass + "\n";
		string += "Strength: \t" + bikeStrengthClass + "\n";
		string += "Boost: \t\t" + bikeBoostPowerClass + "\n";
		return string;
	}
}
