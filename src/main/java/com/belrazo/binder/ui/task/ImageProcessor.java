/*
 * Runs image and video preparation off the main thread. The incoming Message's arg1 selects an
 * action, and its obj or data Bundle carries the input. doInBackground returns a new Message with
 * the same arg1: `what` is 1012 for the image and picked-video actions and 1013 for a recorded
 * video, and obj holds the filled BitmapInfo, a list of them, or a VideoInfo. Image actions go
 * through processBitmap, which finds a source path or uri, reads the bounds and EXIF data, and
 * writes a JPEG copy, a thumbnail and size fields. Video actions use MediaMetadataRetriever to
 * read the duration and dimensions and to save a scaled frame and a thumbnail.
 */
package com.belrazo.binder.ui.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.imagecache.ImageResizer;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ExifBitmapUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import com.google.common.base.MoreObjects;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.PathUtils;

/**
 * Only the first Message passed to execute is processed. The result Message goes to onPostExecute
 * or to a subclass, because no progress is published here.
 */
public class ImageProcessor extends AsyncTask<Message, Integer, Message> {
    private static final String TAG = ImageProcessor.class.getSimpleName();

    /**
     * These values are compared against arg1 of the incoming Message. The same value is copied
     * into arg1 of the result, so the receiver can tell which action produced it.
     */
    public static final int ACTION_TAKE_PHOTO = 1;
    public static final int ACTION_PICK_PHOTOS = 2;
    public static final int ACTION_CREATE_RECORD = 3;
    public static final int ACTION_PICK_VIDEO = 4;
    public static final int ACTION_TAKE_VIDEO = 5;
    public static final int ACTION_PICK_PHOTO = 6;
    public static final int ACTION_INSERT_PICTURE = 7;
    public static final int ACTION_GEO_LOCATION = 8;

    public static final String EXTRA_SOURCE_FILE = "sourceFile";
    public static final String EXTRA_TARGET_FOLDER = "targetFolder";

    /**
     * Under EXTRA_DATA, ACTION_PICK_PHOTOS reads a serializable List of Intents, and the other
     * bundle-based actions read one parcelable Intent. EXTRA_ORIGINAL_SIZE is a boolean read only
     * by ACTION_PICK_PHOTOS.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_ORIGINAL_SIZE = "original_size";

    private final Context context;

    /**
     * Set from params[0] at the start of doInBackground and read only within that call.
     */
    private Message currentMessage;

    /**
     * Carries both the input and the output of processBitmap. Callers set originalPath and/or uri.
     * processBitmap then fills originalName, path, thumbnailPath, name, isGif, outWidth and
     * outHeight.
     */
    public static class BitmapInfo implements Serializable {
        public String originalPath;
        public String originalName; // original file name
        public Uri uri;
        public String name;
        public String path;
        public String thumbnailPath; // this will be a temp file
        public boolean isGif;
        public boolean useOriginalSize;

        /**
         * Set only by ACTION_GEO_LOCATION, holding the single key "geo_location" with a JSON
         * string value.
         */
        public Map<String, String> tags;
        public int outWidth;
        public int outHeight;
    }

    public ImageProcessor(Context context) {
        this.context = context;
    }

