package com.renlalia.wanyoucloud.settings;

import android.app.Activity;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;

/** Base of the settings tests: what a user does on the settings tab of the main screen. */
public abstract class SettingsTest extends AppTest {
    private final List<Activity> mains = new ArrayList<>();

    /**
     * A main screen the host destroys after the test, as the phone does once it is closed: a live one would go on
     * observing the app's shared subjects in the next test.
     */
    protected <T extends Activity> T kept(T main) {
        mains.add(main);
        return main;
    }

    @Override protected ActivityMain signIn() {
        return kept(super.signIn());
    }

    @After public void closeMains() {
        for (Activity a : mains) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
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
