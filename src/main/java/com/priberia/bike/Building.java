/*
 * Draws a decorative pseudo-3D block whose base is a rectangle around its position, reaching 500
 * units away from x = 0 and 80 units toward it, and 400 units tall. The roof is the base with each
 * corner pushed along the vector from the view's scrolling point, scaled by a random height
 * factor, so the roof shifts as the view scrolls. paint fills the side walls that face the
 * scrolling point in darker shades of the colour, then covers them with the roof at full colour.
 * Shiny buildings get a random colour and drift slightly in colour on every paint.
 */
package com.priberia.bike;

import com.priberia.Point;
import com.priberia.graphics.Color;
import com.priberia.graphics.DPolygon;
import com.priberia.graphics.Painter;
import com.priberia.graphics.View;

public class Building extends Vehicle {

    /**
     * When true, the constructor picks a random colour and each paint nudges it.
     */
    private boolean shiny = false;
    private Color color;
    /**
     * Roof offset factor in [0.1, 0.2): a corner 100 units from the scrolling point gets a roof
     * corner offset by 10 to 20 units.
     */
    private double height;

    public Building(Color color) {
        super(null);
        this.color = color;
        decorative = true;
        height = Math.random() * 0.1 + 0.1;
    }

    public Building(boolean shiny) {
        super(null);
        this.shiny = shiny;
        decorative = true;
        randomizeColor();
        height = Math.random() * 0.1 + 0.1;
    }

    public Building() {
        this(new Color(100, 100, 100));
    }

    /**
     * Has no effect unless shiny is set; each channel falls in 0..254 because the random value is
     * truncated.
     */
    public void randomizeColor() {
        if (shiny) {
            int r = (int)(Math.random()*255f);
            int g = (int)(Math.random()*255f);
            int b = (int)(Math.random()*255f);
            color = new Color(r, g, b);
        }
    }

    public boolean isOnFire() {return false;}

    @Override public void paint(Painter p) {
        if (shiny)
            jitterColor();

        View view = View.getInstance();

        Point pos = getPos();

        // A building left of x = 0 extends far to the left (pos.x-500 .. pos.x+80); one on the
        // right extends far to the right (pos.x-80 .. pos.x+500).
        double left, right;
        if (pos.x < 0) {
            left = pos.x-500;
        } else {
            left = pos.x-80;
        }
        if (pos.x < 0) {
            right = pos.x+80;
        } else {
            right = pos.x + 500;
        }

        double top = pos.y + 200;
        double bottom = pos.y - 200;


        // Corner order matters below: 0 = (left, top), 1 = (left, bottom), 2 = (right, bottom), 3
        // = (right, top).
        DPolygon bottomPoly =
                new DPolygon(new double[]{left, left, right, right},
                        new double[]{top, bottom, bottom, top}, 4);
        // Each roof corner is its base corner plus getVectorTo from the scrolling point, scaled by
        // height.
        Point topTL = new Point(left, top)
                .addVector(view.scrolling.getVectorTo(new Point(left, top)).scaleBy(height));
        Point topBL = new Point(left, bottom)
                .addVector(view.scrolling.getVectorTo(new Point(left, bottom)).scaleBy(height));
        Point topBR = new Point(right, bottom)
                .addVector(view.scrolling.getVectorTo(new Point(right, bottom)).scaleBy(height));
        Point topTR = new Point(right, top)
                .addVector(view.scrolling.getVectorTo(new Point(right, top)).scaleBy(height));
        DPolygon topPoly =
                new DPolygon(
                        new double[]{topTL.x, topBL.x, topBR.x, topTR.x},
                        new double[]{topTL.y, topBL.y, topBR.y, topTR.y}, 4);

        // Walls
        if (pos.x < 0) {
            // Only the wall facing x = 0 is drawn: the right wall (corners 3 and 2) for buildings
            // on the left, the left wall for those on the right.
            DPolygon rightWall = new DPolygon();
            rightWall.addPoint(new Point(bottomPoly.xpoints[3], bottomPoly.ypoints[3]));
            rightWall.addPoint(topTR);
            rightWall.addPoint(topBR);
            rightWall.addPoint(new Point(bottomPoly.xpoints[2], bottomPoly.ypoints[2]));
            p.setColor(color.getScaled(0.6));
            p.fillDPolygon(rightWall.getProjectedPolygon());
        } else {
            DPolygon leftWall = new DPolygon();
            leftWall.addPoint(new Point(bottomPoly.xpoints[1], bottomPoly.ypoints[1]));
            leftWall.addPoint(topBL);
            leftWall.addPoint(topTL);
            leftWall.addPoint(new Point(bottomPoly.xpoints[0], bottomPoly.ypoints[0]));
            p.setColor(color.getScaled(0.4));
            p.fillDPolygon(leftWall.getProjectedPolygon());
        }
        // The south face shows when the whole base lies above the scrolling point and the north
        // face when it lies below; if the scrolling y is within the base, neither is drawn.
        if (bottom > view.scrolling.y) {
            DPolygon bottomWall = new DPolygon();
            bottomWall.addPoint(new Point(bottomPoly.xpoints[2], bottomPoly.ypoints[2]));
            bottomWall.addPoint(topBR);
            bottomWall.addPoint(topBL);
            bottomWall.addPoint(new Point(bottomPoly.xpoints[1], bottomPoly.ypoints[1]));
            p.setColor(color.getScaled(0.2));
            p.fillDPolygon(bottomWall.getProjectedPolygon());
        } else if (top < view.scrolling.y) {
            DPolygon topWall = new DPolygon();
            topWall.addPoint(new Point(bottomPoly.xpoints[0], bottomPoly.ypoints[0]));
            topWall.addPoint(topTL);
            topWall.addPoint(topTR);
            topWall.addPoint(new Point(bottomPoly.xpoints[3], bottomPoly.ypoints[3]));
            p.setColor(color.getScaled(0.8));
            p.fillDPolygon(topWall.getProjectedPolygon());
        }
        // Roof
        p.setColor(color);
        // Filled last so it covers any wall area that overlaps the roof.
        p.fillDPolygon(topPoly.getProjectedPolygon());
    }

    /**
     * Moves each channel by a uniform amount in [-10, 10) and clamps it to 0..255, so repeated
     * paints make the colour drift randomly.
     */
    private void jitterColor() {
        int r = (int)Math.max(0.0, Math.min(255.0, color.r - 10 + Math.random()*20));
        int g = (int)Math.max(0.0, Math.min(255.0, color.g - 10 + Math.random()*20));
        int b = (int)Math.max(0.0, Math.min(255.0, color.b - 10 + Math.random()*20));
        color = new Color(r, g, b);
    }

}
