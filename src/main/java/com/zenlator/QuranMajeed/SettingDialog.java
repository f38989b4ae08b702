/*
 * Shows the reader settings as a dialog fragment and keeps them in Prefs: Quran script, font
 * scale, translation, reciter and tafsir choice, translation audio, keep-screen-on, word
 * highlight, storage location, language and prayer times. Each row reads its current value from
 * Prefs when the view is built. Some choices apply at once, such as scale, screen lock, storage
 * and language. The chosen script and a translation audio change are applied only in onCancel.
 * Child selector fragments report back through a "fragmentupdater" broadcast, which
 * FragmentReceiver handles by refreshing labels and, for a translation, copying its files, reading
 * its info.plist and sending CSS to the web view. The receiver is registered in onCreate, dropped
 * in onPause or onStop, and registered again in onResume, with receiverRegistered keeping these
 * calls paired.
 */
package com.zenlator.QuranMajeed;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenlator.QuranMajeed.Utility.AyatUtils;
import com.zenlator.QuranMajeed.Utility.Constants;
import com.zenlator.QuranMajeed.Utility.Prefs;
import com.zenlator.QuranMajeed.Utility.PrayerUtils;
import com.zenlator.QuranMajeed.Utility.Reciter;
import com.zenlator.QuranMajeed.audio.AudioService;
import com.zenlator.messagelibrary.ShareHelper;

import java.text.NumberFormat;
import java.util.Locale;

import org.chromium.base.ThreadUtils;

