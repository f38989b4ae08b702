// Stand-in for the Crosswalk web runtime's XWalkView (a renderer that no registry serves): a
// FrameLayout whose child 0 is an XWalkViewBridge, which hands the work on to the platform WebView.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.xwalk.core.internal.XWalkViewBridge;

public class XWalkView extends FrameLayout {

    private final XWalkViewBridge bridge;

    public XWalkView(Context context, Activity activity) {
        super(context);
        bridge = new XWalkViewBridge(context);
        addView(bridge);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bridge = new XWalkViewBridge(context);
        addView(bridge);
    }

    /** Runs a javascript: url in the page, else loads content with url as its base, or the url itself when content is empty. */
    public void load(String url, String content) {
        if (url.startsWith("javascript:")) {
            bridge.evaluateJavascript(url.substring("javascript:".length()), null);
        } else if (content == null || content.isEmpty()) {
            bridge.loadUrl(url);
        } else {
            bridge.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        bridge.addJavascriptInterface(object, name);
    }

    public void setResourceClient(final XWalkResourceClient client) {
        // Only page start and finish reach the client here, whereas Crosswalk's view also passes
        // load errors and resource requests to it.
        bridge.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onLoadFinished(XWalkView.this, url);
            }
        });
    }

    /**
     * The client is ignored here, whereas Crosswalk's view routes its UI callbacks through it.
     */
    public void setUIClient(XWalkUIClient client) {
    }
}
