package com.priberia;

import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.bike.StringRenderer;

/**
 * Implements a basic button as a Component. Can have variable text, and can be
 * clicked.
 */
public class StandardButton extends Button {

	/**
	 * For setting the first part of a string to be set on top of another string as
	 * part of the button. Very similar syntax to line 2.
	 */
	protected String messagePart1 = null;

	/**
	 * For setting the second part of a string to be set below another string as
	 * part of the button. Very similar syntax to line 1. NOTE: The rendering of the
	 * text for these strings is somewhat primitive; normal escape sequences for
	 * strings such as the backslash sequence for new line are not supported.
	 */
	protected String messagePart2 = null;

	/**
	 * Only read when messagePart1 is set; it chooses between stacking the two parts and placing
	 * them side by side.
	 */
	protected boolean verticalSplit = true;

	// ----------------------
	// // // // CONSTRUCTOR
	// ----------------------

	public StandardButton(Point point, Dimension size, ButtonListener listener, String message, float textSize) {
		// The superclass only receives the message, so textSize is set afterwards.
		super(point, size, listener, message);
		this.textSize = textSize;
	}

	public StandardButton(Point point, Dimension size, ButtonListener listener, String messagePart1, String messagePart2) {
		this(point, size, listener, messagePart1, messagePart2, 40, true);
	}

	/**
	 * Syntax very similar to that of the standard component constructor, except for
	 * the fact that it also takes in two parts of the message. NOTE: The rendering
	 * of the text for these strings is somewhat primitive; normal escape sequences
	 * for strings such as the backslash sequence for new line are not supported.
	 * 
	 * @param point
	 *          The the x-y position of the top left corner of the button.
	 * @param size
	 *          The width and height of the button.
	 * @param listener
	 *          The interface for registering clicks on the button.
	 * @param messagePart1
	 *          The first part of the text on the button.
	 * @param messagePart2
	 *          The second part of the text on the button.
	 * @param textSize
	 *          The size of the text to be drawn for this button, as passed into
	 *          Graphics when drawing the text.
	 * @param verticalSplit
	 *          Whether the two parts are drawn above each other rather than side
	 *          by side.
	 */
	public StandardButton(Point point, Dimension size, ButtonListener listener, String messagePart1,
			String messagePart2, float textSize, boolean verticalSplit) {
		// The parts are joined with a space into the single message. A null part is joined as the
		// text "null". textSize is first set to 40 down this chain and then overwritten below.
		this(point, size, listener, messagePart1 + " " + messagePart2);

		this.messagePart1 = messagePart1;
		this.messagePart2 = messagePart2;
		this.textSize = textSize;
		this.verticalSplit = verticalSplit;
	}

	public StandardButton(Point point, Dimension size, ButtonListener listener, String message) {
		this(point, size, listener, message, 40);
	}

	// -----------------
	// // // // OVERRIDES
	// -----------------

	/**
	 * Calculates the width of the text in the StandardButton and sets the size of
	 * the button to this width. Buttons with a split message keep their size.
	 * 
	 * @param p
	 *          The Painter associated with this window.
	 */
	@Override
	public void wrapWidth(Painter p) {
		// A split message keeps the size it was built with, because the width of the joined
		// message does not match how the parts are drawn.
		if (messagePart1 != null) {
			// Do NOT... do NOT do this.
			return;
		}

		super.wrapWidth(p);
	}

