/*
 * Checks which analytics hits the install-referrer receiver sends, by reading the stub Tracker's
 * static sent list. Each test first clears that list, then broadcasts the store's INSTALL_REFERRER
 * intent and drains the main looper so the receiver has finished before the asserts.
 */
package com.zenlator.messagelibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's install broadcast, delivered to the receiver that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        // Tracker.sent is static, so without this, hits left over from earlier tests would be
        // counted here.
        Tracker.sent.clear();
    }

    void broadcast(Intent intent) {
        // setPackage limits the broadcast to this app, so only its own receivers get it.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        // Robolectric delivers broadcasts through the paused main looper, and idling it runs the
        // receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerSendsTheInstallEvent() {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dstore"));
        assertEquals(1, Tracker.sent.size());
        assertEquals("Referrer", Tracker.sent.get(0).get("&ec"));
        assertEquals("Install", Tracker.sent.get(0).get("&ea"));
        assertEquals("com.zenlator.QuranMajeed", Tracker.sent.get(0).get("&el"));
    }

    @Test
    public void noOrBrokenReferrerSendsNoEvent() {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        // Covers a missing extra and a value that ends in an incomplete %-escape; neither may send
        // a hit.
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3"));
        assertEquals(0, Tracker.sent.size());
    }
}
