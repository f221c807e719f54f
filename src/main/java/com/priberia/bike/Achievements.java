/*
 * Keeps one shared registry of achievements, keyed by stat id, and turns stat changes into queued
 * on-screen celebrations. The registry is built from a fixed table in readAchievementsFromFile,
 * and setStat and incrementStat also build it first if it is empty. Each change is passed to its
 * Achievement, and any visualization it returns is queued. update() then moves queued
 * visualizations to the active list one at a time, at least 200 calls apart, and drops each one
 * whose own update returns false. paint draws the active ones. The reader from setResourceReader
 * is passed to each Achievement when it is built and is also used in update to play a sound.
 */
package com.priberia.bike;

import com.priberia.Dimension;
import com.priberia.graphics.Painter;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Achievements {
	
	/**
	 * Created on the first getInstance call and returned by every call after that.
	 */
	private static Achievements achievements = null;
	public static final String HIGHEST_RANKING_ID = "HighestRanking", WEEKS_TAKEN_TO_REACH_RANK_1_ID = "WeeksTakenToReachRank1",
			NUMBER_OF_WINS_ID = "NumberOfWins", FASTEST_MILE_ID = "FastestMile", PRACTICE_DRIVE_TIME_ID = "PracticeDriveTime",
			RACE_DRIVE_TIME_ID = "RaceDriveTime", CARS_OVERTAKEN_ID = "CarsOvertaken", RACES_ENTERED_ID = "RacesEntered",
			CARS_DESTROYED_ID = "CarsDestroyed", FASTEST_SPEED_ID = "FastestSpeed", BIKE_CLASS_ID = "BikeClass",
			FASTEST_VERY_HEAVY_TRAFFIC_MILE_ID = "FastestVeryHeavyTrafficMile",
			FASTEST_SPEED_IN_VERY_HEAVY_ONCOMING_ID = "TopSpeedInVeryHeavyOncoming", PERCENT_COMPLETE_ID = "PercentComplete",
			LONGEST_FLIGHT_ID = "LongestFlight", BIGGEST_PILEUP_ID = "BiggestPileup", MILES_FINISHED_ID = "MilesFinished",
			BIKES_DESTROYED_ID = "BikesDestroyed";
	
	/**
	 * Used only to read the screen size, so that no visualization is released before the screen
	 * has a size.
	 */
	private View view = View.getInstance();
	
	private ResourceReader reader;
	/**
	 * Insertion order is kept, so getAchievements and commitAchievementsToFile walk the
	 * achievements in the order readAchievementsFromFile adds them.
	 */
	private LinkedHashMap<String,Achievement> achievementStore= new LinkedHashMap<String,Achievement>();
	/**
	 * Visualizations on screen now. Each is advanced in update and drawn in paint until its own
	 * update returns false.
	 */
	private List<AchievementVisualization> avs = new ArrayList<AchievementVisualization>();
	/**
	 * First-in, first-out backlog that update releases one entry at a time.
	 */
	private Queue<AchievementVisualization> avsDelayQueue = new LinkedList<AchievementVisualization>();
	/**
	 * Countdown in update calls until the next queued visualization may be released. Zero means
	 * one can go now.
	 */
	private int avsDelayCounter = 0;
	public static final String DRIVING_STATS_FILENAME = "DrivingStats";
	
	private Achievements() {}
	
	public static Achievements getInstance() {
		if( achievements == null )
			achievements = new Achievements();
		return achievements;
	}
	
	/**
	 * Returns null for an unknown id, or while the registry is still empty.
	 */
	public Achievement getAchievement(String id) {
		return achievementStore.get(id);
	}
	
	/**
	 * This is the map's live values view, in insertion order, not a copy.
	 */
	public Collection<Achievement> getAchievements() {
		return achievementStore.values();
	}
	
	public void setResourceReader(ResourceReader r) {
		reader = r;
	}
	
	public void readAchievementsFromFile() {
		// Any Achievement objects already stored are thrown away and replaced with new ones.
		achievementStore.clear();
		String unit = "";
		putAchievement(PERCENT_COMPLETE_ID, "Percent complete", "%", new String[]{"Progress","Rising","Winner"}, new int[]{50,85,100}, Achievement.CelebrationType.ONLY_NEW_STAR, true);
		// Each target array gives one value per rank name, in the same order. Some run upward and
		// others, such as this ranking, run downward. How they are compared is up to Achievement.
		putAchievement(HIGHEST_RANKING_ID, "Best ranking", unit, new String[]{"Rising Star","World Class","Superstar"}, new int[]{50,10,1}, Achievement.CelebrationType.ONLY_NEW_STAR);
		putAchievement(WEEKS_TAKEN_TO_REACH_RANK_1_ID, "achieved in", " weeks", new String[]{"Steady Riser","Rookie to Champion","In a Flash"}, new int[]{1000,50,10}, Achievement.CelebrationType.ONLY_NEW_STAR, true);
		putAchievement(NUMBER_OF_WINS_ID, "Number of wins", unit, new String[]{"True Winner","Dominator","Legend"}, new int[]{10,20,32}, Achievement.CelebrationType.ONLY_NEW_STAR);
		putAchievement(FASTEST_MILE_ID, "Fastest mile", "s", new String[]{"Speedy","Swiftly","On Fire"}, new int[]{2134,1667,1334}, Achievement.CelebrationType.ALWAYS);
		putAchievement(FASTEST_VERY_HEAVY_TRAFFIC_MILE_ID, "(Fastest mile )in v. heavy traffic", "s", new String[]{"Nimble","Fleet","Magic"}, new int[]{2667,2134,1667}, Achievement.CelebrationType.ALWAYS);
		putAchievement(FASTEST_SPEED_ID, "Top speed", " mph", new String[]{"Up to Speed","Supersonic","Hypersonic"}, new int[]{150,190,225}, Achievement.CelebrationType.WHEN_RECEDING);
		putAchievement(BIKE_CLASS_ID, "Bike class", unit, new String[]{"Mechanic","Monster Machinery","Superbike"}, new int[]{2,4,5}, Achievement.CelebrationType.ONLY_NEW_STAR);
		putAchievement(LONGEST_FLIGHT_ID, "Longest flight", "m", new String[]{"Eagle","Super-Eagle","Albatross"}, new int[]{100,200,400}, Achievement.CelebrationType.ALWAYS);
		putAchievement(CARS_DESTROYED_ID, "Cars destroyed", unit, new String[]{"Wreckage","Carnage","Rampage"}, new int[]{10,30,80}, Achievement.CelebrationType.EVERY_10);
		putAchievement(BIGGEST_PILEUP_ID, "Biggest pileup", " car(s)", new String[]{"Smash Smash","Bash Bash","Crash Crash"}, new int[]{3,6,10}, Achievement.CelebrationType.ALWAYS);
		putAchievement(BIKES_DESTROYED_ID, "Bikes destroyed", unit, new String[]{"Flameball","Fireball","Plasmaball"}, new int[]{10,20,50}, Achievement.CelebrationType.EVERY_10);
		putAchievement(CARS_OVERTAKEN_ID, "Cars overtaken", unit, new String[]{"Overtaker","In the dust","Overtake king"}, new int[]{100,1000,5000}, Achievement.CelebrationType.EVERY_1000);
		putAchievement(MILES_FINISHED_ID, "Miles finished", unit, new String[]{"Practiced","Seasoned","Veteran"}, new int[]{5,30,100}, Achievement.CelebrationType.EVERY_10);
	}
	
	/**
	 * Same as the full overload, with showExact set to false.
	 */
	private void putAchievement(String id, String name, String unit, String[] rankNames, int[] targets, Achievement.CelebrationType ct) {
		putAchievement(id, name, unit, rankNames, targets, ct, false);
	}
	
	private void putAchievement(String id, String name, String unit, String[] rankNames, int[] targets, Achievement.CelebrationType ct, boolean showExact) {
		// Putting an id that is already stored would replace its Achievement but keep the entry's
		// first position in iteration order.
		achievementStore.put(id, new Achievement(reader, name, unit, rankNames, id, targets, ct, showExact));
	}
	
	public void commitAchievementsToFile() {
		for( Achievement a : achievementStore.values() )
			a.commitAchievement();
	}
	
	public void update() {
		Dimension screenDim = view.getDimension();
		// Only show the next queued visualization once the screen has a size and the delay has elapsed
		if( screenDim.width > 0 && screenDim.height > 0 && avsDelayCounter == 0 && avsDelayQueue.size() > 0 ) {
			AchievementVisualization av = avsDelayQueue.poll();
			avs.add(av);
			if( av.getNumStars() > 0 )
				reader.playSound("achievement.mp3");
			// Because the counter is decremented in this same call, it reaches zero after 199 more
			// calls. The next release happens on the 200th call after this one.
			avsDelayCounter = 200;
		}
		// Clamped at zero, so the counter stays at zero while the queue is empty and the next
		// entry goes out at once.
		avsDelayCounter = Math.max(0, avsDelayCounter-1);
		
		// The iterator's remove lets finished visualizations be dropped while the list is
		// traversed, without a ConcurrentModificationException.
		Iterator<AchievementVisualization> it = avs.iterator();
		while( it.hasNext() ) {
			AchievementVisualization av = it.next();
			if( !av.update() )
				it.remove();
		}
	}
	
	public void paint(Painter p) {
		for( AchievementVisualization av : avs )
			av.paint(p);
	}
	
	public void instantiateCurrentDrivingSession() {
	}
	
	/**
	 * An unknown statID does nothing, because updateAchievement ignores a null achievement.
	 */
	public void setStat(String statID, int stat) {
		if( achievementStore.size() == 0 )
			readAchievementsFromFile();
		Achievement a = achievementStore.get(statID);
		updateAchievement(a, false, stat);
	}
	
	public void incrementStat(String statID) {
		if( achievementStore.size() == 0 )
			readAchievementsFromFile();
		Achievement a = achievementStore.get(statID);
		updateAchievement(a, true, 0);
	}
	
	/**
	 * A null visualization means there is nothing to show. One with stars is committed at once so
	 * the new stars are saved. Visualizations with zero stars are still queued, but update plays
	 * the sound only for those with stars.
	 */
	private void updateAchievement(Achievement a, boolean increment, int stat) {
		if( a != null ) {
			AchievementVisualization av;
			if( increment )
				av = a.incrementStat();
			else
				av = a.setStat(stat);
			if( av != null ) {
				if( av.getNumStars() > 0 )
					a.commitAchievement();
				avsDelayQueue.add(av);
			}
		}
	}
	
	public void saveCurrentDrivingSession() {
	}
	
}
