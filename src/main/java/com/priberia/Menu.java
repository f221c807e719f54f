/*
 * Lays out, paints and handles touch for a list of buttons. setButtonPoints stacks the buttons
 * from the top border, and each layout setter calls it. scrollBy shifts every button's y by
 * exactly the amount it changes scrolling, so the buttons stay in step with the scroll. Touch
 * arrives as press, move and release, in that order: the press picks the button under the finger,
 * a move past the drag distance turns the press into a scroll, and the release reports a tap or
 * starts a fling that updateFling runs down once per update. getScale turns normalized sizes into
 * pixels.
 */
package com.priberia;

import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.graphics.TypefaceWrapper;
import com.priberia.graphics.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of buttons. Sizes and borders are given in normalized units, which are screen
 * pixels times getNormalWidth() / screen width. A tap on a button (press and release on it without
 * dragging) tells the button's listener; a drag scrolls the list.
 */
public abstract class Menu implements ButtonListener {
	/**
	 * The screen width in normalized units. It is 800, the width every screen of the game is laid
	 * out for: the race list's colour bars and tutorial arrows (BTournamentManager) use w / 800 and
	 * line up with the rows only at this value.
	 */
	private static final double NORMAL_WIDTH = 800;

	/** A press that moves further than this (normalized) is a drag, not a tap. */
	private static final double DRAG_DISTANCE = 15;

	/** Each update the fling keeps this share of its speed. */
	private static final double FLING_DECAY = 0.95;

	/**
	 * This order is both the stacking order and the paint order, and getButtonAt searches from the
	 * end, so where two buttons overlap the one painted on top gets the tap.
	 */
	protected List<Button> allButtons = new ArrayList<Button>();
	protected MenuListener listener;

	protected double normalizedButtonHeight = 60;
	protected double normalizedButtonWidth = 600;
	protected double normalizedBetweenBorder = 10;
	protected double normalizedTopBorder = 20;

	private Color backgroundColor = Color.BLACK;
	private boolean allowSetButtonPoints = true;
	private boolean wrapToStringWidth = false;

	/** How far the list is scrolled down, in pixels. */
	private double scrolling = 0;
	/** The lowest visible y; below 0 the screen height is used. */
	private double scrollingBottomOverride = -1;
	private boolean scrollable = true;
	private boolean flingable = false;
	/** Pixels per update the list keeps scrolling after a drag. */
	private double flingSpeed = 0;

	// The touch in progress
	private boolean touching = false;
	private boolean dragging = false;
	private Button pressedButton = null;
	/**
	 * Press position, the y of the last move, and the last move's y step in pixels, which becomes
	 * the fling speed on release.
	 */
	private double pressX, pressY, lastY, dragSpeed;

	protected Menu(MenuListener listener) {
		this.listener = listener;
	}

	public static double getNormalWidth() {
		return NORMAL_WIDTH;
	}

	/**
	 * Screen pixels per normalized unit.
	 */
	protected static double getScale() {
		return View.getInstance().getDimension().width / getNormalWidth();
	}

	public abstract Button addNormalizedButton(String message, float textSize);

	public void addButton(Button b) {
		allButtons.add(b);
		// Restacks every button so the new one goes below the last, with the current scrolling
		// applied.
		setButtonPoints();
	}

	public void clearButtons() {
		allButtons.clear();
		// Drops a touch that may point at a removed button and stops a fling; scrolling itself is
		// kept.
		reset();
	}

	/**
	 * Stacks the buttons from the top border down, the between border apart, moved up by the
	 * scrolling. The x of each button is left as it is.
	 */
	public void setButtonPoints() {
		if (!allowSetButtonPoints)
			return;
		double scale = getScale();
		// With scale 1.5, no scrolling, a between border of 10 and buttons 90 high, the first
		// button goes at y 30 and the second at 30 + 90 + 15 = 135.
		double y = normalizedTopBorder * scale - scrolling;
		for (Button b : allButtons) {
			b.point.y = y;
			y += b.size.height + normalizedBetweenBorder * scale;
		}
	}

