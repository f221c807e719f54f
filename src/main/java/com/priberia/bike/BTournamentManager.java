/*
 * Runs the race-selection screen of a bike racing game: it loads race definitions from
 * "tournaments.txt" and persisted best finishes, shows the races open to the current bike class,
 * and takes the player through a title splash and a results screen for each entered race. A State
 * field drives update, render and input: OVERALL shows the scrollable list and detail panel,
 * SPLASH fades in the race name, and SPECIFIC shows the field of opponents with commentary. Hit
 * rectangles are laid out while rendering and read by pressEvent, so input acts on the last drawn
 * positions. After the listener runs the race, raceFinished pays out, saves the best result and
 * adjusts respect points; resetManager returns to the list.
 */
package com.priberia.bike;

import com.priberia.Dimension;
import com.priberia.Menu;
import com.priberia.MenuListener;
import com.priberia.Message;
import com.priberia.Point;
import com.priberia.Rect;
import com.priberia.StandardButton;
import com.priberia.StandardMenu;
import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.TextFile;
import com.priberia.graphics.View;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Receives choices from both menus through optionChosen; money, week and bike class live in the
 * shared Parameters object.
 */
public class BTournamentManager implements MenuListener {
	
	/**
	 * Declaration order is the order of the tutorial steps, because showNextMessage advances by
	 * ordinal.
	 */
	private enum InstructionsState {
		INTRODUCE_TOURNAMENTS,
		SHOW_LOCAL_RACE,
		SHOW_REGIONAL_RACES,
		SHOW_AREA_COLORS,
		WARNING,
		CHECK_OUT_ACHIEVEMENTS
	}
	
	/**
	 * OVERALL is the race list, SPLASH the race-name title card, SPECIFIC the race field and
	 * commentary; RESULT only gets special handling in backEvent.
	 */
	private enum State {
		OVERALL,
		SPECIFIC,
		RESULT,
		SPLASH
	}
	
	/**
	 * Tutorial overlay for the race list, shown one message at a time while visible is true.
	 */
	private class Instructions {
		private InstructionsState state = null;
		private Message currentMessage = null;
		private boolean visible;
		
		public Instructions(boolean visible) {
			this.visible = visible;
		}
		
		/**
		 * True while the current message has an OK button; pressEvent, moveEvent and releaseEvent
		 * use this to keep input from reaching the list, and the hint is hidden meanwhile.
		 */
		public boolean isBusy() {
			return currentMessage != null && currentMessage.hasOkButton();
		}
		
		public void render(Painter p) {
			if(visible) {
				p.setTypeface(TypefaceSelection.comical);
				if(currentMessage != null) {
					currentMessage.setColor(new Color(0, 0, 50));
					currentMessage.paint(p);
				}
			}
		}
		
		public Message getCurrentMessage() {
			return currentMessage;
		}
		
		public InstructionsState getCurrentState() {
			return state;
		}
		
		/**
		 * Steps through InstructionsState from null to the first value, then one ordinal per call,
		 * and back to null after the last; for example, from CHECK_OUT_ACHIEVEMENTS (ordinal 5 of
		 * 6) the state becomes null, the message null, and false is returned so the caller can
		 * hide the overlay.
		 */
		public boolean showNextMessage() {
			boolean shown = false;
			if(visible) {
				InstructionsState state;
				if(this.state != null && this.state.ordinal() == InstructionsState.values().length - 1) {
					state = null;
				}
				else {
					state = InstructionsState.values()[this.state == null ? 0 : this.state.ordinal() + 1];
				}
				this.state = state;
				currentMessage = generateMessage(state);
				if(state != null) shown = true;
			}
			return shown;
		}
		
		/**
		 * Coordinates are given for an 800-wide layout and scaled by zoom, so width 1600 doubles
		 * every position and the text size (30 becomes 60).
		 */
		private Message generateMessage(InstructionsState state) {
			View view = View.getInstance();
			Dimension dim = view.getDimension();
			double zoom = dim.width/800.0;
			Message m = null;
			int bikeClass = params.bikeParams.getBikeClass();
			if(state == InstructionsState.INTRODUCE_TOURNAMENTS) {
				m = new Message("This is where you can enter races. Finish near the front to win money, and do well to move up the rankings. Tap OK to continue.",
						new Point(100*zoom, 60*zoom), new Dimension(500*zoom, 0), new Point(130*zoom, 260*zoom), false);
				m.setVisible(true);
			}
			else if(state == InstructionsState.SHOW_LOCAL_RACE) {
				String intro;
				if(bikeClass <= 2) {
					intro = "There's one race in the local area for you to enter. ";
				}
				else {
					intro = "The races you can enter are in the list. ";
				}
				m = new Message(intro,
						new Point(420*zoom, 20*zoom), new Dimension(350*zoom, 0), new Point(500*zoom, 320*zoom),
						false);
				// Arrow y values 120, 200, 280 and 360 are the centres of the list rows, which
				// tournamentRender places at index*80+80 with height 80.
				if(bikeClass <= 2) m.addStaticArrowPoint(new Point(350*zoom, 120*zoom));
			}
			else if(state == InstructionsState.SHOW_REGIONAL_RACES) {
				String intro;
				if(bikeClass <= 2) {
					intro = "You could also enter a regional, for higher stakes. ";
				}
				else {
					intro = "Enter bigger races for higher stakes. ";
				}
				m = new Message(intro, new Point(480*zoom, 10*zoom),
						new Dimension(300*zoom, 0), new Point(500*zoom, 320*zoom), false);
				if(bikeClass <= 2) {
					m.addStaticArrowPoint(new Point(350*zoom, 200*zoom));
					m.addStaticArrowPoint(new Point(350*zoom, 280*zoom));
					m.addStaticArrowPoint(new Point(350*zoom, 360*zoom));
					m.addStaticArrowPoint(new Point(350*zoom, 440*zoom));
				}
			}
			else if(state == InstructionsState.SHOW_AREA_COLORS) {
				String intro = "The color on the far left indicates the area, or gray if it's not running this week.";
				m = new Message(intro, new Point(380*zoom, 10*zoom),
						new Dimension(400*zoom, 0), new Point(500*zoom, 320*zoom), false);
				if(bikeClass <= 2) {
					// x 30 is the right edge of the area colour bars, which are drawn at x 20 with
					// width 10.
					m.addStaticArrowPoint(new Point(30*zoom, 120*zoom));
					m.addStaticArrowPoint(new Point(30*zoom, 200*zoom));
					m.addStaticArrowPoint(new Point(30*zoom, 280*zoom));
					m.addStaticArrowPoint(new Point(30*zoom, 360*zoom));
				}
			}
			else if(state == InstructionsState.WARNING) {
				String message = "Make sure your bike is up to the challenge before you choose a difficult race. Upgrade" +
						" your bike in the garage to unlock more races.";
				m = new Message(message, new Point(400*zoom, 20*zoom), new Dimension(350*zoom, 0),
						new Point(500*zoom, 320*zoom), false);
			}
			else if(state == InstructionsState.CHECK_OUT_ACHIEVEMENTS) {
				String message = "Check out your achievements and stats here!";
				m = new Message(message, new Point(400*zoom, 150*zoom), new Dimension(300*zoom, 0),
						new Point(500*zoom, 320*zoom), false);
				m.addStaticArrowPoint(new Point(450*zoom, 50*zoom));
			}
			// Null only when state is null, which is the value that ends the tutorial.
			if(m != null) m.setTextSize((float) (30*zoom)); 
			return m;
		}
	}
	
	/**
	 * Name of the generic data file holding one best-finish entry per race, keyed by race name
	 * plus BEST_RESULT_ID_SUFFIX.
	 */
	public static final String TOURNAMENT_RESULTS_FILENAME = "TournamentResults";
	
