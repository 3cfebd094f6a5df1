/*
 * Scales a text view's font down until its text fits inside the view's inner area. Size changes,
 * text edits and changes to the line limit, minimum size or maximum size all call resizeText.
 * resizeText measures the padded area and binary-searches integer pixel sizes between the minimum
 * and the maximum through a SizeTester. The tester lays the text out at each candidate size with a
 * private copy of the paint and compares it with the area. Sizes found are kept per text length
 * until a size or limit change clears them, and nothing is resized until the first size change has
 * been seen.
 */
package com.evrizo.mobile.android.ui.voip;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {
    /**
     * Fitting area. Left and top stay 0, and resizeText sets right and bottom to the padded width
     * and height.
     */
    private RectF availableArea;
    /**
     * Padded width. resizeText writes it before each search, and the tester reads it as the wrap
     * width for multi-line layouts.
     */
    private int availableWidth;
    private float lineSpacingExtra;
    private float lineSpacingMultiplier;
    /**
     * Upper bound in pixels. It starts as the size from the layout attributes and is replaced by
     * the setTextSize overrides.
     */
    private float maxTextSize;
    /**
     * Tracked line limit, read through getMaxLines. A value of 1 selects single-line measuring and
     * -1 means no limit.
     */
    private int maxLines;
    /**
     * Lower bound, taken as pixels because the result is applied with COMPLEX_UNIT_PX.
     */
    private float minTextSize;
    /**
     * Maps text length to the chosen pixel size. A stored 0 is treated as no entry.
     */
    private SparseIntArray sizeCache;
    /**
     * Scratch rectangle reused by every probe to hold the measured text width and height.
     */
    private RectF textBounds;
    private boolean sizeInitialized;
    /**
     * Copy of the view's paint, so probing sizes leaves the paint used for drawing unchanged.
     */
    private TextPaint textPaint;

    private boolean enableCache;
    private final SizeTester sizeTester;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textBounds = new RectF();

        lineSpacingMultiplier = 1.0f;
        lineSpacingExtra = 0.0f;

        minTextSize = 20.0f;

        enableCache = true;

        // Returns -1 when the text fits at textSize and 1 when it does not. It never returns 0.
        sizeTester = new SizeTester() {
            @Override
            @TargetApi(16)
            public int onTestSize(int textSize, RectF availableSpace) {
                getTextPaint().setTextSize(textSize);

                String text = getText().toString();
                boolean singleLine = getMaxLines() == 1;

                if (singleLine) {
                    // A single line needs only the font's line spacing as its height and the
                    // measured run as its width, with no wrapping.
                    textBounds.bottom = getTextPaint().getFontSpacing();
                    textBounds.right = getTextPaint().measureText(text);
                } else {
                    // Wraps at the padded width, so the fit is decided by the line count, the
                    // height and the widest line.
                    StaticLayout layout = new StaticLayout(text, getTextPaint(), availableWidth,
                            Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);

                    // More lines than allowed counts as not fitting, whatever the height.
                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    }

                    textBounds.bottom = layout.getHeight();
                    int maxWidth = -1;

                    // The bounds width is the widest laid-out line, with each line width truncated
                    // to whole pixels.
                    for (int i = 0; i < layout.getLineCount(); i++) {

                        if (maxWidth < layout.getLineWidth(i)) {
                            maxWidth = (int) layout.getLineWidth(i);
                        }
                    }
                    textBounds.right = maxWidth;
                }

                // Anchors the bounds at the origin like availableArea, so contains compares only
                // width and height.
                textBounds.offsetTo(0, 0);

                // Example: a 300 by 80 area holds text measured at 280 by 60, so that size is
                // accepted; text measured at 310 by 60 is rejected.
                if (availableSpace.contains(textBounds)) {

                    return -1;
                }

                return 1;
            }
        };

        initialize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textBounds = new RectF();

        lineSpacingMultiplier = 1.0f;
        lineSpacingExtra = 0.0f;

        minTextSize = 20.0f;

        enableCache = true;

        // Same tester as in the two-argument constructor, repeated because sizeTester is final and
        // must be set in each constructor.
        sizeTester = new SizeTester() {
            @Override
            @TargetApi(16)
            public int onTestSize(int textSize, RectF availableSpace) {
                getTextPaint().setTextSize(textSize);

                String text = getText().toString();
                boolean singleLine = getMaxLines() == 1;

                if (singleLine) {
                    textBounds.bottom = getTextPaint().getFontSpacing();
                    textBounds.right = getTextPaint().measureText(text);
                } else {
                    StaticLayout layout = new StaticLayout(text, getTextPaint(), availableWidth,
                            Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);

                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    }

                    textBounds.bottom = layout.getHeight();
                    int maxWidth = -1;

                    for (int i = 0; i < layout.getLineCount(); i++) {

                        if (maxWidth < layout.getLineWidth(i)) {
                            maxWidth = (int) layout.getLineWidth(i);
                        }
                    }
                    textBounds.right = maxWidth;
                }

                textBounds.offsetTo(0, 0);

                if (availableSpace.contains(textBounds)) {

                    return -1;
                }

                return 1;
            }
        };

        initialize();
    }



    private void resizeText() {

        // sizeInitialized is set only in onSizeChanged, so no search runs before the view has a
        // size and the attribute size stays.
        if (!sizeInitialized) {
            return;
        }

        int startSize = (int) minTextSize;
        // Compound padding covers drawables beside the text as well as plain padding, so the area
        // excludes icons.
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        availableArea.right = availableWidth;
        availableArea.bottom = heightLimit;

        // Applies the result through the superclass so the overridden setTextSize methods, which
        // reset maxTextSize and clear the cache, are bypassed.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                findCachedBestSize(startSize, (int) maxTextSize, sizeTester, availableArea));
    }

    // Returns a negative value when the text fits into the space, a positive one when it does not.
    private interface SizeTester {
        int onTestSize(int suggestedSize, RectF availableSpace);
    }


    // Binary search for the largest size in [minTextSize, maxTextSize) that still fits.
    private static int findBestSize(int minTextSize, int maxTextSize, SizeTester sizeTester,
                                    RectF availableSpace) {
        // Trace with bounds 20 and 40 when sizes up to 32 fit: 29 fits, 34 fails (best 33), 31
        // fits (best 30), 32 fits (best 32), 33 fails (best 32), and the loop ends returning 32.
        int bestSizeLow = minTextSize;
        int bestSizeHigh = maxTextSize - 1;
        int bestSize = minTextSize;

        while (bestSizeLow <= bestSizeHigh) {
            // The unsigned shift halves the sum correctly even if the addition overflows int.
            int sizeToTest = (bestSizeLow + bestSizeHigh) >>> 1;
            int result = sizeTester.onTestSize(sizeToTest, availableSpace);
            if (result < 0) {
                bestSize = bestSizeLow;
                bestSizeLow = sizeToTest + 1;
            } else if (result > 0) {
                bestSizeHigh = sizeToTest - 1;
                // Clamped so that a failure at the lowest size still returns minTextSize and never
                // less.
                bestSize = Math.max(bestSizeHigh, minTextSize);
            } else {
                bestSize = sizeToTest;
                break;
            }
        }
        return bestSize;
    }

    // Results are cached per text length.
    private int findCachedBestSize(int minTextSize, int maxTextSize, SizeTester sizeTester,
                                   RectF availableSpace) {

        if (!enableCache) {
            return findBestSize(minTextSize, maxTextSize, sizeTester, availableSpace);
        }

        int bestSizeTmp;
        // Texts of the same length share one entry even when their content differs.
        int key = getText().toString().length();
        int bestSize = sizeCache.get(key);

        // A 0 from the cache means no entry, so a search runs and its result is stored.
        if (bestSize == 0) {
            bestSizeTmp = findBestSize(minTextSize, maxTextSize, sizeTester, availableSpace);
            sizeCache.put(key, bestSizeTmp);

            return bestSizeTmp;
        } else {
            return bestSize;
        }
    }

    private TextPaint getTextPaint() {
        return textPaint;
    }

    private void initialize() {
        // Built from the current paint, so it starts with the view's typeface and the size from
        // attributes.
        textPaint = new TextPaint(getPaint());
        maxTextSize = getTextSize();
        availableArea = new RectF();
        sizeCache = new SparseIntArray();

        // maxLines is still its default 0 here unless a line setter already ran, and 0 is turned
        // into -1, meaning unlimited.
        if (maxLines == 0) {
            maxLines = -1;
        }
    }

    /**
     * Returns the tracked field rather than the superclass value, so the tester sees the limits
     * recorded by the setters below.
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        sizeInitialized = true;

        // Cached sizes depend on the old dimensions, so they are dropped before any new search.
        sizeCache.clear();
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Unchanged dimensions need no new search.
        if (width != oldWidth || height != oldHeight) {
            resizeText();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // Runs on every edit. A text whose length is already cached takes that size without a
        // search.
        resizeText();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Stored for the tester's StaticLayout so that probes use the same spacing as drawing.
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLines = lines;
        // sizeCache is created in initialize, so this guard covers calls made before initialize
        // runs.
        if (sizeCache != null) { sizeCache.clear(); }
        resizeText();
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        if (sizeCache != null) { sizeCache.clear(); }

        resizeText();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        if (sizeCache != null) { sizeCache.clear(); }

        resizeText();
    }

    @Override
    public void setSingleLine() {

        super.setSingleLine();
        maxLines = 1;
        if (sizeCache != null) { sizeCache.clear(); }

        resizeText();

    }

    @Override
    public void setTextSize(float size) {
        // Only the upper bound changes here. The displayed size comes from the search that
        // follows.
        maxTextSize = size;
        sizeCache.clear();
        resizeText();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            // Turning single line off removes the limit altogether rather than restoring an
            // earlier one.
            maxLines = -1;
        }
        if (sizeCache != null) { sizeCache.clear(); }

        resizeText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        // Without a context, the system resources supply the display metrics for the unit
        // conversion.
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        // Converts to pixels; for example, 20 sp becomes 40 px at a scaled density of 2.
        maxTextSize = TypedValue
                .applyDimension(unit, size, r.getDisplayMetrics());
        sizeCache.clear();
        resizeText();
    }
}
