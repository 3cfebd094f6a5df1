package com.belrazo.binder.ui.flow.file;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.sdk.R;

/**
 * The thread of a file: the file on top, its comments below. Sharing gives its public link.
 */
public class FileFlowDetailsFragment extends AbsFlowDetailsFragment<FileFlowDetailsPresenterImpl, BinderFile, FileFlowViewHolder>
        implements FileFlowDetailsView {

    @Override
    protected FileFlowDetailsPresenterImpl getPresenter() {
        return new FileFlowDetailsPresenterImpl();
    }

    @Override
    protected FileFlowViewHolder createHeaderViewHolder() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_page_flow_details, null, false);
        return new FileFlowViewHolder(getContext(), header, this, v -> {
            if (mBaseObject != null) {
                mPresenter.share(mBaseObject);
            }
        });
    }

    @Override
    protected void deleteBaseObjQuietly() {
        if (mBaseObject != null) {
            mPresenter.deleteFile(mBaseObject);
        }
    }

    private void shareLink(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, getString(R.string.Share)));
    }

    private void showFailure(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String viewUrl, String pictureUrl, String downloadUrl) {
        shareLink(viewUrl);
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String message) {
        showFailure(message);
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String viewUrl, String pictureUrl, String downloadUrl) {
        shareLink(viewUrl);
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String message) {
        showFailure(message);
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String fileName) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String message) {
        showFailure(message);
    }
}