	/**
	 * Label of the extra last menu button; optionChosen compares the chosen text against it to
	 * tell a skip from a race name.
	 */
	private static final String NO_TOURNAMENTS = "(skip week)";
	private static final String UPGRADE_HINT = "Upgrade your bike to give yourself a better chance at the races.";
	private static final String BEST_RESULT_ID_SUFFIX = "BestResult";
	private static final String[] HINTS =
		{
			"Upgrade your bike to unlock more races.",
			"Traffic? Try the brakes, or hit a jump truck.",
			"Losing time? You can usually still win your money back if you reach the podium.",
			"The blue line represents the best run so far.",
			"The blue line only represents the best run so far. It might still get beaten after you run.",
			"Upgrade your strength to protect yourself from crashes.",
			"Upgrade your agility to help navigate through traffic.",
			"If there's heavy traffic, save some boost so that you can get back up to speed after a crash.",
			"Crashed? You can still steer your fireball slightly. Steer it towards other cars!",
			"Engine power is good for top speed, boost power is good for acceleration.",
			"Crossing the line in a fireball is still crossing the line.",
			"Cross the road to overtake if you need to. Just don't stay there too long!",
			"Your overalls are fireproof, but it's still better to avoid crashing.",
			"Pick a harder battle to move up in the world rankings. Only if you win though.",
			"More competition in a race means it's harder to win.",
			"Want to go back to earlier races? Downgrade your bike. You can upgrade it again for free later.",
			"Win every race to 100% the game.",
			"Look out for ramp trucks to catch some sweet air.",
			"The faster you hit ramp trucks, the higher and further you'll go.",
			"Use the ramp trucks to jump and then use other cars to get a secondary jump.",
			"You can unlock some achievements in practice mode.",
			"Turn the traffic down to 1 in practice mode to help reach the top speed achievement.",
			"Use boost at the end of one mile and the start of the next to reach the top speed achievement.",
			"Race of Champions first runs on week 9. Win it to reach a world ranking of 1 within 10 weeks."
		};
	private View view = View.getInstance();
	private Achievements achievements = Achievements.getInstance();
	/**
	 * Every parsed race, in file order; the visible and available lists are filtered from it.
	 */
	private List<TournamentParameters> allTournaments = new LinkedList<TournamentParameters>();
	/**
	 * Races held this week and within reach of the bike class; rebuilt by
	 * initializeTournamentMenus and used for the minimum-money check.
	 */
	private List<TournamentParameters> availableTournaments;
	/**
	 * Races within reach of the bike class whatever the week, in the same order as the list
	 * buttons and the rows tournamentRender draws.
	 */
	private List<TournamentParameters> visibleTournaments;
	private StandardMenu tournamentMenu = new StandardMenu(this);
	private StandardMenu raceMenu = new StandardMenu(this);
	/**
	 * Race whose details fill the right-hand panel; null hides the panel and shows the hint
	 * instead.
	 */
	private TournamentParameters currentSelected = null;
	/**
	 * Results of the generated opponents for the entered race, plus the player's result once
	 * raceFinished adds it; sorted by initializeRaceMenu.
	 */
	private List<RunResult> currentRunResults = null;
	/**
	 * Null before the player has run the entered race; many branches use this to tell pre-race
	 * from post-race.
	 */
	private RunResult latestPlayerResult = null;
	private State state = State.OVERALL;
	private Message commentateMessage = null;
	private Color bgColor = new Color(0, 0, 50);
	private Instructions instructions = new Instructions(false);
	
	/**
	 * Counts races finished outside the paid places in a row; at 2 or more resetManager shows
	 * UPGRADE_HINT instead of a random hint.
	 */
	private int consecutiveLosses = 0;
	/**
	 * Integer.MAX_VALUE marks the cached minimum entry fee as stale; resetManager sets it back so
	 * getMinimumUsefulMoney recomputes.
	 */
	private int minimumUsefulMoney = Integer.MAX_VALUE;
	/**
	 * Number of update ticks the splash lasts before the race is set up.
	 */
	private final int maxSplashCounter = 170;
	private int splashCounter = 0;
	private boolean backPressed = false;	//Set on the first back press so a second one confirms the forfeit
	/**
	 * Set by choosing the skip button and acted on in the next tournamentUpdate.
	 */
	private boolean skipPressed = false;
	/**
	 * Hit rectangles for the garage and achievements buttons, laid out during tournamentRender and
	 * tested in pressEvent.
	 */
	private Rect garageButton = new Rect(0, 0, 0, 0);
	private Rect achievementsButton = new Rect(0, 0, 0, 0);
	/**
	 * Starts at 100 so that resetManager records the week of reaching rank 1 only when the ranking
	 * moves there from above 1.
	 */
	private int currentWorldRanking = 100;
	/**
	 * Set by a valid press on the entry button; tournamentUpdate consumes it and moves to SPLASH.
	 */
	private boolean goFlag = false;
	/**
	 * Entry button and go/return button rectangles, filled in while rendering; until then they are
	 * empty at the origin.
	 */
	private Rect goBox = new Rect(0, 0, 0, 0);
	private Rect raceBox = new Rect(0, 0, 0, 0);
	
	//Draw stuff
	private double zoom = 1;
	/**
	 * Left and top of the detail panel, set by renderTournamentParameters and read by
	 * drawStringLine and by the race screen's button layout.
	 */
	private int boxX, boxY;
	/**
	 * Row counter for drawStringLine; renderTournamentParameters resets it before drawing the
	 * first detail line.
	 */
	private int lineCount= 1;
	private float normalTextSize = 26;
	/**
	 * Number of visible races per area, indexed by difficulty minus 1, so difficulties must lie in
	 * 1 to 5.
	 */
	private int[] numTournamentsInRegion;
	private Message hintMessage;
	
	//Helpers
	private ResourceReader reader;
	private Parameters params;
	private BTournamentManagerListener listener;
	private Player humanPlayer;
	private final PlayerFactory playerFactory;
	
	/**
	 * Races are loaded and best results read from storage before anything else; the tutorial is
	 * only shown when firstTournaments is true.
	 */
	public BTournamentManager(ResourceReader reader, Parameters params, BTournamentManagerListener listener, Player humanPlayer, PlayerFactory playerFactory, boolean firstTournaments) {
		this.reader = reader;
		this.params = params;
		this.listener = listener;
		this.humanPlayer = humanPlayer;
		this.playerFactory = playerFactory;
		generateTournaments();
		if(firstTournaments) instructions = new Instructions(true);
	}
	
	public int getNumDistinctRacesWon() {
		int numRacesWon = 0;
		for(TournamentParameters tp : allTournaments) {
			if(tp.bestResult == 1) numRacesWon++;
		}
		return numRacesWon;
	}
	
	/**
	 * Share of all races with a best finish of 1, truncated; for example 12 wins out of 30 races
	 * gives 40.
	 */
	public int getPercentRacesWon() {
		int numRaces = allTournaments.size();
		return (int) (100*((double)getNumDistinctRacesWon())/numRaces);
	}
	
	/**
	 * Rebuilds the tutorial so its message positions use the new view width; a visible tutorial
	 * restarts at its first message.
	 */
	public void setSize(int width, int height) {
		//Update instructions for new view size
		instructions = new Instructions(instructions.visible);
		if(instructions.visible) instructions.showNextMessage();
	}
	
	/**
	 * Must run before the list is rendered or pressed, because it fills visibleTournaments,
	 * availableTournaments and numTournamentsInRegion, which rendering indexes directly.
	 */
	public void initializeTournamentMenus() {
		tournamentMenu.clearButtons();
		tournamentMenu.setNormalizedTopBorder(50);
		visibleTournaments = getVisibleTournaments();
		availableTournaments = getAvailableTournaments();
		double zoom = View.getInstance().getDimension().width/800.0;
		numTournamentsInRegion = new int[5];
		
		for(TournamentParameters tp : visibleTournaments){
			numTournamentsInRegion[tp.difficulty-1]++;
			StandardButton b = new TournamentListButton(new Point(30*zoom, 0), new Dimension(), tournamentMenu, tp.name);
			Color bgColor;
			// A race with changing road colours uses the head of its colour queue for its button.
			if(tp.roadParams.bgColor != null) bgColor = tp.roadParams.bgColor;
			else bgColor = tp.roadParams.bgColorQueue.peek();
			Color color = tp.roadParams.fgColor != null ? tp.roadParams.fgColor :
				(tp.roadParams.fgColorQueue == null || tp.roadParams.fgColorQueue.isEmpty()) ? null : tp.roadParams.fgColorQueue.peek();
			b.setBackgroundColor(bgColor);
			b.setForegroundColor(selectTextColor(bgColor, color));
			b.setTextSize((float) (40*zoom));
			tournamentMenu.addButton(b);
		}
		// The skip button always sits below all race buttons.
		tournamentMenu.addNormalizedButton(NO_TOURNAMENTS);
		tournamentMenu.setNormalizedButtonHeight(70);
		tournamentMenu.setNormalizedButtonWidth(430);
		tournamentMenu.setNormalizedTopBorder(85);
		tournamentMenu.setNormalizedBetweenBorder(10);
		tournamentMenu.setBackgroundColor(bgColor);
		tournamentMenu.cropScrolling();
		tournamentMenu.setButtonPoints();
		tournamentMenu.setFlingable(true);
		tournamentMenu.setButtonTypefaces(TypefaceSelection.standardIsh);
	}
	
