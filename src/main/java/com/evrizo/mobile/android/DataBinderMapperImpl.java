/*
 * Resolves data binding classes for the app's layouts. getDataBinder turns a layout resource id
 * into a small case number through layoutIds, checks that the root view carries that layout's
 * "layout/<name>_0" tag, and builds the binding class paired with it. getLayoutId goes from such a
 * tag back to the layout id through layoutIdsByTag. The two static tables and the switch must name
 * the same layouts to stay in step. collectDependencies lists the data binding library's base
 * adapters mapper as its one dependency.
 */
package com.evrizo.mobile.android;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.binding.AgentSelectItemBinding;
import app.ui.binding.CallControlsBinding;
import app.ui.binding.CallHistoryListItemBinding;
import app.ui.binding.CallInfoBinding;
import app.ui.binding.CallStateBinding;
import app.ui.binding.ContactItemBindingImpl;
import app.ui.binding.ContactPhotoBindingImpl;
import app.ui.binding.ContactRowBinding;
import app.ui.binding.DialogButtonsBinding;
import app.ui.binding.DialpadBinding;
import app.ui.binding.DistributionGroupAgentsBindingImpl;
import app.ui.binding.EventDetailBindingImpl;
import app.ui.binding.EventDetailsFragmentBinding;
import app.ui.binding.EventItemBinding;
import app.ui.binding.EventItemHeaderBinding;
import app.ui.binding.InCallBinding2;
import app.ui.binding.InCallDialpadBindingImpl;
import app.ui.binding.InCallInfoBindingImpl;
import app.ui.binding.MeetNowEventFragmentBinding;
import app.ui.binding.ParticipantItemBindingImpl;
import app.ui.binding.ParticipantSearchBindingImpl;
import app.ui.binding.PickContactToolbarBinding;
import app.ui.binding.RecurrencePickerBinding;
import app.ui.binding.SingleRowBinding;
import app.ui.binding.UserActivityDataBinding;
import app.ui.binding.VoipCallBinding;
import app.ui.binding.VoipConfCallRowBinding2;
import app.ui.binding.VoipControlsBinding;
import app.ui.binding.VoipSearchRowBindingImpl;

/**
 * The data binding runtime calls these overrides with a layout id or a tag. An instance holds no
 * state of its own: both tables are static and filled once when the class loads.
 */
