/*
 * Entry point for the prayer timings dialog: when location permission is granted it refreshes the
 * stored coordinates from the network provider's last known fix, then shows NamazTimingsFragment,
 * or a toast when no location was ever stored. Coordinates are saved as strings under LATITUDE and
 * LONGITUDE, which NamazTimingsFragment parses; an older fix stays stored when no new one is
 * available.
 */
package com.zenlator.QuranMajeed.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.zenlator.QuranMajeed.NamazTimingsFragment;
import com.zenlator.QuranMajeed.R;

public class PrayerUtils {

    /** True once show() finds a location for the prayer times stored. */
    public static boolean enabled = false;

    /**
     * Stores the last known location (asking for the permission when needed), then opens the
     * prayer timings with args; says so when no location is known.
     */
    public static void show(Context context, Activity activity, Bundle args) {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // With ask true a missing permission is requested, but this call goes on with whatever
        // location is already stored, since the permission answer comes later.
        if (AyatUtils.checkPermissions(context, permissions, true)) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Null when the network provider has no cached fix; no new fix is requested here.
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                Prefs.set("LATITUDE", String.valueOf(location.getLatitude()));
                Prefs.set("LONGITUDE", String.valueOf(location.getLongitude()));
            }
        }
        // Depends on any stored latitude, not on this call's fix, so a location saved earlier
        // still opens the dialog.
        enabled = Prefs.get("LATITUDE", "").length() > 0;
        if (!enabled) {
            Toast.makeText(context, R.string.no_location, Toast.LENGTH_SHORT).show();
            return;
        }
        NamazTimingsFragment fragment = new NamazTimingsFragment();
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), "fragment_namaz");
    }
}
