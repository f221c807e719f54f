package com.priberia.bike;

/**
 * Holds game-wide state: the player's dollars, which crashing cars increase, a week counter
 * starting at 1, and the bike and road settings. Difficulty is passed only to the road settings,
 * and toString joins both sections under headings.
 */
public class Parameters {

    public int dollars = 0;

    public int week = 1;

    public BikeParameters bikeParams = new BikeParameters();
    public RoadParameters roadParams = new RoadParameters();

    public Parameters() {
    }

    public Parameters(int difficulty) {
        setDifficulty(difficulty);
    }

    public void setDifficulty(int difficulty) {
        roadParams.setDifficulty(difficulty);
    }

    public String toString() {
        String string = "";
        string += "Bike parameters:\n";
        string += bikeParams.toString();
        string += "Road parameters:\n";
        string += roadParams.toString();

        return string;
    }
}
