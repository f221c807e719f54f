package com.priberia.bike;

import com.priberia.Dimension;
import com.priberia.Point;
import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.graphics.View;

/**
 * Maps touch points to on-screen controls and draws them. Area ids: -1 none, 0 left steering, 1
 * right steering, 2 bottom button, 3 middle button, 4 top button. The layout is computed from the
 * View size on first use and is never recomputed.
 */
public class ScreenControls {

	// control areas are rectangles on the screen:
	// left and right steering buttons along the bottom, and a column of three buttons on the right
	
	private int leftAreaStart, leftAreaEnd,
	 rightAreaStart, rightAreaEnd, //  these are the borders of areas
	 buttonsStart, buttonsEnd,
	 buttonRow0Top, buttonRow1Top,
	 buttonRow2Top, buttonsBottom,
	 touchTop, touchBottom;
	
	private boolean touchSteeringAvailable = true,
	 usingTouchSteering = true;
	private double tiltSteering = 0;
	
	private boolean areasSet = false;

	// returns {steering, gear, top button}; Integer.MAX_VALUE means no change, 0 means released
	public int[] doControls(Point oldPoint, Point newPoint)
	{
		int oca = getControlArea(oldPoint); // old control area
		int nca = getControlArea(newPoint); // new control area
				
		if(nca == -1) // outside of all areas
		{
			if(oca == 0) // released left steering button
			{
				return new int[] { 0, Integer.MAX_VALUE, Integer.MAX_VALUE };
			}
			else if(oca == 1) // released right steering button
			{
				return new int[] { 0, Integer.MAX_VALUE, Integer.MAX_VALUE };
			}
			else if(oca == 2) // released bottom button
			{
				return new int[] { Integer.MAX_VALUE, 0, Integer.MAX_VALUE };
			}
			else if(oca == 3) // released middle button
			{
				return new int[] { Integer.MAX_VALUE, 0, Integer.MAX_VALUE };
			}
			else if(oca == 4) // released top button
			{
				// Releasing the top button also releases the gear.
				return new int[] { Integer.MAX_VALUE, 0, 0 };
			}
			
		}
		else if(nca == 0) // left steering button
		{
			return new int[] { -1, Integer.MAX_VALUE, Integer.MAX_VALUE };
		}
		else if(nca == 1) // right steering button
		{
			return new int[] { 1, Integer.MAX_VALUE, Integer.MAX_VALUE };
		}
		else if(nca == 2) // bottom button
		{
			// The bottom and middle buttons report top button 0, so sliding off the top button
			// onto them releases it.
			return new int[] { Integer.MAX_VALUE, -1, 0 };
		}
		else if(nca == 3) // middle button
		{
			return new int[] { Integer.MAX_VALUE, 1, 0 };
		}
		else if(nca == 4) // top button
		{
			return new int[] { Integer.MAX_VALUE, 1, 1 };
		}
		
		return null;
	}
	
	/**
	 * Comparisons are strict, so a point exactly on a border belongs to no area. For example, x ==
	 * leftAreaEnd == rightAreaStart is neither steering button.
	 */
	private int getControlArea(Point point)
	{
		int area = -1; // -1 = unknown region
		
		if(point != null)
		{
			if(!areasSet) // this is the first time, so place the areas
			{
				setAreas();
			}
			
			if(point.y > touchTop)
			{
				// While tilting, touches in the steering row return -1 at once instead of falling
				// through to the buttons.
				if(!usingTouchSteering && point.x < rightAreaEnd) // steering area is inactive when tilting
				{
					return area;
				}
				if(point.x < leftAreaEnd) // steering button left
				{
					return 0; // left steering button
				}
				if(point.x > rightAreaStart && point.x < rightAreaEnd) // steering button right
				{
					return 1; // right steering button
				}
			}
			// Rows are checked bottom-up, and the bottom row has no lower limit. Anything below
			// buttonRow2Top in the column, down to the screen edge, counts as the bottom button. A
			// point at y <= buttonRow0Top matches nothing.
			if(point.x > buttonsStart)
			{
				if(point.y > buttonRow2Top) // bottom button
				{
					area = 2;
				}
				else if(point.y > buttonRow1Top) // middle button
				{
					area = 3;
				}
				else if(point.y > buttonRow0Top) // top button
				{
					area = 4;
				}
			}
		}
		
		return area;
	}
	
	/**
	 * This only controls whether later setUsingTouchSteering(true) calls take effect; the current
	 * mode is left unchanged.
	 */
	public void setTouchSteeringAvailable(boolean tsa)
	{
		touchSteeringAvailable = tsa;
	}
	
	/**
	 * Turning touch steering on is ignored unless it is available. It also zeroes the tilt, so no
	 * stale tilt arrow is drawn later.
	 */
	public void setUsingTouchSteering(boolean using_touch_steering)
	{
		if(!using_touch_steering)
		{
			usingTouchSteering = false;
		}
		else if(touchSteeringAvailable)
		{
			tiltSteering = 0.0;
			usingTouchSteering = true;
		}
	}
	
