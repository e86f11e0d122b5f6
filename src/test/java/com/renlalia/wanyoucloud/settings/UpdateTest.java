/*
 * Signing in makes the main screen read the server's version file and show an update dialog. The
 * test checks the version, size and release notes the dialog shows. It also checks that confirming
 * starts a chooser wrapping a VIEW intent for the apk URL on the local test server. The package
 * manager shadow is first given a browser that resolves exactly that URL, so the view intent has
 * an app to go to.
 */
package com.renlalia.wanyoucloud.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** At the start of the main screen the app reads the server's version file and offers a newer version's download. */
public class UpdateTest extends SettingsTest {

    @Test public void aNewerVersionOffersItsDownload() {
        Application app = RuntimeEnvironment.getApplication();
        // The URL uses the test server's port; the app must produce this same string from the
        // version file for the final equality to hold.
        String apk = "http://127.0.0.1:" + server.getPort() + "/upgrade/android/wanyoucloud/wanyoucloud.apk";
        // the phone has a browser
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Registers the browser only for this intent, action VIEW with the apk URL as data.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(apk)), browser);

        signIn();
        // The dialog appears only after the version file has been fetched in the background, so
        // the wait checks both that it exists and that it is showing.
        idleUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本：1.0.2", ((TextView) dialog.findViewById(R.id.dialog_version_version)).getText().toString());
        assertEquals("大小：25.3 MB", ((TextView) dialog.findViewById(R.id.dialog_version_size)).getText().toString());
        assertEquals("1. Faster uploads\n2. Fixes", ((TextView) dialog.findViewById(R.id.dialog_version_message)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The chooser is started through the application, so it is read from the application's
        // shadow.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(apk, view.getDataString());
    }
}
