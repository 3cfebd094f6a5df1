package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/**
 * Looks up the views of a view binding by id under its root. The bindings cast the result and
 * throw with the missing id's name when it is null.
 */
public class ViewFinder {

    public static View findView(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    public static View findChildView(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    public static View findRequiredView(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
