/*
 * Drives the bike upgrade screen, which shows a column of rows, each holding a level from 1 to 5,
 * plus three tappable buttons that hand control to a listener. initializeData builds the rows
 * once, restoring each row's highest bought level and the money and week from generic data files,
 * and saveData writes them back. After every change, setParamValues copies row selections into the
 * shared Parameters object, lifts the Traffic row to the bike class and sets difficulty from it.
 * upgradeRender computes the button rectangles and pressEvent reads them, so taps on buttons only
 * register after at least one render.
 */
package com.priberia.bike;

import com.priberia.Dimension;
import com.priberia.Point;
import com.priberia.Rect;
import com.priberia.Vector2D;
import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.View;

import java.util.LinkedList;
import java.util.List;

public class BUpgradeManager {
	
	public static final String BIKE_PARAMETERS_FILENAME = "BikeParameters";
	public static final String PROGRESS_DATA_FILENAME = "BikeProgressData";
	private static final String BIKE_PARAMETERS_ID_SUFFIX = "MaxSelection";
	private static final String DOLLARS_ID = "Dollars";
	private static final String WEEK_ID = "Week";
	
	private boolean barsInitialized = false;
	private List<ButtonBar> bars = new LinkedList<ButtonBar>();
	private ResourceReader reader;
	private int numButtons = 0;
	private Parameters params;
	
	private Rect freerunButton = new Rect(0, 0, 0, 0);
	private Rect tournamentButton = new Rect(0, 0, 0, 0);
	private Rect achievementsButton = new Rect(0, 0, 0, 0);
	private BUpgradeManagerListener listener;
	
	public BUpgradeManager(ResourceReader reader, Parameters params, BUpgradeManagerListener listener) {
		this.reader = reader;
		this.params = params;
		this.listener = listener;
	}
	
	/**
	 * Runs only while barsInitialized is false, so repeated calls keep the existing rows;
	 * clearData resets the flag to rebuild. Stored values go through Integer.parseInt, which
	 * throws on any non-numeric entry.
	 */
	public void initializeData() {
		if (!barsInitialized) {
			// The order of these calls fixes both drawing order and the index used below, where
			// index 2 must be Agility. A null cost array (Traffic) makes a row unlockable, so its
			// levels cannot be bought, only raised by setParamValues.
			addButton("Engine", new int[] {100, 1000, 10000, 50000});
			addButton("Brakes", new int[] {60, 600, 6000, 30000});
			addButton("Agility", new int[] {80, 800, 8000, 40000});
			addButton("Strength", new int[] {70, 700, 7000, 35000});
			addButton("Boost", new int[] {90, 900, 9000, 45000});
			addButton("Traffic", null);
			// Runs before the compatibility check so bikeParams already holds the loaded levels
			// that getOldBikeClass reads.
			setParamValues();
			barsInitialized = true;
			
			String dollarsString = reader.readGenericData(PROGRESS_DATA_FILENAME, DOLLARS_ID);
			// A missing entry means a fresh profile with 50 dollars and week 1.
			params.dollars = ((dollarsString == null) ? (50) : (Integer.parseInt(dollarsString)));
			
			String weekString = reader.readGenericData(PROGRESS_DATA_FILENAME, WEEK_ID);
			params.week = ((weekString == null) ? (1) : (Integer.parseInt(weekString)));

			
			// Backwards compatibility: data saved without an agility value
			if (reader.readGenericData(BIKE_PARAMETERS_FILENAME, "Agility" + BIKE_PARAMETERS_ID_SUFFIX) == null &&
					reader.readGenericData(BIKE_PARAMETERS_FILENAME, "Engine" + BIKE_PARAMETERS_ID_SUFFIX) != null) {
				// A save with an engine value but no agility value gets agility seeded from the
				// old class formula, then saved at once so this branch does not run again.
				int agilityScore = params.bikeParams.getOldBikeClass();
				bars.get(2).setMaxSelection(agilityScore);
				bars.get(2).setSelection(agilityScore);
				saveData();
			}
		}
	}

