/*
 * Handles install broadcasts. When a "referrer" extra is present, it decodes and logs it, then
 * sends an analytics event named "Referrer"/"Install" carrying the app's package name.
 */
package com.zenlator.messagelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReferrerReciever extends BroadcastReceiver {

    private final String tag = "InstallReferrerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(tag, "Test: Library");

        // Built on every broadcast, even one without a referrer extra.
        AnalyticsHit analyticsHit = new AnalyticsHit(context, true, false);

        if (intent.hasExtra("referrer")) {
            String referrer = null;
            try {
                // The referrer extra arrives URL-encoded; a broken escape in it is caught below.
                referrer = URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8");
                Log.i(tag, "Referrer: " + referrer);
                // Sent only after decoding succeeds. The decoded referrer is logged but not
                // included in the event.
                analyticsHit.sendEvent("Referrer", "Install", context.getPackageName());
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
