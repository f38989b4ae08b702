/*
 * Wraps plain text in an ACTION_SEND intent and starts it through a chooser titled with the share
 * string, so the user picks the receiving app.
 */
package com.zenlator.messagelibrary;

import android.app.Activity;
import android.content.Intent;

import com.zenlator.QuranMajeed.R;

/** Shares text through the system's chooser; empty text sends the app's invitation. */
public class ShareHelper {

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // text must not be null, since isEmpty is called on it directly.
        intent.putExtra(Intent.EXTRA_TEXT, text.isEmpty() ? activity.getString(R.string.invite_text) : text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
