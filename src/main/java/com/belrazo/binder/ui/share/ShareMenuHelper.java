package com.belrazo.binder.ui.share;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Hands content to other apps through the system share sheet.
 */
public class ShareMenuHelper {
    /** Offers the text (a link, for example) to the apps that take plain text. */
    public static void sharePlainText(String text) {
        Context context = ApplicationDelegate.getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        // Started from the application context, so it needs a task of its own.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
