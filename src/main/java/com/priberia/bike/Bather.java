/*
 * Draws a decorative figure, a towel in one of seven colours with a stick person lying on it, both
 * turned by one random angle chosen at construction. The shapes are built once as offsets around
 * the origin. setPos places the towel polygon in game coordinates, and paint adds the current
 * position to the person's segments before projecting them through the View. setPos must run
 * before paint, since the placed towel exists only after it.
 */
package com.priberia.bike;

import com.priberia.Point;
import com.priberia.Vector2D;
import com.priberia.graphics.Color;
import com.priberia.graphics.DPolygon;
import com.priberia.graphics.Painter;
import com.priberia.graphics.View;

import java.util.LinkedList;
import java.util.List;

public class Bather extends Vehicle
{
	private static final Color[] colors = new Color[] {Color.RED, Color.BLUE, Color.GREEN, Color.LIGHT_GRAY, Color.ORANGE, Color.PINK, Color.WHITE};
	
	private DPolygon towelFrame;
	private DPolygon towelGame;
	private List<Point[]> personFrame;
	private Color color;
	
	public Bather()
	{
		super(null);
		
		personFrame = new LinkedList<Point[]>();
		// The angle is uniform in [-π, π), so each instance faces its own way.
		double angle = -Math.PI + Math.random() * Math.PI * 2d;
		// Math.random() stays below 1, so the index stays within 0 to 6.
		color = colors[(int)(colors.length * Math.random())];
		
		// the towel
		towelFrame = new DPolygon();
		towelFrame.addPoint(new Vector2D(-25, 40).rotateVector(angle).asPoint());
		towelFrame.addPoint(new Vector2D(-25, -40).rotateVector(angle).asPoint());
		towelFrame.addPoint(new Vector2D(25, -40).rotateVector(angle).asPoint());
		towelFrame.addPoint(new Vector2D(25, 40).rotateVector(angle).asPoint());
		
		// the person: torso
		personFrame.add(new Point[]{new Vector2D(0, 20).rotateVector(angle).asPoint(), new Vector2D(0, -8).rotateVector(angle).asPoint()});
		// the person: feet
		personFrame.add(new Point[]{new Vector2D(0, 20).rotateVector(angle).asPoint(), new Vector2D(-10, 0).rotateVector(angle).asPoint()});
		personFrame.add(new Point[]{new Vector2D(0, 20).rotateVector(angle).asPoint(), new Vector2D(10, 0).rotateVector(angle).asPoint()});
		// the person: arms
		personFrame.add(new Point[]{new Vector2D(0, 3).rotateVector(angle).asPoint(), new Vector2D(8, -18).rotateVector(angle).asPoint()});
		personFrame.add(new Point[]{new Vector2D(0, 3).rotateVector(angle).asPoint(), new Vector2D(-8, -18).rotateVector(angle).asPoint()});
	}
	
	@Override
	public boolean isDecorative()
	{
		return true;
	}

	@Override
	public void setPos(Point pos)
	{
		super.setPos(pos);
		// Rebuilt on every move from the unplaced towelFrame.
		towelGame = new DPolygon(towelFrame).translate(pos.x, pos.y);
	}

	@Override
	public boolean isOnFire()
	{
		return false;
	}

	@Override
	public void paint(Painter g)
	{
		View view = View.getInstance();
		Point point;
		
		g.setColor(color);
		g.fillDPolygon(towelGame.getProjectedPolygon());
		g.setColor(Color.BLACK);
		// Line width scales with the View zoom so the figure keeps its proportions.
		g.setLineWidth((float)(view.zoom * 2.0));
		
		for (Point[] op : personFrame)
		{
			Point p1 = view.pts(new Point(pos.x + op[0].x, pos.y + op[0].y));
			Point p2 = view.pts(new Point(pos.x + op[1].x, pos.y + op[1].y));
			g.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);
		}
		{
			// the head
			Point[] op = personFrame.get(0);
			point = view.pts(new Point(pos.x + op[1].x, pos.y + op[1].y));
			// The head radius is 5 game units scaled by zoom.
			double r = 5.0 * view.zoom;
			g.drawOval((int)(point.x - r), (int)(point.y - r), (int)(2d * r), (int)(2d * r));
		}
		
	}

}
