/*
 * Attaches the Crosswalk default UI client to a QMView without overriding any of its callbacks.
 */
package com.zenlator.QuranMajeed.QuranView;

import org.xwalk.core.XWalkUIClient;

/** The page view's UI client; the runtime's own UI behaviour is kept. */
public class QMUiClient extends XWalkUIClient {

    public QMUiClient(QMView view) {
        super(view);
    }
}
