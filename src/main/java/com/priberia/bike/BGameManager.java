/*
 * Runs one riding session of the bike game: it builds each mile of road and its traffic, advances
 * physics and collisions each tick, and draws the road, vehicles and heads-up display. The
 * constructor calls reset, which fills the shared vehicles list that gameUpdate moves and
 * gameRender paints. The input methods only store flags, such as steering, throttle, boost, pause,
 * reset and garage, and gameUpdate acts on them on its next call. Mile completions, crashes,
 * overtakes, money and achievement stats feed a RunResult, which goes to the listener when a race
 * finishes, the run ends or the player opens the garage. An inner Instructions state machine shows
 * a tutorial and can slow the game's clock while it explains things.
 */
package com.priberia.bike;

import com.priberia.Dimension;
import com.priberia.Message;
import com.priberia.Point;
import com.priberia.Rect;
import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.graphics.Polygon;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.View;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BGameManager {
	/**
	 * Bike y positions run from 0 to this length within each mile; passing it ends the mile and
	 * resets y to 0.
	 */
	private static final double MILE_LENGTH = Vehicle.MILE_LENGTH;
	private static final double MILE_VIEW_MARGIN = 804.67;
	
	/**
	 * Counts ticks since the current mile began, for the FastestMile stats; cleared when a mile is
	 * completed.
	 */
	private int timeTicksThisMile = 0;
	private Achievements achievements = Achievements.getInstance();
	/**
	 * Latest steering (lr) and throttle/brake (ud) inputs; gameUpdate reads them on every physics
	 * step.
	 */
	private double lr = 0, ud = 0;
	private boolean boostOn = false;
	private boolean paused = false;
	
	private int vehiclesOvertaken = 0;
	private List<Vehicle> vehicles = new LinkedList<Vehicle>();
	private int currentTrafficClass = 1;
	
	private Roadway road = null;
	private Roadway nextRoad = null;
	private Roadway lastRoad = null;
	
	/**
	 * Ticks the challenger took for the whole race; the constructor always overwrites this initial
	 * -1, and the red challenger marker is drawn only while it is positive.
	 */
	private double challengerTimeTicks = -1;
	
	private Instructions instructions = new Instructions(false, false);
	
	private Polygon boostTopPolygon = new Polygon();
	private Polygon speedoOutsidePolygon = null;
	private Polygon speedoInsidePolygon = null;
	
	private int garageButtonCounter = 0;
	/**
	 * Set for the length of gameRender so that end() can wait for an in-progress frame before it
	 * clears the vehicles list.
	 */
	private volatile boolean rendering = false;
	/**
	 * Frames left before the vehicle list is sorted into paint order again.
	 */
	private int sortCounter = 0;
	private Rect garageButtonRect = new Rect(0, 0, 0, 0);
	private int draftCounter = 0;
	private int slamCounter = 0;
	/**
	 * Requests set from touch input by releaseEvent and handled at the start of the next
	 * gameUpdate, so they run on the update thread rather than inside the event.
	 */
	private boolean resetFlag = false, garageFlag = false;
	
	private int boostCycleCounter = 0;
	/**
	 * Ticks until the engine sound's pitch is next refreshed.
	 */
	private int revSoundCounter = 8;
	
	/**
	 * Game-clock scaling: updateSpeed eases toward updateSpeedTarget, and updateCounter gathers
	 * fractional steps so that a speed of 0.1 runs physics on about one call in ten.
	 */
	private double updateSpeed = 1, updateCounter = 0, updateSpeedTarget = updateSpeed;
	
	private View view = View.getInstance();
	
	/**
	 * Cars wrecked since the last reset; reset records it as the BiggestPileup stat and then
	 * clears it.
	 */
	private int sizeOfPileupThisCrash = 0;
	
	/**
	 * Bike y at takeoff of the current jump, or Double.MAX_VALUE when the bike is not airborne.
	 */
	private double liftoffPoint = Double.MAX_VALUE;
	
	private ResourceReader reader;
	private Parameters params;
	private RoadParameters currentRoadParams;
	
	private BGameManagerListener listener;
	private Player humanPlayer;
	
	private RunResult result;
	
	private Motorbike bike;
	/**
	 * The bike must exist before reset is called, because reset places it, clears its crash and
	 * adds it to the vehicles list. It starts with a null road, and reset's restartMile branch
	 * then gives it the first road.
	 */
	public BGameManager(ResourceReader reader, Parameters parameters, BGameManagerListener listener, Player humanPlayer, double challengerTimeTicks)
	{
		this.reader = reader;
		reader.stopSound("music.mp3");
		
		params = parameters;
		achievements.instantiateCurrentDrivingSession();
		this.currentRoadParams = new RoadParameters();
		this.currentRoadParams.copyParameters(params.roadParams);
		this.listener = listener;
		this.humanPlayer = humanPlayer;
		this.challengerTimeTicks = challengerTimeTicks;
		
		result = new RunResult(humanPlayer);
		
		bike = new Motorbike(reader, road, vehicles, parameters.bikeParams);
		
		reset(true);
	}
	/**
	 * Builds the session through the four-argument constructor, so reset has already run with the
	 * hidden default Instructions. Only after that does it swap in a visible tutorial and move it
	 * from its null state to its first state.
	 */
	public BGameManager(ResourceReader reader, Parameters parameters, BGameManagerListener listener, Player humanPlayer, InstructionParameters instructionParams)
	{
		this(reader, parameters, listener, humanPlayer);
		
		if(instructionParams != null)
		{
			instructions = new Instructions(true, instructionParams.tiltControls);
			instructions.showNextMessage();
		}
	}
	
	/**
	 * With a challenger time of 0, the challenger line and challenger progress marker are never
	 * drawn.
	 */
	public BGameManager(ResourceReader reader, Parameters parameters, BGameManagerListener listener, Player humanPlayer)
	{
		this(reader, parameters, listener, humanPlayer, 0);
	}
	
	/**
	 * With restartMile true, it moves to a new mile: the current road becomes lastRoad, the queued
	 * nextRoad becomes the active road, and a new nextRoad is generated. With false, it respawns
	 * traffic on the same road without moving the bike back. Either way it rebuilds the vehicles
	 * list from scratch.
	 */
	private void reset(boolean restartMile)
	{
		vehiclesOvertaken = 0;
		
		draftCounter = 0;
		
		achievements.setStat("BiggestPileup", sizeOfPileupThisCrash);
		sizeOfPileupThisCrash = 0;
		
		RoadParameters roadParams = this.params.roadParams;
		
		if(restartMile)
		{
			lastRoad = (road == null ? null : new Roadway(road));
			
			if(nextRoad == null)
				road = setRoadAppearance(road, roadParams, true);
			else
				road = new Roadway(nextRoad);
			
			// When the mile being started is the race's last one, the next road is a copy of this
			// one, so the stretch shown past the finish line looks the same as the current road.
			if(this.params.roadParams.race && this.params.roadParams.numMiles == result.completeMiles + 1)
				nextRoad = new Roadway(road);
			else
				nextRoad = setRoadAppearance(nextRoad, roadParams, true);
			
			// A queued traffic class is used up one per mile; when the queue is empty or absent,
			// the fixed trafficClass is used.
			currentTrafficClass = (roadParams.trafficClassQueue == null || roadParams.trafficClassQueue.isEmpty()
					? roadParams.trafficClass
					: roadParams.trafficClassQueue.poll());
			
			bike.setRoadway(road);

		}
		
		// Cars that are still on the road are kept for the new mile rather than all being
		// regenerated; on a same-mile reset none are kept.
		Queue<Car> existingCars = new LinkedList<Car>();
		if(restartMile)
			for(Vehicle vehicle : vehicles)
				if(!vehicle.isDecorative() && vehicle != bike)
					existingCars.add((Car)vehicle);
		
		vehicles.clear(); //reset game objects
		
		// A crashed or stopped bike is put back in lane -1 with at least 10.5 forward speed so
		// that it can ride away at once.
		if(bike.isCrashed() || bike.getMov().y == 0)
		{
			bike.setMov(0, Math.max(bike.getMov().y, 10.5));
			bike.pos.x = road.getLanePos(-1);
			View.getInstance().scrolling.x = bike.pos.x; //Avoid the camera
		}
		// If the bike ended up beyond the outermost lane, for example after a jump, it is put back
		// in lane -1.
		if(Math.abs(road.getLane(bike.pos.x)) > road.getNumLanes()) //bike jumped over
		{
			bike.pos.x = road.getLanePos(-1);
			View.getInstance().scrolling.x = bike.pos.x; //Avoid the camera
		}
		bike.uncrash();
		if(restartMile)
		{
			// The boost tank is topped up only when a new mile starts, not after a crash reset
			// within a race.
			bike.addBoost(1.0);
			bike.pos.y = 0;
		}
		
		View.getInstance().scrolling.y = bike.pos.y;
		
		vehicles.add(bike);
		
		// Car count scales with lanes and traffic class: for 4 lanes at class 3 it is (int)(4 * (1
		// + 0.75 * 2)) = 10, at class 1 it is 4, and class 0 has no traffic.
		int numCars;
		if(currentTrafficClass == 0)
			numCars = 0;
		else numCars = (int)(road.getNumLanes() * (1 + 0.75 * (currentTrafficClass - 1)));
		for(int i = 0; i < numCars; ++i)
		{
			Car nextCar = null;
			// Kept cars are drawn from the queue until one still lies within the road's lanes; if
			// none are left, a new car is made instead.
			while(!isCarWorthy(nextCar) && existingCars.size() > 0)
				nextCar = existingCars.poll();
			if(!isCarWorthy(nextCar))
				nextCar = null;
				
			Vehicle vehicle = nextCar;
			
			if(vehicle != null)
			{
				// A kept car is moved back by one mile length so that its position matches the
				// bike's y, which restarts at 0.
				vehicle.pos.y -= MILE_LENGTH;
				nextCar.setRoadway(road);
				
				vehicle.setPos(vehicle.getPos());
			} else {
				// A new car's lane-change rate grows with the fixed trafficClass, for example
				// 0.001 at class 3 and 0 at class 1. The car is then put in a random lane ahead of
				// the view.
				vehicle = new Car(reader, params, road, vehicles);
				((Car)vehicle).setLaneChanging((params.roadParams.trafficClass - 1) * 0.0005);
				randomizePos(vehicle, true);
			}
			
			vehicles.add(vehicle);
		}
		
		//dynamic decorations: trees, buildings, etc.
		Color treeColor = road.getTreeColor();

		// Roads of six or more lanes get no side decorations; other roads get ten, five on each
		// side.
		int numTrees = (road.getNumLanes() >= 6 ? 0 : 5);
		
		for(int i = 0; i < numTrees * 2; ++i)
		{
			Vehicle vehicle = getVehicle(road.getBackgroundColor(), treeColor, roadParams.decoration);
			// A null decoration, as for "None" or color combinations that match no rule, stops
			// adding decorations for this mile.
			if(vehicle == null)
				break;
			boolean vertRegular = vehicle.isDecorativeVerticalRegular();
			boolean horiRegular = vehicle.isDecorativeHorizontalRegular();
			
			if(treeColor != null)
			{
				vehicle.color = new Color(treeColor);
			}
			
			// Even indices go on the positive side and odd ones on the negative side, each beyond
			// the outer lane. Vertically regular ones are spaced 300 apart starting at -2000, and
			// the rest get a random y in -500..500.
			vehicle.setPos((-10 - (road.getNumLanes() + 1) * road.getLaneWidth() - (horiRegular ? 0 : Math.random()) * 700) * (i % 2 == 0 ? 1 : -1), (vertRegular ? i * 300 - 2000 : Math.random() * 1000 - 500));
			randomizePos(vehicle, true);
			
			vehicles.add(vehicle);
		}
	}
	
	/**
	 * A car is reusable only if it exists and its lane index is within the road's lane count on
	 * either side.
	 */
	private boolean isCarWorthy(Car car)
	{
		return car != null && Math.abs(road.getLane(car.getPos().x)) <= road.getNumLanes();
	}
	
	/**
	 * Fills in lane count, colors and lane lines from the parameters, either taking queued values
	 * (popEm true) or only peeking at them. A null roadway is created here, so the method always
	 * returns a roadway.
	 */
	private Roadway setRoadAppearance(Roadway roadway, RoadParameters roadParams, boolean popEm)
	{
		if(roadway == null)
			roadway = new Roadway();
		
		int numLanes;
		// With no lane queue, the count is random from 2 to 8 inclusive, since (int)(2 + r * 7)
		// for r in [0, 1).
		if(roadParams.numLanesQueue == null || roadParams.numLanesQueue.isEmpty())
			numLanes = (int)(2 + Math.random() * 7);
		else
		{
			if(popEm)
				numLanes = roadParams.numLanesQueue.poll();
			else
				numLanes = roadParams.numLanesQueue.peek();
		}
		// A nonzero fixed lane count overrides both the random value and the queued one, yet the
		// queued value has still been popped when popEm is true.
		if(roadParams.numLanes != 0)
			numLanes = roadParams.numLanes;
		roadway.setNumLanes(numLanes);
		
		Color bgColor, fgColor;
		if(roadParams.bgColorQueue == null || roadParams.bgColorQueue.isEmpty())
			bgColor = roadParams.bgColor;
		else
			if(popEm)
				bgColor = roadParams.bgColorQueue.poll();
			else
				bgColor = roadParams.bgColorQueue.peek();
		if(roadParams.fgColorQueue == null || roadParams.fgColorQueue.isEmpty())
			fgColor = roadParams.fgColor;
		else
			if(popEm)
				fgColor = roadParams.fgColorQueue.poll();
			else
				fgColor = roadParams.fgColorQueue.peek();
		
		// The foreground (tree) color is set only when a background color is given; otherwise the
		// roadway picks its own random background.
		if(bgColor == null)
			roadway.randomizeBackgroundColor();
		else
		{
			roadway.setBackgroundColor(bgColor);
			roadway.setTreeColor(fgColor);
		}
		
		roadway.setLaneLines(roadParams.laneLines);
		
		return roadway;
	}
	
	/**
	 * An explicit decoration name picks the object directly. Without one, the choice follows from
	 * the colors: a mainly blue background gives waves, a gray foreground gives buildings (below
	 * 200) or trees, a warm foreground on a dark background gives lights, and so on. A null result
	 * means no decoration.
	 */
	private Vehicle getVehicle(Color bg, Color fg, String decoration)
	{
		Vehicle vehicle = null;
		if(decoration != null)
		{
			if(decoration.equals("Building"))
			{
				if(fg != null && bg != fg)
					return new Building(fg);
				else return new Building();
			}
			else if(decoration.equals("Casino"))
				return new Building(true);
			else if(decoration.equals("Plane"))
				return new Plane();
			else if(decoration.equals("Tree"))
			{
				return new Tree(reader);
			}
			else if(decoration.equals("Rock"))
			{
				return new Rock();
			}
			else if(decoration.equals("None"))
				return vehicle;
		}
		// For a blue-dominant background the waves take the foreground color, or the background
		// darkened to 70% when there is no foreground color.
		if(bg.b > bg.r && bg.b > bg.g)
		{
			vehicle = new Wave(fg == null ? bg.getScaled(0.7) : fg);
		}
		else if(fg == null)
		{
			// With no foreground color, only a mainly green background gets trees; any other
			// background gets nothing.
			if(bg.g > bg.r && bg.g > bg.b)
			{
				vehicle = new Tree(reader, true);
			}
		}
		else if(fg.equals(bg) && fg.equals(new Color(255, 212, 84)))
			vehicle = new Bather();
		else if(fg.r == fg.g && fg.g == fg.b)
		{
			vehicle = (fg.r < 200 ? new Building(fg) : new Tree(reader));
		}
		else if(fg.r > fg.b && fg.g > fg.b && (bg.r < 100 && bg.g < 100 && bg.b < 100))
			//allow color to be used as the light color
		{
			vehicle = new Light();
		}
		else if(!(fg.r == bg.r && fg.g == bg.g && fg.b == bg.b && fg.r > 200 && fg.g > 200 && fg.b < 100))
			vehicle = new Tree(reader);
		
		return vehicle;
	}
	
	/**
	 * Respawns a vehicle ahead of the view (top true) or behind it. A vehicle whose x is within
	 * the lanes is treated as traffic and given a lane; anything outside is treated as roadside
	 * scenery and moved along the verge.
	 */
	private void randomizePos(Vehicle vehicle, boolean top)
	{
		View view = View.getInstance();
		Dimension dim = view.getDimension();
		if(Math.abs(road.getLane(vehicle.getPos().x)) <= road.getNumLanes())
		{
			// About 7.5% of respawned cars can be jumped over.
			vehicle.jumpable = Math.random() < .075;
			
			// The lane magnitude is 1 up to the lane count. The sign is positive with probability
			// 0.3 for spawns ahead and 0.5 for spawns behind, so most cars ahead appear in the
			// negative lanes.
			int lane = (int)(Math.random() * (road .getNumLanes()) + 1) * (Math.random() < (top? 0.3 : 0.5) ? 1 : -1);
			// During a visible tutorial in the first mile, cars coming from behind are kept out of
			// lane -1, the lane reset puts the bike in.
			if(!top && instructions.visible && result.completeMiles == 0 && lane == -1) lane--;
			vehicle.pos.x = road.getLanePos(lane) - 3 + Math.random() * 6;
			if(top)
				vehicle.pos.y = view.scrolling.y + Math.max(200, dim.height * 0.5 / view.zoom) + 100 + Math.random() * 1000;
			else vehicle.pos.y = view.scrolling.y - dim.height * 0.5 / view.zoom - 100 - Math.random() * 1000;
			// The car is pushed further away by twice its length until it overlaps nothing else in
			// the list.
			while(intersectsVehicle(vehicle))
				vehicle.pos.y += vehicle.dim.y * 2 * (top ? 1 : -1);
			vehicle.setPos(vehicle.getPos());
			vehicle.setHasBeenOvertaken(false);
			vehicle.uncrash();
			
		}
		else
		{
			boolean vertRegular = vehicle.isDecorativeVerticalRegular();
			boolean horiRegular = vehicle.isDecorativeHorizontalRegular();
			
			// Scenery that is not vertically regular gets a new random y ahead of the view.
			// Regular scenery keeps its spacing and is moved forward by 3000 only when it is
			// respawned at the top.
			if(!vertRegular)
				vehicle.pos.y = view.scrolling.y + Math.max(200, dim.height * 0.5 / view.zoom + 100 + Math.random() * 1000);
			else if(top)
				vehicle.pos.y += 3000;
			int sign = (vehicle.getPos().x >= 0 ? 1 : -1);
			// x is placed 100 plus the full lane width outside the centre line, on the side the
			// item was already on, with up to three lane widths of random extra offset unless it
			// is horizontally regular.
			vehicle.pos.x = (100 + road.getNumLanes() * road.getLaneWidth() + (horiRegular ? 0 : Math.random()) * road.getLaneWidth() * 3) * sign;
			
			// Scenery placed past the end of the mile is hidden, so it does not show on the next
			// road's stretch.
			vehicle.setVisible(vehicle.pos.y < MILE_LENGTH);
			vehicle.setPos(vehicle.getPos());
		}
	}
	
	/**
	 * Paints one frame in layers: background, road (plus the neighbouring road near either end of
	 * the mile), mile line, vehicles, challenger line, then the HUD with money or race time, the
	 * progress and boost bars, the speedometer, the pause text and the tutorial message. HUD sizes
	 * scale with screen width over 800.
	 */
	public void gameRender(Painter g)
	{
		this.rendering = true;
		View view = View.getInstance();
		Dimension screenDim = view.getDimension();
		double zoom = screenDim.width / 800.0;
		
		g.setTypeface(TypefaceSelection.standardIsh);
		g.setColor(50, 50, 50);
		g.fillRect(0, 0, (int)screenDim.width, (int)screenDim.height);
		
		// Index of the mile the bike's y falls in; it is 0 while y stays within 0..MILE_LENGTH.
		int mile = (int)(bike.pos.y / MILE_LENGTH);
		
		// 26017.66333333333 is one view margin before the end of the mile
		if(bike.pos.y > 26017.66333333333 && nextRoad != null)
			nextRoad.paint(g, false);
		else if(bike.pos.y < MILE_VIEW_MARGIN && lastRoad != null)
			lastRoad.paint(g, false);
		road.paint(g, true);
		
		// Near the end the line for the next mile boundary is drawn, and it is checkered when that
		// mile finishes the race. Near the start the current boundary is drawn, checkered only at
		// the start of the first race mile.
		if(bike.pos.y > 26017.66333333333)
			drawMileDelineation(g, MILE_LENGTH * (mile + 1), this.params.roadParams.race && result.completeMiles == this.params.roadParams.numMiles - 1, road.getLaneWidth() * road.getNumLanes());
		else if(bike.pos.y < MILE_VIEW_MARGIN)
			drawMileDelineation(g, MILE_LENGTH * mile, this.params.roadParams.race && result.completeMiles == 0, lastRoad == null ? road.getLaneWidth() * road.getNumLanes() : lastRoad.getLaneWidth() * lastRoad.getNumLanes());
		
		if(sortCounter == 0)
		{
			// Paint order: traffic and the bike first, ordered by ascending z; decorations after
			// them, outermost first. Sorting runs every tenth frame because the counter is set to
			// 10 and decremented in the same frame.
			Collections.sort(vehicles, new Comparator<Vehicle>()
					{
						public int compare(Vehicle v0, Vehicle v1)
						{
							return (v0.isDecorative() && !v1.isDecorative() ? 1 : (v1.isDecorative() && !v0.isDecorative() ? -1 :
								(v0.isDecorative() && v1.isDecorative() ? new Double(Math.abs(v1.pos.x)).compareTo(Math.abs(v0.pos.x)) :
									new Double(v0.z).compareTo(v1.z))));
						}
					});
			sortCounter = 10;
		}
		sortCounter = Math.max(0, sortCounter - 1);
		
		for(Vehicle vehicle : vehicles)
			if(vehicle.isVisible())
				vehicle.paint(g);
		
		// Painted a second time so that an airborne bike stays above any vehicle sorted after it.
		if(bike.z > 0) //Draw the airborne bike on top
			bike.paint(g);
		
		
		// The challenger's distance per tick is total race length over their total ticks; times
		// our elapsed ticks it gives their current y. For example, 2 miles in 1000 ticks at tick
		// 700 puts them 0.4 of the way into their second mile.
		double challengerTpt = (this.challengerTimeTicks == 0 ? 0 : (MILE_LENGTH * this.params.roadParams.numMiles) / this.challengerTimeTicks);
		double challengerY = challengerTpt * this.result.timeTicks;
		int challengerCompletedMiles = (int)(challengerY / MILE_LENGTH);
		
		challengerY = challengerY % MILE_LENGTH;
		if(this.challengerTimeTicks > 0)
		{
			Point c1 = view.pts(new Point(0, challengerY));
			g.setColor(180, 0, 0, 255);
			g.setLineWidth((float)(view.zoom * 12));
			g.drawLine(0, (int)c1.y, (int)view.getDimension().width, (int)c1.y);
		}
		
		
		g.setTypeface(TypefaceSelection.standardIsh);
		
		// HUD text is white unless the road background is within 70 of white, in which case it is
		// black.
		Color infoColor = (road.getBackgroundColor().getDistanceTo(Color.WHITE) >= 70 ? Color.WHITE : Color.BLACK);
		
		g.setColor(infoColor);
		
		
		if(!this.params.roadParams.race)
		{
			garageButtonCounter = (garageButtonCounter + 1) % 30;
			// val swings between 255 and 100 over a 30-frame cycle (cos 0 gives 255, cos pi gives
			// 100). It pulses only when dollars are at least twice the listener's minimum useful
			// amount; otherwise the cosine term stays at 0 and the button stays bright.
			int val = (int)((Math.cos(2 * Math.PI * (this.listener.getMinimumUsefulMoney() * 2 <= this.params.dollars ? garageButtonCounter : 0) / 30) + 1) * 0.5 * 155) + 100;
			garageButtonRect.left = (int)(10 * zoom);
			garageButtonRect.top = (int)(10 * zoom);
			garageButtonRect.right = (int)(140 * zoom);
			garageButtonRect.bottom = (int)(70 * zoom);
			g.setLineWidth(2);
			g.setColor(100, val, val, val);
			g.fillRect(garageButtonRect.left, garageButtonRect.top, garageButtonRect.right - garageButtonRect.left, garageButtonRect.bottom - garageButtonRect.top);
			g.setColor(255, 255, 255);
			g.drawRect(garageButtonRect.left, garageButtonRect.top, garageButtonRect.right - garageButtonRect.left, garageButtonRect.bottom - garageButtonRect.top);
			
			
			g.setColor(infoColor);
			
			float s1Size = (float)(screenDim.height * 0.09), s2Size = (float)(36 * zoom);
			String s1 = "$" + this.params.dollars, s2 = "garage";
			g.setTextSize(s1Size);
			g.setTypeface(TypefaceSelection.standard);
			g.drawString(s1, (int)(garageButtonRect.right + 10 * zoom), (int)(s1Size + 10 * zoom));
			g.setTypeface(TypefaceSelection.standardIsh);
			
			g.setTextSize(s2Size);
			int s2x = (int)((garageButtonRect.left + garageButtonRect.right - g.getStringBounds(s2).width) * .5);
			g.drawString(s2, s2x, (int)(garageButtonRect.bottom - 15 * zoom));
		}
		else
		{
			float textSize = (float)(screenDim.height * 0.06);
			g.setTextSize(textSize);
			// Race HUD shows whole elapsed seconds and the current mile out of the total, counting
			// from 1.
			String s1 = ((int)result.getSeconds()) + "s", s2 = (result.completeMiles + 1) + "/" + this.params.roadParams.numMiles;
			g.drawString(s1, 14, (int)(textSize + 10));
			g.drawString(s2, 14, (int)(textSize * 2 + 6));
		}
		
		int topBorder = (int)(90 * zoom);
		int barWidth = (int)(screenDim.width * 30 / 800);
		
		int barLeft = (int)(10 * zoom);
		g.setLineWidth(3);
		int progrBarHeight = (int)(screenDim.height - 30 - topBorder - screenDim.height * 0.25);
		int progrTop = (int)(screenDim.height * 0.75 - 30 - progrBarHeight);
		
		// The challenger marker sits at the bottom of the bar if they are on an earlier mile, at
		// the top if they are on a later one, and at their fraction of the mile if they are on the
		// same one.
		double challengerProgress = (challengerCompletedMiles < result.completeMiles ? 0 : (challengerCompletedMiles > result.completeMiles ? 1 : challengerY / MILE_LENGTH));
		double progress = bike.getPos().y / MILE_LENGTH;
		int challengerProgrY = (int)(progrTop + progrBarHeight - progrBarHeight * challengerProgress);
		int progrY = (int)(progrTop + progrBarHeight - progrBarHeight * progress);
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(barLeft, progrTop, barWidth, progrBarHeight);
		g.setColor(Color.BLACK);
		g.drawLine(barLeft, progrY, barLeft + barWidth, progrY);
		g.setColor(180, 0, 0, 255);
		if(this.challengerTimeTicks > 0)
			g.drawLine(barLeft, challengerProgrY, barLeft + barWidth, challengerProgrY);
		g.setColor(0, 0, 0);
		g.drawRect(barLeft, progrTop, barWidth, progrBarHeight);
		
		
		
		if(bike.getBoost() > 0)
		{
			double boostTopHeight = barWidth / 3.0;
			// The boost bar's height scales with the bike's boost value over the space between the
			// top border and the bar's base, leaving room for the flame or wave cap.
			int boostBarHeight = (int)((screenDim.height * 0.75 - 30 - 10 - boostTopHeight - topBorder) * bike.getBoost());
			int boostTop = (int)(screenDim.height * 0.75 - 30 - boostBarHeight);
			int boostX = barLeft * 2 + barWidth;
			g.setColor(0, 0, 200);
			
			g.fillRect(boostX, boostTop, barWidth, boostBarHeight);
			g.setColor(0, 0, 150);
			g.setLineWidth((float)(3 * zoom));
			int boostShadowX = (int)(boostX + 2 * zoom);
			g.drawLine(boostShadowX, (int)(boostTop + 5 * zoom), boostShadowX, (int)(boostTop + boostBarHeight - 5 * zoom));
			g.setColor(0, 0, 200);
			// While boosting, two random jagged polygons make a flame cap that changes every
			// frame; otherwise a sine ripple scrolls as boostCycleCounter advances.
			if(boostOn)
			{
				boostTopPolygon.clear();
				boostTopPolygon.addPoint(boostX, boostTop);
				boostTopPolygon.addPoint(boostX + barWidth, boostTop);
				for(int i = 10; i >= 0; --i)
					boostTopPolygon.addPoint((int)(boostX + i * barWidth * 0.1), (int)(boostTop + Math.random() * boostTopHeight * 4));
				g.setColor(122, 0, 153);
				g.fillPolygon(boostTopPolygon);
				boostTopPolygon.clear();
				boostTopPolygon.addPoint(boostX, boostTop);
				for(int i = 0; i <= 10; ++i)
					boostTopPolygon.addPoint((int)(boostX + i * barWidth * 0.1), (int)(boostTop - Math.random() * boostTopHeight * 5));
				boostTopPolygon.addPoint(boostX + barWidth, boostTop);
				for(int i = 10; i >= 0; --i)
					boostTopPolygon.addPoint((int)(boostX + i * barWidth * 0.1), (int)(boostTop + Math.random() * boostTopHeight * 2));
				g.setColor(229, 50, 0);
				g.fillPolygon(boostTopPolygon);
			}
			else
			{
				boostTopPolygon.clear();
				boostTopPolygon.addPoint(boostX, boostTop);
				for(int i = 0; i <= 10; ++i)
					boostTopPolygon.addPoint((int)(boostX + i * barWidth * 0.1), boostTop - (int)((1 + Math.sin((i*3 + boostCycleCounter) / 15.0)) * boostTopHeight));
				boostTopPolygon.addPoint(boostX + barWidth, boostTop);
				++boostCycleCounter;
				g.fillPolygon(boostTopPolygon);
				g.setColor(0, 0, 150);
				g.setLineWidth((float)(3 * zoom));
				double sineY = boostTop - (int)((1 + Math.sin((5 * zoom + boostCycleCounter) / 15.0)) * boostTopHeight);
				g.drawLine(boostShadowX, (int)(5 * zoom + sineY), boostShadowX, (int)(boostTop + 5 * zoom));
			}
		}
		
		//Speedometer
		boolean showSpeedo = true;
		
		// The dial centre is raised by the same density-scaled 50 pixels that the tutorial leaves
		// free at the bottom of the screen.
		Point center = new Point(screenDim.width - 212 * zoom, screenDim.height - 50 * zoom - (int)(50 * view.getScreenDensity() + 0.5));
		final int inrad = (int)(80 * zoom);
		if(showSpeedo)
		{
			int outrad = (int)(85 * zoom);
			
			
			double staAngleOut, endAngleOut;
			double staAngleIn, endAngleIn;
			staAngleOut = -2.2;
			endAngleOut = 0.67;
			staAngleIn = -2.25;
			endAngleIn = 0.73;
			double change = (endAngleOut -  staAngleOut) / 20;
			
			double theta;
			// Both dial polygons are built on the first frame from that frame's centre and radii
			// and reused afterwards.
			if(speedoInsidePolygon == null)
			{
				speedoInsidePolygon = new Polygon();
				for(theta = endAngleIn; theta >= staAngleIn; theta -= change)
					speedoInsidePolygon.addPoint((int)(center.x + inrad * Math.sin(theta)), (int)(center.y - inrad * Math.cos(theta)));
				speedoInsidePolygon.addPoint((int)(center.x + inrad * Math.sin(staAngleIn)), (int)(center.y - inrad * Math.cos(staAngleIn)));
				
				speedoInsidePolygon.addPoint(speedoInsidePolygon.xpoints[0], (int)(center.y + 50 * zoom));
			}
			g.setColor(200, 180, 180, 180);
			g.fillPolygon(speedoInsidePolygon);
			
			
			if(speedoOutsidePolygon == null)
			{
				speedoOutsidePolygon = new Polygon();
				for(theta = staAngleOut; theta <= endAngleOut; theta += change) //outside
					speedoOutsidePolygon.addPoint((int)(center.x + outrad * Math.sin(theta)), (int)(center.y - outrad * Math.cos(theta)));
				
				for(theta = endAngleIn; theta >= staAngleIn; theta -= change) //inside
					speedoOutsidePolygon.addPoint((int)(center.x + inrad * Math.sin(theta)), (int)(center.y - inrad * Math.cos(theta)));
				speedoOutsidePolygon.addPoint((int)(center.x + inrad * Math.sin(staAngleIn)), (int)(center.y - inrad * Math.cos(staAngleIn)));
			}
			
			g.setColor(200, 255, 255, 255);
			g.fillPolygon(speedoOutsidePolygon);
			g.setColor(0, 0, 0);
			
			g.setTextSize((float)(15 * zoom));
			for(int i = 50; i <= 170; i += 10)
			{
				// Speed maps to angle as -pi + (pi + 0.73) * mph / 180. Tick dots mark 50 to 170
				// mph in steps of 10.
				double speedAngle = -Math.PI + (Math.PI + endAngleIn) * (i / 180.0);
				g.fillOval((int)(center.x + Math.sin(speedAngle) * inrad) - 1, (int)(center.y - Math.cos(speedAngle) * inrad) - 1, 2, 2);
			}
			
			// The needle is clamped between -0.66 pi and the top of the dial; at 0 mph the formula
			// gives -pi, so the needle rests at the clamp.
			double speedAngle = Math.min(endAngleIn, Math.max(-0.66 * Math.PI, -Math.PI + (Math.PI + endAngleIn) * (bike.getMph() / 180.0)));
			g.setColor(255, 0, 0);
			g.drawLine((int)center.x, (int)center.y, (int)(center.x + Math.sin(speedAngle) * inrad * 0.9), (int)(center.y - Math.cos(speedAngle) * inrad * 0.9));
			
			g.setColor(0, 0, 0);
			g.fillOval((int)(center.x - 50 * zoom), (int)(center.y + 26 * zoom), (int)(6 * zoom), (int)(6 * zoom));
		}
		
		int bikeSpeed = (int)(bike.getMph());
		g.setColor(255, 0, 0);
		g.setTextSize((float)(40 * zoom));
		g.setTypeface(reader.getTypefaceWrapper("triggeringfanfares.ttf"));
		
		int speedWidth = (int)(g.getStringBounds(bikeSpeed + "").width);
		g.drawString(bikeSpeed + "", (int)(center.x - speedWidth / 2), (int)(center.y - inrad / 2.5));
		
		g.setTextSize((float)(15 * zoom));
		int mphWidth = (int)(g.getStringBounds("mph").width);
		g.drawString("mph", (int)(center.x - mphWidth / 2), (int)(center.y - inrad / 4));
		
		//Paused?
		if(paused)
		{
			g.setColor(255, 0, 0);
			g.setTextSize(50);
			String string = "Paused";
			int width = (int)(g.getStringBounds(string).width);
			g.drawString(string, (int)((screenDim.width - width) / 2.0), (int)(screenDim.height / 2.0));
		}
		
		instructions.render(g);
		
		this.rendering = false;
	}
	
	/**
	 * A checkered band is three squares deep and centred on gameY, with squares a fifth of a lane
	 * wide across the track width on both sides. Otherwise a single white line is drawn across the
	 * same width.
	 */
	private void drawMileDelineation(Painter g, double gameY, boolean checkered, double trackWidth)
	{
		if(checkered)
		{
			double squareSize = road.getLaneWidth() * 0.2;
			boolean black = true;
			for(double x = -trackWidth; x < trackWidth; x += squareSize){
				for(double y = gameY + squareSize * 1.5; y > gameY - squareSize * 1.5; y -= squareSize){
					g.setColor(black ? Color.BLACK : Color.WHITE);
					Point sp1 = view.pts(new Point(x, y));
					g.fillRect((int)sp1.x, (int)sp1.y, (int)(view.zoom * squareSize), (int)(view.zoom * squareSize));
					black = !black;
				}
			}
		}
		else
		{
			g.setColor(Color.WHITE);
			double viewDistance = trackWidth;
			Point sp1 = view.pts(new Point(-viewDistance, gameY));
			Point sp2 = view.pts(new Point(viewDistance, gameY));
			g.drawLine((int)sp1.x, (int)sp1.y, (int)sp2.x, (int)sp2.y);
		}
	}
	
	/**
	 * One tick: handle pending reset or garage requests, tutorial timing and engine sound, then,
	 * if the eased clock allows a step, apply controls, update and collide all vehicles, score,
	 * detect mile or crash endings, bounce off walls and move the camera. The garage request
	 * returns early and nothing after it runs.
	 */
	public void gameUpdate()
	{
		if(paused) return;
		if(resetFlag)
		{
			reset(true);
			resetFlag = false;
		}
		if(garageFlag)
		{
			listener.endRun(result);
			listener.goToGarage();
			return;
		}
		
		instructions.update();
		
		if(this.bike.isCrashed())
			reader.loopSound("rev.wav", 0);
		else if(revSoundCounter <= 0)
		{
			// Pitch rises with speed, for example 85 mph gives 1.5. It is lowered while the clock
			// is slowed, raised by 0.3 while boosting, and clamped to 0.5..2.0.
			double pitch = 1 + this.bike.getMph() / 170.0;
			pitch *= Math.min(1, 1 - (1 - updateSpeed) * .5);
			if(boostOn && this.bike.getBoost() > 0) //Swhoosh
				pitch += 0.3;
			reader.loopSound("rev.wav", Math.max(0.5, Math.min(2.0, pitch)));
			revSoundCounter = 10;
		}
		--revSoundCounter;
		
		// updateSpeed moves 5% of the way to its target each call and snaps to it within 0.01, so
		// a tutorial slowdown fades in rather than jumping.
		updateSpeed += (updateSpeedTarget - updateSpeed) * 0.05;
		if(Math.abs(updateSpeed - updateSpeedTarget) < 0.01)
			updateSpeed = updateSpeedTarget;
		
		updateCounter += updateSpeed;
		if(updateCounter < 1) //skip this update
			return;
		updateCounter -= 1;
		
		double power = this.bike.getPower();
		double steering = (this.bike.isStunned() ? 0 : 1) * 0.9 * lr;
		// Steering grows with forward speed through 1 - exp(-vy / 5), giving 0.63 of full effect
		// at vy 5. Sideways speed is damped by 15% per tick except while over a jump.
		double movX = (1 - Math.exp(-this.bike.mov.y / 5)) * steering - (road.intersectsJump(this.bike) ? 0 : 0.15 * this.bike.mov.x);
		
		if(ud > 0)
		{
			if(boostOn && this.bike.getBoost() > 0 && !this.bike.isCrashed())
			{
				power *= this.bike.getBoostPower();
			}
		}
		else
		{
			// Any ud that is not positive selects brake force; with ud 0 the product below is
			// zero, so only drag acts.
			power = this.bike.getBrakeForce();
		}
		
		this.bike.addMov(movX, ud * power - 0.002 * this.bike.mov.y);
		if(boostOn && !this.bike.isCrashed())
			this.bike.addBoost(-this.bike.getBoostUse());
		
		Dimension dim = view.getDimension();
		// newBikeY is refined inside the loop to the bike's position after its own update, and the
		// overtaking test uses the span from oldBikeY to it.
		double oldBikeY = this.bike.getPos().y, newBikeY = this.bike.getPos().y + this.bike.getMov().y;
		
		result.distance += newBikeY - oldBikeY;
		result.topSpeedMph = Math.max(result.topSpeedMph, this.bike.getMph());
		
		for(Vehicle vehicle : vehicles)
		{
			vehicle.update();
			if(vehicle == bike)
				newBikeY = vehicle.getPos().y;
			else if(vehicle.isCrashed() && vehicle.crashCounter == 0)
			{
				achievements.incrementStat("CarsDestroyed");
				++sizeOfPileupThisCrash;
			}
			
			//check for car needs to move
			if(vehicle != bike && vehicle.getPos().y < view.scrolling.y - dim.height * 0.5 / view.zoom - 1100)
			{
				vehicle.randomizeColor();
				randomizePos(vehicle, true);
			}
			if(vehicle != bike && vehicle.getPos().y > view.scrolling.y + Math.max(200, dim.height * 0.5 / view.zoom) + 1100)
			{
				vehicle.randomizeColor();
				randomizePos(vehicle, false);
			}
			
			if(vehicle.isDecorative())
				continue;
			
			//check for car collision
			if(vehicle != bike && vehicle.intersects(bike) && bike.z <= 0.5)
			{
				// The four corners of the bike are probed against the car; front corners are at
				// +half length because y increases forward.
				double bx = bike.getPos().x;
				double by = bike.getPos().y;
				double bw = bike.getDim().x * 0.5;
				double bl = bike.getDim().y * 0.5;
				boolean fl = vehicle.intersects(new Point(bx - bw, by + bl));
				boolean fr = vehicle.intersects(new Point(bx + bw, by + bl));
				boolean rl = vehicle.intersects(new Point(bx - bw, by  - bl));
				boolean rr = vehicle.intersects(new Point(bx + bw, by - bl));
				
				boolean fastSideways = Math.abs(bike.getMov().x) > bike.getStrengthSideQuotient();
				
				double closingVelocityMph = bike.getMph() - vehicle.getMph();
				
				boolean jumped = false;
				
				if(decideBikeJump(vehicle, closingVelocityMph, fl, rl, fr, rr))
				{
					jumped = true;
				}
				else if(((fr && !rr) || (fl && !rl)))
				{
					if(closingVelocityMph > bike.getStrengthClosingSpeedQuotient() || vehicle.getMov().y < 0)
						crashBike();
					else
					{
						if(!bike.isCrashed())
						{
							bike.setMov(bike.getMov().x, vehicle.getMov().y * 0.95);
							bike.setPos(bike.getPos().x, vehicle.getPos().y - vehicle.getDim().y * 0.5 - bike.getDim().y * 0.5);
						}
					}
				}
				else if((!fr && !rr && !fl && !rl) || fastSideways)
				{
					// With no corner inside the car (an overlap along the middle) or a fast
					// sideways hit, the car is pushed toward the side away from the bike; if it
					// moves, the bike's sideways speed is halved.
					if(((Car)vehicle).changeLane(bike.getPos().x > vehicle.getPos().x))
						bike.setMov(bike.getMov().x * 0.5, bike.getMov().y);
				}
				else crashBike();
				
				if(!jumped)
				{
					// Every collision that does not jump reflects the bike sideways and stuns it;
					// the slam sound then waits 15 ticks before it can play again.
					bike.setMov(-bike.getMov().x, bike.getMov().y);
					bike.stun();
					
					if(!bike.isCrashed() && slamCounter == 0)
					{
						reader.playSound("slam.wav");
						slamCounter = 15;
					}
				}
			}
			else if(vehicle != bike && !vehicle.hasBeenOvertaken() && vehicle.getPos().y < newBikeY && vehicle.getPos().y > oldBikeY
					&& (vehicle.getMov().y > 0) == (bike.getMov().y > 0))
			{
				if(bike.getMov().y > vehicle.getMov().y)
				{
					vehicle.setHasBeenOvertaken(true);
					++vehiclesOvertaken;
					achievements.incrementStat("CarsOvertaken");
					// -5 divided by the lane in integer arithmetic: lane -1 pays 5, lane -2 pays 2
					// and lane -3 pays 1.
					addDollars(-5 / road.getLane(vehicle.getPos().x));
				}
			}
		}
		
		// On landing, the ground covered since takeoff is converted to meters for the
		// LongestFlight stat.
		if(liftoffPoint != Double.MAX_VALUE && bike.z <= 0 && bike.zMov == 0)
		{
			double distInAir = bike.pos.y - liftoffPoint;
			int metersFlown = (int)(Vehicle.TEXEL_TO_METER * distInAir);
			achievements.setStat("LongestFlight", metersFlown);
			liftoffPoint = Double.MAX_VALUE;
		}
		
		slamCounter = Math.max(0, slamCounter - 1);
		
		// Riding in a positive lane pays $1 every period ticks, where the period is 35 ticks at
		// traffic class 1 and falls by 5 per class, down to 15 at class 5.
		if(!this.bike.isCrashed() && road.getLane(this.bike.getPos().x) > 0)
		{
			++draftCounter;
			int td = params.roadParams.trafficClass;
			int period = 35 - 5 * (td - 1);
			
			if(draftCounter >= period)
			{
				addDollars(1);
				draftCounter = 0;
			}
		}
		
		if(this.bike.isCrashed() || this.bike.getBoost() <= 0)
			boostOn = false;
		
		// A crash ends the attempt only once the wrecked bike has slowed below 3 in a race or 2 in
		// practice.
		int crashedLimit = (this.params.roadParams.race ? 3 : 2);
		boolean crashedEnding = this.bike.isCrashed() && this.bike.getMov().y < crashedLimit;
		boolean mileEnding = this.bike.getPos().y > MILE_LENGTH;
		if(mileEnding)
		{
			// Keeps the takeoff point relative to the new mile's y origin, so a jump across the
			// boundary is still measured correctly.
			if(liftoffPoint != Double.MAX_VALUE)
				liftoffPoint -= MILE_LENGTH;
			addDollars(50);
	
			result.completeMiles++;
			achievements.incrementStat("MilesFinished");
			achievements.setStat("FastestMile", timeTicksThisMile);
			if(currentTrafficClass == 5)
				achievements.setStat("FastestVeryHeavyTrafficMile", timeTicksThisMile);
			timeTicksThisMile = 0;
		}
		else if(crashedEnding)
		{
			result.numCrashes++;
		}
		
		if(mileEnding || crashedEnding)
		{
			if(this.params.roadParams.race && result.completeMiles == this.params.roadParams.numMiles)
				listener.finishRace(result);
			else reset(!this.params.roadParams.race || mileEnding);
		}
		
		int bikeMph = (int)this.bike.getMph();
		achievements.setStat("FastestSpeed", bikeMph);
		if(road.getLane(this.bike.pos.x) > 0 && currentTrafficClass == 5)
		{
			achievements.setStat("TopSpeedInVeryHeavyOncoming", bikeMph);
		}
		
		int roadIntersect;
		roadIntersect = road.intersectsWall(bike);
		
		if(roadIntersect != 0)
		{
			bike.setMov(-bike.getMov().x, bike.getMov().y);
			
			// A wall hit reverses sideways speed. If that speed is below the bike's side strength
			// the bike crashes; otherwise a speed below 1 is replaced by a push of 1 away from the
			// wall.
			if(Math.abs(bike.getMov().x) < bike.getStrengthSideQuotient())
				crashBike();
			else if((Math.abs(bike.getMov().x)) < 1)
				bike.setMov(-roadIntersect, bike.getMov().y);
			
			bike.stun();
		}
		
		Point mov = bike.getMov();
		
		double zoomFactor = (view.getDimension().height / 480.0);
		if(!bike.isCrashed())
		{
			// Zoom shrinks with forward speed: at vy 20 it is half the base zoom, which is screen
			// height over 480. The camera is then offset so the bike sits 65% of the way down the
			// screen.
			view.zoom = (1 / (1 + mov.y / 20)) * zoomFactor;
			view.scrolling.y = bike.getPos().y;
			view.scrolling.y += bike.getPos().y - view.stp(new Point(0, view.getDimension().height * 0.65)).y;
			if(boostOn)
			{
				double amp = bike.getBoostPowerClass() / 5.0;
				view.scrolling.x += (-4 + Math.random() * 8) * amp;
				view.scrolling.y += (-1 + Math.random() * 2) * amp;
			}
		}
		else 
		{
			// After a crash the camera eases toward half the base zoom and toward a point 60
			// behind the bike.
			view.zoom += (0.5 * zoomFactor - view.zoom) * 0.05;
			view.scrolling.y += (bike.getPos().y - 60 - view.scrolling.y) * 0.05;
		}
		
		if(bike.getBoost() <= 0.65)
			instructions.tryShowNextMessage(InstructionState.BLANK_SHOW_BOOST);
		
		double bikeScreenX = view.pts(this.bike.getPos()).x;
		// The camera scrolls 3 units a tick to keep the bike 100 pixels from either edge;
		// otherwise it drifts back toward x = 0, and the drift is undone if it would push the bike
		// into that margin.
		if(bikeScreenX < 100)
			view.scrolling.x -= 3;
		else if(bikeScreenX > view.getDimension().width - 100)
			view.scrolling.x += 3;
		else if(view.scrolling.x != 0)
		{
			view.scrolling.x += (view.scrolling.x < 0 ? 3 : -3);
			double newBikeScreenX = view.pts(this.bike.getPos()).x;
			if(newBikeScreenX < 100)
				view.scrolling.x -= 3;
			else if(newBikeScreenX > view.getDimension().width - 100)
				view.scrolling.x += 3;
		}
		
		++result.timeTicks;
		++timeTicksThisMile;
	}
	
	/**
	 * Jumps happen only when the bike closes on a forward-moving car at more than 3 mph. A
	 * jumpable car hit at the front, or any hit while already airborne, gives a jump, at 0.8
	 * height for a non-jumpable car.
	 */
	private boolean decideBikeJump(Vehicle vehicle, double closingVelocityMph, boolean fl, boolean rl, boolean fr, boolean rr) //Returns whether or not it jumped successfully
	{
		boolean jumped = true;
		if(closingVelocityMph > 3 && vehicle.mov.y >= 0)
		{
			if(vehicle.isJumpable() && ((fr && !rr) || (fl && !rl)
					|| bike.z > 0)) //bike is mid air
				jumpBike(closingVelocityMph, 0.9);
			else if(bike.z > 0)
				jumpBike(closingVelocityMph, 0.8);
			else
				jumped = false;
		}
		else
			jumped = false;
		
		return jumped;
	}
	
	/**
	 * The first takeoff of a chain of jumps sets liftoffPoint, so the flight is measured from
	 * there. Lift speed grows with closing speed, for example 50 mph at 0.9 gives (0.1 + 0.2) *
	 * 0.9 = 0.27.
	 */
	private void jumpBike(double closingVelocityMph, double heightQuotient)
	{
		if(liftoffPoint == Double.MAX_VALUE)
			liftoffPoint = bike.getPos().y;
		reader.playSound("woosh.wav");
		
		bike.z = 0.51;
		bike.zMov = (0.1 + 0.004 * closingVelocityMph) * heightQuotient;
	}
	
	/**
	 * Counts the BikesDestroyed stat once per crash even though several collisions may call this.
	 */
	private void crashBike()
	{
		if(!bike.isCrashed())
		{
			achievements.incrementStat("BikesDestroyed");
			bike.crash();
		}
	}
	
	/**
	 * Money changes only in practice; in races all rewards are ignored.
	 */
	private void addDollars(int dollars)
	{
		if(!this.params.roadParams.race)
			this.params.dollars += dollars;
	}
	
	/**
	 * Compares against every vehicle in the list, scenery included, skipping the vehicle itself.
	 */
	private boolean intersectsVehicle(Vehicle vehicle)
	{
		for(Vehicle thisV : vehicles)
			if(thisV != vehicle && thisV.intersects(vehicle))
				return true;
		
		return false;
	}
	
	/**
	 * Analog steering input; any tilt beyond 0.3 counts as steering for the tutorial.
	 */
	public void updateLRControls(double lr)
	{
		this.lr = lr;
		if(Math.abs(lr) > 0.3)
			instructions.tryShowNextMessage(InstructionState.SHOW_STEERING);
	}
	
	/**
	 * Integer.MAX_VALUE leaves a control unchanged. For boost, 1 turns it on, 0 turns it off and
	 * any other value toggles it. Each active control may move the tutorial past the step waiting
	 * for it.
	 */
	public void updateControls(int lr, int ud, int boost)
	{
		this.lr = (lr == Integer.MAX_VALUE ? this.lr : lr);
		this.ud = (ud == Integer.MAX_VALUE ? this.ud : ud);
		this.boostOn = (boost == Integer.MAX_VALUE ? this.boostOn : (boost == 1 ? true : (boost == 0 ? false : !this.boostOn)));
		
		if(this.ud == 1)
		{
			// In EXPLAIN_THROTTLE, holding the throttle starts a 100-tick countdown that then
			// moves the tutorial on.
			if(instructions.getCurrentState() == InstructionState.EXPLAIN_THROTTLE)
				instructions.setInstructionCountdown(100);
			instructions.tryShowNextMessage(InstructionState.SHOW_THROTTLE);
		}
		if(this.ud == -1)
			instructions.tryShowNextMessage(InstructionState.SHOW_BRAKES);
		if(this.lr != 0)
			instructions.tryShowNextMessage(InstructionState.SHOW_STEERING);
		if(this.boostOn)
			instructions.tryShowNextMessage(InstructionState.SHOW_BOOST);
	}
	
	public void toggleBoost()
	{
		boostOn = !boostOn;
	}
	
	public void togglePause()
	{
		paused = !paused;
	}
	
	/**
	 * Practice only: a tap inside the garage button asks for the garage; a tap elsewhere while
	 * crashed asks for a reset, unless the tutorial has slowed the clock.
	 */
	public void releaseEvent(int x, int y)
	{
		if(!this.params.roadParams.race)
		{
			if(x > garageButtonRect.left && x < garageButtonRect.right && y > garageButtonRect.top && y < garageButtonRect.bottom)
				garageFlag = true;
			
			else if(bike.isCrashed() && updateSpeedTarget == 1)
				resetFlag = true;
		}
	}
	
	public void setSize(int width, int height)
	{
	}
	
	public void gamePaused()
	{
		reader.loopSound("rev.wav", 0);
	}
	
	/**
	 * Stops the engine sound, reports the run and saves the session. It then spins until
	 * gameRender clears its flag, so the list is not cleared in the middle of a frame.
	 */
	public void end()
	{
		reader.loopSound("rev.wav", 0);
		listener.endRun(result);
		
		achievements.saveCurrentDrivingSession();
		while(rendering);
		vehicles.clear();
	}
	
	
	/**
	 * Tutorial state machine that walks InstructionState in declaration order. Timed states set a
	 * countdown that update() turns into an automatic advance, and the others wait for the game to
	 * call tryShowNextMessage with the matching state when the player does the asked action.
	 */
	private class Instructions
	{
		private InstructionState state = null;
		private Message currentMessage = null;
		private HashMap<InstructionState, Message> map = new HashMap<InstructionState, Message>();
		private int instructionsCounter = 0;
		private boolean visible;
		private boolean tiltControls;
		public Instructions(boolean visible, boolean tiltControls)
		{
			this.visible = visible;
			this.tiltControls = tiltControls;
			if(visible)
				initializeInstructions();
		}
		public void update()
		{
			if(visible)
			{
				// The advance fires when the counter reaches 1, so a counter of 0 means no timer
				// is running.
				instructionsCounter = Math.max(0, instructionsCounter - 1);
				if(instructionsCounter == 1)
					tryShowNextMessage(this.state);
			}
		}
		
		public void render(Painter g)
		{
			if(visible && currentMessage != null)
			{
				currentMessage.setColor(new Color(0, 0, 50));
				g.setTypeface(TypefaceSelection.comical);
				currentMessage.paint(g);
			}
		}
		
		/**
		 * Bottom strip, 50 density-scaled pixels, that messages and their arrows keep clear of.
		 */
		private int getAdHeight()
		{
			return (int)(view.getScreenDensity() * 50 + 0.5);
		}
		
		public InstructionState getCurrentState()
		{
			return this.state;
		}
		
		/**
		 * Does nothing while another countdown is running, so pressing the throttle again cannot
		 * restart it.
		 */
		public void setInstructionCountdown(int countdown)
		{
			if(this.instructionsCounter == 0)
				this.instructionsCounter = countdown;
		}
		
		public void tryShowNextMessage(InstructionState currentState)
		{
			if(this.state == currentState)
				showNextMessage();
		}
		
		public void showNextMessage()
		{
			if(this.visible)
			{
				// Moves to the state after the current one, or to the first state from null; the
				// countdown chosen below belongs to the state being entered.
				InstructionState nextState = InstructionState.values()[this.state == null ? 0 : this.state.ordinal() + 1];
				if(nextState == InstructionState.BLANK_FIRST)
					this.instructionsCounter = 70;
				if(nextState == InstructionState.BLANK_SHOW_THROTTLE)
					this.instructionsCounter = 200;
				if(nextState == InstructionState.BLANK_SHOW_BRAKES)
					this.instructionsCounter = 100;
				if(nextState == InstructionState.BLANK_EXPLAIN_THROTTLE)
					this.instructionsCounter = 200;
				if(nextState == InstructionState.BLANK_SHOW_STEERING)
					this.instructionsCounter = 400;
				if(nextState == InstructionState.EXPLAIN_BOOST)
					this.instructionsCounter = 380;
				if(nextState == InstructionState.EXPLAIN_PROGRESS)
					this.instructionsCounter = 300;
				if(nextState == InstructionState.BLANK_EXPLAIN_PROGRESS)
					this.instructionsCounter = 400;
				if(nextState == InstructionState.SHOW_MONEY)
					this.instructionsCounter = 250;
				if(nextState == InstructionState.EXPLAIN_MONEY)
					this.instructionsCounter = 500;
				if(nextState == InstructionState.EXPLAIN_MONEY_2)
					this.instructionsCounter = 400;
				if(nextState == InstructionState.SHOW_GARAGE)
					this.instructionsCounter = 400;
				
				this.state = nextState;
				// States with no generated message, such as the BLANK ones, show nothing and play
				// no sound.
				this.currentMessage = map.get(this.state);
				if(this.currentMessage != null)
					reader.playSound("boing.wav");
				// Explanation states slow the game clock to a tenth so the player can read them;
				// all other states return it to full speed.
				if(this.state == InstructionState.EXPLAIN_BOOST
						|| this.state == InstructionState.EXPLAIN_PROGRESS
						|| this.state == InstructionState.SHOW_MONEY
						|| this.state == InstructionState.EXPLAIN_MONEY
						|| this.state == InstructionState.EXPLAIN_MONEY_2
						|| this.state == InstructionState.SHOW_GARAGE)
					updateSpeedTarget = 0.1;
				else updateSpeedTarget = 1;
			}
		}
		
		private void initializeInstructions()
		{
			View view = View.getInstance();
			Dimension dim = view.getDimension();
			double zoom = dim.width / 800.0;
			// Builds a message for every state that has one; the map then serves as the lookup for
			// showNextMessage and render.
			for(InstructionState s : InstructionState.values())
			{
				Message m = generateMessage(s);
				if(m != null)
					map.put(s, m);
			}
			
			for(Message message : map.values())
				message.setTextSize((float)(25 * zoom));
		}
		
		private Message generateMessage(InstructionState state)
		{
			View view = View.getInstance();
			Dimension dim = view.getDimension();
			// Arrow targets are placed as fractions of the screen height above the ad strip, so
			// they point at controls in the usable area.
			double heightMinusAdHeight = dim.height - getAdHeight();
			double zoom = dim.width / 800.0;
			Message m = null;
			if(state == InstructionState.SHOW_THROTTLE)
			{
				m = new Message("Throttle", new Point(300 * zoom, 100 * zoom), new Dimension(200 * zoom, 0), null, false);
				m.addStaticArrowPoint(new Point(dim.width * 0.8, 0.5 * heightMinusAdHeight));
			}
			else if(state == InstructionState.SHOW_BRAKES)
			{
				m = new Message("Brakes", new Point(300 * zoom, 100 * zoom), new Dimension(200 * zoom, 0), null, false);
				m.addStaticArrowPoint(new Point(dim.width * 0.8, 5.0 * heightMinusAdHeight / 6.0));
			}
			else if(state == InstructionState.EXPLAIN_THROTTLE)
			{
				m = new Message("Hold the throttle to keep your speed up.", new Point(250 * zoom, 70 * zoom), new Dimension(200 * zoom, 0), null, false);
				m.addStaticArrowPoint(new Point(dim.width * 0.8, 0.5 * heightMinusAdHeight));
			}
			else if(state == InstructionState.SHOW_STEERING)
			{
				m = new Message((tiltControls ? "Tilt" : "Press") + " to steer.", new Point(100 * zoom, 150 * zoom), new Dimension(200 * zoom, 0), null, false);
				
				// Steering arrows point at the quarter and three-quarter marks of the screen width
				// left after subtracting its height, low on the screen.
				m.addStaticArrowPoint(new Point((dim.width - dim.height) * 0.25, dim.height * 0.75));
				m.addStaticArrowPoint(new Point((dim.width - dim.height) * 0.75, dim.height * 0.75));
			}
			else if(state == InstructionState.SHOW_BOOST)
			{
				m = new Message("Try some superboost.", new Point(250 * zoom, 50 * zoom), new Dimension(200 * zoom, 0), null, false);
				m.addStaticArrowPoint(new Point(dim.width * 0.8, heightMinusAdHeight / 6.0));
			}
			else if(state == InstructionState.EXPLAIN_BOOST)
			{
				m = new Message("The blue bar shows how much boost you have. It refills every mile.", new Point(150 * zoom, 150 * zoom), new Dimension(200 * zoom, 0), null, false);
				m.addStaticArrowPoint(new Point(80 * zoom, dim.height * 0.5));
			}
			else if(state == InstructionState.EXPLAIN_PROGRESS)
			{
				m = new Message("The white bar shows how far through the mile you are.", new Point(150 * zoom, 150 * zoom), new Dimension(200 * zoom, 0), null, false);
				m.addStaticArrowPoint(new Point(42 * zoom, dim.height * 0.4));
			}
			else if(state == InstructionState.SHOW_MONEY)
			{
				m = new Message("Your game money is shown here.", new Point(50 * zoom, 120 * zoom), new Dimension(150 * zoom, 0), null, false);
				m.addStaticArrowPoint(new Point(dim.width * 0.23, dim.height * 0.15));
			}
			else if(state == InstructionState.EXPLAIN_MONEY)
			{
				m = new Message("Earn money in practice mode by overtaking, oncoming, finishing miles, or crashing cars.", new Point(50 * zoom, 120 * zoom), new Dimension(280 * zoom, 0), null, false);
				m.addStaticArrowPoint(new Point(dim.width * 0.23, dim.height * 0.15));
			}
			else if(state == InstructionState.EXPLAIN_MONEY_2)
			{
				m = new Message("Spend it on bike upgrades and to enter stage races. The real money is won in the races.",
						new Point(50 * zoom, 120 * zoom), new Dimension(280 * zoom, 0), null, false);
				m.addStaticArrowPoint(new Point(dim.width * 0.23, dim.height * 0.15));
			}
			else if(state == InstructionState.SHOW_GARAGE)
			{
				m = new Message("You can go to your garage by tapping here, where you can upgrade your bike and take a look at available stage races.",
						new Point(50 * zoom, 120 * zoom), new Dimension(280 * zoom, 0), null, false);
				m.addStaticArrowPoint(new Point(dim.width * 0.15, dim.height * 0.15));
			}
			
			return m;
		}
	}
	
	/**
	 * Order matters: showNextMessage steps by ordinal, so any reordering changes the tutorial
	 * sequence and its timings.
	 */
	private enum InstructionState{
		BLANK_FIRST,
		SHOW_THROTTLE, BLANK_SHOW_THROTTLE, SHOW_BRAKES, BLANK_SHOW_BRAKES, EXPLAIN_THROTTLE, BLANK_EXPLAIN_THROTTLE, SHOW_STEERING, BLANK_SHOW_STEERING, SHOW_BOOST, BLANK_SHOW_BOOST, EXPLAIN_BOOST, EXPLAIN_PROGRESS, BLANK_EXPLAIN_PROGRESS, SHOW_MONEY, EXPLAIN_MONEY, EXPLAIN_MONEY_2, SHOW_GARAGE, BLANK_SHOW_GARAGE
	}
}
