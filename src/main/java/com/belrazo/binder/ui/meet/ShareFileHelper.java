/*
 * Bridges the meet's file selector and the pickers it opens to the meet screen. The constructor
 * registers on the event bus and builds one entry listener, which every selector created by
 * showFileSelector shares. A click on an entry opens a picker, most behind a permission check,
 * with its own request code. The host must pass its activity results to onActivityResult, which
 * handles web notes, web clips and browsed files itself and sends everything else through
 * PageSourceHelper. Files picked through other screens come back as bus events. Every result goes
 * to OnShareFileCallback until cleanup() clears the callback and unregisters from the bus.
 */
package com.belrazo.binder.ui.meet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the share file logic of the live meet: the file selector with its entries (photos,
 * videos, camera, location, web clip, web note, whiteboard, local files, another binder's files,
 * cloud storage), the pickers they open and their results, which go to the meet screen as
 * OnShareFileCallback calls.
 */
public class ShareFileHelper {
    private static final String TAG = "ShareFileHelper";

    private final Fragment fragment;
    private final PermissionHelper<MXFragment> permissionHelper;
    /**
     * Not final because cleanup() sets it to null; each use checks for null, so results that
     * arrive after cleanup are dropped.
     */
    private OnShareFileCallback shareFileCallback;
    /**
     * The selector found or created by the last showFileSelector call; hideFileSelector only acts
     * on this one.
     */
    private FileImportFragment fileSelectorFragment;
    /**
     * Built once in the constructor and handed to each new selector, so all of them dispatch
     * through the same switch.
     */
    private FileImportFragment.OnFileImportEntryListener entryListener;

