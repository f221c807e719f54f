package com.priberia.bike;

/**
 * This class represents the result of a run on a certain set of roadway
 * parameters.
 */
public class RunResult implements Comparable<RunResult> {
    public double distance = 0;
    public double topSpeedMph = 0;
    public int completeMiles = 0;
    public int timeTicks = 0;
    public boolean isHidden = false;
    public int numCrashes = 0;
    public int runRating = 1;
    public final Player player;
    
    
    public RunResult(Player player) {
        this.player = player;
    }
    
    
    /**
     * Creates a debug-friendly string from this RunResult.
     */
    public String toString() {
        String string = "";
        string += "Name:\t\t\t" + player.getName() + "\n";
        // convert from game distance to miles
        double miles = distance * Vehicle.TEXEL_TO_METER / Vehicle.MILE_TO_METER;
        string += "Distance:\t\t" + miles + " miles\n";
        string += "Top speed:\t\t" + topSpeedMph + "mph\n";
        string += "Completed miles:\t" + completeMiles + "\n";
        string += "Time ticks:\t\t" + timeTicks + "\n";
        double seconds = getSeconds();
        string += "Seconds:\t\t" + seconds + "s\n";
        string += "Average speed:\t\t" + getAverageSpeed() + "\n";
        string += "Crashes:\t\t" + numCrashes;
        return string;
    }
    
    
    /**
     * Gets the number of seconds that it took to complete this run.
     */
    public double getSeconds() {
        // 66.67 ticks per second is 15 ms per tick.
        return timeTicks / Vehicle.SECOND_TO_TICK;
    }
    
    
    public double getAverageSpeed() {
        // Zero ticks divides by zero and yields Infinity rather than throwing.
        return Vehicle.HOUR_TO_SECOND / getSeconds() * (distance * Vehicle.TEXEL_TO_METER / Vehicle.MILE_TO_METER);
    }
    
    
    /**
     * Implements Comparable. Sort should be max-first, always.
     */
    public int compareTo(RunResult result) {
        // Visible results sort before hidden ones, then more miles first, then higher average
        // speed first.
        int i = 1;
        
        if(isHidden && !result.isHidden) {
            i = 1;
        } else if(result.isHidden && !isHidden) {
            i = -1;
        } else if(isHidden && result.isHidden) {
            // Between two hidden results, the lower respect sorts first.
            i = new Integer(player.getRespectPoints()).compareTo(result.player.getRespectPoints());
        } else {
            if(completeMiles > result.completeMiles) {
                i = -1;
            } else if(completeMiles < result.completeMiles) {
                i = 1;
            } else {
                // this handles the case *only* if the two are still equal
                
                // higher average speed = higher rating
                i = -new Double(getAverageSpeed()).compareTo(new Double(result.getAverageSpeed()));
            }
        }
        
        return i;
    }
}
