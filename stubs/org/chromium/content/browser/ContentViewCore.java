// Stand-in for Chromium's ContentViewCore: keeps the view that its super_* callbacks go back to.
package org.chromium.content.browser;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ContentViewCore {

    public interface InternalAccessDelegate {
        boolean super_awakenScrollBars(int startDelay, boolean invalidate);

        boolean super_dispatchKeyEvent(KeyEvent event);

        boolean super_dispatchKeyEventPreIme(KeyEvent event);

        void super_onConfigurationChanged(Configuration newConfig);

        boolean super_onGenericMotionEvent(MotionEvent event);

        boolean super_onKeyUp(int keyCode, KeyEvent event);

        boolean awakenScrollBars();

        boolean drawChild(Canvas canvas, View child, long drawingTime);

        void onScrollChanged(int l, int t, int oldl, int oldt);

        boolean dispatchTouchEvent(MotionEvent event);
    }

    private InternalAccessDelegate containerViewInternals;

    /**
     * Only stores the delegate; this stub never calls it, unlike Chromium, whose ContentViewCore
     * routes key and motion events back through it.
     */
    public void setContainerViewInternals(InternalAccessDelegate internals) {
        containerViewInternals = internals;
    }
}
