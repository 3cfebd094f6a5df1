/*
 * Maps request codes to sets of Android permissions and asks the host for any that are missing.
 * When the result comes back, it either tells a listener that everything was granted or explains a
 * blocked permission. Flow: checkAndRequestPermissions stores the listener under its request code,
 * the subclass sends the request, and the host must pass the system result into
 * onRequestPermissionsResult. That method removes the listener and calls it only when every
 * permission was granted. If a permission was denied and the system will no longer prompt for it,
 * a dialog naming its permission group is shown instead, with a button that opens the app's
 * settings page. The permission tables are static and depend on the SDK level. The listeners
 * belong to each instance.
 */
package com.belrazo.binder.ui.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import androidx.core.content.ContextCompat;

public abstract class PermissionHelper<T> {

    /**
     * Tag under which both subclasses show the rationale dialog.
     */
    public static final String DIALOG_TAG = "permission_rationale_dialog";

    /**
     * Request codes
     */
    public static final int REQUEST_CODE_READ_CONTACTS = 20130;
    /**
     * Each code is a key in permissionsByRequestCode and in listeners. All values here are
     * distinct; a duplicate would make the later put in the static block replace the earlier
     * permission set.
     */
    public static final int REQUEST_CODE_ACCESS_FINE_LOCATION = 20180;
    public static final int REQUEST_CODE_RECORD_AUDIO = 20190;
    public static final int REQUEST_CODE_CAMERA = 20210;
    public static final int REQUEST_CODE_CALL_PHONE = 20230;
    public static final int REQUEST_CODE_READ_CALENDAR = 20240;
    public static final int REQUEST_CODE_WRITE_CALENDAR = 20250;
    public static final int REQUEST_CODE_GET_ACCOUNTS = 20280;
    public static final int REQUEST_CODE_READ_PHONE_STATE = 20200;

    /**
     * Composite codes request several permissions at once. For example, REQUEST_CODE_CLIP asks for
     * RECORD_AUDIO and CAMERA together.
     */
    public static final int REQUEST_CODE_CLIP = 20140;
    public static final int REQUEST_CODE_TAKE_PHOTO = 20170;
    public static final int REQUEST_CODE_TAKE_VIDEO = 20171;
    public static final int REQUEST_CODE_CALENDAR = 20260;
    public static final int REQUEST_CODE_SCAN_DOC = 20290;

    /**
     * The permission sets for these codes depend on the SDK level and are built in the static
     * block.
     */
    public static final int REQUEST_CODE_EXTERNAL_STORAGE = 20220;
    public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 20150;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 20160;
    public static final int REQUEST_CODE_MAIN_ALL = 20270;
    public static final int REQUEST_CODE_PICK_PHOTO = 20151;
    public static final int REQUEST_CODE_PICK_VIDEO = 20152;

    public static final int REQUEST_CODE_POST_NOTIFICATIONS = 20300;

    private static final String LOG_TAG = PermissionHelper.class.getSimpleName();

    /**
     * Written only in the static block, and read by checkAndRequestPermissions.
     */
    private static final SparseArray<String[]> permissionsByRequestCode;

    /**
     * Maps a permission to its group name. getRationaleMessage consults it only on Q and later.
     */
    private static final Map<String, String> permissionGroups;

