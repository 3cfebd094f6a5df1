/*
 * Screen where a user types initials and attaches a signature image before signing a document.
 * onCreate unwraps the parceled binder and file arguments and builds a presenter that is
 * subscribed to the binder's signature files. onViewCreated wires the views and attaches this
 * fragment as the presenter's view, and the presenter reports back through showInitials,
 * showSignature, gotoSign and the error methods. The signature path lives in the shared
 * AnnotationDataMgr singleton, and Accept is enabled only while both the trimmed initials and that
 * path are non-empty.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class SignatureInitialsFragment extends MXFragment implements SignatureInitialsView, SimpleBarConfigurationFactory,
        View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    private ImageView signatureImage;
    private ImageView signatureImageDelete;
    private BrandingBgButton acceptButton;
    private ConstraintLayout ab_signature_layout;
    private TextInputEditText initialsEditText;
    private SignatureInitialsPresenter m_presenter;
    private BinderObject binderObject;
    private SignatureFile signatureFile;
    private boolean isSignNow;
    private boolean isAnonymousSign;
    /**
     * Time of the last signature screen launch in milliseconds; with minLaunchInterval at 2000 it
     * debounces repeated taps in openSignatureDialog.
     */
    private long lastLaunchTime = 0;
    private int minLaunchInterval = 2000;

    /**
     * Reads the edit text and the shared signature path each time rather than cached flags, so
     * whichever side changed last is seen; initials of only spaces trim to empty and keep Accept
     * disabled.
     */
    private void refreshAcceptButton() {
        boolean hasInitials = initialsEditText != null && !TextUtils.isEmpty(initialsEditText.getText().toString().trim());
        boolean hasSignature = !TextUtils.isEmpty(AnnotationDataMgr.getInstance().getMySignaturePath());
        if (acceptButton != null) {
            acceptButton.setEnabled(hasInitials && hasSignature);
        }
    }

    /**
     * Example: a launch at 10000 ms stores 10000; a tap at 11500 gives 1500, not over 2000, and is
     * ignored; a tap at 12100 gives 2100 and launches. The time is stored only after a launch.
     */
    private void openSignatureDialog() {
        if (System.currentTimeMillis() - lastLaunchTime > minLaunchInterval) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isAnonymous", isAnonymousSign);
            // Request code 202 is the one onActivityResult matches, and the anonymous flag is
            // forwarded so the signature screen knows the mode.
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 202,
                    Navigator.getActivity(Navigator.ACTIVITY_CONTAINER), SignatureFragment.class.getName(), bundle);
            lastLaunchTime = System.currentTimeMillis();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        // The bar shows the sign title and a Cancel left button; onClick finishes the activity
        // when a view with id btn_left_text is clicked.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Sign_Document);
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null here; either parcel may be missing, leaving binderObject
        // or signatureFile null.
        BinderObjectVO binderObjectVO = Parcels.unwrap(args.getParcelable("BinderObjectVO"));
        if (binderObjectVO != null) {
            binderObject = binderObjectVO.toBinderObject();
        }
        BinderFileVO binderFileVO = Parcels.unwrap(args.getParcelable("BinderFileVO"));
        if (binderFileVO != null) {
            signatureFile = binderFileVO.toSignatureFile();
        }

        isSignNow = getArguments().getBoolean("key_sign_now", false);
        isAnonymousSign = getArguments().getBoolean("key_anonymous_sign", false);
        // The presenter is initialized with the file and subscribed to the binder before any view
        // exists; its callbacks check for a missing view, so events before onViewCreated are
        // dropped.
        m_presenter = new SignatureInitialsPresentImpl();
        m_presenter.initialize(signatureFile);
        m_presenter.setsSignatureFileCallback(binderObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.signature_initials_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_presenter != null) {
            m_presenter.cleanup();
        }
    }

    /**
     * Only detaches the view; the subscription is released in onDestroy, so a recreated view can
     * reattach to the same presenter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (m_presenter != null) {
            m_presenter.onViewDestroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialsEditText = (TextInputEditText)mRootView.findViewById(R.id.ab_editText);
        initialsEditText.addTextChangedListener(this);

        ab_signature_layout = (ConstraintLayout)mRootView.findViewById(R.id.signature_layout);
        ab_signature_layout.setOnClickListener(this);
        ab_signature_layout.setOnFocusChangeListener(this);

        signatureImage = (ImageView)mRootView.findViewById(R.id.signature_image);
        signatureImage.setOnClickListener(this);
        signatureImageDelete = (ImageView)mRootView.findViewById(R.id.signature_image_delete);
        signatureImageDelete.setOnClickListener(this);

        acceptButton = (BrandingBgButton)mRootView.findViewById(R.id.accept_signature);
        acceptButton.setOnClickListener(this);

        if (m_presenter != null) {
            m_presenter.onViewCreate(this);
            // Anonymous signers get no stored initials or profile signature, so Accept depends on
            // what they type and on any path already in the shared manager.
            if (!isAnonymousSign) {
                showInitials(m_presenter.getInitials());
                // Either shows a cached path at once or starts a download; the result comes back
                // through showSignature.
                m_presenter.getSignaturePath();
            }
            refreshAcceptButton();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            getActivity().finish();
        } else if (id == R.id.accept_signature) {
            // The raw, untrimmed text is sent; the presenter shows progress and ends in gotoSign
            // or showSomeError.
            m_presenter.createInitials(initialsEditText.getText().toString(), isAnonymousSign);
        } else if (v.getId() == R.id.signature_image || v.getId() == R.id.signature_image_delete || v.getId() == R.id.signature_layout) {
            openSignatureDialog();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (m_presenter != null) {
            // Each edit asks the presenter for the signature again; its showSignature callback
            // ends in refreshAcceptButton, which is how Accept follows the typed initials.
            m_presenter.getSignaturePath();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 202) {
            // Only an OK result is handled, and data is expected to carry KEY_SIGN_FILE_PATH; the
            // new path replaces the shared one and is loaded at the image's current size.
            if (resultCode == Activity.RESULT_OK) {
                String signatureFilePath = data.getStringExtra("KEY_SIGN_FILE_PATH");
                AnnotationDataMgr.getInstance().setMySignaturePath(signatureFilePath);
                if (signatureImage != null) {
                    MXImageLoader.load(signatureFilePath, 0, 0, signatureImage.getWidth(), signatureImage.getHeight(), signatureImage);
                    refreshAcceptButton();
                }
            }
        }
    }

    @Override
    public void showInitials(String initials) {
        if (initialsEditText != null) {
            initialsEditText.setText(initials);
            if (!TextUtils.isEmpty(initials)) {
                // Puts the cursor after the restored text, e.g. after "AB" at index 2.
                initialsEditText.setSelection(initials.length());
            }
        }
    }

    @Override
    public void showSignature(String filePath) {
        // The path is stored before refreshAcceptButton runs, since that method reads it back from
        // the shared manager.
        AnnotationDataMgr.getInstance().setMySignaturePath(filePath);
        if (signatureImage != null) {
            MXImageLoader.load(filePath, 0, 0, signatureImage.getWidth(), signatureImage.getHeight(), signatureImage);
        }
        refreshAcceptButton();
    }

    @Override
    public void clearSignatureResult(boolean success) {
        // A failed clear leaves the image and button as they were.
        if (success) {
            if (signatureImage != null) {
                refreshAcceptButton();
                signatureImage.setImageDrawable(null);
            }
        }
    }

    @Override
    public void gotoSign() {
        // In sign-now mode the caller gets RESULT_OK; otherwise the signing screen for this file
        // is opened. The adaptive UI is destroyed in both cases.
        if(isSignNow) {
            getActivity().setResult(Activity.RESULT_OK, null);
        }else {
            Navigator.navigateToSignAtFile(getActivity(), binderObject, signatureFile, false);
        }
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void showFileWasDeletedError(String Assignee) {
        // The message is formatted with the name the presenter passes in, and dismissing the alert
        // finishes the activity.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, Assignee), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                getActivity().finish();
            }
        });
    }

    @Override
    public void showSomeError() {
        // Uses the application context, so the toast does not need the fragment's activity.
        Toast.makeText(ApplicationDelegate.getContext(),
                R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }
}
