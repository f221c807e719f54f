/*
 * Maps game values to display colours: intensity 1 to 5 runs from blue through green, orange and
 * red, 0 gives black and anything else red; ranks 1 to 3 get their own colours, others a
 * four-component default.
 */
package com.priberia.bike;

import com.priberia.graphics.Color;

public class ColorScheme {

    private ColorScheme() {}

    public static Color getColor(int intensity) {
        return intensity == 1 ? new Color(0, 100, 150)
                : intensity == 2 ? new Color(0, 150, 0)
                : intensity == 3 ? new Color(225, 165, 0)
                : intensity == 4 ? new Color(255, 110, 0)
                : intensity == 5 ? Color.RED
                : intensity==0 ? Color.BLACK : Color.RED;
    }

    public static Color getRankColor(int rank) {
        return rank == 1 ? new Color(255, 176, 52)
                : rank == 2 ? new Color(160, 160, 160)
                : rank == 3 ? new Color(117, 45, 45)
                : new Color(100, 255, 255, 255);
    }
}
