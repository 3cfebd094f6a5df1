/*
 * Saves the panel id and meet link of an AbsMeetFragment into a Bundle and reads them back, going
 * through the Icepick helper built with this class's qualified name.
 */
package com.belrazo.binder.ui.meet.common;

import android.os.Bundle;

import icepick.Injector;

public class AbsMeetFragment$$Icepick<T extends com.belrazo.binder.ui.meet.common.AbsMeetFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.meet.common.AbsMeetFragment$$Icepick.");

  @Override
  public void restore(T target, Bundle state) {
    // A null bundle means nothing was saved, so the fields keep their values and the superclass
    // restore is skipped too.
    if (state == null) return;
    target.mPanelId = H.getInt(state, "mPanelId");
    target.mMeetLink = H.getString(state, "mMeetLink");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mPanelId", target.mPanelId);
    H.putString(state, "mMeetLink", target.mMeetLink);
  }
}
