// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (no registry serves
// the library).
package com.github.mikephil.charting.animation;

/**
 * The easing curves of chart animations.
 */
public class Easing {

    public enum EasingOption {
        Linear,
        EaseInOutQuad
    }
}
