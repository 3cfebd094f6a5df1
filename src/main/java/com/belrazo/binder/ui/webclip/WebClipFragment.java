/*
 * Shows a screen built in code: an address field above a WebView, with a RectDrawView overlay on
 * the same frame. The overlay reports each framed rectangle into selectedRect. Done reads that
 * rectangle and the page's current URL, then picks its mode by whether the arguments carry an
 * action. With an action it returns an Intent result. Without one it imports a file into the
 * binder passed to show. Either way the activity finishes, and Cancel finishes it without a
 * result.
 */
package com.belrazo.binder.ui.webclip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Clips the web: a page is opened by its address; Done keeps the part of the page framed by the
 * rectangle as a picture, or the page's link when nothing was framed. Shown for a binder (show),
 * the picture or link becomes a file of the binder; shown for a result (showForResult), it goes
 * back as "web_clip_path" or "web_url".
 */
public class WebClipFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {
    private static final String TAG = "WebClipFragment";
    /**
     * These argument keys are shared by the two launchers and by createFile and done, which read
     * the arguments back.
     */
    private static final String ARG_BINDER = "UserBinderVO";
    private static final String ARG_FOLDER = "BinderFolderVO";
    private static final String ARG_ACTION = "action";

    private WebView webView;
    private RectDrawView rectView;
    /**
     * Null until the overlay reports a frame; each report replaces the last, so only the most
     * recent rectangle is clipped. It is used as WebView pixel coordinates, which holds because
     * both views fill the same FrameLayout from its origin.
     */
    private Rect selectedRect;