	/**
	 * Keeps the road's foreground colour, or the background colour when there is none, unless it
	 * lies within distance 100 of the background; then it tries half brightness, 1.5 times
	 * brightness, black and white, in that order, taking the first that is farther than 100 away,
	 * and keeps the original colour if none is.
	 */
	private Color selectTextColor(Color bgColor, Color fgColor) {
		Color wtc = Color.WHITE;	//White text colour
		Color btc = Color.BLACK;			//Black text colour
		Color tc = new Color(fgColor == null ? bgColor : fgColor);
		
		double dist = bgColor.getDistanceTo(tc);
		if(dist < 100) {
			Color dtc = tc.getScaled(0.5);		//Dark text colour
			Color ltc = tc.getScaled(1.5);		//Light text colour
			if(bgColor.getDistanceTo(dtc) > 100) tc = dtc;
			else if(bgColor.getDistanceTo(ltc) > 100) tc = ltc;
			else if(bgColor.getDistanceTo(btc) > 100) tc = btc;
			else if(bgColor.getDistanceTo(wtc) > 100) tc = wtc;
		}
		return tc;
	}
	
	/**
	 * Builds one row per result; with isFinalResult the rows get places and prizes, otherwise rows
	 * for hidden results read "Yet to run".
	 */
	private void initializeRaceMenu(boolean isFinalResult) {
		raceMenu.clearButtons();
		// The sort sets the row order here and also the list order that raceFinished and
		// generateCommentateString read as finishing positions.
		Collections.sort(currentRunResults);
		//Generate buttons based on results
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		double zoomFactor = dim.width/800.0;
		int i = 1;
		boolean lastResultHidden = false;
		boolean playerButtonAdded = false;
		String dnsString = "Yet to run";
		for(RunResult result : currentRunResults) {
			String secondsString = getNormalizedString(result.getSeconds()) + "s";
			String timeText;
			if(result.isHidden) timeText = dnsString;
			else timeText = secondsString;
			// Only places 1 to winnings.size() pay; with three prizes, 4th place shows no amount.
			if(isFinalResult && i <= currentSelected.winnings.size()) {
				timeText += "    $" + currentSelected.winnings.get(i-1);
			}
			String nameString = (isFinalResult ? (i + ". ") : "") + result.player.getName();
			StandardButton b = new StandardButton(new Point(10*zoom, 0),
					new Dimension(dim.width*0.6, 30*zoomFactor), null, nameString, timeText, (float)(20*zoomFactor), false);
			// Before the race the top visible result is the time to beat and is drawn in blue.
			if(i == 1 && !isFinalResult && !result.isHidden) {
				b.setForegroundColor(Color.BLUE);	//Best run colour
			}
			if(latestPlayerResult != null && result.player == humanPlayer) {
				b.setForegroundColor(Color.RED); //Player's colour
			}
			// The player's placeholder row goes just above the first hidden result, and only once,
			// because lastResultHidden is never cleared.
			if(result.isHidden && !lastResultHidden) {
				StandardButton pb = new StandardButton(new Point(10*zoom, 0),
						new Dimension(dim.width*0.6, 30*zoomFactor), null, humanPlayer.getName(), dnsString, (float) (20*zoomFactor), false);
				pb.setForegroundColor(Color.RED); //Player's colour
				raceMenu.addButton(pb);
				lastResultHidden = true;
				playerButtonAdded = true;
			}
			raceMenu.addButton(b);
			i++;
		}
		// When no result was hidden, the placeholder goes at the end of the list instead.
		if(!playerButtonAdded && !isFinalResult) {
			StandardButton pb = new StandardButton(new Point(10*zoom, 0),
					new Dimension(dim.width*0.6, 30*zoomFactor), null, humanPlayer.getName(), dnsString, (float) (20*zoomFactor), false);
			pb.setForegroundColor(Color.RED); //Player's colour
			raceMenu.addButton(pb);
		}
		raceMenu.setNormalizedTopBorder(50);
		raceMenu.setNormalizedBetweenBorder(0);
		raceMenu.setButtonPoints();
		raceMenu.resetScrolling();
		raceMenu.setScrollingBottomOverride(dim.height - getAdHeight()); //Extend bottom so that last line not blocked by AdView
		// Needs state already set to SPECIFIC, because generateCommentateString returns null in
		// other states.
		setCommentateMessage();
	}
	
	//Convert the double to a string that is at least 5 chars long by adding zeros to the end
	private String getNormalizedString(double seconds) {
		// Pads or cuts the decimal text to five characters; 12.3 gives "12.30" and 9.87654 gives
		// "9.876".
		String text = ""+seconds;
		text = text.substring(0, Math.min(5, text.length()));
		while(text.length() < 5) text = text + "0";
		return text;
	}
	
	/**
	 * Returns to the race list: clears the race in progress, updates the stats and world ranking
	 * from respect points, rebuilds the menus for the current week and bike class, and picks a
	 * hint.
	 */
	public void resetManager() {
		minimumUsefulMoney = Integer.MAX_VALUE;
		reader.stopSound("ambience.mp3");
		currentSelected = null;
		currentRunResults = null;
		latestPlayerResult = null;
		backPressed = false;
		achievements.setStat("PercentComplete", getPercentRacesWon());
		int previousRanking = currentWorldRanking;
		currentWorldRanking = playerFactory.getWorldRanking(humanPlayer.getRespectPoints());
		achievements.setStat("HighestRanking", currentWorldRanking);
		// Records the week only on the move to rank 1 from a worse rank, so staying at rank 1 does
		// not overwrite it.
		if(previousRanking > 1 && currentWorldRanking == 1) {
			achievements.setStat("WeeksTakenToReachRank1", params.week);
		}
		state = State.OVERALL;
		initializeTournamentMenus();
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		double zoom = dim.width/800.0;
		// Two or more unpaid finishes in a row replace the random hint with the upgrade hint.
		String hint = consecutiveLosses >= 2 ? UPGRADE_HINT : HINTS[(int)(Math.random()*HINTS.length)];
		hintMessage = new Message("Hint: " + hint,
				new Point(dim.width*0.6 + 10*zoom, 40*zoom), new Dimension(dim.width*0.4 - 30*zoom, 0), null, false);
		hintMessage.setTextSize((float) (35*zoom));
	}
	
	/**
	 * Call only while a race is entered, since currentSelected and currentRunResults must be set.
	 */
	public void raceFinished(RunResult result) {
		reader.playSound("ambience.mp3", true);
		latestPlayerResult = result;
		currentRunResults.add(result);
		// All times are revealed once the player has run, so the final list has no placeholder
		// row.
		for(RunResult rr : currentRunResults) rr.isHidden = false;
		initializeRaceMenu(true);
		// Read after initializeRaceMenu has sorted the list, so index is the player's place minus
		// 1.
		int index = currentRunResults.indexOf(latestPlayerResult);
		if(index < currentSelected.winnings.size()) {
			params.dollars += currentSelected.winnings.get(index);
		}
		// bestResult starts at Integer.MAX_VALUE, so the first finish is always stored; a worse
		// finish later leaves the stored value unchanged.
		int bestFinish = Math.min(currentSelected.bestResult, index+1);
		reader.writeGenericData(TOURNAMENT_RESULTS_FILENAME, currentSelected.name + BEST_RESULT_ID_SUFFIX, "" + bestFinish);
		currentSelected.bestResult = bestFinish;
		if(index == 0) {
			reader.playSound("cheer.mp3");
			achievements.incrementStat("NumberOfWins");
		}
		// A finish outside the paid places counts as a loss for the hint rule.
		if(index >= currentSelected.winnings.size()) consecutiveLosses++;
		else consecutiveLosses = 0;
		//Next: world ranking
		int currentRespectPoints = humanPlayer.getRespectPoints();
		int maxBeaten = 0;
		// Only opponents who finished behind the player count; finishing last leaves maxBeaten at
		// 0.
		for(int i=index+1; i<currentRunResults.size(); i++) {
			maxBeaten = Math.max(maxBeaten, currentRunResults.get(i).player.getRespectPoints());
		}
		// Finishing first or second ahead of an opponent with 98 or more lifts the player to at
		// least 99.
		if(maxBeaten >= 98 && currentRespectPoints <= 98 && index <= 1) {
			humanPlayer.setRespectPoints(Math.max(currentRespectPoints, 99));
		}
		else {
			double multiplier = 0.5;
			// Moves the player halfway toward the best opponent beaten, plus 1, with losses capped
			// at 20; at 40 points beating a 60 gives 0.5*20+1 = 11, so 51, while at 80 points
			// beating only a 20 gives 0.5*(-60)+1 = -29, capped to -20, so 60.
			int change = Math.max(-20, (int) (multiplier*(maxBeaten - currentRespectPoints) + 1));
			// A win never lowers respect points; it always gains at least 1.
			if(index == 0) change = Math.max(1, change);
			humanPlayer.setRespectPoints(currentRespectPoints + change);
		}
		setCommentateMessage();
	}
	
