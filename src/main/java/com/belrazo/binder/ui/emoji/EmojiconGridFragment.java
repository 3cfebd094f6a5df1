package com.belrazo.binder.ui.emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.R;

import java.util.Arrays;

/**
 * One page of the emoji picker: a grid of up to EmojiconsFragment.VALID_EMOJI_NUM emojis, filled
 * up with empty cells, and a delete cell last. A tap on an emoji goes to the activity or the
 * nearest parent fragment that is an OnEmojiconClickedListener (and to the recents); the delete
 * cell works as backspace, through the nearest OnEmojiconBackspaceClickedListener.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String ARG_TYPE = "emojicon_type";
    private static final String ARG_DATA = "emojicons";

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private EmojiconRecents recents;

    /** type names the page's kind for the host; data the page's emojis. */
    public static EmojiconGridFragment newInstance(int type, Emojicon[] data, EmojiconRecents recents) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putSerializable(ARG_DATA, data);
        fragment.setArguments(args);
        fragment.recents = recents;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicon_grid, container, false);
        GridView grid = (GridView) view.findViewById(R.id.Emoji_GridView);
        Object data = getArguments() != null ? getArguments().getSerializable(ARG_DATA) : null;
        Emojicon[] emojicons = data instanceof Emojicon[] ? (Emojicon[]) data : new Emojicon[0];
        Emojicon[] cells = Arrays.copyOf(emojicons, EmojiconsFragment.VALID_EMOJI_NUM + 1);
        for (int i = emojicons.length; i < EmojiconsFragment.VALID_EMOJI_NUM; i++) {
            cells[i] = EmojiconAdapter.emptyEmojicon;
        }
        cells[EmojiconsFragment.VALID_EMOJI_NUM] = EmojiconAdapter.deleteEmojicon;
        grid.setAdapter(new EmojiconAdapter(view.getContext(), cells));
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
        if (EmojiconAdapter.emptyEmojicon.equals(emojicon)) {
            return;
        }
        if (EmojiconAdapter.deleteEmojicon.equals(emojicon)) {
            EmojiconsFragment.OnEmojiconBackspaceClickedListener backspace =
                    find(EmojiconsFragment.OnEmojiconBackspaceClickedListener.class);
            if (backspace != null) {
                backspace.onEmojiconBackspaceClicked(view);
            }
            return;
        }
        if (recents == null) {
            recents = find(EmojiconRecents.class);
        }
        if (recents != null) {
            recents.addRecentEmoji(view.getContext(), emojicon);
        }
        OnEmojiconClickedListener listener = find(OnEmojiconClickedListener.class);
        if (listener != null) {
            listener.onEmojiconClicked(emojicon);
        }
    }

    /** The activity if it is one, else the nearest parent fragment that is. */
    private <T> T find(Class<T> kind) {
        if (kind.isInstance(getActivity())) {
            return kind.cast(getActivity());
        }
        for (Fragment f = getParentFragment(); f != null; f = f.getParentFragment()) {
            if (kind.isInstance(f)) {
                return kind.cast(f);
            }
        }
        return null;
    }
}
