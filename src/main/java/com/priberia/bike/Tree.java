/*
 * Draws a decorative roadside object as a trunk and a round crown, shifted toward a parallax point
 * derived from the view's scroll position. The crown image is read once into a static field by the
 * first constructor call. If reading fails, the stack trace is printed and only the coloured oval
 * is drawn.
 */
package com.priberia.bike;

import com.priberia.Point;
import com.priberia.graphics.Color;
import com.priberia.graphics.DPolygon;
import com.priberia.graphics.Image;
import com.priberia.graphics.Painter;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.View;

public class Tree extends Vehicle {
	
	private static Image treeImage = null;
	
	private boolean randomizeColor = false;
	
	public Tree(ResourceReader resourceReader, boolean randomizeColor)
	{
		super(null);
		this.color = new Color(25, 127, 0);
		this.decorative = true;
		
		this.randomizeColor = randomizeColor;
		
		if(treeImage == null)
		{
			try {
				treeImage = resourceReader.readImage("tree.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public Tree(ResourceReader resourceReader)
	{
		this(resourceReader, false);
	}
	
	
	
	public void paint(Painter p)
	{
		View view = View.getInstance();
		double zoom = view.getZoom();
		
		double depth = 0.3;
		
		// The midpoint lies 30% further out along the vector from the scroll position to pos. A
		// tree 100 units right of the scroll point therefore gets its crown at 130.
		Point midPoint = new Point(pos).addVector(view.scrolling.getVectorTo(pos).scaleBy(depth));
		
		Point[] branches = new Point[]
                        {
                    new Point(midPoint.x, midPoint.y - (50.0 * zoom)),
                    new Point(midPoint.x, midPoint.y + (50.0 * zoom))
                        };
		
		
		
		p.setColor(new Color(80, 0, 0));
		
		Point sbp = view.pts(pos);
		
		p.setLineWidth((float) (20.0 * zoom));
		for(int i = 0; i < branches.length; i++)
		{
			Point smp = view.pts(branches[i]);
			
			p.drawLine((int) sbp.x, (int) sbp.y, (int) smp.x, (int) smp.y);
		}
		// draw the main center
		double crownRadius = 100;
		// The crown's drawing corner is offset (-100, +100) from the midpoint, and the crown spans
		// 200 × zoom pixels.
		Point smp = view.pts(new Point(midPoint.x - crownRadius, midPoint.y + crownRadius));
		int ix = (int) smp.x;
		int iy = (int) smp.y;
		int crownSize = (int) (zoom * crownRadius * 2);
		
		p.setColor(color);
		
		// The oval is one pixel smaller than the image square drawn over it.
		p.fillOval(ix, iy, crownSize - 1, crownSize - 1);
		
		if(treeImage != null)
		{
			p.drawImage(treeImage, ix, iy, crownSize, crownSize);
		}
	}
	
	/** Gives the tree a random shade of green, if enabled. */
	public void randomizeColor()
	{
		if(randomizeColor)
		{
			// Red ranges over 0–59, green over 125–224 and blue over 0–39. Trees built without
			// randomizeColor keep their constructor colour.
			int r = (int)(Math.random() * 60.0);
			int g = (int)(Math.random() * 100.0) + 125;
			int b = (int)(Math.random() * 40.0);
			this.color = new Color(r, g, b);
		}
	}
	
	public boolean isOnFire()
	{
		return false;
	}
	
	private double rand(double base)
	{
		// For negative input, Java's % keeps the sign, so the result falls in (-1, 0].
		return (113.3754 * base) % 1.0;
	}
	
	private DPolygon getPolygon(double r)
	{
		View view = View.getInstance();
		
		DPolygon poly = new DPolygon();
		
		for(double i = 0; i < Math.PI * 1.8; i += Math.PI * 0.1)
		{
			double rr = r;
			double x = pos.x + (rr * Math.sin(i));
			double y = pos.y - (rr * Math.cos(i));
			double dp = rand(y) - 0.5;
			// A sampled circle point is kept only when rand(y) is below 0.5.
			if(dp < 0)
			{
				Point smp = view.pts(new Point(x, y));
				poly.addPoint(smp.x, smp.y);
			}
		}
		
		return poly;
	}

}
