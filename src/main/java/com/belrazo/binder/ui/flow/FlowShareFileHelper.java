/*
 * Turns the flow's file-import menu into uploads or new files, and hands every result to an
 * OnShareFileCallback. A click in the FileImportFragment menu runs the matching private opener,
 * which checks permissions and then starts an activity or screen. The result comes back through
 * onActivityResult, which handles request codes launched here and then passes every result to
 * PageSourceHelper for photos, videos and locations. Some results arrive as event-bus ActionEvents
 * instead, so the owner must call cleanup to unregister. Callbacks go to the shared
 * shareFileCallback, and every delivery is skipped once cleanup has nulled it.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.sdk.MXUICustomizer;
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
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.parceler.Parcels;

/**
 * Handle the share file logic for flow
 */
public class FlowShareFileHelper {
    private static final String TAG = "FlowShareFileHelper";

    /**
     * Set only through setBinderId. openLocation reads it to decide whether the customizer's
     * location callback takes over. showFileSelector uses its own parameter instead.
     */
    private String binderId;
    private final Fragment fragment;
    private final PermissionHelper<MXFragment> permissionHelper;
    private OnShareFileCallback shareFileCallback;
    /**
     * Cached menu fragment. showFileSelector and checkFileSelector refresh it by looking it up in
     * the layout_chat_buttons container. hideFileSelector and isFileSelectorShown rely on the last
     * cached value.
     */
    private FileImportFragment fileSelectorFragment;
    /**
     * Built once by the constructor through initEntryListener, and passed to every
     * FileImportFragment that showFileSelector creates.
     */
    private FileImportFragment.OnFileImportEntryListener entryListener = null;
    /**
     * Told when the menu opens or closes, so the host can update its own UI. It may be null, and
     * every call checks for that.
     */
    private OnFileSelectorListener fileSelectorListener;