    @Override
    protected Message doInBackground(Message... params) {
        // Missing or empty params give a null result rather than an empty Message.
        if (params == null || params.length == 0) {
            return null;
        }

        currentMessage = params[0];
        if (currentMessage == null) {
            return null;
        }

        // The result is a fresh Message from the pool, and the incoming one is left untouched.
        // arg1 is copied so the receiver knows the action. In the default case `what` stays 0 and
        // obj stays null.
        Message message = Message.obtain();
        message.arg1 = currentMessage.arg1;

        boolean useOriginalSize;
        List<?> dataList;
        Bundle bundle;

        switch (currentMessage.arg1) {
        case ACTION_PICK_PHOTOS:
            // `what` is set before the input checks, so a missing bundle or context still returns
            // 1012 with a null obj.
            message.what = 1012;

            bundle = currentMessage.getData();
            if (bundle == null) {
                break;
            }

            useOriginalSize = bundle.getBoolean(EXTRA_ORIGINAL_SIZE, false);

            List<BitmapInfo> infoList = new ArrayList<BitmapInfo>();
            // The elements are cast to Intent in the loop below, so the list must hold only
            // Intents. Each Intent contributes one image through getData().
            dataList = (List) bundle.getSerializable(EXTRA_DATA);
            // do/while(false) lets the null-context check break straight to the end, leaving
            // message.obj null.
            do {
                if (null == context) {
                    break;
                }
                for (Intent data : (List<Intent>) dataList) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        continue;
                    }
                    String uriStr = uri.toString();
                    if (TextUtils.isEmpty(uriStr)) {
                        continue;
                    }
                    BitmapInfo info = new BitmapInfo();
                    // A uri string starting with '/' is treated as a raw file path with no uri,
                    // which makes processBitmap take the file-based branch.
                    if (uriStr.charAt(0) == '/') {
                        info.originalPath = uriStr;
                    } else {
                        info.uri = uri;
                        // FileUriParser may not resolve a path for some content uris. The uri is
                        // kept anyway, so processBitmap can still stream the image from the
                        // resolver.
                        info.originalPath = FileUriParser.getPath(context, uri);
                    }
                    Log.i(TAG, "ACTION_PICK_PHOTOS - path = " + info.originalPath);
                    if (info.originalPath == null && info.uri == null) {
                        Log.e(TAG, "ACTION_PICK_PHOTOS - file path is invalid");
                        continue;
                    }
                    info.useOriginalSize = useOriginalSize;

                    // The entry is added before processing. If processBitmap returns early or
                    // fails to decode, the list still holds the info with only its input fields
                    // set.
                    infoList.add(info);

                    processBitmap(info, false, true, useOriginalSize);
                }

                message.obj = infoList;
            } while (false);
            break;

        // The caller supplies the BitmapInfo in obj and the picked Intent in the bundle.
        // originalPath is cleared so processBitmap resolves it again from the new uri and treats
        // the source as uri-based.
        case ACTION_PICK_PHOTO:
            message.what = 1012;
            if (currentMessage.obj == null) {
                break;
            }

            bundle = currentMessage.getData();
            if (bundle == null) {
                break;
            }

            BitmapInfo info = (BitmapInfo) currentMessage.obj;
            do {
                Intent intent = bundle.getParcelable(EXTRA_DATA);
                if (null == context) {
                    break;
                }
                info.uri = intent.getData();
                info.originalPath = null;
                processBitmap(info, false, true);
                message.obj = info;
            } while (false);
            break;

        // The uri is turned into a file path here, and the caller's info.uri is left as it was. If
        // info.uri is null, processBitmap takes the file branch. Because saveThumbnail is false,
        // only images over 1024*1024 pixels get a new path or thumbnail.
        case ACTION_INSERT_PICTURE:
            message.what = 1012;
            if (currentMessage.obj == null) {
                break;
            }

            bundle = currentMessage.getData();
            if (bundle == null) {
                break;
            }

            info = (BitmapInfo) currentMessage.obj;
            do {
                Intent intent = bundle.getParcelable(EXTRA_DATA);

                if (null == context) {
                    break;
                }

                String path = extractFilePathFromUri(intent.getData());
                if (TextUtils.isEmpty(path)) {
                    Log.e(TAG, "ACTION_INSERT_PICTURE - file path is invalid");
                    break;
                }

                info.originalPath = path;
                processBitmap(info, false, false);
                message.obj = info;
            } while (false);
            break;

        // The "place" extra supplies a snapshot image path plus coordinates, title and address.
        // These are stored as a tag of the form
        // {"title":..,"address":..,"location":{"lat":"..","lng":".."}}, with latitude and
        // longitude written as strings.
        case ACTION_GEO_LOCATION:
            message.what = 1012;
            if (currentMessage.obj == null) {
                break;
            }

