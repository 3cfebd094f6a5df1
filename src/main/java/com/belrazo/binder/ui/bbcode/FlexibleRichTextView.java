/*
 * Splits the message text with BLOCKS into runs of inline text and block elements. render builds
 * one child view per piece, in order. Inline runs go through toHtml and Html.fromHtml into a
 * TextView. Images load through Glide, quotes start at three lines, and buttons carry the parts of
 * their value as tags. Most setters store an option and call render, which rebuilds every child
 * from scratch; the click handlers read the fields at tap time.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.sdk.R;
import com.bumptech.glide.Glide;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a rich text (BBCode) message: text with [b], [i], [u], [s], [color], [url] and [mention],
 * pictures ([img]), quotes ([quote]), attachments ([attachment]) and bot buttons ([button]).
 * Each block becomes a child view, one under the other; taps on the blocks and on the whole
 * message go to the OnViewClickListener.
 */
public class FlexibleRichTextView extends LinearLayout {
    /** Buttons drawn as plain bordered buttons. */
    public static final int NORMAL_STYLE = 0;

    /** Appended to an edited comment's text: shown as its "(edited)" tag. */
    private static final String EDIT_TAG = "~!@#_EDIT_TAG_~!@#";
    /** Buttons drawn filled with the branding color. */
    public static final int BRANDING_STYLE = 1;

    /**
     * Groups are 1 image address, 2 quote body, 3 optional button value, 4 button label, 5
     * attachment address, 6 attachment name. DOTALL lets a block span lines. The lazy .*? ends a
     * block at its first closing tag, so nested blocks of one kind do not pair up.
     */
    private static final Pattern BLOCKS = Pattern.compile(
            "\\[img\\](.*?)\\[/img\\]|\\[quote\\](.*?)\\[/quote\\]|\\[button(?:=([^\\]]*))?\\](.*?)\\[/button\\]"
                    + "|\\[attachment=([^\\]]*)\\](.*?)\\[/attachment\\]", Pattern.DOTALL);

    public interface OnViewClickListener {
        void onRootViewClick(View view);

        boolean onRootViewLongClick(View view);

        void onQuoteButtonClick(View view, boolean collapsed);

        void onAttClick(Attachment attachment);

        void onMxButtonClick(View view);

        void onImgClick(ImageView view);
    }

    private OnViewClickListener listener;
    private ColorStateList textColor = ColorStateList.valueOf(Color.BLACK);
    /**
     * 0 means no link color was set, and the TextView keeps its own.
     */
    private int linkTextColor;
    private int buttonStyle = NORMAL_STYLE;
    private boolean imgClickable;
    private boolean linkClickable;
    private boolean needHighLightMentionMe;
    /**
     * Integer.MAX_VALUE means no limit; maxLines applies to each text block, not to the whole
     * view.
     */
    private int maxLines = Integer.MAX_VALUE;
    private TextUtils.TruncateAt ellipsize;
    private int maxWidth = Integer.MAX_VALUE;
    /**
     * Never null, because setText stores null as "".
     */
    private String text = "";

    public FlexibleRichTextView(Context context) {
        super(context);
        init();
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRootViewClick(v);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener this returns false, so the long press is not consumed.
                return listener != null && listener.onRootViewLongClick(v);
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textColor = ColorStateList.valueOf(color);
        // Like the other setters that call render, this rebuilds all child views from the current
        // text, so it works before or after setText.
        render();
    }

    public void setLinkTextColor(int color) {
        linkTextColor = color;
        render();
    }

    public void setButtonStyle(int style) {
        buttonStyle = style;
        render();
    }

    public void setImgClickable(boolean clickable) {
        // No render is needed: the image click handler reads the flag when tapped.
        imgClickable = clickable;
    }

    public void setLinkClickable(boolean clickable) {
        linkClickable = clickable;
        render();
    }

    /** Whether mentions of the signed-in user are drawn highlighted. */
    public void setNeedHighLightMentionMe(boolean highlight) {
        needHighLightMentionMe = highlight;
        render();
    }

    public void setMaxLines(int lines) {
        maxLines = lines;
        render();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        ellipsize = where;
        render();
    }

    public void setMaxWidth(int width) {
        // Only a new measure is needed, because onMeasure applies the cap.
        maxWidth = width;
        requestLayout();
    }

