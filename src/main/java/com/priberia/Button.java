/*
 * Holds what a button is drawn from: position and size in pixels, text, colours, typeface,
 * alignment, outline and underline, plus the listener a tap goes to. A Menu owns the layout: it
 * writes point.y when it stacks or scrolls, resizes size, and passes a tap to listener only when
 * the button is visible and enabled. Subclasses read the fields in paint. The setters only store
 * values, so a change shows on the next paint.
 */
package com.priberia;

import com.priberia.graphics.Color;
import com.priberia.graphics.Image;
import com.priberia.graphics.Painter;
import com.priberia.graphics.TypefaceWrapper;

/**
 * A box with text at a screen position, in pixels. Subclasses draw it; a Menu lays it out and
 * tells its listener when it is tapped.
 */
public abstract class Button {
	/**
	 * Top left corner in pixels; Menu changes its y in place when it stacks or scrolls the list.
	 */
	protected Point point;
	protected Dimension size;
	protected ButtonListener listener;
	protected String message;
	protected float textSize = 20;
	protected boolean visible = true;
	/** Disabled buttons are drawn dimmed and do not respond to taps. */
	protected boolean enabled = true;
	/** Drawn instead of the background colour when set. */
	protected Image bgImage = null;
	/** Background colour. */
	protected Color bc = Color.DARK_GRAY;
	/** Text colour. */
	protected Color fc = Color.WHITE;
	/** Colour of the second part of a split message; null keeps fc. */
	protected Color fc2 = null;
	/** Null keeps the painter's typeface. */
	protected TypefaceWrapper typeface = null;
	/** 0 centred, 1 right, anything else left. */
	protected int alignment = 2;
	/** Gap in pixels between the text and the left or right edge. */
	protected double textInset = 10;
	protected boolean textOutlined = false;
	/** Null outlines in the text colour darkened. */
	protected Color textOutlineColor = null;
	protected boolean underlined = false;
	/** Distance in pixels from the baseline down to the underline. */
	protected double underlineAmount = 5;
	/**
	 * A permanent button keeps its own background when its menu sets the background of all its
	 * buttons (menu lines such as the stat rows and a menu's messages).
	 */
	public boolean permanent = false;

	/**
	 * Point and size are stored as given, not copied, so the menu's later changes act on the
	 * caller's objects.
	 */
	public Button(Point point, Dimension size, ButtonListener listener, String message) {
		this.point = point;
		this.size = size;
		this.listener = listener;
		this.message = message;
	}

	public abstract void paint(Painter p);

	/**
	 * Sets the width to the width of the message with the inset on both sides.
	 */
	public void wrapWidth(Painter p) {
		// The measurement uses the same text size and non-bold style the text is drawn with, and
		// with no typeface set it measures in the painter's current one. A message 120 pixels wide
		// with the default inset of 10 gets a width of 140.
		p.setTextSize(textSize);
		p.setTextIsBold(false);
		if (typeface != null)
			p.setTypeface(typeface);
		size.width = p.getStringBounds(message).width + 2 * textInset;
	}

	/**
	 * Returns this so the call can be chained right after building a button.
	 */
	public Button setBackgroundColor(Color backgroundColor) {
		bc = backgroundColor;
		return this;
	}

	public void setForegroundColor(Color foregroundColor) {
		fc = foregroundColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setTextIsOutlined(boolean outlined, Color outlineColor) {
		textOutlined = outlined;
		textOutlineColor = outlineColor;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setBackgroundImage(Image image) {
		bgImage = image;
	}
}
