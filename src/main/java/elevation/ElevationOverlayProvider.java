package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

/** Provides support for applying a color overlay based on elevation to surfaces. */
public class ElevationOverlayProvider {
  /** Alpha of the accent overlay, about 2% of full opacity. */
  private static final int overlayAlpha = (int) Math.round(255 * 0.02);

  /**
   * Only affects compositeOverlayIfEnabled and compositeSurfaceOverlay; compositeOverlay ignores
   * it.
   */
  private final boolean enabled;
  private final int overlayColor;
  private final int accentColor;
  private final int surfaceColor;

  private final float density;

  public ElevationOverlayProvider(Context context) {
    this(
        MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, Color.TRANSPARENT),
        MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, Color.TRANSPARENT),
        MaterialColors.getColor(context, R.attr.colorSurface, Color.TRANSPARENT),
        context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlayProvider(
      boolean enabled, int overlayColor, int accentColor, int surfaceColor, float density) {
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.accentColor = accentColor;
    this.surfaceColor = surfaceColor;
    this.density = density;
  }

  private boolean isSurfaceColor(int color) {
    // Only the RGB of the argument counts, so a translucent surface color still matches;
    // surfaceColor is compared with its own alpha.
    return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
  }

  /**
   * Return the overlay opacity that would be applied to a surface at the given elevation using
   * {@link #compositeOverlay(int, float)}.
   */
  public float calculateOverlayAlpha(float elevation) {
    // A non-positive density would make the dp conversion divide by zero or flip sign, and zero or
    // negative elevation gets no overlay.
    if (density <= 0 || elevation <= 0) {
      return 0f;
    }

    // Elevation in dp.
    float y = elevation / density;
    // Log curve on dp elevation: 1dp gives (0.69*4.5+2)/100 ≈ 0.051, 8dp gives (2.20*4.5+2)/100 ≈
    // 0.119; the cap of 1 needs about e^21.8 dp.
    float overlayAlphaFraction = ((float) Math.log1p(y) * 4.5f + 2f) / 100f;
    return Math.min(overlayAlphaFraction, 1f);
  }

  public int compositeOverlay(int backgroundColor, float elevation) {
    float overlayAlphaFraction = calculateOverlayAlpha(elevation);
    int backgroundAlpha = Color.alpha(backgroundColor);
    // The overlay goes onto an opaque copy, and the original alpha is restored at the end.
    int compositeBackgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);
    int opaqueColor =
        MaterialColors.layer(compositeBackgroundColor, overlayColor, overlayAlphaFraction);

    // The accent is drawn at alpha 5 of 255 (255 * 0.02 = 5.1, rounded), only when some overlay
    // applies.
    if (overlayAlphaFraction > 0 && accentColor != Color.TRANSPARENT) {
      // If there is alpha, overlay a transparent version of accent over the surface.
      int transparentAccent = ColorUtils.setAlphaComponent(accentColor, overlayAlpha);
      opaqueColor = MaterialColors.layer(opaqueColor, transparentAccent);
    }

    // Preserve alpha of the original background.
    return ColorUtils.setAlphaComponent(opaqueColor, backgroundAlpha);
  }

  public int compositeOverlayIfEnabled(int backgroundColor, float elevation) {
    return (enabled && isSurfaceColor(backgroundColor))
        ? compositeOverlay(backgroundColor, elevation)
        : backgroundColor;
  }

  public int compositeSurfaceOverlay(float elevation) {
    return compositeOverlayIfEnabled(surfaceColor, elevation);
  }

  public boolean isEnabled() {
    return enabled;
  }
}