	/**
	 * Draws the button.
	 * 
	 * @param p
	 *          The Painter of the window this is in.
	 */
	@Override
	public void paint(Painter p) {
		if (visible) {
			if (bgImage == null) {
				p.setColor(bc);
				p.fillRect((int) point.x, (int) point.y, (int) size.width, (int) size.height);
			} else {
				p.setColor(Color.WHITE);
				p.drawImage(bgImage, (int) point.x, (int) point.y, (int) size.width, (int) size.height);
			}
			// Disabled buttons draw text at 30% of the foreground colour.
			double m = 1;
			if (!enabled)
				m = .3;

			Color c = fc.getScaled(m);
			// Scaling a dark colour stays near black, so a disabled near-black colour is replaced
			// by grey 100 with the original alpha.
			if (!enabled && (c.r < 20 && c.g < 20 && c.b < 20)) {
				c = new Color(c.a, 100, 100, 100);
			}
			p.setColor(c);

			// Stacked parts share the button height, so each is drawn at half size. Side-by-side
			// parts keep the full size.
			p.setTextSize((messagePart1 != null && verticalSplit) ? (textSize * .5f) : textSize);
			p.setTextIsBold(false);
			if (typeface != null)
				p.setTypeface(typeface);
			// alignment: 0 = centered, 1 = right aligned, otherwise left aligned
			if (messagePart1 == null) {
				int width = (int) p.getStringBounds(message).width;
				int x = (int) (point.x + textInset);
				if (alignment == 0) {
					// Centering example: x 10, width 200, text width 80 gives 10 + 100 - 40 = 70.
					x = (int) (point.x + (size.width) * .5 - width * .5);
				} else if (alignment == 1) {
					x = (int) (point.x + size.width - width - textInset);
				}

				// Offsetting by half the text size from the vertical middle centres a single line
				// roughly.
				int y = (int) (point.y + (size.height) * .5 + textSize * .5);
				// An outline is drawn only when textOutlined is set. It uses textOutlineColor, or
				// the text colour at 40% when that is null.
				StringRenderer.renderString(p, message, x, y, textSize, false,
						textOutlined ? (textOutlineColor == null ? c.getScaled(.4) : textOutlineColor)
								: Color.TRANSPARENT,
						c);

				if (underlined) {
					p.drawLine(x, (int) (y + underlineAmount), x + width, (int) (y + underlineAmount));
				}
			} else {
				if (verticalSplit) {
					double heightZoom = size.height / 100.;

					int p1x = (int) (point.x + textInset);
					int width = (int) p.getStringBounds(messagePart1).width;
					if (alignment == 0) {
						p1x = (int) (point.x + (size.width) * .5 - width * .5);
					} else if (alignment == 1) {
						p1x = (int) (point.x + size.width - width - textInset);
					}
					int p1y = (int) (point.y + (size.height) * .5 - 3. * heightZoom);
					StringRenderer.renderString(p, messagePart1, p1x, p1y, textSize * .5f, false,
							textOutlined ? (textOutlineColor == null ? c.getScaled(.4) : textOutlineColor)
									: Color.TRANSPARENT,
							c);

					if (fc2 != null)
						p.setColor(fc2);

					int p2x = (int) (point.x + textInset);
					width = (int) p.getStringBounds(messagePart2).width;
					if (alignment == 0) {
						p2x = (int) (point.x + (size.width) * .5 - width * .5);
					} else if (alignment == 1) {
						p2x = (int) (point.x + size.width - width - textInset);
					}
					// This uses the full textSize, even though the part is drawn at half size, so
					// the second line sits below the first.
					int p2y = (int) (point.y + (size.height) * .5 + textSize * .5);
					StringRenderer.renderString(p, messagePart2, p2x, p2y, textSize * .5f, false,
							textOutlined ? (textOutlineColor == null ? c.getScaled(.4) : textOutlineColor)
									: Color.TRANSPARENT,
							fc2 == null ? c : fc2);

				} else {
					// Side by side ignores alignment and outlining. Each part starts 5 px into its
					// own half of the button.
					double midX = size.width * .5;
					p.drawString(messagePart1, (int) (point.x) + 5,
							(int) (point.y + (size.height) * .5 + textSize * .5));

					if (fc2 != null)
						p.setColor(fc2);
					p.drawString(messagePart2, ((int) (point.x + midX) + 5),
							(int) (point.y + (size.height) * .5 + textSize * .5));
				}
			}
		}
	}
}