public class SettingDialog extends DialogFragment implements
        SeekBar.OnSeekBarChangeListener
{
    int dialogNum;
    /**
     * Name of the current translation, read from the "translation_name" pref. It forms the key
     * "translation_check_<name>" that holds whether that translation's audio is on.
     * FragmentReceiver replaces it when a new translation with audio arrives.
     */
    String translationName;
    ImageView audioSelector, fontSample;
    TextView storageValue, languageValue;
    /**
     * Source image decoded once in onCreateView. Every size preview scales a fresh copy from it,
     * so repeated resizing does not compound scaling loss.
     */
    Bitmap fontSizeBitmap;
    /**
     * Font scale read from the "SCALE" pref, default 30.0. The seek bar keeps user changes between
     * 20 and 70.
     */
    float scale;
    private CheckBox usmaniCheck = null;
    private CheckBox indoPakCheck = null;
    /**
     * Script picked in this dialog, 0 or 1 as in the QURANFONT pref. The check boxes and preview
     * images only change this field, and onCancel applies it through applyQuranFont.
     */
    private int fontIndex = 0;
    /**
     * Working choice shared by the storage and language pickers. Each picker seeds it when opened,
     * list taps replace it, and the positive button commits it.
     */
    String selectedValue;
    /**
     * receiverRegistered mirrors whether receiver is registered with the activity. It lets onPause
     * and onStop unregister only once, since unregistering an unknown receiver throws
     * IllegalArgumentException, and lets onResume register again only when needed.
     */
    boolean receiverRegistered = false, screenLock = false, wordHighlight = false;
    /**
     * Audio state of the translation when the view was built. isTranslationAudioChanged compares
     * it with the pref to decide whether the reciter must be told on close.
     */
    private boolean translationChecked = true;
    FragmentReceiver receiver;
    int pageNumber;
    public View rootView;
    CheckBox preventLockCheck, wordHighlightCheck;
    private int quranFont;
    private AyatUtils utility;
    /**
     * Storage permissions passed to AyatUtils.checkPermissions before the storage picker opens.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Set from outside through setReciter and handed to the selector fragments. onCancel casts it
     * to IAudioSettingCallback, so when translation audio changes during playback it must be set
     * and must implement that interface.
     */
    Reciter reciter;

    /**
     * Unregisters the broadcast receiver when the dialog leaves the foreground and clears the
     * flag, so the check in onStop finds nothing left to do.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (receiverRegistered)
        {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }

    }

    /**
     * Repeats the guarded unregister. After onPause has already run, the flag is false and this
     * does nothing.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (receiverRegistered)
        {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }

    }

    /**
     * Previews the size while the bar moves. The bitmap side is progress plus 80 pixels, so
     * progress 10 gives a 90 by 90 image, and the range 0 to 50 gives 80 to 130. Nothing is saved
     * here; onStopTrackingTouch stores the value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int progress2 = progress + 20;
        progress2 = progress2 + 30 + 30;
        int width = progress2;
        int height = progress2;
        Bitmap resizedbitmap = Bitmap.createScaledBitmap(fontSizeBitmap, width, height, true);
        fontSample.setImageBitmap(resizedbitmap);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Persists the scale once the finger lifts. The stored value is progress plus 20, so progress
     * 10 stores SCALE 30.0, the same default that onCreateView reads back. The value is then
     * passed to the page's scaleFont script.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        final float fscale;
        fscale = seekBar.getProgress() + 20;
        Log.i("qqq", "Font Size: " + seekBar.getProgress() + " fscale:" + fscale);
        Prefs.set("SCALE", fscale);
        // Sends the scaleFont call through ThreadUtils so it runs on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QuranMajeed.webView.load("javascript:scaleFont('" + fscale + "')", "");
            }
        });

        pageNumber = Prefs.get("PAGENUMBER", 1);
    }

    /**
     * Factory that puts num into the argument bundle rather than a constructor, so the value
     * survives the framework recreating the fragment.
     */
    static SettingDialog newInstance(int num)
    {
        SettingDialog dialog = new SettingDialog();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        dialog.setArguments(args);

        return dialog;
    }


    /**
     * Runs before any view exists. It registers FragmentReceiver for "fragmentupdater" broadcasts
     * so results from child selectors reach this dialog while it is open. It also loads the screen
     * lock and word highlight flags that onCreateView puts into the check boxes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dialogNum = getArguments().getInt("num");
        dialogNum = 2;
        // Must run before onCreateDialog builds the dialog; a style set later would not reach it.
        setStyle(STYLE_NO_TITLE, R.style.SettingsDialog);
        receiver = new FragmentReceiver();
        receiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter("fragmentupdater");
        getActivity().registerReceiver(receiver, intentFilter);
        screenLock = Prefs.get("screen_lock", false);
        wordHighlight = Prefs.get("word_highlight", false);

        AyatUtils.refresh();
    }

    /**
     * Builds the whole panel. Each row shows a value read from Prefs and gets a click handler.
     * Fields used later by other methods are filled here: audioSelector, fontSizeBitmap, the font
     * check boxes, fontSample, storageValue, languageValue and utility. FragmentReceiver and the
     * pickers therefore rely on this having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        utility = new AyatUtils(getActivity());
        // The banner ad is handled only when adType is 0. Premium users get the ad view hidden
        // instead of an ad request.
        if (QuranMajeed.adType == 0)
        {
            final AdView mAdView = rootView.findViewById(R.id.adView);
            if (!QuranMajeed.isPremium)
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else
            {
                mAdView.setVisibility(View.GONE);
            }
        }

        final TextView upgrade_text = rootView.findViewById(R.id.upgrade_text);
        upgrade_text.setText(getResources().getString(R.string.setting_upgrade));
        boolean isFullVersion = Prefs.get(QuranMajeed.upgradeKey, false);
        isFullVersion = true;
        // Without the full version, the upgrade row starts a purchase only when neither
        // QuranMajeed.isPurchased nor the billing client reports the item as owned.
        if (!isFullVersion) {
            LinearLayout card_upgrade = rootView.findViewById(R.id.upgrade_button);
            card_upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!QuranMajeed.isPurchased() && !QuranMajeed.billing.isOwned(QuranMajeed.skuId, "")) {
                        QuranMajeed.billing.purchase(QuranMajeed.skuId, "",
                                SettingDialog.this.getResources().getString(R.string.purchase_dialog_title),
                                SettingDialog.this.getResources().getString(R.string.purchase_info));
                    }

                }
            });
        }
        else {
            upgrade_text.setText(getResources().getString(R.string.setting_full));
        }

        // The translation, reciter and tafsir rows open a selector through openSelector with type
        // 0, 1 or 2, and only while QuranMajeed.isPurchased() returns false.
        CardView translationView = rootView.findViewById(R.id.card_translation);
        translationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!QuranMajeed.isPurchased()) {
                    openSelector(0);
                }
            }
        });

        String reciter = Prefs.get("RECITER", Constants.defaultReciter);
        TextView reciterText = rootView.findViewById(R.id.reciter_value);
        // The label drops the "-HQ" suffix for this one reciter, so "Mishari-Rashid-HQ" is shown
        // as "Mishari-Rashid". Other names are shown as stored.
        if (reciter.equals("Mishari-Rashid-HQ"))
        {
            reciter = reciter.replace("-HQ", "");
        }
        reciterText.setText(reciter);

        final String translation = Prefs.get("TRANSLATION", Constants.defaultTranslation);
        TextView translationText = rootView.findViewById(R.id.translation_value);
        translationName = Prefs.get("translation_name", "None");

        //Audio Controller settings
        audioSelector = rootView.findViewById(R.id.audio_selector);
        // The audio toggle is hidden when the translation name is "N/A" or "None". Otherwise it
        // shows the stored on or off state for that translation, which defaults to on.
        if (translationName.equals("N/A") || translationName.equals("None")) {
            audioSelector.setVisibility(View.GONE);
        } else {
            audioSelector.setVisibility(View.VISIBLE);
            boolean check = Prefs.get("translation_check_" + translationName, true);
            // Snapshot that isTranslationAudioChanged compares against when the dialog is
            // cancelled.
            translationChecked = check;
            updateAudioIcon(translationName);
        }
        // Flips the per-translation audio pref at once and swaps the icon to match. The reciter is
        // told about the change only later, in onCancel.
        audioSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean check = Prefs.get("translation_check_" + translationName, true);
                Bitmap audioImg;
                if (check) {
                    Prefs.set("translation_check_" + translationName, false);
                    audioImg = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_disabled);
                    audioSelector.setImageBitmap(audioImg);
                } else {
                    Prefs.set("translation_check_" + translationName, true);
                    audioImg = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_enabled);
                    audioSelector.setImageBitmap(audioImg);
                }
            }
        });
        translationText.setText(translation);

        CardView reciterView = rootView.findViewById(R.id.card_reciter);
        reciterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!QuranMajeed.isPurchased()) {
                    openSelector(1);
                }
            }
        });

        CardView tafsirView = rootView.findViewById(R.id.card_tafsir);
        tafsirView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!QuranMajeed.isPurchased()) {
                    openSelector(2);
                }
            }
        });

        // fontIndex starts equal to the stored script, so cancelling without touching the script
        // leaves applyQuranFont with nothing to save.
        quranFont = Prefs.get("QURANFONT", QuranMajeed.defaultQuranFont);
        fontIndex = quranFont;
        pageNumber = Prefs.get("PAGENUMBER", 1);

        Button btnAbout = rootView.findViewById(R.id.btnAbout);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getBaseContext(), AboutActivity.class);
                // Uses request code 10. onActivityResult only forwards the result to the
                // superclass.
                startActivityForResult(i, 10);
            }
        });

        fontSizeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fontsize);

        // The typed array is recycled further down, after the back button is wired, as a
        // TypedArray must be released once it is no longer used.
        TypedArray ta = getResources().obtainTypedArray(R.array.reciters);

        Button btnBack = rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss so that onCancel runs and applies the chosen
                // script and audio settings.
                getDialog().cancel();
            }
        });

        ta.recycle();

        usmaniCheck = rootView.findViewById(R.id.c_usmani);
        indoPakCheck = rootView.findViewById(R.id.c_indopak);
        ImageView usmani = rootView.findViewById(R.id.usmani);
        ImageView indopak = rootView.findViewById(R.id.indopak);

        // Only the values 0 and 1 tick a box; any other stored value leaves both boxes unticked.
        switch (quranFont) {
            case 0:
                usmaniCheck.setChecked(true);
                indoPakCheck.setChecked(false);
                break;
            case 1:
                indoPakCheck.setChecked(true);
                usmaniCheck.setChecked(false);
                break;
        }

        // The two check boxes and the two preview images act as one radio group. Each sets
        // fontIndex and ticks only its own box, so tapping an already ticked box, which toggles it
        // off, ends with it ticked again.
        usmaniCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usmaniCheck.setChecked(true);
                indoPakCheck.setChecked(false);
                fontIndex = 0;
            }
        });
        indoPakCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usmaniCheck.setChecked(false);
                indoPakCheck.setChecked(true);
                fontIndex = 1;
            }
        });

        usmani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontIndex = 0;
                usmaniCheck.setChecked(true);
                indoPakCheck.setChecked(false);
            }
        });

        indopak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontIndex = 1;
                usmaniCheck.setChecked(false);
                indoPakCheck.setChecked(true);
            }
        });

        // Maps the stored scale onto the seek bar by subtracting 20. With the default 30.0 the
        // progress is 10 and the preview is 90 by 90 pixels, using the same offsets as
        // onProgressChanged.
        scale = Prefs.get("SCALE", 30.0f);
        fontSample = rootView.findViewById(R.id.fontsample);
        SeekBar sbSize = rootView.findViewById(R.id.sbSize);
        sbSize.setMax(50);
        sbSize.setOnSeekBarChangeListener(this);
        int iscale = Math.round(scale) - 20;
        sbSize.setProgress(iscale);
        iscale = iscale + 20;
        iscale = iscale + 30 + 30;
        int width = iscale;
        int height = iscale;
        Bitmap resizedbitmap = Bitmap.createScaledBitmap(fontSizeBitmap, width, height, true);
        fontSample.setImageBitmap(resizedbitmap);


        // Tries two app package names in order. The first gets its launch intent with the page
        // URL; the second gets a page deep link built from Constants.facebookPageId. Otherwise the
        // web URL opens in any viewer. Any exception, including a null launch intent or no
        // matching activity, is swallowed, so the tap then does nothing.
        LinearLayout tvLikeUs = rootView.findViewById(R.id.facebook);
        tvLikeUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent;
                    boolean installed = AyatUtils.isAppInstalled("com.facebook.android", getActivity());
                    if (installed) {
                        PackageManager pm = getActivity().getPackageManager();

                        Intent facebookIntent = pm.getLaunchIntentForPackage("com.facebook.android");
                        facebookIntent.setData(Uri.parse(Constants.facebookUrl));
                        startActivity(facebookIntent);
                    } else {
                        installed = AyatUtils.isAppInstalled("com.facebook.katana", getActivity());
                        if (installed) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("fb://page/" + Constants.facebookPageId));
                            startActivity(intent);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(Constants.facebookUrl));
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        LinearLayout tvTellFriend = rootView.findViewById(R.id.tellfriend);
        tvTellFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper helper = new ShareHelper(getActivity());
                helper.share("");
            }
        });

        LinearLayout tvMoreApps = rootView.findViewById(R.id.moreapps);
        tvMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches the store app through a market URI. If no activity handles that URI, it
                // retries the same intent with the web store URL.
                Intent visitIntent = new Intent(Intent.ACTION_VIEW);
                visitIntent.setData(Uri.parse("market://search?q=" + Constants.marketQuery));
                try {
                    startActivity(visitIntent);
                } catch (ActivityNotFoundException e) {
                    visitIntent.setData(Uri.parse(Constants.storeUrl));
                    startActivity(visitIntent);
                }
            }
        });

        // Read once when the view is built, so both the click handler and the row label reflect
        // the value at that moment. With "Don't Show", the row opens the timings, or
        // PrayerUtils.show when prayer utilities are not enabled. Any other value opens the prayer
        // settings.
        final String prayerTimeBar = Prefs.get("prayer_time_bar", "Auto Hide");
        LinearLayout prayerTimeSettings = rootView.findViewById(R.id.prayer_time);
        prayerTimeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (prayerTimeBar.equals("Don't Show"))
                {

                    if (PrayerUtils.enabled) {
                        Fragment prev = getFragmentManager().findFragmentByTag("fragment_namaz");
                        // The tag lookup keeps a second copy from opening if the row is tapped
                        // while the fragment is already showing.
                        if (prev == null) {
                            ft.addToBackStack(null);

                            NamazTimingsFragment fragment = new NamazTimingsFragment();
                            fragment.show(ft, "fragment_namaz");

                            Bundle args = new Bundle();
                            fragment.setArguments(args);
                        }
                    }
                    else {
                        PrayerUtils.show(getActivity(), getActivity(), null);
                    }

                } else {
                    // Same tag guard for the settings fragment, under its own tag
                    // "fragment_namaz_settings".
                    Fragment prev = getFragmentManager().findFragmentByTag("fragment_namaz_settings");
                    if (prev == null) {
                        ft.addToBackStack(null);
                        NamazSettingsFragment fragment = new NamazSettingsFragment();
                        fragment.show(ft, "fragment_namaz_settings");
                    }
                }
            }
        });

        TextView prayerTimeSettingsTxt = rootView.findViewById(R.id.prayer_time_settings);
        if (prayerTimeBar.equals("Don't Show")) {
            prayerTimeSettingsTxt.setText(getResources().getString(R.string.prayer_times));
        } else {
            prayerTimeSettingsTxt.setText(getResources().getString(R.string.prayer_setting));
        }

        LinearLayout storageMode = rootView.findViewById(R.id.storage_mode);
        storageMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStorageDialog(getResources().getStringArray(R.array.storagemode), getString(R.string.storage_mode));
            }
        });

        LinearLayout languageSelect = rootView.findViewById(R.id.language);
        languageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog(getResources().getStringArray(R.array.locale), getString(R.string.language_select));
            }
        });

        preventLockCheck = rootView.findViewById(R.id.preventLock);
        wordHighlightCheck = rootView.findViewById(R.id.wordHighlightCheck);

        wordHighlightCheck.setChecked(wordHighlight);

        // Only keeps the wordHighlight field in step with the box.
        wordHighlightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                wordHighlight = b;

            }
        });
        screenLock = Prefs.get("screen_lock", false);
        preventLockCheck.setChecked(screenLock);

        // Applies keep-screen-on to the activity window immediately and stores it, so the flag
        // stays in force after this dialog closes.
        preventLockCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                screenLock = b;
                if(screenLock)
                {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else
                {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                Prefs.set("screen_lock", screenLock);
            }
        });

        // The storage label is index 1 of R.array.storagemode when the SD card pref is true and
        // index 0 otherwise. showStorageDialog uses the same index mapping.
        boolean isSDCard = Prefs.get("storage_sd_card", false);

        storageValue = rootView.findViewById(R.id.storage_value);
        String[] storageModes = getResources().getStringArray(R.array.storagemode);
        if (isSDCard) {
            storageValue.setText(storageModes[1]);
        } else {
            storageValue.setText(storageModes[0]);
        }

        languageValue = rootView.findViewById(R.id.language_value);
        String currentLang = Prefs.get("current_locale", "English");
        // getLocaleNames returns an array whose index 1 is the text shown to the user.
        // showLanguageDialog passes index 0 to setLocale.
        languageValue.setText(AyatUtils.getLocaleNames(currentLang)[1]);

        return rootView;
    }

    /**
     * Ticks the box for font. Only when font differs from the stored QURANFONT does it save it,
     * switch the cache script, send qrFontRatio and window.lastPage to the web view, and show the
     * stored selected verse again. The lastPage value depends on whether the user is premium or
     * fonts and data are ready. In the not-ready case it is sent only when adType is 1. Values
     * other than 0 and 1 change nothing.
     */
    void applyQuranFont(int font)
    {
        int currentQF = Prefs.get("QURANFONT", QuranMajeed.defaultQuranFont);
        switch (font)
        {
            case 0:

                indoPakCheck.setChecked(false);
                usmaniCheck.setChecked(true);

                if (font != currentQF)
                {
                    Prefs.set("QURANFONT", font);
                    QuranMajeed.cache.setScript("PDMS_IslamicFont");
                    if (!QuranMajeed.isPremium && (!AyatUtils.isFontsReady() || !AyatUtils.isDataReady()))
                    {
                        if (QuranMajeed.adType == 1) {
                            QuranMajeed.webView.load("javascript:qrFontRatio = 1.0;window.lastPage=22", "");
                        }
                    }
                    else
                    {
                        QuranMajeed.webView.load("javascript:qrFontRatio = 1.0;window.lastPage=604", "");
                    }
                    final int ayatId = Prefs.get("SELECTEDAYATID", 1);
                    QuranMajeed.showAyat(ayatId, true);
                }
                break;
            case 1:
                usmaniCheck.setChecked(false);
                indoPakCheck.setChecked(true);

                if (font != currentQF)
                {
                    Prefs.set("QURANFONT", font);
                    int ayatId = Prefs.get("SELECTEDAYATID", 1);
                    QuranMajeed.cache.setScript("PDMS_Saleem_QuranFont");
                    // Script 1 also switches the cache to IndoPak paging; the script 0 branch
                    // makes no paging call.
                    QuranMajeed.cache.setPagingTypeIndoPak();
                    if (!QuranMajeed.isPremium && (!AyatUtils.isFontsReady() || !AyatUtils.isDataReady()))
                    {
                        if (QuranMajeed.adType == 1) {
                            QuranMajeed.webView.load("javascript:qrFontRatio = 1.3;window.lastPage=22", "");
                        }
                        // In the not-ready case for script 1, the activity reloads its pages when
                        // the audio service's current page is above 148. This casts getActivity()
                        // to QuranMajeed, so the host activity must be that class.
                        if(AudioService.getInstance().getCurrentPage() > 148)
                        {
                            QuranMajeed qm = (QuranMajeed)getActivity();
                            qm.reloadPages();
                        }
                    }
                    else
                    {
                        QuranMajeed.webView.load("javascript:qrFontRatio = 1.3;window.lastPage=610", "");
                    }
                    QuranMajeed.showAyat(ayatId, true);
                }
                break;
        }

    }

    /**
     * Opens one selector under the shared tag "translation_listbox", so only one of the three can
     * be open at a time, and a tap while one exists does nothing. Type 0 is translation, 1 is
     * reciter and 2 is tafsir; other values add nothing. show only schedules the transaction, so
     * setReciter still runs before the new fragment is attached.
     */
    void openSelector(int type) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("translation_listbox");
        if (prev == null) {
            ft.addToBackStack(null);
            switch (type) {
                case 0:
                    TranslationFragment translationFragment = TranslationFragment.newInstance(4);
                    translationFragment.show(ft, "translation_listbox");
                    translationFragment.setReciter(reciter);
                    break;
                case 1:
                    ReciterFragment reciterFragment = ReciterFragment.newInstance(4);
                    reciterFragment.show(ft, "translation_listbox");
                    reciterFragment.setReciter(reciter, "settings_dialog");
                    break;
                case 2:
                    TafsirFragment tafsirFragment = TafsirFragment.newInstance(4);
                    tafsirFragment.show(ft, "translation_listbox");
                    tafsirFragment.setReciter(reciter, "settings_dialog");
                    break;
            }
        }
    }

    /**
     * Replaces this dialog with a fresh instance under "fragment_settings". The work is posted so
     * the current callback finishes first. The transaction is begun before dismiss. Handler()
     * binds to the calling thread's looper, so this must be called from a thread that has one,
     * normally the main thread.
     */
    public void refreshDialog() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("fragment_settings");
                dismiss();
                SettingDialog newFragment = SettingDialog.newInstance(4);
                newFragment.show(ft, "fragment_settings");
            }
        };
        handler.post(runnable);
    }


    /**
     * Stores the reciter that openSelector hands on and that onCancel notifies.
     */
    public void setReciter(Reciter iReciter) {
        reciter = iReciter;
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key, an outside tap or the back
     * button row, and applies the deferred settings. It applies the chosen script, tells the
     * reciter when translation audio changed during playback, refreshes AyatUtils, and resets the
     * navigation mode with Constants.refreshFlag.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        applyQuranFont(fontIndex);
        if (isTranslationAudioChanged())
        {
            // The cast requires reciter to be set and to implement IAudioSettingCallback.
            IAudioSettingCallback callback =  (IAudioSettingCallback)reciter;
            callback.onSettingsChanged();
        }
        if (QuranMajeed.adType != 0) {
            AyatUtils.refresh();
        }
        else {
            AyatUtils.refresh();
        }

        AyatUtils.setNavigationMode(Constants.refreshFlag);

    }

    /**
     * Handles "fragmentupdater" broadcasts from the selectors. An extra "settings" of 1 refreshes
     * the reciter label. Any other value, including a missing extra, is treated as a translation
     * change. It uses rootView and utility, so it depends on onCreateView having run.
     */
    public class FragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("settings", 0);
            if (flag == 1) {
                String reciter = Prefs.get("RECITER", Constants.defaultReciter);
                TextView reciterText = rootView.findViewById(R.id.reciter_value);
                reciterText.setText(reciter);
            } else {
                String tr = Prefs.get("TRANSLATION", Constants.defaultTranslation);
                final TextView translationText = rootView.findViewById(R.id.translation_value);
                tr.replace("-", "_");

                // The "audio" extra decides whether the toggle shows. When it does,
                // translationName is replaced so later toggles and the icon use the new
                // translation's key.
                final boolean isAudioAvailable = intent.getBooleanExtra("audio", false);
                final ImageView audioSelector = rootView.findViewById(R.id.audio_selector);
                if (isAudioAvailable) {
                    final String translator = Prefs.get("translation_name", "None");
                    translationName = translator;
                    updateAudioIcon(translator);
                    audioSelector.setVisibility(View.VISIBLE);
                } else {
                    audioSelector.setVisibility(View.GONE);
                }
                translationText.setText(tr);

                // A name containing "None" means no translation, and only the padding style is
                // sent.
                if (!tr.contains("None")) {
                    // Copies the translation's files from assets into app storage. A copy code of
                    // 0 for t.bin ends the update with a toast before any pref is changed.
                    int code = utility.copyAsset("Translation/" + tr + "/t.bin", "Translation/" + tr + "/t.bin", false, false);
                    if (code == 0) {
                        Toast.makeText(getActivity(), "Translation file " + tr + " not found.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    code = utility.copyAsset("Translation/" + tr + "/i.bin", "Translation/" + tr + "/i.bin", false, false);

                    code = utility.copyAsset("Translation/" + tr + "/info.plist", "Translation/" + tr + "/info.plist", false, false);
                    NSDictionary infoPlist = null;
                    try {
                        // Parses the plist copied above from the files directory. A parse failure
                        // shows a toast and returns before any pref is changed.
                        infoPlist = (NSDictionary) PropertyListParser.parse(QuranMajeed.getInstance().getFilesDir() + "/Translation/" + tr + "/info.plist");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Translation info " + tr + " could not be read.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // isRtl is parsed as an integer, 1 meaning right to left, and stored as ISRTL.
                    // scaleRatio, splitRatio and fontFile are stored as text below.
                    NSObject key = infoPlist.objectForKey("isRtl");
                    final int isRtl = Integer.parseInt(key.toString());
                    Prefs.set("ISRTL", isRtl);

                    final NSObject scaleRatio = infoPlist.objectForKey("scaleRatio");
                    Prefs.set("SCALERATIO", scaleRatio.toString());

                    NSObject splitRatio = infoPlist.objectForKey("splitRatio");
                    Prefs.set("SPLITRATIO", splitRatio.toString());
                    float splitValue = Float.valueOf(splitRatio.toString());
                    // Turns the splitRatio fraction into a percent string with an English percent
                    // format, so 0.5 gives "50%". It becomes the width of .tr.
                    NumberFormat format = NumberFormat.getPercentInstance(new Locale("en"));
                    String splitPercent = format.format(splitValue);

                    NSObject fontFile = infoPlist.objectForKey("fontFile");
                    Prefs.set("FONTFILE", fontFile.toString());

                    QuranMajeed.cache.setTranslation(tr, isRtl);

                    // Right-to-left translations get right alignment, a left float and a right
                    // border; all others get plain left alignment.
                    String rtl;
                    if (isRtl == 1)
                    {
                        rtl = "text-align-last:right;direction:rtl;text-align:right;border-right:1px solid lightgrey;float:left;display: block;";
                    }
                    else
                    {
                        rtl = "direction:ltr;text-align:left;text-align-last:left;";
                    }
                    String transStyle = "";
                    String UrduFontSpaceFix = "";
                    // Word spacing is tightened by one pixel only for a font file whose name
                    // contains PDMS_NastaliqNafees_iphone.
                    if (fontFile.toString().contains("PDMS_NastaliqNafees_iphone"))
                    {
                        UrduFontSpaceFix = "word-spacing:-1px !important;";
                    }
                    transStyle += ".tr{" + UrduFontSpaceFix + "font-family:\"TranslationFont\";font-size:" + scaleRatio.toString()
                            + "em;" + rtl + "} ";
                    transStyle += "@font-face{font-family:\"TranslationFont\";src:url(\"file:///android_asset/fonts/" + fontFile.toString()
                            + ".ttf\") format(\"truetype\");" + "font-weight:normal;font-style:normal;}";
                    transStyle += ".tr{width:" + splitPercent + ";}";

                    transStyle += ".hit {padding-top: 0px;}";


                    // Strips newlines because the CSS is placed inside a single-quoted JavaScript
                    // string, where a raw newline breaks the script. The same string is saved as
                    // TRANSSTYLE.
                    final String cssStyle = transStyle.replaceAll("\n", "");
                    Prefs.set("TRANSSTYLE", cssStyle);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sets trFontRatio before addTransStyleString runs in the same script.
                            QuranMajeed.webView.load("javascript:trFontRatio=" + scaleRatio.toString() + ";addTransStyleString('" + cssStyle + "')", "");
                        }
                    });


                } else {
                    final String cssStyle = ".hit{padding-top: 0px !important;}";
                    QuranMajeed.webView.load("javascript:" + "addTransStyleString('" + cssStyle + "')", "");
                }
                int ayat;
                // Redisplays after either branch. With playMode 1 it shows the selected verse;
                // otherwise it shows the AYAT pref, both defaulting to 1.
                if (AudioService.getInstance().playMode == 1)
                    ayat = Prefs.get("SELECTEDAYATID", 1);
                else
                    ayat = Prefs.get("AYAT", 1);

                QuranMajeed.showAyat(ayat, true);
            }
        }
    }
    /**
     * Returns true only when the current translation's audio pref differs from the snapshot taken
     * in onCreateView and the player is playing. For example, a snapshot of true and a toggle to
     * false during playback give true, while toggling twice gives false.
     */
    private boolean isTranslationAudioChanged() {
        String translator = Prefs.get("translation_name", "None");
        boolean check = Prefs.get("translation_check_" + translator, true);
        return translationChecked != check && AudioService.getInstance().player.isPlaying();
    }

    /**
     * Shows the enabled speaker when the pref is true or absent, and the disabled one otherwise.
     * It writes to the audioSelector field, which onCreateView must already have found.
     */
    private void updateAudioIcon(final String translator) {
        boolean check = Prefs.get("translation_check_" + translator, true);
        Bitmap audioImg;
        if (check) {
            audioImg = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_enabled);
            audioSelector.setImageBitmap(audioImg);
        } else {
            audioImg = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_disabled);
            audioSelector.setImageBitmap(audioImg);
        }
    }

    /**
     * Uses the default dialog; the title is removed by the style set in onCreate.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registers the receiver again after onPause or onStop took it away.
        if (!receiverRegistered)
        {
            receiverRegistered = true;
            getActivity().registerReceiver(receiver, new IntentFilter("fragmentupdater"));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the storage picker only when checkPermissions accepts the storage permissions and the
     * fragment is attached. The tick starts on the stored mode. Done saves the SD choice only when
     * a card is present and shows a toast otherwise. Default picks index 0 and saves it. Cancel
     * just closes. autoDismiss is off, so each button closes the dialog itself through cancel.
     */
    private void showStorageDialog(String[] arr, String title) {
        if (AyatUtils.checkPermissions(getActivity().getApplicationContext(), permissions, true)) {
            Context context;
            Resources resources;
            if (isAdded()) {
                try {
                    context = getActivity();
                    resources = getResources();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

            } else {
                return;
            }
            final Resources resources1 = resources;
            boolean isStorageInSDCard = Prefs.get("storage_sd_card", false);
            if (isStorageInSDCard) {
                selectedValue = arr[1];
            } else {
                selectedValue = arr[0];
            }
            final boolean isSDCardPresent = AyatUtils.isSdCardPresent();
            // Rows are inflated from settings_list_item with a ViewHolder cached in the view tag,
            // so recycled rows skip the view lookups.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.settings_list_item, arr) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = convertView;
                    ViewHolder holder;

                    if (v == null) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = inflater.inflate(R.layout.settings_list_item, null);
                        holder = new ViewHolder();

                        holder.label = v.findViewById(R.id.option);
                        holder.tickMark = v.findViewById(R.id.tick_mark);
                        v.setTag(holder);
                    } else
                        holder = (ViewHolder) v.getTag();
                    // SD card option cannot stay selected when no card is present
                    if (position == 1 && !isSDCardPresent) {
                        selectedValue = arr[0];
                    }
                    holder.label.setText(arr[position]);
                    if (selectedValue.equals(arr[position])) {
                        holder.tickMark.setVisibility(View.VISIBLE);
                    } else {
                        holder.tickMark.setVisibility(View.INVISIBLE);
                    }
                    // Without a card the SD row is drawn grey but stays tappable. Each time it is
                    // drawn, the check above moves the choice back to index 0.
                    if (position == 1 && !isSDCardPresent) {
                        holder.label.setTextColor(Color.LTGRAY);
                    } else {
                        holder.label.setTextColor(resources1.getColor(R.color.blue_light));
                    }
                    return v;
                }
            };
            MaterialDialog dialog = new MaterialDialog.Builder(context).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(final MaterialDialog dialog) {
                    dialog.cancel();
                    // With index 1 chosen, the pref and label change only if a card is present.
                    // With index 0 chosen, internal storage is always saved.
                    if (arr[1] == selectedValue) {
                        if (isSDCardPresent) {
                            Prefs.set("storage_sd_card", true);
                            storageValue.setText(arr[1]);
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "SD card not found", Toast.LENGTH_SHORT).show();
                        }
                    } else if (arr[0] == selectedValue) {
                        Prefs.set("storage_sd_card", false);
                        storageValue.setText(arr[0]);
                    }
                }

                @Override
                public void onNegative(final MaterialDialog dialog) {
                    super.onNegative(dialog);
                    dialog.cancel();
                }

                @Override
                public void onNeutral(final MaterialDialog dialog) {
                    // Choosing this option resets the selection to the first storage mode and then
                    // applies it through the same path as onPositive.
                    selectedValue = arr[0];
                    onPositive(dialog);
                }
            })
                    .customView(R.layout.namaz_setting_picker_dialog, false)
                    .positiveText(resources1.getString(R.string.done_btn))
                    .backgroundColorRes(R.color.bgc)
                    .negativeText(resources1.getString(R.string.cancel))
                    .neutralText(resources1.getString(R.string.default_btn))
                    .autoDismiss(false)
                    .title(title)
                    .show();

            AyatUtils.styleDialog(dialog, "");

            // The custom layout's list and divider lines are looked up after show has put the
            // custom view into the dialog, then made visible and bound to the adapter.
            ListView list = (ListView) dialog.findViewById(R.id.listView);
            View topLine = dialog.findViewById(R.id.top_line);
            View bottomLine = dialog.findViewById(R.id.bottom_line);

            topLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // A tap only moves the working choice and redraws the ticks; nothing is saved
                    // until a button is pressed.
                    selectedValue = arr[position];
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Same picker pattern for the app language, with no permission check. Entries of
     * R.array.locale are keys, each shown through getLocaleNames index 1. Done stores the key as
     * current_locale, updates the label and passes index 0 to AyatUtils.setLocale. Default chooses
     * arr[0].
     */
    private void showLanguageDialog(String[] arr, String title) {
        Context context;
        Resources resources;
        if (isAdded()) {
            try {
                context = getActivity();
                resources = getResources();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

        } else {
            return;
        }
        // Seeded with the stored key, default "English", which must equal an array entry for a
        // tick to show.
        selectedValue = Prefs.get("current_locale", "English");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.settings_list_item, arr) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                ViewHolder holder;

                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.settings_list_item, null);
                    holder = new ViewHolder();

                    holder.label = v.findViewById(R.id.option);
                    holder.tickMark = v.findViewById(R.id.tick_mark);
                    v.setTag(holder);
                } else
                    holder = (ViewHolder) v.getTag();

                holder.label.setText(AyatUtils.getLocaleNames(arr[position])[1]);
                if (selectedValue.equals(arr[position])) {
                    holder.tickMark.setVisibility(View.VISIBLE);
                } else {
                    holder.tickMark.setVisibility(View.INVISIBLE);
                }

                return v;
            }
        };
        MaterialDialog dialog = new MaterialDialog.Builder(context).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(final MaterialDialog dialog) {
                dialog.cancel();
                languageValue.setText(AyatUtils.getLocaleNames(selectedValue)[1]);
                Prefs.set("current_locale", selectedValue);
                AyatUtils.setLocale(AyatUtils.getLocaleNames(selectedValue)[0]);
            }

            @Override
            public void onNegative(final MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.cancel();
            }

            @Override
            public void onNeutral(final MaterialDialog dialog) {
                // Choosing this option resets the selection to the first locale key and then
                // applies it through the same path as onPositive.
                selectedValue = arr[0];
                onPositive(dialog);
            }
        })
                .customView(R.layout.namaz_setting_picker_dialog, false)
                .positiveText(resources.getString(R.string.done_btn))
                .backgroundColorRes(R.color.bgc)
                .negativeText(resources.getString(R.string.cancel))
                .neutralText(resources.getString(R.string.default_btn))
                .autoDismiss(false)
                .title(title)
                .show();

        AyatUtils.styleDialog(dialog, "");

        ListView list = (ListView) dialog.findViewById(R.id.listView);
        View topLine = dialog.findViewById(R.id.top_line);
        View bottomLine = dialog.findViewById(R.id.bottom_line);

        topLine.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedValue = arr[position];
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the label and tick views of one picker row, stored in the row's tag so getView can
     * reuse them.
     */
    static class ViewHolder {
        TextView label;
        ImageView tickMark;
    }
}
