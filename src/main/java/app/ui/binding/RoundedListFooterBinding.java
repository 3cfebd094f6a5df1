/*
 * Holds the single LinearLayout of R.layout.rounded_list_footer and declares no bound variables.
 * Both inflate methods go through ViewDataBinding.inflateInternal, and the three-argument one
 * supplies DataBindingUtil's default binding component.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;

public abstract class RoundedListFooterBinding extends ViewDataBinding {
    public final LinearLayout mFooterLayout;

    protected RoundedListFooterBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout footerLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mFooterLayout = footerLayout;
    }
    public static RoundedListFooterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Takes a caller-chosen binding component; the inflated binding is cast to this type.
     */
    @Deprecated
    public static RoundedListFooterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (RoundedListFooterBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rounded_list_footer, root, attachToRoot, bindingComponent);
    }
}