	/**
	 * False keeps the places the caller gives the buttons.
	 */
	public void setAllowSetButtonPoints(boolean allow) {
		allowSetButtonPoints = allow;
	}

	public void setNormalizedButtonHeight(double height) {
		normalizedButtonHeight = height;
		// Only buttons already added are resized here; StandardMenu reads the stored value for
		// buttons it builds later.
		for (Button b : allButtons)
			b.size.height = height * getScale();
		setButtonPoints();
	}

	public void setNormalizedButtonWidth(double width) {
		normalizedButtonWidth = width;
		// No restack is needed, because the y places depend only on the heights.
		for (Button b : allButtons)
			b.size.width = width * getScale();
	}

	public void setNormalizedBetweenBorder(double border) {
		normalizedBetweenBorder = border;
		setButtonPoints();
	}

	public void setNormalizedTopBorder(double border) {
		normalizedTopBorder = border;
		setButtonPoints();
	}

	public void setBackgroundColor(Color c) {
		backgroundColor = c;
	}

	/**
	 * Permanent buttons keep their own background.
	 */
	public void setButtonBackgroundColors(Color c) {
		for (Button b : allButtons) {
			if (!b.permanent)
				b.setBackgroundColor(c);
		}
	}

	public void setButtonTypefaces(TypefaceWrapper typeface) {
		for (Button b : allButtons)
			b.typeface = typeface;
	}

	/**
	 * From the next render on, each button is as wide as its text.
	 */
	public void wrapButtonsToStringWidth() {
		wrapToStringWidth = true;
	}

	public void menuRenderBackground(Painter p) {
		// A fully transparent colour would draw nothing, so the fill is skipped.
		if (backgroundColor.a == 0)
			return;
		Dimension d = View.getInstance().getDimension();
		p.setColor(backgroundColor);
		p.fillRect(0, 0, (int) d.width, (int) d.height);
	}

	public void menuRender(Painter p) {
		for (int i = 0; i < allButtons.size(); i++) {
			Button b = allButtons.get(i);
			if (wrapToStringWidth)
				b.wrapWidth(p);
			b.paint(p);
		}
	}

	// -------------
	// Touch
	// -------------

	public void pressEvent(int x, int y) {
		touching = true;
		dragging = false;
		// A new press stops any fling that is still running.
		flingSpeed = 0;
		dragSpeed = 0;
		pressX = x;
		pressY = y;
		lastY = y;
		pressedButton = getButtonAt(x, y);
	}

	public void moveEvent(int x, int y) {
		if (!touching)
			return;
		double dx = x - pressX, dy = y - pressY;
		// Distance is taken from the press point, not the last move, so slow small moves add up.
		// At scale 1.5 the limit is 22.5 pixels. Once dragging, the press can no longer become a
		// tap.
		if (!dragging && Math.sqrt(dx * dx + dy * dy) > DRAG_DISTANCE * getScale()) {
			dragging = true;
			pressedButton = null;
		}
		if (dragging && scrollable) {
			// A finger moving up gives a positive step and scrolls down: going from y 400 to 380
			// scrolls 20 pixels.
			dragSpeed = lastY - y;
			scrollBy(dragSpeed);
		}
		lastY = y;
	}

	/**
	 * Ends the touch: a tap tells the tapped button's listener, a drag lets the list fling on when
	 * the menu is flingable.
	 */
	public void releaseEvent(int x, int y) {
		if (!touching)
			return;
		Button tapped = null;
		if (!dragging && pressedButton != null && getButtonAt(x, y) == pressedButton)
			tapped = pressedButton;
		if (dragging && scrollable && flingable)
			flingSpeed = dragSpeed;
		// State is cleared before the listener runs, so a listener that rebuilds or resets the
		// menu starts with no touch in progress.
		touching = false;
		dragging = false;
		pressedButton = null;

		if (tapped != null && tapped.listener != null)
			tapped.listener.buttonClicked(tapped);
	}

