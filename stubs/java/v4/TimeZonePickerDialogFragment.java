// Stand-in for the time-zone picker library the app's event and presence dialogs use (package v4),
// which no registry serves: the picker dialog.
package v4;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A search box over the list of zones; a tap on a zone reports it to the listener and closes the
 * dialog. Arguments: "bundle_event_start_time" (the time the offsets are shown for),
 * "bundle_event_time_zone" (the zone listed first until the user searches) and "searchBoxHint".
 */
public class TimeZonePickerDialogFragment extends DialogFragment {
    public static final String BUNDLE_START_TIME_MILLIS = "bundle_event_start_time";
    public static final String BUNDLE_TIME_ZONE = "bundle_event_time_zone";
    public static final String BUNDLE_SEARCH_HINT = "searchBoxHint";

    public interface OnTimeZoneSelectedListener {
        void onTimeZoneSelected(TimeZoneInfo info);
    }

    private OnTimeZoneSelectedListener listener;

    public void setOnTimeZoneSelectedListener(OnTimeZoneSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String current = args.getString(BUNDLE_TIME_ZONE, TimeZone.getDefault().getID());
        TimeZoneLookup lookup = new TimeZoneLookup(requireContext(), current,
                args.getLong(BUNDLE_START_TIME_MILLIS, System.currentTimeMillis()));

        final List<TimeZoneInfo> all = new ArrayList<>();
        all.add(lookup.infoAt(lookup.indexOfZone(current)));
        for (int i = 0; i < lookup.size(); i++) {
            if (!lookup.infoAt(i).id.equals(current)) {
                all.add(lookup.infoAt(i));
            }
        }
        final List<TimeZoneInfo> shown = new ArrayList<>(all);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, new ArrayList<>());
        final Runnable fill = () -> {
            adapter.clear();
            for (TimeZoneInfo info : shown) {
                adapter.add(info.displayName + ", " + info.getOffsetLabel(requireContext()) + "\n" + info.id);
            }
        };
        fill.run();

        EditText search = new EditText(requireContext());
        search.setHint(args.getString(BUNDLE_SEARCH_HINT));
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim().toLowerCase(Locale.getDefault());
                shown.clear();
                for (TimeZoneInfo info : all) {
                    if (query.isEmpty() || info.displayName.toLowerCase(Locale.getDefault()).contains(query)
                            || info.id.toLowerCase(Locale.getDefault()).contains(query)) {
                        shown.add(info);
                    }
                }
                fill.run();
            }
        });

        ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onTimeZoneSelected(shown.get(position));
            }
            dismiss();
        });

        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new AlertDialog.Builder(requireContext()).setView(content).create();
    }
}
