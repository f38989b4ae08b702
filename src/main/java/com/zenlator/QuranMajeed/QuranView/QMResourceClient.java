/*
 * Resource client for the page view that brackets each load with QuranMajeed's loading flag and
 * applies the ayat highlight again once the new page has finished loading.
 */
package com.zenlator.QuranMajeed.QuranView;

import com.zenlator.QuranMajeed.QuranMajeed;
import com.zenlator.QuranMajeed.Utility.Prefs;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Keeps QuranMajeed's loading flag while a page loads, and selects the stored ayat on the new page.
 */
public class QMResourceClient extends XWalkResourceClient {

    public QMResourceClient(QMView view) {
        super(view);
    }

    @Override
    public void onLoadStarted(XWalkView view, String url) {
        QuranMajeed.setLoading(true);
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        QuranMajeed.setLoading(false);
        // The stored selection (default 1) is highlighted again because a highlight sent before
        // the load finished may have reached a page that was then replaced.
        QuranMajeed.selectAyat(Prefs.get("SELECTEDAYATID", 1));
    }
}
