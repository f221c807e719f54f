/*
 * Simulates and draws the player's motorbike, whose performance comes from the class values in
 * BikeParameters. addMov applies steering input, scaled by agility and damped while airborne or
 * crashed. update counts crash frames, plays screech and explosion sounds, and runs jumps through
 * z and zMov with gravity and a bounce on hard landings. paint draws the body, a blue boost flame
 * on frames where boost was spent, two wheels flying off after a crash and a fireball. The others
 * list is stored but not used within the code shown here.
 */
package com.priberia.bike;

import com.priberia.Dimension;
import com.priberia.Point;
import com.priberia.graphics.Color;
import com.priberia.graphics.DPolygon;
import com.priberia.graphics.Painter;
import com.priberia.graphics.ResourceReader;
import com.priberia.graphics.View;

import java.util.List;

public class Motorbike extends Vehicle {

    private double boost = 1.0;
    private Point wheelMov = new Point();
    private Point wheelPos = new Point();
    private Point wheelMov2 = new Point();
    private Point wheelPos2 = new Point();
    private boolean usingBoost = false;
    /**
     * Crash frames before the bike bursts into flames; isOnFire becomes true and the explosion
     * plays at this count.
     */
    private int fireballCount = 80;
    private List<Vehicle> others;
    private BikeParameters params;

    public Motorbike(ResourceReader reader, Roadway road, List<Vehicle> others, BikeParameters params) {
        super(reader);
        this.road = road;
        this.others = others;
        super.setDim(new Point(10.0, 30.0));
        this.params = params;
    }

    public void setBikeParameters(BikeParameters params) {
        this.params = params;
    }

    public int getPowerClass() { return params.bikePowerClass; }

    /**
     * Class 1 gives 0.025 and each class adds 0.0025, so class 5 gives 0.035.
     */
    public double getPower() { return 0.025 + 0.0025*(params.bikePowerClass-1); }

    public double getBoostPowerClass() { return params.bikeBoostPowerClass; }

    public double getBoost() { return boost; }

    public void setBoost(double boost) {
        // Any decrease from a positive level marks boost as used; paint draws the flame and then
        // clears the flag.
        if (this.boost > 0 && this.boost > boost)
            usingBoost = true;
        this.boost = Math.max(0, Math.min(1, boost));
    }

    public void addBoost(double delta) {
        setBoost(this.boost + delta);
    }

    // Boost should last 400 time units if used continuously from full.
    public double getBoostUse() { return 0.0025; }

    /**
     * Class 2 gives 0.08.
     */
    public double getBrakeForce() {
        return 0.07 + params.bikeBrakesClass*0.005;
    }

    /**
     * Class 3 gives 1.46.
     */
    public double getBoostPower() {
        return 1.25 + params.bikeBoostPowerClass*0.070;
    }

    public double getStrengthSideQuotient() { return 0.1; }

    /**
     * Class 2 gives 40.
     */
    public double getStrengthClosingSpeedQuotient() { return 30 + params.bikeStrengthClass*5; }

    public void addMov(double addX, double addY) {

        // Input is ignored during the low part of a jump, 0 < z < 0.6, which includes the 0.01 set
        // at take-off and after a bounce.
        if (z > 0 && z < 0.6)
            return;

        // Only sideways input is scaled: agility class 2 gives 0.5, class 5 gives 1.0.
        double agilityPerUnit = (params.bikeAgilityClass+1)/6.0;
        addX *= agilityPerUnit;

        // A crashed bike takes 1% of sideways input and no forward input; an airborne one above z
        // 0.6 takes 20% of both.
        if (crashed) {
            mov.x += addX * 0.01;
            mov.y += addY * 0.0;
        } else {
            if (z <= 0) {
                mov.x += addX;
                mov.y += addY;
            } else {
                mov.x += addX*0.2;
                mov.y += addY*0.2;
            }
        }

        // Forward speed never goes negative, so braking cannot make the bike reverse.
        mov.y = Math.max(0, mov.y);
    }

    public boolean isOnFire() {
        return crashCounter >= fireballCount;
    }

    public void update() {

        // Screech plays on the first crashed update; afterwards the bike loses 0.5% of its speed
        // per update.
        if (crashed) {
            if (crashCounter == 0)
                reader.playSound("screech.wav");
            crashCounter++;
            if (crashCounter == fireballCount)
                reader.playSound("explosion.wav");

            double slowdown = 0.995;
            mov.x *= slowdown;
            mov.y *= slowdown;
        }

        if (z <= 0) {
            // A take-off needs contact with a jump and a sideways speed above 1.
            if (road.intersectsJump(this) && Math.abs(mov.x) > 1) {
                z = 0.01;
                zMov = 0.1;
            }
        } else {
            // Gravity is 0.01 per update, and 0.008 while above z = 1.
            zMov -= z > 1 ? 0.008 : 0.01;
            z += zMov;
            if (z <= 0) {
                // A hard landing bounces back at 16% of the impact speed, e.g. zMov -0.15 becomes
                // 0.024; gentler landings stop at ground level.
                if (zMov < -0.11) {
                    reader.playSound("slam.wav");
                    z = 0.01;
                    zMov = -zMov * 0.16;
                } else {
                    z = 0;
                    zMov = 0;
                }
            }
        }
        super.update();
    }

