package com.belrazo.binder.ui.bbcode;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A file named in a rich text message ([attachment=url]name[/attachment]), shown as a tappable
 * line with its name; the address is what a tap opens.
 */
public class Attachment extends AppCompatTextView {
    private final String url;

    public Attachment(Context context, String name, String url) {
        super(context);
        this.url = url;
        setText(name);
    }

    public String getUrl() {
        return url;
    }
}
