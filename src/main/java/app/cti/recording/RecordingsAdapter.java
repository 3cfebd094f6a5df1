package app.cti.recording;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallStateDTO;

import java.util.ArrayList;
import java.util.List;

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
    private final List<CTICallStateDTO> items = new ArrayList<CTICallStateDTO>();

    public RecordingsAdapter(Context context, CallRecordingViewModel viewModel, CallRecordingListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.viewModel = viewModel;
        this.listener = listener;
    }

    /**
     * Replaces the rows with these call states (the header first, when present).
     */
    public void updateItems(List<CTICallStateDTO> calls) {
        items.clear();
        items.addAll(calls);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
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
        if (getItemViewType(position) == TYPE_CALL) {
            holder.bindCallState(items.get(position), null);
        }
    }
}
