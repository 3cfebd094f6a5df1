/*
 * A multi-entry autocomplete field that turns each space-separated token into a chip and keeps a
 * list of Participant objects in the same order as the chips. A chip is an image span drawn from
 * an inflated layout, plus a clickable span that deletes it. Typing a space or picking a
 * suggestion calls createChips, which rebuilds every span from the raw text and matches tokens to
 * the list by position. A backspace onto a chip goes through ChipInputConnection and removes the
 * whole chip. Filtering is debounced by a delayed handler message, with an optional progress bar.
 * The cursor is held at the end of the text, and a listener is told the participant count after
 * changes.
 */
package com.evrizo.mobile.android.conference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DelayAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView implements AdapterView.OnItemClickListener
{
    /**
     * Receives the size of the participant list after chips are rebuilt, after a chip is removed,
     * and after clear.
     */
    public interface OnCountChangedListener
    {
        void onCountChanged(int count);
    }

    private ProgressBar loadingIndicator;
    /**
     * The debounce delay in milliseconds passed to sendMessageDelayed; a new value applies only to
     * later filter requests.
     */
    private int autoCompleteDelay = 600;

    /**
     * Runs on the main looper, so the superclass filter and the progress bar are only touched on
     * the UI thread. performFiltering posts its message with obtainMessage(100, text), which
     * leaves arg1 at 0, so the filter always gets key code 0.
     */
    private final Handler filterHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            if (loadingIndicator != null && !TextUtils.isEmpty((CharSequence) message.obj)) {
                loadingIndicator.setVisibility(VISIBLE);
            }
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) message.obj, message.arg1);
        }
    };

    /**
     * Wraps the keyboard's input connection so that a backward delete next to a chip removes the
     * whole chip.
     */
    private class ChipInputConnection extends InputConnectionWrapper
    {
        public ChipInputConnection(InputConnection target, boolean mutable)
        {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength)
        {
            // Turns a one-character backward delete into a DEL key down and up, so the chip check
            // in sendKeyEvent also covers keyboards that delete through this call. When that check
            // removes a chip, the DOWN returns false, && skips the UP, and the method returns
            // false.
            if (beforeLength == 1 && afterLength == 0)
            {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL)
            {
                // Looks for a clickable span at the position just before the cursor.
                // onSelectionChanged keeps the cursor at the end, so this is always the end of the
                // text, next to the last chip.
                ClickableSpan[] cSpans = getSpannable().getSpans(
                        getSelectionStart() - 1,
                        getSelectionStart() - 1, ClickableSpan.class);
                if (cSpans.length > 0)
                {
                    // The span's click handler removes the participant, the chip image and its
                    // text. Returning false keeps the key event from reaching the editor, so no
                    // extra character is deleted.
                    cSpans[0].onClick(null);
                    return false;
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    /**
     * Matches a phone number (an optional +country part, an optional area code in parentheses,
     * then a digit run that may contain separators and ends in a digit) or a bare number of two or
     * three digits.
     */
    private static final Pattern phonePattern = Pattern.compile("((\\+[0-9]+[\\- \\.]*)?(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))|([0-9]{2,3})");
    private static final Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    /**
     * Matches any token containing the _SPACE_ marker. Participant.toString puts this marker in
     * place of spaces, so a named participant stays a single token.
     */
    public static final Pattern spacePattern = Pattern.compile("([\\s\\S]*_SPACE_[\\s\\S]*)");

    /**
     * Kept in chip order: createChips takes entry i for the i-th token, so the list order must
     * follow the order in the text.
     */
    private ArrayList<Participant> participants = new ArrayList<>();
    /**
     * Phone and email tokens pass isValidEntry only while this is true.
     */
    private boolean acceptExternals = false;
    private OnCountChangedListener resultListener = null;

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private Spannable getSpannable()
    {
        return getText();
    }

    /**
     * A token is valid if it is one of: a phone match of at most 18 characters with a leading +
     * (17 without), or an email, while externals are accepted; any _SPACE_ token; or the empty
     * string. For example, "12345" is valid when externals are accepted, and "anna" is never
     * valid.
     */
    private boolean isValidEntry(String entry){
        boolean ret = false;
        Matcher mpPhone = phonePattern.matcher(entry);
        Matcher mpEmail = emailPattern.matcher(entry);
        Matcher mpSpace = spacePattern.matcher(entry);

        if (mpPhone.matches() && acceptExternals) {
            if (entry.startsWith("+")) {
                if (entry.length() <= 18)
                    ret = true;
            } else {
                if (entry.length() <= 17)
                    ret = true;
            }
        } else if (mpEmail.matches() && acceptExternals) {
            ret = true;
        } else if (mpSpace.matches()) {
            ret = true;
        } else if (TextUtils.isEmpty(entry)) {
            ret = true;
        }

        return ret;
    }

    private void notifyParticipantCount()
    {
        if (resultListener != null && participants != null)
            resultListener.onCountChanged(participants.size());
    }

    public void setOnCountChangedListener(OnCountChangedListener l)
    {
        resultListener = l;
    }

    /**
     * A participant with neither a first nor a last name is only appended as display text and is
     * not stored. createChips then creates a new Participant for it if no list entry exists at its
     * index.
     */
    public void addParticipant(Participant p)
    {
        if (!containsParticipant(p))
        {
            if (TextUtils.isEmpty(p.getFirstName()) && TextUtils.isEmpty(p.getLastName()))
            {
                setText(getText().toString() + p.getDisplayName() + " ");
            }
            else
            {
                participants.add(p);
                // toString encodes spaces, so first name "Anna" and last name "Berg" are appended
                // as "Anna_SPACE_Berg " and stay a single token.
                setText(getText().toString() + p.toString() + " ");
            }

            // Re-checks the whole text, so one invalid token anywhere means no chips are built.
            createChips();
        }
    }

    public List<Participant> getParticipants()
    {
        return participants;
    }

    public void clear()
    {
        participants.clear();
        setText("");
        notifyParticipantCount();
    }

    /**
     * Uses Participant.equals, which compares id and display name.
     */
    public boolean containsParticipant(Participant p)
    {
        return participants.contains(p);
    }

    public void init(Context context)
    {
        setOnItemClickListener(this);
        addTextChangedListener(textWatcher);
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if((s.length() < 2 || TextUtils.isEmpty(s)) && loadingIndicator != null) {
                loadingIndicator.setVisibility(View.GONE);
            }

            // Strips a leading space by setting the trimmed text. The watcher then runs again on
            // that text, and the return skips chip building for this call.
            if(s.toString().startsWith(" ")) {
                setText(s.toString().trim());
                return;
            }

            // A single typed space ends a token and triggers chip building.
            if (count == 1 && s.charAt(start) == ' ')
            {
                createChips();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if((s.length() < 2 || TextUtils.isEmpty(s)) && loadingIndicator != null) {
                loadingIndicator.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Rebuilds every chip from the current text. cont is the start offset of each token: for
     * "Anna_SPACE_Berg 12345 " the tokens start at 0 and at 16, since the first token has 15
     * characters and one space follows it.
     */
    public void createChips()
    {
        if (getText().toString().contains(" "))
        {
            // Collapses double spaces in a single pass, so three spaces become two; the offsets
            // below come from the same collapsed text.
            SpannableStringBuilder ssb = new SpannableStringBuilder(getText().toString().replace("  ", " "));

            String[] names = getText().toString().replace("  ", " ").trim().split(" ");

            for (String rawEntry : names)
            {
                // One invalid token stops the method with the text and spans unchanged.
                if (!isValidEntry(rawEntry.trim()))
                    return;
            }

            Editable e = getText();
            // ImageSpan and ClickableSpan are both CharacterStyle, so this drops the old chips
            // from the current text; the new spans go on ssb, which replaces the text at setText.
            Object spansToRemove[] = e.getSpans(0, e.length() - 1, Object.class);
            for(Object span: spansToRemove){
                if(span instanceof CharacterStyle)
                    e.removeSpan(span);
            }
            int cont = 0;

            for (int i = 0; i < names.length; i++)
            {
                final String name = names[i];
                final TextView tv = (TextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chips_edittext, null);
                tv.setText(name.replace("_SPACE_", " "));

                // UNSPECIFIED lets the chip take its natural size. Layout must run before drawing,
                // or the width and height used for the bitmap are zero.
                int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                tv.measure(spec, spec);
                tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
                Bitmap b = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                c.translate(-tv.getScrollX(), -tv.getScrollY());
                tv.draw(c);
                tv.setDrawingCacheEnabled(true);
                Bitmap cacheBmp = tv.getDrawingCache();
                // Copied because the drawing cache belongs to the view and is released by
                // destroyDrawingCache.
                Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
                tv.destroyDrawingCache();  // We do not need the view anymore less resources is better!

                BitmapDrawable bmpDrawable = new BitmapDrawable(viewBmp);
                bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
                // The image covers exactly the token's characters; the separating space after it
                // stays outside the span.
                ssb.setSpan(new ImageSpan(bmpDrawable), cont, cont + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                final Matcher mpPhone = phonePattern.matcher(name);
                final Matcher emailPhone = emailPattern.matcher(name);
                final Matcher spacePattern = DelayAutoCompleteTextView.spacePattern.matcher(name);
                Participant tmp;

                // A phone token reuses the participant already at index i, or else creates one
                // with the stripped number and adds it to the list.
                if (mpPhone.matches())
                {
                    if ((participants.size()) - 1 >= i)
                    {
                        tmp = participants.get(i);
                    }
                    else
                    {
                        tmp = new Participant();
                        tmp.setMobilePhone(AppUtils.stripPhoneFormatting(name));
                        tmp.setFirstName(name);
                        participants.add(tmp);
                    }
                }
                else if (emailPhone.matches())
                {
                    if ((participants.size()) - 1 >= i)
                    {
                        tmp = participants.get(i);
                    }
                    else
                    {
                        tmp = new Participant();
                        tmp.setEmail(name);
                        tmp.setFirstName(name);
                        participants.add(tmp);
                    }
                }
                else
                {
                    // A _SPACE_ token with no list entry at its index, and any other token (such
                    // as an empty one), get a placeholder named "error" that is not added to the
                    // list.
                    if (spacePattern.matches())
                    {
                        if ((participants.size()) - 1 >= i)
                        {
                            tmp = participants.get(i);
                        }
                        else
                        {
                            tmp = new Participant();
                            tmp.setFirstName("error");
                        }
                    }
                    else
                    {
                        tmp = new Participant();
                        tmp.setFirstName("error");
                    }
                }

                final Participant chipParticipant = tmp;

                // Removes the chip's participant by equals and notifies the listener. It then
                // deletes each image span's text plus one following space, when there is one, and
                // ignores any exception from the replace.
                ClickableSpan cSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        participants.remove(chipParticipant);
                        notifyParticipantCount();
                        int start = getSpannable().getSpanStart(this);
                        int end = getSpannable().getSpanEnd(this);
                        ImageSpan[] spans = getSpannable().getSpans(start, end, ImageSpan.class);
                        for (ImageSpan imgSpan : spans)
                        {
                            start = getSpannable().getSpanStart(imgSpan);
                            end = getSpannable().getSpanEnd(imgSpan);
                            getSpannable().removeSpan(imgSpan);
                            if (start > -1)
                            {
                                try
                                {
                                    // The following space is removed too, when there is one.
                                    getText().replace(start, Math.min(end + 1, getText().length()), "");
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                        // Detaches the click handler itself once its text is gone.
                        getSpannable().removeSpan(this);
                    }
                };

                ssb.setSpan(cSpan, cont, cont + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The +1 skips the single separating space, which holds because double spaces were
                // collapsed in ssb.
                cont += name.length() + 1;
            }

            setText(ssb);
            // Moves the cursor to the end, where onSelectionChanged keeps it anyway.
            setSelection(getText().length());
            notifyParticipantCount();
        }
    }

    public void setLoadingIndicator(ProgressBar progressBar)
    {
        loadingIndicator = progressBar;
    }

    public void setAcceptExternals(boolean accept)
    {
        acceptExternals = accept;
    }

    public void setAutoCompleteDelay(int delay)
    {
        autoCompleteDelay = delay;
    }

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setLoadingIndicatorVisible(boolean visible)
    {
        // Expects setLoadingIndicator to have been called first.
        loadingIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every input connection the keyboard gets is wrapped, so chip deletion works for all
        // keyboards.
        return new ChipInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long id)
    {
        // The adapter's items must be Participant objects. The chosen one is appended to the list,
        // and createChips maps it to the token at the same index.
        Participant item = (Participant) adapterView.getItemAtPosition(i);
        participants.add(item);
        createChips();
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        Spannable text = getSpannable();
        // Any cursor move away from the end is undone, so chips cannot be edited in the middle and
        // the backspace check always looks at the last chip.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            // we don't want the cursor/selection changing
            // so quickly set the cursor back to the end
            setSelection(text.length(), text.length());
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Every token except the last, which is still being typed, must be valid; otherwise
        // nothing is filtered.
        String[] names = getText().toString().trim().split(" ");
        for (int i=0; i < names.length; i++) {
            String entry = names[i];
            if (i != names.length - 1) {
                if (!isValidEntry(entry.trim()))
                    return;
            }
        }
        // Dropping the pending message restarts the delay, so only the last request runs. With
        // keystrokes 200 ms apart and a 600 ms delay, one filter runs 600 ms after the last
        // keystroke.
        filterHandler.removeMessages(100);
        filterHandler.sendMessageDelayed(filterHandler.obtainMessage(100, text), autoCompleteDelay);
    }
}
