/*
 * Lists call log items as CallHistoryViewHolder rows, each built from the comhist_list_item layout
 * and given this adapter. Rows read shared state through the adapter: a string parameter map, a
 * position-to-id selection map, the audio player, the route menu and the selectable and editable
 * flags. removeItem shifts the player's selected position and deletes the item from
 * CallLogRepository after a short delay on the main thread.
 */
package app.calllog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ui.CallHistoryViewModel;
import app.history.sync.CallLogRepository;
import app.ui.binding.MediaPlayerBinding;
import app.voip.ui.AudioRouteMenu;

import com.evrizo.mobile.android.AudioPlayerManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

import app.diversion.ui.CallHistoryFragment;
import app.diversion.ui.StateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HistoryAdapter extends RecyclerView.Adapter<CallHistoryViewHolder> {

	private Context context;
	private ArrayList<CallLogItem> items;
	private boolean selectable;
	private RecyclerView recyclerView;
	private CallHistoryViewModel presenter;
	private StateCallback actionHandler;
	/**
	 * Keys are adapter positions and values are item ids; lookups go by value, so an item counts
	 * as selected by its id.
	 */
	HashMap<Integer, Object> selectedItems = new HashMap<>();
	private CallLogItem pendingItem = null;
	private boolean removalPending = false;
	private HashMap<String, String> params;
	private AudioPlayerManager dataSource;
	private AudioRouteMenu listener;
	private boolean editable = true;
	private CallHistoryFragment.CallHistoryListener clickListener;

	public HistoryAdapter(ArrayList<CallLogItem> items, Context context, CallHistoryViewModel viewModel, StateCallback handler) {
		this.items = items;
		this.context = context;
		presenter = viewModel;
		actionHandler = handler;
	}

	private void commitRemoval() {
		// A non-empty call item id other than "0" is deleted through deleteItemWithCallId together
		// with the row id; otherwise only the row id is used.
		if(!TextUtils.isEmpty(pendingItem.getCallItemId()) && !"0".equals(pendingItem.getCallItemId())) {
			CallLogRepository.deleteItemWithCallId(context, pendingItem.getId(), pendingItem.getCallItemId());
		}
		else {
			CallLogRepository.deleteItem(context, pendingItem.getId());
		}
		pendingItem = null;
		removalPending = false;
	}

	public void putParam(String key, String value) {
		if (params == null) {
			params = new HashMap<>();
		}
		params.put(key, value);
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void clearParams() {
		if (this.params != null) {
			this.params.clear();
		}
	}

	public void clearSelection() {
		if (selectedItems != null && selectedItems.size() > 0) {
			// Rows are refreshed only when at least one entry was selected.
			Iterator<Map.Entry<Integer, Object>> iter = selectedItems.entrySet().iterator();
			while (iter.hasNext()) {
				iter.next();
				iter.remove();
			}
			notifyDataSetChanged();
		}
	}

	public AudioPlayerManager getAudioPlayer() {
		return dataSource;
	}

	public AudioRouteMenu getAudioRouteMenu() {
		return listener;
	}

	public String getParam(String key) {
		if (this.params != null) {
			return this.params.get(key);
		}
		return null;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public boolean isSelected(int position) {
		// Position -1 stands for no position and is never selected.
		if (position != -1) {
			return selectedItems.containsValue(items.get(position).getId());
		} else {
			return false;
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isSelectable() {
		return selectable;
	}

	@Override
	public void onBindViewHolder(CallHistoryViewHolder holder, int position) {
		holder.bind(items.get(position), position);
	}

	@Override
	public CallHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		MediaPlayerBinding binding = DataBindingUtil.inflate
				(
						LayoutInflater.from(viewGroup.getContext()),
						R.layout.comhist_list_item, viewGroup, false
				);
		// clickListener is read here, so setClickListener has to come before rows are created for
		// them to receive it.
		return new CallHistoryViewHolder(binding, context, clickListener, this, actionHandler);
	}

	public void selectItem(int position) {
		// An id already stored under any position isn't added again, and no refresh happens then.
		if (!selectedItems.containsValue(items.get(position).getId())) {
			selectedItems.put(position, items.get(position).getId());
			notifyDataSetChanged();
		}
	}

	public void removeItem(int position) {
		final CallLogItem item = items.get(position);
		pendingItem = item;
		removalPending = true;
		// dataSource must be set before this runs. A selected row after the removed one moves back
		// by one; for example, with row 5 selected, removing row 2 leaves row 4 selected.
		if (dataSource.getSelectedPosition() > position) {
			dataSource.setSelectedPosition(dataSource.getSelectedPosition() - 1);
		}
		HistoryAdapter adapter = this;
		// The deletion runs 50 ms later. The lambda restores pendingItem because another
		// removeItem within that delay overwrites the field.
		EvrizoApplication.runOnMainThreadDelayed(() -> {
			adapter.pendingItem = item;
			adapter.commitRemoval();
		}, 50 );
	}

	public void setDataSource(AudioPlayerManager dataSource) {
		this.dataSource = dataSource;
	}

	public void setListener(AudioRouteMenu listener) {
		this.listener = listener;
	}

	public void setClickListener(CallHistoryFragment.CallHistoryListener listener) {
		this.clickListener = listener;
	}
}
