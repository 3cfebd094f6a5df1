package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.sdk.R;

import java.net.URL;

/**
 * Device-level helpers of the embedded UI: starting a screen as an "adaptive UI" (a fragment shown
 * in a container activity, full screen on a phone and as a window on a tablet) and closing it,
 * pushing fragments inside it, the soft keyboard, toasts, sizes, and handing URLs and media to
 * other apps.
 */
public final class UIDevice {
    private UIDevice() {
    }

    // ---- adaptive UI ----

    public static void showAdaptiveUI(Context context, Class<?> activityClass, String fragmentClassName,
            Bundle args) {
        showAdaptiveUI(context, activityClass, fragmentClassName, args, null);
    }

    public static void showAdaptiveUI(Context context, Class<?> activityClass,
            Class<? extends Fragment> fragmentClass, Bundle args) {
        showAdaptiveUI(context, activityClass, fragmentClass.getName(), args, null);
    }

    public static void showAdaptiveUI(Context context, Class<?> activityClass, String fragmentClassName,
            Bundle args, String tag) {
        showAdaptiveUI(context, activityClass, fragmentClassName, args, tag, true, 0);
    }

    /**
     * Starts the container activity with the fragment to show. With animate false the activity
     * opens without a transition; flags are added to the intent (e.g. FLAG_ACTIVITY_FORWARD_RESULT
     * to pass the caller's pending result on).
     */
    public static void showAdaptiveUI(Context context, Class<?> activityClass, String fragmentClassName,
            Bundle args, String tag, boolean animate, int flags) {
        Intent intent = adaptiveIntent(context, activityClass, fragmentClassName, args, tag);
        intent.addFlags(flags);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (!animate && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void showAdaptiveUIForResult(Context context, Fragment parent, int requestCode,
            Class<?> activityClass, String fragmentClassName, Bundle args) {
        showAdaptiveUIForResult(context, parent, requestCode, activityClass, fragmentClassName, args, null);
    }

    /** The result comes back to parent's onActivityResult under requestCode. */
    public static void showAdaptiveUIForResult(Context context, Fragment parent, int requestCode,
            Class<?> activityClass, String fragmentClassName, Bundle args, String tag) {
        Intent intent = adaptiveIntent(context, activityClass, fragmentClassName, args, tag);
        parent.startActivityForResult(intent, requestCode);
    }

    private static Intent adaptiveIntent(Context context, Class<?> activityClass, String fragmentClassName,
            Bundle args, String tag) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragmentClassName);
        if (args != null) {
            intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
            // Activities that read their extras directly see the same values.
            intent.putExtras(args);
        }
        if (tag != null) {
            intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_TAG, tag);
        }
        return intent;
    }

    /** Closes the adaptive UI the activity shows. */
    public static void destroyAdaptiveUI(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Closes the screen the fragment is: popped when it was pushed over another fragment of the
     * stack, else the whole adaptive UI.
     */
    public static void destroyAdaptiveUI(Activity activity, Fragment fragment) {
        if (activity instanceof FragmentActivity && fragment != null
                && ((FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryCount() > 0
                && fragment.isAdded()) {
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
            return;
        }
        destroyAdaptiveUI(activity);
    }

    public static void destroyAdaptiveUI(Activity activity, int resultCode, Intent data) {
        destroyAdaptiveUIForResult(activity, resultCode, data);
    }

    /** Closes the adaptive UI, handing resultCode and data to whoever started it for a result. */
    public static void destroyAdaptiveUIForResult(Activity activity, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        activity.setResult(resultCode, data);
        activity.finish();
    }

    /** Shows fragment over the current one in the activity's stack. */
    public static void pushFragment(FragmentActivity activity, Fragment fragment, Bundle args, boolean addToBackStack) {
        pushFragment(activity, fragment, args, addToBackStack, null);
    }

    public static void pushFragment(FragmentActivity activity, Fragment fragment, Bundle args,
            boolean addToBackStack, String tag) {
        if (activity == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        if (activity instanceof MXStackActivity && addToBackStack) {
            ((MXStackActivity) activity).push(fragment, tag);
            return;
        }
        androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.MX_RootView, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
    }

    /** Goes back one fragment; with none pushed, closes the activity. */
    public static void popFragment(Activity activity) {
        if (activity instanceof MXStackActivity) {
            ((MXStackActivity) activity).pop();
        } else if (activity instanceof FragmentActivity
                && ((FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
        } else if (activity != null) {
            activity.finish();
        }
    }

    // ---- sizes ----

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * getDensity(context) + 0.5f);
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    // ---- keyboard ----

    public static void showSoftKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard of whatever view has the focus in the activity. */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideSoftKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    /** Whether the keyboard covers part of the activity's window (more than a quarter of it). */
    public static boolean isSoftShowing(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        return screenHeight - visible.bottom > screenHeight / 4;
    }

    /** True for the IME's done action and for the enter key being released. */
    public static boolean isActionDone(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            return true;
        }
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_UP;
    }

    // ---- toasts and alerts ----

    public static void showShortToast(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastMessageCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCallFailedAlert(Context context) {
        MXAlertDialog.showAlert(context, context.getString(R.string.Call_failed), null);
    }

    // ---- other apps ----

    /** Whether the app's manifest asks for the permission (granted or not). */
    public static boolean isPermissionDeclared(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /** A null url does nothing. */
    public static void openURL(Context context, URL url) {
        if (url != null) {
            openURL(context, url.toString());
        }
    }

    public static void openURL(Context context, String url) {
        view(context, Uri.parse(url), null);
    }

    public static void playAudio(Context context, Uri uri) {
        view(context, uri, "audio/*");
    }

    public static void playVideo(Context context, Uri uri) {
        view(context, uri, "video/*");
    }

    /** As playVideo(Context, Uri), for an address or local path ("/..." goes out through the file provider). */
    public static void playVideo(Context context, String uri) {
        if (uri == null) {
            return;
        }
        playVideo(context, uri.startsWith("/") ? FileUriParser.fileToUri(context, new java.io.File(uri)) : Uri.parse(uri));
    }

    /**
     * Opens a picture of a rich text message full size, in BBCodePreviewFragment. The picture's address is the
     * view's tag under R.id.glide_image_view_tag, which FlexibleRichTextView sets when it loads it.
     */
    public static void tapOnBBCodeImage(Context context, ImageView view) {
        Object url = view.getTag(R.id.glide_image_view_tag);
        if (url instanceof String && !((String) url).isEmpty()) {
            Bundle args = new Bundle();
            args.putString("img_url", (String) url);
            showAdaptiveUI(context, MXStackActivity.class, BBCodePreviewFragment.class, args);
        }
    }

    private static void view(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType != null) {
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setData(uri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.No_app_to_open_this, Toast.LENGTH_SHORT).show();
        }
    }
}
