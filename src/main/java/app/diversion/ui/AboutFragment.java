package app.diversion.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserConfigManager;

public class AboutFragment extends BaseFragment {

    /**
     * Set on the first onCreateView and kept for the life of the fragment instance, so the same
     * View object is reused when the view is requested again.
     */
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView != null) {
            // view already created, therefore end any pending transition on its parent and return the existing one
            if (contentView.getParent() != null) {
                ((ViewGroup)contentView.getParent()).endViewTransition(contentView);
            }
            return contentView;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.about, container, false);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String versionLabel = getResources().getString(R.string.about_version);
        // A label L and a version name N give the text "L: N".
        CharSequence version = TextUtils.concat(versionLabel, ": ", AppUtils.getAppVersionName());
        TextView tv = (TextView) getView().findViewById(R.id.about_version);
        tv.setText(version.toString());

        TextView copyright = (TextView) getView().findViewById(R.id.about_copyright);
        Linkify.addLinks(copyright, Linkify.WEB_URLS);
        // The row is optional in the layout, so the null check skips layouts that lack it. A null
        // or empty URL hides the row with GONE, so it takes no space.
        if (getView().findViewById(R.id.legal) != null) {
            if (!TextUtils.isEmpty(UserConfigManager.getInstance().getLegalUrl())) {
                getView().findViewById(R.id.legal).setVisibility(View.VISIBLE);
                // Html.fromHtml turns the single anchor into a URL span. The link only reacts to
                // taps once LinkMovementMethod is set on the TextView.
                String text = "<a href='" + UserConfigManager.getInstance().getLegalUrl() + "'>" +
                        getString(R.string.legal_information) + "</a>";
                ((TextView) getView().findViewById(R.id.legal)).setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                ((TextView) getView().findViewById(R.id.legal)).setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                getView().findViewById(R.id.legal).setVisibility(View.GONE);
            }
        }

        // Same rule as the legal row: shown as a link only when the privacy URL is non-empty,
        // otherwise removed from the layout.
        if (getView().findViewById(R.id.privacy) != null) {
            if (!TextUtils.isEmpty(UserConfigManager.getInstance().getPrivacyUrl())) {
                getView().findViewById(R.id.privacy).setVisibility(View.VISIBLE);
                String text = "<a href='" + UserConfigManager.getInstance().getPrivacyUrl() + "'>" +
                        getString(R.string.privacy_policy) + "</a>";
                ((TextView) getView().findViewById(R.id.privacy)).setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                ((TextView) getView().findViewById(R.id.privacy)).setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                getView().findViewById(R.id.privacy).setVisibility(View.GONE);
            }
        }
    }

}