    public void crash() {
        super.crash();

    }

    public void paint(Painter p) {

        // The bike is drawn 10% larger per unit of height.
        double pDimX = dim.x * (1 + z*0.1);
        double pDimY = dim.y * (1 + z*0.1);

        Point tl = View.getInstance().pts(new Point(pos.x - 0.5*pDimX, pos.y + 0.5*pDimY));

        double zoom = View.getInstance().getZoom();

        p.setColor(Color.BLACK);
        p.fillRect((int)tl.x, (int)tl.y, (int)(pDimX*zoom), (int)(pDimY*zoom));
        // A thin crossbar twice the body width sits a fifth of the way down, never less than 1
        // pixel thick.
        p.fillRect((int)(tl.x-0.5 * pDimX*zoom), (int)(tl.y+0.2*pDimY*zoom), (int)(2 * pDimX*zoom + 1), Math.max(1, (int)(0.06*pDimY*zoom)));

        if (usingBoost)
            paintBoost(p);

        // At crash count 50 the first wheel copies the bike's position and motion, and at 80 the
        // second does; they then move on their own.
        if (crashCounter >= 50) {
            if (crashCounter == 50) {
                wheelMov = new Point(mov.x, mov.y);
                wheelPos = new Point(pos.x, pos.y);
            }
            if (crashCounter == 80) {
                wheelMov2 = new Point(mov.x, mov.y);
                wheelPos2 = new Point(pos.x, pos.y);
            }
            // Wheels slow by 1% and advance once per paint call, so their motion follows the paint
            // rate.
            double slowdown = 0.99;
            wheelMov.x *= slowdown;
            wheelMov.y *= slowdown;
            wheelPos.x += wheelMov.x;
            wheelPos.y += wheelMov.y;
            wheelMov2.x *= slowdown;
            wheelMov2.y *= slowdown;
            wheelPos2.x += wheelMov2.x;
            wheelPos2.y += wheelMov2.y;
            p.setColor(Color.BLACK);
            Point p2 = View.getInstance().pts(wheelPos);
            p.fillRect((int)p2.x, (int)p2.y, 6, 8);
            Point p3 = View.getInstance().pts(wheelPos2);
            // The second wheel is only drawn once it has been launched at 80.
            if (crashCounter >= 80)
                p.fillRect((int)p3.x, (int)p3.y, 6, 8);
        }

        if (isOnFire()) {
            paintFireball(p, 30);
        }

        // Reset so the flame shows only when setBoost lowered the boost since the last paint.
        usingBoost = false;
    }

    private void paintBoost(Painter p) {
        View view = View.getInstance();
        Dimension dim = view.getDimension();

        // The scale comes from the view width relative to 800, and the flame grows 80% per unit of
        // height.
        double zoom = (dim.width / 800.0);

        double pDimX = this.dim.x * (1 + z*0.8) * zoom;
        double pDimY = this.dim.y * (1 + z*0.8) * zoom;

        Point tl = View.getInstance().pts(new Point(pos.x - 0.5*pDimX, pos.y + 0.5*pDimY));

        // Five-point flame below the bike with random offsets on each frame so that it flickers.
        DPolygon p1 = new DPolygon();
        p1.addPoint((int)(tl.x + 0.4*pDimX), (int)(tl.y+0.7*pDimY));
        p1.addPoint((int)(tl.x + 0.6*pDimX + Math.random()*pDimX*0.2), (int)(tl.y+pDimY+0.2*pDimY + Math.random()*pDimY*0.2));
        p1.addPoint((int)(tl.x + 0.25*pDimX), (int)(tl.y+pDimY+0.2*pDimY + Math.random()*pDimY*0.4));
        p1.addPoint((int)(tl.x + 0.0*pDimX + -Math.random()*pDimX*0.2), (int)(tl.y+pDimY+0.2*pDimY + Math.random()*pDimY*0.2));
        p1.addPoint((int)(tl.x + 0.2*pDimX), (int)(tl.y+0.7*pDimY));
        p.setColor(Color.BLUE);
        p.fillDPolygon(p1);
    }
}
