package com.priberia.bike;

import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.TypefaceWrapper;

/** this bad boy holds all the information for an achievement */
public class Achievement {

	/**
	 * These are the conditions under which a plain accolade is shown. Reaching a new star is
	 * celebrated under every type.
	 */
	public enum CelebrationType{
		ALWAYS,
		ONLY_NEW_STAR,
		WHEN_RECEDING,
		EVERY_10,
		EVERY_100,
		EVERY_1000;
	}
	
	// the storage class we're utilizing
	private ResourceReader reader;
	// the typeface we're using to celebrate achievements
	private TypefaceWrapper visualizationTypeface;
	
	// the name of our achievement
	private String name;
	// what unit we measure in
	private String unit;
	
	// the stat value we need for each star
	private int[] starLimits;
	
	// star title, if any, for each star
	private String[] nicknames;
	
	// what our current number of stars is
	private int currentNumStars;
	// if our stars are in ascending or descending numerical order
	private boolean ascending = true;
	// the latest number of stars we celebrated
	private int latestCelebratedNumStars;
	// the latest stat we celebrated
	private int latestCelebratedValue;
	
	//displays the current value rather than the star limit when celebrating a new star
	private boolean showExactValue = false;

	
	// the string that identifies this stat in storage
	private String statID;
	// the current stat we're toying with
	private int currentStat = 0;
	
	private CelebrationType celebrationType;

	/** Constructor. 
	 * @param reader	Used to save achievement's stats to persistant storage. 
	 * @param name		Name of this achievement
	 * @param unit		What the stat for this achievement measures.
	 * @param starNicknames title for each of the 3 stars
	 * @param statID unique string identifying the stat so that it can be recorded in persistant storage
	 * @param starLimits range of this stat corresponding to the 3 stars a player can have
	 * @param celebrationType Conditions for when to celebrate this achievement's progress
	 * @param showExactValue If we show the exact value rather than the star limit when a new star is celebrated. 
	 */
	public Achievement (ResourceReader reader, String name, String unit, String[] starNicknames, String statID, int[] starLimits, CelebrationType celebrationType, boolean showExactValue) {
		this.reader = reader;
		this.visualizationTypeface = reader.getTypefaceWrapper("Komika.ttf");
		this.name = name;
		this.unit = unit;
		this.starLimits = starLimits;
		this.nicknames = starNicknames;

		this.statID = statID;
		this.celebrationType = celebrationType;
		this.showExactValue = showExactValue;
		
		// The direction comes from the first two limits, so equal limits count as descending.
		// calculateNumStars reads indices 0 to 2, so three limits are needed.
		ascending = starLimits[1] > starLimits[0];
		
		// This must run after ascending is set, because the default for an unset stat depends on
		// the direction.
		readAchievement(); 
	}

	/**
	 * 
	 * @return how many stars are currently achieved with this stat
	 */	
	public int calculateNumStars() {
		// The scan runs from the highest star down, so the first limit met gives the count.
		// Ascending limits {10,50,100} with stat 60 give 2; descending {60,40,20} with stat 30
		// give 2. This also updates currentNumStars.
		int numStars = 0;
		
		if (ascending) {
			for (int i = 2; i >= 0; i--) {
				if (currentStat >= starLimits[i]) {
					numStars = i + 1;
					break;
				}
			}
		} 
		else {
			for (int i = 2; i >= 0; i--) {
				if (currentStat <= starLimits[i]) {
					numStars = i + 1;
					break;
				}
			}
		}
		
		currentNumStars = numStars;
		return numStars;	
	}

	/** a getter for the stat ID used for reading/writing the stat data
	 * @return the stat ID
	 */
	public String getID() {
		return statID;
	}
	
	/**
	 * Get name of this achievement w/o units
	 * @return the title
	 */
	public String getTitle() {
		// This drops parenthesised groups but keeps the space before them: "Distance (km)" becomes
		// "Distance ".
		return name.replaceAll("\\([A-Za-z0-9 ]+\\)", "");
	}
	
