/*
 * Wraps a platform InputContentInfo behind a small interface. wrap casts the given object into
 * Api25Impl, and each accessor forwards to it. A null object yields a null wrapper. An object of
 * any other type fails the cast with ClassCastException.
 */
package app.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompat {

    private final InputContentInfoImpl impl;

    private InputContentInfoCompat(InputContentInfoImpl inputContentInfoImpl) {
        this.impl = inputContentInfoImpl;
    }

    public static InputContentInfoCompat wrap(Object obj) {
        if (obj == null) {
            return null;
        }
        return new InputContentInfoCompat(new Api25Impl(obj));
    }

    public Uri getContentUri() {
        return this.impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return this.impl.getDescription();
    }

    public Uri getLinkUri() {
        return this.impl.getLinkUri();
    }

    /**
     * Forwards to the platform call, which requests temporary read access to the content URI.
     */
    public void requestPermission() {
        this.impl.requestPermission();
    }

    private interface InputContentInfoImpl {
        ClipDescription getDescription();

        Uri getLinkUri();

        Uri getContentUri();

        Object getInputContentInfo();

        void requestPermission();
    }

    /**
     * The only implementation here; it holds the cast platform object.
     */
    private static final class Api25Impl implements InputContentInfoImpl {
        final InputContentInfo info;

        Api25Impl(Object obj) {
            this.info = (InputContentInfo) obj;
        }

        @Override
        public Object getInputContentInfo() {
            return this.info;
        }

        @Override
        public Uri getContentUri() {
            return this.info.getContentUri();
        }

        @Override
        public void requestPermission() {
            this.info.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return this.info.getLinkUri();
        }

        @Override
        public ClipDescription getDescription() {
            return this.info.getDescription();
        }
    }

    /**
     * Returns the wrapped platform object itself.
     */
    public Object getInputContentInfo() {
        return this.impl.getInputContentInfo();
    }
}
