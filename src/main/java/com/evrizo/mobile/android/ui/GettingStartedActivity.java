/*
 * Runs the device activation screen, which offers two ways in: phone number plus a requested code,
 * or domain, username and password with an optional verification code. Button handlers read the
 * inputs and call the view model, then observe the LiveData it returns with a result handler for
 * that step. Errors map to dialogs whose dismiss buttons move the screen back to a form or code
 * stage. On success saveActivation writes the returned info into the engine configuration and
 * AppSettings, then opens the main activity. Mode flags and typed values go into the "activation"
 * preferences on pause and are read back on resume, so an interrupted activation resumes where it
 * stopped.
 */
package com.evrizo.mobile.android.ui;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.event.ui.GettingStartedViewModel;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.services.deviceactivation.DeviceActivationException;
import com.evrizo.mobile.android.rx.services.deviceactivation.model.DeviceActivationInfo;
import com.evrizo.mobile.android.rx.services.deviceactivation.model.DeviceActivationResult;
import com.evrizo.mobile.android.rx.services.deviceactivation.model.DeviceType;

import app.ui.binding.ActivityGettingStartedBinding;

import app.call.ui.UiUtils;

import logging.Logger2;

public class GettingStartedActivity extends AppCompatActivity {

    private final int passwordMinLength = 8;
    /**
     * Minimum phone number length; isPasswordValid accepts phone text of six or more characters.
     */
    private final int phoneMinLength = 6;
    /**
     * Verification code threshold; validateForm enables login only when the code is longer than
     * this, so six characters at least.
     */
    private final int codeMinLength = 5;
    /**
     * True when the activationHostName resource is non-empty and no "host" extra arrived; the
     * address row is then hidden and a code request sends hostAddress instead of the typed text.
     */
    boolean serverAddressFixed = false;
    private String hostAddress = null;
    /**
     * Runs on the main looper so resetProgressRunnable can touch views; showFormState removes the
     * pending runnable from it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once a code request succeeds and cleared on success or cancel; it is saved in
     * preferences, keeps them alive in onDestroy, and makes onResume go back to the code stage.
     */
    private boolean activationOngoing = false;
    private ActivityGettingStartedBinding binding = null;
    private SharedPreferences preferences = null;
    /**
     * Chooses which of the two layouts applyModeVisibility shows; saved and restored with the
     * other flags.
     */
    private boolean passwordLoginMode = false;
    /**
     * Number of ACTION_UP events counted since lastTapTime in the current window.
     */
    private int tapCount = 0;
    /**
     * Time of the first tap in the current window, in milliseconds; zero until the first tap.
     */
    private long lastTapTime = 0;
    /**
     * Set after seven quick taps or by the "login_using_password" extra; while set,
     * updateHintVisibility offers the password login link.
     */
    private boolean tripleTapMode = false;
    /**
     * Set when the server asks for a verification code; submitForm then sends the code, and the
     * flag is saved so onResume can show the code field again.
     */
    private boolean twoFactorMode = false;
    private GettingStartedViewModel viewModel;

    /**
     * Enters the verification step: credential fields are dimmed and locked but keep their text,
     * because submitForm resends domain, username and password together with the code.
     * validateForm(true) then leaves login disabled until more than five code characters are
     * typed, and after five seconds the link that leaves this step appears.
     */
    private void showTwoFactorMode() {
        twoFactorMode = true;

        binding.passwordLogin.domainLayout.setAlpha(0.6f);
        binding.passwordLogin.usernameLayout.setAlpha(0.6f);
        binding.passwordLogin.passwordLayout.setAlpha(0.6f);

        binding.passwordLogin.domainInput.setEnabled(false);
        binding.passwordLogin.usernameInput.setEnabled(false);
        binding.passwordLogin.passwordInput.setEnabled(false);
        validateForm(true);
        binding.passwordLogin.clearDomainButton.setEnabled(false);
        binding.passwordLogin.clearUsernameButton.setEnabled(false);
        binding.passwordLogin.clearPasswordButton.setEnabled(false);
        binding.passwordLogin.verificationCodeInput.setEnabled(true);

        binding.passwordLogin.verificationLayout.setVisibility(VISIBLE);

        EvrizoApplication.runOnMainThreadDelayed(() -> {
            GettingStartedActivity.this.showVerificationHint();
        }, 5000);
    }

