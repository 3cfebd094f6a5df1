/*
 * Saves BinderFragment's selected tab index and current fragment tag into a Bundle and restores
 * them, using Icepick's helper with this class's name as the key prefix. Restore skips a null
 * Bundle, and both methods chain to the parent injector.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import icepick.Injector;

public class BinderFragment$$Icepick<T extends BinderFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.BinderFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mSelectedTab = H.getInt(state, "mSelectedTab");
    target.mCurrentFragmentTag = H.getString(state, "mCurrentFragmentTag");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mSelectedTab", target.mSelectedTab);
    H.putString(state, "mCurrentFragmentTag", target.mCurrentFragmentTag);
  }
}
