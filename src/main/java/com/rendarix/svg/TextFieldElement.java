/*
 * Signature field with default layer 80 that, in sign stages 2 and 4, builds its own text paint
 * and shrinks the font until the text fits the field width; in other stages the base class sets up
 * the paint.
 */
package com.rendarix.svg;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;

public class TextFieldElement extends SvgSignatureField {

    @Override
    public int getDefaultLayer() {
        return 80;
    }

    @Override
    public void updatePaint() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 2
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            if (textPaint == null) {
                textPaint = new TextPaint();
            }
            // Bold and italic combine into one Typeface style; with a named family, fake bold and
            // a -0.25 skew are also applied.
            int style = Typeface.NORMAL;
            if (isBold() && isItalic()) {
                style = Typeface.BOLD_ITALIC;
            } else if (isBold()) {
                style = Typeface.BOLD;
            } else if (isItalic()) {
                style = Typeface.ITALIC;
            }
            this.hasStroke = false;

            // Text color is the fill color, else the stroke color; stroke drawing is flagged only
            // for a stroke color with positive width.
            Integer color = getFillColor();
            if (color == null) {
                color = getStrokeColor();
            }
            if (color != null) {
                textPaint.setColor(color);
            }
            if (getStrokeColor() != null && getStrokeWidth() > 0) {
                this.hasStroke = true;
            }
            if (fontFamily != null && !fontFamily.equals("")) {
                Typeface tf = Typeface.create(fontFamily, style);
                textPaint.setTypeface(tf);
                textPaint.setFakeBoldText(isBold());
                textPaint.setTextSkewX(isItalic() ? -0.25f : 0);
            } else {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
            }
            this.setFontSize(getFontSize());
            // shrink the font until the text fits the field width
            while (true) {
                textPaint.setTextSize(getCurrentFontSize());
                if (!(textPaint.measureText(this.textValue) >= this.width)
                        || getCurrentFontSize() - 2 <= 0) {
                    break;
                }
                this.setFontSize(getCurrentFontSize() - 2);
            }
            textPaint.setAntiAlias(true);
        } else {
            super.updatePaint();
        }
    }
}
