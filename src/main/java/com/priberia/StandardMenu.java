/*
 * Builds StandardButtons for Menu. Every add method goes through newNormalizedButton, which turns
 * the normalized left border, button size and text size into pixels at the current scale, and then
 * through addButton, which stacks the list again. The loading-message form only sets colours and
 * the permanent flag before adding.
 */
package com.priberia;

import com.priberia.graphics.Color;

/**
 * A menu whose buttons it builds itself from normalized sizes: each new button is as high and
 * wide as the menu's normalized button size, at the left border, its text size times the scale.
 */
public class StandardMenu extends Menu {
	/** x of the buttons the menu builds, in normalized units (the x the game's lists use too). */
	protected static final double NORMALIZED_LEFT_BORDER = 30;
	protected static final float DEFAULT_TEXT_SIZE = 40;

	public StandardMenu(MenuListener listener) {
		super(listener);
	}

	public Button addNormalizedButton(String message) {
		return addNormalizedButton(message, DEFAULT_TEXT_SIZE);
	}

	@Override
	public Button addNormalizedButton(String message, float textSize) {
		return addNormalizedButton(null, message, textSize);
	}

	/**
	 * This menu reads no images, so imageId is left to menus that do (BMainMenu).
	 */
	public Button addNormalizedButton(String imageId, String message, float textSize) {
		Button b = newNormalizedButton(message, textSize);
		addButton(b);
		return b;
	}

	/**
	 * A notice in red text.
	 */
	public Button addNormalizedRedButton(String message, boolean permanent, float textSize) {
		return addNormalizedLoadingMessage(message, true, permanent, textSize);
	}

	/**
	 * A line of text without a box (transparent background), in red when red is set. It is tapped
	 * like any button.
	 */
	public Button addNormalizedLoadingMessage(String message, boolean red, boolean permanent, float textSize) {
		Button b = newNormalizedButton(message, textSize);
		// A permanent message keeps this transparent background when the menu recolours all its
		// buttons.
		b.setBackgroundColor(Color.TRANSPARENT);
		if (red)
			b.setForegroundColor(Color.RED);
		b.permanent = permanent;
		addButton(b);
		return b;
	}

	private Button newNormalizedButton(String message, float textSize) {
		double scale = getScale();
		// The scale is read once, when the button is built: at 1.5 a button sits at x 45, is 900
		// by 90 pixels and has text size 60 for size 40. Its y stays 0 until addButton stacks it.
		return new StandardButton(new Point(NORMALIZED_LEFT_BORDER * scale, 0),
				new Dimension(normalizedButtonWidth * scale, normalizedButtonHeight * scale), this, message,
				(float) (textSize * scale));
	}
}
