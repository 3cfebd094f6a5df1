/*
 * Keeps the name, the time, two colours and a bold flag as fields. Every setter stores its value
 * and then calls update, which rebuilds the whole spanned text, so the setters can be called in
 * any order. getRealWidth measures whatever text was built last.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One line with an actor's name followed by a time ("Ann Lee 10:24", or "Ann Lee - 10:24" when the
 * time is given with its separator), each in its own colour, the name optionally bold.
 */
public class NameAndTimeTextView extends AppCompatTextView {
    private String name = "";
    private String time = "";
    private int nameColor;
    private int timeColor;
    private boolean nameBold;

    public NameAndTimeTextView(Context context) {
        super(context);
        init();
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        // Both colours start as the text colour in force after super has applied attributes and
        // style, so both parts match until a colour setter is called.
        nameColor = getCurrentTextColor();
        timeColor = getCurrentTextColor();
    }

    public void setValues(String name, String time) {
        // Null becomes "" so update can call length and isEmpty without checks.
        this.name = name == null ? "" : name;
        this.time = time == null ? "" : time;
        update();
    }

    public void setNameTextColor(int color) {
        nameColor = color;
        update();
    }

    public void setTimeTextColor(int color) {
        timeColor = color;
        update();
    }

    public void setNameTextBold(boolean bold) {
        nameBold = bold;
        update();
    }

    /** The width the whole text needs on one line, padding included, in pixels. */
    public int getRealWidth() {
        CharSequence text = getText();
        // ceil rounds a fractional width up: 87.3 px gives 88, and then the left and right padding
        // is added.
        return (int) Math.ceil(getPaint().measureText(text, 0, text.length())) + getPaddingLeft() + getPaddingRight();
    }

    private void update() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(name);
        // EXCLUSIVE_EXCLUSIVE keeps the name's span from growing over text appended after it; with
        // an empty name the span has zero length.
        sb.setSpan(new ForegroundColorSpan(nameColor), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (nameBold) {
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A space is added only when both parts are non-empty and the time does not start with
        // whitespace: ("Ann Lee", "10:24") gives "Ann Lee 10:24", and a time of " - 10:24" gives
        // "Ann Lee - 10:24" with no doubled space.
        if (!name.isEmpty() && !time.isEmpty() && !Character.isWhitespace(time.charAt(0))) {
            sb.append(' ');
        }
        // Taken after any added space, so the time colour covers the time only.
        int start = sb.length();
        sb.append(time);
        sb.setSpan(new ForegroundColorSpan(timeColor), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(sb);
    }
}
