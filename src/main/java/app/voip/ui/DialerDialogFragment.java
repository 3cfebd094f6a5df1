/*
 * Runs a phone keypad dialog that either places a call to the typed number or transfers a call to
 * it. The layout is bound to an inner DialerActions object, and both the binding and the
 * long-click listeners set up here call it to edit the number field, call, transfer or dismiss. A
 * text watcher strips formatting from the input, enables the call, avatar and footer views only
 * while text remains, and shows the emergency label for numbers the calls manager treats as
 * internal. While resumed, the fragment listens to the application object for connection changes
 * and to the transfer manager for availability, and each callback shows or hides the footer. With
 * the isFromLeftMenu argument set, actions never dismiss it, and the window dimming and delayed
 * reveal are skipped.
 */
package app.voip.ui;

import app.diversion.ui.ActionBarDialogFragment;
import app.permission.PermissionsHandler;
import app.ui.binding.VoipDialerBinding;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.VoipCallsController;

import listeners.ConnectionListener;
import listeners.ConnectionListener2;

public class DialerDialogFragment extends ActionBarDialogFragment implements ConnectionListener2, ConnectionListener {
    private VoipDialerBinding binding;
    /**
     * Read from the arguments in onCreateView and false when none are given; it decides whether
     * dismissals happen and whether onStart styles the window and reveals the options.
     */
    private boolean fromLeftMenu = false;

    /**
     * Created in onCreateView. The connection callbacks dereference it, and they can only arrive
     * after onResume has registered the listeners, by which time it exists.
     */
    private DialerActions actions;

    /*
     * Dismiss only if dialog is not opened from left menu
     */
    private void dismissIfNotFromMenu() {
        if (!fromLeftMenu) {
            dismiss();
        }
    }

    /*
     * Changes appearance of the button (greyed out) on enabled/disabled
     */
    private void setButtonEnabled(boolean enabled, View v) {
        // Disabled views drop to 70 percent opacity instead of being hidden, so their visibility
        // and the layout stay the same.
        v.setEnabled(enabled);
        if (enabled) {
            v.setAlpha(1.0f);
        } else {
            v.setAlpha(0.7f);
        }
    }

