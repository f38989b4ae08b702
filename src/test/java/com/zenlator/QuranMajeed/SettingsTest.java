/*
 * Starts QuranMajeed under Robolectric, opens the settings dialog through its button and drives
 * each control. It checks the effects in preferences, in the dialog's own texts, in the WebView's
 * reloaded HTML, and in started intents, toasts and fragments. Values a test needs at start are
 * committed to the default shared preferences before open. Helpers idle the main looper after each
 * click, because dialogs, fragments and bar changes are posted there. The billing object and the
 * prayer flag are static, so reset replaces them before every test.
 */
package com.zenlator.QuranMajeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenlator.QuranMajeed.Utility.AyatUtils;
import com.zenlator.QuranMajeed.Utility.PrayerUtils;
import com.zenlator.QuranMajeed.Utility.Prefs;
import com.zenlator.QuranMajeed.audio.AudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/** The settings dialog as the reader's settings button opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    ActivityController<QuranMajeed> controller;
    QuranMajeed reader;
    SettingDialog dialog;

    @Before
    public void reset() {
        // A fresh Billing owns nothing, so only a test that calls own sees the premium state.
        QuranMajeed.billing = new Billing();
        PrayerUtils.enabled = false;
    }

    void open() {
        // setup runs the activity through create, start and resume before the settings button is
        // clicked.
        controller = Robolectric.buildActivity(QuranMajeed.class).setup();
        reader = controller.get();
        reader.findViewById(R.id.settingsbtn).performClick();
        idle();
        // The dialog is found by its fragment tag, which exists only after idle has run the posted
        // transaction.
        dialog = (SettingDialog) reader.getFragmentManager().findFragmentByTag("fragment_settings");
    }

    /** The app's settings before the reader starts. */
    SharedPreferences.Editor stored() {
        // Committed before open, these are the values the reader and dialog read at start.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click lets posted fragments, dialogs and page reloads finish before
     * anything is asserted.
     */
    void click(int id) {
        dialog.rootView.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) dialog.rootView.findViewById(id)).getText().toString();
    }

    /** Picks an item of the selector shown under the tag. */
    void pick(String tag, String item) {
        SelectorFragment selector = (SelectorFragment) reader.getFragmentManager().findFragmentByTag(tag);
        // The item must be one of the selector's items, since its index is used as the clicked
        // row.
        int position = Arrays.asList(selector.items()).indexOf(item);
        ((ListView) selector.getView()).performItemClick(null, position, position);
        idle();
    }

    ShadowWebView page() {
        // The page is the WebView inside quranView; its shadow keeps the last HTML loaded.
        return shadowOf((WebView) QuranMajeed.quranView.getChildAt(0));
    }

    @Test
    public void opensWithTheStoredValues() {
        // The label shows TRANSLATION (English), while translation_name (English-Voice) decides
        // whether the audio toggle shows. The locale is shown in its own script, and a hidden
        // prayer bar turns the label into "Prayer Times".
        stored().putString("RECITER", "Abdul-Basit").putString("TRANSLATION", "English")
                .putString("translation_name", "English-Voice").putString("current_locale", "Arabic")
                .putBoolean("screen_lock", true).putString("prayer_time_bar", "Don't Show").commit();
        open();
        assertEquals("Abdul-Basit", text(R.id.reciter_value));
        assertEquals("English", text(R.id.translation_value));
        assertEquals(View.VISIBLE, dialog.rootView.findViewById(R.id.audio_selector).getVisibility());
        assertEquals("Internal storage", text(R.id.storage_value));
        assertEquals("العربية", text(R.id.language_value));
        assertTrue(((CheckBox) dialog.rootView.findViewById(R.id.preventLock)).isChecked());
        assertEquals("Prayer Times", text(R.id.prayer_time_settings));
        assertEquals("Full version", text(R.id.upgrade_text));
        assertEquals(View.VISIBLE, dialog.rootView.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void defaultsHideTheAudioToggleAndShortenTheDefaultReciter() {
        // With nothing stored, no translation is chosen, so the audio toggle is gone and the
        // prayer label keeps its settings wording.
        open();
        assertEquals("Mishari-Rashid", text(R.id.reciter_value));
        assertEquals("None", text(R.id.translation_value));
        assertEquals(View.GONE, dialog.rootView.findViewById(R.id.audio_selector).getVisibility());
        assertEquals("Prayer Time Settings", text(R.id.prayer_time_settings));
    }

    @Test
    public void premiumHidesTheAdAndPurchasedKeepsTheSelectorsShut() {
        // Owning skuId hides the ad. The translation, reciter and tafsir cards all use the
        // translation_listbox tag, so one null check covers all three.
        QuranMajeed.billing.own(QuranMajeed.skuId);
        open();
        assertEquals(View.GONE, dialog.rootView.findViewById(R.id.adView).getVisibility());
        click(R.id.card_translation);
        click(R.id.card_reciter);
        click(R.id.card_tafsir);
        assertNull(reader.getFragmentManager().findFragmentByTag("translation_listbox"));
    }

    @Test
    public void audioToggleFlipsTheTranslationsAudio() {
        stored().putString("translation_name", "English-Voice").commit();
        open();
        // The per-translation flag counts as true when unset, so the first click stores false and
        // the second stores true again.
        click(R.id.audio_selector);
        assertFalse(Prefs.get("translation_check_English-Voice", true));
        click(R.id.audio_selector);
        assertTrue(Prefs.get("translation_check_English-Voice", false));
    }

    @Test
    public void translationSelectorAppliesTheTranslationToThePage() {
        open();
        click(R.id.card_translation);
        // Picking English stores English-Voice as translation_name and unpacks i.bin into the
        // files directory. It also sets the scale ratio and style, then reloads the page with a
        // left-to-right translation block under each ayat.
        pick("translation_listbox", "English");
        assertEquals("English", text(R.id.translation_value));
        assertEquals("English-Voice", Prefs.get("translation_name", ""));
        assertEquals(View.VISIBLE, dialog.rootView.findViewById(R.id.audio_selector).getVisibility());
        assertTrue(new File(reader.getFilesDir(), "Translation/English/i.bin").exists());
        assertEquals("0.8", Prefs.get("SCALERATIO", ""));
        assertTrue(Prefs.get("TRANSSTYLE", "").contains("fonts/DejaVuSans.ttf"));
        assertTrue(Prefs.get("TRANSSTYLE", "").contains(".tr{width:50%;}"));
        assertTrue(page().getLastLoadDataWithBaseURL().data.contains(
                "<div class=\"tr\" dir=\"ltr\">In the name of God, the Most Gracious, the Most Merciful.</div>"));
    }

    @Test
    public void translationNoneClearsItAndAMissingOneIsReported() throws IOException {
        open();
        click(R.id.card_translation);
        pick("translation_listbox", "English");
        click(R.id.card_translation);
        // None clears translation_name, hides the audio toggle and reloads the page with no
        // translation blocks.
        pick("translation_listbox", "None");
        assertEquals("None", Prefs.get("translation_name", ""));
        assertEquals(View.GONE, dialog.rootView.findViewById(R.id.audio_selector).getVisibility());
        assertFalse(page().getLastLoadDataWithBaseURL().data.contains("class=\"tr\""));

        Prefs.set("TRANSLATION", "Missing");
        // The broadcast is limited to the app's package; its receiver reapplies TRANSLATION and
        // toasts when the folder is missing.
        reader.sendBroadcast(new Intent("fragmentupdater").setPackage(reader.getPackageName()));
        idle();
        assertEquals("Translation file Missing not found.", ShadowToast.getTextOfLatestToast());

        // A truncated info.plist yields a different toast from a missing folder.
        try (FileWriter broken = new FileWriter(new File(reader.getFilesDir(), "Translation/English/info.plist"))) {
            broken.write("<plist><dict>");
        }
        Prefs.set("TRANSLATION", "English");
        reader.sendBroadcast(new Intent("fragmentupdater").setPackage(reader.getPackageName()));
        idle();
        assertEquals("Translation info English could not be read.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reciterSelectorStoresAndShowsTheReciter() {
        open();
        // Pausing and resuming first checks that the dialog still works through the activity's
        // lifecycle.
        controller.pause().resume();
        click(R.id.card_reciter);
        pick("translation_listbox", "Saad-Al-Ghamdi");
        assertEquals("Saad-Al-Ghamdi", Prefs.get("RECITER", ""));
        assertEquals("Saad-Al-Ghamdi", text(R.id.reciter_value));
    }

    @Test
    public void tafsirSelectorStoresTheTafsir() {
        open();
        click(R.id.card_tafsir);
        pick("translation_listbox", "Jalalayn");
        assertEquals("Jalalayn", Prefs.get("TAFSIR", ""));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        open();
        // The About intent is replayed into a real AboutActivity, whose first content view shows
        // the name and version.
        click(R.id.btnAbout);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        TextView shown = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Quran Majeed 1.0", shown.getText().toString());
    }

    @Test
    public void backAppliesTheScriptAndRestartsChangedAudio() {
        stored().putString("translation_name", "English-Voice").commit();
        open();
        // A 5000 ms file idled for 1000 ms reaches position 1000, since the shadow player follows
        // looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AyatUtils.getAyatFile(1, true)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        QuranMajeed.playButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MediaPlayer player = AudioService.getInstance().player;
        assertEquals(1000, player.getCurrentPosition());

        // Switching the script and flipping the translation audio, then pressing back, applies
        // font 1 and restarts the playing ayat from the start.
        click(R.id.c_indopak);
        click(R.id.audio_selector);
        click(R.id.btnBack);
        assertEquals(1, Prefs.get("QURANFONT", 0));
        assertTrue(page().getLastLoadDataWithBaseURL().data.contains("PDMS_Saleem_QuranFont.ttf"));
        assertTrue("the ayat restarted", player.getCurrentPosition() < 1000);
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
        // Pauses the shared player so later tests start idle.
        QuranMajeed.playButton.performClick();
    }

    @Test
    public void scriptChoiceStaysWhenTheSameScriptIsPicked() {
        open();
        // Picking Indo-Pak and then Usmani again ends on the stored script, so cancelling neither
        // changes QURANFONT nor reloads the page.
        click(R.id.c_indopak);
        click(R.id.usmani);
        assertTrue(((CheckBox) dialog.rootView.findViewById(R.id.c_usmani)).isChecked());
        String before = page().getLastLoadDataWithBaseURL().data;
        dialog.getDialog().cancel();
        idle();
        assertEquals(0, Prefs.get("QURANFONT", 0));
        assertTrue(page().getLastLoadDataWithBaseURL().data.contains("PDMS_IslamicFont.ttf"));
        assertEquals(before, page().getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void fontSizeBarResizesTheSampleAndStoresTheScale() {
        open();
        SeekBar bar = dialog.rootView.findViewById(R.id.sbSize);
        // Progress starts at 10. Progress 30 draws a 110-pixel-wide sample, and releasing the bar
        // stores scale 50 and sends it to the page.
        assertEquals(10, bar.getProgress());
        bar.setProgress(30);
        ImageView sample = dialog.rootView.findViewById(R.id.fontsample);
        assertEquals(110, ((BitmapDrawable) sample.getDrawable()).getBitmap().getWidth());
        dialog.onStopTrackingTouch(bar);
        assertEquals(50f, Prefs.get("SCALE", 0f), 0f);
        assertEquals("scaleFont('50.0')", page().getLastEvaluatedJavascript());
    }

    @Test
    public void facebookOpensThePageInTheAppWhenInstalled() {
        open();
        click(R.id.facebook);
        assertEquals("https://www.facebook.com/QuranMajeedApp", shadowOf(reader).getNextStartedActivity().getDataString());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(reader.getPackageManager()).installPackage(katana);
        click(R.id.facebook);
        assertEquals("fb://page/QuranMajeedApp", shadowOf(reader).getNextStartedActivity().getDataString());
    }

    @Test
    public void tellAFriendSharesTheInvitation() {
        open();
        // The button shares no text, so the invitation string is sent, wrapped in a chooser's
        // EXTRA_INTENT.
        click(R.id.tellfriend);
        Intent send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(reader.getString(R.string.invite_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensTheStoreSearch() {
        open();
        click(R.id.moreapps);
        assertEquals("market://search?q=pub:Zenlator", shadowOf(reader).getNextStartedActivity().getDataString());
    }

    @Test
    public void prayerSettingsDontShowRebuildsTheDialog() {
        open();
        // Choosing Don't Show replaces the settings fragment with a new instance under the same
        // tag, so the field is swapped before texts are read.
        click(R.id.prayer_time);
        pick("fragment_namaz_settings", "Don't Show");
        assertEquals("Don't Show", Prefs.get("prayer_time_bar", ""));
        SettingDialog rebuilt = (SettingDialog) reader.getFragmentManager().findFragmentByTag("fragment_settings");
        assertNotSame(dialog, rebuilt);
        dialog = rebuilt;
        assertEquals("Prayer Times", text(R.id.prayer_time_settings));
    }

    @Test
    public void prayerTimesNeedALocation() {
        stored().putString("prayer_time_bar", "Don't Show").commit();
        // With the bar hidden and coarse location granted, the button needs a last-known location
        // and toasts without one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        open();
        click(R.id.prayer_time);
        assertEquals(reader.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(21.42);
        here.setLongitude(39.83);
        // Any network location will do; with one set, prayer times turn on and show five timings
        // starting with Fajr.
        shadowOf((LocationManager) reader.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        click(R.id.prayer_time);
        assertTrue(PrayerUtils.enabled);
        NamazTimingsFragment timings = (NamazTimingsFragment) reader.getFragmentManager().findFragmentByTag("fragment_namaz");
        assertEquals(5, timings.items().length);
        assertTrue(timings.items()[0].startsWith("Fajr"));

        // After dismissing the timings, the button opens them again.
        timings.dismiss();
        idle();
        click(R.id.prayer_time);
        assertTrue(reader.getFragmentManager().findFragmentByTag("fragment_namaz") != null);
    }

    MaterialDialog chooseRow(int row, DialogAction button) {
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        // Robolectric lays out no list items by itself; populateItems creates the rows so a click
        // can reach row and button.
        shadowOf(list).populateItems();
        list.performItemClick(null, row, row);
        picker.getActionButton(button).performClick();
        idle();
        return picker;
    }

    @Test
    public void storageModeNeedsTheSdCard() {
        // Storage permissions are granted so the choice reaches the card-state check; a removed
        // card toasts and leaves the preference false.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(R.id.storage_mode);
        chooseRow(1, DialogAction.POSITIVE);
        assertEquals("SD card not found", ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.get("storage_sd_card", false));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.storage_mode);
        chooseRow(1, DialogAction.POSITIVE);
        assertTrue(Prefs.get("storage_sd_card", false));
        assertEquals("SD card", text(R.id.storage_value));

        click(R.id.storage_mode);
        // The neutral button switches back to internal storage.
        chooseRow(1, DialogAction.NEUTRAL);
        assertFalse(Prefs.get("storage_sd_card", true));
        assertEquals("Internal storage", text(R.id.storage_value));
    }

    @Test
    public void languageDialogSetsTheLocale() {
        open();
        click(R.id.language);
        // Row 2 is Urdu; the locale ur is applied to the reader's resources, and the label shows
        // the name in its own script.
        chooseRow(2, DialogAction.POSITIVE);
        assertEquals("Urdu", Prefs.get("current_locale", ""));
        assertEquals("اردو", text(R.id.language_value));
        assertEquals("ur", reader.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void keepScreenOnSetsTheWindowFlag() {
        open();
        // The box both stores screen_lock and sets FLAG_KEEP_SCREEN_ON on the reader's window at
        // once.
        click(R.id.preventLock);
        assertTrue(Prefs.get("screen_lock", false));
        int flags = reader.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void wordHighlightFollowsItsBox() {
        open();
        // The box sets the dialog's public wordHighlight field directly.
        click(R.id.wordHighlightCheck);
        assertTrue(dialog.wordHighlight);
    }
}
