/*
 * Computes today's five prayer times with the adhan library from the coordinates PrayerUtils
 * stored, using the Muslim World League parameters, and shows them as a read-only list; a tap only
 * triggers the dismissal that SelectorFragment performs.
 */
package com.zenlator.QuranMajeed;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.zenlator.QuranMajeed.Utility.Prefs;

import java.text.DateFormat;
import java.util.Date;

/** Today's five prayer times for the stored location. */
public class NamazTimingsFragment extends SelectorFragment {

    @Override
    String[] items() {
        // Missing coordinates default to "0", which gives times for latitude 0, longitude 0.
        Coordinates coordinates = new Coordinates(Double.parseDouble(Prefs.get("LATITUDE", "0")),
                Double.parseDouble(Prefs.get("LONGITUDE", "0")));
        PrayerTimes times = new PrayerTimes(coordinates, DateComponents.from(new Date()),
                CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
        String[] names = getResources().getStringArray(R.array.prayers);
        // Order must match R.array.prayers, because names[i] labels dates[i]; that array needs at
        // least five entries.
        Date[] dates = {times.fajr, times.dhuhr, times.asr, times.maghrib, times.isha};
        // Follows the device's 12 or 24 hour setting, so one time reads either 17:05 or 5:05 PM.
        DateFormat format = android.text.format.DateFormat.getTimeFormat(getActivity());
        String[] items = new String[dates.length];
        for (int i = 0; i < dates.length; i++) {
            items[i] = names[i] + "  " + format.format(dates[i]);
        }
        return items;
    }

    @Override
    void pick(String item) {
    }
}
