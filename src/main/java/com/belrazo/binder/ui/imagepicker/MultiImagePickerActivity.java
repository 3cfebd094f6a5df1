/*
 * Shows a grid of device images that a cursor loader fetches once read-storage permission is
 * granted, lets the user tick several, and returns their file paths plus an original-size flag as
 * the activity result. onCreate wires the buttons and branding colours and then asks for
 * permission; the grant starts the loader, whose onLoadFinished builds the adapter and attaches
 * the click and scroll listeners. The adapter and loader callbacks are shared by the inner
 * listener classes. onDestroy recycles the adapter's views and closes the cursor unless the
 * activity is being recreated.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.sdk.R;

public class MultiImagePickerActivity extends MXActivity {
    private GridView gridView;
    private PhotoSelectCursorAdapter adapter;
    private CursorLoaderCallbacks loaderCallbacks;

    private CheckBox originalSizeCheckBox;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        mRootView = super.findViewById(R.id.MX_RootView);
        gridView = (GridView) findViewById(R.id.gridView);
        Button ok = (Button) findViewById(R.id.buttonOk);
        ok.setOnClickListener(new ConfirmClickListener());
        Button cancel = (Button) findViewById(R.id.buttonCancel);
        cancel.setOnClickListener(new CancelClickListener());
        cancel.setTextColor(OrgBranding.getInstance().getNavFgColor());
        View title = findViewById(R.id.linearlayoutTitle);
        title.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        originalSizeCheckBox = (CheckBox) super.findViewById(R.id.chk_original_size);
        // Runs last because the grant path reaches gridView through onLoadFinished, so the views
        // must already be looked up.
        requestPermissionsAndLoad();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the adapter after recycling makes any late click or confirm return early instead
        // of touching recycled views.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;
        // Stays null when permission was never granted and no loader was started. On a rotation
        // the retained loader hands the same cursor to the new activity, so it stays open.
        if (loaderCallbacks != null && !isChangingConfigurations()) {
            loaderCallbacks.closeCursor();
        }
    }

    private void requestPermissionsAndLoad() {
        mPermissionHelper.checkAndRequestPermissions(this, PermissionHelper.REQUEST_CODE_READ_EXTERNAL_STORAGE,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        // Callbacks are created only on grant, so without permission no loader
                        // exists and the grid stays empty.
                        loaderCallbacks = new CursorLoaderCallbacks();
                        // With a fixed id, initLoader hands back the existing loader and its
                        // cursor after a rotation instead of querying again.
                        getSupportLoaderManager().initLoader(1, null, loaderCallbacks);
                    }
                });
    }


    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> p, View v, int position, long id) {
            // The click listener is only attached once a cursor has loaded, but the adapter is
            // cleared again in onDestroy.
            if (adapter == null) {
                return;
            }
            // toggle the selection state of the clicked item
            if (adapter.tick.containsKey(position)) {
                adapter.tick.remove(Integer.valueOf(position));
            } else {
                adapter.tick.put(position, adapter.getItem(position));
            }
            // The size label is recomputed from all selected paths on every click, so it always
            // matches the current selection.
            if (adapter.getSelectedFilePaths().size() > 0) {
                originalSizeCheckBox.setText(ApplicationDelegate.getString(R.string.ORIGINAL_SIZE) + " [ " + MXFileUtil.getFileSizes(adapter.getSelectedFilePaths()) + "M ]");
            } else {
                originalSizeCheckBox.setText(ApplicationDelegate.getString(R.string.ORIGINAL_SIZE));
            }
            // Redraws the grid so the cells show the new tick state.
            adapter.notifyDataSetChanged();
        }
    }

    private final class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View buttonView) {
            MultiImagePickerActivity.this.finish();
        }
    }

    private final class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Pressing OK with nothing ticked does nothing and leaves the picker open.
            if (adapter != null && adapter.hasSelectedItems()) {
                Intent i = new Intent();
                ChoosePhotosActivityIntentWrapper intentWrapper = new ChoosePhotosActivityIntentWrapper(i);
                intentWrapper.setAssetPathList(adapter.getSelectedFilePaths());
                if (originalSizeCheckBox != null) {
                    intentWrapper.setOriginalSize(originalSizeCheckBox.isChecked());
                }
                MultiImagePickerActivity.this.setResult(RESULT_OK, intentWrapper.getIntent());
                MultiImagePickerActivity.this.finish();
            }
        }
    }

    private final class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Kept so onDestroy can close the cursor through closeCursor.
         */
        private Cursor cursor;


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorAsyncTaskLoader(getApplicationContext());
        }


        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null result leaves no adapter, so OK and clicks have no effect.
            if (data == null) {
                return;
            }
            cursor = data;
            adapter = new PhotoSelectCursorAdapter(MultiImagePickerActivity.this, cursor);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new ItemClickListener());
            // The adapter also serves as the grid's scroll listener.
            gridView.setOnScrollListener(adapter);
        }


        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }


        public void closeCursor() {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
