package com.renlalia.wanyoucloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityAbout;
import com.renlalia.wanyoucloud.renlalia.activity.ShowWebActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The about screen with the app's version, and its two agreement pages from the app's assets. */
public class AboutTest extends SettingsTest {

    /** Taps a row of the about screen; the page it opens has the row's name as its title and (the pages are in Chinese) heading. */
    private static void opensItsPage(ActivityAbout about, int row, int name, String asset) throws Exception {
        // The label is read before the tap so the page title is compared with what the row showed.
        String label = ((TextView) about.findViewById(row).findViewById(R.id.tv_title)).getText().toString();
        assertEquals(about.getString(name), label);
        about.findViewById(row).performClick();
        ShowWebActivity page = next(ShowWebActivity.class);
        assertEquals(label, title(page));
        WebView web = page.findViewById(R.id.h8_web_view);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = page.getAssets().open(asset)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first h2 heading in the file, which must sit on one line since the dot does not
        // match line breaks.
        Matcher heading = Pattern.compile("<h2>(.*)</h2>").matcher(html);
        assertTrue(heading.find());
        // A copied configuration with a Chinese locale gives a context that resolves the string in
        // Chinese without changing the page's own locale.
        Configuration chinese = new Configuration(page.getResources().getConfiguration());
        chinese.setLocale(Locale.SIMPLIFIED_CHINESE);
        assertEquals(page.createConfigurationContext(chinese).getString(name), heading.group(1));
    }

    @Test public void aboutShowsTheVersionAndTheAgreements() throws Exception {
        ActivityAbout about = open(signIn(), R.id.item_about, ActivityAbout.class);
        assertEquals(about.getString(R.string.about_me), title(about));
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertNotNull("the app has a version", version);
        // The version text is the package's versionName with a leading "v".
        assertEquals("v" + version, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        opensItsPage(about, R.id.view_set_privacy, R.string.userp_u, "wanyoucloud_user_agreement.html");
        opensItsPage(about, R.id.view_set_service, R.string.privacy_agreement, "wanyoucloud_privacy.html");
    }
}
