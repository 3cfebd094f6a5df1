/*
 * Shows one flow's thread and passes the user's actions on to the presenter. onCreate reads the
 * flow from the arguments, looks up the binder's chat config, and creates and initializes the
 * presenter. onViewCreated then builds the header holder, the adapter, the input box and the
 * file-share helper before it hands this view to the presenter. The presenter answers through
 * FlowDetailsView: onFlowDataReady stores the flow and its item, binds the header and only then
 * attaches the adapter, while the notify methods change feeds in place. Writing needs both the
 * role flag and the presenter's own check, and that decides the input box, the to-do switch and
 * the header. onDestroy stops playback and cleans up the helpers and then the presenter.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.todo.TodoAttachmentsFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The thread of one item (a flow): the item on top, shown by the header holder the subclass makes,
 * its replies and changes below, and the input box to reply with text, voice or files. The flow
 * comes as "BinderFlowVO" in the arguments. The subclass supplies
 * the presenter for its kind of item.
 *
 * @param <P> the presenter
 * @param <T> the item the flow is about
 * @param <H> the holder that shows it
 */
public abstract class AbsFlowDetailsFragment<P extends AbsFlowDetailsPresenter, T extends EntityBase,
        H extends BaseFlowDetailsViewHolder>
        extends MvpFragment<P> implements FlowDetailsView, BaseFlowDetailsViewHolder.OnItemClickListener,
        FlowItemsViewHolder.OnFlowItemListener, InputBoxHelper.OnInputBoxListener,
        FlowShareFileHelper.OnShareFileCallback, FlowShareFileHelper.OnFileSelectorListener,
        SimpleBarConfigurationFactory {
    private static final String TAG = "AbsFlowDetailsFragment";
    /**
     * The request code of the assignee picker; every result is also forwarded to the share helper,
     * so on a result with this code both would act.
     */
    private static final int REQUEST_SELECT_ASSIGNEE = 100;

    protected RecyclerView mRecyclerView;
    protected View mInputLayout;
    protected InputBoxHelper mInputBoxHelper;
    protected TextView mTodoTv;
    protected CompoundButton mTodoSwitch;
    /**
     * The item on top, cast from the flow's base object in onFlowDataReady; it is null until the
     * presenter reports the flow, and the context menu waits for it.
     */
    protected T mBaseObject;
    /**
     * The flow as the presenter last reported it; while it is null, the action handlers return
     * early or fall back to 0.
     */
    protected BinderFlow mBinderFlow;
    /**
     * Set only when a ChatControllerImpl is registered for the flow's binder; otherwise it stays
     * null.
     */
    protected ChatConfig mChatConfig;
    protected H mHeaderHolder;
    protected FlowDetailsAdapter mAdapter;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private FlowShareFileHelper shareFileHelper;
    private VoiceFeedHelper voiceFeedHelper;
    /** No caller opens a thread read-only: "is_view" is the chat's Reply and show-keyboard flag. */
    private boolean readOnly;
    /**
     * The role flag, changed only by updateViewsAfterRoleChange; canWrite() also needs the
     * presenter to agree.
     */
    private boolean canWrite = true;

    /** A new presenter for this kind of item. */
    protected abstract P getPresenter();

    /** The holder of the item on top, or null for none. */
    protected abstract H createHeaderViewHolder();

    /** Removes the item the thread is about, without asking. */
    protected abstract void deleteBaseObjQuietly();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        // The flow is read from the arguments here and the presenter is set up with it, which may
        // be null, before any view exists.
        super.onCreate(savedInstanceState);
        BinderFlow flow = getFlow();
        // Made before the view, so the header holder and the input box built in onViewCreated
        // share this one adapter and the people loaded into it.
        mentionedPeopleAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());
        if (flow != null) {
            // The controller is looked up by the flow's binder id and the chat kind; anything else
            // leaves mChatConfig null.
            Object controller = ActionListenerManager.getInstance().getObject(flow.getBinderId(), ChatControllerImpl.KIND);
            if (controller instanceof ChatControllerImpl) {
                mChatConfig = ((ChatControllerImpl) controller).getChatConfig();
            }
        }
        // getPresenter is called once per onCreate and must return a new presenter.
        mPresenter = getPresenter();
        mPresenter.initialize(flow);
    }

    /** The flow from the arguments, or null. */
    protected BinderFlow getFlow() {
        Bundle args = getArguments();
        // A missing bundle or a missing "BinderFlowVO" entry gives null rather than a failed
        // unwrap.
        if (args == null || args.getParcelable("BinderFlowVO") == null) {
            return null;
        }
        // Unwrapped again on each call, so this is the flow from the arguments, not the
        // presenter's latest mBinderFlow.
        BinderFlowVO vo = Parcels.unwrap(args.getParcelable("BinderFlowVO"));
        return vo == null ? null : vo.toBinderFlow();
    }

    /** The feed that posted the item the thread is about, or null. */
    protected BinderFeed getOriginalFeed() {
        BinderFlow flow = getFlow();
        // Only a comment or a to-do has a source feed; any other base object, or no flow, gives
        // null, and updateFlowComment then saves nothing.
        EntityBase base = flow == null ? null : flow.getBaseObject();
        if (base instanceof BinderComment) {
            return ((BinderComment) base).getFeed();
        }
        if (base instanceof BinderTodo) {
            return ((BinderTodo) base).getOriginalFeed();
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flow_details, container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // The holder must exist before the adapter, which takes it in its constructor; when it is
        // null, updateHeaderView sends no notification.
        mHeaderHolder = createHeaderViewHolder();
        if (mHeaderHolder != null) {
            mHeaderHolder.setActivity(getActivity());
            mHeaderHolder.setMentionedPeopleAdapter(mentionedPeopleAdapter);
        }
        // The adapter is created here but is set on the list only in onFlowDataReady.
        mAdapter = new FlowDetailsAdapter(mHeaderHolder, this, readOnly);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Long presses on the list rows reach onCreateContextMenu, which hands over to the
        // subclass hook.
        registerForContextMenu(mRecyclerView);
        initActionViews(view);
        mInputLayout = view.findViewById(R.id.layout_input);
        // Only a layout with an input area gets an InputBoxHelper; every later use checks for
        // null.
        if (mInputLayout != null) {
            mInputBoxHelper = InputBoxHelper.Builder().init(getActivity(), mInputLayout)
                    .setListener(this)
                    .setMentionedPeopleAdapter(mentionedPeopleAdapter);
        }
        // This fragment is passed in as the host and as both of the helper's callbacks;
        // mPermissionHelper comes from the base fragment.
        shareFileHelper = new FlowShareFileHelper(this, mPermissionHelper, this, this);
        BinderFlow flow = getFlow();
        if (flow != null) {
            shareFileHelper.setBinderId(flow.getBinderId());
        }
        // updateInputBox reads the presenter as initialize left it; onViewCreate runs last, so
        // presenter callbacks find every view in place.
        updateInputBox();
        mPresenter.onViewCreate(this);
    }

    /** Finds the to-do views above the list. */
    protected void initActionViews(View view) {
        mTodoTv = view.findViewById(R.id.tv_todo);
        mTodoSwitch = view.findViewById(R.id.btn_todo_switch);
        if (mTodoSwitch != null) {
            mTodoSwitch.setOnCheckedChangeListener((button, checked) -> {
                // setChecked in checkTodoSwitch also fires this listener; isPressed tells a real
                // tap apart, so showing the state never sends a make or close to-do again.
                if (button.isPressed()) {
                    makeTodo(checked);
                }
            });
        }
    }

    /** Shows whether the thread is a to-do. */
    protected void checkTodoSwitch() {
        if (mTodoSwitch != null && mBinderFlow != null) {
            // The switch shows the flow's to-do flag and is disabled, not hidden, for a user who
            // cannot write.
            mTodoSwitch.setChecked(mBinderFlow.hasTodoFlag());
            mTodoSwitch.setEnabled(canWrite());
        }
    }

    /** Shows the input box when replies may be written. */
    protected void updateInputBox() {
        if (mInputLayout != null) {
            // GONE rather than INVISIBLE, so the list takes the freed space when no reply may be
            // written.
            mInputLayout.setVisibility(!readOnly && canWrite() ? View.VISIBLE : View.GONE);
        }
        if (mInputBoxHelper != null) {
            // The add-file button follows the presenter's hasAddFile, while the voice button is
            // turned on whenever the box exists.
            mInputBoxHelper.setAddButtonEnable(mPresenter.hasAddFile());
            mInputBoxHelper.setVoiceButtonEnable(true);
        }
    }

    /** Adds the entries of the item's context menu; none here. */
    protected void onCreateBaseObjectContextMenu(ContextMenu contextMenu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v,
            @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The subclass entries are added only once the item is known, that is after
        // onFlowDataReady.
        if (mBaseObject != null && !readOnly) {
            onCreateBaseObjectContextMenu(menu, v, menuInfo);
        }
    }

    /** Stops what the thread plays. */
    public void tryToStopMediaPlayer() {
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }
    }

    public boolean canWrite() {
        // False before the presenter is set, after a role change to no write, or when the
        // presenter itself refuses.
        return canWrite && mPresenter != null && mPresenter.canWrite();
    }

    /** The ids of the people the text mentions. */
    protected List<String> getMentionedUserIds(String text) {
        // Names are matched against the mention adapter's original values, which
        // reloadBinderMembers and reloadBots fill.
        return MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues());
    }

    public MentionedPeopleAdapter getMentionedPeopleAdapter() {
        return mentionedPeopleAdapter;
    }

    /** Makes the thread a to-do (named after the item's text), or no longer one. */
    protected void makeTodo(boolean todo) {
        if (todo) {
            // The to-do takes the flow's name, and the people mentioned in it; with no flow yet,
            // null goes to both calls.
            String name = mBinderFlow != null ? mBinderFlow.getName() : null;
            mPresenter.makeTodo(name, getMentionedUserIds(name));
        } else {
            mPresenter.closeTodo();
        }
    }

    /** The header's thumbnail (a file's or a page's thread): the item opens in the page viewer. */
    public void onThumbnailClick(View v, BinderFlow flow, T baseObject) {
        // The viewer gets a new BinderObject built from the flow's binder id alone.
        Navigator.navigateToPageView(getActivity(), new BinderObject(flow.getBinderId()), baseObject);
    }

    /** The header's to-do switch (a file's or a page's thread): a touch, not the header bound from the flow, makes the thread a to-do or not. */
    public void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            makeTodo(isChecked);
        }
    }

    /** Saves an edited reply of the thread (the feed selected for editing). */
    public void updateFlowComment(String text) {
        // The feed comes from the arguments' flow; for an item that is neither a comment nor a
        // to-do, the edit is dropped.
        BinderFeed feed = getOriginalFeed();
        if (feed != null) {
            mPresenter.updateCommentOffline(feed, text, getMentionedUserIds(text));
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Details);
                actionBar.showLeftButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns its choice wrapped as the "vo" extra; a BinderMemberVO or
        // TeamMemberVO is converted, and anything else, or no data, assigns null.
        if (requestCode == REQUEST_SELECT_ASSIGNEE && resultCode == Activity.RESULT_OK) {
            Object chosen = data == null ? null : Parcels.unwrap(data.getParcelableExtra("vo"));
            mPresenter.assignTo(chosen instanceof BinderMemberVO ? ((BinderMemberVO) chosen).toBinderMember()
                    : chosen instanceof TeamMemberVO ? ((TeamMemberVO) chosen).toTeamMember() : null);
        }
        if (shareFileHelper != null) {
            // Every result, the assignee result included, also goes to the share helper.
            shareFileHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Playback and the input box stop first, then the helpers and the presenter;
        // super.onDestroy runs last.
        tryToStopMediaPlayer();
        if (mInputBoxHelper != null) {
            mInputBoxHelper.stop();
        }
        if (shareFileHelper != null) {
            shareFileHelper.cleanup();
        }
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        super.onDestroy();
    }

    // ---- FlowDetailsView ----

    @Override
    @SuppressWarnings("unchecked")
    public void onFlowDataReady(BinderFlow flow) {
        // The presenter may call this again for the same thread; each call stores the flow anew
        // and rebinds the header.
        mBinderFlow = flow;
        // Unchecked cast: the subclass's T must match the flow's base object, or a later use of
        // mBaseObject throws ClassCastException.
        mBaseObject = (T) flow.getBaseObject();
        if (mHeaderHolder != null) {
            mHeaderHolder.setFlow(flow);
            mHeaderHolder.setBaseObject(mBaseObject);
            // The header gets canWrite() as it is now; updateViewsAfterRoleChange tells it about
            // later changes.
            mHeaderHolder.setCanWrite(canWrite());
        }
        // The null check means the adapter is attached only on the first call.
        if (mRecyclerView != null && mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter); // the header binds its base object: the list shows once the flow is read
        }
        checkTodoSwitch();
        updateHeaderView();
    }

    @Override
    public void setListData(List<BinderFeed> feeds) {
        if (mAdapter != null) {
            mAdapter.setFeeds(feeds);
        }
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds) {
        if (mAdapter != null) {
            mAdapter.addFeeds(feeds);
            // Scrolls to the last row after the additions, so the end of the thread is shown.
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        if (mAdapter != null) {
            mAdapter.updateFeeds(feeds);
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        if (mAdapter != null) {
            mAdapter.removeFeeds(feeds);
        }
    }

    @Override
    public void updateHeaderView() {
        if (mAdapter != null && mHeaderHolder != null) {
            // With a payload the one header view is rebound in place; a change animation would ask
            // the adapter for a second header holder, and it has only the one.
            mAdapter.notifyItemChanged(0, "header");
        }
    }

    @Override
    public void notifyBaseObjectUpdate() {
        checkTodoSwitch();
        updateHeaderView();
    }

    @Override
    public void notifyBaseObjectDelete() {
        // The item is gone, so the adaptive UI closes at once; a deleted binder, by contrast, asks
        // first.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void notifyChecklistUpdate() {
        updateHeaderView();
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
    }

    @Override
    public void updateOwnerCapTags() {
        updateInputBox();
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        // Stored before checkTodoSwitch and updateInputBox, which read it through canWrite().
        this.canWrite = canWrite;
        if (mHeaderHolder != null) {
            mHeaderHolder.updateViewsAfterRoleChange(canWrite);
        }
        checkTodoSwitch();
        updateInputBox();
    }

    @Override
    public void showBinderDeletedAlert() {
        if (getActivity() == null) {
            return;
        }
        // Not cancelable, so back and outside taps do nothing; OK is the only way out, and it
        // closes the UI.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.This_conversation_has_been_deleted)
                .setPositiveButton(R.string.OK, (dialog, which) -> UIDevice.destroyAdaptiveUI(getActivity()))
                .setCancelable(false)
                .show();
    }

    private AlertDialog largeFileDialog;

    @Override
    public void showLargerFileUploadAlert() {
        if (getActivity() != null) {
            // The reference is kept so dismissLargerFileAlertDialog can close this dialog later.
            largeFileDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.Uploading_a_large_file_may_take_a_while)
                    .setPositiveButton(R.string.OK, null)
                    .show();
        }
    }

    @Override
    public void dismissLargerFileAlertDialog() {
        // Does nothing when no dialog is held; clearing the field makes a second call do nothing
        // too.
        if (largeFileDialog != null) {
            largeFileDialog.dismiss();
            largeFileDialog = null;
        }
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String message) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.Upload_failed)
                    .setMessage(message)
                    .setPositiveButton(R.string.OK, null)
                    .show();
        }
    }

    @Override
    public void onWhiteboardCreatedSuccess(BinderFile file) {
        Log.i(TAG, "onWhiteboardCreatedSuccess: {}", file);
    }

    /** Opens the page a bot's account-link button leads to. */
    public void navigateToBotAutoLink(String url) {
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    // ---- the item's actions (header) ----

    @Override
    public void onBinderClick(View view) {
    }

    @Override
    public void onDeleteAttachment(EntityBase object) {
        // Only a FlowReference can be deleted here; any other entity is ignored.
        if (object instanceof FlowReference) {
            mPresenter.deleteFlowAttachment((FlowReference) object);
        }
    }

    /** Opens the flow's attachments list (TodoAttachmentsFragment). */
    @Override
    public void onAttachmentItemClick() {
        // Needs the flow; the attachments screen gets a copied VO under "arg_base_object".
        if (mBinderFlow == null) {
            return;
        }
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(mBinderFlow);
        Bundle args = new Bundle();
        args.putParcelable("arg_base_object", Parcels.wrap(flowVO));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER), TodoAttachmentsFragment.class.getName(),
                args, TodoAttachmentsFragment.TAG);
    }

    @Override
    public void onCompleteTodo(boolean completed) {
        mPresenter.completeTodo(completed);
    }

    @Override
    public void onSetPriority() {
        if (mBinderFlow != null) {
            // Toggles the flag: a marked flow becomes unmarked, and an unmarked one becomes
            // marked.
            mPresenter.flagTodo(!mBinderFlow.isMarked());
        }
    }

    @Override
    public void onSetDueDate() {
        // 0 stands for no date yet, and pickDate then starts from now.
        pickDate(mBinderFlow == null ? 0 : mBinderFlow.getDueDate(), true);
    }

    @Override
    public void onSetReminderDate() {
        pickDate(mBinderFlow == null ? 0 : mBinderFlow.getReminderTime(), false);
    }

    private void pickDate(long current, final boolean dueDate) {
        // Starts at the set date when current > 0, else at now; set(year, month, day) replaces
        // only the date, so the time is kept, e.g. a due date set at 15:30 stays at 15:30 on the
        // newly picked day.
        final Calendar calendar = Calendar.getInstance();
        if (current > 0) {
            calendar.setTimeInMillis(current);
        }
        com.belrazo.binder.ui.flow.todo.TodoDatePickerDialog dialog = new com.belrazo.binder.ui.flow.todo.TodoDatePickerDialog();
        dialog.initialize((picker, year, month, day) -> {
            calendar.set(year, month, day);
            if (dueDate) {
                mPresenter.setDueDate(calendar.getTimeInMillis());
            } else {
                mPresenter.setRemindMe(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days before today cannot be picked.
        dialog.setMinDate(Calendar.getInstance());
        // A separate tag for each kind of date.
        dialog.show(getChildFragmentManager(), dueDate ? "due_date" : "reminder");
    }

    /** The assignee is picked among the members (SelectAssigneeFragment), which returns the one chosen. */
    @Override
    public void onSetAssignee() {
        if (mBinderFlow == null) {
            return;
        }
        Bundle args = new Bundle();
        // The picker needs only the binder id; its choice comes back in onActivityResult under
        // REQUEST_SELECT_ASSIGNEE.
        args.putString("binder_id", mBinderFlow.getBinderId());
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_SELECT_ASSIGNEE, Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                SelectAssigneeFragment.class.getName(), args);
    }

    @Override
    public void onMakeTodo(String todoName) {
        mPresenter.makeTodo(todoName, getMentionedUserIds(todoName));
    }

    @Override
    public void onCloseTodo() {
        mPresenter.closeTodo();
    }

    @Override
    public void onUpdateTodoName(String todoName) {
        mPresenter.updateTodoName(todoName, getMentionedUserIds(todoName));
    }

    @Override
    public void onUpdateTodoDes(String des) {
        mPresenter.updateTodoDes(des);
    }

    @Override
    public void onChecklistClick() {
        if (mBinderFlow == null) {
            return;
        }
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(mBinderFlow);
        Bundle args = new Bundle();
        args.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        // The checklist can be edited only if the user can write at the moment it opens.
        args.putBoolean("editable", canWrite());
        FlowChecklistFragment fragment = new FlowChecklistFragment();
        // Made the target fragment, so the checklist fragment can reach this one.
        fragment.setTargetFragment(this, 0);
        UIDevice.pushFragment(getActivity(), fragment, args, true, FlowChecklistFragment.TAG);
    }

    // ---- the activities ----

    @Override
    public void onAudioCommentClick(View v, DecoratedFeed data) {
        Log.i(TAG, "onAudioCommentClick: {}", data);
        // The voice helper is made on the first play and reused afterwards; tryToStopMediaPlayer
        // stops it.
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(new VoiceFeedHelper.OnVoiceCommentListener() {
                @Override
                public void onPlayStateChanged(DecoratedFeed feed) {
                    // The whole list is redrawn each time a feed's play state changes.
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPlayCompleted(DecoratedFeed feed) {
                }
            });
        }
        voiceFeedHelper.play(data);
    }

    @Override
    public void onAttachmentClick(View v, DecoratedFeed data) {
        EntityBase entity = data == null ? null : data.getEntity();
        // Needs both an entity and the flow; when PagerActivity gives no intent, nothing opens.
        if (entity != null && mBinderFlow != null) {
            Intent intent = PagerActivity.getStartIntent(getActivity(), new BinderObject(mBinderFlow.getBinderId()),
                    mBinderFlow, entity);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    // ---- the input box ----

    @Override
    public void onAddButtonClicked(View addButton) {
        if (mBinderFlow != null) {
            // The selector opens for the flow's binder; its shown and hidden callbacks keep the
            // add button's checked state in step.
            shareFileHelper.showFileSelector(getChildFragmentManager(), mBinderFlow.getBinderId());
        }
    }

    @Override
    public void onCreateAudioFeed(String filePath) {
        mPresenter.createAudioFeed(filePath);
    }

    @Override
    public void onStartRecording() {
        // Any voice reply that is playing stops before recording starts.
        tryToStopMediaPlayer();
    }

    @Override
    public void onStopRecording() {
    }

    @Override
    public void onSendText(String text) {
        mPresenter.sendTextMessage(text, getMentionedUserIds(text));
    }

    @Override
    public void onSendVoice(String uri, long duration) {
        mPresenter.sendVoiceMessage(uri, duration, null);
    }

    @Override
    public void onDiscardRecording() {
        mPresenter.resetAudioFeed();
    }

    @Override
    public void hideBottomPanel() {
        shareFileHelper.hideFileSelector();
    }

    @Override
    public boolean onCheckAudioRecordPermission() {
        return true;
    }

    @Override
    public void onFileSelectorHidden() {
        if (mInputBoxHelper != null) {
            // Unchecks the add button when the file selector closes.
            mInputBoxHelper.setAddButtonChecked(false);
        }
    }

    @Override
    public void onFileSelectorShown() {
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setAddButtonChecked(true);
        }
    }

    // ---- files added to the thread ----

    @Override
    public void onCopyBinderFiles(String toBinderId, List<BinderFile> binderFileList) {
        mPresenter.copyBinderFiles(toBinderId, binderFileList);
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> bitInfoList) {
        mPresenter.createImageFiles(bitInfoList);
    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo videoInfo) {
        mPresenter.createVideoFile(videoInfo);
    }

    @Override
    public void createGeoLocation(ImageProcessor.BitmapInfo info, String fileName) {
        mPresenter.createLocationFile(info, fileName);
    }

    @Override
    public void createUrlFile(String url, String fileName) {
        mPresenter.createUrlFile(url, fileName);
    }

    @Override
    public void createWebNote(String filepath, String fileName) {
        mPresenter.createWebFile(filepath, fileName, 0, 0, null);
    }

    @Override
    public void uploadFile(BinderFolder binderFolder, List<String> filepaths) {
        mPresenter.uploadFiles(binderFolder, filepaths);
    }

    @Override
    public void createRemoteDesktopFile(XeAgent agent, Entry endpoint) {
        mPresenter.importAgentFiles(agent, endpoint);
    }

    @Override
    public void uploadFileFromUri(BinderFolder binderFolder, List<Uri> uriList, boolean isPhoto) {
        mPresenter.uploadFilesFromUri(binderFolder, uriList, false);
    }

    @Override
    public void createWhiteboardFile() {
        mPresenter.createWhiteboardFile(0, 0, getString(R.string.Whiteboard));
    }

    // A page's or file's thread (the Page/FileFlowDetailsView callbacks): sharing gives the public link, a download opens it.
    private void shareLink(String url) {
        // Shares the link as plain text through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, getString(R.string.Share)));
    }

    private void showFailure(String message) {
        // Failures are shown as a long toast with the server's message.
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String viewUrl, String pictureUrl, String downloadUrl) {
        // Only the view URL is shared; the picture and download URLs are not used.
        shareLink(viewUrl);
    }

    public void onPagePublicViewUrlRequestFailed(int errorCode, String message) {
        showFailure(message);
    }

    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String viewUrl, String pictureUrl, String downloadUrl) {
        shareLink(viewUrl);
    }

    public void onResourcePublicViewUrlRequestFailed(int errorCode, String message) {
        showFailure(message);
    }

    public void onRequestDownloadUrlSuccess(String url, String fileName) {
        // The download URL is opened by whatever app handles it; the file name is not used here.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void onRequestDownloadUrlFailed(int errorCode, String message) {
        showFailure(message);
    }
}
