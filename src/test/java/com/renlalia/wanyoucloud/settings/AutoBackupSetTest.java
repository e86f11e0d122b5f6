/*
 * Checks that the auto backup settings screen and the phone backup screen read and write the same
 * switches. The test first resets the static mobile-data flag, then opens the auto backup screen
 * from the settings tab and checks the backup path it shows. It turns auto backup on and waits for
 * the backup folder to appear on the server, then allows mobile data. Next it opens the phone
 * backup screen from the drawer header, finds both settings on, and turns album backup on there.
 * Finally auto backup is switched off on the first screen, and a freshly opened phone backup
 * screen shows every type off while the mobile-data toggle stays on.
 */
package com.renlalia.wanyoucloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityAutoBackupSet;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhoneBackup;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.widgets.controls.MyToggleButton;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemToggle;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The auto backup settings, the same settings the phone backup screen shows. */
public class AutoBackupSetTest extends SettingsTest {

    /**
     * Opens the phone backup screen the way a user does, through the ll_back row in the navigation
     * drawer's header, and returns the activity that tap starts.
     */
    private static ActivityPhoneBackup openPhoneBackup(ActivityMain main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ll_back).performClick();
        return next(ActivityPhoneBackup.class);
    }

    /**
     * Reads the value of a ViewSettingItemToggle row; the id must name such a row, or the cast
     * fails.
     */
    private static boolean on(Activity a, int row) {
        return ((ViewSettingItemToggle) a.findViewById(row)).getValue();
    }

    @Test public void theSwitchesAreThoseOfThePhoneBackupScreen() {
        // the setting is kept in a static field, which outlives an earlier test's app
        Configurations.setMobileDataAllowedForBackup(false, RuntimeEnvironment.getApplication());
        ActivityMain main = signIn();
        ActivityAutoBackupSet set = open(main, R.id.item_backup_set, ActivityAutoBackupSet.class);
        // The folder name is from_backup formatted with Build.MODEL. The same name is expected
        // both in the path text and under home/USER on the server.
        String from = String.format(set.getString(R.string.from_backup), Build.MODEL);
        assertEquals(set.getString(R.string.h8_auto_backup_path, set.getString(R.string.person_space) + "/" + from),
                ((TextView) set.findViewById(R.id.h8_auto_backup_path)).getText().toString());
        Switch auto = set.findViewById(R.id.h8_auto_backup_switch), mobile = set.findViewById(R.id.h8_auto_backup_wifi);
        // Both switches start off: auto backup because nothing has enabled it yet, and mobile data
        // because of the reset above.
        assertFalse(auto.isChecked());
        assertFalse(mobile.isChecked());
        auto.performClick();
        File folder = new File(disk, "home/" + USER + "/" + from);
        // Switching auto backup on creates its folder on the server in the background, so the test
        // waits for the directory rather than checking at once.
        idleUntil("the backup folder on the server", folder::isDirectory);
        // the switch allows backups over mobile data, as the phone backup screen's, and is named so
        assertEquals(set.getString(R.string.ui_wifi_only), mobile.getText().toString());
        mobile.performClick();

        ActivityPhoneBackup phone = openPhoneBackup(main);
        assertTrue(on(phone, R.id.backup_atuo));
        assertTrue(((MyToggleButton) phone.findViewById(R.id.toggle_wifi)).getToggleValue());
        // The tap goes to the inner toggle view of the album row, not to the row itself.
        phone.findViewById(R.id.backup_albums_auto).findViewById(R.id.toggle).performClick();
        assertTrue(on(phone, R.id.backup_albums_auto));
        // Finishing this instance makes the next openPhoneBackup build a new screen, which reads
        // the settings afresh.
        phone.finish();

        // switched off here, auto backup is off for every type
        auto.performClick();
        phone = openPhoneBackup(main);
        assertFalse(on(phone, R.id.backup_atuo));
        assertFalse(on(phone, R.id.backup_albums_auto));
        // With auto backup off, the extra options under backup_more are hidden.
        assertEquals(View.GONE, phone.findViewById(R.id.backup_more).getVisibility());
        assertTrue(((MyToggleButton) phone.findViewById(R.id.toggle_wifi)).getToggleValue());
    }
}
