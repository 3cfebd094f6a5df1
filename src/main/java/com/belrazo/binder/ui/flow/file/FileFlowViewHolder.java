/*
 * View holder for a flow item whose base object is a file. The constructor finds the child views,
 * routes thumbnail and play button clicks to this holder, and hooks the to-do switch so that each
 * toggle reaches the OnFileFlowItemListener and recolors the switch title. When shownBaseObject is
 * true, onBindViewHolder fills in the thumbnail, title, file type line, creator and time;
 * otherwise it hides the file info block. setTodoOptionVisibility reads shownBaseObject, write
 * permission and a feature flag, but it runs only in the constructor and after a role change, not
 * from setShownBaseObject.
 */
package com.belrazo.binder.ui.flow.file;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.sdk.R;

public class FileFlowViewHolder extends BaseFlowDetailsViewHolder<BinderFile> {

    private TextView titleView;
    private ImageView thumbnailView;
    private ImageView playButton;
    private RelativeLayout picContainer;
    private ViewGroup fileInfoLayout;
    private TextView fileInfoView;
    private View lineLayout;

    private BrandingSwitch todoSwitch;
    private TextView todoTitleView;
    private RelativeLayout todoOptionLayout;

    private OnFileFlowItemListener itemListener;

    /**
     * Set through setShownBaseObject; true means bind fills in and shows the file details.
     */
    private boolean shownBaseObject = true;

    public interface OnFileFlowItemListener {
        void onThumbnailClick(View v, BinderFlow flow, BinderFile binderFile);
        void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    public FileFlowViewHolder(Context context, View itemView, OnItemClickListener itemClickListener, View.OnClickListener flowClickListener) {
        // Convenience constructor that builds a non-editable holder.
        this(context, itemView, itemClickListener, flowClickListener, false);
    }

    public FileFlowViewHolder(Context context, View itemView, OnItemClickListener itemClickListener, View.OnClickListener flowClickListener, boolean isEditable) {
        // The last two base arguments are isEditable and its negation.
        super(context, itemView, itemClickListener, isEditable, !isEditable);

        fileInfoLayout = (ViewGroup) itemView.findViewById(R.id.layout_file_info);
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_pic_src);
        thumbnailView.setOnClickListener(this);
        // The thumbnail starts hidden, and setupThumbnail makes it visible during bind.
        thumbnailView.setVisibility(View.GONE);

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = (RelativeLayout) itemView.findViewById(R.id.l_pic_container);
        fileInfoView = (TextView) itemView.findViewById(R.id.tv_file_info);

        todoSwitch = (BrandingSwitch) itemView.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_todo_option);
        setTodoOptionVisibility();
        todoTitleView = (TextView) itemView.findViewById(R.id.switch_todo_title);

        if (todoSwitch != null) {
            if (todoTitleView != null) {
                // The initial title color follows whatever checked state the switch has right
                // after inflation.
                todoTitleView.setTextColor(ApplicationDelegate.getColor(todoSwitch.isChecked() ?
                        R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch (View v, MotionEvent event) {
                    // A touch on the switch clears mNeedAlert before the check change fires;
                    // returning false lets the switch still handle the touch itself.
                    mNeedAlert = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This also fires for programmatic changes such as setSwitchCheck during bind,
                    // because setChecked notifies the listener whenever the state changes.
                    if (itemListener != null) {
                        itemListener.onSwitchCheckedChange(buttonView, isChecked);
                    }

                    if (todoTitleView != null) {
                        todoTitleView.setTextColor(ApplicationDelegate.getColor(isChecked ?
                                R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
        }

        lineLayout = itemView.findViewById(R.id.line_layout);
    }

    @Override
    public void onBindViewHolder(int position) {
        // In editor mode, position 0 is not bound at all, not even by the base class.
        if(mIsEditorMode && position == 0) {
            return;
        }

        super.onBindViewHolder(position);
        // The switch mirrors the flow's to-do flag and is unchecked when there is no flow.
        setSwitchCheck(mFlow != null && mFlow.hasTodoFlag());

        if (shownBaseObject) {
            if(fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            setupThumbnail(false);

            BinderFile binderFile = mBaseObject;
            String title = BinderPageUtil.getPageName(binderFile);
            long timeStamp = binderFile.getCreatedTime();
            // The creator comes from the first page, falls back to the original resource's
            // creator, and may still be null when passed to setCreatorAndTime.
            BinderPage firstPage = binderFile.getFirstPage();
            UserObject actor = null;
            if(firstPage != null) {
                actor = firstPage.getCreator();
            }
            if (actor == null) {
                BinderResource binderResource = binderFile.getOriginalResource();
                if (binderResource != null) {
                    actor = binderResource.getCreator();
                }
            }

            titleView.setText(title);
            String fileType = BinderFileUtil.getFileType(mBaseObject);
            // A known type is shown uppercased through the x_file string, so "pdf" displays as
            // "PDF" using the default locale; otherwise the Unknown string is shown.
            if (!TextUtils.isEmpty(fileType)){
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(mContext.getString(R.string.x_file, fileType.toUpperCase()));
            }else{
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(mContext.getString(R.string.Unknown));
            }
            setCreatorAndTime(actor, timeStamp);
        } else {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean canEdit() {
        // Editing requires write permission and a flow that exists and is not completed.
        if (mCanWrite && mFlow != null && !mFlow.isCompleted()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_pic_src) {
            if (itemListener != null) {
                itemListener.onThumbnailClick(v, mFlow, mBaseObject);
            }
        } else if (id == R.id.iv_play_btn) {
            // The play button carries its page and target image view as tags; only GIF pages go on
            // to load the original resource.
            BinderPage oldPage = (BinderPage) v.getTag(R.id.tag_key_1);
            ImageView iv = (ImageView) v.getTag(R.id.tag_key_2);
            if (oldPage == null || !oldPage.isGif()) {
                return;
            }

            // load original gif
            BinderPageUtil.showOriginalResource(oldPage, iv);
            // The play button is hidden once the original GIF has been requested.
            v.setVisibility(View.GONE);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // A click on the whole item is reported the same way as a thumbnail click.
        if (itemListener != null) {
            itemListener.onThumbnailClick(itemView, mFlow, mBaseObject);
        }
    }

    protected void setSwitchCheck(boolean isChecked) {
        if (todoSwitch != null) {
            todoSwitch.setChecked(isChecked);
        }
    }

    protected void hideTodoOption() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }
        // Hiding the to-do option also shows the divider line.
        if (lineLayout != null) {
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            // The option is visible only when the file details are shown, the user can write, and
            // the enable_todo_option flag is on.
            boolean enable = shownBaseObject && mCanWrite && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option);
            todoOptionLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        super.updateViewsAfterRoleChange(canWrite);
        setTodoOptionVisibility();
    }

    public void setOnFileFlowItemListener(OnFileFlowItemListener listener) {
        itemListener = listener;
    }

    public void setShownBaseObject(boolean show) {
        shownBaseObject = show;
    }

    private void setupThumbnail(boolean setIconOnly) {
        // Returns early when there is no base object. Otherwise it shows the thumbnail with the
        // file type icon from CoreFileUtil, hides the play button, resets the image tag under
        // glide_image_view_tag, and clears the container background.
        BinderFile flowResource = mBaseObject;
        if (flowResource == null) {
            return;
        }
        BinderPage page = flowResource.getFirstPage();

        if (thumbnailView != null) {
            thumbnailView.setVisibility(View.VISIBLE);
        }

        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon(flowResource, false));
        thumbnailView.setTag(R.id.glide_image_view_tag, "");

        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
    }
}
