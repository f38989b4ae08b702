/*
 * Links the play button to AudioService: toggle pauses, or starts playback at the selected ayat,
 * and showState shows the result on the button's icon and tag. onSettingsChanged lets the selector
 * dialogs apply a new reciter or translation to the audio that is playing. Every method relies on
 * AudioService.getInstance returning a service that has a player.
 */
package com.zenlator.QuranMajeed.Utility;

import com.zenlator.QuranMajeed.IAudioSettingCallback;
import com.zenlator.QuranMajeed.QuranMajeed;
import com.zenlator.QuranMajeed.R;
import com.zenlator.QuranMajeed.audio.AudioService;

/**
 * Plays and pauses the recitation from the selected ayat, and shows it on the play button.
 */
public class Reciter implements IAudioSettingCallback {

    public void toggle() {
        AudioService service = AudioService.getInstance();
        // Decides by the player's state, not by the button's tag.
        if (service.player.isPlaying()) {
            service.pause();
        } else {
            service.play(Prefs.get("SELECTEDAYATID", 1));
        }
        // Reads the state again after the call, so the icon shows what the player reports right
        // after play or pause.
        showState(service.player.isPlaying());
    }

    public static void showState(boolean playing) {
        // The tag string mirrors the icon, so the state can be read from the button without
        // checking the image.
        QuranMajeed.playButton.setTag(playing ? "playing" : "paused");
        QuranMajeed.playButton.setImageResource(playing ? R.drawable.pause : R.drawable.play);
    }

    /** Restarts the ayat that plays, so that a changed audio setting applies at once. */
    @Override
    public void onSettingsChanged() {
        AudioService service = AudioService.getInstance();
        // Paused or stopped audio is left alone; the new setting takes effect at the next play.
        if (service.player.isPlaying()) {
            service.play(service.getCurrentAyat());
        }
    }
}
