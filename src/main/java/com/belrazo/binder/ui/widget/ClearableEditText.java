/*
 * Keeps a clear icon in the end compound-drawable slot while the field holds text. A TextWatcher
 * adds or removes the icon on every change. onTouchEvent turns a finger lifted over the icon into
 * clearing the text.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * A search field with a clear button at its end, shown while it holds text. The listener hears
 * every change of the text and each tap on the clear button.
 */
public class ClearableEditText extends AppCompatEditText {
    private Drawable clearDrawable;
    private OnEventListener listener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A system icon. If it is null, the end slot stays empty and no clear button ever shows.
        clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            // Bounds must be set because setCompoundDrawablesRelative uses a drawable's bounds as
            // they are. Example: 14px text gives 16.8, truncated to 16px square.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the icon before the listener runs, so the listener sees the button
                // already shown or hidden.
                updateClearButton();
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Text set from XML by the super constructor came before the watcher existed, so this call
        // sets the first state.
        updateClearButton();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    private void updateClearButton() {
        // Keeps the start, top and bottom drawables and replaces only the end one.
        Drawable[] d = getCompoundDrawablesRelative();
        Drawable end = getText() != null && getText().length() > 0 ? clearDrawable : null;
        setCompoundDrawablesRelative(d[0], d[1], end, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            // In right-to-left layouts the end slot is on the left. For left-to-right, with width
            // 300, right padding 10 and a 16px icon, a lift at x >= 274 counts as a tap on the
            // button.
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            boolean onButton = rtl ? x <= getPaddingLeft() + end.getBounds().width()
                    : x >= getWidth() - getPaddingRight() - end.getBounds().width();
            if (onButton) {
                // This fires the watcher, so the listener hears onTextChanged("") and the icon
                // hides before onTextCleared.
                setText("");
                if (listener != null) {
                    listener.onTextCleared();
                }
                // Consuming the lift keeps the base class from also acting on it, such as moving
                // the cursor.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnEventListener {
        void onTextChanged(String text);

        void onTextCleared();
    }
}
