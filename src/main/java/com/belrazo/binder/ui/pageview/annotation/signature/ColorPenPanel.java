/*
 * A vertical panel that builds, in code, a row with a label and a seek bar for choosing pen size,
 * and reports choices through OnPanelListener. The bar runs from 0 to 19 and values are shifted by
 * one when reported or shown, so sizes go from 1 to 20. A click handler for eight color buttons
 * clears their selection and reports the clicked button's color.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class ColorPenPanel extends LinearLayout
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Colors as ARGB ints; each starts with ff, a fully opaque alpha.
     */
    public static final int[] MXCOLORS =
            new int[] {
                0xff202020, /* Default */
                0xff333366,
                0xffFF0000, /* Red */
                0xff0066DE, /* Blue */
                0xffFF9900, /* Orange */
                0xff00cc00, /* Green */
                0xffFFFF00, /* Yellow */
                0xff8B00FF, /* Violet */
            };

    private ColorRoundButton colorButton1;
    private ColorRoundButton colorButton2;
    private ColorRoundButton colorButton3;
    private ColorRoundButton colorButton4;
    private ColorRoundButton colorButton5;
    private ColorRoundButton colorButton6;
    private ColorRoundButton colorButton7;
    private ColorRoundButton colorButton8;
    LinearLayout sizeRow;
    private SeekBar penSizeBar;
    private TextView penSizeLabel;
    private OnPanelListener listener;

    /**
     * Receives the chosen color and pen sizes from 1 to 20.
     */
    public interface OnPanelListener {
        void onColorChanged(int color);

        void onPenSizeChanged(int size);
    }

    public ColorPenPanel(Context context) {
        super(context);
        setupLayout();
    }

    public ColorPenPanel(Context context, AttributeSet attr) {
        super(context, attr);
        setupLayout();
    }

    public ColorPenPanel(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setupLayout();
    }

    private void setupLayout() {
        setOrientation(LinearLayout.VERTICAL);
        // createPenSizeRow must run first, because it creates sizeRow before the row is added. The
        // row gets 20 pixel margins above and below.
        createPenSizeRow();
        addView(sizeRow);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 20);
        sizeRow.setLayoutParams(lp);
    }

    private void createPenSizeRow() {
        sizeRow = new LinearLayout(getContext());
        sizeRow.setOrientation(LinearLayout.HORIZONTAL);
        penSizeLabel = new TextView(getContext());
        // Placeholder text; onProgressChanged and setStrokeWidth replace it with the formatted
        // Pen_Size string.
        penSizeLabel.setText("Pen Size:");
        sizeRow.addView(penSizeLabel);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.setMargins(20, 0, 20, 0);
        penSizeLabel.setLayoutParams(lp);
        penSizeBar = new SeekBar(getContext());
        lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        penSizeBar.setLayoutParams(lp);
        penSizeBar.setOnSeekBarChangeListener(this);
        sizeRow.addView(penSizeBar);
        // A max of 19 with the +1 offset in onProgressChanged gives sizes 1 to 20.
        penSizeBar.setMax(19);
    }

    /**
     * Clears all eight buttons. Then, only when a listener is set, it reports the clicked button's
     * color and selects it; the clicked view must be a ColorRoundButton.
     */
    public void onClick(View v) {
        colorButton1.setSelected(false);
        colorButton2.setSelected(false);
        colorButton3.setSelected(false);
        colorButton4.setSelected(false);
        colorButton5.setSelected(false);
        colorButton6.setSelected(false);
        colorButton7.setSelected(false);
        colorButton8.setSelected(false);

        if (listener != null) {
            ColorRoundButton button = (ColorRoundButton) v;
            listener.onColorChanged(button.getFilledColor());
            button.setSelected(true);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are reported, so a setStrokeWidth call does not echo back to the
        // listener; the label updates either way. Example: dragging to progress 0 reports size 1.
        if (listener != null && fromUser) {
            listener.onPenSizeChanged(progress + 1);
        }
        if (penSizeLabel != null) {
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, progress + 1));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {}

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {}

    /**
     * Width is mapped to progress width - 1. For example, width 12 sets progress 11, and the listener
     * fires with fromUser false, labelling it 12. The label line below then sets it to 12 again.
     * Widths above 20 are clamped by the bar but not by the label.
     */
    public void setStrokeWidth(int width) {
        if (penSizeBar != null) {
            penSizeBar.setProgress(width - 1);
        }
        if (penSizeLabel != null) {
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, width));
        }
    }
}
