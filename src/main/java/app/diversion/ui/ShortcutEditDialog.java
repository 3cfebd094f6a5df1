/*
 * Builds a dialog form that creates or edits a shortcut: its name, activity, duration and icon,
 * plus availability and call diversion when those features are switched on in AppSettings.
 * onCreateView inflates the layout and reads an optional "shortcut" argument. It then fills the
 * icon grid, activity spinner and time spinner and wires their listeners. Last, it preloads every
 * control from the existing shortcut or, for a new one, clicks the first icon. The listeners share
 * state: activityId stays set only while the selections still match the loaded shortcut, and the
 * diversion controls switch the done item on and off. Any toolbar menu item runs saveShortcut,
 * which writes the controls back into the DTO, dismisses the dialog and passes the shortcut to the
 * target fragment through onActivityResult.
 */
package app.diversion.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ShortcutTime;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.rx.services.shortcuts.model.DurationType;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutActivityDiversionMode;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutAvailability;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutDTO;
import com.evrizo.mobile.android.ui.ExpandableHeightGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Dialog for creating or editing a presence shortcut.
 */
public class ShortcutEditDialog extends ActionBarDialogFragment
{
    /**
     * Free-text name field; its text becomes the shortcut name on save, unchecked and possibly
     * empty.
     */
    private EditText nameEdit;

    /**
     * Backed by ActivityAdapter; the id of the selected UserActivity becomes the shortcut's
     * activity id when saving.
     */
    Spinner activitySpinner;

    /**
     * Drawable resource ids in grid order; a position in this list is the same position used by
     * the grid, findIconIndex and saveShortcut.
     */
    List<Integer> iconIds;

    /**
     * Position 0 means Available and 1 means DoNotDisturb, both when preloading and when saving.
     */
    private Spinner availabilitySpinner;

    /**
     * Visible and enabled only while the diversion spinner is on position 2; its text is saved as
     * the diversion phone number.
     */
    private EditText diversionNumberEdit;

    /**
     * Position 0 is DoNotChangeDiversion, 1 is ClearDiversion and 2 is SetDiversion, matched in
     * the listener, the preload switch and saveShortcut.
     */
    private Spinner diversionSpinner;

    /**
     * Items are ShortcutTime values, minus SHORTCUT_NEXT_WORKING_DAY when that feature is off, so
     * positions can differ from enum ordinals.
     */
    Spinner timeSpinner;

    /**
     * Single-choice grid; saveShortcut reads its checked position to pick the icon.
     */
    ExpandableHeightGridView iconGrid;

    /**
     * Null while creating; taken from the arguments while editing. saveShortcut creates it when
     * null and otherwise changes the loaded object in place before returning it.
     */
    private ShortcutDTO shortcut;

    /**
     * Activity id of the loaded shortcut. Both spinner listeners set it to null once the user
     * picks a different activity or availability, and from then on they update the other control
     * freely.
     */
    private String activityId = null;

    /**
     * Availability position that matches the loaded shortcut. The default of 1 stays when the
     * shortcut has neither Available nor DoNotDisturb.
     */
    private int availabilityIndex = 1;

	/**
	 * Assigned in onCreateView before bindToolbarListeners runs; setDoneEnabled needs it to be
	 * non-null.
	 */
	private Toolbar toolbar;

	/**
	 * Set to false when the loaded image id names no drawable. saveShortcut then keeps the
	 * shortcut's existing image id until the user taps an icon, which sets it back to true.
	 */
	private boolean useIcon = true;

    /**
     * Supplies the icon grid cells as IconItemView instances, and maps a drawable name back to its
     * grid position.
     */
    public class IconAdapter extends ArrayAdapter<Integer>
    {
        /**
         * The only position that getView marks as checked; nothing in this class changes it from
         * 0.
         */
        int selectedIndex = 0;

        public IconAdapter(@NonNull Context context, int resource, @NonNull List<Integer> objects)
        {
            super(context, resource, objects);
        }

