package com.belrazo.binder.ui.imagepicker;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of the photo picker, kept in an intent: the picked pictures' paths
 * ("asset_path_list") and whether they are sent at their original size ("original_size").
 */
public class ChoosePhotosActivityIntentWrapper {
    public static final String EXTRA_ASSET_PATH_LIST = "asset_path_list";
    public static final String EXTRA_ORIGINAL_SIZE = "original_size";

    private final Intent intent;

    public ChoosePhotosActivityIntentWrapper(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setAssetPathList(List<String> paths) {
        intent.putStringArrayListExtra(EXTRA_ASSET_PATH_LIST, new ArrayList<>(paths));
    }

    public void setOriginalSize(boolean originalSize) {
        intent.putExtra(EXTRA_ORIGINAL_SIZE, originalSize);
    }
}