	/**
	 * Get the name of this achievement with units
	 * @return the title with units
	 */
	public String getFullTitle() {
		// This keeps the bracketed text but drops the brackets: "Distance (km)" becomes "Distance
		// km".
		String title = name.replaceAll("\\(", "");
		title = title.replaceAll("\\)", "");
		return title;
	}

	/**
	 * @return the current stat value
	 */
	public int getValue() {
		return currentStat;
	}
	
	/** translates stat number into a more human-understandable value
	 * @return String of the stat in the units we're measuring in
	 */
	public String getHumanReadableValue() {
		return getHumanReadableValue(currentStat);
	}
	
	public String getHumanReadableValue(int stat) {
		// MAX_VALUE is the value loaded for an unset descending stat.
		if(stat == Integer.MAX_VALUE)
			return "Not set";
		
		String valueText;

		// s
		if (unit.trim().equals("seconds") || unit.trim().equals("s")) {
			// The stat is scaled by 0.15, truncated, and a point is inserted before the last
			// digit. For example, 1000 becomes 150, then "15.0". Results below 10 lose their
			// leading zero: 0 becomes ".0".
			String tempValText = (int) (stat * .15) + "";
			tempValText = tempValText.substring(0, tempValText.length() - 1) + "."
					+ tempValText.substring(tempValText.length() - 1);
			valueText = tempValText;

		} else if (unit.trim().equals("traffic")) { // traffic
			if (stat == 1)
				valueText = "v light";
			else if (stat == 2)
				valueText = "light";
			else if (stat == 3)
				valueText = "medium";
			else if (stat == 4)
				valueText = "heavy";
			else if (stat == 5)
				valueText = "v heavy";
			else
				valueText = "nonexistant";
		} else
			valueText = stat + "";
		
		String unitStr;
		// The unit is appended with no separator. "(s)" is removed for exactly 1 and unbracketed
		// otherwise: " lap(s)" becomes " lap" or " laps".
		if (stat == 1) {
			unitStr = unit.replaceAll("\\(s\\)", "");
		} else {
			unitStr = unit.replaceAll("\\(", "");
			unitStr = unitStr.replaceAll("\\)", "");
		}

		return valueText + unitStr;
	}

	public String getHumanReadableNextStarRequirement(){
		// This reads the cached star count from the last calculateNumStars. The limit for the next
		// star sits at index currentNumStars.
		if(currentNumStars == 3) return null;
		return getHumanReadableValue(starLimits[currentNumStars]);
	}
	/**
	 * Increments this stat and returns an AchievementVisualization based on 
	 * CelebrationType 
	 * @return An AchievementVisualization if we're not holding out on celebrating. null if not.
	 */
	public AchievementVisualization incrementStat() {
		// keeps track of the old number of stars so we know if they went up/down/the same
		int oldNumStars = currentNumStars;
		int oldVal = currentStat;
		// absorbs new value
		currentStat++;
		calculateNumStars();
		
		//Whether to celebrate, and to update latestCelebratedNumStars or not
		int celeb = decideToCelebrate(oldNumStars, oldVal, currentStat);

				AchievementVisualization visualization;
		    
				if(celeb > 0){
					// Any celebration moves the value baseline. The star baseline moves only on a
					// new star.
					latestCelebratedValue = currentStat;
					if(celeb == 2)	latestCelebratedNumStars = currentNumStars;
					String msg1 = getFullTitle();
					String msg2;
					// celeb 2 implies at least one star, so the index is at least 0.
					if(celeb == 2 && !showExactValue) msg2 = getHumanReadableValue(starLimits[currentNumStars - 1]);
					else msg2 = getHumanReadableValue();
		    	visualization = new AchievementVisualization(visualizationTypeface,
		    			msg1, 
		    			msg2,
				    	celeb == 2 ? currentNumStars : 0,
				    	celeb == 2 ? nicknames[currentNumStars - 1] : null);
				} else {
		    	visualization = null;
				}
				
				return visualization;
	}

