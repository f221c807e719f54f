/*
 * Draws a decorative light as a fixed amber rectangle 30 by 60 world units, centred on its
 * position and projected without any parallax. It reports regular spacing both vertically and
 * horizontally, never burns, and ignores colour randomisation so the amber stays.
 */
package com.priberia.bike;

import com.priberia.Point;
import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.graphics.View;

public class Light extends Vehicle {

    public Light() {
        super(null);
        color = new Color(223, 150, 19);
        decorative = true;
    }

    public void randomizeColor() {}

    public boolean isOnFire() {return false;}

    @Override
    public boolean isDecorativeVerticalRegular() {
        return true;
    }

    @Override
    public boolean isDecorativeHorizontalRegular() {
        return true;
    }

    @Override public void paint(Painter p) {
        View view = View.getInstance();

        Point pos = getPos();
        double left = pos.x - 15;
        double right = pos.x + 15;
        double top = pos.y + 30;
        double bottom = pos.y - 30;
        Point tl = view.pts(new Point(left, top));
        Point br = view.pts(new Point(right, bottom));

        p.setColor(color);

        p.fillRect((int)tl.x, (int)tl.y, (int)(br.x - tl.x), (int)(br.y - tl.y));
    }
}
