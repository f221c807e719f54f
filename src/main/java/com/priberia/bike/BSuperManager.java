/*
 * Top-level controller of a motorbike racing game that sends each frame update, draw call and
 * input event to one of four states: menus, riding, the garage or stage races. Menus live on a
 * stack whose top is the active menu, and the main menu sits at the bottom. When a ride starts,
 * the pause menu is pushed under it, so leaving the ride reveals that menu. Callbacks from the
 * garage, tournament and ride managers change the state field and push or pop menus. The
 * constructor loads saved achievements and records the running version. Menu input needs a prior
 * setSize at a nonzero width, because only that call fills the stack.
 */
package com.priberia.bike;

import com.priberia.Button;
import com.priberia.Dimension;
import com.priberia.Menu;
import com.priberia.MenuListener;
import com.priberia.Message;
import com.priberia.Point;
import com.priberia.RadioMenu;
import com.priberia.StandardButton;
import com.priberia.StandardMenu;
import com.priberia.graphics.Color;
import com.priberia.graphics.Image;
import com.priberia.graphics.Painter;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The main game manager.
 * <p>
 * Switches between the different game states:
 * <UL>
 * <LI>{@link BUpgradeManager Upgrades} - the garage</LI>
 * <LI>{@link BTournamentManager Tournaments} - the stage races</LI>
 * <LI>{@link BGameManager Actually riding the bike}</LI>
 * <LI>The menus</LI>
 * </UL>
 */
