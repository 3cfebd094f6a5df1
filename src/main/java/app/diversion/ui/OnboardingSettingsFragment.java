/*
 * Shows the settings step of onboarding, blurring the text of its first menu item with a mask
 * filter sized from the text.
 */
package app.diversion.ui;

import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrizo.mobile.android.R;

public class OnboardingSettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.onboarding_3_settings, container, false);
        TextView menuItem1Text = (TextView) v.findViewById(R.id.menu_item_1);
        // Blur filters need software rendering
        menuItem1Text.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The blur radius is a quarter of the text size, e.g. 48 px text gives a 12 px blur.
        float radius = menuItem1Text.getTextSize() / 4f;
        BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
        menuItem1Text.getPaint().setMaskFilter(filter);

        return v;
    }

}
