/*
 * Lists the user's activities that have a diversion number. Each row shows its enabled state and
 * number, and users add, edit or delete entries here. Adding and editing open a picker dialog with
 * this fragment as target, and its result comes back through onActivityResult. Every load fetches
 * the mappings from the repository on the io scheduler and handles the result on the main thread.
 * updateAdapter then clears every activity's text, writes the phone numbers from the mappings and
 * builds a new adapter. The adapter drops activities without a number. A delete fetches the
 * current mappings, removes the matching one and writes the whole list back. Progress is shown
 * through the host activity.
 */
package app.diversion.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.binding.ActivityDiversionItemBinding;
import app.ui.binding.ActivityDiversionsBinding;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.rx.services.activitydiversionmapping.model.DiversionMapping;
import com.evrizo.mobile.android.rx.services.activitydiversionmapping.model.DiversionMappings;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.disposables.Disposable;

import diversion2.DiversionRepository;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observer;

import io.reactivex.schedulers.Schedulers;

/**
 * Presence Settings
 */
public class DiversionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreateView. The adapter constructor also reads it, so an adapter can only be built
     * after the view is inflated.
     */
    private ActivityDiversionsBinding binding;

    private DiversionAdapter adapter;

    /**
     * Passed to the picker as its target request code. onActivityResult does not read it and
     * instead uses the result code 1002 to pick the delete path.
     */
    final int requestCode = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ActivityDiversionsBinding.inflate(inflater, container, false);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter constructor removes entries from the list it receives, so the list that
        // getActivityList returns is changed by this call.
        adapter = new DiversionAdapter(UserConfigManager.getInstance().getActivityList());
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.swipeContainer.setOnRefreshListener(this);
        binding.swipeContainer.setSize(SwipeRefreshLayout.DEFAULT);


        binding.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A picker with no arguments opens in add mode. Its result is delivered to
                // onActivityResult through the target fragment set below.
                DiversionPickerFragment addEditFragment = new DiversionPickerFragment();
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                addEditFragment.show(ft, "addEditFragment");

                addEditFragment.setTargetFragment(DiversionFragment.this, requestCode);
            }
        });

        return binding.getRoot();
    }

    /**
     * Sends one activity-to-number mapping to the repository. On success it reloads the list. On
     * failure it hides progress and shows a toast, but only while the fragment is still attached
     * to a context.
     */
    private void createDiversion(DiversionMapping diversionMapping) {
        DiversionRepository.getInstance(EvrizoApplication.getInstance()).updateMapping(diversionMapping)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DiversionMapping>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onNext(DiversionMapping activityDiversionsList) {
                        loadDiversions();
                        setLoadingState(true);
                    }

                    @Override
                    public void onError(Throwable th) {
                        setLoadingState(false);
                        if (getContext() != null)
                            Toast.makeText(getContext(), R.string.fail_to_create_diversion, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadDiversions();
    }

    /**
     * Shows only the activities that currently have a diversion number. Building an instance also
     * updates the empty-state text and the add button on the fragment's own layout.
     */
    public class DiversionAdapter extends RecyclerView.Adapter<DiversionAdapter.ActivityViewHolder> {

        private final ArrayList<UserActivity> activities;

        /**
         * Example: A has a number and B has none. The list keeps only A, disabledAct holds B and
         * hasRole becomes true. If every activity already has a number, hasRole stays false and
         * the add button is disabled, since no activity is left to assign.
         */
        public DiversionAdapter(ArrayList<UserActivity> activities) {
            // Split off the activities that have no diversion number yet.
            ArrayList disabledAct = new ArrayList();
            boolean hasRole = false;
            for (int i = 0; i < activities.size(); i++) {
                UserActivity act = activities.get(i);
                if (!act.hasActivityText()) {
                    disabledAct.add(act);
                }
            }

            // Removal happens in a second pass so that the index loop above does not skip elements
            // as the list shrinks.
            for (int i = 0; i < disabledAct.size(); i++) {
                activities.remove(disabledAct.get(i));
            }
            if (disabledAct.size() != 0)
                hasRole = true;
            this.activities = activities;

            // Display "no activities" if it's needed
            if (activities.size() == 0) {
                // This is the fragment's binding, not a row binding.
                binding.emptyText.setVisibility(View.VISIBLE);

            } else {
                binding.emptyText.setVisibility(View.INVISIBLE);
            }

            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();

            // The button is enabled only when the network is validated and at least one activity
            // has no number. A disabled button is drawn at alpha 128 out of 255, which is half
            // opacity.
            boolean newEnabled = AppUtils.isNetworkValidated(getActivity()) && hasRole;
            binding.addButton.setEnabled(newEnabled);
            binding.addButton.setImageAlpha(newEnabled ? 255 : 128);
        }

        @Override
        public int getItemCount() {
            return activities == null ? 0 : activities.size();
        }

        @Override
        public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated without a parent. The RecyclerView attaches the row when it lays it out.
            ActivityDiversionItemBinding binding = ActivityDiversionItemBinding.inflate(inflater);
            return new ActivityViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(ActivityViewHolder holder, int position) {
            UserActivity act = activities.get(position);
            holder.binding.activityName.setText(act.getName());

            // Green icon for an enabled activity, red otherwise.
            if (act.isEnabled()) {
                holder.binding.presenceIcon.setImageResource(R.drawable.ic_presence_green);

            } else if (!act.isEnabled()) {
                holder.binding.presenceIcon.setImageResource(R.drawable.ic_presence_red);
            }

            if (act.hasActivityText()) {
                holder.binding.diversionNumber.setText(act.getActivityText());
                holder.binding.diversionNumber.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the row keeps its layout space.
                holder.binding.diversionNumber.setVisibility(View.INVISIBLE);
            }

            // The tag carries the bound UserActivity, so the click handlers read the item directly
            // instead of looking it up by adapter position.
            holder.itemView.setTag(act);
        }


        public class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            ActivityDiversionItemBinding binding;

            public ActivityViewHolder(ActivityDiversionItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;

                binding.getRoot().setOnClickListener(this);
                binding.getRoot().setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Passing the tagged activity as the "activity" argument opens the picker in edit
                // mode for that entry.
                DiversionPickerFragment addEditFragment = new DiversionPickerFragment();

                Bundle args = new Bundle();
                UserActivity activity = (UserActivity) itemView.getTag();
                args.putParcelable("activity", activity);
                addEditFragment.setArguments(args);

                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                addEditFragment.show(ft, "addEditFragment");

                addEditFragment.setTargetFragment(DiversionFragment.this, requestCode);
            }

            @Override
            public boolean onLongClick(View v) {
                // The popup is anchored to the activity name view of this row.
                PopupMenu popupMenu = new PopupMenu(getActivity(), binding.activityName);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.item_edit) {
                            DiversionPickerFragment addEditFragment = new DiversionPickerFragment();
                            Bundle args = new Bundle();
                            UserActivity activity = (UserActivity) itemView.getTag();
                            args.putParcelable("activity", activity);
                            addEditFragment.setArguments(args);
                            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                            addEditFragment.show(ft, "addEditFragment");
                            addEditFragment.setTargetFragment(DiversionFragment.this, requestCode);
                            return true;
                        } else if (item.getItemId() == R.id.item_delete) {
                            UserActivity activity = (UserActivity) itemView.getTag();
                            // Progress is switched on before the dialog appears. Cancel turns it
                            // off again, and confirm keeps it on until the update finishes.
                            setLoadingState(true);
                            showDeleteConfirmation(activity);
                            return true;
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.presence_shortcut_menu);
                popupMenu.show();
                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                    }
                });
                return true;
            }
        }
    }

    /**
     * Returns without a dialog when the fragment is detached or no activity is given. On confirm,
     * it fetches fresh mappings and drops the first one whose activityId matches. The remaining
     * list then goes to applyMappings, which writes it back.
     */
    private void showDeleteConfirmation(UserActivity activity) {
        Activity act = getActivity();
        if (act == null || activity == null)
            return;

        String text = getString(R.string.delete_confirmation);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(text);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                setLoadingState(true);

                DiversionRepository.getInstance(EvrizoApplication.getInstance()).fetchMappings(true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DiversionMappings>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(DiversionMappings activityDiversionsList) {
                            if (!activityDiversionsList.diversionMappingList.isEmpty()) {
                                for (DiversionMapping mapping : activityDiversionsList.diversionMappingList) {
                                    // TextUtils.equals treats two nulls as equal and does not
                                    // throw on a null id.
                                    if (TextUtils.equals(mapping.activityId, activity.getId())) {
                                        activityDiversionsList.diversionMappingList.remove(mapping);
                                        // The break stops the for-each right after the removal.
                                        // Continuing to iterate a list that was changed during
                                        // iteration would throw ConcurrentModificationException.
                                        break;
                                    }
                                }
                            }
                            // The list is written back even when no mapping matched, which leaves
                            // the stored mappings as they were fetched.
                            applyMappings(activityDiversionsList);
                        }

                        @Override
                        public void onError(Throwable th) {
                            setLoadingState(false);
                        }
                    });
            }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                setLoadingState(false);
            }
        });
        builder.show();
    }

    /**
     * Replaces the whole mapping set. The list the repository returns, not the one sent, is what
     * the screen then shows.
     */
    private void applyMappings(DiversionMappings diversionMappings) {
        DiversionRepository.getInstance(EvrizoApplication.getInstance()).updateMappings(diversionMappings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DiversionMappings>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onNext(DiversionMappings activityDiversionsList) {
                        binding.swipeContainer.setRefreshing(false);

                        updateAdapter(activityDiversionsList.diversionMappingList);

                        if (getActivity() != null)
                            getActivity().invalidateOptionsMenu();

                        setLoadingState(false);
                    }

                    @Override
                    public void onError(Throwable th) {
                        setLoadingState(false);
                    }
                });
    }

    /**
     * Stops the swipe spinner and hides progress on both success and error. On error the displayed
     * list is left as it was.
     */
    private void loadDiversions() {
        DiversionRepository.getInstance(EvrizoApplication.getInstance()).fetchMappings(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DiversionMappings>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onNext(DiversionMappings activityDiversionsList) {
                        binding.swipeContainer.setRefreshing(false);

                        updateAdapter(activityDiversionsList.diversionMappingList);
                        if (getActivity() != null)
                            getActivity().invalidateOptionsMenu();

                        setLoadingState(false);
                    }

                    @Override
                    public void onError(Throwable th) {
                        binding.swipeContainer.setRefreshing(false);
                        setLoadingState(false);
                    }
                });
    }

    /**
     * The cast needs the host to be a MainFragmentActivity. When the fragment is detached, nothing
     * happens.
     */
    private void setLoadingState(boolean state) {
        if (getActivity() != null)
            ((MainFragmentActivity) getActivity()).setProgressVisible(state);
    }

    /**
     * Example: activities a1 and a2 with mappings [(a1, N1)]. a1 gets text N1 and a2 gets null, so
     * the list shows only a1, and a2 counts as unassigned for the add button. A mapping with an
     * unknown activityId throws IllegalActivityIdException, which is printed and skipped.
     */
    private void updateAdapter(List<DiversionMapping> diversionMappings) {
        ArrayList<UserActivity> activities = UserConfigManager.getInstance().getActivityList();

        // The texts are cleared first so that activities whose mapping was removed lose their old
        // number.
        for (UserActivity activity : activities) {
            activity.setActivityText(null);
        }

        for (DiversionMapping mapping : diversionMappings) {
            try {
                UserConfigManager.getInstance().getActivity(mapping.activityId).setActivityText(mapping.phoneNumber);
            } catch (IllegalActivityIdException e) {
                e.printStackTrace();
            }
        }

        // A fresh adapter re-runs the constructor filtering, so the empty text and the add button
        // follow the new data.
        adapter = new DiversionAdapter(UserConfigManager.getInstance().getActivityList());
        binding.recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded each time the fragment becomes visible, including on return from
        // the picker.
        setLoadingState(true);
        loadDiversions();
    }

    /**
     * The picker returns the chosen activity in the "activity" extra. Result code 1002 asks for a
     * delete confirmation, and any other code saves the activity's id and text as a mapping.
     * Missing data, missing extras or no "activity" key do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UserActivity activity = null;
        Bundle extras;

        if (data != null) {
            extras = data.getExtras();
            if (extras != null && extras.containsKey("activity")) {
                activity = extras.getParcelable("activity");

                if (resultCode != 1002) {
                    if (activity != null) {
                        DiversionMapping diversionMapping = new DiversionMapping(
                                activity.getId(), activity.getActivityText());
                        createDiversion(diversionMapping);
                    }

                } else {
                    showDeleteConfirmation(activity);
                }
            }
        }
    }
}