    /**
     * Registers on the event bus at once, so cleanup() must be called to unregister.
     */
    public ShareFileHelper(Fragment fragment, PermissionHelper<MXFragment> permissionHelper, OnShareFileCallback listener) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.shareFileCallback = listener;
        BusProvider.getInstance().register(this);
        // Runs before any showFileSelector call can happen, so the listener given to
        // FileImportFragment.newInstance is never null.
        initEntryListener();
    }

    public void cleanup() {
        // Clearing the callback first means an event already being delivered finds it null and
        // does nothing.
        shareFileCallback = null;
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Files picked from a desktop agent (183), uploaded from cloud storage for the meet (123) and
     * picked from another binder (185).
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 183:
                if (shareFileCallback != null) {
                    shareFileCallback.onShareRemoteDesktopFile((XeAgent) event.getSource(), (Entry) event.getTag());
                }
                break;
            case 123:
                // Event 123 can come from other screens too; only events whose arguments carry
                // REQUEST_FROM "MEET" are shared here.
                if (!isMeetEvent(event)) {
                    break;
                }
                // Each path is shared by its own onShareFile call, in list order; a null list
                // shares nothing.
                List<String> filePaths = (List<String>) event.getTag();
                if (shareFileCallback != null && filePaths != null) {
                    for (String path : filePaths) {
                        shareFileCallback.onShareFile(path);
                    }
                }
                break;
            case 185:
                List<DecoratedFile> selected = (List<DecoratedFile>) event.getSource();
                Bundle bundle = (Bundle) event.getTag();
                // The binder id is read with a null default, so a missing bundle and a missing key
                // are handled the same way.
                String binderId = bundle != null ? bundle.getString("binder_id", null) : null;
                if (selected == null || binderId == null) {
                    Log.e(TAG, "Error, files or binder is null when sharing pages of a binder.");
                    return;
                }
                List<BinderFile> files = new ArrayList<>();
                // Each picked DecoratedFile has a BinderFile as its source; the list keeps the
                // picker's order.
                for (DecoratedFile file : selected) {
                    files.add((BinderFile) file.getSource());
                }
                if (shareFileCallback != null) {
                    shareFileCallback.onShareBinderFiles(binderId, files);
                }
                break;
            default:
                break;
        }
    }

    /** Shows the file selector in the meet's sharing container, or hides it when it shows. */
    public void showFileSelector(FragmentManager fragmentManager) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }
        // The selector lives in the layout_chat_buttons container; looking it up each time catches
        // one left there by an earlier call or restored by the FragmentManager.
        fileSelectorFragment = (FileImportFragment) FragmentUtil.findFragmentById(fragmentManager, R.id.layout_chat_buttons);
        // Three cases make this a toggle: visible means dismiss, absent means create and add, and
        // present but hidden means show it again.
        if (fileSelectorFragment != null && fileSelectorFragment.isVisible()) {
            fileSelectorFragment.dismiss();
        } else if (fileSelectorFragment == null) {
            fileSelectorFragment = FileImportFragment.newInstance(entryListener, null, false);
            Bundle args = fileSelectorFragment.getArguments();
            // Tags the selector as opened from the meet, the same key and value that isMeetEvent
            // checks.
            args.putString("REQUEST_FROM", "MEET");
            FragmentUtil.addFragmentById(fragmentManager, fileSelectorFragment, args, R.id.layout_chat_buttons);
        } else {
            fileSelectorFragment.show(fragmentManager, null);
        }
    }

    private void hideFileSelector() {
        if (fileSelectorFragment != null && fileSelectorFragment.isVisible()) {
            fileSelectorFragment.dismiss();
        }
    }

    /** The host shares its location at once: the location picker opens. */
    public void autoShareLoction() {
        openLocation();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives after the fragment has detached is dropped entirely, including the
        // PageSourceHelper pass below.
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }
        switch (requestCode) {
            case 300:
                // Request code 300 is the one given to createWebNoteForLiveMeet; the action check
                // also makes sure the result really is a web note made for the meet.
                if (resultCode == FragmentActivity.RESULT_OK && data != null
                        && WEditorFragment.ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET.equals(data.getAction())) {
                    // The note comes back as a Uri and is copied to a cache file path before it is
                    // shared.
                    String path = FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), data.getData());
                    // The name is null when the result has no extras; the callback then gets a
                    // null name.
                    String name = data.getExtras() != null ? data.getExtras().getString(WEditorFragment.ARG_FILE_NAME) : null;
                    if (shareFileCallback != null) {
                        shareFileCallback.onShareWebNote(path, name);
                    }
                }
                break;
            case 301:
                if (resultCode == FragmentActivity.RESULT_OK && data != null && data.getExtras() != null) {
                    // A web URL takes precedence, so a result carrying both extras is shared as a
                    // URL and web_clip_path is ignored.
                    if (data.getExtras().containsKey("web_url")) {
                        if (shareFileCallback != null) {
                            shareFileCallback.onShareWebUrl(data.getExtras().getString("web_url"), null);
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        if (shareFileCallback != null) {
                            shareFileCallback.onShareFile(data.getExtras().getString("web_clip_path"));
                        }
                    }
                }
                break;
            case 132:
                if (resultCode == FragmentActivity.RESULT_OK) {
                    // Request code 132 comes from startFileBrowser; if the user picks three files,
                    // only uris.get(0) is shared.
                    List<Uri> uris = MXFileUtil.getUriListFromIntent(data);
                    if (shareFileCallback != null && uris != null && !uris.isEmpty()) {
                        shareFileCallback.onShareFileFromUri(uris.get(0));
                    }
                }
                break;
            default:
                break;
        }

        // Photos (2), a video (4, 5), a photo taken (1) and a location (8) come back through the
        // page source helper.
        PageSourceHelper.onActivityResult(fragment.getActivity(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message message) {
                // Only messages whose what is 1012 and that carry a data bundle are handled; arg1
                // then says what kind of result it is.
                if (message.what != 1012 || message.getData() == null) {
                    return;
                }
                switch (message.arg1) {
                    case 2: {
                        List<ImageProcessor.BitmapInfo> pics = (List<ImageProcessor.BitmapInfo>) message.obj;
                        if (pics != null && !pics.isEmpty()) {
                            // Even when several photos come back, only the first is shared.
                            sharePhoto(pics.get(0));
                        }
                        break;
                    }
                    case 1:
                        // Releases the rotation lock taken before the camera opened for a photo.
                        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
                        sharePhoto((ImageProcessor.BitmapInfo) message.obj);
                        break;
                    case 4:
                    case 5:
                        // Only arg1 5 releases the rotation lock; a 4 result leaves rotation as it
                        // is.
                        if (message.arg1 == 5) {
                            AndroidUtils.lockScreenRotation(false, fragment.getActivity());
                        }
                        if (message.obj != null && shareFileCallback != null) {
                            shareFileCallback.onShareVideoFile((ImageProcessor.VideoInfo) message.obj);
                        }
                        break;
                    case 8: {
                        ImageProcessor.BitmapInfo info = (ImageProcessor.BitmapInfo) message.obj;
                        // The fragment is checked again because this callback can arrive later,
                        // and the default name needs the activity.
                        if (info != null && shareFileCallback != null && !isFragmentDestroyed()) {
                            shareFileCallback.onShareGeoLocation(info,
                                    BinderPageUtil.getGeoLocationFileDefaultName(info, fragment.getActivity()));
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }, requestCode, resultCode, data);
    }

    private void sharePhoto(ImageProcessor.BitmapInfo info) {
        // A photo with an empty path is skipped.
        if (info != null && shareFileCallback != null && !TextUtils.isEmpty(info.path)) {
            shareFileCallback.onShareFile(info.path);
        }
    }

    private void initEntryListener() {
        entryListener = new FileImportFragment.OnFileImportEntryListener() {
            @Override
            public void onFileEntryClick(int id, View view, Bundle args) {
                // These ids identify selector entries; they are separate from the request codes
                // the pickers pass back, so entry 300 and result 300 are unrelated.
                switch (id) {
                    case 300:
                        withPermission(20151, new Runnable() {
                            @Override
                            public void run() {
                                GalleryUtil.pickPhotos(fragment, 7, false);
                            }
                        });
                        break;
                    case 310:
                        withPermission(20152, new Runnable() {
                            @Override
                            public void run() {
                                GalleryUtil.pickVideos(fragment, 5, false);
                            }
                        });
                        break;
                    case 320:
                        withPermission(20170, new Runnable() {
                            @Override
                            public void run() {
                                // Rotation stays locked while the camera is open and is released
                                // when the result reaches onActivityResult.
                                AndroidUtils.lockScreenRotation(true, fragment.getActivity());
                                CameraUtil.takePhoto(fragment, 3);
                            }
                        });
                        break;
                    case 330:
                        withPermission(20171, new Runnable() {
                            @Override
                            public void run() {
                                AndroidUtils.lockScreenRotation(true, fragment.getActivity());
                                CameraUtil.takeVideo(fragment, 6);
                            }
                        });
                        break;
                    case 110:
                        openLocation();
                        break;
                    case 80:
                        // Request code 301 brings the clip back to the case 301 branch of
                        // onActivityResult.
                        WebClipFragment.showForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET");
                        break;
                    case 60:
                        // Request code 300 brings the note back to the case 300 branch of
                        // onActivityResult.
                        WEditorFragment.createWebNoteForLiveMeet(fragment.getContext(), fragment, 300, null, null);
                        break;
                    case 70:
                        if (shareFileCallback != null) {
                            // The whiteboard needs no picker and is shared at once.
                            shareFileCallback.onShareWhiteboard();
                        }
                        break;
                    case 40:
                        withPermission(20150, new Runnable() {
                            @Override
                            public void run() {
                                // Request code 132 brings the chosen files back to the case 132
                                // branch of onActivityResult.
                                GalleryUtil.startFileBrowser(fragment, 132, false);
                            }
                        });
                        break;
                    case 120:
                        shareBinderPages();
                        break;
                    case 500:
                        // The entry's own args are forwarded to the repositories screen unchanged.
                        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                                RepositoriesFragment.class.getName(), args);
                        break;
                    default:
                        // Any id not listed above is treated as a cloud storage entry and passed
                        // through to the provider; without a factory or a provider the click does
                        // nothing except close the selector.
                        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                        CloudStorageServiceProvider provider = factory != null ? factory.getCloudStorageProvider() : null;
                        if (provider != null) {
                            Bundle bundle = new Bundle();
                            // Tells the provider where downloaded files go.
                            bundle.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                            bundle.putString("REQUEST_FROM", "MEET");
                            bundle.putBoolean("flattened", true);
                            provider.startFileChooser(fragment.getContext(), id, bundle);
                        }
                        break;
                }
                // The selector closes after every click, even before a permission request has been
                // answered.
                hideFileSelector();
            }
        };
    }

    private void withPermission(int requestCode, final Runnable action) {
        FragmentActivity activity = fragment.getActivity();
        // Without an activity no permission can be requested, so the action is silently dropped.
        if (activity == null) {
            return;
        }
        // Only the all-granted callback runs the action; the fragment is checked again because the
        // grant arrives after a dialog.
        permissionHelper.checkAndRequestPermissions(activity, requestCode, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int code) {
                if (!isFragmentDestroyed()) {
                    action.run();
                }
            }
        });
    }

    private void openLocation() {
        withPermission(20180, new Runnable() {
            @Override
            public void run() {
                // Also reached from autoShareLoction, so both paths ask for the same permission
                // and open the same location screen.
                UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment, 10,
                        Navigator.getActivity(Navigator.ACTIVITY_CONTAINER), LocationFragment.class.getName(), null, null);
            }
        });
    }

    /** The binder chooser; the files picked come back as bus event 185. */
    private void shareBinderPages() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_files", true);
        bundle.putBoolean("show_create_binder", false);
        bundle.putBoolean("show_current_binder", false);
        // Action id 185 is the id the picked files come back under in onSubscribeEvent.
        bundle.putInt("action_id", 185);
        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
    }

    private boolean isFragmentDestroyed() {
        // A fragment that is detached from its activity counts as destroyed; every step that needs
        // a context checks this first.
        return fragment == null || fragment.getActivity() == null;
    }

    private boolean isMeetEvent(ActionEvent event) {
        // An event with no arguments never counts as a meet event.
        return event.getArguments() != null && "MEET".equals(event.getArguments().getString("REQUEST_FROM"));
    }

    /**
     * Receives what the user picked to share in the meet.
     */
    public interface OnShareFileCallback {
        void onShareFile(String filePath);

        void onShareFileFromUri(Uri fileUri);

        /**
         * binderId names the binder the files were picked from; the files keep the picker's order.
         */
        void onShareBinderFiles(String binderId, List<BinderFile> binderFiles);

        void onShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String address);

        /**
         * Called with the event's source and tag, cast to XeAgent and Entry.
         */
        void onShareRemoteDesktopFile(XeAgent xeAgent, Entry entry);

        /**
         * Receives the VideoInfo built by PageSourceHelper for a picked or recorded video.
         */
        void onShareVideoFile(ImageProcessor.VideoInfo videoInfo);

        /** A web note saved at path under the name. */
        void onShareWebNote(String path, String name);

        /** A web page at url, under the name (null: the page's own). */
        void onShareWebUrl(String url, String name);

        /**
         * Carries no data.
         */
        void onShareWhiteboard();
    }
}
