/*
 * Splits the recording list into a header row and data-bound recording rows, picking each row's
 * type from the recording's id. Each bound recording row gets a fresh RecordingPresenter. The
 * call_recording_item layout reads its text, icons and button visibility from that presenter and
 * calls it back on clicks. A click sends the chosen action through the repository, and on success
 * the listener reloads the recordings, which come back through setItems. The adapter keeps its own
 * list, so rows change only after setItems.
 */
package recordings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO.CallReordingActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.calls.CallActionCallback;
import app.event.ui.CallRecordingRepository;
import app.ui.binding.CallInfoBinding;
import callinfo.CallInfoPresenter;

/**
 * The rows of the call recordings screen (CallRecordingsFragment): a header row (the recording
 * whose id is "header") and one call_recording_item row per recording. A row's primary action
 * pauses or resumes the recording, its secondary action saves it, or discards it once saved; each
 * is shown only when the recording allows it. After an action succeeds the screen loads the
 * recordings again.
 */
public class RecordingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_RECORDING = 1;

    private final Context context;
    private final LayoutInflater inflater;
    private final CallRecordingRepository repository;
    private final CallRecordingListener listener;
    private final List<CallRecordingDTO> items = new ArrayList<>();

    public RecordingsAdapter(Context context, CallRecordingRepository repository, CallRecordingListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.repository = repository;
        this.listener = listener;
    }

    /** Replaces the rows with these recordings (the header first, when present). */
    public void setItems(List<CallRecordingDTO> recordings) {
        items.clear();
        items.addAll(recordings);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header is recognised only by the id "header". Any other id, including null, makes a
        // recording row.
        return "header".equals(items.get(position).getId()) ? TYPE_HEADER : TYPE_RECORDING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header needs no binding, so an anonymous holder just wraps the inflated view.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.cti_call_recording_header, parent, false)) {
            };
        }
        CallInfoBinding binding = DataBindingUtil.inflate(inflater, R.layout.call_recording_item, parent, false);
        return new RecordingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders are not RecordingViewHolder, so they stay exactly as inflated.
        if (holder instanceof RecordingViewHolder) {
            ((RecordingViewHolder) holder).bind(items.get(position));
        }
    }

    private static boolean allows(CallRecordingDTO recording, CallReordingActions action) {
        List<String> actions = recording.getAllowedActionsList();
        // Actions are matched by enum constant name, so a list holding "PAUSE" allows PAUSE. A
        // null list allows nothing and hides both buttons.
        return actions != null && actions.contains(action.name());
    }

    private class RecordingViewHolder extends RecyclerView.ViewHolder {
        private final CallInfoBinding binding;

        RecordingViewHolder(CallInfoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(CallRecordingDTO recording) {
            binding.setRecording(recording);
            // A new presenter is made on each bind, so a recycled row acts on the recording it now
            // shows, not on the one it showed before.
            binding.setPresenter(new RecordingPresenter(recording));
            // Applies the bindings now rather than on the next frame, so a recycled row does not
            // briefly show the previous recording.
            binding.executePendingBindings();
        }
    }

    private class RecordingPresenter implements CallInfoPresenter {
        private final CallRecordingDTO recording;

        RecordingPresenter(CallRecordingDTO recording) {
            this.recording = recording;
        }

        private CallReordingActions pauseOrResume() {
            // A paused recording offers RESUME, any other offers PAUSE. The icon in getPrimaryIcon
            // uses the same isPaused test, so the icon and the action sent always agree.
            return recording.isPaused() ? CallReordingActions.RESUME : CallReordingActions.PAUSE;
        }

        private CallReordingActions saveOrDiscard() {
            // Once the recording is saved, the secondary action becomes DISCARD instead of SAVE.
            return recording.isSaved() ? CallReordingActions.DISCARD : CallReordingActions.SAVE;
        }

        private Drawable icon(int resId) {
            return ContextCompat.getDrawable(context, resId);
        }

        private void perform(CallReordingActions action) {
            repository.executeAction(recording.getId(), action, new CallActionCallback() {
                @Override
                public void onSuccess() {
                    // The adapter does not patch the row itself. The row shows its new paused or
                    // saved state only after the reloaded list arrives.
                    listener.loadRecordings();
                }

                @Override
                public void onFailure() {
                }
            });
        }

        @Override
        public String getCallerName() {
            // Falls back to the number when the display name is null or empty.
            return !TextUtils.isEmpty(recording.getDisplayName()) ? recording.getDisplayName() : recording.getNumber();
        }

        @Override
        public String getSubtitle() {
            return recording.getNumber();
        }

        @Override
        public boolean isSubtitleVisible() {
            // The number appears as a subtitle only under a real name. Without a name the title
            // already is the number.
            return !TextUtils.isEmpty(recording.getDisplayName()) && !TextUtils.isEmpty(recording.getNumber());
        }

        /** The recorded time as m:ss. */
        @Override
        public CharSequence getTimerText() {
            int seconds = recording.getRecordDuration();
            // For example, 125 seconds gives 125/60 = 2 and 125%60 = 5, so "2:05". Minutes are not
            // padded, so 600 seconds gives "10:00".
            return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
        }

        @Override
        public Drawable getPrimaryIcon() {
            return icon(recording.isPaused() ? R.drawable.ic_content_resume_rec : R.drawable.ic_content_pause_rec);
        }

        @Override
        public boolean isPrimaryActionVisible() {
            // The button shows only when the allowed actions include the exact action a click
            // would send.
            return allows(recording, pauseOrResume());
        }

        @Override
        public Drawable getSecondaryIcon() {
            return icon(recording.isSaved() ? R.drawable.ic_content_discard_rec : R.drawable.ic_content_save_rec);
        }

        @Override
        public boolean isSecondaryActionVisible() {
            // The same check as the primary button, but for whichever of SAVE or DISCARD the saved
            // state selects.
            return allows(recording, saveOrDiscard());
        }

        @Override
        public void onPrimaryClick() {
            perform(pauseOrResume());
        }

        @Override
        public void onSecondaryClick() {
            perform(saveOrDiscard());
        }
    }
}
