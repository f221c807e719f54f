package com.priberia.bike;

import com.priberia.Dimension;
import com.priberia.Point;
import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.graphics.View;

/***
 * Handles the creation, display, and calculations for a roadway.
 */
public class Roadway {
    private int numLanes = 10;
    private int laneWidth = 72;
    private Color backColor = Color.GREEN;
    private Color treeColor = new Color(25, 127, 0);
    private int[] laneLines = new int[] {100, 60, 1, 80};
    
    
    public Roadway() {}
    /**
     * Colours are shared, but lane lines are copied so the two roadways never share the array.
     */
    public Roadway(Roadway roadway) {
        this.numLanes = roadway.numLanes;
        this.laneWidth = roadway.laneWidth;
        this.backColor = roadway.backColor;
        this.treeColor = roadway.treeColor;
        for(int i = 0; i < laneLines.length; i++) {
            laneLines[i] = roadway.laneLines[i];
        }
    }
    
    
    /**
     * Randomizes the background color of the roadway.
     */
    public void randomizeBackgroundColor() {
        // Three palettes, equally likely.
        int rand = (int)(Math.random() * 3);
        switch(rand) {
            case 0:
                backColor = Color.GREEN;
                treeColor = new Color(25, 127, 0);
                break;
            case 1:
                backColor = new Color(70, 70, 70);
                treeColor = new Color(40, 40, 40);
                break;
            case 2:
                backColor = new Color(229, 111, 43);
                treeColor = new Color(172, 84, 32);
                break;
        }
    }
    
    
    /**
     * Gets the color this roadway uses for trees.
     */
    public Color getTreeColor() {
        return treeColor;
    }
    
    
    /**
     * Gets the color this roadway uses for the background.
     */
    public Color getBackgroundColor() {
        return backColor;
    }
    
    
    /**
     * Sets the background color of the roadway.
     */
    public void setBackgroundColor(Color backgroundColor) {
        this.backColor = backgroundColor;
    }
    
    
    /**
     * Sets the tree color of the roadway.
     */
    public void setTreeColor(Color treeColor) {
        this.treeColor = treeColor;
    }
    
    
    /**
     * Changes the line configuration on the road.
     * @param laneLines {normalYellowLaneLineStrip, normalYellowLineSpace, crossPieceThickness, normalLineWhiteness}
     */
    public void setLaneLines(int[] laneLines) {
        // Order is dash length, gap, width, whiteness; paintLine uses the first three. Fewer than
        // four leaves the rest unchanged, and more than four throws.
        for(int i = 0; i < laneLines.length; i++) {
            this.laneLines[i] = laneLines[i];
        }
    }
    
    
    /**
     * Updates the Roadway. Actually not needed yet.
     */
    public void update() {}

    
    /**
     * Sets the number of lanes in the Roadway.
     */
    public void setNumLanes(int numLanes) {
        this.numLanes = numLanes;
    }

    
    /**
     * Gets the lane number that the car is in. Cars that are off the road
     * to the left or right get lane numbers beyond the road's lanes;
     * lane 0 is the centre divider.
     * @param x the x position of the car in question
     * @return  the lane the car is currently in.
     */
    public int getLane(double x) {
        // Lanes start 10 units out from the centre. With laneWidth 72, x = 50 gives lane 1 and x =
        // 90 gives lane 2. Truncation toward zero maps everything in the centre strip, such as x =
        // 5 or x = -5, to 0, and x = -50 to -1.
        return x > 0 ? (int)(1 + (x - 10) / laneWidth)
                : (int)(-1 + (10 + x) / laneWidth);
    }
    
    
    /**
     * Converts lane number into game position. This will work even if
     * the lane number exceeds the number of lanes or is less than 0.
     */
    public double getLanePos(int lane) {
        // Returns the lane centre. Lane 1 gives 46 and lane -1 gives -46.
        return lane > 0 ? 10 + laneWidth * (lane - 0.5d)
                : -10 + laneWidth * (lane + 0.5d);
    }

    
    /**
     * Checks to see if a vehicle is in the air while
     * attempting to jump a car.
     */
    public boolean intersectsJump(Vehicle vehicle) {
        Point pos = vehicle.getPos();
        Point dim = vehicle.getDim();
        // True when any part of the vehicle's width overlaps the centre strip between -10 and 10.
        return pos.x + dim.x * .5 > -10 && pos.x - dim.x * .5 < 10;
    }