	/**
	 * Each row stores its maxSelection, the highest level paid for, not the level currently
	 * selected, so reloading selects the highest level.
	 */
	public void saveData() {
		// Bike parameters
		for (ButtonBar bar : bars) {
			String id = bar.getName() + BIKE_PARAMETERS_ID_SUFFIX;
			String value = "" + bar.getMaxSelection();
			reader.writeGenericData(BIKE_PARAMETERS_FILENAME, id, value);
		}
		
		// Progress data
		reader.writeGenericData(PROGRESS_DATA_FILENAME, DOLLARS_ID, "" + params.dollars);
		reader.writeGenericData(PROGRESS_DATA_FILENAME, WEEK_ID, "" + params.week);
	}
	
	/**
	 * Cheapest next step across all rows. With every stat row at level 1 of 1 it is 60 (Brakes). A
	 * row sitting below an already bought level contributes 0, the Traffic row at its max
	 * contributes Integer.MAX_VALUE, and with no rows the result is Integer.MAX_VALUE.
	 */
	public int getMinimumUsefulMoney() {
		int minimum = Integer.MAX_VALUE;
		for (ButtonBar bar : bars) {
			minimum = Math.min(bar.getNextCost(), minimum);
		}
		return minimum;
	}
	
	/**
	 * Layout is designed for an 800x480 screen and scaled per axis. On 1600x960 the third row
	 * (Agility) lands at (40, 360), since (2*50+80)*2 = 360.
	 */
	private void addButton(String name, int[] costs) {
		double xZoom = View.getInstance().getDimension().width / 800d;
		double yZoom = View.getInstance().getDimension().height / 480d;
		ButtonBar bar = new ButtonBar(name, costs, new Point(20 * xZoom, (numButtons * 50 + 80) * yZoom));
		String value = reader.readGenericData(BIKE_PARAMETERS_FILENAME, name + BIKE_PARAMETERS_ID_SUFFIX);
		// A row with no saved value starts with level 1 bought and selected.
		int initialSelection = (value == null) ? (1) : Integer.parseInt(value);
		bar.setMaxSelection(initialSelection);
		bar.setSelection(initialSelection);
		bars.add(bar);
		// numButtons sets the vertical position of the next row, so it must stay in step with the
		// bars list.
		numButtons++;
	}
	
	public void upgradeUpdate() {
		
	}
	
	public void upgradeRender(Painter painter)
	{
		painter.setTypeface(TypefaceSelection.standardIsh);
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		double zoom = getZoom();
		
		painter.setColor(Color.BLACK);
		painter.fillRect(0, 0, (int)dim.width, (int)dim.height);
		
		for (ButtonBar bar : bars)
			bar.paint(painter, 0);
		
		// Show your money
		painter.setColor(Color.WHITE);
		float textSize = (float) (25 * getZoom());
		painter.setTextSize(textSize);
		painter.drawString("$" + params.dollars, (int)(510 * zoom), (int)(textSize + 10 * zoom));
		
		// Show class
		int bikeClass = params.bikeParams.getBikeClass();
		painter.setColor(ColorScheme.getColor(bikeClass));
		painter.drawString("Class " + bikeClass + " bike", (int)(510 * zoom), (int)(2 * textSize + 10 * zoom));
		
		painter.setColor(Color.WHITE);
		
		// Button: freerun
		freerunButton.left = (int)(10 * zoom);
		freerunButton.top = (int)(10 * zoom);
		freerunButton.right = (int)(freerunButton.left + 210*zoom);
		freerunButton.bottom = (int)(freerunButton.top + 60*zoom);
		buttonRender(painter, "practice", freerunButton);
		
		// tournament button
		tournamentButton.left = (int)(10 * zoom);
		tournamentButton.top = (int)(dim.height - 80*zoom);
		// Width is capped so the button stays left of a square area as tall as the screen. At
		// 800x480 the cap is 310, larger than 10+210=220, so the right edge is 220.
		tournamentButton.right = (int)(Math.min(dim.width - dim.height - 10*zoom, tournamentButton.left + 210*zoom));
		tournamentButton.bottom = (int)(tournamentButton.top + 60*zoom);
		buttonRender(painter, "races", tournamentButton);
		
		// achievements button
		achievementsButton.left = (int)(freerunButton.right + 40*zoom);
		achievementsButton.top = (int)(10 * zoom);
		achievementsButton.right = (int)(achievementsButton.left + 210*zoom);
		achievementsButton.bottom = (int)(achievementsButton.top + 60*zoom);
		buttonRender(painter, "achievements\n& stats", achievementsButton);
	}
	
