// Stand-in for the action sheet library the app names widget.action.sheet.ActionSheet (no registry
// serves it).
package widget.action.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing ActionItems above a cancel button. Tapping an item reports that item's action
 * id; the sheet then closes and reports whether it was cancelled.
 */
public class ActionSheet extends DialogFragment {

    public interface Listener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder newBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private String cancelText;
        private boolean cancelable;
        private Listener listener;
        private List<ActionItem> items = new ArrayList<>();
        private String tag = "actionSheet";

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /** Whether a touch outside the sheet or Back closes it. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setItems(List<ActionItem> items) {
            this.items = new ArrayList<>(items);
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.cancelText = cancelText;
            sheet.items = items;
            sheet.listener = listener;
            sheet.setCancelable(cancelable);
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }

    private String cancelText;
    private List<ActionItem> items = new ArrayList<>();
    private Listener listener;
    private boolean itemClicked;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            titles[i] = requireContext().getString(items.get(i).getTitle());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemClicked = true;
                if (listener != null) {
                    listener.onOtherButtonClick(ActionSheet.this, items.get(which).getActionId());
                }
            }
        });
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, !itemClicked);
        }
    }
}
