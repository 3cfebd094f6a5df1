/*
 * Provides a header view for the device's mobile contacts in a contact-service list: onCreateView
 * inflates the layout and keeps it in contentView, and onViewCreated fills in the phone logo and
 * the Mobile_Contacts title on that stored view. onViewCreated therefore has to run after
 * onCreateView. initialize and onViewDestroyed do nothing.
 */
package com.belrazo.binder.ui.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;

public class DeviceContactsProviderImpl implements ContactServiceProvider {

    private View contentView;

    @Override
    public void initialize(MvpPresenter presenter) {

    }

    @Override
    public View onCreateView(Fragment fragment, LayoutInflater layoutInflater) {
        // The layout is inflated with no parent, so its root layout params are not resolved
        // against a container; the caller attaches the returned view.
        contentView = layoutInflater.inflate(R.layout.item_other_contact_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated() {
        RoundedImageView imageView = contentView.findViewById(R.id.iv_logo);
        imageView.setBackgroundResource(R.drawable.contacts_cell_phone);
        TextView textView = contentView.findViewById(R.id.tv_title);
        textView.setText(R.string.Mobile_Contacts);
    }

    @Override
    public void onViewDestroyed() {

    }
}