	private void buttonRender(Painter painter, String text, Rect rect) {
		int x = rect.left;
		int y = rect.top;
		int width = rect.right - rect.left;
		int height = rect.bottom - rect.top;
		
		painter.setColor(Color.WHITE);
		// Single-line text height is about 90% of the box, 50 for the 60-high box at zoom 1.
		painter.setTextSize((float)(height * 0.9 - 4));
		painter.drawRect(x, y, width, height);
		double zoom = getZoom();
		
		if (!text.contains("\n"))
		{
			painter.drawString(text, x + 5, (int)(y + height - 12*zoom));
		}
		else
		{
			// Two-line labels use about half that size (25 at zoom 1), and only the text before
			// and after the first newline is drawn.
			painter.setTextSize((float)(height * 0.45 - 2));
			String s1 = text.split("\n")[0];
			String s2 = text.split("\n")[1];
			painter.drawString(s1, x + 5, (int)(y + height * 0.5 - 6*zoom));
			painter.drawString(s2, x + 5, (int)(y + height - 6*zoom));
		}
	}

	/**
	 * Deletes both save files and rebuilds the rows from scratch. numButtons must reset or the new
	 * rows would be laid out below the old positions. Money and week come back as the defaults 50
	 * and 1.
	 */
	public void clearData() {
		reader.clearGenericDataFile(BIKE_PARAMETERS_FILENAME);
		reader.clearGenericDataFile(PROGRESS_DATA_FILENAME);
		bars.clear();
		numButtons = 0;
		barsInitialized = false;
		initializeData();
	}

	/**
	 * Rows are checked before buttons, and the first row that reports a change stops the search. A
	 * tap that changes nothing on a row can still fall through to a button. Before the first
	 * render all three rectangles are zero-sized and never match.
	 */
	public void pressEvent(int x, int y) {
		boolean changed = false;
		
		for (ButtonBar bar : bars)
		{
			if (bar.pressEvent(x, y) != 0)  {
				changed = true;
				break;
			}
		}
		
		if (changed)
			setParamValues();
		else if (withinButton(freerunButton, x, y))
		{
			listener.startNormalGame();
		}
		else if (withinButton(tournamentButton, x, y))
		{
			listener.goToTournaments();
		}
		else if (withinButton(achievementsButton, x, y))
		{
			listener.goToAchievements();
		}
	}
	
	private boolean withinButton(Rect button, int x, int y) {
		// Strict comparisons exclude taps that land exactly on a border.
		return x > button.left && x < button.right && y > button.top && y < button.bottom; 
	}
	
	/**
	 * Needs a row named Traffic; without it trafficBar stays null and the difficulty step throws.
	 */
	private void setParamValues() {
		ButtonBar trafficBar = null;

		for (ButtonBar bar : bars) {
			if (bar.getName().equals("Engine"))
				params.bikeParams.bikePowerClass = bar.getSelection();
			else if (bar.getName().equals("Brakes"))
				params.bikeParams.bikeBrakesClass = bar.getSelection();
			else if (bar.getName().equals("Strength"))
				params.bikeParams.bikeStrengthClass = bar.getSelection();
			else if (bar.getName().equals("Agility"))
				params.bikeParams.bikeAgilityClass = bar.getSelection();
			else if (bar.getName().equals("Boost"))
				params.bikeParams.bikeBoostPowerClass = bar.getSelection();
			else if (bar.getName().equals("Traffic"))
				trafficBar = bar;
		}
		
		// Increase traffic bar to level of total
		int difficulty = params.bikeParams.getBikeClass();
		// Traffic only ever grows here. Engine 3, Brakes 2, Agility 2, Strength 2 and Boost 3
		// total 12, giving class (int)(1.1 + 1.92) = 3, so a Traffic row at max 1 jumps to max and
		// selection 3. Lowering stats later leaves it at 3.
		if (difficulty > trafficBar.getMaxSelection()) {
			trafficBar.setMaxSelection(difficulty);
			trafficBar.setSelection(difficulty);
		}
		
		// Difficulty follows the Traffic selection, which the player may step back below its max.
		params.setDifficulty(trafficBar.getSelection());
		Achievements.getInstance().setStat("BikeClass", params.bikeParams.getBikeClass());
	}
	
