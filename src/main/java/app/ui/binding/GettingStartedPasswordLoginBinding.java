/*
 * Gives typed access to every view of the password login layout. inflate builds the view tree from
 * getting_started_password_login and passes its root to bind. bind finds each child by id in a
 * fixed order and only then calls the private constructor; instances just hold the references and
 * do no work of their own. A layout missing any of the ids makes bind throw, so no caller gets a
 * binding with a null view.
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
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.evrizo.mobile.android.R;
import com.google.android.material.textfield.TextInputLayout;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of getting_started_password_login, the login with server address, user name and password
 * (and a verification code when the server asks for one), included in activity_getting_started.
 */
public final class GettingStartedPasswordLoginBinding implements ViewBinding {
    /**
     * The view given to bind, cast to LinearLayout; loginLayout is a separate child found by id
     * beneath it, not this root.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout loginLayout;

    @NonNull
    public final TextInputLayout domainLayout;

    @NonNull
    public final EditText domainInput;

    @NonNull
    public final ImageButton clearDomainButton;

    @NonNull
    public final TextInputLayout usernameLayout;

    @NonNull
    public final EditText usernameInput;

    @NonNull
    public final ImageButton clearUsernameButton;

    @NonNull
    public final ImageView usernameInfo;

    @NonNull
    public final TextInputLayout passwordLayout;

    @NonNull
    public final EditText passwordInput;

    @NonNull
    public final ImageButton clearPasswordButton;

    @NonNull
    public final ImageView passwordInfo;

    @NonNull
    public final TextInputLayout verificationLayout;

    @NonNull
    public final EditText verificationCodeInput;

    @NonNull
    public final ImageButton clearVerificationCodeButton;

    @NonNull
    public final ImageView verificationCodeInfo;

    @NonNull
    public final TextView resetVerificationLink;

    @NonNull
    public final Button loginButton;

    @NonNull
    public final ProgressBar loginProgress;

    @NonNull
    public final TextView activationCodeLoginLink;

    private GettingStartedPasswordLoginBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout loginLayout,
            @NonNull TextInputLayout domainLayout,
            @NonNull EditText domainInput,
            @NonNull ImageButton clearDomainButton,
            @NonNull TextInputLayout usernameLayout,
            @NonNull EditText usernameInput,
            @NonNull ImageButton clearUsernameButton,
            @NonNull ImageView usernameInfo,
            @NonNull TextInputLayout passwordLayout,
            @NonNull EditText passwordInput,
            @NonNull ImageButton clearPasswordButton,
            @NonNull ImageView passwordInfo,
            @NonNull TextInputLayout verificationLayout,
            @NonNull EditText verificationCodeInput,
            @NonNull ImageButton clearVerificationCodeButton,
            @NonNull ImageView verificationCodeInfo,
            @NonNull TextView resetVerificationLink,
            @NonNull Button loginButton,
            @NonNull ProgressBar loginProgress,
            @NonNull TextView activationCodeLoginLink) {
        // Only stores the references; no listeners, text or visibility are set here, so callers
        // wire up the views after bind.
        this.rootView = rootView;
        this.loginLayout = loginLayout;
        this.domainLayout = domainLayout;
        this.domainInput = domainInput;
        this.clearDomainButton = clearDomainButton;
        this.usernameLayout = usernameLayout;
        this.usernameInput = usernameInput;
        this.clearUsernameButton = clearUsernameButton;
        this.usernameInfo = usernameInfo;
        this.passwordLayout = passwordLayout;
        this.passwordInput = passwordInput;
        this.clearPasswordButton = clearPasswordButton;
        this.passwordInfo = passwordInfo;
        this.verificationLayout = verificationLayout;
        this.verificationCodeInput = verificationCodeInput;
        this.clearVerificationCodeButton = clearVerificationCodeButton;
        this.verificationCodeInfo = verificationCodeInfo;
        this.resetVerificationLink = resetVerificationLink;
        this.loginButton = loginButton;
        this.loginProgress = loginProgress;
        this.activationCodeLoginLink = activationCodeLoginLink;
    }

    /**
     * Returns the same view that was passed to bind, for example the root that inflate created.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GettingStartedPasswordLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so LayoutInflater ignores the root's layout_ attributes; the
        // caller adds the view and gives it layout parameters itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GettingStartedPasswordLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false so the returned View is the layout's own root,
        // not parent; parent only supplies layout parameters here, and the view is added by hand
        // below.
        View root = inflater.inflate(R.layout.getting_started_password_login, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every view by id; the first one missing is named in a NullPointerException.
     */
    @NonNull
    public static GettingStartedPasswordLoginBinding bind(@NonNull View rootView) {
        // Declared outside the block so that, after a break, it still holds the id whose lookup
        // failed.
        int id;
        // Every failed lookup breaks out of this labelled block to the throw below; when all
        // lookups succeed the block returns from inside, so the code after it runs only for a
        // missing view.
        missingId: {
            id = R.id.login_layout;
            // findChildViewById searches beneath rootView; the cast expects that id to carry this
            // type, so a view of another type throws ClassCastException rather than the
            // missing-view error.
            LinearLayout loginLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (loginLayout == null) {
                break missingId;
            }
            // The order of lookups decides which id is reported: if both domain_input and
            // password_input are missing, the exception names domain_input because it is checked
            // first.
            id = R.id.domain_layout;
            TextInputLayout domainLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (domainLayout == null) {
                break missingId;
            }
            id = R.id.domain_input;
            EditText domainInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (domainInput == null) {
                break missingId;
            }
            id = R.id.clear_domain_button;
            ImageButton clearDomainButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (clearDomainButton == null) {
                break missingId;
            }
            id = R.id.username_layout;
            TextInputLayout usernameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (usernameLayout == null) {
                break missingId;
            }
            id = R.id.username_input;
            EditText usernameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (usernameInput == null) {
                break missingId;
            }
            id = R.id.clear_username_button;
            ImageButton clearUsernameButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (clearUsernameButton == null) {
                break missingId;
            }
            id = R.id.username_info;
            ImageView usernameInfo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (usernameInfo == null) {
                break missingId;
            }
            id = R.id.password_layout;
            TextInputLayout passwordLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }
            id = R.id.password_input;
            EditText passwordInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }
            id = R.id.clear_password_button;
            ImageButton clearPasswordButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (clearPasswordButton == null) {
                break missingId;
            }
            id = R.id.password_info;
            ImageView passwordInfo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (passwordInfo == null) {
                break missingId;
            }
            // The verification views are required like the rest: they must exist in the layout
            // even while not shown, because only their presence is checked, not their visibility.
            id = R.id.verification_layout;
            TextInputLayout verificationLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (verificationLayout == null) {
                break missingId;
            }
            id = R.id.verification_code_input;
            EditText verificationCodeInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (verificationCodeInput == null) {
                break missingId;
            }
            id = R.id.clear_verification_code_button;
            ImageButton clearVerificationCodeButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (clearVerificationCodeButton == null) {
                break missingId;
            }
            id = R.id.verification_code_info;
            ImageView verificationCodeInfo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (verificationCodeInfo == null) {
                break missingId;
            }
            id = R.id.reset_verification_link;
            TextView resetVerificationLink = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (resetVerificationLink == null) {
                break missingId;
            }
            id = R.id.login_button;
            Button loginButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }
            id = R.id.login_progress;
            ProgressBar loginProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (loginProgress == null) {
                break missingId;
            }
            // Last lookup; reaching the return below means all twenty child views were found.
            id = R.id.activation_code_login_link;
            TextView activationCodeLoginLink = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (activationCodeLoginLink == null) {
                break missingId;
            }
            // rootView is cast to LinearLayout only here, after every child was found; a root of
            // another type throws ClassCastException at this point.
            return new GettingStartedPasswordLoginBinding((LinearLayout) rootView, loginLayout, domainLayout, domainInput, clearDomainButton, usernameLayout, usernameInput, clearUsernameButton, usernameInfo, passwordLayout, passwordInput, clearPasswordButton, passwordInfo, verificationLayout, verificationCodeInput, clearVerificationCodeButton, verificationCodeInfo, resetVerificationLink, loginButton, loginProgress, activationCodeLoginLink);
        }
        // getResourceName turns the numeric id into its full resource name, type and entry
        // included, so the message names the view rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning null, so a layout that lost a view fails at bind time, not
        // later where a field is first used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
