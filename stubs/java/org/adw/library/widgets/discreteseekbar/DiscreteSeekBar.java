// Stand-in for DiscreteSeekBar's org.adw.library.widgets.discreteseekbar.DiscreteSeekBar (no
// registry serves the library).
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A plain form on the platform SeekBar: the same track, scrubber and thumb colours and progress
 * listener, with the value shown through the NumericTransformer as the bar's state description
 * instead of a floating indicator.
 */
public class DiscreteSeekBar extends SeekBar {

    /** Turns the progress into the value shown to the user. */
    public abstract static class NumericTransformer {

        public abstract int transform(int value);

        public String transformToString(int value) {
            return String.valueOf(value);
        }

        /** Whether transformToString, rather than transform, gives the shown text. */
        public boolean useStringTransform() {
            return false;
        }
    }

    public interface OnProgressChangeListener {

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private NumericTransformer numericTransformer;
    private OnProgressChangeListener progressChangeListener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateValueText();
                if (progressChangeListener != null) {
                    progressChangeListener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (progressChangeListener != null) {
                    progressChangeListener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressChangeListener != null) {
                    progressChangeListener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressChangeListener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        numericTransformer = transformer;
        updateValueText();
    }

    private void updateValueText() {
        if (numericTransformer == null) {
            return;
        }
        int progress = getProgress();
        String text = numericTransformer.useStringTransform()
                ? numericTransformer.transformToString(progress)
                : String.valueOf(numericTransformer.transform(progress));
        setStateDescription(text);
    }

    /** The colour of the unfilled track. */
    public void setTrackColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    /** The colour of the filled part of the track. */
    public void setScrubberColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    /** The thumb's colour at rest and while pressed. */
    public void setThumbColor(int startColor, int endColor) {
        setThumbTintList(new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_pressed}, new int[0]},
                new int[] {endColor, startColor}));
    }

    /** The colour of the touch feedback around the thumb. */
    public void setRippleColor(int color) {
        if (getBackground() instanceof android.graphics.drawable.RippleDrawable) {
            ((android.graphics.drawable.RippleDrawable) getBackground()).setColor(ColorStateList.valueOf(color));
        }
    }
}