	private double getZoom() {
		return View.getInstance().getDimension().width / 800d;
	}

	/**
	 * One row, where selection is the level in use, maxSelection is the highest level owned, and
	 * costs[i] is the price of moving from level i+1 to i+2, so a 4-element array covers levels 2
	 * to 5.
	 */
	private class ButtonBar {
		
		private String name;
		private int selection = 1;
		private int maxSelection = 1;
		private int[] costs;
		// whether you can increase the max
		private boolean unlockable = false;
		
		private Point point = new Point();
		/**
		 * Frames left to show a hint arrow. A tap in the row outside the arrow area sets it, and
		 * paint counts it down.
		 */
		private int showArrowTimer = 0;
		
		
		public ButtonBar(String name, int[] costs, Point point) {
			this.name = name;
			this.costs = costs;
			this.point = point;
			unlockable = (costs == null);
		}
		
		@SuppressWarnings("unused")
		public void setUnlockable(boolean unlockable) {
			this.unlockable = unlockable;
		}

		public void setMaxSelection(int maxSelection) {
			this.maxSelection = maxSelection;
		}
		
		public int getMaxSelection() {
			return maxSelection;
		}
		
		public int getSelection() {
			return selection;
		}
		
		public String getName() {
			return name;
		}
		
		// returns 1 if selection has been increased, -1 if decreased, No change: 0
		public int pressEvent(int x, int y) {
			int change = 0;
			double zoom = getZoom();
		
			// The row's tap band is 60 scaled pixels tall from its top. Within it, x between 410
			// and 590 (scaled) hits the arrows, split at 500 into minus and plus, and anything
			// else in the band starts the hint arrow.
			if (!(y < point.y) && !(y > point.y + 60 * zoom)) {
				if (!(x < 410 * zoom) && !(x > 590 * zoom)) {
					if (x < 500 * zoom) {
						if (selection != 1) {
							selection--;
							change = -1;
						}
					} else {
						int nextCost = getNextCost();
						// Stepping up to a level at or below maxSelection costs 0, so owned levels
						// are free to reselect. For Traffic at its max the cost is
						// Integer.MAX_VALUE, so it climbs only back toward its max. Level 5 is the
						// ceiling.
						if ((params.dollars >= nextCost || (unlockable && nextCost == 0)) && selection < 5) {
							selection++;				
							maxSelection = Math.max(maxSelection, selection);
							// The only place money is spent; a free step subtracts 0.
							params.dollars -= nextCost;
							change = 1;
						}
					}
				} else {
					showArrowTimer = 70;
				}
			}
			
			return change;
		}
		
		public void setSelection(int selection) {
			this.selection = selection;
		}
		
		/**
		 * For Engine costs {100,1000,10000,50000}: at level 1 of 1 the next step costs 100, at 2
		 * of 3 it costs 0, and at 5 of 5 it is 0 because 5 exceeds the array length. An unlockable
		 * row returns Integer.MAX_VALUE at its max and 0 below it.
		 */
		public int getNextCost() {
			int cost = 0;
			
			if (unlockable && selection == maxSelection) {
				cost = Integer.MAX_VALUE;
			} else if (selection >= maxSelection && selection <= costs.length) {
				cost = costs[selection-1];
			}
			
			return cost;
		}
		
