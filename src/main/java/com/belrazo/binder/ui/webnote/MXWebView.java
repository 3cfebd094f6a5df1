/*
 * A WebView that reports itself as a text editor and keeps the input connection it hands to the
 * soft keyboard in a public field, so other code can reach the live connection. Each constructor
 * passes the superclass a context made by createConfigurationContext with a fresh Configuration,
 * not the caller's context.
 */
package com.belrazo.binder.ui.webnote;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class MXWebView extends WebView {

    public BaseInputConnection inputConnection;

    public MXWebView(Context context) {
        super(context.createConfigurationContext(new Configuration()));
    }

    public MXWebView(Context context, AttributeSet attrs) {
        super(context.createConfigurationContext(new Configuration()), attrs);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.createConfigurationContext(new Configuration()), attrs, defStyleAttr);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context.createConfigurationContext(new Configuration()), attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true lets the input method framework treat this view as a text editor, so a
        // soft keyboard can attach to it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The field stays null until an input method asks for a connection and is replaced on each
        // request. The cast admits only a BaseInputConnection or null from the superclass.
        inputConnection = (BaseInputConnection) super.onCreateInputConnection(outAttrs);
        return inputConnection;
    }
}
