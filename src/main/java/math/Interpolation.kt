/*
 * Linear interpolation; fraction 0 gives start, 1 gives end; lerpRounded(10, 20, 0.25f) adds
 * round(2.5)=3, giving 13.
 */
package math

import kotlin.math.roundToInt

object Interpolation {
    @JvmStatic
    public fun lerp(startValue: Float, endValue: Float, fraction: Float): Float {
        return startValue * (1 - fraction) + endValue * fraction
    }

    @JvmStatic
    public fun lerpRounded(min: Int, max: Int, fraction: Float): Int {
        return min + ((max - min) * fraction.toDouble()).roundToInt()
    }
}
