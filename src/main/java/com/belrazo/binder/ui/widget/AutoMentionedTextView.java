/*
 * Turns an autocomplete field into a mention picker that works only on the fragment being typed.
 * Filtering runs only on the text from the last '@' before the cursor up to the cursor, and the
 * drop-down is closed when there is no such '@'. Picking a suggestion replaces just that fragment
 * instead of the whole field. A listener set through setOnAutoMentionedListener sees each fragment
 * before the parent class filters it.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.belrazo.util.Log;

public class AutoMentionedTextView extends AppCompatAutoCompleteTextView {

    private OnAutoMentionedListener mentionListener;

    public AutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.d("AutoMentionedTextView", "performFiltering(), text = " + text + ", keyCode = " + keyCode);
        String str = text.toString();
        // The cursor position is read from the widget itself. For "hi @jo there" with the cursor
        // after "jo" (index 6), the prefix is "hi @jo", lastAt is 3, and "@jo" is what gets
        // filtered.
        int selectEnd = getSelectionStart();
        String newText = str.substring(0, selectEnd);
        int lastAt = newText.lastIndexOf('@');
        if (lastAt != -1) {
            newText = str.substring(lastAt, selectEnd);
            if (mentionListener != null) {
                mentionListener.onPerformFiltering(newText);
            }
            super.performFiltering(newText, keyCode);
        } else {
            dismissDropDown();
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        Log.d("AutoMentionedTextView", " replaceText(), " + text);
        String oralText = super.getText().toString();
        int position = getSelectionStart();
        String near = oralText.substring(0, position);
        int lastAt = near.lastIndexOf('@');
        if (lastAt == -1 || TextUtils.isEmpty(text)) {
            super.replaceText(text);
        } else {
            StringBuilder sb = new StringBuilder(oralText);
            // Keeps the '@' and replaces only the characters between it and the cursor with the
            // trimmed suggestion plus a space. Text after the cursor is kept. For "hi @jo there"
            // with the cursor at 6 and suggestion "John", positions 4 to 6 become "John ", giving
            // "hi @John  there".
            sb.replace(lastAt + 1, position, text.toString().trim() + " ");
            super.replaceText(sb);
        }
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        mentionListener = listener;
    }

    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence text);
    }

}