        /**
         * Resolves the name to a drawable id in the app package and returns the first position
         * holding that id, or 0 when nothing matches. getIdentifier returns 0 for an unknown name,
         * so an unknown name also lands on position 0. Example: "ic_shortcut_coffee" is the fourth
         * entry of iconIds, so it returns 3.
         */
        public int findIconIndex(String iconName)
        {
            int resourceId =
                    getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
            for (int i = 0; i < getCount(); i++)
            {
                if (resourceId == getItem(i))
                {
                    return i;
                }
            }

            return 0;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            IconItemView itemView;
            // Reuses a recycled cell when the grid offers one; the cast holds because this adapter
            // only ever creates IconItemView cells.
            if (convertView == null)
            {
                itemView = new IconItemView(getContext());
            }
            else
            {
                itemView = (IconItemView) convertView;
            }

            // androidx.core.R.id.icon is the id of the image view inside simple_icon_layout that
            // shows the drawable.
            ImageView image = (ImageView) itemView.findViewById(androidx.core.R.id.icon);
            image.setImageDrawable(ContextCompat.getDrawable(getContext(), getItem(position)));

            // Only this position is checked here, and only while useIcon is true; other cells
            // become checked through the grid's item click listener.
            if (position == selectedIndex && useIcon)
            {
                itemView.setChecked(true);
            }

            return itemView;
        }
    }

    /**
     * Spinner adapter over the user's activities. The closed view shows the name with a green dot
     * for an enabled activity and a red dot otherwise. Drop-down rows do the same, except the row
     * whose id is "NO_ACTIVITY_SET", which shows its name with no dot.
     */
    public class ActivityAdapter extends ArrayAdapter<UserActivity>
    {
        private Context context;

        public ActivityAdapter(@NonNull Context context, int resource,
                               @NonNull Collection<UserActivity> objects)
        {
            // The collection is copied into the adapter's own list, so later changes to the
            // caller's collection do not reach the spinner.
            super(context, resource);
            this.context = context;
            this.addAll(new LinkedList<>(objects));
        }

        /**
         * Linear search by id that returns 0 when there is no match, so a missing activity selects
         * the first row. The argument must be non-null, because equals is called on it.
         */
        public int findActivityIndex(String activityChainId)
        {
            for (int i = 0; i < getCount(); i++)
            {
                if (activityChainId.equals(getItem(i).getId()))
                {
                    return i;
                }
            }

            return 0;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView,
                                    @NonNull ViewGroup parent)
        {
            UserActivity activity = super.getItem(position);
            // The "NO_ACTIVITY_SET" row always gets a freshly inflated view, so it does not carry
            // over an image that another row made visible on a recycled view.
            if (convertView == null || "NO_ACTIVITY_SET".equals(activity.getId()))
            {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.spinner_custom_selected_layout, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text1);
            text.setText(activity.getName());

            if (!"NO_ACTIVITY_SET".equals(activity.getId()))
            {
                CircleImageView image = (CircleImageView) convertView.findViewById(R.id.image1);
                image.setVisibility(View.VISIBLE);
                if (activity.isEnabled())
                {
                    image.setImageResource(R.drawable.ic_presence_green);
                }
                else
                {
                    image.setImageResource(R.drawable.ic_presence_red);
                }
            }

            // Converts 10dp to pixels for the current density; at density 2.0 that is 20 px. The
            // padding is applied left, top and bottom, and the existing right padding is kept.
            int pixels = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources()
                            .getDisplayMetrics());
            convertView.setPadding(pixels, pixels, convertView.getPaddingRight(), pixels);
            return convertView;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            // Always inflates spinner_custom_selected_layout; the layout resource passed to the
            // constructor is not used by this view.
            if (convertView == null)
            {
                convertView =
                        LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
            }
            UserActivity activity = super.getItem(position);
            TextView text = (TextView) convertView.findViewById(R.id.text1);

