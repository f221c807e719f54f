/*
 * Decorative wave crest drawn as an outline around its position; it needs no ResourceReader and is
 * never on fire. paint builds the world-space outline once and reuses it, projecting it again on
 * every draw.
 */
package com.priberia.bike;

import com.priberia.Point;
import com.priberia.graphics.Color;
import com.priberia.graphics.DPolygon;
import com.priberia.graphics.Painter;

public class Wave extends Vehicle {
    private DPolygon polyCache = null;
    private Color color;
    
    public Wave() {
        this(new Color(0,0,150));
    }
    
    public Wave(Color color) { 
        super(null); 
        this.color = color;
        decorative = true;
    }
    
    public boolean isOnFire() {
    	return false;
    }
    
    /**
     * Replacing the position object drops the cached outline so the next paint rebuilds it at the
     * new place.
     */
    public void setPos(Point pos) {
        super.setPos(pos);
        polyCache = null;
    }
    
    public void paint(Painter p) {
        if (polyCache == null) {
            polyCache = new DPolygon();
            Point pos = getPos();
            // The eight corners run out along a V from x-50 to x+50 and back over the same points,
            // so the outline draws as an open chevron 25 deep with no closing edge.
            polyCache.addPoint( pos.x - 50, pos.y      );
            polyCache.addPoint( pos.x - 25, pos.y + 10 );
            polyCache.addPoint( pos.x + 0,  pos.y + 25 );
            polyCache.addPoint( pos.x + 25, pos.y + 10 );
            polyCache.addPoint( pos.x + 50, pos.y      );
            polyCache.addPoint( pos.x + 25, pos.y + 10 );
            polyCache.addPoint( pos.x + 0,  pos.y + 25 );
            polyCache.addPoint( pos.x - 25, pos.y + 10 ); 
        }
        p.setColor(color);
        p.drawDPolygon(polyCache.getProjectedPolygon());
    }
}
