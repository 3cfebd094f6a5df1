/*
 * Binds an array of emojicons to grid cells inflated from emojicon_item, reusing each cell through
 * a ViewHolder kept in the view's tag. Two shared sentinel emojicons mark a blank cell and a
 * delete cell. For these the text is hidden, and only the delete sentinel shows the image view.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.sdk.R;

/**
 * Emojicon adapter
 */
class EmojiconAdapter extends ArrayAdapter<Emojicon> {
	
	/**
	 * Sentinels are matched with equals in getView, so any emojicon equal to one of them is drawn
	 * as a blank or delete cell rather than as text.
	 */
	public static Emojicon emptyEmojicon = new Emojicon("Emoji_empty");
	public static Emojicon deleteEmojicon = new Emojicon("Emoji_delete");

	public EmojiconAdapter(Context context, Emojicon[] emojicons) {
		super(context, R.layout.emojicon_item, emojicons);		
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// holder pattern
		if (v == null) {
			v = View.inflate(getContext(), R.layout.emojicon_item, null);
			holder = new ViewHolder();
			holder.emojiText = (EmojiconTextView) v.findViewById(R.id.emojicon_icon);
			holder.iconView = (ImageView) v.findViewById(R.id.iv_other);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Emojicon emojicon = getItem(position);
		// Blank cells use INVISIBLE rather than GONE so they still take up a grid slot; a normal
		// emoji sets the image to GONE so it does not occupy space.
		if (emojicon.equals(emptyEmojicon) || emojicon.equals(deleteEmojicon)) {
			holder.emojiText.setVisibility(View.INVISIBLE);
			holder.iconView.setVisibility(emojicon.equals(deleteEmojicon) ? View.VISIBLE
					: View.INVISIBLE);
		} else {
			holder.emojiText.setVisibility(View.VISIBLE);
			holder.emojiText.setText(emojicon.getEmoji());
			holder.iconView.setVisibility(View.GONE);
		}
		return v;
	}

	static class ViewHolder {
		
		EmojiconTextView emojiText;
		
		ImageView iconView;
	}
}