    /**
     * Returns 0 for no wall hit, -1 for left hit and 1 for right hit.
     */
    public int intersectsWall(Vehicle vehicle) {
        Point pos = vehicle.getPos();
        Point dim = vehicle.getDim();
        // Outer edges sit at ±(numLanes * laneWidth + 10); 10 lanes of 72 give ±730.
        return pos.x + dim.x * .5 > numLanes * laneWidth + 10 ? 1
                : pos.x - dim.x * .5 < -(numLanes * laneWidth + 10) ? -1
                : 0;
    }
    
    
    /**
     * @return The number of lanes in the roadway.
     */
    public int getNumLanes() {
        return numLanes;
    }
    
    
    /**
     * @return The width of each lane in the roadway.
     */
    public int getLaneWidth() {
        return laneWidth;
    }
    

    /**
     * Paints the roadway
     * @param p
     * @param clip whether to limit painting to the first mile
     */
    public void paint(Painter p, boolean clip) {
        View view = View.getInstance();
        
        Dimension dim = view.getDimension();
        
        // One mile in game units; the same constant Player uses for distance.
        
        int topY2 = 0;
        if(clip) {
            // Clipping limits the fill to the screen rows between game y of one mile (top) and
            // game y 0 (bottom).
            topY2 = (int)Math.max(0, view.pts(new Point(0, Vehicle.MILE_LENGTH)).y);
        }
        
        int bottomY2 = (int)dim.height;
        if(clip) {
            bottomY2 = (int)Math.min(dim.height, view.pts(new Point(0, 0)).y);
        }
        
        int height2 = bottomY2 - topY2;
        
        // Paint the background base (e.g. trees)
        p.setColor(backColor);
        p.fillRect(0, topY2, (int)view.getDimension().width, height2);
        
        // Paint the lane background
        int whiteness = laneLines[3];
        p.setColor(new Color(whiteness, whiteness, whiteness));
        int leftX = (int)view.pts(new Point(-(laneWidth * numLanes + 10), 0)).x;
        int rightX = (int)view.pts(new Point(laneWidth * numLanes + 10, 0)).x;
        p.fillRect(leftX, topY2, rightX - leftX, height2);
        
        p.setColor(202, 204, 102);
        
        // Yellow centre pair at x = ±6. Zero spacing makes them solid.
        paintLine(p, clip, -6, 60, 0, 10);
        paintLine(p, clip, 6, 60, 0, 10);
        
        // Road edges: 100-unit dashes with 10-unit gaps, 10 units wide.
        paintLine(p, clip, -(laneWidth * numLanes + 10), 100, 10, 10);
        paintLine(p, clip, laneWidth * numLanes + 10, 100, 10, 10);
        
        p.setColor(Color.WHITE);

        // Starts at 1 and stops before numLanes because the centre and outer edges are drawn
        // above.
        for(int i = 1; i < numLanes; i++) {
            paintLine(p, clip, -(laneWidth * i + 10));
            paintLine(p, clip, laneWidth * i + 10);
        }

    }

    
    private void paintLine(Painter p, boolean clip, double x) {
        paintLine(p, clip, x, laneLines[0], laneLines[1], laneLines[2]);
    }
    
    
    /**
     * Paints a vertical line going up the road.
     * @param x
     * @param lineSize
     * @param lineSpacing
     * @param lineWidth
     */
    private void paintLine(Painter p, boolean clip, double x,
            double lineSize, double lineSpacing, double lineWidth)
    {
        View view = View.getInstance();
        Dimension viewSize = view.getDimension();
        
        
        // Game y grows upward. Starting one dash above the screen top draws the partly visible
        // dash.
        double topScreenGameY = view.stp(new Point()).y + lineSize;
        // align the first line to a multiple of lineSize so the dashes
        // stay in place while scrolling
        double firstGameY = topScreenGameY - (topScreenGameY % lineSize);
        // Game y at the bottom screen edge ends the loop.
        double yGameLimit = view.stp(new Point(0, viewSize.height)).y;

        // traverse the line vertical in steps of lineSize
        // and draw for areas of length lineSize - lineSpacing
        // from x - lineWidth / 2 to x + lineWidth / 2
        for(double gameY = firstGameY; gameY > yGameLimit; gameY -= lineSize) {
            // When clipped, dashes are drawn only between game y 50 and one mile.
            if(!clip || (!(gameY > Vehicle.MILE_LENGTH) && !(gameY < 50))) {
                Point sp1 = view.pts(new Point(x - 0.5 * lineWidth, gameY));
                Point sp2 = view.pts(new Point(0.5 * lineWidth + x, gameY - (lineSize - lineSpacing)));
                // At least 1 pixel wide so thin lines stay visible. The extra pixel of height
                // closes gaps between consecutive dashes.
                p.fillRect((int)sp1.x, (int)sp1.y, (int)Math.max(1, sp2.x - sp1.x), (int)(sp2.y - sp1.y + 1));
            }
        }
    }
}
