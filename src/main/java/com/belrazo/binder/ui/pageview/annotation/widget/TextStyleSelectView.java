/*
 * A row of five image buttons (bold, italic, smaller, bigger, colour) that edits a text style and
 * reports the whole style after each tap. Each button changes one field, then changed() refreshes
 * the bold and italic selected states and sends bold, italic, size and colour to the listener.
 * setTextStyle loads a style from outside without notifying, so the buttons start from the text's
 * current values.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belrazo.sdk.R;

/**
 * Picks the style of a bubble's or tag's text: bold, italic, smaller or bigger, and the colour
 * (tapping the colour button goes round the colours).
 */
public class TextStyleSelectView extends LinearLayout {
    /**
     * The colour button steps through this list in order; the index, not the colour, is the state.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
    private static final float SIZE_STEP = 4;
    /**
     * Floor for the smaller button: from 14, 14 - 4 = 10 is raised to 12.
     */
    private static final float MIN_SIZE = 12;

    public interface OnTextStyleChangedListener {
        void onTextStyleChanged(boolean bold, boolean italic, float fontSize, int fontColor);
    }

    private OnTextStyleChangedListener listener;
    private boolean bold;
    private boolean italic;
    /**
     * This is the starting size until setTextStyle gives a positive one; one tap on smaller gives
     * 20.
     */
    private float fontSize = 24;
    private int colorIndex;
    private final ImageButton boldButton;
    private final ImageButton italicButton;

    public TextStyleSelectView(Context context) {
        this(context, null);
    }

    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        boldButton = button(R.drawable.text_style_bold);
        boldButton.setOnClickListener(v -> {
            bold = !bold;
            changed();
        });
        italicButton = button(R.drawable.text_style_italic);
        italicButton.setOnClickListener(v -> {
            italic = !italic;
            changed();
        });
        button(R.drawable.text_style_smaller).setOnClickListener(v -> {
            fontSize = Math.max(MIN_SIZE, fontSize - SIZE_STEP);
            changed();
        });
        button(R.drawable.text_style_bigger).setOnClickListener(v -> {
            fontSize += SIZE_STEP;
            changed();
        });
        button(R.drawable.text_style_color).setOnClickListener(v -> {
            // Wraps round: from yellow, index (5 + 1) % 6 = 0 gives black.
            colorIndex = (colorIndex + 1) % COLORS.length;
            changed();
        });
    }

    private ImageButton button(int icon) {
        ImageButton b = new ImageButton(getContext());
        b.setImageResource(icon);
        b.setBackground(null);
        addView(b);
        return b;
    }

    public void setListener(OnTextStyleChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the style the text has now. */
    public void setTextStyle(boolean bold, boolean italic, float fontSize, int fontColor) {
        this.bold = bold;
        this.italic = italic;
        // A size of zero or less keeps the current size.
        if (fontSize > 0) {
            this.fontSize = fontSize;
        }
        // A colour not in COLORS leaves the previous index, so the next tap on the colour button
        // steps on from there.
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == fontColor) {
                colorIndex = i;
            }
        }
        boldButton.setSelected(bold);
        italicButton.setSelected(italic);
    }

    private void changed() {
        boldButton.setSelected(bold);
        italicButton.setSelected(italic);
        if (listener != null) {
            listener.onTextStyleChanged(bold, italic, fontSize, COLORS[colorIndex]);
        }
    }
}