    public void setMinWidth(int width) {
        setMinimumWidth(width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Caps the size and keeps the parent's mode, e.g. AT_MOST 1080 with maxWidth 600 becomes
        // AT_MOST 600; a size already under the cap is left alone.
        if (maxWidth < width) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        render();
    }

    public String getText() {
        return text;
    }

    private void render() {
        // Old children are dropped first, so repeated renders do not stack views.
        removeAllViews();
        Matcher m = BLOCKS.matcher(text);
        int last = 0;
        while (m.find()) {
            // For example, "hi [img]a.png[/img] bye" gives a text "hi ", then an image a.png, then
            // " bye" from the tail.
            addText(text.substring(last, m.start()));
            if (m.group(1) != null) {
                addImage(m.group(1).trim());
            } else if (m.group(2) != null) {
                addQuote(m.group(2));
            } else if (m.group(4) != null) {
                // Group 4 is set for every button, and is "" rather than null for an empty label;
                // group 3 is null when there is no "=value".
                addButton(m.group(4), m.group(3));
            } else {
                // Only the attachment alternative is left, so groups 5 and 6 hold its address and
                // name.
                addAttachment(m.group(6), m.group(5));
            }
            last = m.end();
        }
        addText(text.substring(last));
    }

    private void addText(String part) {
        // Whitespace-only runs, such as the line break between two images, make no empty TextView.
        if (part.trim().isEmpty()) {
            return;
        }
        TextView tv = new TextView(getContext());
        tv.setTextColor(textColor);
        if (linkTextColor != 0) {
            tv.setLinkTextColor(linkTextColor);
        }
        tv.setMaxLines(maxLines);
        if (ellipsize != null) {
            tv.setEllipsize(ellipsize);
        }
        // The marker is found only at the end of a run, i.e. just before a block or at the end of
        // the message. It is cut off before conversion, so it never shows as text.
        boolean edited = part.endsWith(EDIT_TAG);
        SpannableStringBuilder shown = new SpannableStringBuilder(Html.fromHtml(
                toHtml(edited ? part.substring(0, part.length() - EDIT_TAG.length()) : part), Html.FROM_HTML_MODE_LEGACY));
        tv.setText(edited ? EditTagUtil.getEditTagString(shown) : shown);
        if (linkClickable) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        addView(tv);
    }

    /** Inline BBCode to the HTML Html.fromHtml reads. */
    private String toHtml(String bbcode) {
        // Encoding first makes any <, >, & or quote the user typed show as text. BBCode brackets
        // are not encoded, so the tag patterns below still match.
        String html = TextUtils.htmlEncode(bbcode);
        // Without DOTALL, .*? stops at a line end, so a tag pair formats only within one line.
        // Newlines become <br> last, after the other patterns have run. Mentions show as "@name",
        // in bold when needHighLightMentionMe is set.
        html = html.replaceAll("\\[b\\](.*?)\\[/b\\]", "<b>$1</b>")
                .replaceAll("\\[i\\](.*?)\\[/i\\]", "<i>$1</i>")
                .replaceAll("\\[u\\](.*?)\\[/u\\]", "<u>$1</u>")
                .replaceAll("\\[s\\](.*?)\\[/s\\]", "<strike>$1</strike>")
                .replaceAll("\\[color=([^\\]]*)\\](.*?)\\[/color\\]", "<font color=\"$1\">$2</font>")
                .replaceAll("\\[url=([^\\]]*)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>")
                .replaceAll("\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>")
                .replaceAll("\\[mention=([^\\]]*)\\](.*?)\\[/mention\\]",
                        needHighLightMentionMe ? "<b>@$2</b>" : "@$2")
                .replaceAll("\n", "<br>");
        return html;
    }

    private void addImage(String url) {
        final ImageView iv = new ImageView(getContext());
        iv.setAdjustViewBounds(true);
        // The listener gets only the ImageView, so the image address stays on it under this tag
        // key.
        iv.setTag(R.id.glide_image_view_tag, url);
        Glide.with(getContext()).load(url).into(iv);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgClickable && listener != null) {
                    listener.onImgClick(iv);
                }
            }
        });
        addView(iv);
    }

    private void addQuote(String quote) {
        final TextView tv = new TextView(getContext());
        // An alpha of 160 out of 255, about 63% opacity, sets quotes apart from the body text.
        tv.setTextColor(textColor.withAlpha(160));
        tv.setText(Html.fromHtml(toHtml(quote), Html.FROM_HTML_MODE_LEGACY));
        tv.setMaxLines(3);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At three lines, a tap removes the limit and reports false; when expanded, a tap
                // goes back to three lines and reports true. The flag says whether the quote is
                // now collapsed.
                boolean collapsed = tv.getMaxLines() == 3;
                tv.setMaxLines(collapsed ? Integer.MAX_VALUE : 3);
                if (listener != null) {
                    listener.onQuoteButtonClick(v, !collapsed);
                }
            }
        });
        addView(tv);
    }

    private void addButton(String label, String value) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        // The plain tag holds the whole value, or null for a [button] with no "=".
        button.setTag(value);
        // A bot button's value is "type|variable|value|url" (type bot_postback, bot_account_link
        // or callback); the parts go to tag keys 1 to 4, where the click handlers read them.
        if (value != null) {
            // The limit of 4 keeps the parts within the four keys, and any further "|" stays in
            // the last part, e.g. "callback|v|1|a|b" gives "a|b". A value with fewer bars fills
            // only the first keys.
            String[] parts = value.split("\\|", 4);
            int[] keys = {R.id.tag_key_1, R.id.tag_key_2, R.id.tag_key_3, R.id.tag_key_4};
            for (int i = 0; i < parts.length; i++) {
                button.setTag(keys[i], parts[i]);
            }
        }
        if (buttonStyle == BRANDING_STYLE) {
            // For BRANDING_STYLE only the text color is set here; other styles keep the Button's
            // default text.
            button.setTextColor(Color.WHITE);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMxButtonClick(v);
                }
            }
        });
        addView(button);
    }

    private void addAttachment(String name, String url) {
        final Attachment att = new Attachment(getContext(), name, url);
        // Uses the link color when one is set, otherwise the default color of textColor.
        att.setTextColor(linkTextColor != 0 ? linkTextColor : textColor.getDefaultColor());
        att.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttClick(att);
                }
            }
        });
        addView(att);
    }
}