            text.setText(activity.getName());

            // The status dot mirrors isEnabled; the availability listener later repaints this same
            // view when the user changes availability.
            CircleImageView image = (CircleImageView) convertView.findViewById(R.id.image1);
            image.setVisibility(View.VISIBLE);
            if (activity.isEnabled())
            {
                image.setImageResource(R.drawable.ic_presence_green);
            }
            else if (!activity.isEnabled())
            {
                image.setImageResource(R.drawable.ic_presence_red);
            }

            // Hides the layout's secondary text view so the closed spinner shows only the name and
            // the dot.
            View status = convertView.findViewById(androidx.core.R.id.text2);
            status.setVisibility(View.GONE);

            return convertView;
        }
    }

	/**
	 * Reports whether an activity with this id exists in UserConfigManager's current list;
	 * onCreateView uses a false result to show a warning on the activity label. The id must be
	 * non-null.
	 */
	private boolean hasActivity(String shortcutActivityId)
    {
        boolean found = false;

        ArrayList<UserActivity> activityList = UserConfigManager.getInstance().getActivityList();
        for (int i = 0; i < activityList.size(); i++)
        {
            if (shortcutActivityId.equals(activityList.get(i).getId()))
            {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Copies the controls into the shortcut in a fixed order: name, duration, activity, icon,
     * diversion, availability. It then dismisses the dialog and returns the shortcut to the target
     * fragment, with result code 3 for a new shortcut and 4 for an edited one.
     */
    private void saveShortcut()
    {
		int resultCode = 3;
        if (this.shortcut == null)
        {
            shortcut = new ShortcutDTO();
            resultCode = 3;
        }
        else
        {
			resultCode = 4;
        }
        this.shortcut.setName(nameEdit.getText().toString());


        // Fixed-length options become DurationType.Minutes with the matching count, so
        // SHORTCUT_90_MIN stores 90 and SHORTCUT_24_HRS stores 1440. The two open-ended options
        // set only the type, so any minute value the DTO already had is left unchanged.
        switch ((ShortcutTime) timeSpinner.getSelectedItem())
        {
            case SHORTCUT_15_MIN:
                this.shortcut.setDurationType(DurationType.Minutes);
                this.shortcut.setDurationMinutes(15);
                break;
            case SHORTCUT_30_MIN:
                this.shortcut.setDurationType(DurationType.Minutes);
                this.shortcut.setDurationMinutes(30);
                break;
            case SHORTCUT_45_MIN:
                this.shortcut.setDurationType(DurationType.Minutes);
                this.shortcut.setDurationMinutes(45);
                break;
            case SHORTCUT_1_HRS:
                this.shortcut.setDurationType(DurationType.Minutes);
                this.shortcut.setDurationMinutes(60);
                break;
            case SHORTCUT_90_MIN:
                this.shortcut.setDurationType(DurationType.Minutes);
                this.shortcut.setDurationMinutes(90);
                break;
            case SHORTCUT_2_HRS:
                this.shortcut.setDurationType(DurationType.Minutes);
                this.shortcut.setDurationMinutes(120);
                break;
            case SHORTCUT_4_HRS:
                this.shortcut.setDurationType(DurationType.Minutes);
                this.shortcut.setDurationMinutes(240);
                break;
            case SHORTCUT_8_HRS:
                this.shortcut.setDurationType(DurationType.Minutes);
                this.shortcut.setDurationMinutes(480);
                break;
            case SHORTCUT_24_HRS:
                this.shortcut.setDurationType(DurationType.Minutes);
                this.shortcut.setDurationMinutes(1440);
                break;
            case SHORTCUT_NEXT_WORKING_DAY:
                this.shortcut.setDurationType(DurationType.UntilNextWorkingDay);
                break;
            case SHORTCUT_NO_END_TIME:
                this.shortcut.setDurationType(DurationType.NoEndTime);
                break;
            // Any other ShortcutTime value is saved as NoEndTime.
            default:
                this.shortcut.setDurationType(DurationType.NoEndTime);
                break;
        }

        // With nothing selected, the shortcut keeps whatever activity id it already had.
        if (activitySpinner.getSelectedItem() != null)
        {
            this.shortcut.setActivityId(((UserActivity) activitySpinner.getSelectedItem()).getId());
        }

        // The checked grid position is turned back into its drawable's entry name, which is the
        // form findIconIndex and the preload expect. Example: a checked position 3 gives
        // "ic_shortcut_coffee".
        if(useIcon){
            IconAdapter adapter = (IconAdapter)iconGrid.getAdapter();
            String imageId = getResources().getResourceEntryName((adapter.getItem(iconGrid.getCheckedItemPosition())));
            this.shortcut.setImageId(imageId);
        }


        // Diversion fields are written only when the diversion feature is on. Otherwise the loaded
        // values pass through unchanged, and a new shortcut keeps the DTO's defaults. Positions 0
        // and 1 store an empty number.
        if (AppSettings.getInstance()
                       .getBoolean(AppSettings.SettingKey.FeatureDiversion, false))
        {
            // Handle Diversion setting
            if (diversionSpinner.getSelectedItemPosition() == 0)
            {
                this.shortcut.setDiversionMode(ShortcutActivityDiversionMode.DoNotChangeDiversion);
                shortcut.setDiversionPhoneNumber("");
            }
            else if (diversionSpinner.getSelectedItemPosition() == 1)
            {
                this.shortcut.setDiversionMode(ShortcutActivityDiversionMode.ClearDiversion);
                shortcut.setDiversionPhoneNumber("");
            }
            else if (diversionSpinner.getSelectedItemPosition() == 2)
            {
                this.shortcut.setDiversionMode(ShortcutActivityDiversionMode.SetDiversion);
                shortcut.setDiversionPhoneNumber(diversionNumberEdit.getText()
                                                                    .toString());
            }
        }

        // Availability is written only when the override feature is on, matching when its controls
        // are visible; otherwise the existing value is kept.
        if (AppSettings.getInstance()
                       .getBoolean(AppSettings.SettingKey.FeatureAvailabilityOverride, false))
        {
            if (availabilitySpinner.getSelectedItemPosition() == 0)
            {
                this.shortcut.setAvailability(ShortcutAvailability.Available);
            }
            else if (availabilitySpinner.getSelectedItemPosition() == 1)
            {
                this.shortcut.setAvailability(ShortcutAvailability.DoNotDisturb);
            }
        }

		Intent intent = new Intent();
        Bundle extras = new Bundle();
		// The "shortcut" key is the same key that onCreateView reads from the arguments, so the
		// result can be passed straight back in to edit again.
		extras.putParcelable("shortcut", shortcut);
        intent.putExtras(extras);
        // The dialog is dismissed before the result is delivered, and the caller must have set a
        // target fragment, because getTargetFragment is used without a null check.
        ShortcutEditDialog.this.dismiss();
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    /**
     * Any toolbar menu item saves the shortcut; the navigation icon dismisses the dialog without
     * sending a result.
     */
    private void bindToolbarListeners()
    {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                saveShortcut();
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				dismiss();
            }
        });
    }

    /**
     * Dims the done icon to half opacity (128 of 255) and disables the item, or restores both. It
     * does nothing if the menu or the done item is not present.
     */
    public void setDoneEnabled(boolean enabled)
    {
		Menu menu = toolbar.getMenu();
        if (menu != null)
        {
            MenuItem menuItem = menu.findItem(R.id.rp_picker_done_item);
            if (menuItem != null)
            {
				menuItem.getIcon().setAlpha(enabled ? 255 : 128);
                menuItem.setEnabled(enabled);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root =
                inflater.inflate(R.layout.shortcut_add_edit, container, false);

        nameEdit = (EditText) root.findViewById(R.id.activity_name_value_textview);
        // On the keyboard's done action, focus moves to the content container and the soft
        // keyboard is hidden. Returning false leaves the default editor handling in place.
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    root.findViewById(R.id.schedule_presence_content).requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                return false;
            }
        });



        // The toolbar must be assigned before bindToolbarListeners, which attaches its listeners
        // to this field.
        toolbar = root.findViewById(R.id.toolbar);
        bindToolbarListeners();

        // In edit mode, activityId and availabilityIndex record the loaded choices. The spinner
        // listeners compare against them, so the selections set during the preload below are not
        // treated as user changes that would override each other.
        if(getArguments() != null) {
            if (getArguments().containsKey("shortcut")) {
                this.shortcut = getArguments().getParcelable("shortcut");
                this.activityId = this.shortcut.getActivityId();

                if (this.shortcut.getAvailability() == ShortcutAvailability.Available) {
                    this.availabilityIndex = 0;
                }
                else if (this.shortcut.getAvailability() == ShortcutAvailability.DoNotDisturb) {
                    this.availabilityIndex = 1;
                }

                // getIdentifier returns 0 when no drawable has the stored name. useIcon is then
                // false, so no cell is pre-checked and the existing image id survives a save.
                if(getResources().getIdentifier(shortcut.getImageId(), "drawable", getActivity().getPackageName()) <= 0){
                    this.useIcon = false;
                }
            }
        }

        // The order of these additions fixes each icon's grid position, which findIconIndex and
        // saveShortcut both rely on.
        iconIds = new ArrayList<>();

        iconIds.add(R.drawable.ic_shortcut_big_green);
        iconIds.add(R.drawable.ic_shortcut_big_red);
        iconIds.add(R.drawable.ic_shortcut_car);
        iconIds.add(R.drawable.ic_shortcut_coffee);
        iconIds.add(R.drawable.ic_shortcut_home);
        iconIds.add(R.drawable.ic_shortcut_office);
        iconIds.add(R.drawable.ic_shortcut_pizza);
        iconIds.add(R.drawable.ic_shortcut_plane);
        iconIds.add(R.drawable.ic_shortcut_watch);

        iconGrid = (ExpandableHeightGridView) root.findViewById(R.id.myId);
        final IconAdapter iconAdapter = new IconAdapter(getContext(), R.layout.simple_icon_layout, iconIds);
        // Single-choice mode makes performItemClick record one checked position, which
        // saveShortcut reads back with getCheckedItemPosition.
        iconGrid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A tap, or the programmatic performItemClick below, turns icon saving back on and checks
        // the tapped cell. notifyDataSetChanged then rebinds the cells.
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                useIcon = true;
                if (view instanceof IconItemView)
                {
                    IconItemView itemView = (IconItemView) view;
                    itemView.setChecked(true);
                }

                ((IconAdapter)iconGrid.getAdapter()).notifyDataSetChanged();
            }
        });

        iconGrid.setAdapter(iconAdapter);
        iconGrid.setExpanded(true);


        activitySpinner = (Spinner) root.findViewById(R.id.activity_spinner);
        // Activities come from UserConfigManager.getActivities(). The layout resource passed here
        // is not used by the adapter's own views.
        final ActivityAdapter activityAdapter = new ActivityAdapter(getActivity(),
                android.R.layout.simple_spinner_item,
                UserConfigManager.getInstance()
                                .getActivities());
        activityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(activityAdapter);

        // Initialize the timeSpinner
        timeSpinner = (Spinner) root.findViewById(R.id.time_spinner);
        // When the next-working-day feature is off, that option is removed and the other values
        // keep their enum order. Searching by value, as the preload below does, therefore stays
        // correct.
        ShortcutTime[] shortcutTimes;
        if (!AppSettings.getInstance()
                        .getBoolean(AppSettings.SettingKey.FeaturePresenceUntilNextWorkingDay, false))
        {
            // filter out the next working day option
            ShortcutTime[] times = ShortcutTime.values();
            List<ShortcutTime> timeList = new ArrayList<>();
            for (int i = 0; i < times.length; i++)
            {
                ShortcutTime time = times[i];
                if (time != ShortcutTime.SHORTCUT_NEXT_WORKING_DAY)
                {
                    timeList.add(time);
                }
            }

            shortcutTimes = new ShortcutTime[timeList.size()];
            timeList.toArray(shortcutTimes);
        }
        else
        {
            shortcutTimes = ShortcutTime.values();
        }

        // The availability header and spinner are shown only when the override feature is on,
        // which is the same flag saveShortcut checks before saving availability.
        if (!AppSettings.getInstance()
                        .getBoolean(AppSettings.SettingKey.FeatureAvailabilityOverride, false))
        {
            root.findViewById(R.id.availability_header)
                .setVisibility(View.GONE);
            root.findViewById(R.id.availability_spinner)
                .setVisibility(View.GONE);
        }
        else
        {
            root.findViewById(R.id.availability_header)
                .setVisibility(View.VISIBLE);
            root.findViewById(R.id.availability_spinner)
                .setVisibility(View.VISIBLE);
        }

        // The diversion header and number layout are shown only when the diversion feature is on,
        // which is the same flag saveShortcut checks.
        if (!AppSettings.getInstance()
                        .getBoolean(AppSettings.SettingKey.FeatureDiversion, false))
        {
            root.findViewById(R.id.call_diverstion_header)
                .setVisibility(View.GONE);
            root.findViewById(R.id.diversion_number_layout)
                .setVisibility(View.GONE);
        }
        else
        {
            root.findViewById(R.id.call_diverstion_header)
                .setVisibility(View.VISIBLE);
            root.findViewById(R.id.diversion_number_layout)
                .setVisibility(View.VISIBLE);
        }

        // Both views replace the enum's default text with getDisplayName for the current activity.
        // The casts rely on both row layouts having a TextView as their root.
        ArrayAdapter<ShortcutTime> timeAdapter =
                new ArrayAdapter<ShortcutTime>(getActivity(),
                        android.R.layout.simple_spinner_item,
                        shortcutTimes)
                {
                    @Override
                    public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
                    {
                        View v = super.getDropDownView(position, cnvtView, prnt);
                        ((TextView) v).setText(getItem(position).getDisplayName(getActivity()));
                        return v;
                    }

                    @Override
                    public View getView(int position, View cnvtView, ViewGroup prnt)
                    {
                        View v = super.getView(position, cnvtView, prnt);
                        ((TextView) v).setText(getItem(position).getDisplayName(getActivity()));
                        return v;
                    }
                };

        timeAdapter.setDropDownViewResource(R.layout.add_shortcut_item);
        timeSpinner.setAdapter(timeAdapter);

        // When the chosen activity differs from the recorded activityId, activityId is cleared and
        // availability follows the activity: position 0 (Available) if it is enabled, else 1.
        // Re-selecting the loaded activity during preload leaves the loaded availability alone.
        // availabilitySpinner is assigned further down, before the spinner delivers its first
        // selection callback.
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (activitySpinner.getSelectedView() != null)
                {
                    UserActivity activity = (UserActivity) activitySpinner.getAdapter().getItem(position);
                    if (!TextUtils.equals(activityId, activity.getId()))
                    {
                        activityId = null;
                        if (activity.isEnabled())
                        {
                            availabilitySpinner.setSelection(0);
                        }
                        else
                        {
                            availabilitySpinner.setSelection(1);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        diversionSpinner = (Spinner) root.findViewById(R.id.diversion_options_spinner);
        availabilitySpinner = (Spinner) root.findViewById(R.id.availability_spinner);
        // Repaints the dot on the activity spinner's current view to match the chosen
        // availability: green for 0, red for 1. This is skipped only while activityId is still set
        // and the position equals availabilityIndex. Example: a loaded DoNotDisturb shortcut
        // (index 1) switched to 0 clears activityId and turns the dot green.
        availabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (activitySpinner != null && activitySpinner.getSelectedView() != null)
                {
                    if (activityId == null || position != availabilityIndex)
                    {
                        activityId = null;
                        TextView text = (TextView) activitySpinner.getSelectedView()
                                                                  .findViewById(R.id.text1);
                        CircleImageView image = (CircleImageView) activitySpinner.getSelectedView()
                                                                                 .findViewById(R.id.image1);
                        image.setVisibility(View.VISIBLE);
                        if (position == 0)
                        {
                            image.setImageResource(R.drawable.ic_presence_green);
                        }
                        else if (position == 1)
                        {
                            image.setImageResource(R.drawable.ic_presence_red);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        diversionNumberEdit = (EditText) root.findViewById(R.id.diversion_number_edittext);
        // Positions 0 and 1 need no number, so the field is hidden and done is enabled. Position 2
        // shows and focuses the field, and done is enabled only if the current text is already a
        // valid phone number.
        diversionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // options that need no number hide and disable the edittext
                if (position == 0)
                {
                    diversionNumberEdit.setEnabled(false);
                    diversionNumberEdit.setVisibility(View.GONE);
                    setDoneEnabled(true);
                }
                else if (position == 1)
                {
                    diversionNumberEdit.setEnabled(false);
                    diversionNumberEdit.setVisibility(View.GONE);
                    setDoneEnabled(true);
                }
                // setting a diversion shows and enables the edittext
                else if (position == 2)
                {
                    final String number = diversionNumberEdit.getText()
                                                              .toString();
                    diversionNumberEdit.setEnabled(true);
                    diversionNumberEdit.setVisibility(View.VISIBLE);
                    diversionNumberEdit.requestFocus();
                    if (AppUtils.isValidPhoneNumber(number))
                    {
                        setDoneEnabled(true);
                    }
                    else
                    {
                        setDoneEnabled(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Preloads every control from the shortcut being edited.
        if (this.shortcut != null)
        {
            toolbar.setTitle(R.string.edit_shortcut);
            EditText name = (EditText) root.findViewById(R.id.activity_name_value_textview);
            name.setText(this.shortcut.getName());

            // When the shortcut's activity no longer exists, a warning drawable goes to the right
            // of the activity label and the spinner stays on its default first row.
            if (!hasActivity(this.shortcut.getActivityId()))
            {
                // if the activity associated with the shortcut has been deleted, display the warning icon
                TextView activityView = (TextView) root.findViewById(R.id.activity_textview);
                activityView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_s_content_warning, 0);
            }
            else
            {
                int position = activityAdapter.findActivityIndex(this.shortcut.getActivityId());
                activitySpinner.setSelection(position);
            }

            // Minute durations are mapped to a ShortcutTime and then looked up by value in the
            // adapter, because filtering may have shifted positions. If nothing matches, position
            // 0 is used.
            if (this.shortcut.getDurationType() == DurationType.Minutes)
            {
				ShortcutTime selectedTime = ShortcutTime.getLocalShortcutTime(this.shortcut.getDurationMinutes());
				int index = 0;
				for (int i = 0; i < timeSpinner.getAdapter().getCount(); i++) {
					ShortcutTime time = (ShortcutTime) timeSpinner.getAdapter().getItem(i);
					if (time != selectedTime) {
						continue;
					}
					index = i;
					break;
				}
				timeSpinner.setSelection(index);
            }
            else if (this.shortcut.getDurationType() == DurationType.UntilNextWorkingDay)
            {
                // The two open-ended types select fixed positions rather than searching the
                // adapter.
                timeSpinner.setSelection(1);
            }
            else if (this.shortcut.getDurationType() == DurationType.NoEndTime)
            {
                timeSpinner.setSelection(0);
            }
            else
            {
                timeSpinner.setSelection(0);
            }

            // Posted so the grid has laid out its children first. getChildAt uses the adapter
            // position as a child index, which matches while the grid's first child is position 0.
            // The click runs the listener above and records the checked position.
            if(useIcon) {
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        iconGrid.performItemClick((IconItemView) iconGrid.getChildAt(iconAdapter.findIconIndex(shortcut.getImageId())), iconAdapter.findIconIndex(shortcut.getImageId()), 0);

                    }
                });
            }

            // Availabilities other than these two leave the spinner on its default selection.
            switch (this.shortcut.getAvailability())
            {
                case Available:
                    availabilitySpinner.setSelection(0);
                    break;
                case DoNotDisturb:
                    availabilitySpinner.setSelection(1);
                    break;
            }

            String number = this.shortcut.getDiversionPhoneNumber();
            ShortcutActivityDiversionMode diversionMode = this.shortcut.getDiversionMode();
            // Selecting position 2 runs the diversion listener only after layout, when it checks
            // the number set here. The text watcher is added after this point, so this setText
            // does not trigger it.
            switch (diversionMode)
            {
                case DoNotChangeDiversion:
                    diversionSpinner.setSelection(0);
                    break;
                case ClearDiversion:
                    diversionSpinner.setSelection(1);
                    break;
                case SetDiversion:
                    diversionSpinner.setSelection(2);
                    diversionNumberEdit.setText(number);
                    break;
            }
        }
        else
        {
            // A new shortcut starts with the first icon clicked once layout is done, so
            // saveShortcut always finds a checked position.
            toolbar.setTitle(R.string.new_shortcut);
            root.post(new Runnable() {
                @Override
                public void run() {
                    iconGrid.performItemClick((IconItemView) iconGrid.getChildAt(0), 0, 0);
                }
            });
        }

        // Each edit strips phone formatting. If stripping changed the text, the field is rewritten
        // and the caret moved to the end; that rewrite re-enters this watcher with
        // already-stripped text, so it stops there. The done item then follows isValidPhoneNumber,
        // including for empty text.
        diversionNumberEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String number = s.toString();
                if (!TextUtils.isEmpty(number))
                {
                    // strip the phone formatting from the entered number
                    String newNumber = AppUtils.stripPhoneFormatting(number);
                    if (!TextUtils.equals(newNumber, s.toString()))
                    {
                        number = newNumber;
                        diversionNumberEdit.setText(number);
                        diversionNumberEdit.setSelection(number.length());
                    }
                }

                if (AppUtils.isValidPhoneNumber(number))
                {
                    setDoneEnabled(true);
                }
                else
                {
                    setDoneEnabled(false);
                }
            }
        });

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Applies a fade animation to the dialog window. It returns early when the fragment has no
     * dialog, for example when it is shown as an embedded fragment.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // guard on having a dialog
        Dialog dialog = getDialog();
        if (dialog == null)
        {
            return;
        }

        // set the animation on the dialog window
        Window window = dialog.getWindow();
        int animationStyle = R.style.dialog_animation_fade;

        window.setWindowAnimations(animationStyle);
    }

    /**
     * Grid cell that inflates simple_icon_layout into itself. Implementing Checkable lets the
     * grid's single-choice mode drive its checked state.
     */
    public class IconItemView extends RelativeLayout implements Checkable
    {
        private boolean checked = false;

        public IconItemView(Context context)
        {
            super(context);
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.simple_icon_layout, this, true);
        }

        @Override
        public boolean isChecked()
        {
            return checked;
        }

        @Override
        public void setChecked(boolean checked)
        {
            // The checked state is shown by making the checked_layout overlay visible, and hidden
            // by removing it from layout.
            this.checked = checked;

            if (!checked)
            {
                findViewById(R.id.checked_layout).setVisibility(View.GONE);
            }
            else
            {
                findViewById(R.id.checked_layout).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void toggle()
        {
            setChecked(!checked);
        }
    }
}
