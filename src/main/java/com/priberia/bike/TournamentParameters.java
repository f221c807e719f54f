package com.priberia.bike;

import java.util.List;

/**
 * This grouping of parameters represents a mostly-static configuration for a single type of tournament.
 * Besides the actual RoadParameters that will be simulated, these also include information about
 * difficulty and rewards relevant to timing and whatnot.
 * 
 *
 */
public class TournamentParameters {
	
	public final String name;
	public final RoadParameters roadParams;

	public final int numContestants, entranceFee, difficulty, period, periodOffset;
	public int bestResult;
	
	public final List<Integer> winnings;
	
	public TournamentParameters(String name, RoadParameters roadParams,
			int numContestants, int entranceFee, List<Integer> winnings,
			int difficulty, int period, int periodOffset) {
		super();
		this.name = name;
		this.roadParams = roadParams;
		this.numContestants = numContestants;
		this.entranceFee = entranceFee;
		// The list is held by reference, so later changes by the caller show here.
		this.winnings = winnings;
		this.difficulty = difficulty;
		this.period = period;
		this.periodOffset = periodOffset;
		// Starts at Integer.MAX_VALUE, so any recorded result compares lower.
		this.bestResult = Integer.MAX_VALUE;
	}

}
