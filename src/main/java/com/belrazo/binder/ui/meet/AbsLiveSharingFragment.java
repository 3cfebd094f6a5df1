package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.MXFragment;

/**
 * The sharing panel of the meet screen: what is shared, with the annotation tools over it. The
 * meet screen tells it whether its bars may show (ActionPanelHelper) and hears how the annotation
 * goes (OnLiveSharingEventListener).
 */
public abstract class AbsLiveSharingFragment extends MXFragment {
    /** The meet screen's side of the action panel. */
    public interface ActionPanelHelper {
        /** Whether the bars, the action panel with them, may show now. */
        boolean canShow();
    }

    /** What the meet screen hears from the sharing panel. */
    public interface OnLiveSharingEventListener {
        /** The page shown now, or null. */
        BinderPage getCurrentPage();

        void onAnnotationStarted();

        void onAnnotationToolSelected();

        void onAnnotationEnded();

        /** The user wants a picture of what is shared. */
        void onSnapClick();
    }

    protected ActionPanelHelper mActionPanelHelper;
    protected OnLiveSharingEventListener mOnLiveSharingEventListener;
    protected LiveMeetFragmentContainer.onMotionEventListener mMotionEventListener;

    public void setActionPanelHelper(ActionPanelHelper helper) {
        mActionPanelHelper = helper;
    }

    public void setOnLiveSharingEventListener(OnLiveSharingEventListener listener) {
        mOnLiveSharingEventListener = listener;
    }

    /** Told when a touch on the sharing panel ends, so the meet screen can toggle its bars. */
    public void setMotionEventListener(LiveMeetFragmentContainer.onMotionEventListener listener) {
        mMotionEventListener = listener;
    }
}
