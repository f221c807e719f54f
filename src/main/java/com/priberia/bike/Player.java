package com.priberia.bike;

import com.priberia.graphics.ResourceReader;

/**
 * This class represents an in-game player.
 */
public class Player implements Comparable<Player> {
    // respect constant
    private static final int INITIAL_RESPECT = 1;
    
    // id constants
    public static final String PLAYER_DATA_FILENAME = "BikePlayerData";
    public static final String PLAYER_GENDER_ID = "Gender";
    private static final String PLAYER_NAME_ID = "Name";
    private static final String PLAYER_RESPECT_POINTS_ID = "RespectPoints";
    
    private String name;
    private boolean isMale = true;
    private int respectPoints = INITIAL_RESPECT;
    private ResourceReader reader;
    
    
    /**
     * Preinitialize the Player object from a ResourceReader.
     */
    public Player(ResourceReader reader, InputReader inputReader) {
        this.reader = reader;
        
        // load the player's old name
        this.name = reader.readGenericData(PLAYER_DATA_FILENAME, PLAYER_NAME_ID);
        
        // load the player's gender
        String genderString = reader.readGenericData(PLAYER_DATA_FILENAME, PLAYER_GENDER_ID);
        // A missing value means male. Any stored value other than "true" reads as female.
        if(genderString == null || "true".equals(genderString)) {
            isMale = true;
        } else {
            isMale = false;
        }
        
        // load the player's respect points
        String respectPointsString = reader.readGenericData(PLAYER_DATA_FILENAME, PLAYER_RESPECT_POINTS_ID);
        if(respectPointsString == null) {
            respectPoints = INITIAL_RESPECT;
        } else {
            // A stored value that isn't an integer makes parseInt throw NumberFormatException out
            // of the constructor.
            respectPoints = Integer.parseInt(respectPointsString);
        }
    }
    
    /**
     * Leaves reader null, so saveData and clearData must not be called on players built this way.
     */
    public Player(String name, int respectPoints) {
        this.name = name;
        this.respectPoints = respectPoints;
    }
    
    
    /**
     * Sets the player's name.
     * @param name playerName
     */
    public void setName(String name) {
        this.name = name;
    }
    
    
    /**
     * Sets whether the player is male character.
     * @param isMale True for male, false for female
     */
    public void setIsMale(boolean isMale) {
        this.isMale = isMale;
    }
    
    
    /**
     * Gets whether this player's character is male.
     * @return True for male, false for female.
     */
    public boolean isMale() {
        return isMale;
    }
    
    
    /**
     * Gets the respect points of this player.
     */
    public int getRespectPoints() {
        return respectPoints;
    }
    
    
    /**
     * Sets the number of respect points this player has.
     */
    public void setRespectPoints(int respectPoints) {
        this.respectPoints = respectPoints;
    }
    
    
    /**
     * Adds points to the respect total of this player.
     */
    public void addRespectPoints(int addition) {
        respectPoints += addition;
    }
    
    
    /**
     * Gets the name of the player.
     */
    public String getName() {
        return name;
    }
    
    
    /**
     * Saves the data of the player.
     */
    public void saveData() {
        reader.writeGenericData(PLAYER_DATA_FILENAME, PLAYER_NAME_ID, name);
        // With no name, gender is written as null. Reloading then falls back to male.
        reader.writeGenericData(PLAYER_DATA_FILENAME, PLAYER_GENDER_ID, name == null ? null : "" + isMale);
        reader.writeGenericData(PLAYER_DATA_FILENAME, PLAYER_RESPECT_POINTS_ID, "" + respectPoints);
    }
    
    
    /**
     * Clears any player data that has been saved.
     */
    public void clearData() {
        reader.clearGenericDataFile(PLAYER_DATA_FILENAME);
        // Same defaults the constructor uses when nothing is stored.
        respectPoints = INITIAL_RESPECT;
        name = null;
        isMale = true;
    }
    
    
    /**
     * Determines the bike run rating based on a number of given parameters.
     * @param params The parameters of the tournament.
     */
    public RunResult generateResult(TournamentParameters params) {
        RunResult result = new RunResult(this);
        
        // how many miles the player makes
        result.completeMiles = params.roadParams.numMiles;
        
        // the distance covered in game units
        result.distance = Vehicle.MILE_LENGTH * result.completeMiles;
        
        // how many times the player crashes, based on how many cars there are
        int numCrashes = 0;
        // Each whole mile gets one crash roll with probability trafficClass * 0.1. Class 3 gives
        // 30% per mile, and class 10 or more always crashes.
        for(int i = 0; i < params.roadParams.numMiles; i++) {
            numCrashes += (Math.random() < (params.roadParams.trafficClass * .1)) ? 1 : 0;
        }
        result.numCrashes += numCrashes;
        
        // determines the best average speed from the difficulty and traffic
        double bestAvgSpeedMph = 100;
        // For example, difficulty 3 and traffic class 4 give 100 + 29 - 14 = 115 mph.
        bestAvgSpeedMph += getSpeedFromDifficultyIncrease(params.difficulty);
        bestAvgSpeedMph -= getSpeedFromTrafficDeficit(params.roadParams.trafficClass);
        
        // 30mph variation from best top speed
        double avgSpeedMph = bestAvgSpeedMph;
        double variationMph = 30;
        // Lowest average the random slowdown below can reach while respect is at least 0.
        double worseAvgSpeedMph = bestAvgSpeedMph - variationMph;
        // less respect means a larger possible slowdown
        avgSpeedMph -= (Math.random() * variationMph * ((100 - respectPoints) / 100d));
        
        // the time the player wastes on the crashes in seconds
        final double timeWastedCrashingSeconds = 5;
        // Each mile after the first takes 1.5 s off the time. With zero miles the term turns
        // negative and adds 1.5 s instead.
        final double timeCarriedOverBetweenMiles = 1.5;
        
        // the time spent traveling from the miles carried over
        final double timeSpentTravelingCarriedOverDistance = (result.completeMiles - 1) * timeCarriedOverBetweenMiles;
        
        // 8.9478 mph equals one game unit per tick: 66.67 ticks/s * 3600 s / 26822.33 units per
        // mile.
        double avgSpeedTpt = avgSpeedMph / Vehicle.TEXELPERTICK_TO_MILEPERHOUR;
        double ticksWastedCrashing = numCrashes * timeWastedCrashingSeconds * Vehicle.SECOND_TO_TICK;
        final double ticksCarriedOver = timeSpentTravelingCarriedOverDistance * Vehicle.SECOND_TO_TICK;
        // For example, one mile at 115 mph gives 26822.33 / 12.85 ≈ 2087 ticks (31.3 s), and each
        // crash adds 5 * 66.67 ≈ 333 ticks.
        result.timeTicks = (int)(ticksWastedCrashing - ticksCarriedOver + result.distance / avgSpeedTpt);
        
        // For respect in 0..100, rat lies in [0, 1]. Respect above 100 makes the slowdown negative
        // and pushes rat past 1.
        double rat = (avgSpeedMph - worseAvgSpeedMph) / (bestAvgSpeedMph - worseAvgSpeedMph);
        // Gives 1 to 5, or 6 only when rat is exactly 1. Every two crashes then cost one point, so
        // the rating can reach zero or below.
        result.runRating = (int)(1d + 5d * rat);
        result.runRating -= numCrashes / 2;
        
        return result;
    }
    
