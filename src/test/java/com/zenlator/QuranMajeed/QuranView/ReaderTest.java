/*
 * Starts QuranMajeed under Robolectric and drives the page's JavaScript bridge object directly, as
 * the page's script would. It then checks the effects in preferences, in the WebView shadow's last
 * loaded HTML and evaluated script, and on the menu bar, popup and shared AudioService player.
 * Statics on QMView, AyatUtils and QuranMajeed survive between tests, so startReader resets them
 * before each build. Audio tests register media info first, because the shadow player cannot play
 * an unregistered source.
 */
package com.zenlator.QuranMajeed.QuranView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlator.QuranMajeed.QuranMajeed;
import com.zenlator.QuranMajeed.R;
import com.zenlator.QuranMajeed.Utility.AyatUtils;
import com.zenlator.QuranMajeed.Utility.Prefs;
import com.zenlator.QuranMajeed.audio.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The reader as QuranMajeed builds it, driven through the page's JSInterface bridge. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    QuranMajeed reader;
    WebView bridge;
    QMView.javascriptInterface js;

    /**
     * Resetting these statics makes every test start from the same menu, tap, junction and view
     * mode state, whatever ran before.
     */
    @Before
    public void startReader() {
        QMView.menuVisible = true;
        QMView.lastTapTime = 0;
        AyatUtils.junctionShown = false;
        QuranMajeed.viewMode = 0;
        reader = Robolectric.buildActivity(QuranMajeed.class).setup().get();
        // The WebView is the first child of quranView; its shadow records what the reader loads
        // and evaluates.
        bridge = (WebView) QuranMajeed.quranView.getChildAt(0);
        // The object registered under "JSInterface" is what page script calls; tests call its
        // methods directly.
        js = (QMView.javascriptInterface) shadow().getJavascriptInterface("JSInterface");
    }

    ShadowWebView shadow() {
        return shadowOf(bridge);
    }

    String lastPageHtml() {
        return shadow().getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void startOpensTheStoredAyatsPage() {
        assertTrue(lastPageHtml().contains("<span class=\"ayat\" id=\"1\">بِسْمِ"));
        assertTrue(lastPageHtml().contains("src=\"quran.js\""));
        assertEquals("file:///android_asset/", shadow().getLastLoadDataWithBaseURL().baseUrl);

        // A second build with AYAT 9 stored opens page 2 (ayats 8 to 12) and highlights ayat 9
        // once the page is ready.
        Prefs.set("AYAT", 9);
        startReader();
        assertEquals("2", QuranMajeed.currentPageNumber);
        assertTrue(lastPageHtml().contains("data-page=\"2\" data-first=\"8\" data-last=\"12\""));
        assertEquals("highlight(9)", shadow().getLastEvaluatedJavascript());
    }

    @Test
    public void setupWebViewRegistersTheBridgeAndKeepsItsClients() {
        assertTrue(QuranMajeed.quranView.performLongClick());
        WebViewClient client = shadow().getWebViewClient();
        // Calling setupWebView again must keep the existing client, or the loading flag would stop
        // following page loads.
        QuranMajeed.quranView.setupWebView(QuranMajeed.quranView);
        assertSame(client, shadow().getWebViewClient());

        client.onPageStarted(bridge, "file:///android_asset/", null);
        assertTrue(QuranMajeed.isLoading());
        client.onPageFinished(bridge, "file:///android_asset/");
        assertFalse(QuranMajeed.isLoading());
    }

    @Test
    public void doToastShowsTheText() {
        js.doToast("Last page");
        assertEquals("Last page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gotoAyaPageJumpsUnlessAPageIsLoading() {
        js.gotoAyaPage("13");
        assertEquals("3", QuranMajeed.currentPageNumber);
        assertEquals(13, Prefs.get("AYAT", 1));
        assertEquals(3, Prefs.get("PAGENUMBER", 1));

        // A page start with no finish leaves isLoading true, so the next jump is ignored and page
        // 3 stays.
        shadow().getWebViewClient().onPageStarted(bridge, "file:///android_asset/", null);
        js.gotoAyaPage("1");
        assertEquals("3", QuranMajeed.currentPageNumber);
    }

    /**
     * Unlike test, gotoAyaPage lets the parse failure reach the caller.
     */
    @Test(expected = NumberFormatException.class)
    public void gotoAyaPageRejectsJunk() {
        js.gotoAyaPage("next");
    }

    @Test
    public void saveScaleStoresTheScale() {
        js.saveScale("42.5");
        assertEquals(42.5f, Prefs.get("SCALE", 30f), 0f);
    }

    @Test
    public void popupSharesTheSelectedAyat() {
        // The shared text is stored first; clicking the popup's content shares it through a
        // chooser and closes the popup.
        js.jsShareAyat("الْحَمْدُ لِلَّهِ");
        js.showPopupMenu("100", "40");
        assertTrue(QMView.popupWindow.isShowing());
        QMView.popupWindow.getContentView().performClick();

        Intent chooser = shadowOf(reader).getNextStartedActivity();
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("الْحَمْدُ لِلَّهِ", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(QMView.popupWindow.isShowing());
    }

    @Test
    public void qmOnClickClosesThePopupAndBringsTheBarBack() {
        js.showPopupMenu("10", "10");
        QuranMajeed.menuBar.setVisibility(View.GONE);
        js.qmOnClick();
        assertFalse(QMView.popupWindow.isShowing());
        assertEquals(View.VISIBLE, QuranMajeed.menuBar.getVisibility());
    }

    @Test
    public void playButtonPlaysFromTheSelectedAyatAndIsPlayingTellsThePage() {
        // Selecting ayat 2 first makes the play button start that ayat's file, registered as 3000
        // ms long with no preparation delay.
        js.test("2");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AyatUtils.getAyatFile(2, true)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        QuranMajeed.playButton.performClick();
        assertTrue(js.isPlaying());
        assertEquals("playing", QuranMajeed.playButton.getTag());
        assertTrue(AudioService.getInstance().player.isPlaying());

        // A second click on the same button pauses, and isPlaying reports the change to the page.
        QuranMajeed.playButton.performClick();
        assertFalse(js.isPlaying());
        assertFalse(AudioService.getInstance().player.isPlaying());
    }

    @Test
    public void recitationGoesOnToTheTranslationThenTheNextAyat() {
        File storage = reader.getFilesDir();
        // The translation path is built from the files directory, so the test expects the storage
        // path to be that directory by default.
        String[] files = {AyatUtils.getAyatFile(1, true), storage + "/Audio/English-Voice/001001.mp3",
                AyatUtils.getAyatFile(2, true)};
        for (String file : files) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        Prefs.set("translation_name", "English-Voice");
        QuranMajeed.playButton.performClick();
        ShadowMediaPlayer player = shadowOf(AudioService.getInstance().player);
        assertEquals(DataSource.toDataSource(files[0]), player.getDataSource());
        // Each simulated completion advances the chain: reciter file, then translation file, then
        // the next ayat's reciter file.
        player.invokeCompletionListener();
        assertEquals(DataSource.toDataSource(files[1]), player.getDataSource());
        player.invokeCompletionListener();
        assertEquals(DataSource.toDataSource(files[2]), player.getDataSource());
        // The reader following playback to ayat 2 shows in SELECTEDAYATID.
        assertEquals(2, Prefs.get("SELECTEDAYATID", 1));
        // Pauses the shared player so the singleton is left idle.
        QuranMajeed.playButton.performClick();
    }

    @Test
    public void showMenuSelectsTheAyatAndTogglesTheBar() {
        // Ayat 8 is the first ayat of surah 2, because surah 1 has 7, so the selected file is
        // 002001.mp3.
        js.showMenu(2, "8");
        assertEquals(8, Prefs.get("SELECTEDAYATID", 1));
        assertEquals("002001.mp3", Prefs.get("SELECTEDFILE", ""));
        // The bar change is posted to the main looper, so it only shows after idling.
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(QMView.menuVisible);
        assertEquals(View.GONE, QuranMajeed.menuBar.getVisibility());

        js.showMenu(2, "0");
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(QMView.menuVisible);
        assertEquals(View.VISIBLE, QuranMajeed.menuBar.getVisibility());
    }

    @Test
    public void menuHidesAreDebouncedAndRefusedWhileAJunctionShows() {
        // Show, then hide within 1500 ms of the show's tap: the hide is dropped and the bar stays
        // visible.
        QMView.setMenuState(0);
        shadowOf(reader.getMainLooper()).idleFor(Duration.ofMillis(50));
        QMView.setMenuState(1);
        shadowOf(reader.getMainLooper()).idleFor(Duration.ofMillis(50));
        QMView.setMenuState(0);
        shadowOf(reader.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue("a hide within 1500 ms of a show is dropped", QMView.menuVisible);

        // Moving lastTapTime back 1500 ms gets past the debounce, so only junctionShown refuses
        // this hide.
        QMView.lastTapTime -= 1500;
        AyatUtils.junctionShown = true;
        QMView.setMenuState(0);
        shadowOf(reader.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(QMView.menuVisible);
        // After about a second junctionShown clears itself, and the next hide goes through.
        shadowOf(reader.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(AyatUtils.junctionShown);
        QMView.setMenuState(0);
        shadowOf(reader.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(QMView.menuVisible);
    }

    @Test
    public void testStoresTheTappedAyatAndIgnoresJunk() {
        js.test("12");
        assertEquals(12, Prefs.get("AYAT", 1));
        assertEquals(2, Prefs.get("PAGENUMBER", 1));
        assertEquals("highlight(12)", shadow().getLastEvaluatedJavascript());

        // A non-numeric ayat is ignored without throwing, so the stored ayat stays 12.
        js.test("12a");
        assertEquals(12, Prefs.get("AYAT", 1));
    }

    @Test
    public void setInitSendsLastPageByModeDataAndFont() throws IOException {
        // lastPage is 604 in the default mode, 22 in viewMode 1, and 610 for font 1 once the
        // Indo-Pak text files exist; empty files are enough.
        js.setInit();
        assertEquals("lastPage=604", shadow().getLastEvaluatedJavascript());

        QuranMajeed.viewMode = 1;
        js.setInit();
        assertEquals("lastPage=22", shadow().getLastEvaluatedJavascript());

        new File(reader.getFilesDir(), "Quran").mkdirs();
        new File(reader.getFilesDir(), "Quran/quran.txt").createNewFile();
        new File(reader.getFilesDir(), "Quran/pages_indopak.txt").createNewFile();
        Prefs.set("QURANFONT", 1);
        js.setInit();
        assertEquals("lastPage=610", shadow().getLastEvaluatedJavascript());
    }

    @Test
    public void pagesAndAudioFilesFollowTheTables() {
        // SearchGtePage is 0-based: ayat 7 ends index 0, ayat 8 opens index 1, and the last ayat
        // 6236 is on index 603.
        assertEquals(0, QuranMajeed.cache.SearchGtePage(7));
        assertEquals(1, QuranMajeed.cache.SearchGtePage(8));
        assertEquals(603, QuranMajeed.cache.SearchGtePage(6236));
        // Ayat 293 is 7 + 286, the last ayat of surah 2, giving 002286.mp3; 6236 gives 114006.mp3.
        assertEquals("002286.mp3", AyatUtils.getAyatFile(293, false));
        assertEquals("114006.mp3", AyatUtils.getAyatFile(6236, false));
    }
}