public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
  /**
   * Each layout maps to a small case number, 1 to 32. call_diversion_item and the two
   * voip_conf_header_list_item layouts are inflated as plain layouts, so their numbers (3, 24, 25)
   * are unused; the capacity of 29 equals the number of entries below.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(29);

  static {
    // Numbers follow the alphabetical order of the layout names. They begin at 1 because
    // SparseIntArray.get returns 0 for a missing key, which getDataBinder reads as a layout it
    // does not handle. Adding a layout takes an entry here, a key in layoutIdsByTag and a case in
    // getDataBinder.
    layoutIds.put(R.layout.agent_select_dialog, 1);
    layoutIds.put(R.layout.agent_select_item, 2);
    layoutIds.put(R.layout.call_recording_item, 4);
    layoutIds.put(R.layout.comhist_list_item, 5);
    layoutIds.put(R.layout.contacts_list_item_rx2, 6);
    layoutIds.put(R.layout.contacts_list_permission_item, 7);
    layoutIds.put(R.layout.create_event_fragment, 8);
    layoutIds.put(R.layout.cti_call_recording_item, 9);
    layoutIds.put(R.layout.event_details_fragment, 10);
    layoutIds.put(R.layout.event_item_header, 11);
    layoutIds.put(R.layout.event_item_view, 12);
    layoutIds.put(R.layout.fragment_entry_chips, 13);
    layoutIds.put(R.layout.meet_now_event_fragment, 14);
    layoutIds.put(R.layout.meeting_recurrence_layout, 15);
    layoutIds.put(R.layout.modals_bottom_bar, 16);
    layoutIds.put(R.layout.participant_list_item, 17);
    layoutIds.put(R.layout.pick_contact_list_item, 18);
    layoutIds.put(R.layout.rounded_list_footer, 19);
    layoutIds.put(R.layout.user_activity_data_binding, 20);
    layoutIds.put(R.layout.voip_actionbar, 21);
    layoutIds.put(R.layout.voip_call_row, 22);
    layoutIds.put(R.layout.voip_conf_call_row, 23);
    layoutIds.put(R.layout.voip_control, 26);
    layoutIds.put(R.layout.voip_dialer, 27);
    layoutIds.put(R.layout.voip_dialpad, 28);
    layoutIds.put(R.layout.voip_incall, 29);
    layoutIds.put(R.layout.voip_search, 30);
    layoutIds.put(R.layout.voip_search_row, 31);
    layoutIds.put(R.layout.voip_second_call_row, 32);
  }

  /**
   * The same layouts by the tag data binding puts on their root view, for getLayoutId.
   */
  private static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(29);

  static {
    // Keys are the same "layout/<name>_0" strings that getDataBinder compares with the root tag.
    // Values are R.layout ids, not the case numbers of layoutIds.
    layoutIdsByTag.put("layout/agent_select_dialog_0", R.layout.agent_select_dialog);
    layoutIdsByTag.put("layout/agent_select_item_0", R.layout.agent_select_item);
    layoutIdsByTag.put("layout/call_recording_item_0", R.layout.call_recording_item);
    layoutIdsByTag.put("layout/comhist_list_item_0", R.layout.comhist_list_item);
    layoutIdsByTag.put("layout/contacts_list_item_rx2_0", R.layout.contacts_list_item_rx2);
    layoutIdsByTag.put("layout/contacts_list_permission_item_0", R.layout.contacts_list_permission_item);
    layoutIdsByTag.put("layout/create_event_fragment_0", R.layout.create_event_fragment);
    layoutIdsByTag.put("layout/cti_call_recording_item_0", R.layout.cti_call_recording_item);
    layoutIdsByTag.put("layout/event_details_fragment_0", R.layout.event_details_fragment);
    layoutIdsByTag.put("layout/event_item_header_0", R.layout.event_item_header);
    layoutIdsByTag.put("layout/event_item_view_0", R.layout.event_item_view);
    layoutIdsByTag.put("layout/fragment_entry_chips_0", R.layout.fragment_entry_chips);
    layoutIdsByTag.put("layout/meet_now_event_fragment_0", R.layout.meet_now_event_fragment);
    layoutIdsByTag.put("layout/meeting_recurrence_layout_0", R.layout.meeting_recurrence_layout);
    layoutIdsByTag.put("layout/modals_bottom_bar_0", R.layout.modals_bottom_bar);
    layoutIdsByTag.put("layout/participant_list_item_0", R.layout.participant_list_item);
    layoutIdsByTag.put("layout/pick_contact_list_item_0", R.layout.pick_contact_list_item);
    layoutIdsByTag.put("layout/rounded_list_footer_0", R.layout.rounded_list_footer);
    layoutIdsByTag.put("layout/user_activity_data_binding_0", R.layout.user_activity_data_binding);
    layoutIdsByTag.put("layout/voip_actionbar_0", R.layout.voip_actionbar);
    layoutIdsByTag.put("layout/voip_call_row_0", R.layout.voip_call_row);
    layoutIdsByTag.put("layout/voip_conf_call_row_0", R.layout.voip_conf_call_row);
    layoutIdsByTag.put("layout/voip_control_0", R.layout.voip_control);
    layoutIdsByTag.put("layout/voip_dialer_0", R.layout.voip_dialer);
    layoutIdsByTag.put("layout/voip_dialpad_0", R.layout.voip_dialpad);
    layoutIdsByTag.put("layout/voip_incall_0", R.layout.voip_incall);
    layoutIdsByTag.put("layout/voip_search_0", R.layout.voip_search);
    layoutIdsByTag.put("layout/voip_search_row_0", R.layout.voip_search_row);
    layoutIdsByTag.put("layout/voip_second_call_row_0", R.layout.voip_second_call_row);
  }

    /**
     * Returns the layout whose root carries this tag, or 0 for a tag that is not one of these
     * layouts.
     */
    @Override
    public int getLayoutId(String tag) {
    // A null tag returns 0 before the lookup, the same answer as any unknown tag.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/voip_dialer_0" yields R.layout.voip_dialer, while "layout/voip_dialer_1" or
    // a bare "voip_dialer" has no entry.
    Integer layoutId = layoutIdsByTag.get(tag);
    // The null check must come before unboxing; unboxing a missing entry directly would throw
    // NullPointerException.
    return layoutId == null ? 0 : layoutId;
  }

    /**
     * The bindings set their variables through their own setters, so no variable id is known by
     * name here.
     */
    @Override
    public String convertBrIdToString(int localId) {
    return null;
  }

    @Override
    public List<androidx.databinding.DataBinderMapper> collectDependencies() {
    // Builds a fresh list on each call, holding only the base adapters mapper from the data
    // binding library.
    ArrayList<androidx.databinding.DataBinderMapper> result = new ArrayList<androidx.databinding.DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, View view,
                                                         int layoutId) {
    // Example: R.layout.voip_dialer gives 27 and reaches the DialpadBinding case. Any layout
    // absent from layoutIds gives 0, skips the tag check and returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for layouts this mapper knows; for those, an untagged root throws
      // instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Binding class names do not follow layout names: agent_select_dialog builds
      // DistributionGroupAgentsBindingImpl and voip_search builds PickContactToolbarBinding. Look
      // here, not at names, to see which class a layout gets. Each case builds its class only for
      // its own layout's "_0" tag. Otherwise it throws IllegalArgumentException naming the tag it
      // received, so a view from another layout never gets the wrong binding.
      switch(localizedLayoutId) {
        case  1: {
          // equals is called on the literal, so a tag that is not a String, or a different string,
          // fails the test without throwing here and reaches the throw below.
          if ("layout/agent_select_dialog_0".equals(tag)) {
            return new DistributionGroupAgentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for agent_select_dialog is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/agent_select_item_0".equals(tag)) {
            return new AgentSelectItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for agent_select_item is invalid. Received: " + tag);
        }
        // call_recording_item builds CallInfoBinding, while cti_call_recording_item in case 9
        // builds CallStateBinding, so the two similar layouts are not interchangeable.
        case  4: {
          if ("layout/call_recording_item_0".equals(tag)) {
            return new CallInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for call_recording_item is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/comhist_list_item_0".equals(tag)) {
            return new CallHistoryListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for comhist_list_item is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/contacts_list_item_rx2_0".equals(tag)) {
            return new ContactItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contacts_list_item_rx2 is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/contacts_list_permission_item_0".equals(tag)) {
            return new ContactRowBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for contacts_list_permission_item is invalid. Received: " + tag);
        }
        // create_event_fragment builds EventDetailBindingImpl, while event_details_fragment in
        // case 10 builds EventDetailsFragmentBinding; the similar class names belong to different
        // layouts.
        case  8: {
          if ("layout/create_event_fragment_0".equals(tag)) {
            return new EventDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for create_event_fragment is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/cti_call_recording_item_0".equals(tag)) {
            return new CallStateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for cti_call_recording_item is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/event_details_fragment_0".equals(tag)) {
            return new EventDetailsFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for event_details_fragment is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/event_item_header_0".equals(tag)) {
            return new EventItemHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for event_item_header is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/event_item_view_0".equals(tag)) {
            return new EventItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for event_item_view is invalid. Received: " + tag);
        }
        // fragment_entry_chips builds ParticipantSearchBindingImpl, and participant_list_item in
        // case 17 builds ParticipantItemBindingImpl.
        case  13: {
          if ("layout/fragment_entry_chips_0".equals(tag)) {
            return new ParticipantSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_entry_chips is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/meet_now_event_fragment_0".equals(tag)) {
            return new MeetNowEventFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for meet_now_event_fragment is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/meeting_recurrence_layout_0".equals(tag)) {
            return new RecurrencePickerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for meeting_recurrence_layout is invalid. Received: " + tag);
        }
        // modals_bottom_bar builds DialogButtonsBinding, and rounded_list_footer in case 19 builds
        // SingleRowBinding.
        case  16: {
          if ("layout/modals_bottom_bar_0".equals(tag)) {
            return new DialogButtonsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for modals_bottom_bar is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/participant_list_item_0".equals(tag)) {
            return new ParticipantItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for participant_list_item is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/pick_contact_list_item_0".equals(tag)) {
            return new ContactPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pick_contact_list_item is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/rounded_list_footer_0".equals(tag)) {
            return new SingleRowBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rounded_list_footer is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/user_activity_data_binding_0".equals(tag)) {
            return new UserActivityDataBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_data_binding is invalid. Received: " + tag);
        }
        // voip_actionbar builds VoipControlsBinding, while voip_control in case 26 builds
        // CallControlsBinding. The names cross over, so check the case, not the class name, before
        // changing either.
        case  21: {
          if ("layout/voip_actionbar_0".equals(tag)) {
            return new VoipControlsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for voip_actionbar is invalid. Received: " + tag);
        }
        // voip_call_row builds InCallInfoBindingImpl, while voip_second_call_row in case 32 builds
        // InCallBinding2, so the second call row has its own class.
        case  22: {
          if ("layout/voip_call_row_0".equals(tag)) {
            return new InCallInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for voip_call_row is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/voip_conf_call_row_0".equals(tag)) {
            return new VoipConfCallRowBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for voip_conf_call_row is invalid. Received: " + tag);
        }
        case  26: {
          if ("layout/voip_control_0".equals(tag)) {
            return new CallControlsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for voip_control is invalid. Received: " + tag);
        }
        case  27: {
          if ("layout/voip_dialer_0".equals(tag)) {
            return new DialpadBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for voip_dialer is invalid. Received: " + tag);
        }
        // voip_dialer in case 27 builds DialpadBinding, while voip_dialpad builds
        // InCallDialpadBindingImpl; the two dialpad layouts use different binding classes.
        case  28: {
          if ("layout/voip_dialpad_0".equals(tag)) {
            return new InCallDialpadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for voip_dialpad is invalid. Received: " + tag);
        }
        // voip_incall builds VoipCallBinding, not one of the InCall classes used by the call rows
        // and the dialpad.
        case  29: {
          if ("layout/voip_incall_0".equals(tag)) {
            return new VoipCallBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for voip_incall is invalid. Received: " + tag);
        }
        case  30: {
          if ("layout/voip_search_0".equals(tag)) {
            return new PickContactToolbarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for voip_search is invalid. Received: " + tag);
        }
        case  31: {
          if ("layout/voip_search_row_0".equals(tag)) {
            return new VoipSearchRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for voip_search_row is invalid. Received: " + tag);
        }
        case  32: {
          if ("layout/voip_second_call_row_0".equals(tag)) {
            return new InCallBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for voip_second_call_row is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId has no entry in layoutIds. Each case number stored there has a
    // case above that either returns a binding or throws.
    return null;
  }

    /**
     * Returns null for every input. A null or empty array returns at once; before returning, a
     * known layout whose first view has no tag throws RuntimeException.
     */
    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, View[] views,
                                                         int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // Uses the same 0 test as the single-view variant: unknown layouts skip the tag check.
    if(localizedLayoutId > 0) {
      // Only the tag of views[0] is checked; the other views' tags are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