	//Gets minimum money needed to enter any tournament.
	public int getMinimumUsefulMoney() {
		// Needs availableTournaments built by initializeTournamentMenus or resetManager before the
		// first call.
		if(minimumUsefulMoney >= Integer.MAX_VALUE) {
			// When nothing is held this week the lists are rebuilt first; if still empty, the
			// minimum stays Integer.MAX_VALUE and the cache stays stale.
			if(availableTournaments.size() == 0) resetManager();
			int minimum = Integer.MAX_VALUE;
			for(TournamentParameters tp : availableTournaments) {
				minimum = Math.min(minimum, tp.entranceFee);
			}
			minimumUsefulMoney = minimum;
			return minimum;
		}
		else return minimumUsefulMoney;
	}
	
	//Weeks until the tournament is next held; Integer.MAX_VALUE if the bike class is too low
	private int getNextAvailability(TournamentParameters tp) {
		int bikeClass = params.bikeParams.getBikeClass();
		// Races more than one difficulty above the bike class are never available; otherwise it
		// counts weeks to the next held week, e.g. period 4, offset 1, week 10: (10-1)%4 = 1, so
		// (4-1)%4 = 3 weeks, while week 9 gives 0.
		return tp.difficulty - bikeClass > 1 ? Integer.MAX_VALUE : (tp.period - (params.week - tp.periodOffset)%tp.period)%tp.period;
	}
	
	/**
	 * Called once per tick; state changes requested by input are carried out here.
	 */
	public void tournamentUpdate() {
		if(state == State.OVERALL) {
			if(goFlag) {
				state = State.SPLASH;
				reader.stopSound("music.mp3");
				reader.playSound("ambience.mp3", true);
				goFlag = false;
			}
			else if(skipPressed) {
				// Skipping a week advances the calendar and rebuilds the list for the new week.
				params.week++;
				resetManager();
				skipPressed = false;
			}
			tournamentMenu.updateFling();
		}
		else if(state == State.SPLASH) {
			splashCounter++;
			// The entry fee is charged only when the splash completes, so backing out during the
			// splash costs nothing.
			if(splashCounter >= maxSplashCounter) {
				splashCounter = 0;
				params.dollars -= currentSelected.entranceFee;
				
				state = State.SPECIFIC;
				// Opponents are numContestants minus 1 so that the field includes the player.
				List<Player> players = playerFactory.getPlayers(currentSelected.difficulty, currentSelected.numContestants - 1);
				currentRunResults = new LinkedList<RunResult>();
				for(Player player : players) {
					RunResult r = player.generateResult(currentSelected);
					// Opponents with more respect points than the player show as "Yet to run"
					// until the race is done.
					if(player.getRespectPoints() > humanPlayer.getRespectPoints()) r.isHidden = true;
					currentRunResults.add(r);
				}
				// Entering a race uses up the week, like skipping.
				params.week++;
				achievements.incrementStat("RacesEntered");
				initializeRaceMenu(false);
			}
		}
		else if(state == State.SPECIFIC) {
			raceMenu.updateFling();
		}
	}
	
