/*
 * Binds an array of add-file entries to icon-and-label cells. Cloud storage entries use view type
 * 1, with a layout without the color filter, and all others use type 0. setEntries swaps the whole
 * array without notifying, so the caller must refresh the adapter afterwards.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

class FileImportListAdapter extends RecyclerView.Adapter<FileImportViewHolder> {
    private final Context context;
    private AddFileEntry[] entries;

    public FileImportListAdapter(Context context) {
        // Starting with an empty array lets getItemCount return 0 before any entries arrive.
        this.entries = new AddFileEntry[0];
        this.context = context;
    }

    public void setEntries(AddFileEntry[] entries) {
        this.entries = entries;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends on each entry's id, so the layout is chosen per row;
        // onCreateViewHolder treats any type other than 0 as the no-color-filter layout.
        if (AddFileManager.isCloudStorageEntry(entries[position].getId())) {
            return 1;
        }
        return 0;
    }

    @Override
    public FileImportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.layout_file_import_recycleview_cell, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.layout_file_import_recycleview_cell_no_colorfilter, parent, false);
        }
        return new FileImportViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FileImportViewHolder holder, int position) {
        final AddFileEntry entry = entries[position];
        holder.iconView.setImageResource(entry.getIconResId());
        // On Android 10 and later in dark mode, the icon background is tinted black. Recycled
        // cells keep whatever tint they had, because it is never reset.
        if(context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if(AndroidUtils.isDarkMode(context)) {
                holder.iconView.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
            }
        }
        holder.labelView.setText(entry.getLabel());
        // The click listener comes from the entry, so the whole cell, not only the icon, triggers
        // that entry's action.
        holder.itemView.setOnClickListener(entry.getOnClickListener());
    }

    @Override
    public int getItemCount() {
        return entries.length;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
