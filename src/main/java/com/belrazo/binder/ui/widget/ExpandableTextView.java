/*
 * Shows a text collapsed to three lines with a "more" link, or expanded with a "less" link.
 * setText records the full text and collapses it, then posts update, which needs the laid-out
 * width. update wraps the full text with a StaticLayout and writes the shortened or linked text
 * through super.setText. The links' ClickableSpan flips expanded and calls update again, and width
 * changes rerun it too.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.sdk.R;

/**
 * A text (a todo's description) that shows its first lines with a "more" link when it is longer;
 * the link expands it and a "less" link at the end shrinks it again. The listener hears each of
 * the two.
 */
public class ExpandableTextView extends AppCompatTextView {
    private static final int COLLAPSED_LINES = 3;
    private CharSequence fullText;
    private boolean expanded;
    /**
     * Set while update writes its own text, so that write does not overwrite fullText or reset
     * expanded.
     */
    private boolean updating;
    private OnExpandListener expandListener;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Needed for taps to reach the ClickableSpan links.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setExpandListener(OnExpandListener listener) {
        expandListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (updating) {
            super.setText(text, type);
            return;
        }
        // Null becomes an empty string so that update can take its length. The view itself still
        // shows the text as given until update runs.
        fullText = text == null ? "" : text;
        expanded = false;
        super.setText(text, type);
        // Posted because the width is usually still 0 when text is set before layout.
        post(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    private void update() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            // Not laid out yet, so the full text stays shown; onSizeChanged reruns update once a
            // width exists.
            return;
        }
        StaticLayout layout = StaticLayout.Builder.obtain(fullText, 0, fullText.length(), getPaint(), width).build();
        updating = true;
        // Text of three lines or fewer is shown plain, with no link.
        if (layout.getLineCount() <= COLLAPSED_LINES) {
            super.setText(fullText, BufferType.NORMAL);
        } else if (expanded) {
            SpannableStringBuilder sb = new SpannableStringBuilder(fullText).append(' ');
            appendLink(sb, getContext().getString(R.string.less));
            super.setText(sb, BufferType.SPANNABLE);
        } else {
            String more = getContext().getString(R.string.more);
            // Fits "… more" onto the third line. For example, width 300 and a 60px suffix leave
            // 240px; if the third line starts at char 120 and 30 chars fit, cut is 150. min(cut,
            // end) keeps the cut within that line.
            int end = layout.getLineEnd(COLLAPSED_LINES - 1);
            float room = width - getPaint().measureText("\u2026 " + more);
            int cut = layout.getLineStart(COLLAPSED_LINES - 1)
                    + getPaint().breakText(fullText, layout.getLineStart(COLLAPSED_LINES - 1), end, true, room, null);
            SpannableStringBuilder sb = new SpannableStringBuilder(fullText.subSequence(0, Math.min(cut, end)));
            // Trailing spaces are dropped so the ellipsis sits right after the last word.
            while (sb.length() > 0 && Character.isWhitespace(sb.charAt(sb.length() - 1))) {
                sb.delete(sb.length() - 1, sb.length());
            }
            sb.append("\u2026 ");
            appendLink(sb, more);
            super.setText(sb, BufferType.SPANNABLE);
        }
        // Cleared after the write, so later outside setText calls again record the full text.
        updating = false;
    }

    private void appendLink(SpannableStringBuilder sb, String label) {
        int start = sb.length();
        sb.append(label);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Flips the state and re-renders first, so the listener sees the new text already
                // shown.
                expanded = !expanded;
                update();
                if (expandListener != null) {
                    if (expanded) {
                        expandListener.onExpand(ExpandableTextView.this);
                    } else {
                        expandListener.onShrink(ExpandableTextView.this);
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link takes the link colour and has no underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change rewraps the text; a change of height alone does not.
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }
}