	/**
	 * Draws the current state; in OVERALL it also lays out the garage and achievements rectangles
	 * that pressEvent tests.
	 */
	public void tournamentRender(Painter p) {
		p.setTypeface(TypefaceSelection.standardIsh);
		View view = View.getInstance();
		final Dimension dim = view.getDimension();
		double zoom = dim.width/800.0;
		if(state == State.OVERALL) {
			tournamentMenu.menuRenderBackground(p);
			double scrolling = tournamentMenu.getScrolling();
			double scrollingProgress = tournamentMenu.getScrollingProgress();
			tournamentMenu.menuRender(p);
			p.setTypeface(TypefaceSelection.standard);
			
			//Draw scroll position indicator
			double blockSize = 40*zoom;
			double blockStart = 80*zoom;
			double blockEnd = dim.height - 97*zoom - blockSize;
			// The indicator moves from 80*zoom to the bottom limit as scrolling progress goes from
			// 0 to 1.
			final double blockPos = blockStart + (blockEnd - blockStart)*scrollingProgress;
			p.setColor(new Color(120, 255, 255, 255));
			p.fillRect((int) (10*zoom), (int) blockPos, (int) (5*zoom), (int) blockSize);
			
			int runningTotal = 0;
			p.setTextSize((float) (20*zoom));
			// Walks the five areas in turn and gives row runningTotal+j the colour of area i, so
			// the colour matches each race's own difficulty only when visibleTournaments is
			// ordered by difficulty.
			for(int i=0; i<5; i++) {
				for(int j=0; j<numTournamentsInRegion[i]; j++) {
					int tournamentIndex = runningTotal + j;
					TournamentParameters currentTournament = visibleTournaments.get(tournamentIndex);
					final Color areaColor = ColorScheme.getColor(i+1);
					p.setColor(areaColor);
					
					//Color bars on left
					final int x = (int) (20*zoom);
					// Rows are 80 units apart, matching the button height of 70 plus the gap of
					// 10, and move up with the menu scroll.
					final int y = (int) ((tournamentIndex*80+80)*zoom - scrolling);
					final int width = (int) (10*zoom);
					final int height = (int) (80*zoom);
					p.fillRect(x, y, width, height);
					
					// A grey overlay dims the colour bar of any race not held this week.
					if(getNextAvailability(currentTournament) != 0) {
						//Draw dark overlay on left if not currently available
						p.setColor(new Color(210, 128, 128, 128));
						p.fillRect(x, y, width, height);
					}
					
					//Draw best result medal
					final int bestResult = currentTournament.bestResult;
					// Integer.MAX_VALUE means the race has never been finished, so no medal is
					// drawn.
					if(bestResult < Integer.MAX_VALUE) {
						final int medalX = (int) (405*zoom);
						final int medalY = (int) ((tournamentIndex*80+100)*zoom - scrolling);
						final Color c = ColorScheme.getRankColor(bestResult);
						p.setColor(c);
						p.fillOval(medalX, medalY, (int) (40*zoom), (int) (40*zoom));
						p.setColor(c.getScaled(0.5));
						p.setLineWidth((float) (4*zoom));
						p.drawOval(medalX, medalY, (int) (40*zoom), (int) (40*zoom));
						p.setColor(Color.BLACK);
						final String bestResultString = bestResult + getRankSuffix(bestResult);
						final double bestResultStringWidth = p.getStringBounds(bestResultString).width + 1;
						p.drawString(bestResultString, (int) (20*zoom - 0.5*bestResultStringWidth) + medalX, (int) (28*zoom) + medalY);
					}
				}
				runningTotal += numTournamentsInRegion[i];
			}
			p.setTypeface(TypefaceSelection.standardIsh);
			//Draw top and bottom bars on left
			p.setColor(bgColor);
			p.fillRect(0, 0, (int) (dim.width*0.6), (int) (80*zoom));
			p.fillRect(0, (int) (dim.height - 80*zoom), (int) (dim.width*0.6), (int) (80*zoom));
			p.setColor(Color.WHITE);
			final float textSize = (float) (20*zoom);
			p.setTypeface(TypefaceSelection.standard);
			p.setTextSize(textSize);
			
			final int line1Y = (int) (textSize + 15*zoom);
			final int line2Y = (int) (2*textSize + 25*zoom);
			final int column2X = (int) (95*zoom);
			final int column3X = (int) (225*zoom);
			
			p.drawString("$"+params.dollars, (int) (10*zoom), line1Y);
			p.drawString("Week "+params.week, (int) (10*zoom), line2Y);
			p.setColor(ColorScheme.getColor(params.bikeParams.getBikeClass()));
			p.drawString("Bike class:", column2X, line1Y);
			p.drawString("" + params.bikeParams.getBikeClass(), column3X, line1Y);
			int numPlayers = playerFactory.getNumPlayers();
			// Maps ranking onto colour indices 1 to 5; with 100 players rank 1 gives
			// (int)(5*99/100)+1 = 5 and rank 100 gives 1.
			p.setColor(ColorScheme.getColor((int) (5.0*(numPlayers-currentWorldRanking)/numPlayers) + 1));
			p.drawString("World ranking: ", column2X, line2Y);
			p.drawString(""+currentWorldRanking, column3X, line2Y);
			
			//Draw buttons
			p.setTypeface(TypefaceSelection.standardIsh);
			garageButton.left = (int) (10*zoom);
			garageButton.top = (int) (dim.height - 80*zoom);
			// The garage button is 210 units wide unless that would pass width minus height minus
			// 10 units.
			garageButton.right = (int) Math.min(dim.width - dim.height - 10*zoom, garageButton.left + 210*zoom);
			garageButton.bottom = (int) (garageButton.top + 60*zoom);
			buttonRender(p, "garage", garageButton);
			
			achievementsButton.left = (int) (260*zoom);
			achievementsButton.top = (int) (10*zoom);
			achievementsButton.right = (int) (achievementsButton.left + 210*zoom);
			achievementsButton.bottom = (int) (achievementsButton.top + 60*zoom);
			buttonRender(p, "achievements\n& stats", achievementsButton);
			
			p.setColor(Color.WHITE);
			// The hint and the details panel share the right side, so the hint is drawn only when
			// no race is selected and no tutorial message waits for OK.
			if(hintMessage != null && currentSelected == null && !instructions.isBusy()) {
				p.setTypeface(TypefaceSelection.comical);
				hintMessage.paint(p);
				p.setTypeface(TypefaceSelection.standardIsh);
			}
			
			renderTournamentParameters(p, currentSelected);
			instructions.render(p);
		}
		else if(state == State.SPECIFIC) {
			p.setTypeface(TypefaceSelection.standard);
			p.setColor(Color.GREEN);
			p.fillRect(0, 0, (int)dim.width, (int)dim.height);
			raceMenu.menuRenderBackground(p);
			raceMenu.menuRender(p);
			if(commentateMessage != null) commentateMessage.paint(p);
			p.setColor(255, 255, 255);
			// Uses boxX from the last renderTournamentParameters call, which happens while a race
			// is selected on the list.
			raceBox.left = (int) (boxX + 10*zoom);
			raceBox.right = raceBox.left + (int) (dim.width - boxX - 30*zoom);
			raceBox.top = (int) ((dim.height-getAdHeight())/3.0);
			raceBox.bottom = (int) (raceBox.top + 80*zoom);
			p.fillRect(raceBox.left, raceBox.top, raceBox.right - raceBox.left, raceBox.bottom - raceBox.top);
			p.setTextSize((float) (50*zoom));
			p.setColor(Color.BLACK);
			final String goText;
			if(latestPlayerResult == null) goText = "go!";
			else goText = "return";
			final double width = p.getStringBounds(goText).width;
			final int x = (int) ((raceBox.left + raceBox.right)*0.5 - 0.5*width);
			p.drawString(goText, x, (int) (raceBox.bottom - 20*zoom));
			
			// After the first back press before the race, this notice asks for a second press to
			// forfeit.
			if(latestPlayerResult == null && backPressed) {
				p.setColor(255, 255, 255);
				p.setTextSize((float) (45*zoom));
				String forfeitText = "Forfeit? Press back";
				p.drawString(forfeitText, (int) (dim.width - p.getStringBounds(forfeitText).width - 10*zoom), (int) (50*zoom));
				forfeitText = "again to forfeit.";
				p.drawString(forfeitText, (int) (dim.width - p.getStringBounds(forfeitText).width - 10*zoom), (int) (100*zoom));
			}
		}
		else if(state == State.SPLASH) {
			p.setTypeface(TypefaceSelection.mainMenu);
			p.setColor(Color.BLACK);
			p.fillRect(0, 0, (int)dim.width, (int)dim.height);
			p.setTextSize((float) (60*zoom));
			String name = currentSelected.name;
			Dimension pd = p.getStringBounds(name);
			int x = (int) ((dim.width - pd.width)*0.5);
			int y = (int) (dim.height*0.5);
			// Brightness ramps up over ticks 0 to 40, holds at full until 80, fades by 120, and
			// stays black for the rest of the 170 ticks; tick 20 and tick 100 both give 127.
			int c = (int) (255*Math.max(0, Math.min(1,Math.min((120-splashCounter)/40.0, splashCounter/40.0))));
			p.setColor(new Color(c, c, c));
			p.drawString(name, x, y);
		}
	}
	
	/**
	 * Text size follows the box height: a 60-high box gives size 50 for one line or 25 for each of
	 * two lines.
	 */
	private void buttonRender(Painter p, String text, Rect rect) {
		final int x = rect.left;
		final int y = rect.top;
		final int width = rect.right - rect.left;
		final int height = rect.bottom - rect.top;
		p.setColor(Color.WHITE);
		p.setTextSize((float) (height*0.9-4));
		p.drawRect(x, y, width, height);
		
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		double zoom = dim.width/800.0;
		
		if(!text.contains("\n")) p.drawString(text, x+5, (int) (y+height-12*zoom));
		else {
			p.setTextSize((float) (height*0.45-2));
			final String line1 = (text.split("\n"))[0];
			final String line2 = (text.split("\n"))[1];
			p.drawString(line1, x+5, (int) (y+height*0.5-6*zoom));
			p.drawString(line2, x+5, (int) (y+height-6*zoom));
		}
	}
	
