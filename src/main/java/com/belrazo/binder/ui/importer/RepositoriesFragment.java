/*
 * Builds the "More" list once in onCreateView, one row per pair parsed from the
 * "available-entries" argument. Each row takes its icon and label from AddFileManager.UIConfig.
 * Its switch writes through AddFileManager.UserConfig to the private "apps" preferences as soon as
 * it is flipped. entries2String and string2Entries are the two ends of the "id:flag" format, so a
 * change to one must be matched in the other.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "More" of the "add file" chooser: every source the user may offer, each with a switch. The
 * sources come as "available-entries" (entries2String); a switch is saved at once, and the
 * chooser follows the saved switches.
 */
public class RepositoriesFragment extends MXFragment implements SimpleBarConfigurationFactory {

    /** The entries as "id:1,id:0,...", 1 for an entry that is on. */
    public static String entries2String(List<FileImportEntry> entries) {
        // For example, 300 on and 50 off give "300:1,50:0", with a comma only between pairs.
        StringBuilder sb = new StringBuilder();
        for (FileImportEntry entry : entries) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getId()).append(':').append(entry.isEnabled() ? 1 : 0);
        }
        return sb.toString();
    }

    /**
     * Reads the text back leniently: a flag other than "1" means off, and a pair without exactly
     * one colon or with a non-numeric id is dropped. For example, "300:1,x:1,50" gives only 300
     * on. Null or "" gives an empty list.
     */
    static List<FileImportEntry> string2Entries(String text) {
        List<FileImportEntry> entries = new ArrayList<>();
        if (text == null) {
            return entries;
        }
        for (String pair : text.split(",")) {
            String[] parts = pair.split(":");
            if (parts.length == 2) {
                try {
                    entries.add(new FileImportEntry(Integer.parseInt(parts[0]), "1".equals(parts[1])));
                } catch (NumberFormatException e) {
                    // a broken pair is skipped
                }
            }
        }
        return entries;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.More);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // The same private "apps" file is passed to every switch's write below.
        final SharedPreferences preferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels, e.g. 24 px at density 2.0.
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        // Without arguments the text is null, so the list has no rows.
        String available = getArguments() == null ? null : getArguments().getString("available-entries");
        for (final FileImportEntry entry : string2Entries(available)) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(context);
            icon.setImageResource(AddFileManager.UIConfig.getIconResId(entry.getId()));
            row.addView(icon);
            TextView label = new TextView(context);
            label.setText(AddFileManager.UIConfig.getLabelResId(entry.getId()));
            label.setPadding(pad, 0, pad, 0);
            // Width 0 with weight 1 lets the label take the spare width, which pushes the switch
            // to the row's end.
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            SwitchCompat toggle = new SwitchCompat(context);
            // The state is set before the listener is attached, so showing the saved state does
            // not trigger a write.
            toggle.setChecked(entry.isEnabled());
            // Each flip reads the whole saved string, changes one id and saves the string again
            // with apply, which writes asynchronously.
            toggle.setOnCheckedChangeListener((button, on) -> AddFileManager.UserConfig.write(preferences, entry.getId(), on));
            row.addView(toggle);
            list.addView(row);
        }
        // The rows may be taller than the screen; the single LinearLayout is the ScrollView's one
        // allowed child.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }
}