    /** Clips into the binder (and folder, when given). */
    public static void show(UserBinder binder, BinderFolder folder) {
        Bundle args = new Bundle();
        UserBinderVO binderVO = new UserBinderVO();
        // UserBinderVO also copies the binder id, and createFile later rebuilds the binder from
        // this parcel to get that id.
        binderVO.copyFrom(binder);
        args.putParcelable(ARG_BINDER, Parcels.wrap(binderVO));
        // Without a folder key, createFile passes a null folder to the import.
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            args.putParcelable(ARG_FOLDER, Parcels.wrap(folderVO));
        }
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                WebClipFragment.class.getName(), args);
    }

    /** Clips for the parent, which gets the result under the request code. */
    public static void showForResult(Fragment parent, int requestCode, String action) {
        Bundle args = new Bundle();
        // The action becomes the result Intent's action. Its presence is what makes done return a
        // result; with a null action, done takes the file path instead, finds no binder and
        // imports nothing.
        args.putString(ARG_ACTION, action);
        UIDevice.showAdaptiveUIForResult(parent.getContext(), parent, requestCode,
                Navigator.getActivity(Navigator.ACTIVITY_CONTAINER), WebClipFragment.class.getName(), args);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Web_Clip);
                // onClick maps the left and right text buttons to cancel and to done.
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsBold(R.string.Done);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText address = new EditText(inflater.getContext());
        address.setSingleLine(true);
        address.setHint(R.string.Enter_a_web_address);
        address.setImeOptions(EditorInfo.IME_ACTION_GO);
        address.setOnEditorActionListener((v, actionId, event) -> {
            String url = address.getText().toString().trim();
            if (!url.contains("://")) {
                url = "https://" + url;
            }
            webView.loadUrl(url);
            return true;
        });
        root.addView(address);
        FrameLayout page = new FrameLayout(inflater.getContext());
        webView = new WebView(inflater.getContext());
        // Setting a WebViewClient makes link taps load inside this WebView instead of leaving the
        // screen.
        webView.setWebViewClient(new WebViewClient());
        page.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the WebView, so it is drawn above it and receives touches first.
        rectView = new RectDrawView(inflater.getContext());
        rectView.setOnRectSelectedListener(new RectDrawView.OnRectSelectedListener() {
            @Override
            public void onSelected(Rect rect) {
                selectedRect = rect;
            }

            @Override
            public void onStartMove() {
            }
        });
        page.addView(rectView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the page all the height left under the address field.
        root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            // Finishes without setResult, so a caller waiting for a result gets the default
            // result.
            getActivity().finish();
        } else if (v.getId() == R.id.btn_right_text) {
            done();
        }
    }

    private void done() {
        String url = webView.getUrl();
        // A missing or empty frame means no picture, so done falls back to the link. saveClip can
        // also return null, with the same effect.
        String clipPath = selectedRect != null && !selectedRect.isEmpty() ? saveClip(selectedRect) : null;
        if (getArguments() != null && getArguments().getString(ARG_ACTION) != null) {
            Intent data = new Intent(getArguments().getString(ARG_ACTION));
            if (clipPath != null) {
                // The picture wins over the link, and at most one extra is set. With neither, the
                // result is still RESULT_OK and carries only the action.
                data.putExtra("web_clip_path", clipPath);
            } else if (url != null) {
                data.putExtra("web_url", url);
            }
            getActivity().setResult(Activity.RESULT_OK, data);
        } else {
            // The import's outcome is only logged by its callback, and the activity finishes right
            // after this call.
            createFile(url, clipPath);
        }
        getActivity().finish();
    }

    /** The framed part of the page, saved as a PNG in the cache; its path, or null. */
    private String saveClip(Rect rect) {
        // Captures the WebView as currently drawn, at its current size. Each side is at least 1
        // because createBitmap rejects zero sizes before the view is laid out.
        Bitmap page = Bitmap.createBitmap(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()),
                Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(page));
        // A copy, so intersect does not change the rectangle held in selectedRect.
        Rect bounds = new Rect(rect);
        // Clips the frame to the bitmap. For example, (-10, 20, 50, 80) on a 100x200 bitmap
        // becomes (0, 20, 50, 80). A frame wholly outside gives null, and done then uses the link.
        if (!bounds.intersect(0, 0, page.getWidth(), page.getHeight())) {
            page.recycle();
            return null;
        }
        Bitmap clip = Bitmap.createBitmap(page, bounds.left, bounds.top, bounds.width(), bounds.height());
        // The current time in milliseconds names the file, in the app's cache directory.
        File file = new File(ApplicationDelegate.getContext().getCacheDir(), "web_clip_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            clip.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saveClip(): {}", e.getMessage());
            return null;
        } finally {
            // Runs after the return value is computed, so the path is returned whether or not both
            // bitmaps are recycled first.
            page.recycle();
            clip.recycle();
        }
    }

    /** Adds the clip (or else the link) to the binder given to show. */
    private void createFile(String url, String clipPath) {
        Bundle args = getArguments();
        // No binder argument (the result mode or a bad launch) means nothing is imported.
        UserBinderVO binderVO = args == null || args.getParcelable(ARG_BINDER) == null ? null
                : Parcels.unwrap(args.getParcelable(ARG_BINDER));
        if (binderVO == null) {
            return;
        }
        BinderFolderVO folderVO = args.getParcelable(ARG_FOLDER) == null ? null : Parcels.unwrap(args.getParcelable(ARG_FOLDER));
        BinderFolder folder = folderVO == null ? null : folderVO.toBinderFolder();
        FileImportInteractor interactor = new FileImportInteractorImpl();
        // The interactor works on the binder given by the id that the parceled UserBinderVO kept.
        interactor.init(new BinderObject(binderVO.toUserBinder().getBinderId()));
        Interactor.Callback<BinderFile> callback = new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                Log.i(TAG, "createFile(): {}", file);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createFile(): errorCode={}, message={}", errorCode, message);
            }
        };
        if (clipPath != null) {
            // Decodes the saved PNG again only to learn its size; if decoding fails, 0 x 0 is
            // passed on.
            Bitmap clip = android.graphics.BitmapFactory.decodeFile(clipPath);
            int width = clip == null ? 0 : clip.getWidth();
            int height = clip == null ? 0 : clip.getHeight();
            // The file's name is the cache file's name, such as web_clip_ followed by the
            // milliseconds and .png.
            interactor.createImageFile(folder, clipPath, new File(clipPath).getName(), width, height, null, null, false,
                    null, callback);
        } else if (url != null) {
            interactor.createUrlFile(folder, url, url, false, null, callback);
        }
    }
}