	/**
	 * A button of this menu reports its index and message to the menu's listener.
	 */
	public void buttonClicked(Button button) {
		if (listener != null)
			listener.optionChosen(this, allButtons.indexOf(button), button.message);
	}

	/**
	 * The top enabled, visible button under (x, y), or null.
	 */
	private Button getButtonAt(double x, double y) {
		for (int i = allButtons.size() - 1; i >= 0; i--) {
			Button b = allButtons.get(i);
			if (b.enabled && b.visible && x >= b.point.x && x <= b.point.x + b.size.width
					&& y >= b.point.y && y <= b.point.y + b.size.height)
				return b;
		}
		return null;
	}

	/**
	 * Forgets the touch in progress and stops a fling.
	 */
	public void reset() {
		touching = false;
		dragging = false;
		pressedButton = null;
		flingSpeed = 0;
	}

	// -------------
	// Scrolling
	// -------------

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setFlingable(boolean flingable) {
		this.flingable = flingable;
	}

	/**
	 * The lowest visible y in pixels (the top of the ad strip): the list scrolls until its last
	 * button is a top border above it.
	 */
	public void setScrollingBottomOverride(double y) {
		scrollingBottomOverride = y;
	}

	public double getScrolling() {
		return scrolling;
	}

	/**
	 * 0 at the top of the list, 1 at the bottom; 0 when the list does not scroll.
	 */
	public double getScrollingProgress() {
		double max = getMaxScrolling();
		return max > 0 ? scrolling / max : 0;
	}

	public void resetScrolling() {
		// Goes through scrollBy so the buttons move back together with the scroll.
		scrollBy(-scrolling);
		flingSpeed = 0;
	}

	/**
	 * Keeps the scrolling between the top of the list and the point where its last button sits a
	 * top border above the bottom.
	 */
	public void cropScrolling() {
		// A zero step still clamps, so after buttons are removed or the bottom changes, the list
		// is pulled back into range.
		scrollBy(0);
	}

	/**
	 * Moves the list on by the fling speed and slows it down; called once per game update.
	 */
	public void updateFling() {
		if (touching || flingSpeed == 0)
			return;
		double before = scrolling;
		scrollBy(flingSpeed);
		// A speed of 10 pixels drops below 0.5 after 59 updates (10 × 0.95^59 ≈ 0.48).
		flingSpeed *= FLING_DECAY;
		// Stops at either end, or once it is too slow to see.
		if (scrolling == before || Math.abs(flingSpeed) < 0.5)
			flingSpeed = 0;
	}

	/**
	 * Scrolls by delta pixels (down for positive), kept within the list, and moves the buttons
	 * with it.
	 */
	private void scrollBy(double delta) {
		// From scrolling 200 with a maximum of 210, a step of 30 is clamped to 210, and the
		// buttons move up only by the 10 actually scrolled.
		double target = Math.max(0, Math.min(getMaxScrolling(), scrolling + delta));
		double moved = target - scrolling;
		scrolling = target;
		for (Button b : allButtons)
			b.point.y -= moved;
	}

	private double getMaxScrolling() {
		// Gives 0 here, so scrollBy clamps scrolling to 0.
		if (!scrollable || allButtons.isEmpty())
			return 0;
		double bottom = 0;
		for (Button b : allButtons)
			bottom = Math.max(bottom, b.point.y + b.size.height + scrolling);
		bottom += normalizedTopBorder * getScale();
		double visibleBottom = scrollingBottomOverride >= 0 ? scrollingBottomOverride
				: View.getInstance().getDimension().height;
		// An unscrolled bottom of 900 plus a 30 pixel top border, on a screen 720 high, allows 210
		// pixels of scrolling.
		return Math.max(0, bottom - visibleBottom);
	}
}
