/*
 * Binds one page flow into a row: a file-type icon, a title, the creator and time, a file-type
 * label and a to-do switch. The constructor finds the views and wires the clicks; many views may
 * be absent from the layout and are null-checked. shownBaseObject switches the whole page section
 * on or off at bind time, and it also gates the to-do option. Thumbnail clicks, item clicks and
 * switch changes go to an optional OnPageFlowItemListener.
 */
package com.belrazo.binder.ui.flow.page;

import android.content.Context;
import android.text.TextUtils;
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
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class PageFlowViewHolder extends BaseFlowDetailsViewHolder<BinderPage> {

    private static final String TAG = PageFlowViewHolder.class.getSimpleName();
    private ImageView picSrc;
    private TextView titleView;
    private RelativeLayout picContainer;
    private ImageView playButton;
    private TextView fileInfoView;
    /**
     * Defaults to true. The constructor already evaluates the to-do option with this value, so a
     * later setShownBaseObject(false) hides that option only once setTodoOptionVisibility runs
     * again.
     */
    private boolean shownBaseObject = true;
    private ViewGroup fileInfoLayout;
    private OnPageFlowItemListener pageFlowItemListener;

    private BrandingSwitch todoSwitch;
    private RelativeLayout todoOptionLayout;
    private TextView switchTodoTitle;
    private View lineLayout;

    public interface OnPageFlowItemListener {
        void onThumbnailClick(View v, BinderFlow flow, BinderPage baseObject);

        void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    public PageFlowViewHolder(Context context, View itemView, OnItemClickListener eventListener,
                              View.OnClickListener listener) {
        this(context, itemView, eventListener, listener, false);
    }

    public PageFlowViewHolder(Context context, View itemView, OnItemClickListener eventListener,
                              View.OnClickListener listener, boolean editorMode) {
        // The last two arguments to super are always opposite values derived from editorMode.
        super(context, itemView, eventListener, editorMode, !editorMode);
        fileInfoLayout = (ViewGroup) itemView.findViewById(R.id.layout_file_info);
        picSrc = (ImageView) itemView.findViewById(R.id.iv_pic_src);
        // Hidden until a bind calls refreshThumbnail, which makes it visible.
        picSrc.setVisibility(View.GONE);
        picSrc.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = itemView.findViewById(R.id.l_pic_container);
        fileInfoView = itemView.findViewById(R.id.tv_file_info);
        todoSwitch = itemView.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_todo_option);
        // Runs while mCanWrite still holds the value the base constructor left;
        // updateViewsAfterRoleChange evaluates it again later.
        setTodoOptionVisibility();
        switchTodoTitle = itemView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (switchTodoTitle != null) {
                // The title colour starts from the switch's current state, and the change listener
                // below keeps it in step afterwards.
                switchTodoTitle.setTextColor(ApplicationDelegate.getColor(todoSwitch.isChecked() ?
                        R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            // A real touch clears mNeedAlert just before the checked change. Returning false lets
            // the switch still handle the touch itself. Programmatic setChecked calls bypass this,
            // so they leave mNeedAlert as it was.
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mNeedAlert = false;
                    return false;
                }
            });
            // Fires for user taps and also when setSwitchCheck changes the state during a bind, so
            // the listener hears about both.
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (pageFlowItemListener != null) {
                        pageFlowItemListener.onSwitchCheckedChange(buttonView, isChecked);
                    }
                    if (switchTodoTitle != null) {
                        switchTodoTitle.setTextColor(ApplicationDelegate.getColor(isChecked ?
                                R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        lineLayout = itemView.findViewById(R.id.line_layout);
    }

    @Override
    protected boolean canEdit() {
        // Editing needs write access, a flow and a flow that is not completed.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    @Override
    public void onBindViewHolder(int position) {
        // In editor mode the first position is skipped completely, including the base bind.
        if (mIsEditorMode && position == 0) return;

        super.onBindViewHolder(position);
        // Binding syncs the switch with the flow's to-do flag. When the value differs, this also
        // fires the checked-change listener.
        setSwitchCheck(mFlow != null && mFlow.hasTodoFlag());

        if (shownBaseObject) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            refreshThumbnail(true);
            BinderPage page = mBaseObject;
            if (page != null) {
                // Title
                BinderFile file = page.getFile();
                // Uses the file's type, or the page's default name when there is no file. For
                // example, an empty page name with type "pdf" gives the title "pdf" and an info
                // line built from "PDF".
                String fileType;
                if (file != null) {
                    fileType = BinderFileUtil.getFileType(file);
                } else {
                    fileType = BinderPageUtil.getDefaultFileName(page);
                }
                String pageName = BinderPageUtil.getPageName(page);
                if (TextUtils.isEmpty(pageName)) {
                    pageName = fileType;
                }
                titleView.setText(pageName);

                // Info
                long time = page.getCreatedTime();
                setCreatorAndTime(page.getCreator(), time);
                // An empty file type shows the Unknown string instead of a formatted type.
                if (!TextUtils.isEmpty(fileType)) {
                    fileInfoView.setText(mContext.getString(R.string.x_file, fileType.toUpperCase()));
                } else {
                    fileInfoView.setText(mContext.getString(R.string.Unknown));
                }
            } else {
                Log.w(TAG, "onBindViewHolder: no base object!");
            }
        } else {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Always shows the icon view and hides the play button. It picks a type icon from the page's
     * file, or the default icon when there is none, then resets the image tag to an empty string
     * and clears the container background.
     */
    private void refreshThumbnail(boolean forceShowThumbnail) {
        BinderPage baseObject = mBaseObject;
        picSrc.setVisibility(View.VISIBLE);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }

        BinderFile file = baseObject != null ? baseObject.getFile() : null;
        if (file != null) {
            picSrc.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
        } else {
            picSrc.setImageResource(R.drawable.file_type_default);
        }

        picSrc.setTag(R.id.glide_image_view_tag, "");
        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The play button carries its page and target image as view tags. Only GIF pages swap in
        // the original resource, and the button then hides itself.
        if (id == R.id.iv_play_btn) {
            BinderPage page = (BinderPage) v.getTag(R.id.tag_key_1);
            ImageView image = (ImageView) v.getTag(R.id.tag_key_2);
            if (page != null && page.isGif()) {
                BinderPageUtil.showOriginalResource(page, image);
                v.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_pic_src) {
            if (pageFlowItemListener != null) {
                pageFlowItemListener.onThumbnailClick(v, mFlow, mBaseObject);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * A row click behaves like a thumbnail click and ignores the position.
     */
    @Override
    public void onItemClick(View item, int position) {
        if (pageFlowItemListener != null) {
            pageFlowItemListener.onThumbnailClick(item, mFlow, mBaseObject);
        }
    }

    public void setOnPageFlowItemListener(OnPageFlowItemListener listener) {
        pageFlowItemListener = listener;
    }

    /**
     * Takes effect on the next bind; views already shown are not changed here.
     */
    public void setShownBaseObject(boolean show) {
        shownBaseObject = show;
    }

    protected void setSwitchCheck(boolean check) {
        if (todoSwitch != null) {
            todoSwitch.setChecked(check);
        }
    }

    /**
     * Hides the to-do option and shows the separator line in its place.
     */
    protected void hideTodoOption() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }
        if (lineLayout != null) {
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            // Visible only when the page section is shown, the user can write and the to-do
            // feature flag is on.
            todoOptionLayout.setVisibility(shownBaseObject && mCanWrite
                    && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)
                    ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        // After the base class handles the role change, the to-do option is evaluated again with
        // the new write access.
        super.updateViewsAfterRoleChange(canWrite);
        setTodoOptionVisibility();
    }
}
