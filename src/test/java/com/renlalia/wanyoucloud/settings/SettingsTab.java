package com.renlalia.wanyoucloud.settings;

import static com.renlalia.wanyoucloud.AppTest.idleUntil;
import static com.renlalia.wanyoucloud.AppTest.next;

import android.app.Activity;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;

/** What a user does on the settings tab of the main screen. */
final class SettingsTab {
    private SettingsTab() {
    }

    /** Taps the "mine" tab and waits for the settings to show. */
    static void show(ActivityMain main) {
        main.findViewById(R.id.rb_mine).performClick();
        idleUntil("the settings tab", () -> main.findViewById(R.id.item_about) != null);
    }

    /** Taps a row of the settings tab and brings up the screen it starts. */
    static <T extends Activity> T open(ActivityMain main, int row, Class<T> screen) {
        show(main);
        main.findViewById(row).performClick();
        return next(screen);
    }

    /** The title a screen shows in its action bar. */
    static String title(Activity a) {
        return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }
}