	/**
	 * Also sets the zoom, normalTextSize, boxX, boxY and lineCount fields that drawStringLine
	 * reads, so those lines must be drawn after this setup; the parameter hides the params field,
	 * which is reached as this.params.
	 */
	private void renderTournamentParameters(Painter p, TournamentParameters params) {
		if(params == null) return;
		p.setTypeface(TypefaceSelection.standard);
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		zoom = dim.width/800.0;
		// Screens wider than 5:3 use the smaller body text.
		normalTextSize = dim.width/dim.height > 5.0/3.0 ? 24 : 26;
		p.setColor(200, 255, 255, 255); //Semi-transparent
		boxX = (int) (dim.width*0.6);
		boxY = (int) (10*zoom);
		final int boxWidth = (int) (dim.width*0.4 - 10*zoom);
		p.fillRect(boxX, boxY, boxWidth, (int) (dim.height - 20*zoom - getAdHeight()));
		p.setColor(Color.BLACK);
		p.setTextSize((float) (35*zoom));
		
		//Adjust title size
		if(p.getStringBounds(params.name).width > boxWidth - 20*zoom) p.setTextSize((float) (30*zoom));
		p.drawString(params.name, (int) (boxX + 10*zoom), (int) (boxY + 40*zoom));
		p.setTextSize((float) (normalTextSize*zoom));
		
		lineCount = 0;
		boolean enoughMoney = (this.params.dollars >= params.entranceFee);
		final Color feeColor = (!enoughMoney ? new Color(100, 0, 0) : new Color(0, 180, 0));
		drawStringLine(p, "Entry fee:", "$" + params.entranceFee, feeColor);
		
		drawStringLine(p, "Racers:", "" + params.numContestants, ColorScheme.getColor(params.numContestants/3));
		drawStringLine(p, "Prize money:", null);
		//Draw winnings line
		lineCount++;
		int index = 1;
		//Check if all winnings are in Ks
		boolean moneyAllKs = true;
		// Amounts are shown in thousands only when every prize divides by 1000; 5000, 2000, 1000
		// shows as "$5k, $2k, $1k".
		for(Integer money : params.winnings) if(money%1000 != 0) moneyAllKs = false;
		int runningWinningsWidth = 0;
		for(Integer money : params.winnings) {
			String moneyString;
			if(moneyAllKs) moneyString = money/1000 + "k";
			else moneyString = money + "";
			String s = "$" + moneyString + (index==params.winnings.size() ? "" : ",");
			int stringWidth = (int) (p.getStringBounds(s).width + 10*zoom);
			// Colour index is the number of digits minus 1, so 5000 gives 3.
			p.setColor(ColorScheme.getColor((int)Math.log10(money)));
			p.drawString(s, (int) (boxX + 40*zoom + runningWinningsWidth), (int) (boxY + (50+lineCount*(normalTextSize+2))*zoom));
			runningWinningsWidth += stringWidth;
			index++;
		}
		
		int distance = params.roadParams.numMiles;
		drawStringLine(p, "Distance:", distance + " mile" + (params.roadParams.numMiles==1 ? "" : "s"), ColorScheme.getColor(distance));
		String periodString;
		if(params.period == 1) periodString = "weekly";
		else if(params.period == 2) periodString = "fortnightly";
		else if(params.period == 4) periodString = "monthly";
		else if(params.period == 8) periodString = "two months";
		else periodString = params.period + "-weekly";
		drawStringLine(p, "Period:", periodString, ColorScheme.getColor(params.period));
		String trafficString = null;
		if(params.roadParams.trafficClass == 1)	trafficString = "v light";
		else if(params.roadParams.trafficClass == 2) trafficString = "light";
		else if(params.roadParams.trafficClass == 3) trafficString = "medium";
		else if(params.roadParams.trafficClass == 4) trafficString = "heavy";
		else if(params.roadParams.trafficClass == 5) trafficString = "v heavy";
		else if(params.roadParams.trafficClass == 0) trafficString = "nonexistant";
		// A race with a traffic queue is labelled "variable" whatever its first traffic class.
		if(params.roadParams.trafficClassQueue != null && !params.roadParams.trafficClassQueue.isEmpty()) trafficString = "variable";
		drawStringLine(p, "Traffic:", trafficString, ColorScheme.getColor(params.roadParams.trafficClass));
		String difficultyString = null;
		if(params.difficulty == 1) difficultyString = "local";
		else if(params.difficulty == 2) difficultyString = "regional";
		else if(params.difficulty == 3) difficultyString = "international";
		else if(params.difficulty == 4) difficultyString = "continental";
		else if(params.difficulty == 5) difficultyString = "global";
		drawStringLine(p, "Area:", difficultyString, ColorScheme.getColor(params.difficulty));
		
		//Draw confirm button
		p.setColor(Color.WHITE);
		goBox.left = (int) (boxX + 10*zoom);
		goBox.right = goBox.left + (int) (dim.width - boxX - 30*zoom);
		goBox.top = (int) (dim.height-100*zoom - getAdHeight());
		goBox.bottom = goBox.top + (int) (80*zoom);
		p.fillRect(goBox.left, goBox.top, goBox.right - goBox.left, goBox.bottom - goBox.top);
		int nextAvailability = getNextAvailability(params);
		// A race below the bike class is listed but cannot be entered without downgrading.
		boolean tooEasy = params.difficulty < this.params.bikeParams.getBikeClass();
		boolean goodToGo = enoughMoney && nextAvailability == 0 && !tooEasy;
		p.setTextSize((float) ((goodToGo?50:30)*zoom));
		p.setColor(!goodToGo ? new Color(150, 150, 150) : Color.BLACK);
		final String goString;
		// Reasons are checked in order: too easy, not held this week, then not enough money.
		if(tooEasy) goString = "Downgrade to enter";
		else if(nextAvailability != 0) goString = "Next held in " + nextAvailability + " week" + (nextAvailability == 1? "" : "s");
		else if(!enoughMoney) goString = "Need $" + params.entranceFee;
		else goString = "Pay & enter";
		double width = p.getStringBounds(goString).width;
		final int x = (int) ((goBox.left + goBox.right)*0.5 - 0.5*width);
		p.drawString(goString, x, (int) (goBox.bottom - 20*zoom));
	}
	
	/**
	 * Advances to the next row before drawing, so the first call lands on row 1 after the reset to
	 * 0; a null value draws the label only.
	 */
	private void drawStringLine(Painter p, String label, String value, Color c) {
		lineCount++;
		p.setColor(Color.BLACK);
		p.drawString(label, (int) (boxX + 10*zoom), (int) (boxY + (50+lineCount*(normalTextSize+2))*zoom));
		if(c != null) p.setColor(c);
		if(value != null) p.drawString(value, (int) (boxX + 150*zoom), (int) (boxY+ (50+lineCount*(normalTextSize+2))*zoom));
	}
	
	private void drawStringLine(Painter p, String label, String value) {
		drawStringLine(p, label, value, null);
	}
	
	private String getRankSuffix(int rank) {
		// 11 to 19 take "th", so 11 gives "11th", 21 gives "21st" and 3 gives "3rd".
		return rank/10 == 1 ? "th" : rank%10 == 1 ? "st" : rank%10 == 2 ? "nd" : rank%10 == 3 ? "rd" : "th";
	}
	
	//Returns the height reserved for an AdView
	private int getAdHeight() {
		// 50 density-independent units rounded to pixels; density 2 gives 100.
		return (int)(view.getScreenDensity()*50 + 0.5);
	}
	
	public List<TournamentParameters> getAvailableTournaments() {
		List<TournamentParameters> tournaments = new LinkedList<TournamentParameters>();
		int bikeClass = params.bikeParams.getBikeClass();
		for(TournamentParameters tp : allTournaments) {
			// Held this week and at most one difficulty above the bike class; the same test as
			// getNextAvailability returning 0.
			if(tp.difficulty - bikeClass <= 1 && (params.week - tp.periodOffset)%tp.period == 0) {
				tournaments.add(tp);
			}
		}
		return tournaments;
	}
	
	public List<TournamentParameters> getVisibleTournaments() {
		List<TournamentParameters> tournaments = new LinkedList<TournamentParameters>();
		int bikeClass = params.bikeParams.getBikeClass();
		for(TournamentParameters tp : allTournaments) {
			if(tp.difficulty - bikeClass <= 1) {
				tournaments.add(tp);
			}
		}
		return tournaments;
	}
	
	//Fastest result among those that are not hidden
	private RunResult getFastestResultSoFar() {
		// Highest average speed among revealed results; null when all are hidden.
		RunResult fastestResult = null;
		for(RunResult result : currentRunResults) {
			if(!result.isHidden && (fastestResult == null || result.getAverageSpeed() > fastestResult.getAverageSpeed())) fastestResult = result;
		}
		return fastestResult;
	}
	
	@Override
	public void optionChosen(Menu menu, int option, String message) {
		// Picks the first visible race with the chosen button's name, so races need distinct
		// names.
		if(!message.equals(NO_TOURNAMENTS)) {
			for(TournamentParameters params : visibleTournaments) {
				if(params.name.equals(message)) {
					currentSelected = params;
					break;
				}
			}
		}
		else skipPressed = true;
	}

	/**
	 * Returns false in OVERALL so the caller can handle back itself.
	 */
	public boolean backEvent() {
		boolean handled = true;
		if(state == State.RESULT) {
			resetManager();
		}
		else if(state == State.SPECIFIC) {
			// Before the race the first back press only arms the forfeit; the second returns to
			// the list with the fee already paid and the week used.
			if(latestPlayerResult == null && !backPressed) {
				backPressed = true;
			}
			else {
				resetManager();
			}
		}
		else if(state == State.SPLASH) {
			splashCounter = 0;
			resetManager();
		}
		else handled = false;
		return handled;
	}
	
