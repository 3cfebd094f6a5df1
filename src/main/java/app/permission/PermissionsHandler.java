package app.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

import logging.Logger2;

import java.util.ArrayList;

/**
 * Helper singleton class for requesting permission from the user and give a uniform way
 * to handle permissions all across the app.
 */
public class PermissionsHandler {

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static PermissionsHandler instance;

    private SharedPreferences preferences = null;

    /**
     * Same three permissions getPermissionsFor builds for Contacts, kept as a fixed array.
     */
    private final String[] contactsPermissions = new String[]{Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    private final String[] audioPermissions = new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO};
    private final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Built at construction from the running SDK: CALL_PHONE and READ_PHONE_STATE, plus
     * READ_PHONE_NUMBERS on API 31 and up. Never null, since Phone always adds two entries.
     */
    public final String[] phonePermissions = getPermissionsFor(new PermissionType[]{PermissionType.Phone});


    private final String[] storagePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    // Bluetooth permissions work only with Android 12 and up.
    @TargetApi(Build.VERSION_CODES.S)
    private final String[] bluetoothPermissions = new String[]{
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH};
    /**
     * On API 33 and up this holds six entries (three media reads, camera, two audio); below it
     * holds four. getPermissionsFor runs during field initialisation, so it must not read instance
     * fields.
     */
    private final String[] mediaPermissions = getPermissionsFor(new PermissionType[]{PermissionType.StorageBelrazo,
            PermissionType.Camera, PermissionType.MicroPhone});

    private PermissionsHandler() {
    }

    /**
     * Permission scenarios. The text of each value is also used as its preference key.
     */
    public enum PermissionType {
        /**
         * Each text is a SharedPreferences key and a count key prefix; changing one loses values
         * already stored under it.
         */
        Contacts("contacts"),
        Camera("camera"),
        MicroPhone("microphone"),
        Phone("phone"),
        StorageBelrazo("storage_belrazo"),
        MinimizedCallView("minimized_view"),
        Location("location"),
        IsOverlayPermissionAskedOnVoipSetting("overlay_permission_asked_voip"),
        IsOverlayPermissionAskedForCallMinimised("overlay_permission_asked_call_minimised"),
        Bluetooth("bluetooth"),
        ReadPhoneNumbers("read_phone_numbers");

        private final String text;

        PermissionType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Returns the instance of the singleton class reference.
     *
     * @return the singleton instance
     */
    public static PermissionsHandler getInstance() {
        if (PermissionsHandler.instance == null) {
            PermissionsHandler.instance = new PermissionsHandler();
        }
        return PermissionsHandler.instance;
    }

