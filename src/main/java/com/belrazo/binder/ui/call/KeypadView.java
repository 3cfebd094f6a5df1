/*
 * In-call dialpad: twelve key buttons feed a read-only digits field and report each press to an
 * OnKeypadListener, which sends the DTMF digit and plays a tone. onFinishInflate labels the keys,
 * locks the field against direct editing and wires the touch and press listeners, so it must run
 * before any key works. A press goes from onPressed to handleKeyPress, which tells the listener,
 * gives haptic feedback and replays the key into the field as a key-down event. Releases are
 * tracked in a set so the tone stops only after the last held key is lifted. The hide and end
 * buttons are only looked up here and handed to the owner.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.call.uc.dialpad.DialpadKeyButton;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class KeypadView extends LinearLayout implements View.OnKeyListener, View.OnClickListener, View.OnLongClickListener, TextWatcher, DialpadKeyButton.OnPressedListener {
    private EditText digitsField;
    private FancyButton endButton;
    private Button hideButton;

    /**
     * Holds the keys currently held down. It is a set, so a view reported as pressed twice still
     * counts once and one release removes it.
     */
    private final HashSet<View> pressedViews = new HashSet<>(12);

    /**
     * Order matters: setKeyLabels uses the array index as the digit, so zero must sit at index 0
     * through nine at index 9, with star and pound after them.
     */
    private final int[] keyIds = new int[]{
            R.id.zero,
            R.id.one,
            R.id.two,
            R.id.three,
            R.id.four,
            R.id.five,
            R.id.six,
            R.id.seven,
            R.id.eight,
            R.id.nine,
            R.id.star,
            R.id.pound
    };

    private OnKeypadListener listener;

    public KeypadView(Context context) {
        super(context);
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeypadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setKeyLabels() {
        Resources resources = this.getContext().getResources();
        NumberFormat numberFormat;
        // Only Persian keeps digit shapes from the locale. Every other locale formats with English
        // digits, so the keys read 0 to 9 whatever the language.
        if ("fa".equals(resources.getConfiguration().locale.getLanguage())) {
            numberFormat = NumberFormat.getInstance(resources.getConfiguration().locale);
        } else {
            numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        }

        for(int i = 0; i < this.keyIds.length; ++i) {
            // Each id must resolve to a DialpadKeyButton that contains a dialpad_key_number
            // TextView, since the results are cast and used directly.
            DialpadKeyButton keyButton = (DialpadKeyButton)this.findViewById(this.keyIds[i]);
            TextView numberTextView = (TextView)keyButton.findViewById(R.id.dialpad_key_number);
            int keyId = this.keyIds[i];
            String digit;
            if(keyId == R.id.pound) {
                digit = resources.getString(R.string.dialpad_pound_number);
            } else if(keyId == R.id.star) {
                digit = resources.getString(R.string.dialpad_star_number);
            } else {
                // Example: at i = 3 the id is R.id.three, and format(3) gives "3" in English
                // digits.
                digit = numberFormat.format((long)i);
            }

            numberTextView.setText(digit);
            if (AndroidUtils.isAndroidL()) {
                numberTextView.setElegantTextHeight(false);
            }
            // The label also serves as the content description, so accessibility services read the
            // same character shown on the key.
            keyButton.setContentDescription(digit);
        }

    }

    /**
     * The cursor is hidden whatever the flag says. Only clickability, long-clickability and touch
     * focus follow the flag.
     */
    private void setCanDigitsBeEdited(boolean canBeEdited) {
        digitsField.setClickable(canBeEdited);
        digitsField.setLongClickable(canBeEdited);
        digitsField.setFocusableInTouchMode(canBeEdited);
        digitsField.setCursorVisible(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This can run before digitsField is looked up because it touches only the key buttons.
        setKeyLabels();

        digitsField = (EditText) super.findViewById(R.id.digits);

        setCanDigitsBeEdited(false);

        AccessibilityManager am =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        final boolean accessibilityEnabled = am.isEnabled();
        if (accessibilityEnabled) {
            digitsField.setSelected(true);
        }

        digitsField.setOnClickListener(this);
        digitsField.setOnKeyListener(this);
        digitsField.setOnLongClickListener(this);
        digitsField.addTextChangedListener(this);

        // Listeners are attached only when the layout has the key buttons, with R.id.one as the
        // marker.
        if (super.findViewById(R.id.one) != null) {
            setupKeyListeners(this);
        }

        hideButton = (Button) findViewById(R.id.hideKeypadButton);

        endButton = (FancyButton) findViewById(R.id.dialpad_floating_action_button);
    }

    private void setupKeyListeners(View view) {
        int[] ids = new int[]{R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound};
        int i = 0;

        for (int length = ids.length; i < length; ++i) {
            DialpadKeyButton dialpadView = (DialpadKeyButton) view.findViewById(ids[i]);
            dialpadView.setOnPressedListener(this);
            // Down is reported as pressed and up as released. Returning false leaves the event
            // with the button, so its own click and long-click handling still run.
            dialpadView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        KeypadView.this.onPressed(v, true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        KeypadView.this.onPressed(v, false);
                    }

                    return false;
                }
            });
        }

        ((DialpadKeyButton) view.findViewById(R.id.one)).setOnLongClickListener(this);
        ((DialpadKeyButton) view.findViewById(R.id.zero)).setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setOnKeypadListener(OnKeypadListener listener){
        this.listener = listener;
    }

    @Override
    public void onPressed(View view, boolean pressed) {
        if(pressed) {

            int viewId = view.getId();
            if (viewId == R.id.one ) {
                handleKeyPress(KeyEvent.KEYCODE_1);
            }

            else if (viewId == R.id.two) {
                handleKeyPress(KeyEvent.KEYCODE_2);
            }

            else if (viewId == R.id.three) {
                handleKeyPress(KeyEvent.KEYCODE_3);
            }

            else if (viewId == R.id.four) {
                handleKeyPress(KeyEvent.KEYCODE_4);
            }

            else if (viewId == R.id.five) {
                handleKeyPress(KeyEvent.KEYCODE_5);
            }

            else if (viewId == R.id.six) {
                handleKeyPress(KeyEvent.KEYCODE_6);
            }

            else if (viewId == R.id.seven) {
                handleKeyPress(KeyEvent.KEYCODE_7);
            }

            else if (viewId == R.id.eight) {
                handleKeyPress(KeyEvent.KEYCODE_8);
            }

            else if (viewId == R.id.nine) {
                handleKeyPress(KeyEvent.KEYCODE_9);
            }

            else if (viewId == R.id.zero) {
                handleKeyPress(KeyEvent.KEYCODE_0);
            }

            else if (viewId == R.id.pound) {
                handleKeyPress(KeyEvent.KEYCODE_POUND);
            }

            else if (viewId == R.id.star) {
                handleKeyPress(KeyEvent.KEYCODE_STAR);
            }

            pressedViews.add(view);
        }
        else {
            pressedViews.remove(view);

            // Stop the tone once no key is held down any more
            if( pressedViews.isEmpty() ) {
                if (listener != null) listener.stopTone();
            }
        }
    }

    /**
     * The tone index follows the keyIds order: digits use their own value, star uses 10 and pound
     * uses 11, each sent with a duration of -1. Any Y translation other than zero drops the press
     * before anything happens, including the haptic pulse and the digit entry. Without a listener,
     * only the haptic feedback and the field entry happen.
     */
    private void handleKeyPress( int keyCode) {
        // Ignore key presses while the keypad is being moved
        if (getTranslationY() != 0) {
            return;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_0: {
                if (listener != null) {
                    listener.callDtmf("0");
                    listener.playTone(0, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_1: {
                if (listener != null) {
                    listener.callDtmf("1");
                    listener.playTone(1, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_2: {
                if (listener != null) {
                    listener.callDtmf("2");
                    listener.playTone(2, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_3: {
                if (listener != null) {
                    listener.callDtmf("3");
                    listener.playTone(3, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_4: {
                if (listener != null) {
                    listener.callDtmf("4");
                    listener.playTone(4, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_5: {
                if (listener != null) {
                    listener.callDtmf("5");
                    listener.playTone(5, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_6: {
                if (listener != null) {
                    listener.callDtmf("6");
                    listener.playTone(6, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_7: {
                if (listener != null) {
                    listener.callDtmf("7");
                    listener.playTone(7, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_8: {
                if (listener != null) {
                    listener.callDtmf("8");
                    listener.playTone(8, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_9: {
                if (listener != null) {
                    listener.callDtmf("9");
                    listener.playTone(9, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_STAR: {
                if (listener != null) {
                    listener.callDtmf("*");
                    listener.playTone(10, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_POUND: {
                if (listener != null) {
                    listener.callDtmf("#");
                    listener.playTone(11, -1);
                }
                break;
            }
        }

        super.performHapticFeedback(1);
        // Feeding a key-down event to the field lets EditText insert the character at the caret,
        // just as a hardware key would.
        KeyEvent event = new KeyEvent(0, keyCode);
        digitsField.onKeyDown(keyCode, event);
        int length = digitsField.length();
        // When the caret sits at the end with no selection, the cursor stays hidden, since the
        // field is not edited directly.
        if (length == digitsField.getSelectionStart() && length == digitsField.getSelectionEnd()){
            digitsField.setCursorVisible(false);
        }
    }

    public Button getHideButton() {
        return hideButton;
    }

    public FancyButton getEndButton() {
        return endButton;
    }

    /**
     * Receives the keypad's output: callDtmf gets the single character pressed, playTone gets a
     * tone index from 0 to 11 plus a duration, and stopTone is called once no key is held.
     */
    public interface OnKeypadListener {
        void callDtmf(String digit);

        void playTone(int tone, int durationMs);

        void stopTone();
    }

    /**
     * Clears the typed digits, and does nothing if the view has not been inflated yet.
     */
    public void reset() {
        if (digitsField != null) digitsField.setText("");
    }
}
