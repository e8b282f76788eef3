/*
 * WebView client shared by the primary and secondary views of an MNUserProfileView. Page start,
 * finish and error events set a per-view loading flag on the profile view. When
 * showLoadingIndicator is on, the indicator stays visible while either view is still loading.
 * Errors also pass their description to showLoadError. Links clicked in the secondary view whose
 * path lacks the /apphost_ prefix and whose host is not known are handed to the page's nav bar
 * script.
 */
package com.quabelia.multinet.core;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

final class ProfileWebViewClient extends WebViewClient {

    private MNUserProfileView view;

    ProfileWebViewClient(MNUserProfileView view) {
        super();
        this.view = view;
    }

    /**
     * A WebView that is neither view changes no flag, but the indicator is still recomputed from
     * both flags.
     */
    private void updateLoadingState(WebView webView, boolean isLoadingFlag) {
        if (webView == view.primaryView) {
            this.view.primaryLoading = isLoadingFlag;

        } else if (webView == view.secondaryView) {
            this.view.secondaryLoading = isLoadingFlag;
        }

        // Reading both flags means a finished primary page keeps the indicator up while the
        // secondary is still loading.
        if (MNUserProfileView.showLoadingIndicator) {
            if (this.view.primaryLoading || this.view.secondaryLoading) {
                view.loadingIndicator.setVisibility(View.VISIBLE);
            } else {
                view.loadingIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.updateLoadingState(view, false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.updateLoadingState(view, true);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.updateLoadingState(view, false);
        MNUserProfileView.showLoadError(this.view, description);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean lShouldOverride = false;

        // Only the secondary view is filtered; links in the primary view return false and load
        // normally.
        if (view == this.view.secondaryView) {
            try {
                URL lURL = new URL(url);
                String lHost = lURL.getHost();
                String lPath = lURL.getPath();

                // links outside the app host and unknown hosts are routed through the nav bar script
                if (!lPath.startsWith("/apphost_") && !MNUserProfileView.isKnownHost(this.view, lHost)) {
                    // If the profile view owns navigation, false is returned and the WebView still
                    // loads the URL after the script call; otherwise the load is cancelled and
                    // only the script handles it.
                    if (!this.view.ownsNavigation) {
                        lShouldOverride = true;
                    }
                    MNUserProfileView.hideError(this.view);
                    // The URL is passed as a quoted string literal with a null second argument to
                    // the page's MN_NavBarCheckLoadUrl function.
                    view.loadUrl("javascript:MN_NavBarCheckLoadUrl(" + UrlUtils.toJsStringLiteral(url) + ",null)");
                }

            } catch (MalformedURLException e) {
            }
        }

        // An unparsable URL lands in the empty catch and returns false, so the WebView loads it
        // itself.
        return lShouldOverride;
    }
}
