/*
 * Holds the participant search layout's views as final fields for callers to use directly: a chip
 * group inside a scroll frame, a search field inside its text input layout, an app bar with a
 * toolbar, and the participant total text. It declares no bound variables, and its subclass only
 * fills these fields from the inflated layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ParticipantSearchBinding extends ViewDataBinding {
  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final AutoCompleteTextView searchEditText;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ScrollView scrollChipGroupFrame;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView totalParticipant;

  /**
   * The subclass passes each view from its own array slot, and the arguments are stored as given,
   * without checks.
   */
  protected ParticipantSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ChipGroup chipGroup, AutoCompleteTextView searchEditText, AppBarLayout appBar,
      ScrollView scrollChipGroupFrame, TextInputLayout textInputLayout,
      MaterialToolbar toolbar, TextView totalParticipant) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chipGroup = chipGroup;
    this.searchEditText = searchEditText;
    this.appBar = appBar;
    this.scrollChipGroupFrame = scrollChipGroupFrame;
    this.textInputLayout = textInputLayout;
    this.toolbar = toolbar;
    this.totalParticipant = totalParticipant;
  }
}
