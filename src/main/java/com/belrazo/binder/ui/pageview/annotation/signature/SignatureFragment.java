/*
 * Screen for drawing a signature or initials and returning the resulting image path in the hosting
 * activity's result under "KEY_SIGN_FILE_PATH". In onViewCreated the presenter is attached and
 * initialized for the current mode, and it reports any stored image through showSignature. A
 * ViewFlipper then shows either that image (child 0) or the drawing canvas (child 1). On Done,
 * onSave stores a new drawing, returns the previous path or deletes the stored one, depending on
 * whether the canvas saved and whether Clear was pressed. Anonymous users keep their paths in the
 * shared AnnotationDataMgr instead of going through the presenter.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.io.File;

public class SignatureFragment extends MvpFragment<SignatureEditPresenter>
        implements SignatureEditView,
                View.OnTouchListener,
                View.OnClickListener,
                ColorPenPanel.OnPanelListener,
                SimpleBarConfigurationFactory {

    private SignatureView signatureView;

    private View rootView;
    private ColorPenPanel colorPanel;
    /**
     * Default stroke width, kept in step with the panel and reapplied to the canvas each time
     * resetCanvas runs.
     */
    private int penSize = 12;
    /**
     * True when editing initials instead of a full signature; read from the arguments.
     */
    private boolean isInitial = false;
    private boolean isAnonymous;
    private TextView hintText;
    /**
     * Stored image path reported by the presenter for a signed-in user. onSave uses it as a
     * fallback when the canvas holds nothing new.
     */
    private String existingSignaturePath;
    private ImageView signatureImage;
    private ViewFlipper flipper;
    /**
     * Set only by the Clear button; it tells onSave that an empty canvas means deleting the stored
     * image rather than keeping it.
     */
    private boolean isCleared = false;

    public SignatureFragment() {}

    protected void dismiss() {
        Activity activity = getActivity();
        activity.finish();
    }

    /**
     * The tablet flag is not used; the same title and buttons are set either way.
     */
    public SimpleBarConfiguration getBarConfiguration(boolean isTablet) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                SignatureFragment.this.setActionBar(actionBarView);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            dismiss();
        } else if (id == R.id.btn_right_text) {
            onSave();
        } else if (id == R.id.btn_reset) {
            // Reset only wipes strokes and shows the hint again; unlike Clear, it neither marks
            // isCleared nor switches the flipper.
            if (signatureView != null) signatureView.clear();

            hintText.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_clear) {
            // Clear marks the stored image for deletion and switches to a fresh canvas.
            isCleared = true;
            signatureView.clear();
            resetCanvas();
        }
    }

    @Override
    public void onColorChanged(int color) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags default to false when no arguments are given.
        if (getArguments() != null) {
            isInitial = getArguments().getBoolean("KEY_IS_INITIAL_EDIT", false);
        }
        if (getArguments() != null) {
            isAnonymous = getArguments().getBoolean("isAnonymous", false);
            if (isAnonymous) {
                // The anonymous flag is also written to the shared AnnotationDataMgr, where onSave
                // reads it for initials; it is only ever set to true here.
                AnnotationDataMgr.getInstance().setAnonymousSign(true);
            }
        }

        // Created here so it exists before onViewCreated attaches the view.
        mPresenter = new SignatureEditPresenterImpl();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_signature, container, false);
        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        flipper = (ViewFlipper) rootView.findViewById(R.id.signature_flipper);
        signatureImage = (ImageView) rootView.findViewById(R.id.iv_signature);

        hintText = (TextView) rootView.findViewById(R.id.tv_sign_here);
        signatureView = (SignatureView) rootView.findViewById(R.id.mxv_draw);

        signatureView.setOnTouchListener(this);
        colorPanel = (ColorPenPanel) rootView.findViewById(R.id.mx_colorpanel);
        colorPanel.setOnPanelListener(this);
        // Sets the slider and label to the starting width. Because this is not a user change,
        // onPenSizeChanged is not called back.
        colorPanel.setStrokeWidth(penSize);

        // If the canvas already holds points, the prompt is hidden from the start.
        if (!signatureView.getAllPoints().isEmpty()) {
            hintText.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);

        rootView.findViewById(R.id.btn_clear).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPenSizeChanged(int size) {
        // Stored so that a later resetCanvas keeps the chosen width.
        penSize = size;
        if (signatureView != null) {
            signatureView.setStrokeWidth(size);
        }
    }

    protected void onSave() {
        // A true result means the canvas wrote a new image file; its path is stored for the
        // current mode only when that file exists.
        boolean result = signatureView.save();

        if (result) {
            final String path = signatureView.getSignatureImageFile();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.isFile() && file.exists()) {
                    if (isInitial) {
                        // For initials the choice rests on the shared anonymous flag, and for a
                        // signature on this fragment's own flag.
                        if (AnnotationDataMgr.getInstance().isAnonymousSign()) {
                            AnnotationDataMgr.getInstance().setMyInitialPath(path);
                        } else {
                            mPresenter.saveInitials(path);
                        }
                    } else {
                        if (isAnonymous) {
                            AnnotationDataMgr.getInstance().setMySignaturePath(path);
                        } else {
                            mPresenter.saveSignature(path);
                        }
                    }

                    // The result is set only when the file exists; otherwise the activity still
                    // closes below with no result set here.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("KEY_SIGN_FILE_PATH", path);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                }
            }
            dismiss();
        } else {
            final Intent resultIntent = new Intent();

            // Nothing new was drawn and Clear was not pressed, so the previously stored path is
            // returned unchanged. For a signature the shared path wins, and existingSignaturePath
            // is used only when the shared path is empty. Initials have no fallback, so their path
            // may be empty or null.
            if (!isCleared) {

                String savedInitialSignPath = "";
                if (isInitial) {
                    savedInitialSignPath = AnnotationDataMgr.getInstance().getMyInitialPath();
                } else {
                    savedInitialSignPath = AnnotationDataMgr.getInstance().getMySignaturePath();
                    savedInitialSignPath =
                            !TextUtils.isEmpty(savedInitialSignPath)
                                    ? savedInitialSignPath
                                    : existingSignaturePath;
                }
                resultIntent.putExtra("KEY_SIGN_FILE_PATH", savedInitialSignPath);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);

                dismiss();
            } else {

                // The screen closes only after the presenter reports success. On error a message
                // is shown and it stays open.
                if (!isAnonymous) {
                    // resultIntent is final so this callback can fill it when the delete finishes.
                    Interactor.Callback<Void> callback =
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    if (isInitial) {
                                        AnnotationDataMgr.getInstance().setMyInitialPath(null);
                                    } else {
                                        AnnotationDataMgr.getInstance().setMySignaturePath(null);
                                    }

                                    resultIntent.putExtra("KEY_SIGN_FILE_PATH", "");
                                    getActivity().setResult(Activity.RESULT_OK, resultIntent);

                                    dismiss();
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        Toast.makeText(activity, R.string.Something_went_wrong_Please_try_again,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };

                    if (isInitial) {
                        mPresenter.deleteInitials(callback);
                    } else {
                        mPresenter.deleteSignature(callback);
                    }
                } else {
                    // For anonymous users the shared path is simply cleared and an empty path
                    // returned at once, with no presenter call.
                    if (isInitial) {
                        AnnotationDataMgr.getInstance().setMyInitialPath(null);
                    } else {
                        AnnotationDataMgr.getInstance().setMySignaturePath(null);
                    }

                    resultIntent.putExtra("KEY_SIGN_FILE_PATH", "");
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);

                    dismiss();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down, move and up are forwarded; any other action returns false. The hint
        // disappears on the first touch.
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hintText.setVisibility(View.GONE);
                result = signatureView.onTouchBegin(event);
                break;
            case MotionEvent.ACTION_MOVE:
                result = signatureView.onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                result = signatureView.onTouchEnd(event);
                break;
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is attached first, then loading starts for initials or signature.
        mPresenter.onViewCreate(this);
        mPresenter.initialize(isInitial);
    }

    protected void setActionBar(ActionBarView mActionBar) {

        if (isInitial) {
            mActionBar.setTitle(R.string.Initials);
        } else {
            mActionBar.setTitle(R.string.Signature);
        }
        mActionBar.showLeftButtonAsNormal(R.string.Cancel);
        mActionBar.showRightButtonAsBold(R.string.Done);
    }

    @Override
    public void showSignature(String path) {

        // In anonymous mode the choice rests on the shared signature path, even when editing
        // initials, while the image shown is still the given path.
        if (isAnonymous) {
            if (TextUtils.isEmpty(AnnotationDataMgr.getInstance().getMySignaturePath())) {
                resetCanvas();
            } else {
                showSignatureImage(path);
            }
        } else {
            if (TextUtils.isEmpty(path)) {
                resetCanvas();
            } else {

                // Kept for onSave, which returns it when nothing new is drawn.
                existingSignaturePath = path;
                showSignatureImage(path);
            }
        }
    }

    private void showSignatureImage(String path) {
        // Child 0 is the saved image, and child 1 is the canvas.
        flipper.setDisplayedChild(0);
        signatureImage.setImageURI(Uri.parse(path));
    }

    private void resetCanvas() {
        // Shows the canvas and prepares it with the current pen size, black ink, the temp folder,
        // the user id and the initials flag.
        flipper.setDisplayedChild(1);

        signatureView.setStrokeWidth(penSize);
        signatureView.setStrokeColor(Color.BLACK);
        signatureView.init(ApplicationDelegate.getTempFolder(), SdkFactory.getBinderSdk().getUserId(), isInitial);
    }
}
