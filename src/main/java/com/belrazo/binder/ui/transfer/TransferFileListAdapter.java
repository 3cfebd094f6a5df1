/*
 * Adapter for a transfer file browser that lists folder, drive and file entries as rows with an
 * icon, a name and an optional detail line. Rows are built once with a holder and rebound per
 * position. File entries flagged as having a thumbnail load it through Glide, using a
 * TransferGetThumbnailTask built from the api and parentId as the model, with a MIME-based icon as
 * fallback. Each notifyDataSetChanged first sorts the backing list, putting folders first and then
 * ordering by name.
 */
package com.belrazo.binder.ui.transfer;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.Collections;
import java.util.Comparator;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TransferFileListAdapter extends FileBrowserAdapter<TransferFileEntry> {
    private TransferAPI api = null;
    /**
     * Set from the driverId argument and handed to every thumbnail task.
     */
    private String parentId = null;

    protected static class ViewHolder {
        public LinearLayout mLayoutEntry;
        public ImageView mIcon;
        public TextView mTextView1;
        public TextView mTextView2;
        public ImageView mDisclosure;
    }

    public TransferFileListAdapter(Context context, TransferAPI api, String driverId, TransferFileListFragment fragment) {
        super(context);
        this.api = api;
        this.parentId = driverId;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();
        // Inflated without a parent, so the row's root layout parameters are not applied from the
        // list.
        View view = LayoutInflater.from(context).inflate(R.layout.row_file_entry, null);
        holder.mLayoutEntry = (LinearLayout) view.findViewById(R.id.layout_entry);
        holder.mIcon = (ImageView) view.findViewById(R.id.iv_icon_left);
        holder.mTextView1 = (TextView) view.findViewById(android.R.id.text1);
        holder.mTextView2 = (TextView) view.findViewById(android.R.id.text2);
        holder.mDisclosure = (ImageView) view.findViewById(R.id.iv_disclosure);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TransferFileEntry entry = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mLayoutEntry.setBackgroundResource(R.drawable.list_cell_bg);
        // Clearing any earlier Glide request on the recycled ImageView keeps a late thumbnail from
        // landing in a row now bound to another entry.
        Glide.with(ApplicationDelegate.getContext()).clear(holder.mIcon);
        switch(entry.mType) {
            case ENTRY_FOLDER: {
                holder.mIcon.setImageResource(R.drawable.folder);
                holder.mTextView1.setText(entry.mFileName);
                // Folder and drive rows show a disclosure arrow and hide the detail line, and the
                // text is emptied as well.
                holder.mTextView2.setText("");
                holder.mDisclosure.setVisibility(View.VISIBLE);
                holder.mTextView2.setVisibility(View.GONE);
            }
            break;
            case ENTRY_DRIVE: {
                holder.mIcon.setImageResource(R.drawable.driver);
                holder.mTextView1.setText(entry.mFileName);
                holder.mTextView2.setText("");
                holder.mDisclosure.setVisibility(View.VISIBLE);
                holder.mTextView2.setVisibility(View.GONE);
            }
            break;
            case ENTRY_FILE: {
                // The detail line reads "size, modified", with the size formatted for the app
                // context's locale.
                String size = Formatter.formatFileSize(ApplicationDelegate.getContext(), entry.mSize);
                String detail = String.format("%s, %s", size, entry.mModified);
                holder.mTextView1.setText(entry.mFileName);
                holder.mTextView2.setText(detail);
                holder.mTextView2.setVisibility(View.VISIBLE);
                holder.mDisclosure.setVisibility(View.GONE);
                if (entry.mHasThumbnail) {
                    TransferGetThumbnailTask task = new TransferGetThumbnailTask(api, entry, parentId);
                    // Thumbnails are cached on disk automatically, fitted inside the icon bounds,
                    // and faded in. If loading fails, the MIME icon is shown instead.
                    Glide.with(ApplicationDelegate.getContext())
                            .asDrawable()
                            .apply(RequestOptions
                              .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                              .centerInside()
                              .error(getIconResource(entry)))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .load(task)
                            .into(holder.mIcon);
                }
                else {
                    holder.mIcon.setImageResource(getIconResource(entry));
                }
            }
            break;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting before every refresh means callers can add entries in any order.
        Collections.sort(mObjects, entryComparator);
        super.notifyDataSetChanged();
    }

    private int getIconResource(TransferFileEntry fileEntry) {
        // The generic file icon is the default. Checks are substring matches in this order, and
        // the first match wins; "Video/MP4" lowercases to "video/mp4" and gets the video icon.
        int iconId = R.drawable.file;
        String type = fileEntry.mMimeType;
        if (type != null) {
            type = type.toLowerCase();
            if (type.contains("video")) {
                iconId = R.drawable.file_video;
            } else if (type.contains("audio")) {
                iconId = R.drawable.file_audio;
            } else if (type.contains("image/")) {
                iconId = R.drawable.file_image;
            } else if (type.contains("text")) {
                iconId = R.drawable.file_text;
            } else if (type.contains("zip")) {
                iconId = R.drawable.file_zip;
            } else if (type.contains("powerpoint")) {
                iconId = R.drawable.file_ppoint;
            } else if (type.contains("msword")) {
                iconId = R.drawable.file_word;
            } else if (type.contains("ms-excel")) {
                iconId = R.drawable.file_excel;
            } else if (type.contains("pdf")) {
                iconId = R.drawable.file_pdf;
            }
        }
        return iconId;
    }

    private int compareEntries(TransferFileEntry o1, TransferFileEntry o2) {
        // Only folders are moved ahead; drives and files are compared with each other by name
        // alone. Example: folder "zeta" precedes file "Alpha", and drive "Alpha" precedes file
        // "beta".
        if (o1.mType == TransferFileEntry.FileEntryType.ENTRY_FOLDER && o2.mType != TransferFileEntry.FileEntryType.ENTRY_FOLDER) {
            return -1;
        } else if (o1.mType != TransferFileEntry.FileEntryType.ENTRY_FOLDER && o2.mType == TransferFileEntry.FileEntryType.ENTRY_FOLDER) {
            return 1;
        }
        return o1.mFileName.compareToIgnoreCase(o2.mFileName);
    }

    Comparator<TransferFileEntry> entryComparator = new Comparator<TransferFileEntry>() {
        public int compare(TransferFileEntry o1, TransferFileEntry o2) {
            return compareEntries(o1, o2);
        }
    };

    public void resetThumbnailDownloadState() {
        for (int i = 0; i < getCount(); i++) {
            // For entries flagged with a thumbnail, a thumbnail value equal to the empty string is
            // set back to null.
            if (getItem(i).mHasThumbnail && getItem(i).mThumbnail != null && getItem(i).mThumbnail.equals("")) {
                getItem(i).mThumbnail = null;
            }
        }
    }
}
