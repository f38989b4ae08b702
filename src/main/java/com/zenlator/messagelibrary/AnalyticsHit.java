/*
 * Each sendEvent builds a fresh map of hit parameters under "&"-prefixed keys and hands it to the
 * tracker only when enabled is set. debug only controls logging, so the two flags work
 * independently: a hit can be logged without being sent, or sent silently.
 */
package com.zenlator.messagelibrary;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/** Builds analytics hits and sends them to the tracker while enabled; logs each when debug. */
public class AnalyticsHit {

    private final Tracker tracker = new Tracker();
    private final boolean enabled;
    private final boolean debug;
    private final String appId;

    public AnalyticsHit(Context context, boolean enabled, boolean debug) {
        this.enabled = enabled;
        this.debug = debug;
        // Read once here and added to every hit as "&aid".
        appId = context.getPackageName();
    }

    public void sendEvent(String category, String action, String label) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&aid", appId);
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        if (debug) {
            Log.d("AnalyticsHit", "event: " + hit);
        }
        if (enabled) {
            tracker.send(hit);
        }
    }
}
