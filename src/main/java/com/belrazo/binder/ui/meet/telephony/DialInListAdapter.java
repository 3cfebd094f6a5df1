/*
 * Adapter for the region list of phone call-in entries; it marks with an icon the row whose
 * location and number both equal the pair given at construction. newView inflates a row and stores
 * a DialInViewHolder in its tag, and bindView relies on that tag to rebind recycled rows.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.sdk.R;

public class DialInListAdapter extends EnhancedArrayAdapter<MxSession.PhoneNumberInfo> {

    /**
     * Fixed for the adapter's lifetime. Either value may be null, and then it matches only entries
     * whose field is also null under TextUtils.equals.
     */
    private String selectedLocation;
    private String selectedNumber;

    public DialInListAdapter(Context context, String selectedLoc, String selectedNum) {
        super(context);

        this.selectedLocation = selectedLoc;
        this.selectedNumber = selectedNum;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        MxSession.PhoneNumberInfo info = getItem(position);
        DialInViewHolder holder = (DialInViewHolder) view.getTag();
        holder.bindInfo(info);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parentViewGroup, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dial_in_item, parentViewGroup, false);

        DialInViewHolder holder = new DialInViewHolder();
        holder.locationText = (TextView) view.findViewById(R.id.tv_location);
        holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_select);
        view.setTag(holder);

        return view;
    }

    private class DialInViewHolder {
        public TextView locationText;
        public ImageView selectedIcon;

        public void bindInfo(MxSession.PhoneNumberInfo info) {
            locationText.setText(info.location);
            // Both fields must match, so entries that share a location but have different numbers
            // are not all marked. GONE is set explicitly because rows are reused.
            if (TextUtils.equals(info.location, selectedLocation) &&
                    TextUtils.equals(info.number, selectedNumber)) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }
        }
    }
}
