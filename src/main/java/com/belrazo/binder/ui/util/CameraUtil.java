package com.belrazo.binder.ui.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Starts the camera app for a photo or a video. The photo is written to a file in the temp
 * folder, which lastPhotoFile names until the next photo.
 */
public final class CameraUtil {
    private static File sLastPhotoFile;

    private CameraUtil() {
    }

    public static void takePhoto(Fragment fragment, int requestCode) {
        File file = PageSourceHelper.createTempImageFile("photo_" + System.currentTimeMillis() + ".jpg");
        sLastPhotoFile = file;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileUriParser.fileToUri(fragment.requireContext(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void takeVideo(Fragment fragment, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Where the last takePhoto asked the camera to write, or null. */
    public static File getLastPhotoFile() {
        return sLastPhotoFile;
    }
}
