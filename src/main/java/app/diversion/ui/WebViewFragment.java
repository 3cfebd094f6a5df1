/*
 * Shows a web page whose address comes from the "url" argument after tokens in it are replaced
 * with values from settings, the default locale and the app version. onCreateView sets up the
 * WebView and starts the load, and onViewCreated adds back and forward menu items that are enabled
 * only when the page history allows them. The chrome client toggles the host activity's progress
 * indicator and refreshes the menu once a load finishes, and the web client hands PDF links to an
 * external app. The WebView is paused and resumed with the fragment and destroyed in onDestroy.
 */
package app.diversion.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.Locale;

public class WebViewFragment extends BaseFragment {

    public static String ARG_URL = "url";

    private WebView webView;
    private String url = null;
    /**
     * Set once a load has started and cleared in onDestroyView.
     */
    private boolean loaded;

    /**
     * Literal tokens that replacePlaceholders looks for in the URL argument.
     */
    private final String userIdPlaceholder = "${USER_ID}";
    private final String domainPlaceholder = "${DOMAIN}";
    private final String localePlaceholder = "${LOCALE}";
    private final String versionPlaceholder = "${VERSION}";
    private final String ticketPlaceholder = "${TICKET}";
    private final String phoneNumberPlaceholder = "${PHONE_NUMBER}";
    private final String serverUrlPlaceholder = "${SERVER_URL}";

    // Forward & Back buttons in action bar
    private MenuHost hostActivity;

    /**
     * Invalidates the menu only when there is history in some direction, so back and forward are
     * re-evaluated through onPrepareMenu; it depends on hostActivity set in onViewCreated.
     */
    private void refreshNavigationMenu() {
        if (this.webView != null && (this.webView.canGoBack() || this.webView.canGoForward())) {
            // Refresh the back and forward menu items
            this.hostActivity.invalidateMenu();
        }
    }

    private String replacePlaceholders(String url) {
        String domain = AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, "");
        String ticket = AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, "");
        String userId = AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, "");
        String phoneNumber = AppSettings.getInstance().getString(AppSettings.SettingKey.DeviceNumber, "");

        // Only the lowercased language code is used, without any region.
        final String language = Locale.getDefault().getLanguage().toLowerCase();
        final String version = AppUtils.getVersionNumber();
        final String serverUrl = AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, "");

        while (url.contains(domainPlaceholder)) {
            url = url.replace(domainPlaceholder, domain);
        }

        while (url.contains(ticketPlaceholder)) {
            url = url.replace(ticketPlaceholder, ticket);
        }

        while (url.contains(userIdPlaceholder)) {
            url = url.replace(userIdPlaceholder, userId);
        }

        while (url.contains(phoneNumberPlaceholder)) {
            url = url.replace(phoneNumberPlaceholder, phoneNumber);
        }

        while (url.contains(localePlaceholder)) {
            url = url.replace(localePlaceholder, language);
        }

        while (url.contains(versionPlaceholder)) {
            url = url.replace(versionPlaceholder, version);
        }

        while (url.contains(serverUrlPlaceholder)) {
            url = url.replace(serverUrlPlaceholder, serverUrl);
        }

        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_layout, container, false);

        // The webView field outlives the view, so one from an earlier view is destroyed before the
        // layout's new one is used.
        if (this.webView != null) {
            this.webView.destroy();
        }

        Bundle args = getArguments();
        if (args != null) {
            // With no arguments or no url argument, the layout is returned with its WebView
            // unconfigured and nothing loaded.
            this.url = args.getString(ARG_URL);
            if (this.url != null) {
                this.webView = view.findViewById(R.id.webview);
                this.webView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Back pressed inside the page goes back in page history while possible;
                        // otherwise false lets the normal back handling close the screen.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && WebViewFragment.this.webView.canGoBack()) {
                            WebViewFragment.this.webView.goBack();
                            return true;
                        }
                        return false;
                    }
                });

                this.webView.setWebChromeClient(new ProgressChromeClient());
                this.webView.setWebViewClient(new PdfAwareWebViewClient());

                // The substituted URL is stored back into the field as well as loaded.
                final String url = this.url = replacePlaceholders(this.url);
                this.webView.loadUrl(url);
                this.loaded = true;

                // Web settings
                final WebSettings settings = this.webView.getSettings();
                settings.setAllowFileAccess(true);
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);

                // When the network is not validated, cached pages are preferred over a network
                // fetch.
                if (!AppUtils.isNetworkValidated(getActivity())) {
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // The field is cleared after destroy so later lifecycle calls and menu callbacks treat the
        // WebView as absent.
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }

        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        loaded = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The WebView is paused after the fragment and resumed before it, mirroring the lifecycle
        // order.
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (this.webView != null) {
            this.webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        // The provider is bound to the view lifecycle at RESUMED, so the items appear only while
        // the view is resumed and are removed when it is destroyed.
        hostActivity = requireActivity();
        hostActivity.addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.web_fragment_menu, menu);
            }

            @Override
            public void onPrepareMenu(Menu menu) {
                // Each item is enabled only when that navigation is possible, and a disabled icon
                // is dimmed to alpha 160 of 255.
                boolean enablePrevious = WebViewFragment.this.webView != null && WebViewFragment.this.webView.canGoBack();
                MenuItem item = menu.findItem(R.id.menu_back);
                item.getIcon().setAlpha(enablePrevious ? 255 : 160);
                item.setEnabled(enablePrevious);

                boolean enableForward = WebViewFragment.this.webView != null && WebViewFragment.this.webView.canGoForward();
                item = menu.findItem(R.id.menu_forward);
                item.getIcon().setAlpha(enableForward ? 255 : 160);
                item.setEnabled(enableForward);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.menu_back) {
                    if (WebViewFragment.this.webView != null && WebViewFragment.this.webView.canGoBack()) {
                        WebViewFragment.this.webView.goBack();
                        WebViewFragment.this.refreshNavigationMenu();
                    }
                } else if (item.getItemId() == R.id.menu_forward) {
                    if (WebViewFragment.this.webView != null && WebViewFragment.this.webView.canGoForward()) {
                        WebViewFragment.this.webView.goForward();
                        WebViewFragment.this.refreshNavigationMenu();
                    }
                }
                return true;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // A progress of 100 marks a finished load; this hides the host's progress indicator
            // and updates the menu, and any lower value shows the indicator. The host activity is
            // cast to MainFragmentActivity.
            if (newProgress == 100) {
                if (getActivity() != null) {
                    ((MainFragmentActivity) getActivity()).setProgressVisible(false);
                }

                // Update menu
                WebViewFragment.this.refreshNavigationMenu();
            } else if (getActivity() != null) {
                ((MainFragmentActivity) getActivity()).setProgressVisible(true);
            }
        }
    }

    private class PdfAwareWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The match is on the URL text ending in ".pdf"; such links open in a chooser and true
            // stops the WebView loading them, while false lets it load everything else.
            if (request.getUrl().toString().endsWith(".pdf")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(request.getUrl(), "application/pdf");
                Intent openOptions = Intent.createChooser(intent, getString(com.belrazo.sdk.R.string.open_document));
                startActivity(openOptions);

                return true;
            } else {
                return false;
            }
        }
    }
}