	public boolean isUsingTouchSteering()
	{
		return usingTouchSteering;
	}
	
	public boolean isTouchSteeringAvailable()
	{
		return touchSteeringAvailable;
	}
	
	/**
	 * The tilt is expected in about -1..1. With leftAreaEnd 200, rightAreaEnd 400 and border 10, a
	 * tilt of 0.5 puts the arrow tip at 200 + 190 * 0.5 = 295.
	 */
	public void setTiltSteering(double ptilt)
	{
		tiltSteering = ptilt;
	}
	
	public void renderControls(Painter p)
	{
		// draw steering areas, based on which input method is enabled:
		// 1) if touch is enabled, draw the left/right steering buttons
		// 2) if tilt is enabled, draw an indicator arrow for the current tilt
		// the button column is drawn in both cases
		
		if(!areasSet) // this is the first time, so place the areas
		{
			setAreas();
		}
		
		float lw = p.getLineWidth(); // old line width
		// Sizes scale against an 800-pixel-wide reference; at 1600 wide the zoom is 2 and the line
		// width is 20.
		double ui_zoom = View.getInstance().getDimension().width / 800.0;
		float mlw = (float)(10 * ui_zoom); // modified line width
		
		if(usingTouchSteering)
		{
			p.setColor(new Color(100, 255, 255, 255));
			
			p.fillRect(leftAreaStart, touchTop, leftAreaEnd - leftAreaStart, touchBottom - touchTop);			
			p.fillRect(rightAreaStart, touchTop, rightAreaEnd - rightAreaStart, touchBottom - touchTop);			
		
			p.setColor(Color.WHITE);
			p.drawRect(leftAreaStart, touchTop, leftAreaEnd - leftAreaStart, touchBottom - touchTop);			
			p.drawRect(rightAreaStart, touchTop, rightAreaEnd - rightAreaStart, touchBottom - touchTop);			
		
			p.setLineWidth(mlw);
			// left arrow
			drawArrow(p, 
			 (int) (leftAreaStart + (leftAreaEnd - leftAreaStart) * 0.75),
			 (touchTop + touchBottom) / 2,
			 (int) (leftAreaStart + (leftAreaEnd - leftAreaStart) * 0.25),
			 (touchTop + touchBottom) / 2,
			 ui_zoom
			);
			// right arrow
			drawArrow(p,
			 (int) (rightAreaStart + (rightAreaEnd - rightAreaStart) * 0.25),
			 (touchTop + touchBottom) / 2,
			 (int) (rightAreaStart + (rightAreaEnd - rightAreaStart) * 0.75),
			 (touchTop + touchBottom) / 2,
			 ui_zoom
			);
		}
		else // use tilt
		{
			p.setLineWidth(mlw);
			
			int border = (int) (10 * ui_zoom);
			
			p.setColor(new Color(120, 180, 180, 180));
			// left arrow draw background
			drawArrow(p,
			 leftAreaEnd,
			 (touchTop + touchBottom) / 2,
			 leftAreaStart + border,
			 (touchTop + touchBottom) / 2, 
			 ui_zoom
			);
			// right arrow draw background
			drawArrow(p,
			 leftAreaEnd,
			 (touchTop + touchBottom) / 2,
			 rightAreaEnd - border,
			 (touchTop + touchBottom) / 2,
			 ui_zoom
			);
			
			p.setColor(Color.WHITE);
			
			// arrow tip position for the current tilt
			int currentX = (int) (leftAreaEnd + (rightAreaEnd - leftAreaEnd - border) * tiltSteering);

			// Dead zone: below 0.05 no arrow is drawn, so no arrow head appears at the centre
			// while at rest.
			if(Math.abs(tiltSteering) > 0.05)
			{				
				drawArrow(p,
					 leftAreaEnd,
					 (touchTop + touchBottom) / 2,
					 currentX,
					 (touchTop + touchBottom) / 2,
					 ui_zoom
					);
			}
		}
		
		// The old width is restored so the button outlines use it; it is restored again at the
		// end, leaving the painter's line width as the caller had it.
		p.setLineWidth(lw);
		
		p.setColor(new Color(100, 0, 0, 255));
		
		p.fillRect(buttonsStart, buttonRow0Top, buttonsEnd - buttonsStart, buttonRow1Top - buttonRow0Top);
		
		p.setColor(Color.WHITE);
		
		p.drawRect(buttonsStart, buttonRow0Top, buttonsEnd - buttonsStart, buttonRow1Top - buttonRow0Top);
		
		p.setColor(new Color(100, 255, 255, 255));
		
		p.fillRect(buttonsStart, buttonRow1Top, buttonsEnd - buttonsStart, buttonRow2Top - buttonRow1Top);
		p.fillRect(buttonsStart, buttonRow2Top, buttonsEnd - buttonsStart, buttonsBottom - buttonRow2Top);
		
		p.setColor(Color.WHITE);
		
		p.drawRect(buttonsStart, buttonRow1Top, buttonsEnd - buttonsStart, buttonRow2Top - buttonRow1Top);
		p.drawRect(buttonsStart, buttonRow2Top, buttonsEnd - buttonsStart, buttonsBottom - buttonRow2Top);
		
		p.setLineWidth(mlw);
		drawArrow(p,
		 (buttonsStart + buttonsEnd) / 2,
		 (int) (buttonRow2Top + (buttonsBottom - buttonRow2Top) * 0.25),
		 (buttonsStart + buttonsEnd) / 2,
		 (int) (buttonRow2Top + (buttonsBottom - buttonRow2Top) * 0.75),
		 ui_zoom
		); // down arrow - bottom button

		drawArrow(p,
		(buttonsStart + buttonsEnd) / 2,
				(int) (buttonRow1Top + (buttonRow2Top - buttonRow1Top) * 0.75),
				(buttonsStart + buttonsEnd) / 2,
				(int) (buttonRow1Top + (buttonRow2Top - buttonRow1Top) * 0.25),
				ui_zoom
		); // up arrow - middle button
		
		p.setColor(new Color(0, 0, 180));
		drawArrow(p,
		 (buttonsStart + buttonsEnd) / 2,
		 (int) (buttonRow0Top + (buttonRow1Top - buttonRow0Top) * 0.75),
		 (buttonsStart + buttonsEnd) / 2,
		 (int) (buttonRow0Top + (buttonRow1Top - buttonRow0Top) * 0.25),
		 ui_zoom
		); // up arrow - top button
		
		p.setLineWidth(lw);
	}
	
