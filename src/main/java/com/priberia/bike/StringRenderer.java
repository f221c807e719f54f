package com.priberia.bike;

import com.priberia.Dimension;
import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;

/**
 * The goal is to pull all plain, simple strings that don't even require a button background
 * for rendering into one static class for reusage everywhere.
 */
public class StringRenderer {
	
	/**
	 * Renders a string to the view with the specified background color and font color. 
	 * 
	 * @param x The x position. A center-aligned string's center lies here
	 * @param y The baseline for the bottom of the font
	 * @param bg The string's background, drawn in bold underneath the main content
	 * @param fg The string's color; this is the main content
	 */
	public static void renderString(Painter p, String string, int x,
			int y, float textSize, boolean centerAligned, Color bg, Color fg)
	{
		// Bounds are measured with bold on, and both passes use the same x. The bold pass in bg
		// shows around the regular pass in fg. Leaves the painter non-bold with color fg.
		p.setTextIsBold(true);
		p.setTextSize(textSize);
		Dimension bounds = p.getStringBounds(string);
		int rx = (int) (x - (centerAligned ? (bounds.width
				* 0.5) : 0));
		
		p.setColor(bg);

		p.drawString(string, rx, y);

		p.setColor(fg);
		
		p.setTextIsBold(false);

		p.drawString(string, rx, y);
	}

}
