/*
 * Main reading screen: onCreate records the static instance, binds the views, reads the purchase
 * state, builds the QuranCache from the stored font and translation, wires the play and settings
 * buttons, and opens the stored ayat. Much state is static so that utilities, fragments and web
 * clients can reach it without a reference; getAppContext, and with it every Prefs call, therefore
 * depends on onCreate having run. Navigation goes through showAyat, which loads page HTML only for
 * a new page or a forced reload and then highlights the ayat through JavaScript.
 */
package com.zenlator.QuranMajeed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.Billing;
import com.zenlator.QuranMajeed.QuranView.QMView;
import com.zenlator.QuranMajeed.QuranView.QuranPopupView;
import com.zenlator.QuranMajeed.Utility.AyatUtils;
import com.zenlator.QuranMajeed.Utility.Constants;
import com.zenlator.QuranMajeed.Utility.Prefs;
import com.zenlator.QuranMajeed.Utility.QuranCache;
import com.zenlator.QuranMajeed.Utility.Reciter;

/**
 * The reader: the page view with its bar, opened on the stored ayat's page.
 */
public class QuranMajeed extends Activity {

    /**
     * Null until onCreate; getAppContext dereferences it, so Prefs calls made before then fail.
     */
    private static QuranMajeed instance;
    /**
     * True between QMResourceClient's load-start and load-finish callbacks.
     */
    private static boolean loading = false;

    /** The one page view, under both names. */
    public static QMView webView, quranView;
    public static View menuBar;
    public static ImageView playButton;
    public static QuranCache cache;
    public static Billing billing = new Billing();
    public static int viewMode = 0;
    public static int adType = 0;
    public static int defaultQuranFont = 0;
    public static boolean isPremium;
    public static boolean isFullVersion = false;
    public static String upgradeKey = "upgraded";
    public static String skuId = "quran_majeed_full";
    public static String shareAyatText = "";
    /**
     * 1-based page number as text; showAyat compares the target page with it to skip reloading the
     * page already shown.
     */
    public static String currentPageNumber = "1";

    public static QuranMajeed getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    public static boolean isPurchased() {
        // Asks the billing helper whether the in-app product skuId is owned.
        return billing.isOwned(skuId, "inapp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any Prefs call below, since Prefs reaches its context through this
        // instance.
        instance = this;
        setContentView(R.layout.activity_quran);
        // Both static names point at the same view.
        webView = quranView = findViewById(R.id.quranView);
        menuBar = findViewById(R.id.menuBar);
        playButton = findViewById(R.id.playbtn);
        isPremium = isPurchased();

        cache = new QuranCache(this);
        // Font 1 selects the Saleem script and the IndoPak page table; any other value keeps the
        // constructor's default script and the Madani table.
        if (Prefs.get("QURANFONT", defaultQuranFont) == 1) {
            cache.setScript("PDMS_Saleem_QuranFont");
            // Called after setScript, because setScript resets the page table to Madani.
            cache.setPagingTypeIndoPak();
        }
        // ISRTL 0 lays the translation out left to right and 1 right to left.
        cache.setTranslation(Prefs.get("TRANSLATION", Constants.defaultTranslation), Prefs.get("ISRTL", 0));

        quranView.setupWebView(quranView);
        quranView.setPopUpObj(new QuranPopupView(this));

        // One Reciter shared by the play button and the settings dialog, so that setting changes
        // can restart the audio this button controls.
        final Reciter reciter = new Reciter();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reciter.toggle();
            }
        });
        findViewById(R.id.settingsbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second settings dialog from stacking when the button is tapped while
                // one is shown.
                if (getFragmentManager().findFragmentByTag("fragment_settings") == null) {
                    SettingDialog dialog = SettingDialog.newInstance(4);
                    dialog.setReciter(reciter);
                    dialog.show(getFragmentManager(), "fragment_settings");
                }
            }
        });
        // Applies the stored keep-screen-on setting to this window.
        AyatUtils.refresh();
        // Opens the stored ayat (default 1) and forces a load, since no page is shown yet.
        showAyat(Prefs.get("AYAT", 1), true);
    }

    /** Loads the page that holds the ayat (when reload, or when it is another page) and selects the ayat. */
    public static void showAyat(int ayat, boolean reload) {
        // 0-based page index; with a table {1, 8, 13}, ayat 10 gives index 1, which is stored and
        // compared as page "2".
        int page = cache.SearchGtePage(ayat);
        String pageNumber = String.valueOf(page + 1);
        if (reload || !pageNumber.equals(currentPageNumber)) {
            // The asset base URL lets the page's relative quran.js resolve inside the app's
            // assets.
            quranView.load("file:///android_asset/", cache.getPageHtml(page));
        }
        Prefs.set("PAGENUMBER", page + 1);
        currentPageNumber = pageNumber;
        // Highlights at once; QMResourceClient highlights the stored id again when a load
        // finishes, because this call may reach the old or unfinished page.
        selectAyat(ayat);
    }

    public static void gotoAyat(int ayat, boolean animate) {
        // Records the ayat as the reading position, so the next launch reopens it.
        Prefs.set("AYAT", ayat);
        showAyat(ayat, false);
    }

    public static void selectAyat(int ayat) {
        Prefs.set("SELECTEDAYATID", ayat);
        // Calls the page script's highlight function through a javascript: URL; the number matches
        // the span id written by getPageHtml.
        quranView.load("javascript:highlight(" + ayat + ")", "");
    }

    public void reloadPages() {
        // Forces a reload so that a changed view mode, script or translation shows on the current
        // ayat.
        showAyat(Prefs.get("AYAT", 1), true);
    }
}
