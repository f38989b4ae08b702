/*
 * Contract a player implements so that selector dialogs can make it react to a changed audio
 * setting during playback.
 */
package com.zenlator.QuranMajeed;

/** Told when an audio setting changes while the recitation plays. */
public interface IAudioSettingCallback {
    void onSettingsChanged();
}
