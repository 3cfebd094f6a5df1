/*
 * Edits the text of an SVG textarea element in place, drawing it with the element's font size,
 * colors and stroke. Each text change is written back into the element; non-sign elements are also
 * resized to the measured text, and then the draw layer is asked to redraw. refresh pushes the
 * element's style and text back into the view.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.rendarix.svg.SVGTextareaElement;
import com.rendarix.svg.SvgSignatureField;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.page.sign.SignUtils;

/**
 * Edit text for an SVG textarea element in the annotation page view
 */

public class MovableEditText extends EditText {
    private SVGTextareaElement element;
    private DrawCallback drawCallback;

    public MovableEditText(Context context, SVGTextareaElement element, DrawCallback callback) {
        super(context);
        this.element = element;
        this.drawCallback = callback;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setPadding(0,0,0,0);

        setText(element.getText());
    }

    /**
     * The soft keyboard's action key is set to Done for this field.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();

        paint.setTextSize(element.getFontSize());

        // Draw text stroke if needed
        if (element.getStrokeColor() != null && element.getStrokeColor() != Integer.MIN_VALUE && element.getStrokeWidth() > 0) {
            // The stroke pass draws the whole text outline with super.onDraw, and the fill pass
            // below draws over it. A stroke color of Integer.MIN_VALUE is treated like null and
            // skips this pass.
            setTextColor(element.getStrokeColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(element.getStrokeWidth());

            super.onDraw(canvas);
        }

        // Draw text fill
        setTextColor(element.getFillColor());
        if (SignUtils.isSignElement(element.getDefaultLayer())) { // Sign element: hide the text at sign stage 4 and center it vertically
            if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                setTextColor(Color.TRANSPARENT);
            }
            setGravity(Gravity.CENTER_VERTICAL);
        }
        // Style and width are reset on the shared paint so the first pass's stroke settings do not
        // carry into the fill pass or into later measuring.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);

        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // onTextChanged can run from the TextView constructor's own setText before element is
        // assigned, so an unset element is ignored.
        if (element == null) {
            return;
        }

        if (!TextUtils.isEmpty(getText()) && !SignUtils.isSignElement(element.getDefaultLayer())) {
            // measure(0, 0) passes unspecified specs, so the view reports its natural text size,
            // and the width gets 50 extra pixels. Example: text measuring 120 by 40 sets the
            // element to 170 by 40; empty text leaves the element's size unchanged.
            measure(0, 0);

            int width = getMeasuredWidth() + 50;
            int height = getMeasuredHeight();

            element.setWidth(width);
            element.setHeight(height);
        }

        String text1 = getText() != null ? getText().toString() : "";
        element.setText(text1);
        // An element whose default layer is 90 is cast to SvgSignatureField and widened to fit its
        // text.
        if (element.getDefaultLayer() == 90) {
            ((SvgSignatureField) element).fitWidthToText();
        }
        drawCallback.invalidateDrawLayer();
    }

    public void refresh() {
        setTextColor(element.getFillColor());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getFontSize());
        setTypeface(element.getTypeface());

        setText(element.getText());
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the current message, which puts the caret at the end of
                // the newly set text.
                setSelection(getText().length());
            }
        });
    }
}
