/*
 * Builds one TextView at creation that shows the app name followed by the installed package's
 * version name, with no layout file.
 */
package com.zenlator.QuranMajeed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the app's name and version. */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        // Starts empty, so if the package lookup fails the text is just the app name and a
        // trailing space.
        String version = "";
        try {
            // Flags 0 asks for no extra package data; only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        about.setText(getString(R.string.app_name) + " " + version);
        setContentView(about);
    }
}
