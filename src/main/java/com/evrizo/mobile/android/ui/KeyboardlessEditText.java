package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The dialer's number field: it takes focus and shows a caret, but the soft keyboard never opens for
 * it; the dialpad's keys type into it through insertChar, deleteLastChar and clearText.
 */
public class KeyboardlessEditText extends AppCompatEditText {

    public KeyboardlessEditText(Context context) {
        this(context, null);
    }

    public KeyboardlessEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public KeyboardlessEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setShowSoftInputOnFocus(false);
    }

    /** Focuses the field with the caret at the end, without opening the keyboard. */
    public void focusInput() {
        requestFocus();
        setSelection(length());
    }

    /** Types a character at the caret, replacing the selected text if there is one. */
    public void insertChar(char ch) {
        Editable text = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        text.replace(start, end, String.valueOf(ch));
    }

    /** Deletes the selected text, or else the character before the caret. */
    public void deleteLastChar() {
        Editable text = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        if (start != end) {
            text.delete(start, end);
        } else if (start > 0) {
            text.delete(start - 1, start);
        }
    }

    public void clearText() {
        getText().clear();
    }
}
