package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoCreationFragment extends MvpFragment<TodoCreationPresenter> implements TodoCreationView {
    public static final String TAG = "TodoCreationFragment";

    /**
     * Built from the "UserBinderVO" argument; the fragment cannot start without that argument.
     */
    private UserBinder userBinder;
    private ImageView sortImageView;
    private AutoMentionedTextView inputTextView;
    private BrandingImageButton sendButton;

    /**
     * Holds the mention candidates, filled later from presenter callbacks; its original values are
     * used at send time to turn mentions in the text into user ids.
     */
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    /**
     * Read only once, in onViewCreated, so setIvSortOnClickListener has to be called before the
     * view is created; a later call does not reach the sort icon.
     */
    private View.OnClickListener sortClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parcels.unwrap turns the parcelable back into a UserBinderVO, which is converted to the
        // UserBinder used by the presenter.
        userBinder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder();
        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());

        mPresenter = new TodoCreationPresenterImpl();
        // initialize must run before onViewCreate, because the presenter creates its interactors
        // there and uses them when the view attaches.
        mPresenter.initialize(userBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup rootLayout = (ViewGroup) view.findViewById(R.id.layout_todo_creation_root);

        sortImageView = (ImageView) view.findViewById(R.id.iv_sort);

        inputTextView = (AutoMentionedTextView) view.findViewById(R.id.et_input);
        inputTextView.setAdapter(mentionedPeopleAdapter);

        inputTextView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence keyword) {
                if (mentionedPeopleAdapter != null) {
                    // Each keyword the text view extracts after a mention trigger narrows the
                    // adapter's suggestion list.
                    mentionedPeopleAdapter.setFilterString(keyword.toString());
                }
            }
        });

        sendButton = (BrandingImageButton) view.findViewById(R.id.btn_send);

        sortImageView.setOnClickListener(sortClickListener);

        inputTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // Keeps the send button hidden while the box is empty and shows it once any
                    // character is typed. updateViews can also set its visibility when permissions
                    // change.
                    sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is checked twice: once raw, then trimmed, so whitespace-only input such
                // as "   " is dropped and nothing is sent.
                if (!TextUtils.isEmpty(inputTextView.getText())) {
                    String input = inputTextView.getText().toString().trim();
                    if (!TextUtils.isEmpty(input)) {
                        // Mentioned ids are looked up against the full, unfiltered member and bot
                        // list, not the currently filtered suggestions.
                        mPresenter.addTodo(input, MentionedPeopleUtil.getMentionedUserIds(input, mentionedPeopleAdapter.getOriginalValues()));
                        clearInput();
                    }
                }
            }
        });

        // Attaches this view last, after every listener is set, so presenter callbacks find the
        // widgets ready.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
    }

    public void setIvSortOnClickListener(View.OnClickListener listener) {
        this.sortClickListener = listener;
    }

    @Override
    public void updateViews() {
        // With no presenter, or while the binder has not granted write access, both the input and
        // the send button are hidden.
        final boolean canWrite = mPresenter != null && mPresenter.canWrite();
        inputTextView.setVisibility(canWrite ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(canWrite ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateViewsAfterRoleChange() {
        updateViews();
    }

    /**
     * Runs after each successful submit call; the send button hides itself through the text
     * watcher once the text becomes empty.
     */
    private void clearInput() {
        inputTextView.setText("");
        AndroidUtils.hideSoftKeyboard(getContext(), inputTextView);
    }
}
