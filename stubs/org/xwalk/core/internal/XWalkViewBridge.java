// Stand-in for Crosswalk's internal view bridge: the platform WebView, with scripts enabled.
package org.xwalk.core.internal;

import android.content.Context;
import android.webkit.WebView;

import org.chromium.content.browser.ContentViewCore;

public class XWalkViewBridge extends WebView {

    private final ContentViewCore contentViewCore = new ContentViewCore();

    public XWalkViewBridge(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * This core is never attached to the WebView, unlike Crosswalk's live content core.
     */
    public ContentViewCore getXWalkContentForTest() {
        return contentViewCore;
    }
}
