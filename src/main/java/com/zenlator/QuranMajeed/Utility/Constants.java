/*
 * Shared defaults and fixed identifiers: the fallback reciter and translation used in Prefs
 * lookups, store and social page addresses built from their ids, and the sentinel that asks for a
 * reload only.
 */
package com.zenlator.QuranMajeed.Utility;

public class Constants {

    /**
     * Must match an audio folder name, since getAyatFile puts it into the path when RECITER is
     * unset.
     */
    public static final String defaultReciter = "Mishari-Rashid-HQ";
    /**
     * Equals the "None" value that QuranCache.setTranslation treats as no translation.
     */
    public static final String defaultTranslation = "None";
    public static final String facebookPageId = "QuranMajeedApp";
    public static final String facebookUrl = "https://www.facebook.com/" + facebookPageId;
    public static final String marketQuery = "pub:Zenlator";
    public static final String storeUrl = "https://play.google.com/store/search?q=" + marketQuery;
    /** Passed to AyatUtils.setNavigationMode to keep the current view mode and only reload. */
    public static final int refreshFlag = -1;
}