    /**
     * Merges and returns permissions needed based on specific scenario types.
     *
     * @return the permissions, or null if no permission applies
     */
    private String[] getPermissionsFor(PermissionType[] permissionTypes) {
        // Entries are not de-duplicated: Phone with ReadPhoneNumbers on API 31 and up adds
        // READ_PHONE_NUMBERS twice.
        ArrayList<String> permissions = new ArrayList<>();

        for (PermissionType type : permissionTypes) {
            // Contacts permission.
            if (type == PermissionType.Contacts) {
                permissions.add(Manifest.permission.READ_CONTACTS);
                permissions.add(Manifest.permission.WRITE_CONTACTS);
                permissions.add(Manifest.permission.GET_ACCOUNTS);
            } else if (type == PermissionType.StorageBelrazo) {
                // API level 33 and above replaces old READ STORAGE with three granular permissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                    permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
                    permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
                } else {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            } else if (type == PermissionType.Camera) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (type == PermissionType.Location) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            } else if (type == PermissionType.MicroPhone) {
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
                permissions.add(Manifest.permission.RECORD_AUDIO);
            } else if (type == PermissionType.Phone) {
                permissions.add(Manifest.permission.CALL_PHONE);
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
                }
            } else if (type == PermissionType.Bluetooth) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
            } else if (type == PermissionType.ReadPhoneNumbers) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
                }
            }
        }

        // Null rather than an empty array when nothing applies, for example only Bluetooth or
        // ReadPhoneNumbers below API 31.
        String[] permissionArray = permissions.size() > 0 ? new String[permissions.size()] : null;
        for (int i = 0; i < permissions.size(); i++) {
            permissionArray[i] = permissions.get(i);
        }
        return permissionArray;
    }

    /**
     * Returns the shared preferences holding the permission flags and counters.
     */
    private SharedPreferences getPreferences() {
        // Read once from the application and cached; the file name must stay the same or stored
        // flags and counts are no longer found.
        if (preferences == null) {
            preferences = EvrizoApplication.getInstance().getSharedPreferences("permissions_settings",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Launches the application's notification permission settings.
     */
    private static void openNotificationSettings(Activity activity, DialogInterface dialogInterface, int id) {
        Intent intent = new Intent();
        // The settings screen takes the package from this extra, not from a data URI.
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // Needed when the activity is started outside an activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Launches the application's detail permission settings.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        // The application context is used, so FLAG_ACTIVITY_NEW_TASK is required to start an
        // activity from it.
        Context context = EvrizoApplication.getInstance();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These two flags keep the settings screen out of the back stack and the recents list once
        // the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Query the user for camera runtime permission.
     */
    public void requestCameraPermission(FragmentActivity activity) {
        // The rationale state is only logged; the request is always made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {
            // The user denied the request before without choosing "Don't ask again".
            Logger2.e("PermissionsHandler", "Displaying Camera permission rationale to provide additional context.");
        }

        // Request permission.
        ActivityCompat.requestPermissions(activity, cameraPermissions, 3);
    }

    /**
     * Query the user for camera runtime permission from a fragment that is added.
     *
     * @param fragment the requesting fragment
     */
    public void requestCameraPermissionFragment(Fragment fragment) {
        // A fragment not attached to an activity cannot request permissions, so the call is
        // skipped.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // The user denied the request before without choosing "Don't ask again".
            Logger2.e("PermissionsHandler", "Displaying Camera permission rationale to provide additional context.");
        }

        // Request permission.
        fragment.requestPermissions(cameraPermissions, 3);
    }

    /**
     * Query the user for the storage runtime permission (reading a shared image).
     */
    public void requestStoragePermission(FragmentActivity activity) {
        ActivityCompat.requestPermissions(activity, storagePermissions, 2);
    }

    /**
     * Verifies if the storage permission is granted for the current application.
     *
     * @return true if the permission is granted.
     */
    public boolean hasStoragePermission() {
        return hasAllPermissions(storagePermissions);
    }

    /**
     * Emergency calls need a device with telephony and the phone permissions granted (without
     * them the dialer shows its no-emergency notice too).
     *
     * @return true if emergency calls can be placed.
     */
    public boolean isEmergencyCallingSupported() {
        return EvrizoApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && hasPhonePermissions();
    }

    /**
     * Growl for contacts runtime permission.
     */
    public void requestContactsPermission(AppCompatActivity activity) {
        // hasAnyContactsPermission returns the rationale state, not whether access is granted.
        if (hasAnyContactsPermission(activity)) {
            // The user denied the request before without choosing "Don't ask again".
            Logger2.e("PermissionsHandler", "Displaying contacts permission rationale to provide additional context.");
        }

        // Request permission.
        ActivityCompat.requestPermissions(activity, contactsPermissions, 1);
    }

    /**
     * Growl for contacts runtime permission.
     */
    public void requestContactsPermissionFragment(Fragment fragment) {
        // Uses the same code 1 as the activity variant.
        requestContactsPermissionWithCode(fragment, 1);
    }

    /**
     * Growl for contacts runtime permission.
     */
    public void requestContactsPermissionWithCode(Fragment fragment, int requestCode) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                || fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)
                || fragment.shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
            // The user denied the request before without choosing "Don't ask again".
            Logger2.e("PermissionsHandler", "Displaying contacts permission rationale to provide additional context.");
            // Whenever a rationale applies, the Contacts flag is reset to false before requesting
            // again.
            PermissionsHandler.getInstance().storePermissionFlag(PermissionsHandler.PermissionType.Contacts, false);
        }

        // Request permission.
        fragment.requestPermissions(contactsPermissions, requestCode);
    }

    /**
     * Opens the system screen where the user can allow this app to draw over other apps.
     */
    public void openOverlaySettings() {
        Context context = EvrizoApplication.getInstance();
        // The application context is used, so FLAG_ACTIVITY_NEW_TASK is needed.
        Intent overlayIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        overlayIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        overlayIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(overlayIntent);
    }

    /**
     * Sets preference flag for a specific permission scenario.
     */
    public void setPermissionFlag(PermissionType permissionType, boolean flag) {
        // Writes the same key as storePermissionFlag; apply() saves asynchronously.
        getPreferences().edit().putBoolean(permissionType.toString(), flag).apply();
    }

    /**
     * Checks whether a rationale should be shown for the POST_NOTIFICATIONS permission.
     *
     * @return true if the rationale for POST_NOTIFICATIONS should be shown.
     */
    public boolean hasPostNotificationPermissionFor(AppCompatActivity activity) {
        // True means an earlier request was denied without "Don't ask again"; false does not mean
        // the permission is granted.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Checks whether a rationale should be shown for any of the phone permissions.
     *
     * @return true if a rationale should be shown for at least one phone permission.
     */
    public boolean hasAllPhonePermissions(AppCompatActivity activity) {
        // True as soon as one phone permission needs a rationale; it says nothing about what is
        // granted.
        for (String permission : phonePermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether a rationale should be shown for any of the audio permissions.
     *
     * @return true if a rationale should be shown for at least one audio permission.
     */
    public boolean hasAllAudioPermissions(AppCompatActivity activity) {
        // True as soon as one audio permission needs a rationale.
        for (String permission : getAudioPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Informs the user that incoming call notifications have to be enabled in the system settings.
     */
    public AlertDialog showIncomingCallNotificationDialog(final Activity activity, final PermissionCallback func) {
        // The dialog cannot be dismissed outside its buttons; Cancel calls func.onDenied(), so
        // func must not be null.
        String info = activity.getString(R.string.voip_specific_notification_permission_info);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.incoming_call_notifications)
                .setMessage(info)
                .setPositiveButton(R.string.go_to_settings, (dialogInterface, i) -> {
                    openNotificationSettings(activity, dialogInterface, i);
                })
                .setNegativeButton(R.string.button_cancel, (dialogInterface, i) -> {
                    cancelDialog(func, dialogInterface, i);
                }).create();
        dialog.show();
        return dialog;
    }

    /**
     * Informs user about overlay permission being required for the related activity.
     *
     * @param activity the main activity that handles this permission flow.
     */
    public AlertDialog showOverlayPermissionDialog(final Activity activity) {
        return showOverlayPermissionDialogFor(activity, null, false);
    }

    /**
     * Informs user about overlay permission being required for the requesting activity.
     *
     * @param activity     the main activity that handles this permission flow.
     * @param type         scenario whose flag is set when the user cancels the dialog, may be null.
     * @param voipSettings whether to show the VoIP specific message.
     */
    public AlertDialog showOverlayPermissionDialogFor(final Activity activity, final PermissionType type,
                                                      boolean voipSettings) {
        // Started from the activity for a result, so the activity receives request code 10101 when
        // the user returns from settings.
        AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.draw_over_other_apps_permission).setMessage(voipSettings ? R.string.voip_specific_overlay_permission_info : R.string.generic_overlay_permission_info).setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, 10101);
                    }
                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set once on cancel and never cleared here; with a null type,
                        // Cancel only closes the dialog.
                        if (type != null && !PermissionsHandler.this.isPermissionFlagSet(type)) {
                            PermissionsHandler.this.setPermissionFlag(type, true);
                        }
                    }
                }).create();
        dialog.show();
        return dialog;
    }

    /**
     * Sets preference flag for a specific permission scenario.
     *
     * @param permissionType permission type
     * @param flag           the new value of a specific permission flag
     */
    public void storePermissionFlag(PermissionType permissionType, boolean flag) {
        // Same key and write as setPermissionFlag.
        getPreferences().edit().putBoolean(permissionType.toString(), flag).apply();
    }

    /**
     * Checks whether a rationale should be shown for any of the bluetooth permissions.
     *
     * @return true if a rationale should be shown for at least one bluetooth permission.
     */
    public boolean hasBluetoothPermissions(AppCompatActivity activity) {
        // Covers BLUETOOTH_CONNECT and BLUETOOTH; true if either needs a rationale.
        for (String permission : bluetoothPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether a rationale should be shown for the camera permission.
     *
     * @return true if the rationale for the camera permission should be shown.
     */
    public boolean hasCameraPermissionFor(FragmentActivity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    /**
     * Verifies if several permissions are granted for the current application.
     *
     * @return true if all permissions are granted, false if one is missing or none is given.
     */
    public boolean hasAllPermissions(String[] permissions) {
        // Verify permissions.
        boolean hasPermission = false;
        // Stops at the first missing permission. An empty array returns false because the result
        // starts false, and a null array throws NullPointerException.
        for (String permission : permissions) {
            hasPermission = ContextCompat.checkSelfPermission(EvrizoApplication.getInstance(),
                    permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                break;
            }
        }
        return hasPermission;
    }

    /**
     * Determines whether a rationale should be shown for one of the read/write or accounts permissions.
     *
     * @return true if the rationale for any contacts permission should be shown.
     */
    public boolean hasAnyContactsPermission(AppCompatActivity activity) {

        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Returns all required bluetooth permissions.
     */
    public String[] getBluetoothPermissions() {
        // Returns the field itself, so a caller changing its entries changes later checks.
        return bluetoothPermissions;
    }

    /**
     * Returns all required contacts permissions.
     */
    public String[] getContactsPermissions() {
        return contactsPermissions;
    }

    /**
     * Returns the stored counter of a permission scenario, optionally per identifier.
     */
    public int getPermissionCount(PermissionType type, String identifier) {
        // Key is the type text alone when identifier is null or empty, else for example
        // "camera:42"; a missing key reads as 0.
        String key = TextUtils.isEmpty(identifier) ? type.toString() : type.toString() + ":" + identifier;
        return getPreferences().getInt(key, 0);
    }

    /**
     * Returns all required media permissions.
     */
    public String[] getMediaPermissions() {
        return mediaPermissions;
    }

    /**
     * Returns all required audio permissions.
     */
    public String[] getAudioPermissions() {
        return audioPermissions;
    }

    /**
     * Verifies if BLUETOOTH CONNECT permission is granted for the current application.
     *
     * @return true if permission is granted.
     */
    @TargetApi(Build.VERSION_CODES.S)
    public boolean hasBluetoothConnectPermission(Context context) {
        // A null context counts as not granted.
        if (context == null) {
            return false;
        }

        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Verifies if all required camera permissions are granted for the current application.
     *
     * @return true if all permissions are granted.
     */
    public boolean hasCameraPermissions() {
        return hasAllPermissions(cameraPermissions);
    }

    /**
     * Verifies if all contacts permissions are granted for the current application.
     *
     * @return true if all contacts permissions are granted.
     */
    public boolean hasContactsPermissionGranted() {
        return hasAllPermissions(contactsPermissions);
    }

    /**
     * Checks if overlay window can be drawn on screen using SYSTEM_ALERT_WINDOW permission.
     * The permission needs to be granted by the user of a device.
     *
     * @return true if permission is granted.
     */
    public boolean canDrawOverlays() {
        // Reflects the user's choice on the draw-over-apps settings screen, not a runtime
        // permission grant.
        return Settings.canDrawOverlays(EvrizoApplication.getInstance());
    }

    /**
     * Verifies if all required audio permissions are granted for the current application.
     *
     * @return true if all permissions are granted.
     */
    public boolean hasAudioPermissions() {
        return hasAllPermissions(audioPermissions);
    }

    /**
     * Verifies if all required media permissions are granted for the current application.
     *
     * @return true if all permissions are granted.
     */
    public boolean hasMediaPermissions() {
        return hasAllPermissions(mediaPermissions);
    }

    /**
     * Checks if a specific permission is granted.
     *
     * @return true if POST_NOTIFICATIONS permission is granted.
     */
    public boolean hasPostNotificationPermission() {
        return ContextCompat.checkSelfPermission(EvrizoApplication.getInstance(),
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Verifies if all required telephone permissions are granted for the current application.
     *
     * @return true if all permissions are granted.
     */
    public boolean hasPhonePermissions() {
        return hasAllPermissions(phonePermissions);
    }

    /**
     * Verifies if all audio permissions are granted for the current application.
     *
     * @return true if all audio permissions are granted.
     */
    public boolean hasAllAudioPermissionsGranted() {
        // Same check as hasAudioPermissions.
        return hasAllPermissions(getAudioPermissions());
    }

    /**
     * Increments the stored counter of a permission scenario, optionally per identifier.
     */
    public void incrementPermissionCount(PermissionType type, String identifier) {
        // Must build the key the same way getPermissionCount does; a stored 2 becomes 3.
        String key = TextUtils.isEmpty(identifier) ? type.toString() : type.toString() + ":" + identifier;
        int counter = getPermissionCount(type, identifier);
        getPreferences().edit().putInt(key, ++counter).apply();
    }

    /**
     * Checks if the flag of a permission scenario is set.
     *
     * @return true if the flag is set, false otherwise.
     */
    public boolean isPermissionFlagSet(PermissionType permissionType) {
        return getPreferences().getBoolean(permissionType.toString(), false);
    }

    private static void cancelDialog(PermissionCallback func, DialogInterface dialogInterface, int id) {
        // The dialog and button id are not used; only the callback is notified.
        func.onDenied();
    }
}