		public void paint(Painter painter, int yScrolling) {
			double zoom = getZoom();
			
			int x = (int)(point.x);
			int y = (int)(point.y - yScrolling);
			// Boxes are sized from the 45-scaled text size, each 0.8 of it wide and spaced 1.1 box
			// widths apart, starting 230 scaled pixels right of the row.
			float textSize = (float) (45*zoom);
			painter.setTextSize(textSize);
			painter.setColor(Color.WHITE);
			painter.drawString(name, x, (int)(y + textSize));
			
			
			int by = y;
			int width = (int)(0.8 * textSize);
			int height = (int)(1 * textSize);
			
			for (int i = 0; i < 5; i++) {
				int fill; //0: full;  1: traced;  2: gray
				
				// Boxes below selection are filled in the level's scheme colour, boxes at or above
				// maxSelection are only outlined, and owned but unselected levels are grey.
				if (i < selection)
					fill = 0;
				else if (i >= maxSelection) 
					fill = 1;
				else 
					fill = 2;
				
				int bx = (int)(x + 230*zoom + i * width * 1.1);
				if (fill == 0) {
					painter.setColor(ColorScheme.getColor(i+1));
					painter.fillRect(bx, by, width, height);
					painter.setColor(Color.WHITE);
					painter.drawRect(bx, by, width, height);
				} else if (fill == 1) {
					painter.setColor(Color.WHITE);
					painter.drawRect(bx, by, width, height);
				} else if (fill == 2) {
					painter.setColor(new Color(100, 100, 100));
					painter.fillRect(bx, by, width, height);
					painter.setColor(Color.WHITE);
					painter.drawRect(bx, by, width, height);
				}
				// Unlockable rows draw a padlock on every level above their max.
				if (unlockable && i+1 > maxSelection) {
					// lock!
					painter.fillRect((int)(bx + width * 0.2), (int)(by + height * 0.5), (int)(width * 0.6), (int)(height * 0.3));
					painter.drawOval((int)(bx + width * 0.3), (int)(by + height * 0.5 - width * 0.2), (int)(width * 0.4), (int)(width * 0.4));
				}
			}
			
			int nextCost = getNextCost();
			
			// Arrows
			painter.setTextIsBold(true);
			painter.setColor((selection == 1) ? new Color(100, 100, 100) : Color.WHITE);
			painter.drawString("-", (int)(470 * zoom), (int)(y + textSize * 0.9));
			// The plus turns grey at level 5 or when money is below the next cost.
			painter.setColor((selection == 5 || params.dollars < nextCost) ? new Color(100, 100, 100) : Color.WHITE);
			painter.drawString("+", (int)(530*zoom), (int)(y + textSize * 0.9));
			painter.setTextIsBold(false);
			
			if (showArrowTimer > 0) {
				paintArrow(painter, new Point(500 * zoom, y - 50*zoom), new Point(528*zoom, y));
				showArrowTimer--;
			}
			
			// The price appears only on buyable rows sitting at their highest owned level below 5,
			// in red when unaffordable and green otherwise.
			if (!unlockable && selection == maxSelection && selection < 5) {
				painter.setColor((params.dollars < nextCost) ? new Color(100, 0, 0) : new Color(0, 180, 0));
				painter.drawString("$" + nextCost, (int)(590 * zoom), (int)(y + textSize * 0.9) );
			}
		}
		
		/**
		 * Strokes the arrow twice at the same 12-scaled width in two colours, then restores the
		 * painter's previous width so later drawing is unaffected.
		 */
		private void paintArrow(Painter g, Point from, Point to) {
			double zoom = getZoom();
			
			float oldLineWidth = g.getLineWidth();
			g.setColor(new Color(255, 0, 0, 0));
			g.setLineWidth((float)(12 * zoom));
			paintArrowLines(g, from, to);
			g.setColor(new Color(230, 255, 255, 255));
			paintArrowLines(g, from, to);
			g.setLineWidth(oldLineWidth);
		}
		
		private void paintArrowLines(Painter g, Point from, Point to) {
			double zoom = getZoom();
			// Head strokes are fixed offsets rotated by the shaft's angle and placed at the tip,
			// so the head turns with the shaft. The shaft stops at 97% of its length.
			Vector2D drawn = new Vector2D(to.x-from.x, to.y-from.y);

			Vector2D bottomLeft  = new Vector2D(-12*zoom, -12*zoom).rotateVector(drawn.getAngle());
			Vector2D bottomRight = new Vector2D(12*zoom, -12*zoom).rotateVector(drawn.getAngle());
			Vector2D innerLeft  = new Vector2D(4*zoom, 4*zoom).rotateVector(drawn.getAngle());
			Vector2D innerRight = new Vector2D(-4*zoom, 4*zoom).rotateVector(drawn.getAngle());
			
		    g.drawLine((int)from.x, (int)from.y, (int)(from.x + (to.x-from.x) * 0.97), (int)(from.y + (to.y-from.y) * 0.97));
		    g.drawLine((int)(to.x + innerLeft.x), (int)(to.y + innerLeft.y), (int)(to.x + bottomLeft.x), (int)(to.y + bottomLeft.y));
		    g.drawLine((int)(to.x + innerRight.x), (int)(to.y + innerRight.y), (int)(to.x + bottomRight.x), (int)(to.y + bottomRight.y));
		}
		
	}

}
