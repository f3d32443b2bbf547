/*
 * Stand-in for the hybrid-app engine's module base class. The engine is a host program that no
 * registry serves; it creates each module on a web view and calls its jsmethod_NAME methods by
 * name.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    /** The activity that shows the web view. */
    protected Activity mContext;

    public UZModule(UZWebView webView) {
        mContext = (Activity) webView.getContext();
    }

    /** The engine hands on the results of activities that the module started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
