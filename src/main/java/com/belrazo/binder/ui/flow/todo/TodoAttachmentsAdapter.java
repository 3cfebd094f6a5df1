/*
 * Lists the attachments of a to-do or flow in a RecyclerView and opens the one the user taps. The
 * owning fragment fills the list through setData or addAttachments, and either call redraws every
 * row. Each row holder turns its entry into a single file or page, shows an icon, a name and a
 * modified time for it, and keeps that entity so a click can open it. A BinderReference or
 * FlowReference row is shown through the first file it carries, and any other entry is bound as it
 * is. The to-do passed to the constructor is shared by all holders and decides which attachment
 * viewer opens.
 */
package com.belrazo.binder.ui.flow.todo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentsAdapter extends RecyclerView.Adapter<TodoAttachmentsAdapter.AttachmentViewHolder> {

    private static final String TAG = "TodoAttachmentsAdapter";
    /**
     * Backing rows, created in the constructor and only changed in place, so getData hands out
     * this same live list rather than a copy.
     */
    private List<EntityBase> attachments;
    private final AbsTodo todo;

    public TodoAttachmentsAdapter(AbsTodo todo) {
        attachments = new ArrayList<>();
        super.setHasStableIds(false);
        this.todo = todo;
    }

    /**
     * Appends to the end without checking for duplicates; a null or empty list is ignored and
     * causes no redraw.
     */
    public void addAttachments(List<EntityBase> newAttachments) {
        if (attachments == null || newAttachments == null || newAttachments.isEmpty()) {
            return;
        }

        attachments.addAll(newAttachments);
        super.notifyDataSetChanged();
    }

    public List<EntityBase> getData() {
        return attachments;
    }

    protected int getDataCount() {
        return attachments != null ? attachments.size() : 0;
    }

    /**
     * Returns null rather than throwing for a position outside 0..size-1, and a null item is bound
     * as an unknown file with blank text.
     */
    public EntityBase getItem(int position) {
        if (position >= 0 && position < attachments.size()) {
            return attachments.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    public void removeAttachment(EntityBase attachment) {
        Log.i(TAG, "removeAttachment");

        // List.remove matches by equals(), so whether a separately built reference removes a row
        // depends on how EntityBase defines equality. Only the first match is removed, and nothing
        // is redrawn when none matches.
        if (attachments.remove(attachment)) {
            Log.i(TAG, "removeAttachment: success");
            super.notifyDataSetChanged();
        }
    }

    public void setData(List<EntityBase> data) {
        Log.i(TAG, "setData: data={}", data);

        // A null list keeps the current rows, while an empty list clears them; the entries are
        // copied into the existing list, so the caller's list object is not kept.
        if (data != null) {
            attachments.clear();
            attachments.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(TodoAttachmentsAdapter.AttachmentViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public TodoAttachmentsAdapter.AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder(root);
    }

    class AttachmentViewHolder extends BaseViewHolder {
        private final ImageView thumbnailView;
        private final TextView infoView;
        private final TextView dateTimeView;

        /**
         * The entity this row actually displays, which for a reference row is its first file
         * rather than the reference; onItemClick opens it, and it is null when nothing was bound.
         */
        private EntityBase item;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            dateTimeView = (TextView) itemView.findViewById(R.id.tv_date_time);
        }

        @Override
        public void onItemClick(View view, int position) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", item, todo);
            if (item == null || todo == null) {
                return;
            }

            // Only the binder id is set on this object, and that id is what the attachment viewer
            // receives to identify the binder.
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(todo.getBinderId());

            openAttachmentPage(ApplicationDelegate.getContext(), binderObject, item);
        }

        @Override
        public void onBindViewHolder(int position) {
            // Dispatch is by runtime type: the two reference types unwrap to their first file, and
            // everything else, including null from an out-of-range position, goes to bindEntity
            // unchanged.
            EntityBase attachment = getItem(position);
            if (attachment instanceof BinderReference) {
                bindBinderReference((BinderReference) attachment);
            } else if (attachment instanceof FlowReference) {
                bindFlowReference((FlowReference) attachment);
            } else {
                bindEntity(attachment);
            }
        }

        /**
         * Only the first file is shown. A reference with a null or empty file list is bound as null.
         */
        void bindBinderReference(BinderReference reference) {
            if (reference == null) {
                return;
            }

            List<EntityBase> files = reference.getFiles();
            if (files == null || files.isEmpty()) {
                bindEntity(null);
                return;
            }

            bindEntity(files.get(0));
        }

        void bindFlowReference(FlowReference reference) {
            if (reference == null) {
                return;
            }
            List<EntityBase> files = reference.getFiles();
            if (files == null || files.isEmpty()) {
                bindEntity(null);
                return;
            }
            bindEntity(files.get(0));
        }

        /**
         * item is set first so that clicks follow the latest binding, even on a recycled holder.
         * For a BinderFile the name and time come from the file and the icon from its type; for a
         * BinderPage they come from the page and the icon from its owning file, or the
         * unknown-file icon when it has none.
         */
        private void bindEntity(EntityBase entity) {
            item = entity;

            BinderPage page = null;
            String entityName = null;
            long lastModified = 0;

            if (entity != null) {
                boolean isBinderFile = entity instanceof BinderFile;
                if (isBinderFile) {
                    BinderFile binderFile = (BinderFile) entity;
                    page = binderFile.getFirstPage();
                    entityName = binderFile.getName();
                    lastModified = binderFile.getUpdatedTime();
                } else if (entity instanceof BinderPage) {
                    page = (BinderPage) entity;
                    lastModified = page.getUpdatedTime();
                    entityName = page.getName();
                }

                if (isBinderFile) {
                    thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) entity, false));
                } else if (entity instanceof BinderPage) {
                    page = (BinderPage) entity;
                    BinderFile binderFile = page.getFile();
                    if (binderFile != null) {
                        thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon(binderFile, false));
                    } else {
                        thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    }
                }

                // Fallback for a file or page without a name of its own; for example, a file with
                // an empty name takes the name BinderPageUtil gives its first page.
                if (TextUtils.isEmpty(entityName)) {
                    entityName = BinderPageUtil.getPageName(page);
                }
            } else {
                thumbnailView.setImageResource(R.drawable.file_unknownfile);
            }

            // Text is always set, even to an empty string, so a recycled row never shows the
            // previous item's name.
            if (!TextUtils.isEmpty(entityName)) {
                infoView.setText(entityName);
            } else {
                infoView.setText("");
            }

            // A time of zero or less clears the date line for the same reason; any other time is
            // formatted and placed into the Modified string resource.
            if (lastModified > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(ApplicationDelegate.getString(R.string.Modified, DateFormatUtil.formatTime(lastModified)));
                dateTimeView.setText(sb.toString());
            } else {
                dateTimeView.setText("");
            }
        }

        /**
         * Only pages and files can be opened and other entities are ignored. The Navigator
         * overload is chosen by the to-do's runtime type with BinderFlow tested first, and a to-do
         * of neither type opens nothing.
         */
        private void openAttachmentPage(Context context, BinderObject binderObject, EntityBase item) {
            if (binderObject == null || todo == null) return;

            if (!(item instanceof BinderPage) && !(item instanceof BinderFile)) return;

            if (todo instanceof BinderFlow) {
                Navigator.navigateToAttachmentsPageView(context, binderObject, (BinderFlow) todo, item);
            } else if (todo instanceof BinderTodo) {
                Navigator.navigateToAttachmentsPageView(context, binderObject, (BinderTodo) todo, item);
            }
        }
    }
}
