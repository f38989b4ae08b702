/*
 * Helpers around the reader: an instance copies bundled assets to disk, while static methods map a
 * global ayat number to its audio file, choose the storage folder, check downloaded data and
 * fonts, show or hide the menu bar, check permissions, and set the locale, keep-screen-on and page
 * reloads. Most static methods reach the live QuranMajeed activity through its statics, so they
 * need its onCreate to have run, and those that touch views must run on the UI thread.
 * getStoragePath is the shared root for downloaded text, audio and fonts, which QuranCache also
 * reads.
 */
package com.zenlator.QuranMajeed.Utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenlator.QuranMajeed.QuranMajeed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class AyatUtils {

    /** Ayat count of each surah, in order. */
    static final int[] SURAH_AYAT = {7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111,
            110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85, 54, 53,
            89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52,
            52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8,
            19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6};

    /** While set, a request to hide the menu is refused. */
    public static boolean junctionShown = false;

    /**
     * Source of the assets and of the files folder used by copyAsset.
     */
    private final Activity activity;

    public AyatUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies an asset into the files folder (the storage folder when toStorage). Returns 0 when the
     * asset is missing or cannot be copied, else 1; an existing copy is kept unless overwrite.
     */
    public int copyAsset(String src, String dest, boolean overwrite, boolean toStorage) {
        // dest may contain subfolders, which are created before writing.
        File out = new File(toStorage ? getStoragePath() : activity.getFilesDir(), dest);
        // The asset is opened first, so a missing asset returns 0 even when a copy already exists.
        try (InputStream in = activity.getAssets().open(src)) {
            // An existing file with overwrite false counts as success and is not rewritten.
            if (out.exists() && !overwrite) {
                return 1;
            }
            // The result of mkdirs is not checked; a folder that cannot be made shows up as an
            // IOException from the stream, which returns 0.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                // Stops at the end of the stream, where read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    os.write(buffer, 0, n);
                }
            }
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    public static void showSideBar() {
        QuranMajeed.menuBar.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Makes every child of the menu bar visible; the visibility of the bar itself is left
     * unchanged.
     */
    public static void showIcons() {
        ViewGroup bar = (ViewGroup) QuranMajeed.menuBar;
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).setVisibility(android.view.View.VISIBLE);
        }
    }

    public static void hideMenu() {
        QuranMajeed.menuBar.setVisibility(android.view.View.GONE);
    }

    /** The audio file of a global ayat id, "SSSAAA.mp3", with the storage folder and reciter when fullPath. */
    public static String getAyatFile(int id, boolean fullPath) {
        int surah = 0;
        // Subtracts whole surahs until id falls within one; for id 10, 10 > 7, so id becomes 3 in
        // surah index 1, giving "002003.mp3". The bound stops at the last surah, so an id past the
        // total stays there with a large ayat number.
        while (surah < SURAH_AYAT.length - 1 && id > SURAH_AYAT[surah]) {
            id -= SURAH_AYAT[surah++];
        }
        String name = String.format(Locale.US, "%03d%03d.mp3", surah + 1, id);
        if (!fullPath) {
            return name;
        }
        // The reciter folder comes from RECITER and defaults to Constants.defaultReciter.
        return getStoragePath() + "/Audio/" + Prefs.get("RECITER", Constants.defaultReciter) + "/" + name;
    }

    /** Where downloaded data lives: the files folder, or the SD card's app folder when chosen. */
    public static File getStoragePath() {
        Context context = QuranMajeed.getAppContext();
        // Uses the SD card folder only when it is chosen and mounted; otherwise the internal files
        // folder, so data saved to the card is not found while the card is absent.
        if (Prefs.get("storage_sd_card", false) && isSdCardPresent()) {
            return context.getExternalFilesDir(null);
        }
        return context.getFilesDir();
    }

    public static boolean checkPrimaryData() {
        // quran.txt in the storage folder marks the primary download as present.
        return new File(getStoragePath(), "Quran/quran.txt").exists();
    }

    public static boolean checkSecondaryData() {
        return new File(getStoragePath(), "Quran/pages_indopak.txt").exists();
    }

    public static boolean isDataReady() {
        return checkPrimaryData() && checkSecondaryData();
    }

    public static boolean isFontsReady() {
        return new File(getStoragePath(), "fonts/PDMS_IslamicFont.ttf").exists()
                && new File(getStoragePath(), "fonts/PDMS_Saleem_QuranFont.ttf").exists();
    }

    /** Applies the stored screen lock to the reader's window. */
    public static void refresh() {
        if (Prefs.get("screen_lock", false)) {
            // Keeps the display on while the reader window is visible.
            QuranMajeed.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            QuranMajeed.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Reports whether a package is installed by catching the lookup's NameNotFoundException.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when every permission is granted; else asks the reader for them when ask. */
    public static boolean checkPermissions(Context context, String[] permissions, boolean ask) {
        // Stops at the first permission not granted; the request then asks for the whole array,
        // including those already granted.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (ask) {
                    // Request code 1; the answer arrives later through the activity's permission
                    // callback, so this call still returns false.
                    QuranMajeed.getInstance().requestPermissions(permissions, 1);
                }
                return false;
            }
        }
        return true;
    }

    public static boolean isSdCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Lets a picker dialog use the screen's width. */
    public static void styleDialog(Dialog dialog, String s) {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** {language code, the language's name in itself} for a locale key such as "English". */
    public static String[] getLocaleNames(String key) {
        // Scans ISO language codes and compares each one's English name with key; "English" finds
        // "en". The first match wins, and an unmatched key falls back to English.
        for (String code : Locale.getISOLanguages()) {
            Locale locale = new Locale(code);
            if (locale.getDisplayLanguage(Locale.ENGLISH).equals(key)) {
                return new String[]{code, locale.getDisplayLanguage(locale)};
            }
        }
        return new String[]{"en", "English"};
    }

    public static void setLocale(String code) {
        Locale locale = new Locale(code);
        // Changes the JVM default locale as well as the activity's resources, so later formatting
        // and getString calls both use the new language.
        Locale.setDefault(locale);
        Resources resources = QuranMajeed.getInstance().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Affects only these resources; views already inflated keep their text until they are
        // rebuilt.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** refreshFlag keeps the view mode; any other value becomes it. Then the page is reloaded. */
    public static void setNavigationMode(int mode) {
        // setNavigationMode(-1) reloads with the current mode, while setNavigationMode(2) stores 2
        // and then reloads.
        if (mode != Constants.refreshFlag) {
            QuranMajeed.viewMode = mode;
        }
        QuranMajeed.getInstance().reloadPages();
    }
}
