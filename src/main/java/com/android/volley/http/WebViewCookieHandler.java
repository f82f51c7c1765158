/*
 * Connects java.net.CookieHandler to the Android WebView CookieManager, so HTTP calls and WebViews
 * share one cookie store. get returns a Cookie header holding whatever that store has for the URL.
 * put writes each Set-Cookie or Set-Cookie2 value into it. Below API level 19, both first create
 * and start a CookieSyncManager for App.Instance.
 */
package com.android.volley.http;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.allabex.gcbcz.app.App;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WebViewCookieHandler extends CookieHandler {
    @Override public Map<String, List<String>> get(URI uri,
                                                  Map<String, List<String>> requestHeaders) throws IOException {
        String url = uri.toString();
        // Transfer cookie, if any
        Map<String, List<String>> header = new HashMap<String, List<String>>();

        if (Build.VERSION.SDK_INT < 19) {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(App.Instance);
            cookieSyncMngr.startSync();
        }
        String cookies = CookieManager.getInstance().getCookie(url);
        // With no stored cookies, the header is still returned, holding a single empty string.
        if (cookies == null) {
            cookies = "";
        }

        header.put("Cookie", Arrays.asList(cookies));
        return header;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        String url = uri.toString();

        for (String headerKey : responseHeaders.keySet()) {
            // Header names are compared without regard to case, and every other header is skipped.
            if (!(headerKey.equalsIgnoreCase("Set-Cookie") || headerKey
                            .equalsIgnoreCase("Set-Cookie2"))) {
                continue;
            }

            for (String headerValue : responseHeaders.get(headerKey)) {
                if (Build.VERSION.SDK_INT < 19) {
                    CookieSyncManager cookieSyncMngr = CookieSyncManager
                            .createInstance(App.Instance);
                    cookieSyncMngr.startSync();
                }

                CookieManager.getInstance().setCookie(url, headerValue);
            }
        }
    }
}
