/*
 * Maps the activation screen layout to typed references. These cover the server address, phone
 * number and activation code inputs with their clear buttons and info icons, the request and
 * activate buttons with their progress bars, the login links, the version text, and a nested
 * binding for the included password-login section. Both inflate methods end in bind. bind looks up
 * the views in a fixed order, stops at the first one that is absent and throws with its resource
 * name. Otherwise it hands every view to the private constructor, and the resulting object exposes
 * them as final fields for the life of the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.evrizo.mobile.android.R;
import com.google.android.material.textfield.TextInputLayout;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of activity_getting_started, the activation screen: server address, phone number and the
 * SMS activation code, the links to the password login (included as passwordLogin) and the version.
 */
public final class ActivityGettingStartedBinding implements ViewBinding {
    /**
     * Outermost view of the layout. bind casts the passed root to ScrollView only after every
     * child lookup succeeds.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Material wrapper of the server address field. Hints and errors are shown through this
     * layout, while the text itself is read from serverAddressInput.
     */
    @NonNull
    public final TextInputLayout serverAddressLayout;

    @NonNull
    public final EditText serverAddressInput;

    /**
     * Each input (server address, phone number, activation code) has its own clear button field.
     * Clearing one input does not touch the others unless caller code does so.
     */
    @NonNull
    public final ImageButton clearServerAddressButton;

    /**
     * Looked up as a LinearLayout. If the view with this id is of another type, the cast in bind
     * fails with ClassCastException rather than the missing-view message.
     */
    @NonNull
    public final LinearLayout activationLayout;

    @NonNull
    public final TextInputLayout phoneNumberLayout;

    @NonNull
    public final EditText phoneNumberInput;

    @NonNull
    public final ImageButton clearPhoneNumberButton;

    @NonNull
    public final ImageView phoneFormatInfo;

    @NonNull
    public final Button requestCodeButton;

    /**
     * Each action button has its own ProgressBar field: requestCodeProgress beside
     * requestCodeButton, and activateProgress beside activateButton. Showing or hiding them is
     * left to caller code.
     */
    @NonNull
    public final ProgressBar requestCodeProgress;

    @NonNull
    public final TextView requestCodeStatus;

    /**
     * Title, description, field, clear button and info icon of the activation-code step are
     * separate fields. Any visibility changes must be made on each one, or on activationLayout if
     * they sit inside it.
     */
    @NonNull
    public final TextView activationCodeTitle;

    @NonNull
    public final TextView activationCodeDescription;

    @NonNull
    public final TextInputLayout activationCodeLayout;

    @NonNull
    public final EditText activationCodeInput;

    @NonNull
    public final ImageButton clearActivationCodeButton;

    @NonNull
    public final ImageView activationCodeInfo;

    @NonNull
    public final Button activateButton;

    @NonNull
    public final ProgressBar activateProgress;

    @NonNull
    public final TextView cancelActivationLink;

    @NonNull
    public final TextView passwordLoginLink;

    @NonNull
    public final TextView alternativeLoginInfo;

    /**
     * Not a plain view but a nested binding. bind builds it from the view whose id is
     * password_login, so its children are reached through this object's own fields.
     */
    @NonNull
    public final GettingStartedPasswordLoginBinding passwordLogin;

    /**
     * Looked up last. A missing version_text therefore fails only after every earlier view,
     * including the nested binding, has been resolved.
     */
    @NonNull
    public final TextView versionText;

    /**
     * Called only from bind after every lookup has succeeded, so each argument arrives non-null.
     * The assignments simply store them.
     */
    private ActivityGettingStartedBinding(@NonNull ScrollView rootView,
            @NonNull TextInputLayout serverAddressLayout,
            @NonNull EditText serverAddressInput,
            @NonNull ImageButton clearServerAddressButton,
            @NonNull LinearLayout activationLayout,
            @NonNull TextInputLayout phoneNumberLayout,
            @NonNull EditText phoneNumberInput,
            @NonNull ImageButton clearPhoneNumberButton,
            @NonNull ImageView phoneFormatInfo,
            @NonNull Button requestCodeButton,
            @NonNull ProgressBar requestCodeProgress,
            @NonNull TextView requestCodeStatus,
            @NonNull TextView activationCodeTitle,
            @NonNull TextView activationCodeDescription,
            @NonNull TextInputLayout activationCodeLayout,
            @NonNull EditText activationCodeInput,
            @NonNull ImageButton clearActivationCodeButton,
            @NonNull ImageView activationCodeInfo,
            @NonNull Button activateButton,
            @NonNull ProgressBar activateProgress,
            @NonNull TextView cancelActivationLink,
            @NonNull TextView passwordLoginLink,
            @NonNull TextView alternativeLoginInfo,
            @NonNull GettingStartedPasswordLoginBinding passwordLogin,
            @NonNull TextView versionText) {
        this.rootView = rootView;
        this.serverAddressLayout = serverAddressLayout;
        this.serverAddressInput = serverAddressInput;
        this.clearServerAddressButton = clearServerAddressButton;
        this.activationLayout = activationLayout;
        this.phoneNumberLayout = phoneNumberLayout;
        this.phoneNumberInput = phoneNumberInput;
        this.clearPhoneNumberButton = clearPhoneNumberButton;
        this.phoneFormatInfo = phoneFormatInfo;
        this.requestCodeButton = requestCodeButton;
        this.requestCodeProgress = requestCodeProgress;
        this.requestCodeStatus = requestCodeStatus;
        this.activationCodeTitle = activationCodeTitle;
        this.activationCodeDescription = activationCodeDescription;
        this.activationCodeLayout = activationCodeLayout;
        this.activationCodeInput = activationCodeInput;
        this.clearActivationCodeButton = clearActivationCodeButton;
        this.activationCodeInfo = activationCodeInfo;
        this.activateButton = activateButton;
        this.activateProgress = activateProgress;
        this.cancelActivationLink = cancelActivationLink;
        this.passwordLoginLink = passwordLoginLink;
        this.alternativeLoginInfo = alternativeLoginInfo;
        this.passwordLogin = passwordLogin;
        this.versionText = versionText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGettingStartedBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment, so the root receives no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGettingStartedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached and adds the root to the parent separately. attachToParent true with
        // a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_getting_started, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the unattached or just-added root, so the lookups search only this layout's
        // own tree.
        return bind(root);
    }

