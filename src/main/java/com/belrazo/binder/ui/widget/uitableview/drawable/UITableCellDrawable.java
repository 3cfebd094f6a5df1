/*
 * Builds a two-state background for a table cell, one look for the normal state and one for the
 * pressed state. Each look is a rectangle filled with a top-to-bottom gradient and edged by a
 * 1-pixel stroke. The two top corners share one radius and the two bottom corners share another,
 * so rows at the top or bottom of a group can be rounded on one side only.
 */
package com.belrazo.binder.ui.widget.uitableview.drawable;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class UITableCellDrawable extends StateListDrawable {
    public UITableCellDrawable(float topLeftRightCorner,
                               float bottomLeftRightCorner,
                               int[] normalGradientColors,
                               int[] pressedGradientColors,
                               int strokeColor) {
        // The non-pressed entry is added first. A StateListDrawable uses the first entry that
        // matches, and an entry that requires the cell not to be pressed fails while it is
        // pressed, so the pressed gradient is picked then.
        addState(new int[]{-android.R.attr.state_pressed},
            createGradient(topLeftRightCorner, bottomLeftRightCorner, normalGradientColors, strokeColor));
        addState(new int[]{android.R.attr.state_pressed}, createGradient(topLeftRightCorner,
            bottomLeftRightCorner, pressedGradientColors, strokeColor));
    }

    /**
     * The radii are in pixels. For example, (8, 0) rounds only the top corners, (0, 8) only the
     * bottom, and (8, 8) all four.
     */
    private float[] cornerRadii(float topLeftRightCorner, float bottomLeftRightCorner) {
        //  (x, y) pairs: top left, top right, bottom right, bottom left
        return new float[]{topLeftRightCorner,
            topLeftRightCorner,
            topLeftRightCorner,
            topLeftRightCorner,
            bottomLeftRightCorner,
            bottomLeftRightCorner,
            bottomLeftRightCorner,
            bottomLeftRightCorner};
    }

    private GradientDrawable createGradient(float topLeftRightCorner,
                                            float bottomLeftRightCorner,
                                            int[] gradientColors,
                                            int strokeColor){
        // Colors in gradientColors run in order from the top edge to the bottom edge.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientRadius(270);
        // The stroke width of 1 is in pixels.
        gradientDrawable.setStroke(1, strokeColor);
        gradientDrawable.setCornerRadii(cornerRadii(topLeftRightCorner, bottomLeftRightCorner));
        return gradientDrawable;
    }
}
