/*
 * Shows a dialog that fetches the account's caller ids, lets the user pick the one used for
 * outgoing calls, and returns the choice to its target fragment. Each resume fetches the list. The
 * success callback keeps the full list in callerIds, fills the adapter with only the non-anonymous
 * entries, and records the currently active id as both the original and the selected id. When an
 * anonymous entry exists, a switch chooses between anonymous (off) and a numbered id from the list
 * (on). Row clicks, the switch and the fetch all write selectedCallerId, and each updates the done
 * button. Done sends RESULT_FIRST_USER with the pick under "callerid"; back, or cancel on the
 * retry dialog, sends RESULT_CANCELED.
 */
package app.diversion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.evrizo.mobile.android.CallerId;
import com.evrizo.mobile.android.CallerIdsManager;
import com.evrizo.mobile.android.CallerIdsManager.CallerIdsCallback;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger2;

public class CallerIdPickerFragment extends ActionBarDialogFragment {

    private ListView listView;
    private Toolbar toolbar;
    /**
     * Full fetched list, including any anonymous entry. Each successful fetch replaces it rather
     * than refilling it, so after the first fetch it is no longer the list the adapter holds.
     */
    private ArrayList<CallerId> callerIds = new ArrayList<CallerId>();
    private CallerIdAdapter adapter;
    /**
     * Row views keyed by adapter position and filled in getView. getCheckedCallerId and the row
     * click handler walk keys 0 up to size-1 to find or clear radio buttons.
     */
    private final HashMap<Integer, View> radioViews = new HashMap<Integer, View>();
    private View anonymousOptionLayout;
    private SwitchCompat anonymousSwitch = null;
    private ProgressBar progressBar = null;

    /**
     * The id that was active when the list loaded. It is compared by reference with
     * selectedCallerId to decide whether anything changed.
     */
    private CallerId originalCallerId = null;
    private CallerId selectedCallerId = null;

    /**
     * Sets the visibility of the switch and the list and the state of the done button from the
     * loaded list. The done state is computed before the switch is set, and setChecked fires the
     * switch listener only when it actually flips; the listener then recomputes selectedCallerId
     * and the button.
     */
    private void updateViewState() {

        if (hasCallerIds()) {
            anonymousOptionLayout.setVisibility(View.VISIBLE);

            if (anonymousSwitch.isChecked()) {
                listView.setVisibility(View.VISIBLE);
                updateDoneButton((getCheckedCallerId() != null &&
                        getCheckedCallerId().getType() != CallerIdsManager.CallerIdType.ANONYMOUS));

            } else {
                listView.setVisibility(View.GONE);
                updateDoneButton(originalCallerId != selectedCallerId);
            }

            // Switch on means a numbered id, so it is checked unless the anonymous entry is the
            // active one.
            anonymousSwitch.setChecked(!isAnonymousDefault());
           
        } else {
            // Without an anonymous entry there is nothing to toggle, so the list is always shown.
            listView.setVisibility(View.VISIBLE);
            anonymousOptionLayout.setVisibility(View.GONE);
            updateDoneButton(originalCallerId != selectedCallerId);
        }
    }

    /**
     * Returns the first anonymous entry in callerIds, or null when there is none. This is what
     * turning the switch off stores as the selection.
     */
    private CallerId findAnonymousCallerId() {
        CallerId anonymousCallerId = null;
        for (int j = 0; j < callerIds.size(); j++) {
            CallerId callerId = callerIds.get(j);
            if (callerId.getType() ==
                    CallerIdsManager.CallerIdType.ANONYMOUS) {
                anonymousCallerId = callerId;
                break;
            }
        }

        return anonymousCallerId;
    }

