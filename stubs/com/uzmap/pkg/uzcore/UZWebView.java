/*
 * Stand-in for the hybrid-app engine's web view. The engine is a host program that no registry
 * serves; this only gives the modules the activity the page is shown on.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

    public UZWebView(Context context) {
        super(context);
    }
}
