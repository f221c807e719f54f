/*
 * Paints an ordinary button and then a row of three stars on its right side, filled for the first
 * numStars and outlined for the rest. When a requirement message is set, a pointer line runs from
 * just after the filled stars to that text, which sits right-aligned under the star row. Every
 * offset and size is scaled by view width / 800, so a 1600-wide view doubles them.
 */
package com.priberia.bike;

import com.priberia.ButtonListener;
import com.priberia.Dimension;
import com.priberia.Point;
import com.priberia.StandardButton;
import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.graphics.View;

/**
 * Same as a normal button, but it shows a number of stars (visual only) in its base look.
 */
public class StarredButton extends StandardButton {
	
	private View view = View.getInstance();
	
	/** The number of stars that should be presented */
	private int numStars = 0;
	
	/** The message that should be displayed underneath the button regarding the next star */
	private String requirementMessage = "moar";

	public StarredButton(Point point, Dimension size, ButtonListener listener,
			String text, int numStars) {
		super(point, size, listener, text);
		
		this.numStars = numStars;
		
		fc2 = Color.RED;
	}
	
	public StarredButton(Point point, Dimension size, ButtonListener listener,
			String text, String text2, int numStars) {
		super(point, size, listener, text, text2, 10.0f, false);
		this.numStars = numStars;
		
		fc2 = Color.RED;
	}
	
	public void setNextStarRequirement(String message)
	{
		this.requirementMessage = message;
	}
	
	public void paint(Painter p)
	{
		super.paint(p);

	      Dimension dd = view.getDimension();
			
		double ui_zoom = dd.width / 800.0;

		// three stars on the right
		int starContainerLeft = (int)(point.x + size.width - 230 * ui_zoom);
		int starContainerY = (int)(point.y + (size.height * 0.5));
		int i;

		for(i = 0; i < 3; i++)
		{
			// Stars are 30 zoom units apart with radius 10. At zoom 2 their centres are 0, 60 and
			// 120 pixels right of starContainerLeft. A numStars of 0 leaves all three outlined,
			// and 3 or more fills them all.
			paintStar(p, (int)(starContainerLeft + (i*30*ui_zoom)), starContainerY, 10 * ui_zoom, i < numStars);
		}
		
		if(requirementMessage != null)
		{
			// The pointer starts where the next unearned star sits. With numStars 1 at zoom 1 that
			// is starContainerLeft + 30.
			paintRequirementMessage(p, (int)(starContainerLeft + numStars * 30 * ui_zoom));
		}
	}

	private void paintRequirementMessage(Painter p, int pointerX)
	{
		Dimension d = view.getDimension();
		double ui_zoom = d.width / 800.0;
		p.setColor(new Color(100, 255, 255, 255));
		int rqmLevel = (int) (point.y + (size.height * 0.5));
		// A short tick drops from 15 to 20 zoom units below the star centres. The line then turns
		// right and stops 80 zoom units before the button's right edge.
		p.drawLine(pointerX, (int)(rqmLevel + 15 * ui_zoom), pointerX, (int)(rqmLevel + 20 * ui_zoom));
		p.drawLine(pointerX, (int)(rqmLevel + 20 * ui_zoom), (int)(point.x + size.width - 80 * ui_zoom), (int)(rqmLevel + 20 * ui_zoom));
		p.setColor(Color.WHITE);
		p.setTextSize((float)(18 * ui_zoom));
		int messageWidth = (int)(p.getStringBounds(this.requirementMessage).width);
		// Subtracting the measured text width makes the string end exactly where the pointer line
		// ends.
		p.drawString(this.requirementMessage, (int)(point.x + size.width - 80 * ui_zoom - messageWidth), (int)(rqmLevel + 18 * ui_zoom));
	}
	
	private void paintStar(Painter p, int x, int y, double size, boolean solid)
	{
		p.setColor(solid ? AchievementVisualization.starColor : new Color(100, 255, 255, 255));
		
		// Filled stars are drawn 10% larger than outlined ones.
		if(solid) size *= 1.1;
		
		int numCorners = 10;
		
		double[] xpoints = new double[numCorners];
		double[] ypoints = new double[numCorners];
		
		for(int i = 0; i < numCorners; i++)
		{
			// Ten corners 36 degrees apart alternate between the full radius and half of it,
			// giving five points. Corner 0 has sin 0 = 0 and cos 0 = 1, so it lies straight above
			// the centre.
			double angle = (i * 2.0 * Math.PI) / numCorners; // angle around the circle
			double dist = ((i % 2) == 0) ? size : size * 0.5; // distance from center
			xpoints[i] = x + dist * Math.sin(angle);
			ypoints[i] = y - dist * Math.cos(angle); // minus cos so the first corner points up
		}
		
		// The line width is set to 1 here and is not restored afterwards.
		p.setLineWidth(1);
		
		if(solid)
		{
			p.fillDPolygon(xpoints, ypoints, numCorners);
		}
		else
		{
			p.drawDPolygon(xpoints, ypoints, numCorners);
		}
	}
	
}
