/*
 * Draws a decorative white plane silhouette at the vehicle's position and never reports being on
 * fire. The outline is built lazily inside paint from a fixed 18-point shape, randomly scaled and
 * possibly mirrored, then reused on later frames. setPos discards it, so the next paint after a
 * move builds a new outline with a fresh size and facing.
 */
package com.priberia.bike;

import com.priberia.Point;
import com.priberia.graphics.DPolygon;
import com.priberia.graphics.Painter;

public class Plane extends Vehicle {
    private DPolygon polyCache = null;
    
    public Plane() {
        super(null);
        decorative = true;
    }
    
    public boolean isOnFire() {
        return false;
    }
    
    public boolean isDecorativeVerticalRegular() {
        return true;
    }
    
    public void setPos(Point pos) {
        super.setPos(pos);
        polyCache = null;
    }

    /**
     * Paints the plane. The outline is built once, at a random size and
     * facing, and cached until the position changes.
     * @param p
     */
    public void paint(Painter p) {
        Point pos = getPos();
        
        if(polyCache == null) {
            polyCache = new DPolygon();
            polyCache.addPoint(-100, 0);
            polyCache.addPoint(-140, 50);
            polyCache.addPoint(-100, 50);
            polyCache.addPoint(-70, 20);
            polyCache.addPoint(-30, 20);
            polyCache.addPoint(-50, 110);
            polyCache.addPoint(-20, 110);
            polyCache.addPoint(30, 20);
            polyCache.addPoint(100, 20);
            polyCache.addPoint(110, 0);
            polyCache.addPoint(100, -20);
            polyCache.addPoint(30, -20);
            polyCache.addPoint(-20, -110);
            polyCache.addPoint(-50, -110);
            polyCache.addPoint(-30, -20);
            polyCache.addPoint(-70, -20);
            polyCache.addPoint(-100, -50);
            polyCache.addPoint(-140, -50);
            // The scale falls in [1, 3).
            double scale = 1 + Math.random() * 2;
            // A negative factor mirrors the outline horizontally, so the nose points either way.
            polyCache = polyCache.getScaledCopy((Math.random() < 0.5 ? -1 : 1) * scale);
            // Pushes a larger outline further from x = 0 so it doesn't spread inward; for example,
            // scale 2 at pos.x 50 moves right by 150, while pos.x 0 moves left.
            polyCache.translate(pos.x + (scale - 1) * 100 * (pos.x > 0 ? 1 : -1), pos.y);
        }

        p.setColor(255, 255, 255);
        // The cached outline is in game coordinates and is projected to the screen on each paint.
        p.fillDPolygon(polyCache.getProjectedPolygon());
    }
}
