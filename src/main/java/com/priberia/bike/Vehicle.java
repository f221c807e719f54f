/*
 * Base type for objects that move over a Roadway, each holding its centre pos, per-tick motion mov
 * and size dim as mutable Points. update adds mov to pos once per tick and counts down any stun,
 * and getBoundingBox centres a box of size dim on pos for both intersects overloads. Subclasses
 * supply paint and isOnFire and may call paintFireball, which projects randomly jittered rings
 * around pos through the View singleton. The crashed, overtaken, decorative and jumpable flags are
 * only stored here.
 */
package com.priberia.bike;

import com.priberia.DRect;
import com.priberia.Point;
import com.priberia.graphics.Color;
import com.priberia.graphics.DPolygon;
import com.priberia.graphics.Painter;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.View;

public abstract class Vehicle { 
    public static final double TEXEL_TO_METER = 0.06;
    public static final double MILE_TO_METER = 1609.34;
    
    public static final  double HOUR_TO_SECOND = 3600.0;
    public static final  double SECOND_TO_TICK = 66.66666666666667;
    public static final  double MILE_LENGTH = 26822.333333333332;             // MILE_TO_METER / TEXEL_TO_METER
    public static final  double TEXELPERTICK_TO_MILEPERHOUR = 8.947767407757217; // HOUR_TO_SECOND * SECOND_TO_TICK / MILE_LENGTH

    protected ResourceReader reader;
    
    protected Roadway road; 
    
    protected double z = 0.0;                          
    protected double zMov = 0.0;
    
    protected boolean decorative = false;
    protected boolean jumpable = false;
    
    protected boolean overtaken = false;
    protected boolean crashed = false;
    protected long crashCounter = 0;
    
    protected Point pos = new Point(); //Pos is like the centre of mass of the char
    protected Point mov = new Point();
    protected Point dim = new Point();
    protected Color color;

    private int stunnedCounter = 0;
    private boolean visible = true;
    
    public Vehicle(ResourceReader reader) {
        this.reader = reader;
    }
    
    /**
     * Duplicate entries make a colour more likely: WHITE, LIGHT_GRAY and BLACK each fill two of
     * the 14 slots, so each has a 2 in 14 chance against 1 in 14 for the rest.
     */
    public void randomizeColor() {
        Color[] colors = new Color[]{
                Color.YELLOW, Color.WHITE, Color.WHITE,
                Color.BLUE, new Color(0, 0, 100),
                Color.LIGHT_GRAY, Color.DARK_GRAY,
                Color.RED, new Color(100, 0, 0),
                new Color(99,59,30), Color.LIGHT_GRAY,
                Color.BLACK, Color.BLACK, new Color(0,100,0)
            };
          this.color = colors[(int)( Math.random() * colors.length )];
    }
    
    public void setRoadway(Roadway road) {
        this.road = road; //set ref to roadway
    }
    
    public boolean isJumpable() {
        return jumpable;
    }
    
    public boolean isDecorative() {
        return decorative;
    } 
    
    public boolean isDecorativeVerticalRegular() {
        return false;
    } 
    
    public boolean isDecorativeHorizontalRegular() {
        return false;
    }
    
    public boolean hasBeenOvertaken() {
        return overtaken;
    }
    
    public void setHasBeenOvertaken(boolean overtaken) {
        this.overtaken = overtaken;
    }
    
    public boolean isCrashed() {
        return crashed;
    }
    
    public void uncrash() {
        crashed = false;
        crashCounter = 0;
    }
    
    public void crash() {
        crashed = true;
    }
    
    public void stun() {
        // update lowers this by one per call, so isStunned stays true for the next 10 updates;
        // stunning again resets it to 10 rather than adding.
        stunnedCounter = 10;
    }
    
    public boolean isStunned() {
        return stunnedCounter > 0;
    }
    
    public boolean intersects(Point pos) {
        DRect thisR = getBoundingBox();
        return thisR.contains(pos);
    }
    
    public boolean intersects(Vehicle vehicle) {
        DRect thisR = getBoundingBox();
        return thisR.intersects(vehicle.getBoundingBox());
    }
    
    public double distanceTo(Vehicle vehicle) {
        double xDiff = vehicle.pos.x - pos.x;
        double yDiff = vehicle.pos.y - pos.y;
        return Math.sqrt(xDiff*xDiff + yDiff*yDiff);
    }
    
    /**
     * Only the y component counts as speed, so sideways motion adds nothing; for example mov.y of
     * 2 texels per tick gives about 17.9 mph.
     */
    public double getMph() {
        return mov.y * TEXELPERTICK_TO_MILEPERHOUR;
    }
    
    public DRect getBoundingBox() {
        // Corners are pos minus and plus half of dim, so pos (100, 200) with dim (20, 40) gives
        // (90, 180) to (110, 220).
        return new DRect( pos.x - dim.x * 0.5, pos.y - dim.y * 0.5,
                          pos.x + dim.x * 0.5, pos.y + dim.y * 0.5 );
    }
    
    public Point getPos() {
        return pos;
    }
    
    public void setPos(Point pos) {
        // Stores the caller's Point itself, so later changes to that object move this vehicle;
        // setPos(x, y) writes into the current object instead.
        this.pos = pos;
    }
    
    public void setPos(double x, double y) {
        this.pos.x = x;
        this.pos.y = y;
    }
    
    public Point getMov() {
        return mov;
    }
    
    public void setMov(Point mov) {
        this.mov = mov;
    }
    
    public void setMov(double x, double y) {
        this.mov.x = x;
        this.mov.y = y;
    }
    
    public Point getDim() {
        return dim;
    }
    
    public void setDim(Point dim) {
        this.dim = dim;
    }
    
    public void update() {
        stunnedCounter = Math.max( 0, stunnedCounter - 1 );
        pos.x += mov.x;
        pos.y += mov.y;
    }
    
    public abstract void paint(Painter p);

    public void setVisible(boolean b) {
        visible = b;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public abstract boolean isOnFire();

    /**
     * Rings are filled from outermost to innermost so orange and red land on top of yellow; every
     * call draws new random points, which makes the fire flicker.
     */
    protected void paintFireball(Painter p, double scale) {
        DPolygon p1 = getPolygon(scale);
        DPolygon p2 = getPolygon(2 * scale / 3);
        DPolygon p3 = getPolygon(1 * scale / 3);
        p.setColor(255, 229, 0);
        p.fillDPolygon(p1);
        p.setColor(255, 114, 0);
        p.fillDPolygon(p2);
        p.setColor(255, 0, 0);
        p.fillDPolygon(p3);
    }
    
    /**
     * Angles step by a tenth of pi below 1.8 pi and each is kept with even odds, so the ring never
     * closes the full circle and each kept corner sits 0.5 to 1.5 times radius from pos.
     */
    private DPolygon getPolygon(double radius) {
        View view = View.getInstance();
        DPolygon poly = new DPolygon();
        for (double i = 0.0; i < Math.PI * 1.8; i += Math.PI/10) {
            if (Math.random() < 0.5) {
                double rad = radius * (0.5 + Math.random());
                
                // Subtracting up to four ticks of motion pushes each corner back against the
                // direction of travel, so the flame trails the vehicle.
                double x = pos.x + Math.sin(i)*rad - mov.x*4*Math.random();
                double y = pos.y - Math.cos(i)*rad - mov.y*4*Math.random();
                Point p = view.pts(new Point(x, y));
                poly.addPoint(p.x, p.y);
            }
        }
        return poly;
    }
}