	/**
	 * Draws only horizontal (a2 == b2) or vertical (a1 == b1) arrows, with the head at b; anything
	 * else draws nothing. At zoom 1 each head stroke starts 4 px beyond the tip and reaches 30 px
	 * back.
	 */
	private void drawArrow(Painter p, int a1, int a2, int b1, int b2, double zoom)
	{
		int arrow_disp = (int)(zoom * 30); // displacement of the leading edge of the arrow
		int arrow_size = (int)(zoom * 4);  // width of leading edge stroke for contrast from arrow body
		
		if(a2 == b2)
		{
			// horizontal arrow
			
			// draw main arrow body
			p.drawLine(a1, a2, b1, b2);
			// draw leading edge lines
			p.drawLine(b1 - (b1 < a1 ? 1 : -1) * arrow_size, a2 - arrow_size, b1 + (b1 < a1 ? 1 : -1) * arrow_disp, a2 + arrow_disp);
			p.drawLine(b1 - (b1 < a1 ? 1 : -1) * arrow_size, a2 + arrow_size, b1 + (b1 < a1 ? 1 : -1) * arrow_disp, a2 - arrow_disp);
		}
		else if(a1 == b1)
		{
			// vertical arrow
			
			// draw main arrow body
			p.drawLine(a1, a2, b1, b2);
			// draw leading edge lines
			p.drawLine(a1 - arrow_size, b2 - (b2 < a2 ? 1 : -1) * arrow_size, a1 + arrow_disp, b2 + (b2 < a2 ? 1 : -1) * arrow_disp);
			p.drawLine(a1 + arrow_size, b2 - (b2 < a2 ? 1 : -1) * arrow_size, a1 - arrow_disp, b2 + (b2 < a2 ? 1 : -1) * arrow_disp);
		}
	}
	
	private void setAreas()
	{
		if(!areasSet)
		{
			areasSet = true;
			
			View v = View.getInstance();
			Dimension d = v.getDimension(); // screen dimensions
			
			// The column spans the top 75% of the height, so it ends at touchTop. At 480 high the
			// rows start at 0, 120 and 240, and the bottom is 360.
			double buttonColumnHeight = d.height * 0.75; // height of the button column

			// At 800x480 with density 1.5: 800 - 480 - 25.5 = 294.5, so left is 0..147 and right
			// is 147..294.
			double st_width = d.width - d.height - 17 * v.getScreenDensity(); // steering width
			
			leftAreaStart = 0;
			leftAreaEnd = (int) (st_width * 0.5);
			rightAreaStart = leftAreaEnd;
			rightAreaEnd = (int) (st_width);
			
			buttonsStart = (int) (d.width * 0.80);
			buttonsEnd = (int)  d.width;
			
			buttonRow0Top = (int) (0 * buttonColumnHeight);
			buttonRow1Top = (int) (buttonColumnHeight / 3.0);
			buttonRow2Top = (int) (2.0 * buttonColumnHeight / 3.0);
			buttonsBottom = (int) (buttonColumnHeight);
			
			touchTop = (int) (d.height * 0.75);
			touchBottom = (int) d.height;
		}
	}
	
}