    private void applyModeVisibility() {
        if (passwordLoginMode) {
            binding.activationLayout.setVisibility(View.GONE);

            // The domain row is hidden for a fixed server, and nothing here shows it again.
            if (serverAddressFixed) {
                binding.passwordLogin.domainLayout.setVisibility(View.GONE);
            }

            binding.passwordLogin.loginLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(binding.passwordLogin.domainInput.getText())) {
                binding.passwordLogin.domainInput.setText(binding.serverAddressInput.getText());
            }
        } else {
            binding.activationLayout.setVisibility(View.VISIBLE);
            binding.passwordLogin.loginLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(binding.serverAddressInput.getText())) {
                binding.serverAddressInput.setText(binding.passwordLogin.domainInput.getText());
            }
        }
        updateHintVisibility();
    }

    /**
     * Removes every key of the "activation" store; apply writes the change in the background.
     */
    private void clearPreferences() {
        getPreferences().edit().clear().apply();
    }

    /**
     * Opens the private "activation" store on first use and keeps it for later calls.
     */
    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = getSharedPreferences("activation", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    /**
     * Maps a server error to a dialog. VERIFICATION_CODE_REQUIRED means two different things: the
     * first time it switches the form to the verification step, and once that step is active it
     * means the code was wrong or expired. UNKNOWN is shown as server not found, and any other
     * type gets the generic dialog, whose dismiss returns to the code stage.
     */
    private void handleActivationError(DeviceActivationException e) {
        switch (e.getErrorType()) {
            case INVALID_NUMBER:
            case BAD_REQUEST:
                showInvalidCredentialsDialog();
                break;
            case VERIFICATION_CODE_REQUIRED:
                if (twoFactorMode) {
                    showInvalidVerificationCodeDialog();
                } else {
                    showTwoFactorMode();
                }
                break;
            case UNKNOWN:
                showServerNotFoundDialog();
                break;
            default:
                showGenericErrorDialog(false);
                break;
        }
    }

    /**
     * Shown when an activation code is rejected; dismissing calls startActivationProgress, which
     * empties the code field and rearms the delayed cancel link.
     */
    private void showInvalidCodeDialog() {
        String message = getString(R.string.invalid_activation_code);
        // Activation failed dialog
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivationProgress();
                    }
                }).create().show();
    }

    /**
     * Dismissing only empties the code field; the form stays in the verification step so the user
     * can type a new code.
     */
    private void showInvalidVerificationCodeDialog() {
        String message = getString(R.string.invalid_or_expired_verification_code);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        binding.passwordLogin.verificationCodeInput.setText("");
                    }
                }).create().show();
    }

    /**
     * Dismissing resets the phone activation form without clearing the phone number.
     */
    private void showInvalidCredentialsDialog() {
        String message;
        message = getString(R.string.invalid_username_or_password);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showFormState(false);
                    }
                }).create().show();
    }

    /**
     * Shows the link whose click calls resetVerificationForm.
     */
    private void showVerificationHint() {
        binding.passwordLogin.resetVerificationLink.setVisibility(VISIBLE);
    }

    /**
     * Result handler for the verification step. Success and an exception are checked on their own,
     * not as alternatives. The progress UI is not restored here because that branch of submitForm
     * never shows it.
     */
    private void handleLoginResult(DeviceActivationResult result) {
        if (result.isSuccess() && result.getDeviceActivationInfo() != null) {
            this.twoFactorMode = false;
            saveActivation(result.getDeviceActivationInfo());
        }

        if (result.getDeviceActivationException() != null) {
            handleActivationError(result.getDeviceActivationException());
        }
    }

    /**
     * Result handler for the first password attempt: on failure it undoes the progress state set
     * by submitForm before the error dialog, so the login button works again, including when the
     * server answers that a verification code is needed.
     */
    private void handleActivationResult(DeviceActivationResult result) {
        if (result.isSuccess() && result.getDeviceActivationInfo() != null) {
            this.twoFactorMode = false;
            saveActivation(result.getDeviceActivationInfo());
        } else if (result.getDeviceActivationException() != null) {
            binding.passwordLogin.loginProgress.setVisibility(GONE);
            binding.passwordLogin.clearPasswordButton.setVisibility(VISIBLE);
            binding.passwordLogin.loginButton.setEnabled(true);
            handleActivationError(result.getDeviceActivationException());
        }
    }

    /**
     * Sends the password login through the view model with this device's id and the Android device
     * type. Outside the verification step the code is an empty string and the button is locked
     * with a spinner until handleActivationResult runs. In the step the typed code is sent and
     * handleLoginResult handles the answer.
     */
    private void submitForm() {
        String domain = binding.passwordLogin.domainInput.getText().toString();
        String password = binding.passwordLogin.passwordInput.getText().toString();
        String username = binding.passwordLogin.usernameInput.getText().toString();
        String id = AppUtils.getDeviceId(EvrizoApplication.getInstance());
        if (twoFactorMode) {
            String code = binding.passwordLogin.verificationCodeInput.getText().toString();

            viewModel.activateDeviceWithPassword(domain,
                    username, id,
                    DeviceType.ANDROID.getType(),
                    password,
                    code).observe(this, this::handleLoginResult);
        } else {
            binding.passwordLogin.loginButton.setEnabled(false);
            binding.passwordLogin.clearPasswordButton.setVisibility(GONE);
            binding.passwordLogin.loginProgress.setVisibility(VISIBLE);

            viewModel.activateDeviceWithPassword(domain,
                    username, id,
                    DeviceType.ANDROID.getType(),
                    password,
                    "").observe(this, this::handleActivationResult);
        }
    }

    /**
     * Called from onPause. Saves the four flags, then only the inputs of the current mode, because
     * the other mode's strings stay empty and empty values are skipped. Domain and address share
     * the "serverAddress" key, and in each mode only one of them can be non-empty. A field left
     * empty keeps whatever value was stored earlier.
     */
    private void savePendingState() {
        String phone = "";
        String address = "";

        String domain = "";
        String username = "";
        String password = "";

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("activation_ongoing", activationOngoing);
        editor.putBoolean("triple_tap_mode", tripleTapMode);
        editor.putBoolean("isLoginUsingPasswordMode", passwordLoginMode);
        editor.putBoolean("m2FAModeActivated", twoFactorMode);

        if (passwordLoginMode) {
            domain = binding.passwordLogin.domainInput.getText().toString();
            username = binding.passwordLogin.usernameInput.getText().toString();
            password = binding.passwordLogin.passwordInput.getText().toString();
        } else {
            phone = binding.phoneNumberInput.getText().toString();
            address = binding.serverAddressInput.getText().toString();
        }

        if (!TextUtils.isEmpty(domain)) {
            editor.putString("serverAddress", domain);
        }

        if (!TextUtils.isEmpty(address)) {
            editor.putString("serverAddress", address);
        }

        if (!TextUtils.isEmpty(phone)) {
            editor.putString("phoneNumber", phone);
        }

        if (!TextUtils.isEmpty(username)) {
            editor.putString("userName", username);
        }

        if (!TextUtils.isEmpty(password)) {
            editor.remove("password");
        }

        editor.apply();
    }

    /**
     * Leaves the verification step: unlocks and undims the credential fields and empties the
     * password, so login stays disabled until a password is typed again and formWatcher runs
     * validateForm(false). Both the code row and the link are hidden.
     */
    private void resetVerificationForm() {
        twoFactorMode = false;
        binding.passwordLogin.domainInput.setEnabled(true);
        binding.passwordLogin.domainLayout.setAlpha(1f);
        binding.passwordLogin.clearDomainButton.setEnabled(true);
        binding.passwordLogin.usernameInput.setEnabled(true);
        binding.passwordLogin.usernameLayout.setAlpha(1f);
        binding.passwordLogin.clearUsernameButton.setEnabled(true);
        binding.passwordLogin.passwordInput.setEnabled(true);
        binding.passwordLogin.passwordInput.setText("");
        binding.passwordLogin.passwordLayout.setAlpha(1f);
        binding.passwordLogin.clearPasswordButton.setEnabled(true);
        binding.passwordLogin.loginButton.setEnabled(false);
        binding.passwordLogin.verificationLayout.setVisibility(GONE);
        binding.passwordLogin.resetVerificationLink.setVisibility(GONE);
    }

    /**
     * Reads the saved flags, using the current field values as defaults, then fills only the
     * inputs of the restored mode. onResume runs it before applyModeVisibility, so the restored
     * mode decides which layout is shown.
     */
    private void restoreState() {
        SharedPreferences preferences = getPreferences();
        this.passwordLoginMode = preferences.getBoolean("isLoginUsingPasswordMode", this.passwordLoginMode);
        this.twoFactorMode = preferences.getBoolean("m2FAModeActivated", twoFactorMode);
        this.tripleTapMode = preferences.getBoolean("triple_tap_mode", this.tripleTapMode);
        this.activationOngoing = preferences.getBoolean("activation_ongoing", this.activationOngoing);
        if (passwordLoginMode) {
            binding.passwordLogin.domainInput.setText(preferences.getString("serverAddress", ""));
            binding.passwordLogin.usernameInput.setText(preferences.getString("userName", ""));
            // The current password text is the default, so the field keeps its text when no
            // "password" entry is stored.
            binding.passwordLogin.passwordInput.setText(preferences.getString("password", binding.passwordLogin.passwordInput.getText().toString()));

        } else {
            binding.phoneNumberInput.setText(preferences.getString("phoneNumber", ""));
            binding.serverAddressInput.setText(preferences.getString("serverAddress", ""));
        }
    }

    /**
     * Used for UNKNOWN errors; dismissing returns to the phone form and keeps the typed number.
     */
    private void showServerNotFoundDialog() {
        String message;
        message = getString(R.string.server_not_found);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showFormState(false);
                    }
                }).create().show();
    }

    /**
     * Converts the screen's result model into the engine SDK model and stores it in the engine
     * configuration. It commits the base URL and ticket to AppSettings, sets the engine's API
     * access from the same four values, and only then calls finishActivation, which clears the
     * "activation" store and leaves the screen.
     */
    private void saveActivation(DeviceActivationInfo info) {
        com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo activationInfo =
                new com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo(
                        info.getUserId(),
                        info.getDomain(),
                        info.getTicket(),
                        info.getBaseUrl());

        EvrizoApplication.getInstance().getMainController().getEngine().getConfiguration().setDeviceActivationInfo(activationInfo);
        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.ServerAddress, info.getBaseUrl());
        AppSettings.getInstance().setPendingString(AppSettings.SettingKey.Ticket, info.getTicket());
        AppSettings.getInstance().commitPendingChanges();
        EvrizoApplication.getInstance().getMainController().getEngine()
                .setApiAccessStrategy(info.getBaseUrl(),
                        info.getUserId(),
                        info.getTicket(),
                        info.getDomain());
        finishActivation();
    }

    /**
     * Wires the phone activation screen. The first two calls only set the initial hint and
     * clear-button visibility; the result of isPasswordValid is ignored here.
     */
    private void bindListeners() {
        updateHintVisibility();
        isPasswordValid(binding.phoneNumberInput.getEditableText());

        binding.phoneNumberInput.addTextChangedListener(new TextWatcher() {
            // Last text this watcher handled; it ends the second pass caused by the setText below.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps a leading "+". Typing "4" into an empty field becomes "+4", and setText runs
            // this watcher again. On that pass "+4" differs from the stored "4", but it already
            // starts with "+", so only the button state is updated. The cursor is moved to the end
            // because setText resets the selection.
            @Override
            public void afterTextChanged(Editable temp) {
                String current = temp.toString();
                if (!(TextUtils.equals(current, previousText))) {
                    previousText = current;
                    Editable editable = binding.phoneNumberInput.getText();
                    boolean shouldAddPlus = temp.length() > 0;
                    if (shouldAddPlus && !editable.toString().startsWith("+")) {
                        binding.phoneNumberInput.setText("+" + editable);
                        binding.phoneNumberInput.setSelection(binding.phoneNumberInput.getText().length());
                    }

                    updateFormButtons();
                }
            }
        });

        binding.clearPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.phoneNumberInput.setText("");
            }
        });

        // Sets the initial clear-button state for text put into the address field by onCreate.
        if (TextUtils.isEmpty(binding.serverAddressInput.getText())) {
            binding.clearServerAddressButton.setVisibility(GONE);
        } else {
            binding.clearServerAddressButton.setVisibility(VISIBLE);
        }

        binding.serverAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateFormButtons();
            }
        });

        binding.clearServerAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.serverAddressInput.setText("");
            }
        });

        binding.activationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateCodeButtons(editable);
            }
        });

        updateCodeButtons(binding.activationCodeInput.getEditableText());

        binding.clearActivationCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.activationCodeInput.setText("");
            }
        });

        binding.requestCodeButton.setOnClickListener(new View.OnClickListener() {
            // A successful request moves the screen to the code stage and marks activation as
            // ongoing. An INVALID_NUMBER error clears the number on dismiss and UNKNOWN keeps it.
            // Any other error uses the generic dialog with reset true, which also clears the
            // number.
            private void handleResult(DeviceActivationResult result) {
                if (result.isSuccess()) {
                    startActivationProgress();
                    GettingStartedActivity.this.activationOngoing = true;
                } else {
                    DeviceActivationException ex = result.getDeviceActivationException();
                    if (ex != null) {
                        if (ex.getErrorType() == DeviceActivationException.ErrorType.INVALID_NUMBER) {
                            showInvalidNumberDialog();
                        } else if (ex.getErrorType() == DeviceActivationException.ErrorType.UNKNOWN) {
                            showServerNotFoundDialog();
                        } else {
                            showGenericErrorDialog(true);
                        }
                    }
                }
            }

            // Locks the phone inputs and shows a spinner for the request. The address is
            // hostAddress when fixed, otherwise the typed address; the phone number is sent as
            // typed, "+" included.
            @Override
            public void onClick(View view) {
                binding.clearPhoneNumberButton.setVisibility(GONE);
                binding.requestCodeProgress.setVisibility(VISIBLE);
                binding.passwordLoginLink.setVisibility(GONE);
                binding.requestCodeButton.setEnabled(false);
                binding.phoneNumberInput.setEnabled(false);

                if (!serverAddressFixed) {
                    binding.clearServerAddressButton.setVisibility(GONE);
                }

                String address = serverAddressFixed ? GettingStartedActivity.this.hostAddress : binding.serverAddressInput.getText().toString();
                String userName = binding.phoneNumberInput.getText().toString();
                String phoneNumber = userName;
                viewModel.requestActivationCode(address,
                        phoneNumber,
                        AppUtils.getDeviceId(EvrizoApplication.getInstance()),
                        DeviceType.ANDROID.getType()).observe(GettingStartedActivity.this, this::handleResult);
            }
        });

        binding.activateButton.setOnClickListener(new View.OnClickListener() {
            // Success clears the ongoing flag before saveActivation leaves the screen. BAD_REQUEST
            // is treated as a wrong code, and any other error goes back to the code stage through
            // the generic dialog.
            private void handleResult(DeviceActivationResult result) {
                if (result.isSuccess() && result.getDeviceActivationInfo() != null) {
                    GettingStartedActivity.this.activationOngoing = false;
                    saveActivation(new DeviceActivationInfo(
                            result.getDeviceActivationInfo().getUserId(),
                            result.getDeviceActivationInfo().getDomain(),
                            result.getDeviceActivationInfo().getTicket(),
                            result.getDeviceActivationInfo().getBaseUrl()));

                } else {
                    if (result.getDeviceActivationException() != null) {
                        if (result.getDeviceActivationException().getErrorType() == DeviceActivationException.ErrorType.BAD_REQUEST) {
                            showInvalidCodeDialog();
                        } else {
                            showGenericErrorDialog(false);
                        }
                    }
                }
            }

            // The address is always read from the address field; when it is fixed, onCreate put
            // hostAddress into that field.
            @Override
            public void onClick(View view) {
                binding.clearActivationCodeButton.setVisibility(GONE);
                binding.activateProgress.setVisibility(VISIBLE);
                binding.activateButton.setEnabled(false);

                String address = binding.serverAddressInput.getText().toString();
                String userName = binding.phoneNumberInput.getText().toString();
                String phoneNumber = userName;
                String activationCode = binding.activationCodeInput.getText().toString();

                viewModel.activateDeviceWithActivationCode(address,
                        phoneNumber,
                        AppUtils.getDeviceId(EvrizoApplication.getInstance()),
                        DeviceType.ANDROID.getType(),
                        activationCode).observe(GettingStartedActivity.this, this::handleResult);
            }
        });

        // Drops the pending activation and returns to the phone form with the number still filled
        // in.
        binding.cancelActivationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingStartedActivity.this.activationOngoing = false;
                showFormState(false);
            }
        });

        binding.alternativeLoginInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getString(R.string.alternative_login_description);
                showInfoPopup(binding.alternativeLoginInfo, message);
            }
        });

        binding.activationCodeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getString(R.string.activation_code_info);
                showInfoPopup(binding.activationCodeInfo, message);
            }
        });

        binding.phoneFormatInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getString(R.string.phone_format_info);
                showInfoPopup(binding.phoneFormatInfo, message);
            }
        });

        // Switches to password login; applyModeVisibility copies the typed address into an empty
        // domain field.
        binding.passwordLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordLoginMode = true;
                applyModeVisibility();
            }
        });
    }

    /**
     * Shared by the domain, username and password fields; every edit re-checks the whole password
     * form.
     */
    private final TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            validateForm(false);
        }
    };

    /**
     * Re-checks the code only in the verification step, since the code row is hidden otherwise.
     */
    private final TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (twoFactorMode) {
                validateForm(true);
            }

        }
    };

    /**
     * Wires the password login screen. The domain starts as hostAddress; a null value shows as
     * empty, and restoreState can later replace it. The last call sets the initial button and hint
     * state.
     */
    private void bindLoginListeners() {
        binding.passwordLogin.domainInput.setText(hostAddress);
        binding.passwordLogin.activationCodeLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordLoginMode = false;
                applyModeVisibility();
            }
        });

        binding.passwordLogin.domainInput.addTextChangedListener(formWatcher);
        binding.passwordLogin.usernameInput.addTextChangedListener(formWatcher);
        binding.passwordLogin.passwordInput.addTextChangedListener(formWatcher);
        binding.passwordLogin.verificationCodeInput.addTextChangedListener(codeWatcher);

        binding.passwordLogin.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GettingStartedActivity.this.submitForm();
            }
        });

        binding.passwordLogin.usernameInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = getString(R.string.username_info_text);
                showInfoPopup(binding.passwordLogin.usernameInfo, info);
            }
        });

        binding.passwordLogin.passwordInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = getString(R.string.enter_your_password);
                showInfoPopup(binding.passwordLogin.passwordInfo, info);
            }
        });

        binding.passwordLogin.verificationCodeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String info = getString(R.string.verification_code_information);
                showInfoPopup(binding.passwordLogin.verificationCodeInfo, info);
            }
        });

        binding.passwordLogin.clearDomainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.passwordLogin.domainInput.setText("");
            }
        });

        binding.passwordLogin.clearUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.passwordLogin.usernameInput.setText("");
            }
        });

        binding.passwordLogin.clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.passwordLogin.passwordInput.setText("");
            }
        });

        binding.passwordLogin.clearVerificationCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.passwordLogin.verificationCodeInput.setText("");
            }
        });

        binding.passwordLogin.resetVerificationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GettingStartedActivity.this.resetVerificationForm();
            }
        });

        this.binding.passwordLogin.passwordInput.setOnEditorActionListener(editorActionListener);
        this.binding.passwordLogin.verificationCodeInput.setOnEditorActionListener(editorActionListener);
        validateForm(false);
    }

    /**
     * Action id 6 from the password or code field submits the form; any other action returns false
     * so the keyboard handles it as usual.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean handled = false;
            if (actionId == 6) {
                submitForm();
                handled = true;
            }

            return handled;
        }
    };

    /**
     * Moves to the code entry stage: phone and address are locked and dimmed, the request button
     * gives way to the activate button, and the code field is emptied. The cancel link only
     * appears when resetProgressRunnable runs 2.5 seconds later. The request button is enabled
     * again but stays hidden until showFormState shows it.
     */
    private void startActivationProgress() {
        binding.requestCodeProgress.setVisibility(GONE);
        binding.requestCodeStatus.setVisibility(GONE);
        binding.activateProgress.setVisibility(GONE);
        binding.phoneNumberInput.setEnabled(false);
        binding.serverAddressInput.setEnabled(false);
        binding.phoneNumberLayout.setAlpha(0.6f);
        binding.serverAddressLayout.setAlpha(0.6f);
        binding.clearPhoneNumberButton.setVisibility(GONE);
        binding.requestCodeButton.setEnabled(true);
        handler.postDelayed(resetProgressRunnable, 2500);
        binding.requestCodeButton.setVisibility(GONE);
        binding.activateButton.setVisibility(VISIBLE);
        binding.activationCodeLayout.setVisibility(View.VISIBLE);

        binding.activationCodeInput.setText("");
        binding.activationCodeTitle.setVisibility(VISIBLE);
        binding.activationCodeDescription.setVisibility(VISIBLE);
        binding.alternativeLoginInfo.setVisibility(GONE);
    }

    /**
     * Returns to the phone entry stage and unlocks phone and address. The pending cancel-link
     * runnable is removed so it cannot show the link after this. clearText empties the phone
     * number. updateHintVisibility runs last because it reads the cancel link's visibility, which
     * was just set to GONE.
     */
    private void showFormState(boolean clearText) {
        binding.requestCodeProgress.setVisibility(GONE);
        binding.requestCodeStatus.setVisibility(GONE);
        binding.phoneNumberInput.setEnabled(true);
        binding.serverAddressInput.setEnabled(true);
        binding.phoneNumberLayout.setAlpha(1f);
        binding.serverAddressLayout.setAlpha(1f);

        updateFormButtons();

        if (serverAddressFixed) {
            binding.serverAddressLayout.setVisibility(GONE);
        } else {
            binding.serverAddressLayout.setVisibility(VISIBLE);
        }

        binding.activationCodeLayout.setVisibility(GONE);
        handler.removeCallbacks(resetProgressRunnable);
        binding.cancelActivationLink.setVisibility(GONE);
        binding.requestCodeButton.setVisibility(VISIBLE);
        binding.activateButton.setVisibility(GONE);
        binding.activationCodeTitle.setVisibility(GONE);
        binding.activationCodeDescription.setVisibility(GONE);

        if (clearText) {
            binding.phoneNumberInput.setText("");
        }

        updateHintVisibility();
    }

    /**
     * Kept as a field so onDestroy can dismiss an open popup; each new popup replaces the
     * reference.
     */
    PopupWindow popupWindow = null;

    /**
     * Shows the text in a popup above the anchor. measure(0, 0) measures with unspecified specs,
     * limited by the 600 px max width, and the window adds 16 px height and 24 px width.
     * showAsDropDown puts the window below the anchor; an offset of -(popup height + anchor
     * height) moves it up so its bottom meets the anchor's top. For a 40 px anchor and a 66 px
     * window the offset is -106.
     */
    private void showInfoPopup(View view, String info) {
        popupWindow = new PopupWindow(getApplicationContext());
        TextView popupTextView = new TextView(this);
        popupTextView.setText(info);
        popupTextView.setTextColor(Color.WHITE);
        popupTextView.setPadding(12, 8, 8, 12);
        popupTextView.setMaxWidth(600);
        popupTextView.measure(0, 0);

        popupWindow.setContentView(popupTextView);
        popupWindow.setHeight(popupTextView.getMeasuredHeight() + 16);
        popupWindow.setWidth(popupTextView.getMeasuredWidth() + 24);
        popupWindow.setOutsideTouchable(true);
        // Any touch on the popup closes it; returning false lets the touch carry on as usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.performClick();
                GettingStartedActivity.this.popupWindow.dismiss();
                return false;
            }
        });

        popupWindow.showAsDropDown(view, 0, -(popupWindow.getHeight() + view.getHeight()));
    }

    /**
     * Dismissing clears the phone number and resets the form.
     */
    private void showInvalidNumberDialog() {
        String message;
        message = getString(R.string.invalid_number);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showFormState(true);
                    }
                }).create().show();
    }

    /**
     * reset true returns to the phone form and clears the number; false goes back to the code
     * entry stage.
     */
    private void showGenericErrorDialog(final boolean reset) {
        String message;
        message = getString(R.string.something_went_wrong);

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (reset) {
                            showFormState(reset);
                        } else {
                            startActivationProgress();
                        }
                    }
                }).create().show();
    }

    /**
     * Clears the pending state so a later start of this screen begins fresh, brings the main
     * activity to the front or starts it, then closes this screen.
     */
    private void finishActivation() {
        clearPreferences();
        Intent intent = new Intent(GettingStartedActivity.this, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Posted 2.5 seconds after the code stage starts; it shows the cancel link and hides the
     * password login link.
     */
    private final Runnable resetProgressRunnable = new Runnable() {
        @Override
        public void run() {
            binding.cancelActivationLink.setVisibility(VISIBLE);
            binding.passwordLoginLink.setVisibility(GONE);
        }
    };

    /**
     * Enables activation for codes of six or more characters: "12345" keeps the button disabled
     * and "123456" enables it. The info icon and clear button swap places depending on whether any
     * text is present.
     */
    private void updateCodeButtons(Editable editable) {
        if (editable.length() > 0) {
            binding.activateButton.setEnabled(editable.length() >= 6);
            binding.clearActivationCodeButton.setVisibility(VISIBLE);
            binding.activationCodeInfo.setVisibility(GONE);
        } else {
            binding.activateButton.setEnabled(false);
            binding.clearActivationCodeButton.setVisibility(GONE);
            binding.activationCodeInfo.setVisibility(VISIBLE);
        }
    }

    /**
     * The password login link is offered only after the tap unlock or in password mode, and never
     * while the cancel link is shown or an activation is ongoing. Otherwise the alternative login
     * hint is shown only when no built-in host name is configured.
     */
    private void updateHintVisibility() {
        if (tripleTapMode || passwordLoginMode) {
            // Offer password login unless an activation is in progress
            if (binding.cancelActivationLink.getVisibility() != VISIBLE && !activationOngoing) {
                binding.passwordLoginLink.setVisibility(VISIBLE);
            }

            binding.alternativeLoginInfo.setVisibility(GONE);
        } else {
            if (!TextUtils.isEmpty(getString(R.string.activationHostName))) {
                binding.alternativeLoginInfo.setVisibility(GONE);
            } else {
                binding.alternativeLoginInfo.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The request button needs a phone number of six or more characters and an address of five or
     * more. With a fixed server the address field holds hostAddress, so only its length counts.
     */
    private void updateFormButtons() {
        final boolean enabled = isPasswordValid(binding.phoneNumberInput.getText()) && isUsernameValid(binding.serverAddressInput.getText());
        binding.requestCodeButton.setEnabled(enabled);
    }


    /**
     * Enables the login button. In the verification step the code needs six or more characters.
     * Otherwise the username needs four or more, the domain five or more and the password six or
     * more: "abcd", "https" and "secret" enable it, "abc" does not. Each field's info icon and
     * clear button swap on whether it has text.
     */
    private void validateForm(final boolean isVerification) {
        boolean enabled;

        if (isVerification) {
            enabled = binding.passwordLogin.verificationCodeInput.length() > codeMinLength;
            binding.passwordLogin.loginButton.setEnabled(enabled);
        } else { // this code is for password login screen
            String username = binding.passwordLogin.usernameInput.getText().toString();
            String password = binding.passwordLogin.passwordInput.getText().toString();

            enabled = username.length() > 3 && isUsernameValid(binding.passwordLogin.domainInput.getText()) && password.length() > 5;
            binding.passwordLogin.loginButton.setEnabled(enabled);

            if (!TextUtils.isEmpty(username)) {
                binding.passwordLogin.usernameInfo.setVisibility(GONE);
                binding.passwordLogin.clearUsernameButton.setVisibility(VISIBLE);
            } else {
                binding.passwordLogin.usernameInfo.setVisibility(VISIBLE);
                binding.passwordLogin.clearUsernameButton.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(password)) {
                binding.passwordLogin.passwordInfo.setVisibility(GONE);
                binding.passwordLogin.clearPasswordButton.setVisibility(VISIBLE);
            } else {
                binding.passwordLogin.passwordInfo.setVisibility(VISIBLE);
                binding.passwordLogin.clearPasswordButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Checks the text it is given, which every caller passes from the phone field, against
     * phoneMinLength and swaps the clear button and format hint to match; empty text is invalid.
     */
    private boolean isPasswordValid(Editable text) {
        boolean valid = false;
        if (text.length() > 0) {
            valid = text.length() >= phoneMinLength;
            binding.clearPhoneNumberButton.setVisibility(VISIBLE);
            binding.phoneFormatInfo.setVisibility(GONE);
        } else {
            binding.clearPhoneNumberButton.setVisibility(GONE);
            binding.phoneFormatInfo.setVisibility(VISIBLE);
        }

        return valid;
    }

    /**
     * Accepts five or more characters. Whatever text is passed, it toggles the server-address
     * clear button, so calls with the domain field change that button too.
     */
    private boolean isUsernameValid(Editable textUsernameValid) {
        boolean valid = false;
        if (textUsernameValid.length() > 0) {
            valid = textUsernameValid.length() >= 5;
            binding.clearServerAddressButton.setVisibility(VISIBLE);
        } else {
            binding.clearServerAddressButton.setVisibility(GONE);
        }

        return valid;
    }

    /**
     * Sets the theme and status bar, then inflates the binding that every other method uses. Next
     * it decides the server address and mode from the resource and the intent, and wires both
     * screens. Preferences are not read here; onResume restores them.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        this.setTheme(R.style.MyActionbarTheme);
        UiUtils.setStatusBarColor(getWindow(), R.color.background_color);

        this.viewModel = new ViewModelProvider(this).get(GettingStartedViewModel.class);
        this.binding = ActivityGettingStartedBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The screen's scroll view takes every touch its views leave, so it hands them to the tap count too.
        binding.getRoot().setOnTouchListener((view, event) -> {
            onTouchEvent(event);
            return false;
        });

        binding.cancelActivationLink.setPaintFlags(binding.cancelActivationLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.alternativeLoginInfo.setPaintFlags(binding.alternativeLoginInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.passwordLogin.resetVerificationLink.setPaintFlags(binding.cancelActivationLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.passwordLogin.activationCodeLoginLink.setPaintFlags(binding.passwordLogin.activationCodeLoginLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.passwordLoginLink.setPaintFlags(binding.passwordLoginLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        // A non-empty built-in host name fixes the server unless the intent overrides it below.
        hostAddress = getString(R.string.activationHostName);
        if (!TextUtils.isEmpty(hostAddress)) {
            binding.serverAddressInput.setText(hostAddress);
            serverAddressFixed = true;
        }

        String addressFromIntent = getIntent().getStringExtra("host");
        if (!TextUtils.isEmpty(addressFromIntent)) {

            if (!addressFromIntent.startsWith("http:") && !addressFromIntent.startsWith("https:")) {
                hostAddress = "https://" + addressFromIntent;
            } else {
                hostAddress = addressFromIntent;
            }

            binding.serverAddressInput.setText(hostAddress);
            serverAddressFixed = false;
        } else {
            // Without a host extra, the "login_using_password" key, whatever its value, opens
            // password mode with the password link unlocked and the address editable.
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("login_using_password")) {
                passwordLoginMode = true;
                serverAddressFixed = false;
                tripleTapMode = true;
            }
        }

        if (serverAddressFixed) {
            binding.serverAddressLayout.setVisibility(GONE);
        } else {
            binding.serverAddressLayout.setVisibility(VISIBLE);
        }

        binding.versionText.setText(AppUtils.getAppVersionName());

        // Both screens are wired before updateFormButtons and validateForm, because those read and
        // change views the wiring sets up.
        this.bindListeners();
        this.updateFormButtons();
        this.bindLoginListeners();
    }

    @Override
    protected void onDestroy() {
        // Closes an open popup so its window does not outlive the activity.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // When an activation or a verification step is pending, the saved state is kept for a new
        // instance; only the tap unlock is removed, so it has to be earned again.
        if (!activationOngoing && !twoFactorMode) {
            clearPreferences();
        } else {
            getPreferences().edit().remove("triple_tap_mode").apply();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause so state survives the activity being destroyed and recreated.
        savePendingState();
        Logger2.log("RESTORE", "saving");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An already configured server means activation is done. finish() does not return at once,
        // so the steps below still run on this call.
        if (AppSettings.getInstance().isServerConfigured()) {
            clearPreferences();
            finish();
        }

        // Restore first so the mode flags are right before the layout switch and before the
        // pending stage is shown again.
        restoreState();
        applyModeVisibility();

        if (activationOngoing) {
            binding.clearServerAddressButton.setVisibility(GONE);
            startActivationProgress();
        } else if (twoFactorMode) {
            showTwoFactorMode();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Counts only ACTION_UP events and consumes them. The window starts at the first tap and is
     * not moved by later ones: with a first tap at 1000 ms, taps up to 3000 ms add to the count,
     * and a tap at 3100 ms restarts it at 1. Only the seventh tap sets the flag; later taps in the
     * same window change nothing further.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            // Seven taps within two seconds of the first one unlock password login
            if (lastTapTime != 0 && now - lastTapTime <= 2000) {
                tapCount++;
            } else {
                lastTapTime = now;
                tapCount = 1;
            }

            if (tapCount == 7) {
                tripleTapMode = true;
                updateHintVisibility();
            }
            return true;
        }

        return false;
    }


}
