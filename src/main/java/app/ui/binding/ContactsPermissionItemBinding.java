/*
 * Holds the views of the contacts permission list row: two guidelines, an avatar, name and number
 * text, and a permission icon, all handed in by a subclass constructor. The inflate methods build
 * the row from the contacts_list_permission_item layout. No variables or binding pass are declared
 * here, so the generated subclass supplies executeBindings.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;

public abstract class ContactsPermissionItemBinding extends ViewDataBinding {
	// views
	public final Guideline startGuideline;
	public final Guideline endGuideline;
	public final ImageView avatarView;
	public final TextView nameView;
	public final TextView numberView;
	public final ImageView permissionIcon;

	protected ContactsPermissionItemBinding(Object _bindingComponent, View _root, int _localFieldCount
			, Guideline startGuideline
			, Guideline endGuideline
			, ImageView avatarView
			, TextView nameView
			, TextView numberView
			, ImageView permissionIcon
	) {
		super(_bindingComponent, _root, _localFieldCount);
		this.startGuideline = startGuideline;
		this.endGuideline = endGuideline;
		this.avatarView = avatarView;
		this.nameView = nameView;
		this.numberView = numberView;
		this.permissionIcon = permissionIcon;
	}

	public static ContactsPermissionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The three-argument form passes the default data binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
	@Deprecated
	public static ContactsPermissionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // inflateInternal returns the generic binding type, so this cast depends on that layout
        // being bound to this class.
        return (ContactsPermissionItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.contacts_list_permission_item, root, attachToRoot, component);
    }
}
