/*
 * Shows the detail screen for one text message (a BinderComment) and its replies, built on the
 * shared flow details fragment. In onCreate the fragment passes the original feed to its
 * presenter, and once flow data is ready it asks the presenter to subscribe to feeds. The
 * presenter reports back through the view interface, including setFeed. The header row is a
 * TextMessageViewHolder whose bot buttons, check box and audio playback call back into this
 * fragment. A context menu offers copy, forward, edit and delete. Edit opens
 * TextMessageFlowEditFragment with this fragment as its target, and the edited text comes back
 * through updateBaseObjectComment.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * Detail fragment for a text message, acting as its own header listener for bot buttons and the
 * to-do check box.
 */
public class TextMessageFlowDetailsFragment
    extends AbsFlowDetailsFragment<TextMessageFlowDetailsPresenterImpl, BinderComment, TextMessageViewHolder>
    implements TextMessageFlowDetailsView, TextMessageViewHolder.OnMxButtonListener,
               TextMessageViewHolder.OnCheckedChangeListener {

    public static final String TAG = TextMessageFlowDetailsFragment.class.getSimpleName();
    /**
     * Feed behind the shown message. It is first taken from getOriginalFeed and may later be
     * replaced by the presenter through setFeed. Editing, account linking and postbacks all pass
     * it on, and onMxButtonClick ignores clicks while it is null.
     */
    private BinderFeed feed;

    @Override
    protected TextMessageFlowDetailsPresenterImpl getPresenter() {
        // Builds a new presenter on every call; the instance the rest of the fragment uses is
        // mPresenter.
        return new TextMessageFlowDetailsPresenterImpl();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mInputBoxHelper != null) {
            // Replaces the input box hint with a reply prompt once the base class has created the
            // helper.
            mInputBoxHelper.setHint(R.string.Write_a_reply);
        }
    }

    /**
     * Left empty because initActionViews hides the to-do label and switch on this screen.
     */
    @Override
    protected void checkTodoSwitch() {
        // no need
    }

    @Override
    protected void initActionViews(View view) {
        // The base class runs first; each view is null-checked before it is hidden.
        super.initActionViews(view);
        if (mTodoTv != null) {
            mTodoTv.setVisibility(View.GONE);
        }
        if (mTodoSwitch != null) {
            mTodoSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Called by TextMessageFlowEditFragment.submitEdit for TYPE_EDIT_BASE_OBJECT_FEED. It passes
     * the feed, the new text and the ids of users mentioned in that text to the presenter's
     * offline update.
     */
    public void updateBaseObjectComment(String text) {
        if (mPresenter != null) {
            mPresenter.updateCommentOffline(feed, text, getMentionedUserIds(text));
        }
    }

    @Override
    protected void deleteBaseObjQuietly() {
        // Deletes with no confirmation. The Delete menu item uses this when the
        // delete-confirmation flag is off.
        if (mPresenter != null) {
            mPresenter.deleteComment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter gets the feed only when both exist. Otherwise its currentFeed stays null
        // and it ignores feed update and delete callbacks.
        feed = getOriginalFeed();
        if (mPresenter != null && feed != null) {
            mPresenter.setFeed(feed);
        }
    }


    @Override
    protected TextMessageViewHolder createHeaderViewHolder() {
        // Inflated with no parent, so the header view is created without layout params from a
        // container.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_text_message_details, null, false);
        // This fragment fills two of the holder's listener slots; the check-box listener is
        // attached separately just below.
        TextMessageViewHolder holder = new TextMessageViewHolder(getContext(), headerView, this, this, null, null);
        holder.setOnCheckedChangeListener(this);
        return holder;
    }

    @Override
    protected void updateInputBox() {
        // Replies are allowed only when the work-flow flag is on; otherwise the whole input layout
        // is hidden.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
            super.updateInputBox();
        } else {
            if (mInputLayout != null) {
                mInputLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Audio comments get no Copy to or Copy entries, and further down no Edit entry either.
        if (!BinderCommentUtil.isAudioComment(mBaseObject)) {
            contextMenu.add(20, 1004, 0, getString(R.string.Copy_to));
            contextMenu.add(20, 1003, 0, getString(R.string.Copy));
        }

        // expire times default to 30 minutes; -1 means no limit
        int modificationExpirationTime = mChatConfig != null ? mChatConfig.getModifyExpireTime() : 1800000;
        // Edit and Delete each need write access and a comment by the current user, plus either -1
        // or a message age within the limit. For example, with the 1800000 ms defaults, a comment
        // created 600000 ms ago shows both items, while one created 2400000 ms ago shows neither.
        int deletionExpirationTime = mChatConfig != null ? mChatConfig.getDeleteExpireTime() : 1800000;
        if (canWrite() && isMyComment(mBaseObject)) {
            if (!BinderCommentUtil.isAudioComment(mBaseObject)) {
                if (modificationExpirationTime == -1 ||
                    System.currentTimeMillis() - mBaseObject.getCreatedTime() <= modificationExpirationTime) {
                    contextMenu.add(20, 1001, 0, getString(R.string.Edit));
                }
            }

            if (deletionExpirationTime == -1 ||
                System.currentTimeMillis() - mBaseObject.getCreatedTime() <= deletionExpirationTime) {
                contextMenu.add(20, 1002, 0, getString(R.string.Delete));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in group 20, the ones added above, are handled here. The base class still
        // sees every item, and its result is what gets returned.
        if (item.getGroupId() == 20) {
            handleMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    private void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1002:
                // With the flag on, the user confirms in a dialog first; otherwise the delete goes
                // through at once.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    confirmDeleteMessage();
                } else {
                    deleteBaseObjQuietly();
                }
                break;
            case 1001:
                if (mBaseObject != null) {
                    BinderComment comment = mBaseObject;
                    TextMessageFlowEditFragment editFragment = new TextMessageFlowEditFragment();
                    // The edit fragment uses its target both to get the mention adapter and to
                    // return the edited text.
                    editFragment.setTargetFragment(this, 0);
                    Bundle data = new Bundle();
                    data.putString(TextMessageFlowEditFragment.ARG_MESSAGE, BinderCommentUtil.getComment(comment));
                    data.putInt(TextMessageFlowEditFragment.ARG_EDIT_TYPE, TextMessageFlowEditFragment.TYPE_EDIT_BASE_OBJECT_FEED);
                    UIDevice.pushFragment(getActivity(), editFragment, data, true, TextMessageFlowEditFragment.TAG);
                }
                break;
            case 1003:
                if (mBaseObject == null) {
                    break;
                }
                // Copies the normal text form of the comment, not its rich text.
                String copyText = BinderCommentUtil.getNormalComment(mBaseObject);
                ClipboardUtil.copyToClipboard(getActivity(), copyText);
                break;
            case 1004:
                if (mBaseObject == null) {
                    break;
                }
                // Forwards the rich text when there is any, and falls back to the plain text.
                String forwardData = "";
                if (!TextUtils.isEmpty(mBaseObject.getRichText())) {
                    forwardData = mBaseObject.getRichText();
                } else {
                    forwardData = mBaseObject.getText();
                }

                Bundle args = new Bundle();
                args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                args.putBoolean("show_current_binder", false);
                args.putString("data", forwardData);
                // Action id 179 is the case the presenter's onSubscribeEvent handles. That handler
                // reads the "data" string from the event's Bundle and forwards it to the chosen
                // binder.
                args.putInt("action_id", 179);
                Class forwardClass = Navigator.getActivity(Navigator.ACTIVITY_CONTAINER);
                UIDevice.showAdaptiveUI(getActivity(), forwardClass, ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
                break;
        }
    }

    private void confirmDeleteMessage() {
        if (mBaseObject == null) {
            return;
        }
        // Both dialog buttons report to this fragment. The extras carry the message's object id
        // and item id so the choice can be tied to this message.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Message);
        String message = ApplicationDelegate.getString(R.string.Delete_this_message_and_any_associated_replies);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle data = new Bundle();
        data.putString("objectId", mBaseObject.getObjectId());
        data.putString("itemId", mBaseObject.getId());
        builder.setExtras(data);
        super.showDialog(builder.create(), "delete_base_obj_dlg");
    }

    private boolean isMyComment(BinderComment comment) {
        // A null comment counts as not the current user's.
        return comment != null && comment.getCommenter().isMyself();
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        super.onFlowDataReady(flow);
        // Feed subscription waits until the base class has handled the flow data.
        if (mPresenter != null) {
            mPresenter.subscribeFeeds();
        }
    }

    @Override
    public void onDiscardRecording() {
        Log.i(TAG, "onDiscardRecording");
        TextMessageFlowDetailsPresenterImpl presenter = mPresenter;
        if (presenter != null) {
            // Discarding a recording resets the presenter's pending audio feed.
            presenter.resetAudioFeed();
        }
    }

    @Override
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked) {
        // Toggling the header check box marks the message as a to-do or clears it.
        makeTodo(isChecked);
    }

    @Override
    public void setFeed(BinderFeed feed) {
        // Called through the view interface, so later edits and bot actions use the new feed.
        this.feed = feed;
    }

    @Override
    public void tryToStopMediaPlayer() {
        super.tryToStopMediaPlayer();
        //Stop audio feed if exist.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(0);
        // The header occupies adapter position 0, so any audio it is playing is stopped there as
        // well.
        if (holder != null && holder instanceof TextMessageViewHolder) {
            ((TextMessageViewHolder) holder).stop();
        }
    }

    @Override
    public void onMxButtonClick(View view) {
        if (null == feed) {
            return;
        }
        Log.e(TAG, "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));

        // Each bot button carries its type, text, action and webhook in view tags 1 to 4.
        String type = (String) view.getTag(R.id.tag_key_1);
        String text = (String) view.getTag(R.id.tag_key_2);
        String action = (String) view.getTag(R.id.tag_key_3);
        String webhook = (String) view.getTag(R.id.tag_key_4);
        // Account-link buttons request a web-app token, and the presenter navigates with it on
        // success. Postback buttons send the action, text, webhook and the app's domain URL.
        // Callback buttons are ignored.
        if ("bot_account_link".equals(type)) {
            if (mPresenter != null) {
                mPresenter.createWebAppToken(feed);
            }
        } else if ("bot_postback".equals(type)) {
            if (mPresenter != null) {
                mPresenter.botPostBack(feed, action, text, webhook,
                        ApplicationDelegate.getInstance().getDomainUrl());
            }
        } else if ("callback".equals(type)) {
            // callback buttons are not handled here
        }
    }
}