    static {
        permissionsByRequestCode = new SparseArray<>();
        permissionGroups = new ArrayMap<>();

        permissionsByRequestCode.put(REQUEST_CODE_READ_CONTACTS, new String[] {
                android.Manifest.permission.READ_CONTACTS
        });

        permissionsByRequestCode.put(REQUEST_CODE_ACCESS_FINE_LOCATION, new String[] {
                android.Manifest.permission.ACCESS_FINE_LOCATION
        });

        permissionsByRequestCode.put(REQUEST_CODE_RECORD_AUDIO, new String[] {
                android.Manifest.permission.RECORD_AUDIO
        });

        permissionsByRequestCode.put(REQUEST_CODE_READ_PHONE_STATE, new String[] {
                android.Manifest.permission.READ_PHONE_STATE
        });

        permissionsByRequestCode.put(REQUEST_CODE_CAMERA, new String[] {
                android.Manifest.permission.CAMERA
        });

        permissionsByRequestCode.put(REQUEST_CODE_CALL_PHONE, new String[] {
                android.Manifest.permission.CALL_PHONE
        });

        permissionsByRequestCode.put(REQUEST_CODE_READ_CALENDAR, new String[] {
                android.Manifest.permission.READ_CALENDAR
        });

        permissionsByRequestCode.put(REQUEST_CODE_WRITE_CALENDAR, new String[] {
                android.Manifest.permission.WRITE_CALENDAR
        });

        permissionsByRequestCode.put(REQUEST_CODE_GET_ACCOUNTS, new String[] {
                android.Manifest.permission.GET_ACCOUNTS
        });

        permissionsByRequestCode.put(REQUEST_CODE_CLIP, new String[] {
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
        });

        permissionsByRequestCode.put(REQUEST_CODE_TAKE_PHOTO, new String[] {
                Manifest.permission.CAMERA
        });

        permissionsByRequestCode.put(REQUEST_CODE_TAKE_VIDEO, new String[] {
                Manifest.permission.CAMERA
        });

        permissionsByRequestCode.put(REQUEST_CODE_CALENDAR, new String[] {
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR
        });

        permissionsByRequestCode.put(REQUEST_CODE_SCAN_DOC, new String[] {
                android.Manifest.permission.CAMERA
        });

        // The sets differ by SDK level. On API 33, REQUEST_CODE_WRITE_EXTERNAL_STORAGE ends up
        // with an empty array because it is filled only below Q. On API 30,
        // REQUEST_CODE_POST_NOTIFICATIONS is empty. Either code then reports granted immediately,
        // without prompting.
        List<String> writeStoragePermissions = new ArrayList<>();
        List<String> readStoragePermissions = new ArrayList<>();
        List<String> mainACPermissions = new ArrayList<>();
        List<String> storagePermissions = new ArrayList<>();
        List<String> readMediaPhotoPermission = new ArrayList<>();
        List<String> readMediaVideoPermission = new ArrayList<>();
        List<String> postNotificationsPermission = new ArrayList<>();

        mainACPermissions.add(Manifest.permission.RECORD_AUDIO);
        mainACPermissions.add(Manifest.permission.CAMERA);
        // Below Q (API 29), write access is requested for both the plain write code and the
        // combined codes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            writeStoragePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            mainACPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            storagePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // From TIRAMISU (API 33), broad read storage is replaced by the per-media-type READ_MEDIA
        // permissions, and notifications need their own permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            storagePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            readStoragePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            readMediaPhotoPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            readMediaVideoPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            storagePermissions.addAll(Arrays.asList(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            ));
            readStoragePermissions.addAll(Arrays.asList(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            ));
            readMediaPhotoPermission.add(Manifest.permission.READ_MEDIA_IMAGES);
            readMediaVideoPermission.add(Manifest.permission.READ_MEDIA_VIDEO);
            postNotificationsPermission.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        permissionsByRequestCode.put(REQUEST_CODE_WRITE_EXTERNAL_STORAGE, writeStoragePermissions.toArray(new String[]{}));
        permissionsByRequestCode.put(REQUEST_CODE_READ_EXTERNAL_STORAGE, readStoragePermissions.toArray(new String[] {}));
        permissionsByRequestCode.put(REQUEST_CODE_MAIN_ALL, mainACPermissions.toArray(new String[] {}));
        permissionsByRequestCode.put(REQUEST_CODE_EXTERNAL_STORAGE, storagePermissions.toArray(new String[] {}));
        permissionsByRequestCode.put(REQUEST_CODE_PICK_PHOTO, readMediaPhotoPermission.toArray(new String[] {}));
        permissionsByRequestCode.put(REQUEST_CODE_PICK_VIDEO, readMediaVideoPermission.toArray(new String[] {}));
        permissionsByRequestCode.put(REQUEST_CODE_POST_NOTIFICATIONS, postNotificationsPermission.toArray(new String[] {}));

        permissionGroups.put(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission_group.LOCATION);
        permissionGroups.put(android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission_group.PHONE);
        permissionGroups.put(android.Manifest.permission.CAMERA,
                android.Manifest.permission_group.CAMERA);
        permissionGroups.put(android.Manifest.permission.GET_ACCOUNTS,
                android.Manifest.permission_group.CONTACTS);
        permissionGroups.put(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission_group.CONTACTS);
        permissionGroups.put(android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission_group.CALENDAR);
        permissionGroups.put(android.Manifest.permission.WRITE_CALENDAR,
                android.Manifest.permission_group.CALENDAR);
        permissionGroups.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission_group.STORAGE);
        permissionGroups.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission_group.STORAGE);
        permissionGroups.put(Manifest.permission.READ_PHONE_STATE, Manifest.permission_group.PHONE);

        permissionGroups.put(Manifest.permission.RECORD_AUDIO, Manifest.permission_group.MICROPHONE);

        // Entries for permissions added in newer SDK levels are stored only when the device runs
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionGroups.put(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission_group.NEARBY_DEVICES);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionGroups.put(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission_group.NOTIFICATIONS);
            permissionGroups.put(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission_group.STORAGE);
            permissionGroups.put(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission_group.STORAGE);
            permissionGroups.put(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission_group.STORAGE);
        }
    }

    private final T host;

    /**
     * Holds one listener per request code. A second request with the same code before the result
     * arrives replaces the first listener, and the replaced one is never called.
     */
    private final SparseArray<ResultListener> listeners;

    public PermissionHelper(T host) {
        this.host = host;
        this.listeners = new SparseArray<>();
    }

    /**
     * Throws on a null context. Returns true for an empty array, since the loop never runs. Stops
     * at the first permission not granted.
     */
    public static boolean hasPermissions(@Nullable Context context, @NonNull String... perms) {
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        for (String perm : perms) {
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }

        return true;
    }

    /**
     * The overload is picked at compile time from the host's declared type.
     */
    public static PermissionHelper<MXActivity> newInstance(MXActivity host) {
        return new ActivityPermissionHelper(host);
    }

    public static PermissionHelper<MXFragment> newInstance(MXFragment host) {
        return new FragmentPermissionHelper(host);
    }

    public static PermissionHelper<MXListFragment> newInstance(MXListFragment host) {
        return new ListFragmentPermissionHelper(host);
    }

    T getHost() {
        return host;
    }

    abstract void requestPermissionsFromHost(int requestCode, String[] perms);

    abstract void showRationaleDialog(String rationaleMessage);

    /**
     * The platform returns false both before the first request and after the user chooses not to
     * be asked again. isPermanentlyDenied relies on being called only after a denial.
     */
    abstract boolean shouldShowRationale(String perm);

    abstract FragmentActivity getHostActivity();

    /**
     * A code with no entry, or with an empty set, is reported granted at once without any request.
     * A null listener is allowed.
     */
    public void checkAndRequestPermissions(Context context, int requestCode, ResultListener listener) {
        String[] perms = permissionsByRequestCode.get(requestCode);
        if (perms != null && perms.length > 0) {
            checkAndRequestPermissions(context, perms, requestCode, listener);
        } else if (listener != null) {
            listener.onAllPermissionsGranted(requestCode);
        }

    }

    /**
     * If everything is already granted, the listener is called synchronously. Otherwise the answer
     * comes later through the host.
     */
    public void checkAndRequestPermissions(Context context, String[] perms, int requestCode, ResultListener listener) {
        if (hasPermissions(context, perms)) {
            if (listener != null) {
                listener.onAllPermissionsGranted(requestCode);
            }
        } else {
            requestPermissionsWithListener(perms, requestCode, listener);
        }
    }

    private void requestPermissionsWithListener(String[] perms, int requestCode, ResultListener listener) {
        // The listener must be stored before the request is sent, so onRequestPermissionsResult
        // can find it when the result arrives.
        listeners.put(requestCode, listener);
        requestPermissionsFromHost(requestCode, perms);
    }

    public void onPositiveButtonClicked() {
        FragmentActivity host = getHostActivity();
        if (host == null) {
            return;
        }
        // Opens this app's details page in system settings, where the user can grant the
        // permission by hand.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", host.getPackageName(), null));
        host.startActivityForResult(intent, 2012);
    }

    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes not registered through this helper are ignored.
        int index = listeners.indexOfKey(requestCode);
        if (listeners.indexOfKey(requestCode) < 0) {
            return;
        }
        ResultListener listener = listeners.valueAt(index);
        // The listener is removed before the results are examined, so each request notifies at
        // most once. An empty grantResults, from an interrupted request, discards it with no call.
        listeners.removeAt(index);

        if (grantResults.length == 0) {
            return;
        }
        // Only the first denied permission is considered. For example, with CLIP, if audio is
        // granted and camera is denied, deniedPerm is CAMERA.
        String deniedPerm = null;
        for (int i = 0; i < grantResults.length; i ++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPerm = permissions[i];
                break;
            }
        }

        if (!TextUtils.isEmpty(deniedPerm)) {
            // A denial that can still be prompted for shows nothing. In every denial case the
            // listener is not called.
            if (isPermanentlyDenied(deniedPerm)) {
                showRationaleDialog(getRationaleMessage(deniedPerm));
            }
        } else {
            if (listener != null) {
                listener.onAllPermissionsGranted(requestCode);
            }
        }
    }

    private boolean isPermanentlyDenied(String perm) {
        return !shouldShowRationale(perm);
    }

    private String getRationaleMessage(String perm) {
        // If there is no host activity, or a lookup throws NameNotFoundException, groupName stays
        // null and is still passed to the format string.
        Context context = getHostActivity();
        String groupName = null;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PermissionInfo permissionInfo = pm.getPermissionInfo(perm, 0);
                String permissionGroup;
                // On Q and later, the group comes from the local table when the permission is
                // listed there. Otherwise it comes from the system's PermissionInfo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permissionGroups.containsKey(perm)) {
                    permissionGroup = permissionGroups.get(perm);
                } else {
                    permissionGroup = permissionInfo.group;
                }
                PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(permissionGroup, 0);
                groupName = groupInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(LOG_TAG, e.getMessage(), e);
            }
        }
        return ApplicationDelegate.getString(R.string.Permission_rationale, groupName);
    }

    /**
     * Called only when every requested permission is granted. No callback reports a denial.
     */
    public interface ResultListener {
        void onAllPermissionsGranted(int requestCode);
    }
}
