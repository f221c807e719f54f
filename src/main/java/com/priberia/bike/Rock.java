/*
 * Draws a decorative rock each frame as an irregular polygon of radius 100 around its position,
 * filled with its color and outlined at half brightness. The outline is rebuilt on every paint,
 * but it repeats for the same position because the pseudo-random test depends only on each point's
 * y.
 */
package com.priberia.bike;

import com.priberia.Point;
import com.priberia.graphics.DPolygon;
import com.priberia.graphics.Painter;
import com.priberia.graphics.View;

public class Rock extends Vehicle {
    public Rock() {
        super(null);
        decorative = true;
    }
    
    public void paint(Painter g) {
        double radius = 100;

        DPolygon poly = getPolygon(radius);
        g.setColor(color);
        g.fillDPolygon(poly);
        g.setColor(color.getScaled(.5));
        g.drawDPolygon(poly);
    }
    
    public boolean isOnFire() {
        return false;
    }
    
    public void randomizeColor() {
    }
    
    // deterministic pseudo-random value in [0, 1) derived from the seed
    private double rand(double seed) {
        // For a negative seed, Java's % returns a negative value, which is always below 0.5.
        return seed * 113.3754 % 1;
    }
    
    private DPolygon getPolygon(double radius) {
        View view = View.getInstance();

        DPolygon poly = new DPolygon();
        // walk around the circle, keeping only some of the points
        // to give the rock an irregular outline
        for(double i = 0; i < Math.PI * 1.8; i += Math.PI / 10) {
            double x = pos.x + Math.sin(i) * radius;
            double y = pos.y - Math.cos(i) * radius;
            if(rand(y) < .5) {
                // Points are converted to screen coordinates here, so the polygon is passed
                // straight to the painter.
                Point p = view.pts(new Point(x, y));
                poly.addPoint(p.x, p.y);
            }
        }
        return poly;
    }
}
