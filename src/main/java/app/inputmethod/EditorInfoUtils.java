/*
 * Fills an EditorInfo with the text around the cursor for input methods. From API 30 the
 * platform's setInitialSurroundingSubText does the work. Below that, the text and selection go
 * into the extras bundle under EditorInfoCompat keys. Bad offsets and password fields get null
 * text instead, and text longer than 2048 characters is cut to that length around the selection.
 */
package app.inputmethod;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Preconditions;

@SuppressLint("PrivateConstructorForUtilityClass")
public final class EditorInfoUtils {

    private static final String[] EMPTY_STRINGS = new String[0];

    // mode 0 checks for a low surrogate, mode 1 for a high surrogate
    private static boolean isSurrogateAt(CharSequence text, int index, int mode) {
        if (mode != 0) {
            if (mode != 1) {
                return false;
            }
            return Character.isHighSurrogate(text.charAt(index));
        }
        return Character.isLowSurrogate(text.charAt(index));
    }

    private static boolean isPasswordInputType(int inputType) {
        // Keeps the class and variation bits. 129 is text with the password variation, 225 is text
        // with web password, and 18 is number with password.
        int variation = inputType & 4095;
        return variation == 129 || variation == 225 || variation == 18;
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void setSurroundingText(EditorInfo editorInfo, CharSequence charSequence, int subTextStart) {
        Preconditions.checkNotNull(charSequence);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Impl.setInitialSurroundingSubText(editorInfo, charSequence, subTextStart);
            return;
        }
        int selStart = editorInfo.initialSelStart;
        int selEnd = editorInfo.initialSelEnd;
        // The selection is ordered so that start <= end, then made relative to subTextStart. For
        // example, selection 12..8 with subTextStart 5 gives start 3 and end 7.
        int start = selStart > selEnd ? selEnd - subTextStart : selStart - subTextStart;
        int end = selStart > selEnd ? selStart - subTextStart : selEnd - subTextStart;
        int length = charSequence.length();
        // Offsets outside the text, and password fields, store null text with a zero selection, so
        // password content is not stored on this path.
        if (subTextStart < 0 || start < 0 || end > length) {
            putSurroundingExtras(editorInfo, null, 0, 0);
        } else if (isPasswordInputType(editorInfo.inputType)) {
            putSurroundingExtras(editorInfo, null, 0, 0);
        } else if (length <= 2048) {
            putSurroundingExtras(editorInfo, charSequence, start, end);
        } else {
            trimSurroundingText(editorInfo, charSequence, start, end);
        }
    }

    /**
     * Treats the text as starting at offset 0 of the field.
     */
    public static void setSurroundingTextAtStart(EditorInfo editorInfo, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Impl.setInitialSurroundingSubText(editorInfo, charSequence, 0);
        } else {
            setSurroundingText(editorInfo, charSequence, 0);
        }
    }

    private static void putSurroundingExtras(EditorInfo editorInfo, CharSequence charSequence, int selectionHead, int selectionEnd) {
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        // Copying into a SpannableStringBuilder keeps spans with the text; null stays null.
        SpannableStringBuilder builder = charSequence != null ? new SpannableStringBuilder(charSequence) : null;
        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
    }

    // Keeps at most 2048 characters around the selection, avoiding split surrogate pairs
    private static void trimSurroundingText(EditorInfo editorInfo, CharSequence charSequence, int selStart, int selEnd) {
        int newSelStart;
        int selLength = selEnd - selStart;
        // A selection longer than 1024 characters is dropped, leaving only the text before and
        // after it.
        int keptSelLength = selLength > 1024 ? 0 : selLength;
        int afterLength = charSequence.length() - selEnd;
        int available = 2048 - keptSelLength;
        // Text before the selection may take at most 80% of the budget, and text after gets the
        // rest; text before then takes whatever after left unused. For example, selStart 3000, a
        // 10-character selection and 5000 after give available 2038, after 408 and before 1630.
        int afterCount = Math.min(afterLength, available - Math.min(selStart, (int) (available * 0.8d)));
        int beforeCount = Math.min(selStart, available - afterCount);
        int beforeStart = selStart - beforeCount;
        // A low surrogate at the cut start has lost its high half, so it is dropped; the same goes
        // for a high surrogate in the last kept position.
        if (isSurrogateAt(charSequence, beforeStart, 0)) {
            beforeCount--;
            beforeStart++;
        }
        if (isSurrogateAt(charSequence, (selEnd + afterCount) - 1, 1)) {
            afterCount--;
        }
        int totalLength = keptSelLength + beforeCount + afterCount;
        if (keptSelLength != selLength) {
            // When the selection is dropped, the before and after parts are joined and the
            // selection collapses to the join point.
            CharSequence concat = TextUtils.concat(charSequence.subSequence(beforeStart, beforeCount + beforeStart), charSequence.subSequence(selEnd, afterCount + selEnd));
            newSelStart = beforeCount + 0;
            charSequence = concat;
        } else {
            // Otherwise one contiguous slice is kept, and the selection begins after beforeCount
            // characters.
            charSequence = charSequence.subSequence(beforeStart, totalLength + beforeStart);
            newSelStart = beforeCount + 0;
        }
        putSurroundingExtras(editorInfo, charSequence, newSelStart, keptSelLength + newSelStart);
    }

    /**
     * The API 30 method is referenced only from this class, which is reached only after the SDK
     * check.
     */
    private static class Api30Impl {
        static void setInitialSurroundingSubText(EditorInfo editorInfo, CharSequence charSequence, int i) {
            editorInfo.setInitialSurroundingSubText(charSequence, i);
        }
    }
}
