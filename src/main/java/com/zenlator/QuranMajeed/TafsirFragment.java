/*
 * Selector over the tafsirs resource array whose pick only saves the name under TAFSIR; it sends
 * no update and does not touch audio.
 */
package com.zenlator.QuranMajeed;

import com.zenlator.QuranMajeed.Utility.Prefs;

/** Lists the tafsirs; a pick stores TAFSIR. */
public class TafsirFragment extends SelectorFragment {

    static TafsirFragment newInstance(int num) {
        return new TafsirFragment();
    }

    @Override
    String[] items() {
        return getResources().getStringArray(R.array.tafsirs);
    }

    @Override
    void pick(String name) {
        Prefs.set("TAFSIR", name);
    }
}
