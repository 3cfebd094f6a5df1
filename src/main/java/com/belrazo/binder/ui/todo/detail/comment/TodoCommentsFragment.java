package com.belrazo.binder.ui.todo.detail.comment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TodoCommentsFragment extends TodoDetailSubFragment<TodoCommentsPresenter> implements
        SimpleBarConfigurationFactory, View.OnClickListener, TodoCommentsView,
        View.OnLongClickListener {
    private static final String TAG = TodoCommentsFragment.class.getSimpleName();
    /**
     * This Bundle key is read by shouldOpenKeyboard; when it is absent, the keyboard stays closed.
     */
    public static final String ARG_OPEN_KEYBOARD = "openKeyboard";

    private ListView listView;
    private TodoActivitiesAdapter activitiesAdapter;

    private EmojiconAutoMentionedTextView commentInput;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private View sendCommentLayout;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isBackStackFragment) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                // The left button is hidden and the right button is labelled Close.
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Close);
                actionBarView.setTitle(R.string.Activities);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /* if requested, open keyboard and focus on the comment input box */
        if (shouldOpenKeyboard()) {
            // This runs after onViewCreated has assigned commentInput, so the field is set by the
            // time it is focused.
            commentInput.requestFocus();
            AndroidUtils.showSoftKeyboard(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The mention adapter is created empty before any view exists. onViewCreated attaches it
        // to the input, and setMentionedMemberList fills it later.
        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());

        mPresenter = new TodoCommentsPresenterImpl();
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_task_comments, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {

        // This is reached only through comment containers, whose tag the adapter sets to the
        // BinderComment. Edit uses item id 1 and Delete uses id 2, and both are added only when
        // canModifyComment allows it. The long press is always consumed.
        PopupMenu menu = new PopupMenu(getContext(), v);
        final BinderComment comment = (BinderComment) v.getTag();
        if (canModifyComment(comment)) {
            menu.getMenu().add(Menu.NONE, 1, 0, R.string.Edit);
        }
        if (canModifyComment(comment)) {
            menu.getMenu().add(Menu.NONE, 2, 0, R.string.Delete);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                    builder.setTitle(R.string.Edit);

                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View commentEditView = inflater.inflate(R.layout.dialog_with_edit, null);
                    final EditText text = (EditText) commentEditView
                            .findViewById(R.id.editText);
                    // The edit box starts with the current text of the comment.
                    text.setText(comment.getText());
                    builder.setView(commentEditView);

                    // Done hides the keyboard and sends whatever text the box holds, even if it is
                    // unchanged, to the presenter.
                    builder.setPositiveButton(R.string.Done, (DialogInterface dialog, int which) -> {
                        UIDevice.hideSoftKeyboard(getActivity(), text);
                        String newText = text.getText().toString();
                        if (mPresenter != null) {
                            mPresenter.updateComment(comment, newText);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> {
                        UIDevice.hideSoftKeyboard(getActivity(), text);
                    });
                    Dialog dialog = builder.create();
                    // Asks for the keyboard to be visible as soon as the dialog opens. The
                    // dialog's window is available once create has run.
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                } else if (item.getItemId() == 2) {
                    if (mPresenter != null) {
                        // Delete goes straight to the presenter.
                        mPresenter.deleteComment(comment);
                    }
                }
                return true;
            }
        });
        menu.show();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The lock is taken in onResume and released here, so the pair stays balanced across
        // resume and pause.
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        AndroidUtils.lockScreenRotation(true, getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(null);

        List<BinderFeed> activities = new ArrayList<>();
        // The adapter starts empty, and rows arrive when the presenter calls showActivities. The
        // fragment passes itself as the long-click listener that comment rows use.
        activitiesAdapter = new TodoActivitiesAdapter(activities, getActivity(), this);
        listView.setAdapter(activitiesAdapter);

        final Button sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener((View v) -> {
            sendComment();
        });
        commentInput =
                (EmojiconAutoMentionedTextView) view.findViewById(R.id.edt_send_comment);
        commentInput.setAdapter(mentionedPeopleAdapter);
        commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                if (mentionedPeopleAdapter != null) {
                    // Each filter constraint typed in the input becomes the mention adapter's
                    // filter string.
                    mentionedPeopleAdapter.setFilterString(constraint.toString());
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // Send is hidden whenever the input is empty. sendComment still checks for
                    // empty text itself.
                    sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendCommentLayout = view.findViewById(R.id.layout_send_comment);
        // Without write access, the send area is removed from the layout (GONE).
        sendCommentLayout.setVisibility(mCanWrite ? View.VISIBLE : View.GONE);

        // This must come last. The presenter calls back into setMentionedMemberList and
        // showActivities, which need the mention adapter and activitiesAdapter set above.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setMentionedMemberList(List<BinderMember> members) {
        // Notifications are turned off while the list is cleared and refilled, and then sent once
        // at the end. Null members are removed from the caller's own list. For input [user A, team
        // T with members self and B], the result is A, T, B.
        if (mentionedPeopleAdapter != null) {
            mentionedPeopleAdapter.setNotifyOnChange(false);
            mentionedPeopleAdapter.clear();
            if (members != null) {
                Iterator<BinderMember> it = members.iterator();
                while (it.hasNext()) {
                    BinderMember member = it.next();
                    if (member == null) {
                        it.remove();
                        continue;
                    }
                    // Put the team in the middle of the users
                    if (member.isTeam()) {
                        mentionedPeopleAdapter.add(member);

                        UserTeam t = member.getTeam();
                        if (t != null) {
                            List<TeamMember> teamMembers = t.getMembers();
                            if (teamMembers != null) {
                                Iterator<TeamMember> iter = teamMembers.iterator();
                                while (iter.hasNext()) {
                                    TeamMember teamMember = iter.next();
                                    if (teamMember != null && !teamMember.isMyself())
                                        mentionedPeopleAdapter.add(teamMember);
                                }
                            }
                        }
                    } else if (!member.isMyself()) {
                        mentionedPeopleAdapter.add(member);
                    }
                }
            }
            mentionedPeopleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showActivities(List<BinderFeed> activities) {
        // resetWith copies the list before sorting it, so the presenter's list keeps its order.
        activitiesAdapter.resetWith(activities);
    }

    private boolean shouldOpenKeyboard() {
        // getArguments is null when the fragment was created without a bundle.
        if (super.getArguments() == null)
            return false;

        return super.getArguments().getBoolean(ARG_OPEN_KEYBOARD, false);
    }

    private void sendComment() {
        if (commentInput == null) {
            return;
        }
        String comment = commentInput.getText().toString();
        if (!comment.isEmpty() && mBinderTodo != null) {
            mPresenter.createComment(comment);
            commentInput.setText("");
            UIDevice.hideSoftKeyboard(commentInput.getContext(), commentInput);
        }
    }

    private boolean canModifyComment(BinderComment comment) {
        // Returns true only for the current user's own comment created no more than 1,800,000 ms
        // (30 minutes) ago. For example, one created 10 minutes ago gives 600,000 ≤ 1,800,000 and
        // is allowed. A null comment gives false.
        if (comment == null) {
            return false;
        }
        if (TextUtils.equals(comment.getCommenter().getUserId(),
                SdkFactory.getBinderSdk().getUserId())
                && System.currentTimeMillis() - comment.getCreatedTime() <= (30 * 60000)) {
            return true;
        }
        return false;
    }
}
