/*
 * Looks up each child view of the add/edit call diversion layout by id and holds it in a final
 * field, so callers can reach every widget without their own findViewById calls. A binding comes
 * either from inflate, which inflates the layout and hands the root to bind, or from bind on a
 * view tree that is already inflated. bind checks the 26 child ids in a fixed order and builds the
 * object only when all of them are found. The first id that is absent ends the lookup with a
 * NullPointerException naming that id's resource. The included toolbar header is not stored as a
 * plain view but wrapped in its own ProgressToolbarBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import androidx.viewbinding.ViewBindings;

import com.evrizo.mobile.android.R;

public final class AddEditCallDiversionBinding {
  /**
   * Root of the inflated layout, kept private and reached only through getRoot; bind casts the
   * view it receives to ConstraintLayout before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView allLinesLabel;

  @NonNull
  public final SwitchCompat allLinesSwitch;

  @NonNull
  public final View bottomPaddingView;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final View deleteButtonSectionDivider;

  /**
   * Holds the binding of the included header layout rather than a view, so the header's own
   * children are reached through this object; bind creates it from the view found under the
   * dialog_header_layout id.
   */
  @NonNull
  public final ProgressToolbarBinding dialogHeader;

  @NonNull
  public final TextView diversionRuleTextView;

  @NonNull
  public final LinearLayout divertOnBackgroundView;

  @NonNull
  public final TextView divertOnLabel;

  @NonNull
  public final LinearLayout divertToBackgroundView;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final EditText primaryDiversionNumber;

  @NonNull
  public final TextView primaryDivertToLabel;

  @NonNull
  public final TextView primaryPickContact;

  @NonNull
  public final View primarySectionDivider;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final EditText secondaryDiversionNumber;

  @NonNull
  public final LinearLayout secondaryDivertToBackgroundView;

  @NonNull
  public final TextView secondaryDivertToLabel;

  @NonNull
  public final TextView secondaryPickContact;

  @NonNull
  public final View secondarySectionDivider;

  /**
   * Unlike every other field, this view is looked up with an id from a different resource class,
   * so the layout has to give the spinner that id.
   */
  @NonNull
  public final Spinner spinner;

  @NonNull
  public final FrameLayout spinnerBackgroundView;

  @NonNull
  public final TextView whenLabel;

  @NonNull
  public final View whenSectionDivider;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found; the constructor only stores the values.
   */
  private AddEditCallDiversionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView allLinesLabel, @NonNull SwitchCompat allLinesSwitch,
      @NonNull View bottomPaddingView, @NonNull TextView deleteButton,
      @NonNull View deleteButtonSectionDivider, @NonNull ProgressToolbarBinding dialogHeader,
      @NonNull TextView diversionRuleTextView, @NonNull LinearLayout divertOnBackgroundView,
      @NonNull TextView divertOnLabel, @NonNull LinearLayout divertToBackgroundView,
      @NonNull View divider, @NonNull View divider2, @NonNull EditText primaryDiversionNumber,
      @NonNull TextView primaryDivertToLabel, @NonNull TextView primaryPickContact,
      @NonNull View primarySectionDivider, @NonNull NestedScrollView scrollView,
      @NonNull EditText secondaryDiversionNumber,
      @NonNull LinearLayout secondaryDivertToBackgroundView,
      @NonNull TextView secondaryDivertToLabel, @NonNull TextView secondaryPickContact,
      @NonNull View secondarySectionDivider, @NonNull Spinner spinner,
      @NonNull FrameLayout spinnerBackgroundView, @NonNull TextView whenLabel,
      @NonNull View whenSectionDivider) {
    this.rootView = rootView;
    this.allLinesLabel = allLinesLabel;
    this.allLinesSwitch = allLinesSwitch;
    this.bottomPaddingView = bottomPaddingView;
    this.deleteButton = deleteButton;
    this.deleteButtonSectionDivider = deleteButtonSectionDivider;
    this.dialogHeader = dialogHeader;
    this.diversionRuleTextView = diversionRuleTextView;
    this.divertOnBackgroundView = divertOnBackgroundView;
    this.divertOnLabel = divertOnLabel;
    this.divertToBackgroundView = divertToBackgroundView;
    this.divider = divider;
    this.divider2 = divider2;
    this.primaryDiversionNumber = primaryDiversionNumber;
    this.primaryDivertToLabel = primaryDivertToLabel;
    this.primaryPickContact = primaryPickContact;
    this.primarySectionDivider = primarySectionDivider;
    this.scrollView = scrollView;
    this.secondaryDiversionNumber = secondaryDiversionNumber;
    this.secondaryDivertToBackgroundView = secondaryDivertToBackgroundView;
    this.secondaryDivertToLabel = secondaryDivertToLabel;
    this.secondaryPickContact = secondaryPickContact;
    this.secondarySectionDivider = secondarySectionDivider;
    this.spinner = spinner;
    this.spinnerBackgroundView = spinnerBackgroundView;
    this.whenLabel = whenLabel;
    this.whenSectionDivider = whenSectionDivider;
  }

  /**
   * Returns the view that bind received, the top of this binding's view tree.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false, so the inflater can still use parent for layout parameters
   * without adding the view, and then adds the root by hand when asked; passing true therefore
   * needs a non-null parent. The root then goes through bind, so a layout that lacks any required
   * id fails here as well.
   */
  @NonNull
  public static AddEditCallDiversionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_edit_call_diversion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches by id below an already inflated root and inflates nothing itself; the root has to be
   * a ConstraintLayout because of the cast in the final constructor call.
   */
  @NonNull
  public static AddEditCallDiversionBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the view
    // that was not found.
    int id;
    // Every lookup leaves this block on null and so skips the constructor call; the return inside
    // the block runs only when all 26 lookups succeed.
    missingId: {
      // Each id is stored just before its lookup, so when several views are missing, the first
      // absent one in this order is the one reported.
      id = R.id.all_lines_label;
      TextView allLinesLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (allLinesLabel == null) {
        break missingId;
      }

      id = R.id.all_lines_switch;
      SwitchCompat allLinesSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (allLinesSwitch == null) {
        break missingId;
      }

      id = R.id.bottom_padding_view;
      View bottomPaddingView = ViewBindings.findChildViewById(rootView, id);
      if (bottomPaddingView == null) {
        break missingId;
      }

      id = R.id.delete_button;
      TextView deleteButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.delete_button_section_divider;
      View deleteButtonSectionDivider = ViewBindings.findChildViewById(rootView, id);
      if (deleteButtonSectionDivider == null) {
        break missingId;
      }

      id = R.id.dialog_header_layout;
      // The header is first found as a plain view so that its absence is reported like any other
      // missing view.
      View dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }
      // Only a header that was found reaches the nested binding's own bind, which checks the
      // header's children and can throw by itself.
      ProgressToolbarBinding binding_dialogHeader = ProgressToolbarBinding.bind(dialogHeader);

      id = R.id.diversion_rule_textview;
      TextView diversionRuleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (diversionRuleTextView == null) {
        break missingId;
      }

      id = R.id.divert_on_background_view;
      LinearLayout divertOnBackgroundView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (divertOnBackgroundView == null) {
        break missingId;
      }

      id = R.id.divert_on_label;
      TextView divertOnLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (divertOnLabel == null) {
        break missingId;
      }

      id = R.id.divert_to_background_view;
      LinearLayout divertToBackgroundView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (divertToBackgroundView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.primary_diversion_number;
      EditText primaryDiversionNumber = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (primaryDiversionNumber == null) {
        break missingId;
      }

      id = R.id.primary_divert_to_label;
      TextView primaryDivertToLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (primaryDivertToLabel == null) {
        break missingId;
      }

      id = R.id.primary_pick_contact;
      TextView primaryPickContact = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (primaryPickContact == null) {
        break missingId;
      }

      id = R.id.primary_section_divider;
      View primarySectionDivider = ViewBindings.findChildViewById(rootView, id);
      if (primarySectionDivider == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.secondary_diversion_number;
      EditText secondaryDiversionNumber = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (secondaryDiversionNumber == null) {
        break missingId;
      }

      id = R.id.secondary_divert_to_background_view;
      LinearLayout secondaryDivertToBackgroundView =
          (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondaryDivertToBackgroundView == null) {
        break missingId;
      }

      id = R.id.secondary_divert_to_label;
      TextView secondaryDivertToLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryDivertToLabel == null) {
        break missingId;
      }

      id = R.id.secondary_pick_contact;
      TextView secondaryPickContact = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryPickContact == null) {
        break missingId;
      }

      id = R.id.secondary_section_divider;
      View secondarySectionDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondarySectionDivider == null) {
        break missingId;
      }

      // If the layout gives the spinner any id other than this one, the lookup returns null and
      // bind reports this id as missing.
      id = com.belrazo.sdk.R.id.spinner;
      Spinner spinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinner_background_view;
      FrameLayout spinnerBackgroundView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (spinnerBackgroundView == null) {
        break missingId;
      }

      id = R.id.when_label;
      TextView whenLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whenLabel == null) {
        break missingId;
      }

      id = R.id.when_section_divider;
      View whenSectionDivider = ViewBindings.findChildViewById(rootView, id);
      if (whenSectionDivider == null) {
        break missingId;
      }

      // A rootView of any other kind fails this cast with a ClassCastException instead of the
      // missing-view error.
      return new AddEditCallDiversionBinding((ConstraintLayout) rootView, allLinesLabel,
          allLinesSwitch, bottomPaddingView, deleteButton, deleteButtonSectionDivider,
          binding_dialogHeader, diversionRuleTextView, divertOnBackgroundView, divertOnLabel,
          divertToBackgroundView, divider, divider2, primaryDiversionNumber, primaryDivertToLabel,
          primaryPickContact, primarySectionDivider, scrollView, secondaryDiversionNumber,
          secondaryDivertToBackgroundView, secondaryDivertToLabel, secondaryPickContact,
          secondarySectionDivider, spinner, spinnerBackgroundView, whenLabel, whenSectionDivider);
    }
    // Turns the numeric id left by the failed step into its full resource name; for example, a
    // missing delete button leaves id at R.id.delete_button, and the name ends in
    // id/delete_button.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with some fields
    // unfilled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