    /**
     * Returns the first active entry of the given list, which can be the anonymous one. Returns
     * null for a null list or when no entry is active.
     */
    private CallerId findDefaultCallerId(ArrayList<CallerId> callerIds) {
        if (callerIds != null) {
            for (CallerId callerId : callerIds) {
                if (callerId.isActive()) {
                    return callerId;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list without anonymous entries for the adapter, since anonymous is chosen with
     * the switch rather than with a row.
     */
    private ArrayList<CallerId> getNonAnonymousCallerIds() {
        ArrayList<CallerId> nonAnonymousCallerIds = new ArrayList<CallerId>();
        for (int i = 0; i < callerIds.size(); i++) {
            CallerId callerId = callerIds.get(i);
            if (callerId.getType() != CallerIdsManager.CallerIdType.ANONYMOUS) {
                nonAnonymousCallerIds.add(callerId);
            }
        }
        return nonAnonymousCallerIds;
    }

    /**
     * Returns the tag of the first row whose radio button is checked, scanning radioViews in key
     * order. Returns null when no row is checked or no rows have been bound yet.
     */
    private CallerId getCheckedCallerId() {
        for (int i = 0; i < radioViews.size(); i++) {
            View optionLayout = radioViews.get(i);
            CallerId callerId = (CallerId) optionLayout.getTag();
            CompoundButton radioButton = (RadioButton) optionLayout.findViewById(R.id.radioButton);
            if (radioButton.isChecked()) {
                return callerId;
            }
        }
        return null;
    }

    // Only the first anonymous caller id decides whether anonymous is the default
    private boolean isAnonymousDefault() {
        boolean anyoymousDefault = false;
        for (int j = 0; j < callerIds.size(); j++) {
            CallerId callerId = callerIds.get(j);
            if (callerId.getType() == CallerIdsManager.CallerIdType.ANONYMOUS) {
                if (callerId.isActive()) {
                    anyoymousDefault = true;
                }
                break;
            }
        }
        return anyoymousDefault;
    }

    /**
     * True only when the list is non-empty and contains an anonymous entry. This decides whether
     * the anonymous switch is offered at all.
     */
    private boolean hasCallerIds() {
        return (callerIds != null &&
                callerIds.size() != 0 &&
                findAnonymousCallerId() != null);
    }

    /**
     * Shows the spinner and starts the fetch; both callbacks hide the spinner again. An error
     * opens a retry dialog that calls this method again.
     */
    private void loadCallerIds() {

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        CallerIdsManager.getInstance().fetchCallerIds(new CallerIdsCallback() {
            @Override
            public void onSuccess(ArrayList<CallerId> localCallerIds) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // The adapter is emptied first because it still holds its own list. The new rows
                // are added to it after the view state is updated.
                adapter.clear();
                callerIds = localCallerIds;
                updateViewState();
                adapter.addAll(getNonAnonymousCallerIds());
                // Set after updateViewState, so any selection the switch listener made during that
                // call is replaced by the fetched active id. Example: if the anonymous entry is
                // active, the switch is turned off, and the original and selected ids both become
                // the anonymous id.
                originalCallerId = findDefaultCallerId(callerIds);
                selectedCallerId = originalCallerId;

                // Rebinding the rows lets getView auto-click the row that matches the selection.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // If the fragment has no activity, showLoadError shows nothing.
                showLoadError(getActivity());
            }
        });
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.caller_id);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // A non-null selection is returned as RESULT_FIRST_USER with the id attached;
                // otherwise the click acts as a cancel.
                int requestResult = (selectedCallerId != null) ?
                        Activity.RESULT_FIRST_USER : Activity.RESULT_CANCELED;

                Intent intent = new Intent();

                if (requestResult == Activity.RESULT_FIRST_USER) {
                    Logger2.debug("CallerIdDialogFragment", "newSelectedCallerId : " + selectedCallerId.toString() );
                    Bundle d = new Bundle();
                    d.putParcelable("callerid", selectedCallerId);
                    intent.putExtras(d);
                }
                if(getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), requestResult, intent);
                }
                dismiss();

                return false;
            }
        });

        // The navigation icon always cancels and returns an empty intent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int resultCode = Activity.RESULT_CANCELED;
                Intent intent = new Intent();
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
                }
                dismiss();
            }
        });
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The user must either retry, which
     * refetches, or cancel, which reports RESULT_CANCELED to the target and closes the picker.
     */
    public void showLoadError(final Activity activity) {
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setMessage(R.string.could_not_load_caller_ids);
            builder.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadCallerIds();
                }

            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                    }
                    dismiss();
                }
            });

            builder.show();
        }
    }

    public void updateDoneButton(boolean enabled) {

        Menu menu = toolbar.getMenu();
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.rp_picker_done_item);
            if (menuItem != null) {
                // A disabled item is drawn at half opacity, 128 of 255.
                int alpha = enabled?255:128;
                menuItem.getIcon().setAlpha(alpha);
                menuItem.setEnabled(enabled);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View createRootLayout = inflater.inflate(R.layout.caller_id_modify_layout, container, false);

        // The adapter is kept across view recreation, so the same instance is attached to each new
        // list view.
        if (adapter == null) {
            adapter = new CallerIdAdapter(createRootLayout.getContext(), android.R.layout.select_dialog_item, callerIds);
        }

        toolbar = (Toolbar) createRootLayout.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) createRootLayout.findViewById(R.id.progress_bar);
        anonymousOptionLayout = createRootLayout.findViewById(R.id.anynoymous_option_layout);
        anonymousSwitch = (SwitchCompat) anonymousOptionLayout.findViewById(R.id.mySwitch);
        updateDoneButton(false);

        listView = (ListView) createRootLayout.findViewById(R.id.callerIdList);
        listView.setAdapter(adapter);
        // Hidden until a successful load shows that an anonymous entry exists.
        anonymousOptionLayout.setVisibility(View.GONE);

        setupToolbar();
        anonymousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means a numbered id. The selection becomes whichever row is checked, and
                // done is enabled if any row is checked.
                if (isChecked) {
                    listView.setVisibility(View.VISIBLE);
                    selectedCallerId = getCheckedCallerId();
                    updateDoneButton((selectedCallerId != null));
                } else {
                    // Unchecked selects the anonymous entry. Done is enabled only if that differs
                    // from the original.
                    listView.setVisibility(View.GONE);
                    selectedCallerId = findAnonymousCallerId();
                    updateDoneButton(originalCallerId != selectedCallerId);
                }
            }
        });

        // On first creation callerIds is empty, so this shows the list and leaves done disabled,
        // because both ids are still null.
        updateViewState();

        return createRootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the list each time the picker returns to the
        // foreground.
        loadCallerIds();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // No dialog exists when the fragment is not shown as a dialog, so there is no window to
        // animate.
        if (dialog == null) {

            return;
        }

        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    /**
     * Draws each caller id as a row with a radio button. The custom getItem reads from the list
     * passed in, which is the same list the ArrayAdapter base class edits through clear and
     * addAll.
     */
    class CallerIdAdapter extends ArrayAdapter<CallerId> {

        private final ArrayList<CallerId> items;

        public CallerIdAdapter(Context context, int textViewResourceId,
                               ArrayList<CallerId> objects) {

            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public CallerId getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            EvrizoApplication app = EvrizoApplication.getInstance();

            CallerId callerId = getItem(position);

            View subjectOptionLayout;
            TextView numberText;
            TextView typeText;
            CompoundButton radioButton;

            // A recycled row may be passed in, so the texts, tag and radio state are all set again
            // below.
            if (convertView == null) {

                LayoutInflater inflater = LayoutInflater.from(getContext());
                subjectOptionLayout = inflater.inflate(R.layout.callerid_row, parent, false);

            } else {
                subjectOptionLayout = convertView;
            }

            numberText = (TextView) subjectOptionLayout.findViewById(R.id.number);
            typeText = (TextView) subjectOptionLayout.findViewById(R.id.type);
            radioButton = (RadioButton) subjectOptionLayout.findViewById(R.id.radioButton);

            numberText.setText(callerId.getNumber());
            typeText.setText(CallerIdsManager.getInstance().getCallerIdLabel(callerId, app));
            subjectOptionLayout.setTag(callerId);

            // Recording the row under its position lets the click handler and getCheckedCallerId
            // find every bound row. A recycled view is recorded again under its new position.
            radioViews.put(position, subjectOptionLayout);

            // A row click makes this row the selection and checks its radio button. It then
            // unchecks every other recorded row holding a different id and compares the selection
            // with the original to set the done button.
            subjectOptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallerId myCallerId = (CallerId)v.getTag();
                    selectedCallerId = myCallerId;
                    CompoundButton radioButton = (RadioButton) v.findViewById(R.id.radioButton);
                    radioButton.setChecked(true);
                    for (int i = 0 ; i < radioViews.size() ; i++) {
                        View optionLayout = radioViews.get(i);
                        CallerId anotherCallerId = (CallerId)optionLayout.getTag();
                        if (!myCallerId.isSameAs(anotherCallerId)) {
                            RadioButton radioButton2 =
                                    (RadioButton) optionLayout.findViewById(R.id.radioButton);
                            radioButton2.setChecked(false);
                        }
                    }
                    updateDoneButton(originalCallerId != selectedCallerId);
                }
            });

            // Anonymous entries are hidden because the switch represents them.
            if (callerId.getType() == CallerIdsManager.CallerIdType.ANONYMOUS) {
                subjectOptionLayout.setVisibility(View.GONE);
            }

            // Before any selection exists, the active id's row is clicked; afterwards the selected
            // id's row is. Example: with nothing selected and the second row active, binding that
            // row calls its click handler, which sets selectedCallerId to that id.
            if (selectedCallerId == null ?
                    callerId.isActive() : selectedCallerId.isSameAs(callerId)) {
                subjectOptionLayout.callOnClick();
            } else {
                radioButton.setChecked(false);
            }

            return subjectOptionLayout;
        }

    }
}
