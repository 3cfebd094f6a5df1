/*
 * Abstract binding base that exposes three action-row LinearLayouts as public final fields, each
 * assigned once by the constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class CallLayoutBinding extends ViewDataBinding {

    public final LinearLayout mFirstActionLayout;

    public final LinearLayout mSecondActionLayout;

    public final LinearLayout mThirdActionLayout;

    /**
     * localFieldCount goes straight to ViewDataBinding. The three layouts are stored as given,
     * with no null check.
     */
    protected CallLayoutBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            LinearLayout firstActionLayout,
            LinearLayout secondActionLayout,
            LinearLayout thirdActionLayout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.mFirstActionLayout = firstActionLayout;
        this.mSecondActionLayout = secondActionLayout;
        this.mThirdActionLayout = thirdActionLayout;
    }

}
