// Stand-in for Crosswalk's UI client; the platform WebView keeps its own UI behaviour.
package org.xwalk.core;

public class XWalkUIClient {

    public XWalkUIClient(XWalkView view) {
    }
}