	/**
	 * Presses are routed by state; in OVERALL a waiting tutorial message takes all presses, and
	 * only its OK button does anything.
	 */
	public void pressEvent(int x, int y) {
		if(state == State.OVERALL) {
			if(instructions.isBusy()) {
				if(instructions.getCurrentMessage().okTouched(new Point(x, y))) {
					boolean showingNewMessage = instructions.showNextMessage();
					// When the tutorial runs out, showNextMessage returns false and the overlay is
					// hidden for good.
					instructions.visible = showingNewMessage;
				}
			}
			else {
				View view = View.getInstance();
				Dimension dim = view.getDimension();
				double zoom = dim.width/800.0;
				if(x > goBox.left && x < goBox.right && y > goBox.top && y < goBox.bottom) {
					// The same checks that enable "Pay & enter" on screen must all pass here; the
					// race then starts on the next update.
					if(currentSelected != null && params.dollars >= currentSelected.entranceFee &&
							getNextAvailability(currentSelected) == 0 &&
							params.bikeParams.getBikeClass() <= currentSelected.difficulty) goFlag = true;
				}
				else if(y > dim.height - 80*zoom || y < 80*zoom) {
					if(x > garageButton.left && x < garageButton.right && y > garageButton.top && y < garageButton.bottom) {
						listener.goToGarage();
					}
					if(x > achievementsButton.left && x< achievementsButton.right && y > achievementsButton.top && y < achievementsButton.bottom) {
						listener.goToAchievements();
					}
				}
				else {
					tournamentMenu.pressEvent(x, y);
				}
			}
		}
		else if(state == State.SPECIFIC) {
			if(x > raceBox.left && y > raceBox.top && x < raceBox.right && y < raceBox.bottom) {
				if(latestPlayerResult == null) {
					reader.stopSound("ambience.mp3");
					RunResult bestResult = getFastestResultSoFar();
					// The listener gets the best visible time as the mark to beat, or 0 when no
					// time is shown.
					int challengerTimeTicks = bestResult == null ? 0 : bestResult.timeTicks;
					listener.startRace(currentSelected, challengerTimeTicks);
				}
				else {
					resetManager();
				}
			}
			else raceMenu.pressEvent(x, y);
		}
		else if(state == State.SPLASH) {
			// Skips the splash: the next update reaches maxSplashCounter and sets up the race.
			splashCounter = maxSplashCounter-1;
		}
	}
	
	public void moveEvent(int x, int y) {
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		double zoom = dim.width/800.0;
		if(state == State.OVERALL) {
			// Drags in the bottom band or while the tutorial waits for OK do not scroll the list.
			if(!instructions.isBusy() && y < dim.height - 80*zoom) tournamentMenu.moveEvent(x, y);
		}
		else if(state == State.SPECIFIC) raceMenu.moveEvent(x, y);
	}
	
	public void releaseEvent(int x, int y) {
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		double zoom = dim.width/800.0;
		if(state == State.OVERALL) {
			if(!instructions.isBusy() && y < dim.height - 80*zoom) tournamentMenu.releaseEvent(x, y);
		}
		else if(state == State.SPECIFIC) raceMenu.releaseEvent(x, y);
	}
	
	/**
	 * Wipes saved best finishes and sets the ranking to Integer.MAX_VALUE, so reaching rank 1 is
	 * recorded afresh.
	 */
	public void clearData() {
		reader.clearGenericDataFile(TOURNAMENT_RESULTS_FILENAME);
		for(TournamentParameters params : allTournaments) params.bestResult = Integer.MAX_VALUE;
		currentWorldRanking = Integer.MAX_VALUE;
		resetManager();
	}
	
	private void setCommentateMessage() {
		String commentary = generateCommentateString();
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		double zoom = dim.width/800.0;
		// Placed just under the go/return button, whose top is at a third of the height above the
		// ad band and whose height is 80 units.
		Point p = new Point(dim.width*0.45, (dim.height - getAdHeight())/3.0 + 90*zoom);
		Dimension d = new Dimension(dim.width*0.55-10*zoom, 0);
		commentateMessage = new Message(commentary, p, d, null, false);
		commentateMessage.setTextSize((float) (22*zoom));
	}
	
	private class CommentateGenerator {
		
		private final String[][] PHRASES = 
			{{"exciting", "great", "impressive", "awesome"},
			{"intruiging", "interesting"},
			{"setting the timing boards alight", "screaming into the lead", "going super fast"},
			{"setting the pace", "taking the lead", "leading the pack"},
			{"there for the taking", "wide open", "anyone's for the taking"},
			{"relatively", "largely", "mostly", "fairly"},
			{"contender", "racer", "pilot", "face on the circuit"},
			{"unknown", "new"},
			{"well established", "established", "regular"},
			{"at this level", ""},
			{"run", "go", "set a time"},
			{"blistering", "super", "fantastic"}};
		public final String[] INTRO_AVERAGE = {"the running so far has been @1",
				"@1 stuff here at ~0"};
		public final String[] INTRO_GOOD = {"we've seen some @0 running so far here at ~0",
				"@0 stuff here at ~0"};
		public final String[] INTRO_NO_TIMES = {"wecome to ~0",
				"we're about to get underway here at ~0"};
		public final String[] DOING_AVERAGE = {"@3"};
		public final String[] DOING_WELL = {"@2"};
		public final String[] THE_LEADING_TIME_IS = {"the leading time is", "the time to beat is", "the marker stands at"};
		public final String[] UP_NEXT_IS = {"up next is ~0", "next up is ~0", "next to @10 is ~0", "~0 is next to @10" , "~0 is next up"};
		public final String[] UP_FIRST_IS = {"up first is ~0", "first up is ~0", "first to @10 is ~0", "~0 is first to @10", "~0 is first up", "getting us underway is ~0"};
		public final String[] AN_UNKNOWN_CONTENDER = {"a @5 @7 @6 @9"};
		public final String[] AN_AVERAGE_CONTENDER = {"an exciting @6", "an exciting prospect"};
		public final String[] AN_ESTABLISHED_CONTENDER = {"a @5 @8 @6 @9"};
		public final String[] PONTIFICATION = {"will we see a faster time?",
				"will the best time be beaten?"};
		public final String[] LETS_WATCH = {"let's watch", "let's find out", "let's race", "here we go"};
		public final String[] AND_HES_DONE_IT = {"and ~0's done it!", "and there it is!"};
		public final String[] A_TIME_OF_X_WINS_IT = {"a @11 time of ~0 wins it for ~1", "~1 wins it with a @11 time of ~0",
				"~0 is the time which has won it for ~1"};
		public final String[] THIS_KID_IS_ONE_TO_WATCH = {"this kid is one to watch", "amazing", "@0 to watch", "", "this ~0 is one to watch"};
		
		/**
		 * Capitalises, trims and ends with a full stop unless already punctuated, then adds a
		 * space; "up first is Sam" gives "Up first is Sam. " and an empty phrase stays empty.
		 */
		public String sentencize(String text) {
			if(text.length() == 0) return "";
			else  {
				text = (text.substring(0, 1).toUpperCase() + text.substring(1)).trim();
				if(!isPunctuation(text.charAt(text.length() - 1))) {
					text += ".";
				}
				text += " ";
				return text;
			}
		}
		
		private boolean isPunctuation(char c) {
			return '.' == c || '?' == c || '!' == c;
		}

		public String syn(String[] syns, String sub) {
			return syn(syns, sub == null ? null : new String[]{sub});
		}
		
		//Picks a random phrase, expands @n references from PHRASES and replaces ~n with subs[n]
		public String syn(String[] syns, String[] subs) {
			String phrase = syns[(int) (Math.random()*syns.length)];
			int i;
			for(i=0; i<phrase.length(); i++) {
				if(phrase.charAt(i) == '@') {
					// The index runs to the next whitespace, so @n must be followed by a space or
					// the end of the template for parseInt to succeed.
					String indexString = readInt(phrase, i+1);
					int index = Integer.parseInt(indexString);
					// The scan carries on past the inserted phrase; PHRASES hold no @ themselves,
					// so nothing is expanded twice.
					phrase = phrase.substring(0, i) + syn(PHRASES[index]) + phrase.substring(i + indexString.length() + 1);
				}
			}
			if(subs != null) {
				for(i=0; i<subs.length; i++) {
					// replaceAll reads the replacement as a regex replacement string, so a '$' or
					// '\' in a substitution is treated specially.
					phrase = phrase.replaceAll("~"+i, subs[i]);
				}
			}
			return phrase;
		}
		
		private String readInt(String fullString, int i) {
			int end = i;
			while(end < fullString.length() && !Character.isWhitespace(fullString.charAt(end))) end++;
			return fullString.substring(i, end);
		}

		public String syn(String[] syns) {
			// The cast selects the single-String overload, since a bare null would match both
			// overloads.
			return syn(syns, (String) null);
		}
		
	}
	
