/*
 * Selector over the reciters resource array; the chosen name becomes the RECITER preference, which
 * getAyatFile puts into audio paths.
 */
package com.zenlator.QuranMajeed;

import com.zenlator.QuranMajeed.Utility.Prefs;

/**
 * Lists the reciters; a pick stores RECITER, tells the settings dialog and restarts what plays.
 */
public class ReciterFragment extends SelectorFragment {

    static ReciterFragment newInstance(int num) {
        return new ReciterFragment();
    }

    @Override
    String[] items() {
        return getResources().getStringArray(R.array.reciters);
    }

    @Override
    void pick(String name) {
        Prefs.set("RECITER", name);
        // Settings code 1 tells the settings dialog that the reciter changed; the audio flag is
        // false.
        sendUpdate(1, false);
        // Null when the opener never set a reciter; then only the preference changes and nothing
        // restarts.
        if (reciter != null) {
            reciter.onSettingsChanged();
        }
    }
}