    /**
     * Registration happens at construction, so bus events are delivered from here on. The listener
     * must exist before any showFileSelector call, because a newly created menu receives it.
     */
    public FlowShareFileHelper(Fragment fragment, PermissionHelper<MXFragment> permissionHelper, OnShareFileCallback listener, OnFileSelectorListener onFileSelectorListener) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.shareFileCallback = listener;
        this.fileSelectorListener = onFileSelectorListener;
        BusProvider.getInstance().register(this);
        initEntryListener();
    }

    /**
     * Stops bus delivery and drops the callback, so later results or events are ignored by the
     * null checks. The helper is not meant to be used again afterwards.
     */
    public void cleanup() {
        this.shareFileCallback = null;
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Receives bus events. Only ids 183, 123 and 184 are acted on; any other id passes through
     * untouched.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
        case 183:
            // The event's source carries the agent and its tag carries the endpoint, and both are
            // forwarded as they are.
            XeAgent agent = (XeAgent) event.getSource();
            Entry endpoint = (Entry) event.getTag();
            if (shareFileCallback != null) {
                shareFileCallback.createRemoteDesktopFile(agent, endpoint);
            }
            break;
        case 123:
            // Upload events are handled only when their arguments carry REQUEST_FROM set to FLOW,
            // which is the tag that showFileSelector and the cloud chooser bundle attach. Any
            // other upload event is logged and skipped.
            if (!isFlowEvent(event)) {
                Log.w(TAG, "ACTION_ON_UPLOAD_RESOURCE: ignored!");
                break;
            }
            BinderFolder source = (BinderFolder) event.getSource();
            List<String> filepathList = (List<String>) event.getTag();
            if (shareFileCallback != null) {
                shareFileCallback.uploadFile(source, filepathList);
            }
            break;
        case 184:
            // Id 184 is the action_id that importBinderPages gives the binder chooser. The chosen
            // files arrive as the source, and the target binder id arrives inside the tag Bundle.
            List<DecoratedFile> selectedFileList = (List<DecoratedFile>) event.getSource();
            Bundle bundle = (Bundle) event.getTag();
            String toBinderId = bundle.getString("binder_id", null);
            // If either part is missing, the method stops without calling back.
            if (selectedFileList == null || toBinderId == null) {
                Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                return;
            }
            // Each DecoratedFile is unwrapped to its BinderFile source, so the callback gets the
            // plain entities in selection order.
            List<BinderFile> binderFileList = new ArrayList<>();
            for (DecoratedFile file : selectedFileList) {
                binderFileList.add((BinderFile) file.getSource());
            }
            if (null != shareFileCallback) {
                shareFileCallback.onCopyBinderFiles(toBinderId, binderFileList);
            }
            break;
        }
    }

    /**
     * Needs the activity for the permission check and does nothing without one. After the contacts
     * permission is granted, it opens the system contact picker under request code 135, which is
     * handled in onActivityResult.
     */
    protected void openLocalContact() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionHelper.checkAndRequestPermissions(activity, PermissionHelper.REQUEST_CODE_READ_CONTACTS,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        Log.d(TAG, "openLocalContact()");
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        fragment.startActivityForResult(intent, 135);
                    }
                });
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /**
     * Works as a toggle. If the menu in layout_chat_buttons is visible, it is dismissed and the
     * listener hears onFileSelectorHidden. Otherwise it is created and added, or the existing one
     * is shown again, and the listener hears onFileSelectorShown. It does nothing once the host
     * fragment has lost its activity.
     */
    public void showFileSelector(FragmentManager fragmentManager, String binderId) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }
        fileSelectorFragment = (FileImportFragment) FragmentUtil.findFragmentById(fragmentManager, R.id.layout_chat_buttons);
        if (fileSelectorFragment != null && fileSelectorFragment.isVisible()) {
            fileSelectorFragment.dismiss();
            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorHidden();
            }
        } else {
            if (fileSelectorFragment == null) {
                // A new menu is tagged with REQUEST_FROM set to FLOW, which isFlowEvent later
                // checks. The current binder id is added only when it is not empty.
                fileSelectorFragment = FileImportFragment.newInstance(entryListener, binderId, false);
                Bundle args = fileSelectorFragment.getArguments();
                args.putString("REQUEST_FROM", "FLOW");
                if (!TextUtils.isEmpty(binderId)) {
                    args.putString("current_binder_id", binderId);
                }
                FragmentUtil.addFragmentById(fragmentManager, fileSelectorFragment, args, R.id.layout_chat_buttons);

            } else {
                fileSelectorFragment.show(fragmentManager, null);
            }

            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorShown();
            }
        }
    }

    /**
     * Re-links the cache to a menu that may already sit in the container, for example after the
     * host is recreated. The shown callback fires whenever that menu is added, without checking
     * whether it is visible.
     */
    public void checkFileSelector(FragmentManager fragmentManager) {
        fileSelectorFragment = (FileImportFragment) FragmentUtil.findFragmentById(fragmentManager, R.id.layout_chat_buttons);
        if (fileSelectorFragment != null && fileSelectorFragment.isAdded() && fileSelectorListener != null) {
            fileSelectorListener.onFileSelectorShown();
        }
    }

    /**
     * Acts only on a cached menu that is visible, so calling it while the menu is already hidden
     * does not notify the listener a second time.
     */
    public void hideFileSelector() {
        if (fileSelectorFragment != null && fileSelectorFragment.isVisible()) {
            fileSelectorFragment.dismiss();
            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorHidden();
            }
        }
    }

    public boolean isFileSelectorShown() {
        return fileSelectorFragment != null && fileSelectorFragment.isVisible();
    }

    /**
     * Handles the request codes started by this helper: 300 for a web note, 301 for a web clip,
     * 132 for local files, 135 for a contact and 140 for a document scan. It also handles 302 for
     * web-note editing. Whatever the code, the result is then passed to PageSourceHelper, which
     * reports photos, videos and locations through the callback below.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }
        switch (requestCode) {
        case 300:
            // Only a successful result with the flow's web-note action is used. The returned uri
            // is copied to a cache file path, which is uploaded together with the name the editor
            // saved.
            if (resultCode == FragmentActivity.RESULT_OK && "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW".equals(data.getAction())) {
                Uri uri = data.getData();
                String savedFileName = data.getExtras().getString("file_name");
                if (shareFileCallback != null) {
                    String uriFilepath = FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri);
                    shareFileCallback.createWebNote(uriFilepath, savedFileName);
                }
            }
            break;
        case 302: {
            // binderPage stays null when no data comes back or the wrapped entity is not a
            // BinderPageVO. When it is one, only the item id and the object id are copied over.
            BinderPage binderPage = null;
            if (data != null) {
                Object entity = Parcels.unwrap(data.getParcelableExtra("entity"));
                if (entity instanceof BinderPageVO) {
                    binderPage = new BinderPage();
                    EntityVO vo = (BinderPageVO) entity;
                    binderPage.setId(vo.getItemId());
                    binderPage.setObjectId(vo.getObjectId());
                }
            }

            // The editor lock is released for every result, including a cancelled one, before any
            // update is attempted.
            LiveMeetManager.getInst().lockWebEditor(binderPage, false);
            if (resultCode == FragmentActivity.RESULT_OK && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                // Call resource module to update the webnote.
                Uri uri = data.getData();
                if (uri != null) {
                    LiveMeetManager.getInst().updateWebNote(binderPage, uri.getPath());
                }
            }
        }
        break;
        case 301:
            if (resultCode == FragmentActivity.RESULT_OK) {
                // A web URL takes priority over a clip path. The URL becomes a URL file with a
                // null name, and the clip path is uploaded with a null folder.
                if (data.getExtras().containsKey("web_url")) {
                    String webURL = data.getExtras().getString("web_url");
                    if (shareFileCallback != null) {
                        shareFileCallback.createUrlFile(webURL, null);
                    }
                } else if (data.getExtras().containsKey("web_clip_path")) {
                    String webClipPath = data.getExtras().getString("web_clip_path");
                    if (shareFileCallback != null) {
                        shareFileCallback.uploadFile(null, Arrays.asList(webClipPath));
                    }
                }
            }
            break;

        case 132:
            if (resultCode == FragmentActivity.RESULT_OK) {
                // All uris in the result are forwarded in one call, with no target folder and with
                // the photo flag false.
                List<Uri> uriList = MXFileUtil.getUriListFromIntent(data);
                if (shareFileCallback != null) {
                    shareFileCallback.uploadFileFromUri(null, uriList, false);
                }
            }
            break;
        case 135:
            if (data != null) {
                Uri contactUri = data.getData();
                if (contactUri != null) {
                    Cursor cursor = fragment.getActivity().getContentResolver()
                            .query(contactUri, null, null, null, null);
                    // Only the first row of the picked contact is used. Its lookup key builds the
                    // vCard uri that is read next.
                    if (cursor.moveToFirst()) {
                        String contactId =
                                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                                contactId);
                        try (AssetFileDescriptor fd = fragment.getActivity().getContentResolver()
                                    .openAssetFileDescriptor(contactUri, "r");
                             FileInputStream fis = fd.createInputStream()) {

                            // The buffer is sized from the descriptor's declared length, and the
                            // raw bytes become the vCard text. The parsed card supplies only the
                            // formatted name, which becomes the file name.
                            byte[] buf = new byte[(int) fd.getDeclaredLength()];
                            fis.read(buf);
                            String vcard = new String(buf);
                            VCard vobj = Ezvcard.parse(vcard).first();
                            String fileName = vobj.getFormattedName().getValue() + ".vcf";
                            String cacheDir = ApplicationDelegate.getTempFolder();
                            String filePath = cacheDir + File.separator + fileName;
                            // Both paths are made canonical, so a name holding a separator or
                            // parent step escapes the temp folder. For example, "a/b" gives the
                            // parent temp/a, which does not equal temp, and the code throws.
                            File baseDir = new File(cacheDir + File.separator).getCanonicalFile();
                            File targetParent = new File(filePath).getCanonicalFile().getParentFile();
                            if (!baseDir.equals(targetParent)) {
                                throw new IOException("Invalid contact file name: " + fileName);
                            }
                            // The vCard text is written in full, replacing any earlier file of the
                            // same name. Only after that is the path uploaded.
                            try (FileOutputStream fos = new FileOutputStream(filePath, false)) {
                                fos.write(vcard.getBytes());
                            }
                            if (shareFileCallback != null) {
                                shareFileCallback.uploadFile(null, Arrays.asList(filePath));
                            }
                            Log.d(TAG, vcard);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Upload contact error:", e);
                            String filePath = ContactFileUtil.writeContactToFile(fragment.getContext(), cursor);
                            if (shareFileCallback != null) {
                                shareFileCallback.uploadFile(null, Arrays.asList(filePath));
                            }
                        }
                    }
                    // The cursor is closed after both the success path and the fallback, because
                    // the fallback still needs it.
                    cursor.close();
                }

            }
            break;
        case 140:
            // The scanner's file_name extra is treated as a path. Nothing is uploaded when it is
            // missing or empty; otherwise its absolute form is uploaded with no folder.
            String filename = null;
            if (data != null) {
                filename = data.getStringExtra("file_name");
            }
            Log.d(TAG, "Doc Scan file created: ".concat(String.valueOf(filename)));
            if (!TextUtils.isEmpty(filename) && shareFileCallback != null) {
                File file = new File(filename);
                shareFileCallback.uploadFile(null, Collections.singletonList(file.getAbsolutePath()));
            }
            break;
        default:
            break;
        }

        // Runs for every request code, including those handled above. Only messages whose what is
        // 1012 and whose data is not null are dispatched, and arg1 chooses the handler for the
        // object in obj.
        PageSourceHelper.onActivityResult(fragment.getActivity(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message message) {
                if (message.what == 1012 &&
                        message.getData() != null) {
                    int pageSourceType = message.arg1;
                    if (pageSourceType == ImageProcessor.ACTION_PICK_PHOTOS) {
                        List<ImageProcessor.BitmapInfo> bitmapInfoList = (List<ImageProcessor.BitmapInfo>) message.obj;
                        onPickPhotos(bitmapInfoList);
                    } else if (pageSourceType == ImageProcessor.ACTION_PICK_VIDEO) {
                        ImageProcessor.VideoInfo videoInfo = (ImageProcessor.VideoInfo) message.obj;
                        onPickVideos(videoInfo);
                    } else if (pageSourceType == ImageProcessor.ACTION_TAKE_VIDEO) {
                        ImageProcessor.VideoInfo videoInfo = (ImageProcessor.VideoInfo) message.obj;
                        onTakeVideo(videoInfo);
                    } else if (pageSourceType == ImageProcessor.ACTION_TAKE_PHOTO) {
                        ImageProcessor.BitmapInfo bitmapInfo = (ImageProcessor.BitmapInfo) message.obj;
                        onTakePhoto(bitmapInfo);
                    } else if (pageSourceType == ImageProcessor.ACTION_GEO_LOCATION) {
                        ImageProcessor.BitmapInfo bitmapInfo = (ImageProcessor.BitmapInfo) message.obj;
                        onGeoLocation(bitmapInfo);
                    }
                }
            }
        }, requestCode, resultCode, data);

    }

    /**
     * Returns false here, so the More entry always opens RepositoriesFragment. Because it is
     * public and not final, a subclass can return true to take over that click.
     */
    public boolean handleMoreBtnClick(Context context, BinderFolder binderFolder) {
        return false;
    }

    private void initEntryListener() {
        // Maps each menu entry id to an action. Id 130 does nothing, and any id not listed is
        // passed to the partner's cloud storage chooser. After every branch the menu is hidden,
        // including the empty and the unknown ones.
        entryListener = new FileImportFragment.OnFileImportEntryListener() {
            @Override
            public void onFileEntryClick(int id, View view, Bundle args) {
                switch (id) {
                case 300:
                    openPhotoPicker();
                    break;
                case 310:
                    openVideoPicker();
                    break;
                case FileImportEntry.ID_MORE:
                    // The context is passed as is and the folder as null. The menu's own args are
                    // forwarded to the repositories screen unchanged.
                    if (!handleMoreBtnClick(fragment.getContext(), null)) {
                        UIDevice.showAdaptiveUI(fragment.getContext(),
                                Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                                RepositoriesFragment.class.getName(), args);
                    }
                    break;
                case 320:
                    takePhoto();
                    break;
                case 10:
                    scanDoc();
                    break;
                case 330:
                    takeVideo();
                    break;
                case 110:
                    openLocation();
                    break;
                case 130:
                    break;
                case 80: {
                    // Its result returns to onActivityResult as request 301.
                    WebClipFragment.showForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                }
                break;
                case 60:
                    // Its result returns to onActivityResult as request 300.
                    WEditorFragment.createWebNoteForFlow(fragment.getContext(), fragment, 300, null, null);
                    break;
                case 70:
                    if (null != shareFileCallback) {
                        shareFileCallback.createWhiteboardFile();
                    }
                    break;
                case 40:
                    openLocalStorage();
                    break;
                case 100:
                    openLocalContact();
                    break;
                case 120:
                    importBinderPages();
                    break;

                default:
                    // Needs both a partner factory and a cloud provider, and quietly does nothing
                    // if either is missing. The bundle points downloads at the app data folder and
                    // tags the request as FLOW, so a later upload event passes isFlowEvent.
                    PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                    if (factory != null) {
                        CloudStorageServiceProvider cloudStorageServiceProvider = factory.getCloudStorageProvider();
                        if (cloudStorageServiceProvider != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                            bundle.putString("REQUEST_FROM", "FLOW");
                            bundle.putBoolean("flattened", true);
                            cloudStorageServiceProvider.startFileChooser(fragment.getContext(), id, bundle);
                        }
                    }
                    break;
                }

                hideFileSelector();
            }
        };
    }

    /**
     * Counts a fragment as destroyed once it has no activity, since every launch and every result
     * path needs one.
     */
    private boolean isFragmentDestroyed() {
        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * After the storage permission is granted, it rechecks the fragment, because the grant can
     * arrive later. It then opens the file browser under request 132.
     */
    private void openLocalStorage() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionHelper.checkAndRequestPermissions(activity, PermissionHelper.REQUEST_CODE_READ_EXTERNAL_STORAGE,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        if (isFragmentDestroyed()) {
                            Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
                            return;
                        }
                        GalleryUtil.startFileBrowser(fragment, 132, true);
                    }
                });
    }

    private void openLocation() {
        // A registered customizer callback takes over, but only when setBinderId has supplied a
        // non-empty id. Otherwise the built-in location screen is shown after the location
        // permission is granted.
        if (MXUICustomizer.getOnLocationClickedCallback() != null && !TextUtils.isEmpty(binderId)) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(binderId, null);
            return;
        }

        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionHelper.checkAndRequestPermissions(activity, PermissionHelper.REQUEST_CODE_ACCESS_FINE_LOCATION,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        if (isFragmentDestroyed()) {
                            Log.w(TAG, "openLocation: original fragment is destroyed!!");
                            return;
                        }
                        Log.d(TAG, "openLocation()");
                        // This result is read by PageSourceHelper and comes back as a geo-location
                        // message that onGeoLocation handles.
                        UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment, PageSourceHelper.REQUEST_GEO_LOCATION,
                                Navigator.getActivity(Navigator.ACTIVITY_CONTAINER), LocationFragment.class.getName(),
                                null, null);
                    }
                });
    }

    private void openPhotoPicker() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionHelper.checkAndRequestPermissions(activity, PermissionHelper.REQUEST_CODE_PICK_PHOTO,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        // Picked photos come back through PageSourceHelper and reach onPickPhotos.
                        GalleryUtil.pickPhotos(fragment, PageSourceHelper.REQUEST_PICK_PHOTOS, true);
                    }
                });

    }

    private void openVideoPicker() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionHelper.checkAndRequestPermissions(activity, PermissionHelper.REQUEST_CODE_PICK_VIDEO,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        if (isFragmentDestroyed()) {
                            Log.w(TAG, "pickVideos: original fragment is destroyed!!");
                            return;
                        }
                        Log.d(TAG, "pickVideos()");
                        // Picked videos come back through PageSourceHelper and reach onPickVideos.
                        GalleryUtil.pickVideos(fragment, PageSourceHelper.REQUEST_PICK_VIDEO, false);
                    }
                });
    }

    private void scanDoc() {
        Log.d(TAG, "scanDoc()");
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionHelper.checkAndRequestPermissions(activity, PermissionHelper.REQUEST_CODE_SCAN_DOC, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                // The scan activity is started by action name, and its result returns as request
                // 140.
                Intent scanPage = new Intent("com.belrazo.action.SCAN_DOC");
                fragment.startActivityForResult(scanPage, 140);
            }
        });
    }

    private void takePhoto() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionHelper.checkAndRequestPermissions(activity, PermissionHelper.REQUEST_CODE_TAKE_PHOTO,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        if (isFragmentDestroyed()) {
                            Log.w(TAG, "takePhoto: original fragment is destroyed!!");
                            return;
                        }
                        Log.d(TAG, "takePhoto()");
                        // Rotation is locked before the camera opens. onTakePhoto unlocks it when
                        // the result arrives.
                        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
                        CameraUtil.takePhoto(fragment, PageSourceHelper.REQUEST_TAKE_PHOTO);
                    }
                });
    }

    private void takeVideo() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionHelper.checkAndRequestPermissions(activity, PermissionHelper.REQUEST_CODE_TAKE_VIDEO,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        if (isFragmentDestroyed()) {
                            Log.w(TAG, "takeVideo: original fragment is destroyed!!");
                            return;
                        }
                        Log.d(TAG, "takeVideo()");
                        // Rotation is locked here and released in onTakeVideo.
                        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
                        CameraUtil.takeVideo(fragment, PageSourceHelper.REQUEST_TAKE_VIDEO);
                    }
                });
    }

    private void importBinderPages() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }
        // Opens the binder chooser with files listed, and with both binder creation and the
        // current binder hidden. action_id 184 makes the chosen files return as the bus event
        // handled in onSubscribeEvent.
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_files", true);
        bundle.putBoolean("show_create_binder", false);
        bundle.putBoolean("show_current_binder", false);
        bundle.putInt("action_id", 184);
        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
    }

    private void onPickPhotos(List<ImageProcessor.BitmapInfo> pics) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickPhotos()");

        // A null list is logged and dropped. An empty list is still passed on.
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=".concat(String.valueOf(pics)));
            return;
        }
        if (shareFileCallback != null) {
            shareFileCallback.createImageFiles(pics);
        }
    }


    private void onPickVideos(ImageProcessor.VideoInfo videoInfo) {
        // The null check comes before the lifecycle check, so a missing video returns without
        // logging anything.
        if (videoInfo == null) {
            return;
        }
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickVideos() - succeed");
        if (shareFileCallback != null) {
            shareFileCallback.createVideoFile(videoInfo);
        }
    }

    private void onTakeVideo(ImageProcessor.VideoInfo videoInfo) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }
        // Rotation is unlocked before the null check, so the lock from takeVideo is released even
        // when no video was recorded.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        if (videoInfo == null) {
            return;
        }
        if (shareFileCallback != null) {
            shareFileCallback.createVideoFile(videoInfo);
        }
    }


    private void onGeoLocation(ImageProcessor.BitmapInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onGeoLocation()");
        if (info == null) {
            Log.e(TAG, "Invalid parameters info=".concat(String.valueOf(info)));
            return;
        }
        // The default file name is built from the location info and the activity before the
        // callback receives both.
        String name = BinderPageUtil.getGeoLocationFileDefaultName(
                info, fragment.getActivity());
        if (shareFileCallback != null) {
            shareFileCallback.createGeoLocation(info, name);
        }
    }

    private void onTakePhoto(ImageProcessor.BitmapInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }
        // As in onTakeVideo, rotation is released first, so a cancelled photo still undoes the
        // lock from takePhoto. A single photo is then wrapped in a one-item list.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        if (info == null) {
            return;
        }
        if (shareFileCallback != null) {
            shareFileCallback.createImageFiles(Arrays.asList(info));
        }
    }


    /**
     * Returns true only when the event has arguments and their REQUEST_FROM is exactly FLOW.
     * Events without arguments always return false.
     */
    private boolean isFlowEvent(ActionEvent event) {
        if (event.getArguments() != null) {
            return "FLOW".equals(event.getArguments().getString("REQUEST_FROM"));
        } else {
            return false;
        }

    }

    /**
     * Receives every file the helper produces. Each method is called on the UI path that produced
     * the file, and never after cleanup has run.
     */
    public interface OnShareFileCallback {
        /**
         * Called for bus event 184 with the chosen target binder id and the files unwrapped from
         * the chooser's selection.
         */
        void onCopyBinderFiles(String toBinderId, List<BinderFile> binderFileList);

        /**
         * Create image file after taking photos by camera or choose pic from gallery
         *
         * @param bitInfoList list of bitmap info
         */
        void createImageFiles(List<ImageProcessor.BitmapInfo> bitInfoList);

        /**
         * Create video file after taking video by camera or choose video from gallery
         *
         * @param videoInfo video info
         */
        void createVideoFile(ImageProcessor.VideoInfo videoInfo);

        /**
         * Create geo location file
         *
         * @param info     geo location info
         * @param fileName file name of geo location file
         */
        void createGeoLocation(ImageProcessor.BitmapInfo info, String fileName);

        /**
         * Create url file after creating from webclip
         *
         * @param url      url of the file
         * @param fileName file name
         */
        void createUrlFile(String url, String fileName);

        /**
         * create web note file that will upload to server
         *
         * @param filepath file URL that want to create
         * @param fileName file name
         */
        void createWebNote(String filepath, String fileName);

        /**
         * upload the local file to remote server
         *
         * @param binderFolder folder on the binder that will upload the files
         * @param filepaths    list of local file paths
         */
        void uploadFile(BinderFolder binderFolder, List<String> filepaths);

        /**
         * create remote desktop file(xeAgent,Entry)
         *
         * @param agent    remote desktop agent
         * @param endpoint empty remote desktop endpoint
         */
        void createRemoteDesktopFile(XeAgent agent, Entry endpoint);

        /**
         * upload file from specific uri
         *
         * @param binderFolder folder to upload
         * @param uriList      file uri list
         */
        void uploadFileFromUri(BinderFolder binderFolder, List<Uri> uriList, boolean isPhoto);

        /**
         * call back when user want create file of white board
         */
        void createWhiteboardFile();

    }

    /**
     * Reports when the file menu opens or closes, so the host can keep its layout in step with it.
     */
    public interface OnFileSelectorListener {
        void onFileSelectorHidden();

        void onFileSelectorShown();
    }


}