	private String generateCommentateString() {
		// Commentary only exists on the race screen; elsewhere there is nothing to say.
		if(state != State.SPECIFIC && state != State.RESULT) return null;
		CommentateGenerator cg = new CommentateGenerator();
		String commentary = "\"";
		if(latestPlayerResult == null) {
			//Pre-race
			int bestRunScore = -1;
			for(RunResult result : currentRunResults) {
				if(!result.isHidden) bestRunScore = Math.max(bestRunScore, result.runRating);
			}
			// Relies on the sort done in initializeRaceMenu, so index 0 is the leading result.
			RunResult bestRun = currentRunResults.get(0);
			if(bestRun.isHidden) bestRun = null;
			// -1 means every opponent is still hidden, so the player runs first.
			if(bestRunScore == -1) {
				//No times set yet
				int diff = params.bikeParams.getBikeClass() - currentSelected.difficulty;
				String ratingString = cg.syn(diff < 0 ? cg.AN_UNKNOWN_CONTENDER :
					diff > 0 ? cg.AN_ESTABLISHED_CONTENDER : cg.AN_AVERAGE_CONTENDER);
				commentary += cg.sentencize(cg.syn(cg.INTRO_NO_TIMES, currentSelected.name));
				commentary += cg.sentencize(cg.syn(cg.UP_FIRST_IS, humanPlayer.getName()) + ", " + ratingString);
				
			}
			else {
				// A run rating of 5 counts as a strong leading time.
				if(bestRunScore == 5) {
					//Good stuff here, this is, like, the best
					String intro = cg.syn(cg.INTRO_GOOD, currentSelected.name) + ", with " + bestRun.player.getName() +
					" " + cg.syn(cg.DOING_WELL);
					commentary += cg.sentencize(intro);
					commentary += cg.sentencize(
						cg.syn(cg.THE_LEADING_TIME_IS) + " " + getNormalizedString(bestRun.getSeconds())+"s");
				}
				else {
					//People are running, but no-one's particularly impressed
					String intro = cg.syn(cg.INTRO_AVERAGE, currentSelected.name) + ", with nobody yet " + cg.syn(cg.DOING_WELL);
					commentary += cg.sentencize(intro);
					commentary += cg.sentencize(
						cg.syn(cg.DOING_AVERAGE) + " currently is " + bestRun.player.getName() + " with a time of "
						+ getNormalizedString(bestRun.getSeconds())+"s");
				}
				int diff = params.bikeParams.getBikeClass() - currentSelected.difficulty;
				String ratingString = cg.syn(diff < 0 ? cg.AN_UNKNOWN_CONTENDER :
					diff > 0 ? cg.AN_ESTABLISHED_CONTENDER : cg.AN_AVERAGE_CONTENDER);
				commentary += cg.sentencize(cg.syn(cg.UP_NEXT_IS, humanPlayer.getName()) + ", " + ratingString);
				commentary += cg.sentencize(cg.syn(cg.PONTIFICATION));
				commentary += cg.sentencize(cg.syn(cg.LETS_WATCH));
				
			}
		}
		else {
			// After the race the list is sorted and fully revealed, so index 0 is the winner.
			RunResult winner = currentRunResults.get(0);
			if(winner.player == humanPlayer) commentary += cg.sentencize(cg.syn(cg.AND_HES_DONE_IT, winner.player.isMale() ? "he" : "she"));
			commentary += cg.sentencize(cg.syn(cg.A_TIME_OF_X_WINS_IT, new String[]{getNormalizedString(winner.getSeconds())+"s", winner.player.getName()}));
			commentary += cg.sentencize(cg.syn(cg.THIS_KID_IS_ONE_TO_WATCH, winner.player.isMale() ? "boy" : "girl"));
		}
		commentary = commentary.trim() + "\"";
		return commentary;
	}
	
	/**
	 * Each titled object in the file is one race; missing keys keep the defaults of a $50 fee, 12
	 * racers, difficulty 1, and a weekly period with offset 0.
	 */
	private void generateTournaments() {
		try{
			TextFile tournamentFile = reader.readTextFile("tournaments.txt");
			List<String> names = tournamentFile.getTitles();
			for(String name : names) {
				List<String[]> tpFile = tournamentFile.readObject(name);
				int entranceFee = 50, numRacers = 12, difficulty = 1, periodOffset = 0, period = 1;
				List<Integer> winnings = new LinkedList<Integer>();
				RoadParameters roadParams = new RoadParameters();
				for(String[] line : tpFile) {
					// Each line is a key followed by its values, split by TextFile.
					if(line[0].equals("MILES")) roadParams.numMiles = parseInt(line[1]);
					else if(line[0].equals("ENTRANCE_FEE")) entranceFee = parseInt(line[1]);
					else if(line[0].equals("NUM_RACERS")) numRacers = parseInt(line[1]);
					else if(line[0].equals("DIFFICULTY")) difficulty = parseInt(line[1]);
					else if(line[0].equals("BG_COLOR")) {
						// One RGB triple gives a fixed colour; more give a queue of colours.
						Queue<Color> bgQueue = readColor(line);
						if(bgQueue.size() == 1) roadParams.bgColor = bgQueue.poll();
						else roadParams.bgColorQueue = bgQueue;
					}
					else if(line[0].equals("FG_COLOR")) {
						Queue<Color> fgQueue = readColor(line);
						if(fgQueue.size() == 1) roadParams.fgColor = fgQueue.poll();
						else roadParams.fgColorQueue = fgQueue;
					}
					else if(line[0].equals("DECORATION")) roadParams.decoration = line[1].trim();
					else if(line[0].equals("TRAFFIC")) {
						roadParams.trafficClass = parseInt(line[1]);
						// With several values the first is kept as trafficClass and all of them,
						// the first included, go in the queue.
						if(line.length > 2) {
							roadParams.trafficClassQueue = new LinkedList<Integer>();
							for(int i=1; i<line.length; i++) roadParams.trafficClassQueue.add(parseInt(line[i]));
						}
					}
					else if(line[0].equals("LANES")) {
						if(line.length == 2) roadParams.numLanes = parseInt(line[1]);
						else {
							roadParams.numLanesQueue = new LinkedList<Integer>();
							for(int i=1; i<line.length; i++) roadParams.numLanesQueue.add(parseInt(line[i]));
						}
					}
					else if(line[0].equals("WINNINGS")) {
						for(int i=1; i<line.length; i++) winnings.add(parseInt(line[i]));
					}
					else if(line[0].equals("PERIOD")) {
						period = parseInt(line[1]);
						// The optional offset shifts which weeks the race is held: weeks where
						// (week - offset) is a multiple of period.
						if(line.length > 2) periodOffset = parseInt(line[2]);
					}
					else if(line[0].equals("LANE_LINES")) {
						// Three or four values are accepted; any other count is read as four.
						if(line.length == 4) {
							roadParams.laneLines = new int[]{parseInt(line[1]), parseInt(line[2]), parseInt(line[3])};
						}
						else { //Four
							roadParams.laneLines = new int[]{parseInt(line[1]), parseInt(line[2]), parseInt(line[3]), parseInt(line[4])};
						}
					}
				}
				roadParams.race = true;
				TournamentParameters tp = new TournamentParameters(name, roadParams, numRacers, entranceFee, winnings, difficulty, period, periodOffset);
				String bestResultString = reader.readGenericData(BTournamentManager.TOURNAMENT_RESULTS_FILENAME, name + BEST_RESULT_ID_SUFFIX);
				// No saved entry means the race has never been finished, stored as
				// Integer.MAX_VALUE.
				tp.bestResult = bestResultString == null ? Integer.MAX_VALUE : Integer.parseInt(bestResultString);
				allTournaments.add(tp);
			}
		
		} catch (IOException e) {
			// A read failure is only logged, leaving allTournaments with whatever was parsed
			// before it.
			e.printStackTrace();
		}
	}
	
	private Queue<Color> readColor(String[] line) {
		Queue<Color> queue = new LinkedList<Color>();
		// Values are read in groups of three as red, green, blue, so a line needs 1 + 3k fields.
		for(int i=1; i<line.length; i+=3) {
			int r = parseInt(line[i]);
			int g = parseInt(line[i+1]);
			int b = parseInt(line[i+2]);
			queue.add(new Color(r, g, b));
		}
		return queue;
	}
	
	private int parseInt(String string) {
		// Trims first so padding around numbers in the file does not break parsing.
		return Integer.parseInt(string.trim());
	}
	
}
