// Stand-in for the analytics service (not rebuilt): keeps and logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    public static final List<Map<String, String>> sent = new ArrayList<>();

    public void send(Map<String, String> hit) {
        sent.add(hit);
        Log.i("Tracker", "hit: " + hit);
    }
}