    /*
     * Shows or hides the footer layout
     */
    private void setDeleteVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the footer gives up its space while transfer or calling
        // is unavailable.
        if (visible) {
            binding.footerLayout.setVisibility(View.VISIBLE);
        } else {
            binding.footerLayout.setVisibility(View.GONE);
        }
    }

    /*
     * Handles status changes
     */
    @Override
    public void onTransferAvailabilityChanged(boolean isConnected) {
        // The footer follows the availability flag from the transfer manager directly.
        setDeleteVisible(isConnected);
    }

    @Override
    public void onConnected() {
        // Connect and disconnect events both recompute availability through canTransfer instead of
        // reading anything from the event.
        setDeleteVisible(actions.isCallingAllowed());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.voip_dialer, container, false);
        if (getArguments() != null) {
            fromLeftMenu = getArguments().getBoolean("isFromLeftMenu", false);
        }
        binding = VoipDialerBinding.bind(mainView);
        actions = new DialerActions();
        binding.setViewModel(actions);
        // A long press on the avatar clears the whole number field.
        binding.avatarImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actions.clearInput();
                return true;
            }
        });
        // A long press on the first key row inserts a plus sign.
        binding.keyRow1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actions.addPlusSign();
                return true;
            }
        });
        // This long press calls appendHash, which inserts a star on empty input and a comma
        // otherwise.
        binding.keyRow12.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actions.appendHash();
                return true;
            }
        });
        // This long press calls appendStar, which inserts a hash on empty input and a semicolon
        // otherwise.
        binding.keyRow11.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actions.appendStar();
                return true;
            }
        });
        // All three views start disabled and are enabled only by the text watcher once input
        // exists.
        setButtonEnabled(false, binding.callButton);
        setButtonEnabled(false, binding.avatarImage);
        setButtonEnabled(false, binding.footerLayout);

        // With phone permissions, the emergency text is set but hidden until an internal number is
        // typed; without them, the no-emergency-calls text is set and keeps the visibility the
        // layout gives it.
        if (PermissionsHandler.getInstance().hasPhonePermissions()) {
            binding.emergencyLabel.setText(R.string.emergency_number);
            binding.emergencyLabel.setVisibility(View.INVISIBLE);
        } else {
            binding.emergencyLabel.setText(R.string.no_emergency_calls);
        }
        binding.numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (!TextUtils.isEmpty(input)) {
                    input = AppUtils.stripPhoneFormatting(input);
                    // Text is written back only when stripping changed it. If setText runs this
                    // watcher again, the stripped text then equals itself and no further
                    // replacement happens; the cursor is put back at the end.
                    if (!TextUtils.equals(input, s.toString())) {
                        binding.numberInput.setText(input);
                        binding.numberInput.setSelection(input.length());
                    }
                }
                // The test uses the stripped string, so if stripping leaves nothing, the buttons
                // stay disabled even though the field held text.
                if (input.length() > 0) {
                    setButtonEnabled(true, binding.callButton);
                    setButtonEnabled(true, binding.avatarImage);
                    setButtonEnabled(true, binding.footerLayout);
                } else {
                    setButtonEnabled(false, binding.callButton);
                    setButtonEnabled(false, binding.avatarImage);
                    setButtonEnabled(false, binding.footerLayout);
                }
                // Re-evaluated on every edit, but only with phone permissions; without them the
                // label keeps the no-emergency text set in onCreateView.
                if (PermissionsHandler.getInstance().hasPhonePermissions()) {
                    CallsManager callsController = CallsManager.getInstance();
                    if (callsController.isInternalNumber(input)) {
                        binding.emergencyLabel.setVisibility(View.VISIBLE);
                    } else {
                        binding.emergencyLabel.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        if (fromLeftMenu) {
            // From the left menu the options row stays hidden, since only the dialog path in
            // onStart makes it visible.
            binding.optionsLayout.setVisibility(View.GONE);
        }
        // The contact label stays invisible until onStart's delayed reveal, which never runs from
        // the left menu.
        binding.contactLabel.setVisibility(View.INVISIBLE);
        binding.actionLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press anywhere on the action layout is forwarded to the number field;
                // returning false leaves the event unconsumed.
                binding.numberInput.performLongClick();
                return false;
            }
        });
        return mainView;
    }

    @Override
    public void onDisconnected() {
        setDeleteVisible(actions.isCallingAllowed());
    }

    @Override
    public void onPause() {
        super.onPause();
        // These removals pair with the registrations in onResume, so the callbacks that touch
        // binding arrive only between resume and pause.
        EvrizoApplication.getInstance().removeListener(this);
        CallTransferManager.removeStatusListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EvrizoApplication.getInstance().addListener(this);
        CallTransferManager.addStatusListener(this);
        // Focus is requested on the main thread 50 ms after resume rather than immediately; the
        // runnable relies on binding, which onCreateView set.
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                binding.numberInput.focusInput();
            }
        }, 50);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog there is no window to style, so the method returns before any window
        // change or reveal.
        if (getDialog() == null) {
            return;
        }
        if (!fromLeftMenu) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The 0.95 alpha leaves the dialog slightly see-through, and FLAG_DIM_BEHIND has
                // to be set for the 0.7 dimAmount to darken what lies behind it.
                layoutParams.alpha = 0.95f;
                layoutParams.dimAmount = 0.7f;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(layoutParams);
                window.setWindowAnimations(R.style.dialog_animation_fade);
            }
            // After 500 ms the options and contact label appear, the delete button rotates back to
            // 0 degrees, and the contact label plays the pop-in animation.
            EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.optionsLayout.setVisibility(View.VISIBLE);
                    binding.contactLabel.setVisibility(View.VISIBLE);
                    binding.deleteButton.animate().rotation(0);
                    binding.contactLabel.startAnimation(AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.popin));
                }
            }, 500);
        }
    }

    /*
     * Callback class that contains view model actions
     */
    public class DialerActions {
        /*
         * Checks whether transfer or calling is allowed
         */
        public boolean isCallingAllowed() {
            // Calling and transfer availability both come from canTransfer.
            return CallTransferManager.canTransfer();
        }

        /*
         * Adds plus sign to show international call
         */
        void addPlusSign() {
            binding.numberInput.insertChar('+');
        }

        /*
         * Deletes the last number
         */
        public void backspace() {
            binding.numberInput.deleteLastChar();
        }

        /*
         * Clears input field
         */
        void clearInput() {
            binding.numberInput.clearText();
        }

        /*
         * Places an outgoing call to the entered number
         */
        public void placeCall() {
            String numberStr = binding.numberInput.getText().toString();
            // A call is placed only with a non-empty number and an attached activity, but the
            // field is cleared and the dialog closed either way.
            if (getActivity() != null && !TextUtils.isEmpty(numberStr)) {
                CallsManager.getInstance().placeCall(numberStr, getActivity(), null, null);
            }
            // clear and hide dialer
            binding.numberInput.clearText();
            dismissIfNotFromMenu();
        }

        /*
         * Appends the passed character
         */
        public void appendChar(char ch) {
            binding.numberInput.insertChar(ch);
        }

        /*
         * Appends a hash if there is no input,
         * else appends a semicolon
         */
        void appendStar() {
            char ch = '#';
            if (binding.numberInput.getText().length() > 0) {
                ch = ';';
            }
            binding.numberInput.insertChar(ch);
        }

        /*
         * Closes dialer
         */
        public void dismissDialer() {
            dismissIfNotFromMenu();
        }

        /*
         * Appends a star if there is no input,
         * else appends a comma
         */
        void appendHash() {
            char ch = '*';
            if (binding.numberInput.getText().length() > 0) {
                ch = ',';
            }
            binding.numberInput.insertChar(ch);
        }

        /*
         * Transfers a call to the specified number
         */
        public void transferCall() {
            String numberstr = binding.numberInput.getText().toString();
            // Empty input does nothing: there is no transfer, clearing or dismissal.
            if (TextUtils.isEmpty(numberstr)) {
                return;
            }
            Call call = VoipCallsController.getInstance().getCurrentCall();
            // When the controller has a current call, the blind transfer dialog is shown with the
            // typed number as both the number and the display name, and the field is left as it
            // is; otherwise the transfer manager handles it below.
            if (call != null) {
                // voip transfer
                CallTransferManager.showVoipBlindTransferDialog(getContext(), numberstr, numberstr);
                return;
            }
            // The cast requires the host activity to be an AppCompatActivity; the callback clears
            // the field and dismisses on both success and failure.
            CallTransferManager.startTransfer((AppCompatActivity) getActivity(), numberstr, numberstr, new CallTransferManager.TransferCallback() {
                @Override
                public void onTransferStarted(CallTransferManager.TransferMethod method, AppSettings.TransferType transferType, String number) {
                    // The success toast appears only for a blind transfer done over HTTP; other
                    // combinations close without a message.
                    if (transferType == AppSettings.TransferType.BLIND_TRANSFER && method == CallTransferManager.TransferMethod.HTTP) {
                        EvrizoAlertsManager.getInstance().toastResource(R.string.transfer_done, Toast.LENGTH_SHORT);
                    }
                    // clear and hide dialer
                    binding.numberInput.clearText();
                    dismissIfNotFromMenu();
                }

                @Override
                public void onTransferFailed(CallTransferManager.TransferMethod method, int errorCode, String errorMsg) {
                    // transfer error, clear and close
                    EvrizoAlertsManager.getInstance().addError("transferfailed", errorMsg, true);
                    binding.numberInput.clearText();
                    dismissIfNotFromMenu();
                }
            });
        }
    }
}
