/*
 * Shows the CTI calls in a RecyclerView as one header row plus one row per call state, and keeps
 * the rows current without rebinding more than needed. updateItems swaps in the new list and
 * either redraws every row or sends each changed row a Bundle holding only its changed fields. The
 * payload-aware onBindViewHolder passes those bundles to CallRecordingViewHolder.bindCallState,
 * while a full bind passes null. Only call rows get the view model and listener; the header row is
 * inflated plain and never bound.
 */
package app.cti.recording;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallStateDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.diversion.ui.CallRecordingViewModel;
import app.ui.binding.CtiCallRecordingItemBinding;

/**
 * The rows of the CTI call list: a header row (the call state whose callId is "header") and one
 * row per current call, bound with its recording actions (cti_call_recording_item).
 */
public class RecordingsAdapter extends RecyclerView.Adapter<CallRecordingViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CALL = 1;

    private final LayoutInflater inflater;
    private final CallRecordingViewModel viewModel;
    private final CallRecordingListener listener;
    /**
     * updateItems copies the given calls into this list, so the adapter keeps its own list rather
     * than the caller's.
     */
    private final List<CTICallStateDTO> items = new ArrayList<CTICallStateDTO>();

    public RecordingsAdapter(Context context, CallRecordingViewModel viewModel, CallRecordingListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.viewModel = viewModel;
        this.listener = listener;
    }

    /**
     * Replaces the rows with these call states (the header first, when present). When the same
     * calls stay in the same rows, a changed call reaches its row as a partial update (its changed
     * fields in a bundle), which also shows the event's message.
     */
    public void updateItems(List<CTICallStateDTO> calls) {
        // The old rows are copied before the clear, because the comparison below needs them after
        // items already holds the new calls.
        List<CTICallStateDTO> old = new ArrayList<CTICallStateDTO>(items);
        items.clear();
        items.addAll(calls);
        // The rows count as the same only when the sizes match and every position keeps its
        // callId; the loop stops at the first mismatch.
        boolean sameRows = old.size() == calls.size();
        for (int i = 0; sameRows && i < calls.size(); i++) {
            sameRows = old.get(i).getCallId().equals(calls.get(i).getCallId());
        }
        if (!sameRows) {
            // Any added, removed or reordered call redraws all rows, since positions can no longer
            // be matched one to one.
            notifyDataSetChanged();
            return;
        }
        // Example: old [header, A, B] and new [header, A, B] where only A's duration went from 10
        // to 12 give one notifyItemChanged(1, bundle with "duration" = 12); the header and B get
        // no call.
        for (int i = 0; i < calls.size(); i++) {
            // Rows whose call state is equal get no notification at all.
            if (!old.get(i).equals(calls.get(i))) {
                notifyItemChanged(i, changes(old.get(i), calls.get(i)));
            }
        }
    }

    /** The fields of now that differ from was, under the keys CallRecordingViewHolder.bindCallState reads. */
    private static Bundle changes(CTICallStateDTO was, CTICallStateDTO now) {
        Bundle data = new Bundle();
        if (!now.getStateToken().equals(was.getStateToken())) data.putString("stateToken", now.getStateToken());
        if (!now.getUserId().equals(was.getUserId())) data.putString("userId", now.getUserId());
        if (now.getInbound() != was.getInbound()) data.putBoolean("inbound", now.getInbound());
        if (now.getStatus() != was.getStatus()) data.putSerializable("status", now.getStatus());
        if (now.getEvent() != was.getEvent()) data.putSerializable("event", now.getEvent());
        if (!Objects.equals(now.getEventDescription(), was.getEventDescription())) data.putString("eventDescription", now.getEventDescription());
        if (now.getDuration() != was.getDuration()) data.putInt("duration", now.getDuration());
        if (now.getRecordable() != was.getRecordable()) data.putBoolean("recordable", now.getRecordable());
        if (now.getRecording() != was.getRecording()) data.putBoolean("recording", now.getRecording());
        if (now.getRecordingDuration() != was.getRecordingDuration()) data.putInt("recordingDuration", now.getRecordingDuration());
        if (now.getExternalRecording() != was.getExternalRecording()) data.putBoolean("externalRecording", now.getExternalRecording());
        if (now.getExternalRecordingDuration() != was.getExternalRecordingDuration()) data.putInt("externalRecordingDuration", now.getExternalRecordingDuration());
        if (now.getExternalRecordingPaused() != was.getExternalRecordingPaused()) data.putBoolean("externalRecordingPaused", now.getExternalRecordingPaused());
        // Objects.equals is used for these fields so that a null list or party on either side
        // still compares.
        if (!Objects.equals(now.getDeviceIds(), was.getDeviceIds())) data.putStringArrayList("deviceIds", now.getDeviceIds());
        if (!Objects.equals(now.getActions(), was.getActions())) data.putParcelableArrayList("actions", now.getActions());
        if (!Objects.equals(now.getRemoteParty(), was.getRemoteParty())) data.putParcelable("remoteParty", now.getRemoteParty());
        return data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position decides the view type by the item's callId, so the header can sit at any
        // position the list puts it.
        return "header".equals(items.get(position).getCallId()) ? TYPE_HEADER : TYPE_CALL;
    }

    @Override
    public CallRecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new CallRecordingViewHolder(inflater.inflate(R.layout.cti_call_recording_header, parent, false));
        }
        return new CallRecordingViewHolder(CtiCallRecordingItemBinding.inflate(inflater, parent, false), viewModel, listener);
    }

    @Override
    public void onBindViewHolder(CallRecordingViewHolder holder, int position) {
        // Header rows have nothing to bind; only call rows get their state.
        if (getItemViewType(position) == TYPE_CALL) {
            holder.bindCallState(items.get(position), null);
        }
    }

    @Override
    public void onBindViewHolder(CallRecordingViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, and header rows always take the full path.
        if (payloads.isEmpty() || getItemViewType(position) != TYPE_CALL) {
            onBindViewHolder(holder, position);
            return;
        }
        // Several payloads can reach one bind when updates pile up before layout; each bundle is
        // applied in turn to the row's current call state.
        for (Object changes : payloads) {
            holder.bindCallState(items.get(position), (Bundle) changes);
        }
    }
}