	/**
	 * @param stat the value to update this stat to. Will only adopt values better than the current one
	 * @return An AchievementVisualization if we're not holding out on celebrating. null if not.
	 */
	public AchievementVisualization setStat(int stat) {
		// keeps track of the old number of stars so we know if they went up/down/the same
		int oldNumStars = currentNumStars;
		int oldVal = currentStat;
		// absorbs new value
		currentStat = ascending ? Math.max(currentStat, stat) : Math.min(currentStat, stat);
		calculateNumStars();
		
		
		// The raw submitted value is passed on, not the kept one, so a worse submission can be
		// detected as receding.
		int celeb = decideToCelebrate(oldNumStars, oldVal, stat);
		AchievementVisualization visualization;

			if(celeb > 0){
        latestCelebratedValue = currentStat;
        if(celeb == 2) latestCelebratedNumStars = currentNumStars;
        String msg1 = getFullTitle();
        String msg2;
        if(celeb == 2 && !showExactValue) msg2 = getHumanReadableValue(starLimits[currentNumStars - 1]);
        else msg2 = getHumanReadableValue();
    	visualization = new AchievementVisualization(visualizationTypeface,
		    			msg1, 
		    			msg2,
		    	celeb == 2 ? currentNumStars : 0,
		    	celeb == 2 ? nicknames[currentNumStars - 1] : null);
			} else visualization = null;
			
			return visualization;
	}
	/**
	 * discerns conditions in order to decide whether to celebrate or not. 0 = no celebration. 1 = regular accolade (ahead of before). 2 = achieved a new star.
	 * @param newS the value the stat was last updated with
	 */
	private int decideToCelebrate(int oldNumStars, int oldVal, int newS) {
		// new num stars is > than old num stars OR > than the latest number of stars we've celebrated
		boolean newStar = (currentNumStars > oldNumStars || currentNumStars > latestCelebratedNumStars);
		int celeb = 1;
		// A new star counts against both the value before this update and the last celebrated
		// count.
		if (newStar) {
			celeb = 2;
		} else { // celebrate based on celebrationType

			// This is true only when the kept value moved in the improving direction. The EVERY_
			// types require landing exactly on a multiple, so a jump past one is not celebrated.
			boolean accolade = currentStat != oldVal && (currentStat > oldVal == ascending);
			
			if (accolade) {
				if (celebrationType == CelebrationType.ALWAYS ||
						(celebrationType == CelebrationType.EVERY_10 && currentStat % 10 == 0) ||
						(celebrationType == CelebrationType.EVERY_100 && currentStat % 100 == 0) ||
						(celebrationType == CelebrationType.EVERY_1000 && currentStat % 1000 == 0)) 
					return 1;
			}
			
			// WHEN_RECEDING celebrates when a worse value is submitted while the kept best beats
			// the last celebrated one. For example: celebrated 50, set 70, then set 40 celebrates
			// 70.
			boolean recede = oldVal != newS && (oldVal > newS == ascending);
			boolean higherThanCelebrated = currentStat != latestCelebratedValue && (currentStat > latestCelebratedValue == ascending);
			// on recede/new star celebration circumstances
			if (celebrationType == CelebrationType.WHEN_RECEDING && higherThanCelebrated && recede) {
				return 1;
			}
			
			celeb = 0;
		}

		return celeb;  
	}
	
	// reads the contents of this achievement from persistant storage
	///prerequisite: reader must be initialized and attached to a file
	public void readAchievement() {
		String temp = reader.readGenericData("DrivingStats", statID);
		// Integer.parseInt throws if the stored text is not an integer.
		currentStat = temp == null ? (ascending ? 0 : Integer.MAX_VALUE) : Integer.parseInt(temp);
		
		calculateNumStars();
		// Both baselines start at the stored value, so loading never triggers a celebration.
		latestCelebratedValue = currentStat;
		latestCelebratedNumStars = currentNumStars;
	}
	
	
	// writes this achievement to persistant storage
	// prerequisite: reader must be initialized and attached to a file
	public void commitAchievement() {
		// Stored as decimal text in the "DrivingStats" group under statID.
		reader.writeGenericData("DrivingStats", statID, currentStat + "");
	}
}