public class BSuperManager implements MenuListener, BUpgradeManagerListener,
		BGameManagerListener, BTournamentManagerListener {
	/**
	 * The constructor compares the value stored under LATEST_VERSION_RUN_ID in the
	 * VERSION_INFO_FILENAME data file with CURRENT_GAME_VERSION_NAME to detect the first launch
	 * after an update.
	 */
	public static final String CURRENT_GAME_VERSION_NAME = "2.0";
	public static final String VERSION_INFO_FILENAME = "VersionInfo";
	public static final String LATEST_VERSION_RUN_ID = "LatestVersionRun";

	/**
	 * Whether or not this is the first run of a new game version
	 */
	private boolean firstRunOfNewVersion = false;

	private View view = View.getInstance();
	private Achievements achievements = Achievements.getInstance();
	/**
	 * In MENUS the top of the menu stack gets input and is drawn. The other values hand input and
	 * drawing to the ride, garage or stage race managers.
	 */
	private enum State{ MENUS, GAME, UPGRADES, TOURNAMENTS };
	private State state = State.MENUS;
	/**
	 * Null when on-screen controls are disabled. Every use is guarded, and in that case steering
	 * is by tilt only.
	 */
	private ScreenControls screenControls = null;
	private Parameters parameters = new Parameters();
	/**
	 * Set after construction through setInputReader. It is used to ask for the player's name
	 * before stage races.
	 */
	private InputReader inputReader = null;
	/**
	 * Switched on when a ride is entered with tilt steering. Switched off when a ride ends or
	 * classic steering is chosen.
	 */
	private TiltPowerController tiltPowerController = null;
	private SystemCallback systemCallback = null;

	private final String TITLE = "Moto Racing: World Domination";

	/**
	 * Menu labels double as identifiers. optionChosen compares the pressed button's message
	 * against these strings, so editing a label changes which branch runs. INFO appears in two
	 * menus, and the two are told apart by which menu is on top.
	 */
	private final String START = "quick start";
	private final String INSTRUCTIONS = "instructions";
	private final String UPGRADE = "garage";
	private final String TOURNAMENTS = "stage races";
	private final String CLEAR = "clear progress";
	private final String INFO = "information";
	private final String MORE_GAMES = "more games!";
	private final String SEE_RANKING_STATS = "see rankings";
	private final String RANKING_STATS = "rankings";
	private final String OVERALL_STATS = "achievements & stats";
	private final String DRIVING_STATS = "driving stats";
	private final String WARRANTY = "Warranty Information";
	private final String SOUNDS = "Sound credits";
	private final String RETURN_TO_GAME = "return to game";
	private final String RETURN_TO_MENU = "return to menu";
	private final String OPTIONS_AND_INFO = "options & info";
	private final String OPTIONS = "options";
	private final String SOUND_ON = "on";
	private final String SOUND_OFF = "off";
	private final String STEERING_CLASSIC = "classic steering";
	private final String STEERING_TILT = "tilt steering";
	private final String DELETE_QUESTION = "delete all progress?";
	private final String DELETE_YES = "delete";
	private final String DELETE_NO = "back";

	/**
	 * The width the menus were last built for; zero means they have never been built.
	 */
	private int instantiatedWidth = 0;

	private int width, height;
	private StandardMenu drivingStatsMenu;
	private Menu rankingMenu;
	private Menu overallStatsMenu;
	private Menu sureMenu;
	private Menu pauseMenu;
	private BMainMenu mainMenu;
	private StandardMenu optionsMenu;
	private StandardMenu infoMenu;
	private Menu warrantyMenu;
	private StandardMenu soundReferencesMenu;
	private Message warrantyMessage;

	/**
	 * Last position of each active pointer, keyed by id. moveEvent uses it to pass both the
	 * previous and the new point of the same finger to the screen controls.
	 */
	private Map<Integer, Point> touches = new HashMap<Integer, Point>();
	/**
	 * goToAchievements saves the state here, and exitAchievements restores it when the player
	 * backs out of the driving stats menu.
	 */
	private State previousState = State.MENUS;

	/**
	 * True until the first ride starts. While it is true, the main menu offers instructions
	 * instead of quick start, and the ride gets instruction parameters.
	 */
	private boolean firstDrive;
	private ResourceReader reader;
	private Image logo;

	private BGameManager game;
	private BUpgradeManager upgrades;
	private BTournamentManager tournaments;
	/**
	 * Menu stack whose top is the visible menu. Several loops pop until mainMenu is on top, so
	 * mainMenu must stay at the bottom once it is built.
	 */
	private Stack<Menu> menus;
	private PlayerFactory playerFactory;
	private Player humanPlayer;

	/**
	 * Order matters here. Typefaces are set up before any menu is built, and achievements are
	 * loaded before they are used. The tournament manager gets the same player and player factory
	 * that the ranking menu later reads. A failure to read the logo is ignored, leaving logo null,
	 * and render then skips drawing it.
	 */
	public BSuperManager(ResourceReader reader, boolean firstRun,
			boolean screenControls) {
		this.reader = reader;

		TypefaceSelection.initializeTypefaceSelection(reader);

		firstDrive = firstRun;

		achievements.setResourceReader(reader);
		achievements.readAchievementsFromFile();
		try {
			logo = reader.readImage("logo.png");
		} catch (Exception e) {

		}

		playerFactory = new PlayerFactory(reader);
		humanPlayer = new Player(reader, inputReader);

		upgrades = new BUpgradeManager(reader, parameters, this);
		tournaments = new BTournamentManager(reader, parameters, this,
				humanPlayer, playerFactory, firstDrive);
		menus = new Stack<Menu>();

		if (screenControls) {
			this.screenControls = new ScreenControls();
			this.screenControls.setUsingTouchSteering(true);
		}
		// A missing or different stored version marks this launch as the first run of a new
		// version. The current version is then written back, so the next launch is not treated the
		// same way.
		String latestVersionRunString = reader.readGenericData(
				VERSION_INFO_FILENAME, LATEST_VERSION_RUN_ID);
		if (!CURRENT_GAME_VERSION_NAME.equals(latestVersionRunString)){
			firstRunOfNewVersion = true;
		}
		
		reader.writeGenericData(VERSION_INFO_FILENAME, LATEST_VERSION_RUN_ID,
				CURRENT_GAME_VERSION_NAME);
	}

	/**
	 * Defaults to not a first run, with on-screen controls enabled.
	 */
	public BSuperManager(ResourceReader reader) {
		this(reader, false, true);
	}

	public void setSystemCallback(SystemCallback systemCallback) {
		this.systemCallback = systemCallback;
	}

	public void setInputReader(InputReader inputReader) {
		this.inputReader = inputReader;
	}

	/**
	 * Touch steering is both offered and selected only on multitouch devices; without screen
	 * controls this does nothing. The options menu reads availability only when it is built, so a
	 * later change appears only after a rebuild at a new width.
	 */
	public void setHasMultitouch(boolean hasMultitouch) {
		if (screenControls != null) {
			screenControls.setTouchSteeringAvailable(hasMultitouch);
			screenControls.setUsingTouchSteering(hasMultitouch);
		}
	}
	
	public boolean hasMultitouch(){
		return screenControls == null ? false : screenControls.isTouchSteeringAvailable();
	}

	public void setTiltPowerController(
			TiltPowerController tiltPowerController) {
		this.tiltPowerController = tiltPowerController;
	}

	/**
	 * Height reserved at the bottom of the screen: 50 scaled by screen density and rounded to the
	 * nearest pixel. For example, density 1.5 gives (int)(75 + 0.5) = 75.
	 */
	private int getAdHeight() {
		return (int) ((50.0f * view.getScreenDensity()) + 0.5);
	}

	/**
	 * Rebuilding clears the stack, so a resize to a new width drops any open submenu and leaves
	 * only the main menu. The ranking and driving stats menus are not built here; they are rebuilt
	 * on each visit.
	 */
	private void instantiateMenus(int width) {
		/*
		 * Only build the menus when none exist yet or when the width has
		 * changed since they were last built.
		 */

		if (View.getInstance().getDimension().width == 0 || (menus.size() > 0 && instantiatedWidth == width))
			return;
		instantiatedWidth = width;

		if (menus.size() != 0) {
			menus.clear();
		}

		// Menus scroll only down to the top of the reserved bottom strip. For example, a screen
		// 480 high at density 1 scrolls down to 430.
		double scrollingBottomOverride = view.getDimension().height
				- getAdHeight();

		instantiateMainMenu();
		menus.push(mainMenu);

		pauseMenu = new StandardMenu(this);
		pauseMenu.addNormalizedButton(RETURN_TO_GAME, 40);
		pauseMenu.addNormalizedButton(RETURN_TO_MENU, 40);
		pauseMenu.addNormalizedButton(OPTIONS, 40);
		pauseMenu.setNormalizedButtonHeight(70);
		pauseMenu.setNormalizedButtonWidth(600);
		pauseMenu.setBackgroundColor(Color.TRANSPARENT);
		pauseMenu.setScrollingBottomOverride(scrollingBottomOverride);
		pauseMenu.setButtonTypefaces(TypefaceSelection.mainMenu);

		// The RadioMenu groups make sound on/off and the steering choices mutually exclusive.
		// Their labels are the messages that optionChosen matches.
		optionsMenu = new RadioMenu(this);
		optionsMenu.addNormalizedButton("sound:", 40);
		List<String> soundMessages = new LinkedList<String>();
		soundMessages.add(SOUND_ON);
		soundMessages.add(SOUND_OFF);
		((RadioMenu) optionsMenu).addNormalizedGroup(soundMessages, 35);
		if (screenControls != null){
			boolean multitouchAvailable = screenControls.isTouchSteeringAvailable();
			optionsMenu.addNormalizedButton("controls:", 40);
			List<String> controlsMessages = new LinkedList<String>();
			// Classic steering is listed only on multitouch screens. Otherwise a red note is
			// shown, and tilt is the only choice.
			if (multitouchAvailable){
				controlsMessages.add(STEERING_CLASSIC);
			}
			controlsMessages.add(STEERING_TILT);
			((RadioMenu) optionsMenu).addNormalizedGroup(controlsMessages, 35);
			if (!multitouchAvailable){
				optionsMenu.addNormalizedRedButton("classic steering requires multitouch screen", true, 20);
			}
		}
		optionsMenu.addNormalizedButton(CLEAR, 40);
		optionsMenu.addNormalizedButton(INFO, 40);
		optionsMenu.setNormalizedButtonHeight(70);
		optionsMenu.setNormalizedBetweenBorder(1);
		optionsMenu.setNormalizedButtonWidth(600);
		optionsMenu.setScrollingBottomOverride(scrollingBottomOverride);
		optionsMenu.setButtonTypefaces(TypefaceSelection.mainMenu);

		// The question is a plain button whose press matches no branch in optionChosen. Only the
		// two entries below it act.
		sureMenu = new StandardMenu(this);
		sureMenu.addNormalizedButton(DELETE_QUESTION, 40);
		((StandardMenu) sureMenu).addNormalizedLoadingMessage(DELETE_YES,
				false, true, 40);
		((StandardMenu) sureMenu).addNormalizedLoadingMessage(DELETE_NO, false,
				true, 40);
		sureMenu.setNormalizedButtonHeight(70);
		sureMenu.setNormalizedBetweenBorder(1);
		sureMenu.setNormalizedButtonWidth(600);
		sureMenu.setScrollingBottomOverride(scrollingBottomOverride);
		sureMenu.setButtonTypefaces(TypefaceSelection.mainMenu);

		overallStatsMenu = new StandardMenu(this);
		overallStatsMenu.addNormalizedButton(RANKING_STATS, 40);
		overallStatsMenu.addNormalizedButton(DRIVING_STATS, 40);
		overallStatsMenu.wrapButtonsToStringWidth();
		overallStatsMenu.setButtonTypefaces(TypefaceSelection.mainMenu);

		infoMenu = new StandardMenu(this);
		infoMenu.addNormalizedButton("Sample Arcade Studio", 50);
		infoMenu.addNormalizedButton(TITLE, 40);
		infoMenu.addNormalizedLoadingMessage("v" + CURRENT_GAME_VERSION_NAME,
				false, true, 40);
		infoMenu.addNormalizedLoadingMessage("copyright 2012", false, true, 40);
		infoMenu.addNormalizedButton("Programmer & artist", 40);
		infoMenu.addNormalizedLoadingMessage("Jordan Sample", false, true, 40);
		infoMenu.addNormalizedButton(WARRANTY, 40);
		infoMenu.addNormalizedButton(SOUNDS, 40);

		infoMenu.setNormalizedBetweenBorder(0);

		infoMenu.wrapButtonsToStringWidth();
		infoMenu.setButtonBackgroundColors(new Color(150, 0, 0, 0));
		infoMenu.setScrollingBottomOverride(scrollingBottomOverride);
		infoMenu.setButtonTypefaces(TypefaceSelection.mainMenu);

		// Text scales from an 800-wide layout. For example, at width 1200 the zoom is 1.5, so the
		// warranty text size is 52.5.
		double zoom = width / 800.0;
		warrantyMenu = new StandardMenu(this);
		String warrantyString = "The licensed program is provided to users on an \"as is\" basis without warranty of any kind, either expressed or implied, including but not limited to the implied warranties of merchantability and fitness for a particular purpose. The entire risk as to the quality and performance of the licensed program is with the user.";
		// The warranty text is a Message that render paints whenever the warranty menu is on top,
		// inset by 10 on each side.
		warrantyMessage = new Message(warrantyString, new Point(10, 10),
				new Dimension(width - 20, 0), null);
		warrantyMessage.setTextSize((float) (35 * zoom));

		soundReferencesMenu = new StandardMenu(this);
		soundReferencesMenu.addNormalizedButton(
				"Sounds from freesound.org", 30);
		soundReferencesMenu.addNormalizedButton("Original authors:", 30);
		soundReferencesMenu.addButton(getReferenceButton("instruction bong", "bellmaker"));
		soundReferencesMenu.addButton(getReferenceButton("cheer", "crowdrecorder"));
		soundReferencesMenu.addButton(getReferenceButton("explosion", "boomsmith"));
		soundReferencesMenu.addButton(getReferenceButton("rev", "engineheart"));
		soundReferencesMenu.addButton(getReferenceButton("skid", "tirescreech"));
		soundReferencesMenu.addButton(getReferenceButton("slam", "doorbanger"));
		soundReferencesMenu.addButton(getReferenceButton("music", "beatweaver"));
		soundReferencesMenu.setButtonBackgroundColors(Color.TRANSPARENT);
		soundReferencesMenu.setNormalizedBetweenBorder(20);
		soundReferencesMenu.setScrollingBottomOverride(scrollingBottomOverride);
	}

	/**
	 * Builds one label and value row for the sound credits, scaled from the 800-wide layout. For
	 * example, at width 400 the text size and row height are both 15.
	 */
	private Button getReferenceButton(String name, String reference) {
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		double zoomFactor = dim.width / 800.0;

		int viewWidth = (int) dim.width;
		Button b = new StandardButton(new Point(30 * zoomFactor, 10),
				new Dimension(viewWidth - 20, 30 * zoomFactor), null, name,
				reference, (float) (30 * zoomFactor), false);

		return b;
	}

	/**
	 * Reuses the existing main menu by clearing its buttons. The same object therefore stays at
	 * the bottom of the stack, and identity checks against mainMenu still hold.
	 */
	private void instantiateMainMenu() {
		if (mainMenu == null) {
			mainMenu = new BMainMenu(reader, this);
		} else {
			mainMenu.clearButtons();
		}

		mainMenu.addNormalizedButton(null, TITLE, 38);
		// This label decides which optionChosen path runs. Once the instructions ride starts,
		// firstDrive is false, and the rebuild in optionChosen makes the button read quick start.
		mainMenu.addNormalizedButton("startButton.png",
				firstDrive ? INSTRUCTIONS : START, 38);
		mainMenu.addNormalizedButton("garageButton.png", UPGRADE, 38);
		mainMenu.addNormalizedButton("raceButton.png", TOURNAMENTS, 38);
		mainMenu.addNormalizedButton("trophyButton.png", OVERALL_STATS, 38);
		mainMenu.addNormalizedButton("infoButton.png", OPTIONS_AND_INFO, 38);
		mainMenu.addNormalizedButton("gamesButton.png", MORE_GAMES, 38);
		mainMenu.setButtonTypefaces(TypefaceSelection.mainMenu);
	}

	/**
	 * Rebuilt on every visit, so it reflects the player's current respect points.
	 */
	private void instantiateRankingMenu() {
		if (rankingMenu == null) {
			rankingMenu = new StandardMenu(this);
		} else {
			rankingMenu.clearButtons();
		}

		double scrollingBottomOverride = view.getDimension().height
				- getAdHeight();

		List<Player> allPlayers = playerFactory.getAllPlayers();
		Collections.sort(allPlayers);

		// The world ranking is 1-based, so subtracting 1 gives the insertion index into the sorted
		// list. For example, ranking 3 inserts at index 2. A player without a name is left out.
		int index = playerFactory.getWorldRanking(humanPlayer
				.getRespectPoints()) - 1;
		if (humanPlayer.getName() != null)
			allPlayers.add(index, humanPlayer);

		int i = 0;
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		double zoomFactor = dim.width / 800.0;
		// Rows are numbered from 1 in list order, and the human player's row is drawn in red.
		for (Player player : allPlayers) {
			StandardButton b = new StandardButton(new Point(30 * zoomFactor, 0),
					new Dimension(dim.width * 0.3, 30 * zoomFactor), null, (i+1)+".",
					player.getName(), (float) (30 * zoomFactor), false);
			if (player == humanPlayer)
				b.setForegroundColor(Color.RED);
			rankingMenu.addButton(b);
			i++;
		}
		rankingMenu.setButtonPoints();
		rankingMenu.setScrollingBottomOverride(scrollingBottomOverride);
		rankingMenu.setButtonTypefaces(TypefaceSelection.standard);
	}

	/**
	 * Lists each achievement as a starred row. The weeks-to-rank-1 row stays hidden until the
	 * highest ranking is 1 or better. The see rankings entry is always added where that
	 * achievement falls in the list, whether its row is shown or not.
	 */
	private void instantiateStatsMenu() {
		if (drivingStatsMenu == null) {
			drivingStatsMenu = new StandardMenu(this);
		} else {
			drivingStatsMenu.clearButtons();
		}

		double scrollingBottomOverride = view.getDimension().height
				- getAdHeight();
		int ranking = achievements.getAchievement("HighestRanking").getValue();
		for (Achievement achievement : achievements.getAchievements()) {
			if (!achievement.getID().equals("WeeksTakenToReachRank1")
					|| ranking <= 1)
				addStarredButton(achievement, drivingStatsMenu,
						achievement.calculateNumStars());

			if (achievement.getID().equals("WeeksTakenToReachRank1"))
				drivingStatsMenu.addNormalizedButton(SEE_RANKING_STATS, 37);
		}

		drivingStatsMenu.setNormalizedBetweenBorder(0);
		drivingStatsMenu.setNormalizedButtonHeight(60);
		drivingStatsMenu.setNormalizedButtonWidth(830);
		drivingStatsMenu.setScrollingBottomOverride(scrollingBottomOverride);
		drivingStatsMenu.setButtonTypefaces(TypefaceSelection.standardIsh);
	}

	private void addStarredButton(Achievement achievement, Menu menu,
			int starNum) {
		Dimension dim = view.getDimension();
		// Position and text size scale from the menu's normal width. The row also shows what the
		// next star requires.
		double scaleFactor = dim.width / Menu.getNormalWidth();
		StarredButton button = new StarredButton(
				new Point(30 * scaleFactor, 0), new Dimension(0, 0),
				menu, achievement.getTitle() + ":",
				achievement.getHumanReadableValue(), starNum);
		button.setNextStarRequirement(achievement
				.getHumanReadableNextStarRequirement());
		button.permanent = true;
		button.setForegroundColor(Color.WHITE);
		button.setTextSize((float) (37 * scaleFactor));
		menu.addButton(button);
	}

	/**
	 * Advances only the active state on each tick; the garage gets no update here. Nothing runs
	 * until the menu stack has been built.
	 */
	public void gameUpdate() {
		if (menus.size() != 0) {
			if (state == State.MENUS) {
				menus.peek().updateFling();
			} else if (state == State.GAME) {
				if (game != null)
					game.gameUpdate();
			} else if (state == State.TOURNAMENTS) {
				tournaments.tournamentUpdate();
			}
			achievements.update();
		}
	}

	/**
	 * Draws the active state first, then draws the achievements overlay on top, whatever the
	 * state.
	 */
	public void render(Painter p) {
		if (state == State.GAME) {
			game.gameRender(p);
			if (screenControls != null)
				screenControls.renderControls(p);
		} else if (state == State.UPGRADES) {
			upgrades.upgradeRender(p);
		} else if (state == State.TOURNAMENTS) {
			tournaments.tournamentRender(p);
		} else if (state == State.MENUS) {
			if (menus.size() == 0)
				return;
			menus.peek().menuRenderBackground(p);
			// While the pause menu is on top, the paused ride is drawn over the menu background
			// and under its buttons.
			if (menus.peek() == pauseMenu)
				if (game != null)
					game.gameRender(p);
			// The logo is drawn at the bottom right, just above the reserved strip, starting 54.5%
			// of its scaled width left of the right edge. For example, at width 800 a 200-wide
			// logo starts at x 691. It is hidden on the driving stats menu.
			if (logo != null && menus.peek() != drivingStatsMenu) {
				double logoZoom = View.getInstance().getDimension().width
						/ 800.0;
				double logoWidth = logo.width * logoZoom;
				double logoHeight = logo.height * logoZoom;
				p.drawImage(logo, (int) (width - (0.545 * logoWidth)),
						(int) (height - logoHeight - getAdHeight()),
						(int) logoWidth, (int) (logoHeight));
			}
			if (menus.peek() == warrantyMenu) {
                warrantyMessage.paint(p);
            }
			menus.peek().menuRender(p);
		}
		achievements.paint(p);
	}

	public void setSize(int width, int height) {
		// The shared View is updated before the menus are built, because instantiateMenus and the
		// scaling helpers read the dimension from it.
		view.setDimension(width, height);
		this.width = width;
		this.height = height;

		if (game != null)
			game.setSize(width, height);
		instantiateMenus(width);
		upgrades.initializeData();
		tournaments.initializeTournamentMenus();
		tournaments.setSize(width, height);

		// After a version change, these stats are recomputed from the bike class, the world
		// ranking and tournament progress.
		if(firstRunOfNewVersion)	{
			achievements.setStat("BikeClass", parameters.bikeParams.getBikeClass());
			if (humanPlayer != null) {
				int worldRanking = playerFactory.getWorldRanking(humanPlayer
						.getRespectPoints());
				achievements.setStat("HighestRanking", worldRanking);
			}
			achievements.setStat("PercentComplete",
					tournaments.getPercentRacesWon());
			achievements.setStat("NumberOfWins",
					tournaments.getNumDistinctRacesWon());
		}

		// Menu music restarts on resize unless a paused ride's menu is showing.
		if (state == State.MENUS && menus.peek() != pauseMenu)
			reader.playSound("music.mp3", true);
	}

	public void keyPressUpdate(int lr, int ud, boolean toggleBoost) {
		if (state == State.GAME) {
			// A pressed boost key is passed as -1 in the third control slot, and an unpressed one
			// as Integer.MAX_VALUE.
			game.updateControls(lr, ud, toggleBoost ? -1 : Integer.MAX_VALUE);
		}
	}

	/**
	 * Pressed back at title screen has the effect of going back to the
	 * applications launcher, so return false.
	 */
	public boolean backEvent() {
		boolean backHandled = true;
		if (state == State.GAME) {
			pauseGame();
		} else if (state == State.UPGRADES) {
			state = State.MENUS;
		} else if (state == State.TOURNAMENTS) {
			// The tournament manager handles back first. Only when it declines does control return
			// to the main menu in the MENUS state.
			if (!tournaments.backEvent()) {
				while (menus.size() > 1) {
					menus.pop();
				}
				state = State.MENUS;
			}
		} else if (menus.size() == 1) {
			backHandled = false;
		} else {
			// Leaving the pause menu ends the paused ride. Leaving driving stats restores the
			// state held before it was opened, for example TOURNAMENTS. Both the popped menu and
			// the menu it uncovers are reset.
			if (menus.peek() == pauseMenu) {
				if (game != null)
					endGame();
			}
			if (menus.peek() == drivingStatsMenu) {
				exitAchievements();
			}
			menus.pop().reset();
			menus.peek().reset();
		}
		return backHandled;
	}

	/**
	 * Menu button press.
	 * <p>
	 * Toggles between the game and its pause or options menu; returns whether
	 * the press was handled.
	 */
	public boolean menuEvent() {
		boolean handled = true;
		if (state == State.GAME) {
			pauseGame();
		} else if (state == State.MENUS && menus.peek() == pauseMenu) {
			goToGameState();
		} else if (menus.peek() == optionsMenu) {
			menus.pop();
			if (menus.peek() == pauseMenu) {
				goToGameState();
			} else {
				menus.push(optionsMenu);
				handled = false;
			}
		} else {
			handled = false;
		}
		return handled;
	}

	public void pressEvent(int id, int x, int y) {
		// During a ride, a touch goes first to the on-screen controls. If they do not claim it,
		// the ride's releaseEvent receives it as a tap.
		if (state == State.GAME) {
			// In-game overlay method
			int[] controls = null;
			if (screenControls != null) {
				Point p = new Point(x, y);
				// Saved so that later moves of this pointer can be compared with the point they
				// came from.
				touches.put(id, p);
				controls = screenControls.doControls(null, p);
				if (controls != null) {
					game.updateControls(controls[0], controls[1], controls[2]);
				}
			}
			if (controls == null) {
				game.releaseEvent(x, y);
			}
		} else if (state == State.UPGRADES) {
			upgrades.pressEvent(x, y);
		} else if (state == State.TOURNAMENTS) {
			tournaments.pressEvent(x, y);
		} else if (state == State.MENUS) {
			menus.peek().pressEvent(x, y);
		}
	}

	public void moveEvent(int id, int x, int y) {
		if (state == State.GAME) {
			// In-game overlay method
			if (screenControls != null) {
				Point p = new Point(x, y);
				// Passing both the previous and current points lets the controls follow a drag. An
				// id not seen on press gives null as the previous point.
				int[] controls = screenControls.doControls(touches.get(id), p);
				if (controls != null) {
					game.updateControls(controls[0], controls[1], controls[2]);
				}
				touches.put(id, p);
			}
		} else if (state == State.TOURNAMENTS) {
			tournaments.moveEvent(x, y);
		} else if (state == State.MENUS) {
			menus.peek().moveEvent(x, y);
		}
	}

	public void releaseEvent(int id, int x, int y) {
		if (state == State.GAME) {
			// In-game overlay method
			if (screenControls != null) {
				Point p = new Point(x, y);
				// A null new point marks the finger as lifted. The entry is then dropped so the id
				// can be reused.
				int[] controls = screenControls.doControls(p, null);
				if (controls != null) {
					game.updateControls(controls[0], controls[1], controls[2]);
				}
				touches.remove(id);
			}
		} else if (state == State.TOURNAMENTS) {
			tournaments.releaseEvent(x, y);
		} else if (state == State.MENUS) {
			menus.peek().releaseEvent(x, y);
		}
	}

	/**
	 * This is only for when not multitouching.
	 */
	public void steerEvent(double steerAmount) {
		// Tilt applies only when touch steering is off. Values within 0.1 of zero count as zero,
		// and the sign is flipped before reaching both the ride and the tilt indicator.
		if (state == State.GAME && (screenControls == null || !screenControls.isUsingTouchSteering())) {
			if (Math.abs(steerAmount) < 0.1)
				steerAmount = 0;
			game.updateLRControls(-steerAmount);
			if (screenControls != null)
				screenControls.setTiltSteering(-steerAmount);
		}
	}

	@Override
	public void optionChosen(Menu menu, int option, String message) {
		// Each press plays the select sound first. Dispatch depends on which menu is on top, then
		// on the button's message.
		reader.playSound("select.wav");

		if (menus.peek() == mainMenu) {
			if (message.equals(START) || message.equals(INSTRUCTIONS)) {
				startNormalGame();
				if (message.equals(INSTRUCTIONS)) {
					instantiateMainMenu();
				}
			} else if (message.equals(UPGRADE)) {
				state = State.UPGRADES;
			} else if (message.equals(TOURNAMENTS)) {
				goToTournaments();
			} else if (message.equals(OVERALL_STATS)) {
				goToAchievements();
			} else if (message.equals(OPTIONS_AND_INFO)) {
				menus.push(optionsMenu);
			} else if (message.equals(INFO)) {
				menus.push(infoMenu);
			} else if (message.equals(MORE_GAMES)) {
				if (systemCallback != null)
					systemCallback.openLink("https://play.google.com/store/apps/developer?id=Sample+Arcade+Studio");
			}
		} else if (menus.peek() == pauseMenu) {
			if (message.equals(RETURN_TO_GAME)) {
				if (game != null)
					goToGameState();
			} else if (message.equals(RETURN_TO_MENU)) {
				// Return to menu pops down to the main menu, resetting each popped menu, before
				// ending the ride.
				while (menus.peek() != mainMenu) {
					menus.pop().reset();
				}
				endGame();
			} else if (message.equals(OPTIONS)) {
				menus.push(optionsMenu);
			}
		} else if (menus.peek() == drivingStatsMenu) {
			if (message.equals(SEE_RANKING_STATS)) {
				instantiateRankingMenu();
				menus.push(rankingMenu);
			}
		} else if (menus.peek() == optionsMenu) {
			if (message.equals(SOUND_ON)) {
				reader.setMuted(false);
				reader.playSound("music.mp3", true);
			} else if (message.equals(SOUND_OFF)) {
				reader.setMuted(true);
				reader.stopSound("music.mp3");
			} else if (screenControls != null
					&& message.equals(STEERING_CLASSIC)) {
				// Choosing classic steering switches tilt sensing off. Choosing tilt does not
				// switch it on here; goToGameState does that when a ride starts or resumes.
				if (screenControls.isTouchSteeringAvailable()) {
					screenControls.setUsingTouchSteering(true);
					tiltPowerController.switchTiltPower(false);
				}
			} else if (screenControls != null
					&& message.equals(STEERING_TILT)) {
				screenControls.setUsingTouchSteering(false);
			} else if (message.equals(CLEAR)) {
				menus.push(sureMenu);
			} else if (message.equals(INFO)) {
				menus.push(infoMenu);
			}
		} else if (menus.peek() == sureMenu) {
			// Deleting ends any ride, returns to the main menu and clears the garage, player,
			// tournament and driving stats data. Achievements are then reloaded from storage.
			if (message.equals(DELETE_YES)) {
				endGame();
				while (menus.peek() != mainMenu) {
					menus.pop();
				}
				upgrades.clearData();
				humanPlayer.clearData();
				tournaments.clearData();
				reader
						.clearGenericDataFile("DrivingStats");
				achievements.readAchievementsFromFile();
			} else if (message.equals(DELETE_NO)) {
				menus.pop();
			}
		} else if (menus.peek() == infoMenu) {
			if (message.equals(WARRANTY)) {
				menus.push(warrantyMenu);
			} else if (message.equals(SOUNDS)) {
				menus.push(soundReferencesMenu);
			}
		}
	}

	@Override
	public void startNormalGame() {
		parameters.roadParams.randomizeRoads();
		game = new BGameManager(reader, parameters, this, humanPlayer,
				firstDrive ? new InstructionParameters(screenControls == null || !screenControls.isUsingTouchSteering()) : null);
		game.setSize(width, height);
		goToGameState();
		menus.push(pauseMenu);

		firstDrive = false;
	}

	@Override
	public void goToGarage() {
		reader.playSound("select.wav");
		state = State.UPGRADES;

		while (menus.peek() != mainMenu) {
			menus.pop().reset();
		}
		if (game != null)
			endGame();
	}

	@Override
	public void goToAchievements() {
		// Remembers the current state so that backing out of the stats menu returns there, for
		// example to a stage race.
		previousState = state;
		instantiateStatsMenu();
		while (menus.peek() != mainMenu) {
			menus.pop();
		}
		menus.push(drivingStatsMenu);

		state = State.MENUS;
	}

	private void exitAchievements() {
		state = previousState;
	}

	@Override
	public void goToTournaments() {
		reader.playSound("select.wav");
		// A player without a name is asked for one. If that is abandoned,
		// playerNameAndGenderNotSet issues a back event.
		if (humanPlayer.getName() == null)
			inputReader.readNameAndGender();
		tournaments.resetManager();
		state = State.TOURNAMENTS;
	}

	@Override
	public void startRace(TournamentParameters params, double challengerTimeTicks) {
		// Copies the stage's road settings into the shared parameters, then starts a ride against
		// the challenger time. As with a quick ride, the pause menu sits under it.
		parameters.roadParams.copyParameters(params.roadParams);
		game = new BGameManager(reader, parameters, this, humanPlayer,
				challengerTimeTicks);
		game.setSize(width, height);
		goToGameState();
		menus.push(pauseMenu);

		firstDrive = false;
	}

	@Override
	public void finishRace(RunResult result) {
		// The tournament manager receives the result before the ride is torn down.
		tournaments.raceFinished(result);
		state = State.TOURNAMENTS;
		endGame();
	}

	@Override
	public void endRun(RunResult result) {}

	/**
	 * Acts only while a ride exists, so repeated calls do nothing. It restarts menu music, drops
	 * the ride reference so the ride can be collected, and switches tilt sensing off.
	 */
	private void endGame() {
		if (game != null) {
			reader.playSound("music.mp3", true);
			game.end();
			game = null;
			System.gc();
			if (tiltPowerController != null)
				tiltPowerController.switchTiltPower(false);
		}
	}

	private void goToGameState() {
		// Tilt sensing is switched on only when screen controls exist and touch steering is not
		// selected.
		if (screenControls != null && !screenControls.isUsingTouchSteering()
				&& tiltPowerController != null)
			tiltPowerController.switchTiltPower(true);
		state = State.GAME;
	}

	/**
	 * The pause menu has been on the stack since the ride began, so switching to MENUS shows it.
	 */
	private void pauseGame() {
		if (game != null)
			game.gamePaused();
		state = State.MENUS;
	}

	public void viewDestroyed() {
		// Saves garage, player and achievement data when the view goes away.
		upgrades.saveData();
		humanPlayer.saveData();
		achievements.commitAchievementsToFile();
	}

	public void viewCreated() {
	}

	public void setPlayerNameAndGender(String name, boolean isMale) {
		humanPlayer.setName(name);
		humanPlayer.setIsMale(isMale);
		humanPlayer.saveData();
		reader.playSound("music.mp3", true);
	}

	public void playerNameAndGenderNotSet() {
		// Backs out of the stage races when the name prompt ends without a name.
		if (state == State.TOURNAMENTS)
			backEvent();
	}

	@Override
	public int getMinimumUsefulMoney() {
		// The smallest amount that either the tournaments or the garage can use, but never below
		// 50. For example, 30 and 120 give 50, while 80 and 120 give 80.
		return Math.max(50, Math.min(tournaments.getMinimumUsefulMoney(),
				upgrades.getMinimumUsefulMoney()));
	}
}