    /**
     * Looks up every view by id; the first one missing is named in a NullPointerException.
     */
    @NonNull
    public static ActivityGettingStartedBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, after a break, it still holds the id that was not
        // found.
        int id;
        // Every failed lookup breaks out of this labelled block to the throw below. Only the
        // return at its end avoids it.
        missingId: {
            id = R.id.server_address_layout;
            // findChildViewById searches the root's descendants by id. A null result means the
            // layout has no such view, and the cast fails first if the view exists with another
            // type.
            TextInputLayout serverAddressLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (serverAddressLayout == null) {
                break missingId;
            }
            id = R.id.server_address_input;
            EditText serverAddressInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (serverAddressInput == null) {
                break missingId;
            }
            id = R.id.clear_server_address_button;
            ImageButton clearServerAddressButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (clearServerAddressButton == null) {
                break missingId;
            }
            // activation_layout is checked before the phone and code views. For example, if it is
            // absent, id stays activation_layout and none of the later ids are searched.
            id = R.id.activation_layout;
            LinearLayout activationLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (activationLayout == null) {
                break missingId;
            }
            id = R.id.phone_number_layout;
            TextInputLayout phoneNumberLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (phoneNumberLayout == null) {
                break missingId;
            }
            id = R.id.phone_number_input;
            EditText phoneNumberInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (phoneNumberInput == null) {
                break missingId;
            }
            id = R.id.clear_phone_number_button;
            ImageButton clearPhoneNumberButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (clearPhoneNumberButton == null) {
                break missingId;
            }
            id = R.id.phone_format_info;
            ImageView phoneFormatInfo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (phoneFormatInfo == null) {
                break missingId;
            }
            id = R.id.request_code_button;
            Button requestCodeButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (requestCodeButton == null) {
                break missingId;
            }
            id = R.id.request_code_progress;
            ProgressBar requestCodeProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (requestCodeProgress == null) {
                break missingId;
            }
            id = R.id.request_code_status;
            TextView requestCodeStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (requestCodeStatus == null) {
                break missingId;
            }
            id = R.id.activation_code_title;
            TextView activationCodeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (activationCodeTitle == null) {
                break missingId;
            }
            id = R.id.activation_code_description;
            TextView activationCodeDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (activationCodeDescription == null) {
                break missingId;
            }
            id = R.id.activation_code_layout;
            TextInputLayout activationCodeLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (activationCodeLayout == null) {
                break missingId;
            }
            id = R.id.activation_code_input;
            EditText activationCodeInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (activationCodeInput == null) {
                break missingId;
            }
            id = R.id.clear_activation_code_button;
            ImageButton clearActivationCodeButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (clearActivationCodeButton == null) {
                break missingId;
            }
            id = R.id.activation_code_info;
            ImageView activationCodeInfo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (activationCodeInfo == null) {
                break missingId;
            }
            id = R.id.activate_button;
            Button activateButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (activateButton == null) {
                break missingId;
            }
            id = R.id.activate_progress;
            ProgressBar activateProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (activateProgress == null) {
                break missingId;
            }
            id = R.id.cancel_activation_link;
            TextView cancelActivationLink = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (cancelActivationLink == null) {
                break missingId;
            }
            id = R.id.password_login_link;
            TextView passwordLoginLink = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (passwordLoginLink == null) {
                break missingId;
            }
            id = R.id.alternative_login_info;
            TextView alternativeLoginInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (alternativeLoginInfo == null) {
                break missingId;
            }
            // The include is fetched as an untyped View and null-checked before the nested bind. A
            // missing include therefore reports password_login here rather than failing inside the
            // nested binding.
            id = R.id.password_login;
            View passwordLoginView = ViewBindings.findChildViewById(rootView, id);
            if (passwordLoginView == null) {
                break missingId;
            }
            // The nested binding is created before version_text is checked. If version_text then
            // turns out to be missing, this nested binding is discarded along with the other found
            // views.
            GettingStartedPasswordLoginBinding passwordLogin = GettingStartedPasswordLoginBinding.bind(passwordLoginView);
            id = R.id.version_text;
            TextView versionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (versionText == null) {
                break missingId;
            }
            // Arguments must follow the constructor's parameter order exactly. Many neighbours
            // share a type (TextView, EditText, ImageButton), so a swap would still compile and
            // attach the wrong view to a field.
            return new ActivityGettingStartedBinding((ScrollView) rootView, serverAddressLayout, serverAddressInput, clearServerAddressButton, activationLayout, phoneNumberLayout, phoneNumberInput, clearPhoneNumberButton, phoneFormatInfo, requestCodeButton, requestCodeProgress, requestCodeStatus, activationCodeTitle, activationCodeDescription, activationCodeLayout, activationCodeInput, clearActivationCodeButton, activationCodeInfo, activateButton, activateProgress, cancelActivationLink, passwordLoginLink, alternativeLoginInfo, passwordLogin, versionText);
        }
        // Converts the failing numeric id into its resource name so the message says which view is
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