    /**
     * Difficulties outside 1..5 add nothing.
     */
    private double getSpeedFromDifficultyIncrease(int difficultyClass) {
        double avgSpeedIncreaseMph = 0;

        // calculate speed additions due to difficulty
        switch(difficultyClass) {
            case 1:
                avgSpeedIncreaseMph += 0;
                break;
            case 2:
                avgSpeedIncreaseMph += 21;
                break;
            case 3:
                avgSpeedIncreaseMph += 29;
                break;
            case 4:
                avgSpeedIncreaseMph += 30;
                break;
            case 5:
                avgSpeedIncreaseMph += 36;
                break;
        }
        
        return avgSpeedIncreaseMph;
    }
    
    /**
     * Class 0 speeds the run up by 18 mph. Classes outside 0..5 cost nothing.
     */
    private double getSpeedFromTrafficDeficit(int trafficClass) {
        double avgSpeedDeficitMph = 0;

        switch(trafficClass) {
            case 0:
                avgSpeedDeficitMph += -18;
                break;
            case 1:
                avgSpeedDeficitMph += 0;
                break;
            case 2:
                avgSpeedDeficitMph += 0;
                break;
            case 3:
                avgSpeedDeficitMph += 2;
                break;
            case 4:
                avgSpeedDeficitMph += 14;
                break;
            case 5:
                avgSpeedDeficitMph += 18;
                break;
        }
        
        return avgSpeedDeficitMph;
    }
    
    
    /**
     * Converts this player into a debug-friendly string
     */
    @Override
    public String toString() {
        return "(" + name + ", " + respectPoints + ")";
    }
    
    
    /**
     * Implements Comparable
     */
    @Override
    public int compareTo(Player otherPlayer) {
        // Negated so players with more respect sort first.
        return -(new Integer(respectPoints).compareTo(otherPlayer.respectPoints));
    }
}
