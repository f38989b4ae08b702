/*
 * Keeps at most one popup open: showPopup closes any earlier one before placing a Share button at
 * the given coordinates over the page view. The share action reads QuranMajeed.shareAyatText only
 * when tapped, so the caller must set that text before the user taps. Page taps and menu toggles
 * both simply close the popup.
 */
package com.zenlator.QuranMajeed.QuranView;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenlator.QuranMajeed.QuranMajeed;
import com.zenlator.QuranMajeed.R;
import com.zenlator.messagelibrary.ShareHelper;

/**
 * The popup of the selected ayat, with Share; a tap on the page or a menu toggle closes it.
 */
public class QuranPopupView {

    private final Activity activity;
    /**
     * The open popup, or null; close resets it to null, so calling close again does nothing.
     */
    private PopupWindow popup;

    public QuranPopupView(Activity activity) {
        this.activity = activity;
    }

    public PopupWindow showPopup(float x, float y) {
        // Stops an earlier popup from staying on screen when a new ayat is selected.
        close();
        Button share = new Button(activity);
        share.setText(R.string.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareHelper(activity).share(QuranMajeed.shareAyatText);
                close();
            }
        });
        popup = new PopupWindow(share, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Coordinates are truncated to whole pixels and, with TOP|LEFT gravity, measured from the
        // top-left corner of the page view's window.
        popup.showAtLocation(QuranMajeed.quranView, Gravity.TOP | Gravity.LEFT, (int) x, (int) y);
        return popup;
    }

    public void onPageClick() {
        close();
    }

    public void onMenuToggle() {
        close();
    }

    private void close() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}
