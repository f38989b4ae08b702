/*
 * Supplies SelectorFragment with the prayer time bar options from resources and saves the tapped
 * one; SelectorFragment dismisses the list after pick returns.
 */
package com.zenlator.QuranMajeed;

import com.zenlator.QuranMajeed.Utility.Prefs;

/** The prayer time bar's choice; a pick stores prayer_time_bar and rebuilds the open settings dialog. */
public class NamazSettingsFragment extends SelectorFragment {

    @Override
    String[] items() {
        return getResources().getStringArray(R.array.prayer_time_bar);
    }

    @Override
    void pick(String item) {
        Prefs.set("prayer_time_bar", item);
        // Found by the "fragment_settings" tag under which QuranMajeed shows the settings dialog;
        // null when that dialog is closed, so nothing is rebuilt.
        SettingDialog settings = (SettingDialog) getFragmentManager().findFragmentByTag("fragment_settings");
        if (settings != null) {
            settings.refreshDialog();
        }
    }
}
