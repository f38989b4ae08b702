/*
 * Keeps one MediaPlayer for the whole process and chains recitation on it. play loads the
 * reciter's file of an ayat. Each completion then either starts that ayat's translation file or
 * moves on to the next ayat and sends the reader there. start reports success through playMode,
 * and translationPart limits the translation to once per ayat.
 */
package com.zenlator.QuranMajeed.audio;

import android.media.MediaPlayer;
import android.util.Log;

import com.zenlator.QuranMajeed.QuranMajeed;
import com.zenlator.QuranMajeed.Utility.AyatUtils;
import com.zenlator.QuranMajeed.Utility.Prefs;
import com.zenlator.QuranMajeed.Utility.QuranCache;
import com.zenlator.QuranMajeed.Utility.Reciter;

/**
 * Plays the reciter's file of an ayat, then the translation's when its audio is on, then the next ayat.
 */
public class AudioService implements MediaPlayer.OnCompletionListener {

    /**
     * Made on the first getInstance call and never cleared, so every caller shares one player and
     * its position.
     */
    private static AudioService instance;

    public final MediaPlayer player = new MediaPlayer();
    /** 1 while playing from the selected ayat, else 0. */
    public int playMode = 0;
    private int ayat = 1;
    /**
     * True while the translation file of the current ayat plays; play resets it for each new ayat.
     */
    private boolean translationPart;

    private AudioService() {
        player.setOnCompletionListener(this);
    }

    public static AudioService getInstance() {
        if (instance == null) {
            instance = new AudioService();
        }
        return instance;
    }

    public int getCurrentAyat() {
        return ayat;
    }

    /** The page (1-based) of the ayat that plays. */
    public int getCurrentPage() {
        // SearchGtePage gives a 0-based page index, so ayat 8, the first ayat on index 1, reports
        // page 2.
        return QuranMajeed.cache.SearchGtePage(ayat) + 1;
    }

    public void play(int ayat) {
        this.ayat = ayat;
        translationPart = false;
        start(AyatUtils.getAyatFile(ayat, true));
    }

    public void pause() {
        player.pause();
        playMode = 0;
    }

    private void start(String path) {
        try {
            // reset brings the player back to idle, which setDataSource needs once the player
            // already holds a file.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
            playMode = 1;
        } catch (Exception e) {
            Log.w("AudioService", "cannot play " + path, e);
            playMode = 0;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        String name = Prefs.get("translation_name", "None");
        boolean hasTranslationAudio = !name.equals("None") && !name.equals("N/A");
        if (!translationPart && hasTranslationAudio && Prefs.get("translation_check_" + name, true)) {
            translationPart = true;
            start(AyatUtils.getStoragePath() + "/Audio/" + name + "/" + AyatUtils.getAyatFile(ayat, false));
        } else if (ayat < QuranCache.AYAT_COUNT) {
            play(ayat + 1);
            // play has already advanced ayat, so the reader goes to the ayat that now plays.
            QuranMajeed.gotoAyat(ayat, true);
        }
        Reciter.showState(player.isPlaying());
    }
}
