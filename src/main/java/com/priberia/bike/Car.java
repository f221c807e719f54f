/*
 * Simulates one traffic car on a multi-lane road that it shares with the vehicles in the others
 * list. Each update sets speed from the current lane, sometimes tries a random lane change and
 * reacts to burning vehicles. It crashes, earning the player 10 dollars, when one is within 50
 * units or touching. Otherwise it swerves from one ahead in its lane. Steering is indirect:
 * changeLane and setPos only set wantedX, and update moves the car one unit sideways per update
 * toward it. paint draws the body, an optional image, a jump ramp, crash darkening and a growing
 * fireball.
 */
package com.priberia.bike;

import com.priberia.Point;
import com.priberia.graphics.DPolygon;
import com.priberia.graphics.Image;
import com.priberia.graphics.Painter;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.View;

import java.util.List;

public class Car extends Vehicle {
    /**
     * Loaded once by the first car built and shared by every car; if loading throws, it stays null
     * and paint skips the image.
     */
    private static Image carImage = null;
    private double speed = 10.0;
    private List<Vehicle> others = null;
    private double laneChanging = 0.0;
    private double wantedX = 0.0;
    private Parameters params;

    public Car(ResourceReader reader, Parameters parameters, Roadway road, List<Vehicle> others) {
        super(reader);
        if (carImage == null)
            try {
                carImage = reader.readImage("car.png");
            } catch(Exception e) {
                e.printStackTrace();
            }
        params = parameters;
        this.others = others;
        this.road = road;
        super.setDim(new Point(60.0, 90.0));
        z = 0.01;
        randomizeColor();
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setPos(Point pos) {
        super.setPos(pos);
        // Snaps the steering target to the centre of whatever lane the new position falls in.
        setWantedX(road.getLane(this.pos.x));
    }

    private void setWantedX(int lane) {
        // Target is the lane centre plus a random offset in [-3, 3), so cars in one lane do not
        // line up exactly.
        wantedX = road.getLanePos(lane) - 3 + Math.random()*6;
    }

    /**
     * Chance per update of attempting a lane change to a random side.
     */
    public void setLaneChanging(double prob) {
        laneChanging = prob;
    }

    /**
     * A crashed car counts as burning, so other cars nearby crash into it in turn.
     */
    public boolean isOnFire() {
        return isCrashed();
    }

    public void update() {

        // The explosion plays only on the first update after crashing, since the counter increases
        // afterwards.
        if (crashed) {
            if (crashCounter == 0)
                reader.playSound("explosion.wav");
            crashCounter++;
        }

        int lane = road.getLane(pos.x);

        // Lane -1 gives 10, lane -3 gives 8, and far lanes bottom out at 1; positive lanes run the
        // other way at 30%, e.g. lane 2 gives -2.7.
        speed = Math.max(1, 10 - (Math.abs(lane)-1));
        if (lane > 0)
            speed *= -0.3;

        if (Math.random() < laneChanging)
            changeLane(Math.random() < 0.5);

        // Cached so that once this car crashes inside the loop, later burning vehicles take the
        // already-burning branch.
        boolean thisOnFire = isOnFire();
        for (Vehicle vehicle : others) {
            if (vehicle == this)
                continue;
            if (vehicle.isOnFire()) {
                if (!thisOnFire) {
                    // Crashing adds 10 to the shared dollars, once per car because thisOnFire then
                    // blocks this branch.
                    if (vehicle.distanceTo(this) < 50 || vehicle.intersects(this)) {
                        crash();
                        params.dollars += 10;
                        thisOnFire = true;
                    } else {
                        int vLane = road.getLane(vehicle.pos.x);
                        // A burning vehicle less than 150 units ahead in the same lane triggers a
                        // swerve to a random side, falling back to the other side if refused.
                        if (vLane == lane && vehicle.pos.y > pos.y && vehicle.pos.y - pos.y < 150) {
                            boolean tryLeft;
                            if (Math.random() < 0.5)
                                tryLeft = true;
                            else
                                tryLeft = false;
                            if (!changeLane(tryLeft))
                                changeLane(!tryLeft);
                        }
                    }
                } else {
                    if (vehicle.intersects(this)) {
                        // When this burning car overlaps another burning one and is behind it in
                        // its own direction of travel, it takes the other's y speed
                        // (sign-adjusted), so it stops pushing into it.
                        if ((pos.y < vehicle.pos.y) == (mov.y > 0)) {
                            mov.y = vehicle.mov.y * (mov.y > 0 ? 1 : -1);
                        }
                    }
                }
            }
        }

        // A dead band of 1 unit stops jitter: with wantedX 100, pos.x 102.5 steers left (-1), and
        // pos.x 100.5 goes straight.
        int lr = 0;
        if (wantedX < pos.x-1)
            lr = -1;
        if (wantedX > pos.x+1)
            lr = 1;

        // Crashed cars coast, keeping 90% of sideways and 98.5% of forward motion each update.
        if (!isCrashed())
            setMov(new Point(lr, speed));
        else
            setMov(new Point(mov.x * 0.9, mov.y * 0.985));

        super.update();
    }

    /**
     * Returns true only if a neighbouring lane was chosen and no vehicle there is too close in
     * time; the move itself happens later through wantedX.
     */
    public boolean changeLane(boolean tryLeft) {
        int lane = road.getLane(pos.x);

        boolean changeLeft = true;

        // Refuses to move past the outermost lanes on either side.
        if (lane <= -road.getNumLanes() && tryLeft)
            return false;
        if (lane >= road.getNumLanes() && !tryLeft)
            return false;

        // Decide which neighbouring lane may be checked; in the outermost left lanes it stays the left one
        if (lane > -road.getNumLanes() && lane < -1)
            changeLeft = tryLeft;
        // Lanes -1 and 1 can only move outward, away from the opposite direction of travel.
        if (lane == -1)
            changeLeft = true;
        if (lane == 1)
            changeLeft = false;
        if (lane < road.getNumLanes() && lane > 1)
            changeLeft = tryLeft;
        // From lane 3 on only the lane to the left is checked
        if (lane >= 3)
            changeLeft = true;

        // If the side allowed by the rules above is not the one asked for, no change is made.
        if (changeLeft != tryLeft)
            return false;

        //check if we would sufficiently miss vehicles in the new direction
        for (Vehicle vehicle : others) {
            if (vehicle != this) {
                if ((changeLeft && road.getLane(vehicle.getPos().x) == lane - 1) || (!changeLeft && road.getLane(vehicle.getPos().x) == lane + 1)) {
                    // Positive when this car moves faster along y than the other one.
                    double speedDiff = this.mov.y - vehicle.getMov().y;

                    double distDiff;
                    // Gap along y between the two bodies' edges, zero if they overlap; signed by
                    // which one is ahead.
                    if ((vehicle.getPos().y - vehicle.getDim().y * 0.5 < pos.y + dim.y * 0.5) && (vehicle.getPos().y + vehicle.getDim().y * 0.5 > pos.y - dim.y * 0.5))
                        distDiff = 0;
                    else if (vehicle.getPos().y > pos.y)
                        distDiff = (vehicle.getPos().y - vehicle.getDim().y * 0.5) - (pos.y + dim.y * 0.5);
                    else
                        distDiff = (vehicle.getPos().y + vehicle.getDim().y * 0.5) - (pos.y - dim.y * 0.5);
                    // Example: this at y 0, other at y 200, both 90 long, gives a gap of 110; with
                    // speeds 10 and 3 the time is about 15.7, refused if below half the lane
                    // width.
                    double time = distDiff / speedDiff;
                    if (time >= 0 && time < road.getLaneWidth() * 0.5)
                        return false;
                }
            }
        }

        // Steers toward the centre of the chosen neighbour lane with the same random offset as
        // setWantedX.
        wantedX = road.getLanePos(lane + (changeLeft ? -1 : 1)) - 3 + Math.random() * 6;
        return true;
    }

    public void paint(Painter p) {

        View view = View.getInstance();

        // Screen position of the body's top-left corner; world y grows upward, so the top is pos.y
        // plus half the length.
        Point tl = view.pts(new Point(pos.x - dim.x*0.5, pos.y + dim.y*0.5));

        double zoom = View.getInstance().getZoom();

        int width = (int)(dim.x * zoom);
        int height = (int)(dim.y * zoom);

        if (crashed)
            p.setColor(color.getScaled(0.3));
        else
            p.setColor(color);
        // Three stacked rectangles form a narrowed nose at the top when moving forward and at the
        // bottom when moving backward.
        if (mov.y >= 0) {
            p.fillRect((int)tl.x, (int)(tl.y+height*0.12), width, (int)(height*0.88));
            p.fillRect((int)(tl.x+height*0.07), (int)(tl.y+height*0.05), (int)(width-height*0.14), (int)(height*0.1));
            p.fillRect((int)(tl.x+height*0.18), (int)tl.y, (int)(width-height*0.36), (int)(height*0.1));
        } else {
            p.fillRect((int)tl.x, (int)tl.y, width, (int)(height*0.88));
            p.fillRect((int)(tl.x+height*0.07), (int)(tl.y+height*0.85), (int)(width-height*0.14), (int)(height*0.1));
            p.fillRect((int)(tl.x+height*0.18), (int)(tl.y+height*0.9), (int)(width-height*0.36), (int)(height*0.1));
        }
        // A negative height with a shifted origin draws the image upside down for cars moving
        // backward.
        if (carImage != null)
            p.drawImage(carImage, (int)tl.x, (int)tl.y+(mov.y < 0 ? height : 0), width, mov.y < 0 ? -height : height);

        // Jumpable cars moving forward get a lighter deck and two grey ramp sides drawn over them.
        if (mov.y >= 0 && jumpable) {
            p.setColor(color.getScaled(0.8));
            p.fillRect((int)(tl.x-width*0.05), (int)(tl.y+height*0.4), (int)(width*1.1), (int)(height*0.6));

            double spr = 4 * zoom;

            p.setColor(100, 100, 100);
            DPolygon poly =
                    new DPolygon(new double[]{tl.x+width*0.1-spr, tl.x+width*0.1, tl.x+width*0.47, tl.x+width*0.47},
                            new double[]{tl.y+height*0.05, tl.y+height*1.05, tl.y+height*1.05, tl.y+height*0.05}, 4);
            p.fillDPolygon(poly);
            DPolygon poly2 =
                    new DPolygon(new double[]{tl.x+width*0.53, tl.x+width*0.53, tl.x+width*0.9, tl.x+width*0.9+spr},
                            new double[]{tl.y+height*0.05, tl.y+height*1.05, tl.y+height*1.05, tl.y+height*0.05}, 4);
            p.fillDPolygon(poly2);
            p.setColor(110, 110, 110);
            p.fillRect((int)(tl.x+width*0.10-spr), (int)(tl.y-height*0.05), (int)(width*0.37+spr+0.5), (int)(height*0.1+1));
            p.fillRect((int)(tl.x+width*0.53), (int)(tl.y-height*0.05), (int)(width*0.37+spr+0.5), (int)(height*0.1+1));
        }
        if (crashed) {
            p.setColor(100, 0, 0, 0);
            p.fillRect((int)(tl.x+5*zoom), (int)(tl.y+15*zoom), (int)(width-5*zoom), (int)(height-15*zoom));
        }
        // The fireball is drawn for crash counters 0 through 12 and grows from size 30 to 78.
        if (isOnFire() && crashCounter <= 12.5) {
            paintFireball(p, crashCounter*4+30);
        }

    }
}
