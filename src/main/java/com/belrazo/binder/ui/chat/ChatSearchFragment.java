/*
 * Loads up to MAX_FEEDS feeds once, in onViewCreated, and keeps those with non-empty comment text
 * in allFeeds, newest first. Every text change then re-filters that list in memory, so typing
 * never starts a new request. The views are built in code in onCreateView, before the load starts.
 * filter both refills the adapter and toggles the empty label. The interactor lives from
 * onViewCreated until onDestroyView cleans it up.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A search in one conversation's messages: the text messages whose text holds what is typed,
 * newest first. A tap on a result goes to the OnFeedSelectedListener (the parent fragment or the
 * activity, when either implements it).
 *
 * <p>Argument: ARG_BINDER_ID, the conversation's binder id.
 */
public class ChatSearchFragment extends Fragment {
    /**
     * Key written by newInstance and read in onViewCreated.
     */
    public static final String ARG_BINDER_ID = "binder_id";
    /** How many of the latest messages are searched. */
    static final int MAX_FEEDS = 1000;

    /** Told which message was picked. */
    public interface OnFeedSelectedListener {
        void onFeedSelected(BinderFeed feed);
    }

    /**
     * The full sorted set of searchable feeds; filter never changes it and only copies matches
     * into the adapter.
     */
    private final List<BinderFeed> allFeeds = new ArrayList<>();
    private BinderFeedsInteractor interactor;
    private ArrayAdapter<BinderFeed> adapter;
    private EditText searchView;
    private TextView emptyView;
    /**
     * When set, this takes precedence over the parent fragment and the activity in the click
     * handler.
     */
    private OnFeedSelectedListener listener;

    public static ChatSearchFragment newInstance(String binderId) {
        ChatSearchFragment f = new ChatSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BINDER_ID, binderId);
        f.setArguments(args);
        return f;
    }

    public void setOnFeedSelectedListener(OnFeedSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels, used only as the empty label's padding.
        int pad = UIDevice.dip2px(inflater.getContext(), 12);
        searchView = new EditText(inflater.getContext());
        searchView.setSingleLine(true);
        searchView.setHint(android.R.string.search_go);
        root.addView(searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView = new TextView(inflater.getContext());
        emptyView.setPadding(pad, pad, pad, pad);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);
        ListView list = new ListView(inflater.getContext());
        // Height 0 with weight 1 lets the list take all the space left below the field and the
        // label.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // simple_list_item_2 gives two lines. Passing text1 as the field id makes super.getView
        // put feed.toString() there, which getView then replaces with the message text.
        adapter = new ArrayAdapter<BinderFeed>(inflater.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<BinderFeed>()) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                BinderFeed feed = getItem(position);
                TextView text1 = v.findViewById(android.R.id.text1);
                TextView text2 = v.findViewById(android.R.id.text2);
                text1.setText(textOf(feed));
                // A relative span such as "5 minutes ago", computed from the created time in
                // milliseconds against now.
                text2.setText(BinderFeedUtil.getActorName(feed) + "  "
                        + DateUtils.getRelativeTimeSpanString(feed.getCreatedTime()));
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BinderFeed feed = adapter.getItem(position);
                OnFeedSelectedListener l = listener;
                // Lookup order is the explicit listener, then the parent fragment, then the
                // activity; the first one found wins, and with none the tap is ignored.
                if (l == null && getParentFragment() instanceof OnFeedSelectedListener) {
                    l = (OnFeedSelectedListener) getParentFragment();
                }
                if (l == null && getActivity() instanceof OnFeedSelectedListener) {
                    l = (OnFeedSelectedListener) getActivity();
                }
                if (l != null && feed != null) {
                    l.onFeedSelected(feed);
                }
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, so each keystroke re-runs filter over allFeeds.
                filter(s.toString());
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String binderId = getArguments() != null ? getArguments().getString(ARG_BINDER_ID) : null;
        // Without a binder id nothing loads and the keyboard is not shown; any query then finds
        // nothing in the empty allFeeds and shows "No results".
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        interactor = new BinderFeedsInteractorImpl();
        interactor.init(new BinderObject(binderId), null);
        interactor.retrieveFeeds(null, MAX_FEEDS, 0, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> feeds) {
                allFeeds.clear();
                if (feeds != null) {
                    for (BinderFeed f : feeds) {
                        // textOf returns null for feeds without a comment, and isEmpty drops both
                        // null and empty text, so only text messages are kept.
                        if (!TextUtils.isEmpty(textOf(f))) {
                            allFeeds.add(f);
                        }
                    }
                }
                // b is compared to a, so the order is newest first: created times 300, 100, 200
                // sort as 300, 200, 100.
                Collections.sort(allFeeds, (a, b) -> Long.compare(b.getCreatedTime(), a.getCreatedTime()));
                if (searchView != null) {
                    // Re-applies whatever was typed while the load was running, so early input is
                    // not lost.
                    filter(searchView.getText().toString());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (emptyView != null) {
                    // The error text shows even with nothing typed; the next filter call resets it
                    // to "No results" and hides it unless a query finds nothing.
                    emptyView.setText(message);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        UIDevice.showSoftKeyboard(getContext(), searchView);
    }

    /**
     * Only the comment text is searched and shown; feeds without a BinderComment yield null.
     */
    static String textOf(BinderFeed feed) {
        if (feed == null) {
            return null;
        }
        BinderComment c = feed.getBinderComment();
        return c != null ? c.getText() : null;
    }

    void filter(String query) {
        // The adapter is created in onCreateView, so calls before that do nothing.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        // Both sides are lower-cased with Locale.ROOT, so " Hello " matches "say hello there". An
        // empty query shows no rows rather than all of them.
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            for (BinderFeed f : allFeeds) {
                String text = textOf(f);
                if (text != null && text.toLowerCase(Locale.ROOT).contains(q)) {
                    adapter.add(f);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The label shows only when a non-empty query finds nothing; its text is set on every
        // call, overwriting any load error.
        emptyView.setVisibility(!q.isEmpty() && adapter.isEmpty() ? View.VISIBLE : View.GONE);
        emptyView.setText("No results");
    }

    @Override
    public void onDestroyView() {
        if (interactor != null) {
            // Cleared so that a recreated view builds a fresh interactor in onViewCreated.
            interactor.cleanup();
            interactor = null;
        }
        super.onDestroyView();
    }
}
