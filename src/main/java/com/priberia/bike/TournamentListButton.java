package com.priberia.bike;

import com.priberia.Button;
import com.priberia.ButtonListener;
import com.priberia.Dimension;
import com.priberia.Point;
import com.priberia.StandardButton;
import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;

/**
 * This is the same as a normal StandardButton, except that its background is painted
 * by this class with rounded corners on the right side. The background color setter is
 * overridden so it applies to that background.
 */
public class TournamentListButton extends StandardButton {
	
	/** Same as the superclass variable, except here you can set it with a different color and manipulate it reliably */
	private Color effectiveBackgroundColor = Color.WHITE;
	
	/**
	 * The superclass background is made transparent, so only the rounded shape painted here shows.
	 */
	public TournamentListButton(Point point, Dimension size,
			ButtonListener listener, String text) {
		super(point, size, listener, text);
		
		// make it transparent because of cutouts
		super.setBackgroundColor(Color.TRANSPARENT);
		
		// and actually, here's the new effective background color
		setBackgroundColor(Color.BLACK);
	}
	
	/**
	 * Does not call the superclass, so its background stays transparent; the color applies only to
	 * the painted shape.
	 */
	public Button setBackgroundColor(Color backgroundColor)
	{
		effectiveBackgroundColor = backgroundColor;
		
		return this;
	}
	
	public void paint(Painter p)
	{
		// Nothing is drawn while invisible, not even the label.
		if(visible)
		{
			// draw the background with the effective background color first

			p.setColor(effectiveBackgroundColor);			
			
			// The shape is a rectangle up to width - 5 plus two 10 px circles at the right
			// corners. A 5 px strip between them closes the right edge. The radius is in fixed
			// pixels and is not zoomed.
			p.fillRect((int)(point.x), (int)(point.y), (int)(size.width - 5), (int)(size.height));
			p.fillOval((int)(point.x + size.width - 10), (int)(point.y), 10, 10);
			p.fillOval((int)(point.x + size.width - 10), (int)(point.y + size.height - 10), 10, 10);

			p.fillRect((int)(point.x + size.width - 5), (int)(point.y + 5), 5, (int)(size.height - 10));
			
			super.paint(p);
		}
	}

}
