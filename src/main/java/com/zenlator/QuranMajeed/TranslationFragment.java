/*
 * Builds its list from the folder names under the Translation assets and, on a pick, reads that
 * translation's info.plist to learn its audio name. The cache is changed here only for "None"; the
 * choice is then stored, an update is broadcast whose audio flag says whether a real audio name
 * exists, and playing audio is restarted through the shared Reciter.
 */
package com.zenlator.QuranMajeed;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zenlator.QuranMajeed.Utility.Prefs;
import com.zenlator.QuranMajeed.Utility.Reciter;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lists "None" and the bundled translations; a pick stores TRANSLATION and translation_name (the
 * name of its audio, "N/A" when it has none) and tells the settings dialog.
 */
public class TranslationFragment extends SelectorFragment {

    static TranslationFragment newInstance(int num) {
        return new TranslationFragment();
    }

    /**
     * Single-argument form for openers that pass no source name.
     */
    public void setReciter(Reciter reciter) {
        this.reciter = reciter;
    }

    @Override
    String[] items() {
        // LinkedHashSet keeps "None" first, keeps the asset order and drops duplicate names.
        Set<String> names = new LinkedHashSet<>();
        names.add("None");
        try {
            for (String entry : getActivity().getAssets().list("Translation")) {
                // Keeps the part before any slash, so each translation folder adds one name.
                names.add(entry.split("/")[0]);
            }
        } catch (IOException e) {
            // If the listing fails, the list still offers "None".
            e.printStackTrace();
        }
        return names.toArray(new String[0]);
    }

    @Override
    void pick(String name) {
        String audio = "None";
        if (name.equals("None")) {
            // Clears the cache's translation at once, so pages rebuilt afterwards show none.
            QuranMajeed.cache.setTranslation(name, 0);
        } else {
            // Stays in place when info.plist is missing, cannot be read or has no audio key.
            audio = "N/A";
            try {
                NSDictionary info = (NSDictionary) PropertyListParser.parse(
                        getActivity().getAssets().open("Translation/" + name + "/info.plist"));
                NSObject audioName = info.objectForKey("audio");
                if (audioName != null) {
                    audio = audioName.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Prefs.set("TRANSLATION", name);
        Prefs.set("translation_name", audio);
        // The audio flag is true only for a real audio name; for example, an info.plist without an
        // audio key stores "N/A" and sends false.
        sendUpdate(0, !audio.equals("None") && !audio.equals("N/A"));
        if (reciter != null) {
            reciter.onSettingsChanged();
        }
    }
}