            bundle = currentMessage.getData();
            if (bundle == null) {
                break;
            }

            info = (BitmapInfo) currentMessage.obj;
            do {
                Intent intent = bundle.getParcelable(EXTRA_DATA);

                if (null == context) {
                    break;
                }

                MXPlace place = (MXPlace) intent.getSerializableExtra("place");
                String snapshotPath = place.getOriginalPath();

                if (TextUtils.isEmpty(snapshotPath)) {
                    Log.e(TAG, "ACTION_GEO_LOCATION - file path is invalid");
                    break;
                }

                info.originalPath = snapshotPath;
                JSONObject jLoc = new JSONObject();
                JSONObject jGeo = new JSONObject();
                try {
                    jLoc.put("lat", String.valueOf(place.getLatitude()));
                    jLoc.put("lng", String.valueOf(place.getLongitude()));
                    jGeo.put("title", place.getTitle());
                    jGeo.put("address", place.getAddress());
                    jGeo.put("location", jLoc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Map<String, String> tags = new HashMap<String, String>();
                tags.put("geo_location", jGeo.toString());
                info.tags = tags;

                processBitmap(info, false, true);
                message.obj = info;
            } while (false);
            break;

        // The BitmapInfo from the caller must already hold originalPath or uri, because no bundle
        // is read for this action.
        case ACTION_TAKE_PHOTO:
            message.what = 1012;
            if (currentMessage.obj == null) {
                break;
            }

            info = (BitmapInfo) currentMessage.obj;
            processBitmap(info, false, true);
            message.obj = info;
            break;

        // Expects a VideoInfo whose path names an existing file. The background and thumbnail
        // images are written next to that file, and the result uses `what` 1013.
        case ACTION_CREATE_RECORD:
            message.what = 1013;
            if (currentMessage.obj == null) {
                break;
            }
            VideoInfo videoInfo = (VideoInfo) currentMessage.obj;
            if (TextUtils.isEmpty(videoInfo.path)) {
                break;
            }
            File file = new File(videoInfo.path);
            if (!file.exists()) {
                Log.e(TAG, "file not found");
                break;
            }
            File targetFloder = file.getParentFile();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoInfo.path);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    // A missing duration string makes parseLong throw NumberFormatException. That
                    // is caught here, and length keeps its previous value.
                    videoInfo.length = Long.parseLong(duration);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The seek starts 3 seconds past the reported end. For example, a length of 10000
                // ms gives 13.0 s, or 13,000,000 µs, since getFrameAtTime takes microseconds.
                float second = videoInfo.length / 1000f + 3f;
                Log.d(TAG, "doInBackground seconds =" + second);
                Bitmap bitmap = retriever.getFrameAtTime((long) (second * 1000 * 1000));
                // Steps back one second while no frame is returned. From 13.0 the tries are 13,
                // 12, ... 0, which is fourteen calls at most, and the loop stops once second
                // reaches 0.
                while (bitmap == null && second > 0) {
                    second -= 1f;
                    bitmap = retriever.getFrameAtTime((long) (second * 1000 * 1000));
                }

                if (bitmap == null) {
                    // If every timed seek failed, the no-argument call lets the retriever choose a
                    // frame itself.
                    bitmap = retriever.getFrameAtTime();
                }

                if (bitmap != null) {
                    // One timestamp prefix is shared by the background and thumbnail files so the
                    // pair have matching names.
                    String filePrefix = String.valueOf(System.currentTimeMillis());
                    File target = new File(targetFloder, filePrefix + "background.jpg");
                    // The frame is scaled using the width and height the caller put in videoInfo.
                    // These are then replaced at the lines below by the size of the written
                    // background file.
                    int size[] = getSizeInFrameWithAspect(videoInfo.width, videoInfo.height, 1024, 1024);
                    videoInfo.backgroupPath = ImageUtil.createScaledBitmap(bitmap, target, size[0], size[1], 85);
                    target = new File(file.getParentFile(), filePrefix + "thumbnail.jpg");
                    videoInfo.thumbnailPath = ImageUtil.createThumbnail(bitmap, target, 380, 336, 90);
                    // Reads only the bounds of the saved background image, so width and height
                    // describe the stored 1024-bounded file, not the source video.
                    BitmapFactory.Options options = ImageUtil.getBitmapOptions(videoInfo.backgroupPath);
                    videoInfo.width = options.outWidth;
                    videoInfo.height = options.outHeight;
                }
            } catch (Exception e) {
                Log.e(TAG, "ACTION_CREATE_RECORD - ", e);
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // obj is set even when metadata or frame extraction failed, so the receiver may get a
            // VideoInfo with only some fields filled.
            message.obj = videoInfo;
            break;

        // Both video actions share this path. obj is only checked for null here, and the result is
        // a new VideoInfo built from the uri.
        case ACTION_TAKE_VIDEO:
        case ACTION_PICK_VIDEO:
            message.what = 1012;
            if (currentMessage.obj == null) {
                break;
            }
            bundle = currentMessage.getData();
            if (bundle == null) {
                break;
            }

            Intent data = bundle.getParcelable(EXTRA_DATA);
            // Only the first uri from the Intent is processed, and an Intent with no uris ends the
            // action with a null obj.
            List<Uri> uriList = MXFileUtil.getUriListFromIntent(data);
            if (uriList.size() < 1) {
                break;
            }
            Uri uri = uriList.get(0);

            VideoInfo info2 = VideoInfo.fromUri(context, uri);
            ExifBitmapUtils exifBitmap = ExifBitmapUtils.createExifBitmapAdjusterFromUri(uri);
            exifBitmap.getRotation();
            info2.uri = uri;

            MediaMetadataRetriever retriever2 = new MediaMetadataRetriever();
            try {
                retriever2.setDataSource(context, uri);
                String width = retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                try {
                    // Integer.valueOf throws NumberFormatException on a null or non-numeric
                    // string. Then both dimensions may keep their defaults of 0.
                    info2.width = Integer.valueOf(width);
                    info2.height = Integer.valueOf(height);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                }

                String duration = retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                try {
                    info2.length = Long.parseLong(duration);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                }
                Bitmap bitmap = retriever2.getFrameAtTime();

                if (bitmap != null) {
                    String filePrefix = String.valueOf(System.currentTimeMillis());
                    // Unlike ACTION_CREATE_RECORD, these files go into the application's pictures
                    // folder, because the source is only a uri.
                    File target = new File(ApplicationDelegate.getPicturesFolder(), filePrefix + "background.jpg");
                    // Example: a 1920x1080 video gives ratio min(1024/1920, 1024/1080) ≈ 0.533, so
                    // the background is 1024x576.
                    int size[] = getSizeInFrameWithAspect(info2.width, info2.height, 1024, 1024);
                    info2.backgroupPath = ImageUtil.createScaledBitmap(bitmap, target, size[0], size[1], 85);
                    target = new File(ApplicationDelegate.getPicturesFolder(), filePrefix + "thumbnail.jpg");
                    info2.thumbnailPath = ImageUtil.createThumbnail(bitmap, target, 380, 336, 90);
                }

            } catch (Exception e) {
                Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
            } finally {
                try {
                    retriever2.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO, info: {}", info2);
            message.obj = info2;
            break;

        default:
            break;
        }
        return message;
    }

    /**
     * Convenience form that never keeps the original size unless the image is a GIF.
     */
    private void processBitmap(BitmapInfo info, boolean deleteOriginal, boolean saveThumbnail) {
        processBitmap(info, deleteOriginal, saveThumbnail, false);
    }

    /**
     * Works out the source, reads EXIF orientation and bounds, then picks one of two paths by
     * pixel count. Images over 1024*1024 pixels are downsampled, rotated and saved as JPEG.
     * Smaller ones are decoded only when saveThumbnail is true.
     */
    private void processBitmap(BitmapInfo info, boolean deleteOriginal, boolean saveThumbnail, boolean useOriginalSize) {
        Log.d(TAG, "processBitmap(), useOriginalSize = " + useOriginalSize);
        // Needs at least a path or a uri; otherwise info is left unchanged.
        if (info == null || (TextUtils.isEmpty(info.originalPath) && info.uri == null)) {
            return;
        }
        boolean fileBased = false;
        // A uri takes precedence: the source is file-based only when a path is known and no uri is
        // set.
        if (!TextUtils.isEmpty(info.originalPath) && (null == info.uri)) {
            fileBased = true;
        }

        ContentResolver resolver = context.getContentResolver();

        // Resolving the path for uri sources is used for naming. It may still be empty, and then
        // the name falls back to the content query below.
        if (TextUtils.isEmpty(info.originalPath)) {
            info.originalPath = FileUriParser.getPath(context, info.uri);
        }
        if (!TextUtils.isEmpty(info.originalPath)) {
            info.originalName = StringUtils.getFileName(info.originalPath);
        } else {
            if (info.uri != null) {
                FileInfo fi = FileInfo.fromUri(context, info.uri);
                info.originalName = fi.getName();
            }
        }

        ExifBitmapUtils exifBitmap = null;
        String fileName;
        if (fileBased) {
            fileName = PathUtils.getBaseName(info.originalPath);
            exifBitmap = ExifBitmapUtils.createExifBitmapAdjuster(info.originalPath);
        } else {
            fileName = PathUtils.getBaseName(info.originalName);
            // This stream is consumed by the EXIF reader and closed at once. Decoding below opens
            // a second stream because the first cannot be rewound.
            InputStream is = null;
            try {
                is = resolver.openInputStream(info.uri);
                exifBitmap = ExifBitmapUtils.createExifBitmapAdjuster(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // GIF detection uses originalName, so a uri source with no resolvable name is never
        // treated as a GIF.
        boolean isGif = AndroidUtils.isGif(info.originalName);
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixel memory is
        // allocated.
        options.inJustDecodeBounds = true;
        if (fileBased) {
            BitmapFactory.decodeFile(info.originalPath, options);
        } else {
            InputStream is = null;
            try {
                is = resolver.openInputStream(info.uri);
                BitmapFactory.decodeStream(is, null, options);
                // For uri sources kept at original size or as GIFs, the content is copied into the
                // cache directory so info.path can later point to a real file. toCacheFileName
                // strips any directory parts from the name first.
                String cacheFileName = toCacheFileName(info.originalName);
                if ((useOriginalSize || isGif) && cacheFileName != null) {
                    String cachePath = ApplicationDelegate.getContext().getCacheDir() + "/" + cacheFileName;
                    copyFileFromUriToPath(context, info.uri, cachePath);
                    // originalPath switches to the cache copy only if the copy exists. Otherwise
                    // it keeps whatever path was resolved, possibly none.
                    if (new File(cachePath).exists()) {
                        info.originalPath = cachePath;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Bitmap bi = null;
        // Example: 1600x1200 is 1,920,000 pixels, over 1,048,576, so it is downsampled. 1000x1000
        // is 1,000,000 pixels and takes the direct-decode branch. In this large branch
        // useOriginalSize has no effect, and only GIFs keep their file.
        if (options.outWidth * options.outHeight > 1024 * 1024) {
            try {
                if (fileBased) {
                    bi = ImageResizer.decodeFile(info.originalPath, 1024, 1024);
                } else {
                    bi = ImageResizer.decodeFile(resolver, info.uri, 1024, 1024);
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "processBitmap()", e);
            }
            if (bi != null) {
                // rotate the image if orientation attribute exists
                if (exifBitmap != null) {
                    bitmap = exifBitmap.getOrientationAdjustedBitmap(bi);
                } else {
                    bitmap = bi;
                }

                if (isGif) {
                    // A GIF keeps its own file, which for uri sources is the cache copy, instead
                    // of being re-encoded as a single-frame JPEG.
                    info.path = info.originalPath;
                } else {
                    // save as jpg
                    info.path = BitmapHelper.saveImage(bitmap, false, Bitmap.CompressFormat.JPEG,
                            PageSourceHelper.createTempImageFile(fileName));
                }
                if (saveThumbnail) {
                    info.thumbnailPath = BitmapHelper.createThumbnailImage(bitmap, 0,
                            PageSourceHelper.createTempImageFile(String.format("%s_Preview", fileName)));
                }
            }
        } else {
            // Small images get no EXIF rotation. With saveThumbnail false nothing is decoded, and
            // info.path keeps its previous value.
            if (saveThumbnail) {
                // The same options object is reused for the full decode, so this flag must be
                // reset or only bounds would be read again.
                options.inJustDecodeBounds = false;
                if (fileBased) {
                    bi = BitmapFactory.decodeFile(info.originalPath, options);

                } else {
                    InputStream is = null;
                    try {
                        is = resolver.openInputStream(info.uri);
                        bi = BitmapFactory.decodeStream(is, null, options);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Original-size and GIF images keep originalPath. For uri sources that is the
                // cache copy when one was made.
                if (useOriginalSize || isGif) {
                    info.path = info.originalPath;
                } else {
                    // save as jpg
                    info.path = BitmapHelper.saveImage(bi, false, Bitmap.CompressFormat.JPEG,
                            PageSourceHelper.createTempImageFile(fileName));
                }
                info.thumbnailPath = BitmapHelper.createThumbnailImage(bi, 0,
                        PageSourceHelper.createTempImageFile(String.format("%s_Preview", fileName)));
            }
        }

        // These fields are set even when nothing was decoded. In that case name and size come from
        // whatever info.path already held.
        info.isGif = isGif;
        info.name = StringUtils.getFileName(info.path);
        Pair<Integer, Integer> imageSize = ImageUtil.getImageSize(info.path);
        if (imageSize != null) {
            info.outWidth = imageSize.first;
            info.outHeight = imageSize.second;
        }

        // Every call in this class passes false, so the source file is left in place.
        if (deleteOriginal) {
            try {
                FileUtilsCompat.forceDelete(new File(info.originalPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Both bitmaps are recycled here. bitmap may be the same object as bi when no rotation was
        // applied.
        ImageRecycler.recycle(bi);
        ImageRecycler.recycle(bitmap);
    }

    /**
     * Keeps only the last path segment so the cache copy cannot land outside the cache directory.
     * "a/b/c.gif" gives "c.gif", while "", "." and ".." give null. A null name becomes the literal
     * file name "null" through String.valueOf.
     */
    private static String toCacheFileName(String name) {
        String fileName = new File(String.valueOf(name)).getName();
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            return null;
        }
        return fileName;
    }

    /**
     * Writes the bitmap as JPEG at the given quality, creating parent folders and the file when
     * needed. It returns the absolute path only if compress reports success, and null otherwise.
     * The bitmap is recycled in finally whatever the outcome, so callers must not use it
     * afterwards.
     */
    private static String saveBitmap(Bitmap bitmap, File target, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (target == null) {
            return null;
        }
        if (!target.exists()) {
            target.getParentFile().mkdirs();
            try {
                target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream out = null;
        boolean success = false;
        try {
            out = new FileOutputStream(target);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            success = compressed;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success ? target.getAbsolutePath() : null;
    }

    /**
     * extractThumbnail produces a centred crop of exactly width x heigth. That new bitmap is then
     * written and recycled by saveBitmap.
     */
    public static String createThumbnail(Bitmap bitmap, File target, int width, int heigth, int quality) {
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, heigth);
        return saveBitmap(bitmap, target, quality);
    }

    private String extractFilePathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;
        String scheme = uri.getScheme();
        Log.i(TAG, "extractFilePathFromUri(), scheme = " + scheme);
        if (scheme != null) {
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                path = GalleryUtil.getFilePathFromContent(context, uri);
            } else {
                path = uri.getPath();
            }
        } else {
            path = uri.getPath();
        }

        Log.i(TAG, "extractFilePathFromUri(), path = " + path);

        return path;
    }

    // If either dimension is larger than the frame, scale the size down so it
    // fits within MAX_WIDTH x MAX_HEIGHT, keeping the aspect ratio.
    public static int[] getSizeInFrameWithAspect(int width, int height, int MAX_WIDTH, int MAX_HEIGHT) {
        int[] size = new int[2];
        if ((width > MAX_WIDTH || height > MAX_HEIGHT)) {
            // The smaller ratio keeps both sides inside the frame. 1920x1080 in 1024x1024 gives
            // ratio 0.533 and 1024x576. 800x600 is returned unchanged. Casting to int truncates,
            // so 1023.9 becomes 1023.
            float ratio = Math.min(MAX_WIDTH / (float) width, MAX_HEIGHT / (float) height);

            width = (int) (width * ratio);
            height = (int) (height * ratio);
        }
        size[0] = width;
        size[1] = height;

        return size;
    }

    /**
     * Describes one video: its source (path or uri), its size in bytes, and the generated
     * background and thumbnail image paths filled in by doInBackground.
     */
    public static class VideoInfo implements Serializable {
        public long startTime;
        public long length; // unit: millisecond
        public String path;
        public String name;
        public String backgroupPath;
        public String thumbnailPath;
        public int width;
        public int height;
        public long size;
        public Uri uri;

        public VideoInfo() {
        }

        public VideoInfo(String path) {
            this.path = path;
        }

        public VideoInfo(Uri uri) {
            this.uri = uri;
        }

        /**
         * An empty path returns an info holding only that path. Otherwise the name and byte size
         * are read from the file.
         */
        public static VideoInfo fromPath(String path) {
            VideoInfo info = new VideoInfo(path);

            if (TextUtils.isEmpty(path)) {
                return info;
            }

            info.setName(PathUtils.getFileName(path));
            File file = new File(path);
            info.setSize(FileUtilsCompat.sizeOf(file));
            return info;
        }

        /**
         * Reads DISPLAY_NAME and SIZE from the first row the content resolver returns. A null
         * context or uri, or an empty cursor, leaves only the uri set. The size is read as a
         * string and parsed to a long.
         */
        public static VideoInfo fromUri(Context context, Uri uri) {
            VideoInfo info = new VideoInfo(uri);
            if (context == null || uri == null) {
                return info;
            }
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    info.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)));
                    int sizeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                    if (!cursor.isNull(sizeIndex)) {
                        info.setSize(Long.valueOf(cursor.getString(sizeIndex)));
                    }
                }
            } finally {
                // The cursor is closed in finally so it is released even if reading a column
                // throws.
                if (cursor != null)
                    cursor.close();
            }
            return info;
        }

        public long getSize() {
            return size;
        }

        public String getName() {
            return name;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Used for logging. size and startTime formatting come from Guava's toStringHelper,
            // and size is not included.
            return MoreObjects.toStringHelper(this).add("path", path).add("uri", uri).add("backgroupPath", backgroupPath)
                    .add("thumbnailPath", thumbnailPath).add("width", width).add("height", height)
                    .add("startTime", startTime).add("length", length).add("name", name).toString();
        }
    }

    /**
     * Streams the uri's content to the path in 1024-byte chunks, overwriting any existing file. A
     * null input stream returns without creating a file. If an exception occurs after the output
     * file was opened, the partial file is deleted, and both streams are closed in finally.
     */
    public static void copyFileFromUriToPath(Context context, Uri uri, String path) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (null == inputStream) {
                return;
            }

            File targetFile = new File(path);
            outputStream = new FileOutputStream(targetFile);

            // Read the data from the source and write to the target file
            final byte[] buffer = new byte[1024];
            while (true) {
                int len = inputStream.read(buffer);
                if (len != -1) {
                    outputStream.write(buffer, 0, len);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (outputStream != null) {
                new File(path).delete();
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
