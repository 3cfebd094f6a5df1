/*
 * Lists the documents waiting for signature in one binder, read from the "UserBinderVO" argument,
 * in a RecyclerView built in code rather than inflated. onCreateView builds the list, creates the
 * interactor and subscribes to the signature files; the subscription fills signatureFiles. The
 * created, updated and deleted callbacks edit that same list and then rebuild the adapter through
 * showFiles. Row taps pass through getFile, which turns an adapter position back into its
 * SignatureFile, and then go to the viewer or the initials step. onDestroyView releases the
 * interactor and drops the adapter, so a callback that comes later does nothing.
 */
package com.belrazo.binder.ui.files.sign;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.chooser.file.SelectFilesAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * The documents of a conversation ("UserBinderVO" argument) sent for signing, kept up to date.
 * A document opens to be looked at; its sign button leads to the signing step, and its
 * decline button opens it where the signer can decline.
 */
public class SignDocListFragment extends MXFragment implements SimpleBarConfigurationFactory,
        View.OnClickListener, FilesAdapter.OnFileItemClickListener,
        BinderFileFolderInteractor.OnSignatureFileCallback {
    private static final String TAG = "SignDocListFragment";

    /**
     * The binder the listed files belong to, set in onCreateView; every navigation passes it, so
     * the opened screen works on the same binder.
     */
    private BinderObject binderObject;
    private BinderFileFolderInteractor interactor;
    private SelectFilesAdapter adapter;
    /**
     * Latest subscription result, or null before the first one arrives; while it is null,
     * showFiles returns at once and created or deleted files are not kept.
     */
    private List<SignatureFile> signatureFiles;

    @Override
    protected void onCreateView(@Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // One Glide request builder serves every thumbnail the adapter loads; it uses the
        // application context and shows the unknown-file drawable as the placeholder.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(ApplicationDelegate.getContext())
                .asDrawable()
                .apply(RequestOptions.centerInsideTransform().placeholder(R.drawable.file_unknownfile));
        adapter = new SelectFilesAdapter(this, thumbnailRequest);
        // Selection is turned off, so tapping a row opens, signs or declines instead of selecting.
        adapter.setSelectable(false);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        // The arguments must be present and hold a wrapped "UserBinderVO"; without them this line
        // throws.
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        binderObject = vo.toUserBinder().getInnerBinder();
        interactor = new BinderFileFolderInteractorImpl();
        // The fragment is passed to init as the listener, which is how onSignatureFilesCreated,
        // Updated and Deleted reach it.
        interactor.init(binderObject, null, this);
        interactor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> files) {
                // The result replaces the held list as a whole; the later callbacks add to and
                // remove from this same list object.
                signatureFiles = files;
                showFiles();
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed subscription is only logged, and the list keeps what it showed before.
                Log.e(TAG, "subscribeSignatureFiles: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset mean a second onDestroyView does not call cleanup again.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        // With the adapter gone, showFiles and getFile find null and return without touching the
        // old view.
        adapter = null;
    }

    private void showFiles() {
        // Nothing to draw before the view exists or before the first subscription result.
        if (adapter == null || signatureFiles == null) {
            return;
        }
        // The adapter is cleared and refilled on every change, then sorted, so the order shown
        // depends on the adapter's sort and not on the order in which files arrived.
        adapter.clear();
        for (SignatureFile file : signatureFiles) {
            adapter.add(file);
        }
        adapter.sort();
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {
        // New files join the held list only once it exists.
        if (signatureFiles != null) {
            signatureFiles.addAll(files);
        }
        showFiles();
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        // The held list is not changed here; it is only drawn again.
        showFiles();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        if (signatureFiles != null) {
            // removeAll matches by equals; a file that is not in the list is skipped.
            signatureFiles.removeAll(files);
        }
        showFiles();
    }

    private SignatureFile getFile(int position) {
        // Returns null when there is no adapter, no item at that position, or an item whose source
        // is not a SignatureFile; every caller then does nothing.
        DecoratedFile item = adapter == null ? null : adapter.getItem(position);
        return item != null && item.getSource() instanceof SignatureFile ? (SignatureFile) item.getSource() : null;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Signature_Documents);
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Only the right bar button, Close, is handled; it closes the adaptive UI.
        if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onFileCellClick(View v, int position, long itemId) {
        SignatureFile file = getFile(position);
        if (file != null) {
            // Opens the file in the viewer with the last flag false; declineSignFile also comes
            // through here.
            Navigator.navigateToViewSignAtFile(getActivity(), binderObject, file, false);
        }
    }

    /** The signer first adopts initials and a signature (SignatureInitialsFragment), which then opens the signing step. */
    @Override
    public void signFile(int position) {
        SignatureFile file = getFile(position);
        if (file != null) {
            // The arguments carry both the binder and the file, so the initials screen continues
            // with this same file.
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER), SignatureInitialsFragment.class.getName(),
                    Navigator.signatureInitialsArgs(binderObject, file));
        }
    }

    /** The viewer's sign screen is where a signer declines (it has "close and decline to sign"). */
    @Override
    public void declineSignFile(int position) {
        // onFileCellClick reads only the position, so the null view and the zero id are never
        // used.
        onFileCellClick(null, position, 0);
    }

    /**
     * This list uses none of these four adapter callbacks, so each one does nothing.
     */
    @Override
    public void onFileCellSelected(View v, int position, long itemId, boolean isSelected) {
    }

    @Override
    public void onFileInfoClick(View v, int position, long itemId) {
    }

    @Override
    public void onFileUploadCanceled(View view, int position, long itemId) {
    }

    @Override
    public void onViewModeClick(View view, int position, long itemId) {
    }
}
