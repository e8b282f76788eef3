/*
 * Builds the welcome page URL from the session's web server address and loads it into the primary
 * view. The server address is stored on the profile view as welcomeUrl and its host is added to
 * knownHosts. Query parameters carry game, device, client and app version data, followed by any
 * extra session parameters.
 */
package com.quabelia.multinet.core;

import android.util.Log;

import java.net.URL;
import java.util.Locale;
import java.util.Map;

final class WelcomeUrlLoader implements Runnable {
    private MNUserProfileView profileView;

    WelcomeUrlLoader(MNUserProfileView view) {
        this.profileView = view;
    }

    public void run() {
        this.profileView.welcomeUrl = this.profileView.session.getWebServerUrl();

        // A null server address sets welcomeUrl to null and loads nothing.
        if (this.profileView.welcomeUrl != null) {
            String format;
            URL lServerUrl;

            try {
                lServerUrl = new URL(this.profileView.welcomeUrl);
            } catch (Exception ex) {
                Log.d("MNUserProfileView", "can not create web-server URL", ex);
                lServerUrl = null;
            }

            // An address that URL cannot parse is logged and nothing is loaded.
            if (lServerUrl != null) {
                String lHost = lServerUrl.getHost();

                if (lHost != null) {
                    this.profileView.knownHosts.add(lHost);
                }

                String lAppVerExt = this.profileView.session.getAppVersionInfo().getExtVersion();
                String lAppVerInt = this.profileView.session.getAppVersionInfo().getIntVersion();

                // A file: base gets welcome.php.html; any other base gets welcome.php.
                if (this.profileView.welcomeUrl.startsWith("file:")) {
                    format = "%s/welcome.php.html?";
                } else {
                    format = "%s/welcome.php?";
                }

                format = format + "game_id=%d&" + "dev_id=%s&" + "dev_type=%d&" + "client_ver=%s&" + "client_locale=%s&" + "app_ver_ext=%s&" + "app_ver_int=%s";
                String lUrl = String.format(format, this.profileView.welcomeUrl, Integer.valueOf(this.profileView.session.getGameId()), UrlUtils.urlEncode(this.profileView.session.getDeviceId()),
                        Integer.valueOf(2000), "1_7_1", Locale.getDefault().toString(), lAppVerExt == null ? "" : ParamEncoder.encode(lAppVerExt),
                        lAppVerInt == null ? "" : ParamEncoder.encode(lAppVerInt));
                Map lQuery = this.profileView.session.getExtraQueryParams();

                // The joining & is added only when extras exist, so an empty map adds nothing to
                // the URL.
                if (!lQuery.isEmpty()) {
                    lUrl = lUrl + "&" + UrlUtils.buildQueryString(lQuery);
                }

                // Any error shown is hidden before the new page starts loading.
                MNUserProfileView.hideError(this.profileView);
                this.profileView.primaryView.loadUrl(lUrl);
            }
        }
    }
}
