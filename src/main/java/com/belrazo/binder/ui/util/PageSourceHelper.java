package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Turns what the camera, the galleries and the place picker return into pictures and videos
 * ready to upload: onActivityResult hands the result to ImageProcessor, whose answer (what 1012,
 * arg1 the ImageProcessor action) goes to the PageSourceCallback. The request codes are the ones
 * the screens start the pickers with: 3 take a photo, 6 take a video, 5 pick a video, 7 pick
 * photos, 10 pick a place.
 */
public final class PageSourceHelper {
    public static final int REQUEST_TAKE_PHOTO = 3;
    public static final int REQUEST_PICK_VIDEO = 5;
    public static final int REQUEST_TAKE_VIDEO = 6;
    public static final int REQUEST_PICK_PHOTOS = 7;
    public static final int REQUEST_GEO_LOCATION = 10;

    /** Receives ImageProcessor's answer. */
    public interface PageSourceCallback {
        void onPostExecute(Message msg);
    }

    private PageSourceHelper() {
    }

    /** A file of that name in the temp folder, where processed pictures are written. */
    public static File createTempImageFile(String fileName) {
        return new File(ApplicationDelegate.getTempFolder(), fileName);
    }

    /** Results that are not OK, or of other request codes, are left alone. */
    public static void onActivityResult(FragmentActivity activity, final PageSourceCallback callback,
            int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO: {
                File photo = CameraUtil.getLastPhotoFile();
                if (photo == null || !photo.exists()) {
                    return;
                }
                ImageProcessor.BitmapInfo info = new ImageProcessor.BitmapInfo();
                info.originalPath = photo.getAbsolutePath();
                message.arg1 = ImageProcessor.ACTION_TAKE_PHOTO;
                message.obj = info;
                break;
            }
            case REQUEST_PICK_PHOTOS: {
                ArrayList<Intent> intents = new ArrayList<>();
                for (Uri uri : MXFileUtil.getUriListFromIntent(data)) {
                    intents.add(new Intent().setData(uri));
                }
                ArrayList<String> picked = data.getStringArrayListExtra(ChoosePhotosActivityIntentWrapper.EXTRA_ASSET_PATH_LIST);
                if (picked != null) {
                    for (String path : picked) {
                        intents.add(new Intent().setData(Uri.fromFile(new File(path))));
                    }
                }
                if (intents.isEmpty()) {
                    return;
                }
                message.arg1 = ImageProcessor.ACTION_PICK_PHOTOS;
                bundle.putSerializable(ImageProcessor.EXTRA_DATA, (Serializable) intents);
                break;
            }
            case REQUEST_TAKE_VIDEO:
            case REQUEST_PICK_VIDEO:
                if (data == null) {
                    return;
                }
                message.arg1 = requestCode == REQUEST_TAKE_VIDEO ? ImageProcessor.ACTION_TAKE_VIDEO
                        : ImageProcessor.ACTION_PICK_VIDEO;
                message.obj = data;
                bundle.putParcelable(ImageProcessor.EXTRA_DATA, data);
                break;
            case REQUEST_GEO_LOCATION:
                if (data == null) {
                    return;
                }
                message.arg1 = ImageProcessor.ACTION_GEO_LOCATION;
                message.obj = new ImageProcessor.BitmapInfo();
                bundle.putParcelable(ImageProcessor.EXTRA_DATA, data);
                break;
            default:
                return;
        }
        message.setData(bundle);
        new ImageProcessor(activity) {
            @Override
            protected void onPostExecute(Message result) {
                if (callback != null && result != null) {
                    callback.onPostExecute(result);
                }
            }
        }.execute(message);
    }
}
