/*
 * Backs a list of to-do attachments, where row 0 is always an "add file" header and the references
 * follow from row 1 on. The file type icon and name are taken from the first entity of each
 * reference, whether a file or a page. Clicks on the header and on file rows are forwarded to
 * OnActionsListener, which also says whether the to-do is completed and so whether rows are
 * enabled. A read-only flag disables the header.
 */
package com.belrazo.binder.ui.todo.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentAdapter extends BaseAdapter {
    /**
     * Holds the attachments in display order; list position n maps to index n-1.
     */
    private List<BinderReference> references = new ArrayList<>();

    private OnActionsListener actionsListener;
    private boolean readOnly;

    public TodoAttachmentAdapter(OnActionsListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    public void add(BinderReference reference) {
        // Duplicates are judged by BinderReference.equals; a reference already in the list changes
        // nothing and does not refresh the list.
        if (!references.contains(reference)) {
            references.add(reference);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list rather than appending to it; passing null empties it, leaving only
     * the header.
     */
    public void addAll(List<BinderReference> references) {
        this.references.clear();
        if (references != null) {
            this.references.addAll(references);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header; with 2 references the count is 3, and with none it is 1.
        return references.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (references == null)
            return null;
        // position 0 is the "add file" header
        int index = position - 1;
        // Returns null for the header at position 0 (index -1) and for any position beyond the
        // list, such as position 3 when there are 2 references.
        if (index >= 0 && index < references.size())
            return references.get(index);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // Type 1 is the header, type 0 is a file row; these values match the cases in
            // createView and bindView.
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views come back only with the same view type, so the holder tag read in
        // bindView matches the row kind.
        if (convertView == null) {
            convertView = createView(parent.getContext(), position, parent);
        }
        bindView(convertView, parent.getContext(), position);
        return convertView;
    }

    public void remove(BinderReference reference) {
        this.references.remove(reference);
        this.notifyDataSetChanged();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Every row is bound again on each getView, because a recycled view may have shown a different
     * position.
     */
    private void bindView(View convertView, Context context, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                FileViewHolder holder = (FileViewHolder) convertView.getTag();
                // The position is updated on each bind so that a click on a reused view resolves
                // to the row it now shows.
                holder.position = position;
                BinderReference binderReference = (BinderReference) getItem(position);
                if (binderReference.getFiles() != null && binderReference.getFiles().size() > 0) {
                    BinderFile file = null;
                    BinderPage page = null;
                    // Only the first entity of a reference is shown, both here and in the click
                    // handler.
                    EntityBase entity = binderReference.getFiles().get(0);
                    String fileName = null;

                    if (entity != null) {
                        if (entity instanceof BinderFile) {
                            file = (BinderFile) entity;
                            // For a file, the first page is kept so that a default name can be
                            // built from it when the file name is empty.
                            page = file.getFirstPage();
                            fileName = file.getName();
                        } else if (entity instanceof BinderPage) {
                            page = (BinderPage) entity;
                            fileName = page.getName();
                        }

                        if (file != null) {
                            holder.fileThumbImageView.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
                        } else if (page != null) {
                            // For a page, the icon comes from the page's parent file, with the
                            // unknown-file icon when the page has none.
                            file = page.getFile();
                            if (file != null) {
                                holder.fileThumbImageView.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
                            } else {
                                holder.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                            }
                        }

                        if (TextUtils.isEmpty(fileName)) {
                            // Falls back to a name derived from the page, which is null when the
                            // entity is a file with no first page.
                            fileName = BinderPageUtil.getDefaultFileName(page);
                        }

                    } else {
                        holder.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                    }

                    if (!TextUtils.isEmpty(fileName)) {
                        holder.fileNameTextView.setText(fileName);
                    } else {
                        holder.fileNameTextView.setText("");
                    }

                    // Rows are shown disabled once the listener reports the to-do as completed.
                    holder.fileNameTextView.setEnabled(!actionsListener.isCompleted());
                } else {
                    holder.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                    holder.fileNameTextView.setText("");
                    holder.fileNameTextView.setEnabled(!actionsListener.isCompleted());
                }
                break;
            }
            case 1: {
                // In read-only mode both the header row and its label are disabled; otherwise the
                // label follows the completed state.
                convertView.setEnabled(!readOnly);
                HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
                if (holder.addFileTextView != null && actionsListener != null) {
                    if (readOnly) {
                        holder.addFileTextView.setEnabled(false);
                    } else {
                        holder.addFileTextView.setEnabled(!actionsListener.isCompleted());
                    }
                }
                break;
            }
        }
    }

    /**
     * Inflates the layout for the row type and attaches a holder as the view's tag, which bindView
     * and the click handler read back.
     */
    private View createView(Context context, int position, ViewGroup parent) {
        View v = null;
        switch (getItemViewType(position)) {
            case 0: {
                v = LayoutInflater.from(context).inflate(R.layout.task_attachment_file, null);
                FileViewHolder holder = new FileViewHolder(v, itemClickListener, itemLongClickListener);
                holder.position = position;
                v.setTag(holder);
                break;
            }
            case 1: {
                v = LayoutInflater.from(context).inflate(R.layout.task_attachment_file_header, null);
                HeaderViewHolder holder = new HeaderViewHolder(v, addFileClickListener);
                v.setTag(holder);
                break;
            }
        }
        return v;
    }

    private final View.OnClickListener addFileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (actionsListener != null) {
                actionsListener.onAddFileClick(v);
            }
        }
    };

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            FileViewHolder holder = (FileViewHolder) view.getTag();
            // The holder's position is resolved through getItem, so the header or an out-of-range
            // position gives null, and the click is ignored.
            BinderReference binderReference = (BinderReference) getItem(holder.position);
            EntityBase refferable = null;

            if (binderReference != null && binderReference.getFiles() != null && !binderReference.getFiles().isEmpty()) {
                refferable = binderReference.getFiles().get(0);
            }

            if (refferable != null && null != actionsListener) {
                // Files and pages go to separate overloads of onItemClicked; other entity types
                // are ignored.
                if (refferable instanceof BinderFile) {
                    actionsListener.onItemClicked((BinderFile) refferable);
                } else if (refferable instanceof BinderPage) {
                    actionsListener.onItemClicked((BinderPage) refferable);
                }
            }
        }
    };

    private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed.
            return false;
        }
    };

    static class BaseFileViewHolder {
        public TextView fileNameTextView;
        public ImageView fileThumbImageView;
        /**
         * The row index, written at creation and again at each bind.
         */
        public int position;

        private BaseFileViewHolder() {
        }
    }

    public class FileViewHolder extends BaseFileViewHolder {
        public FileViewHolder(View rootView, View.OnClickListener fileItemClicklistener, View.OnLongClickListener fileItemLongClickListener) {
            fileThumbImageView = (ImageView) rootView.findViewById(R.id.iv_file_thumbnail);
            fileNameTextView = (TextView) rootView.findViewById(R.id.tv_file_name);
            rootView.setOnClickListener(fileItemClicklistener);
            rootView.setOnLongClickListener(fileItemLongClickListener);
        }
    }

    private static class HeaderViewHolder {
        public TextView addFileTextView;

        public HeaderViewHolder(View rootView, View.OnClickListener addFileClickListener) {
            addFileTextView = (TextView) rootView.findViewById(R.id.add_file_text_view);
            rootView.setOnClickListener(addFileClickListener);
        }
    }

    public interface OnActionsListener {
        void onAddFileClick(View view);

        void onItemClicked(BinderFile file);

        void onItemClicked(BinderPage page);

        /**
         * Read while binding every row; a true value disables the file names and the add-file
         * label.
         */
        boolean isCompleted();
    }
}
