package com.renlalia.wanyoucloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityLanguage;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The language chosen in the settings is the one the screens show after the app restarts. */
public class LanguageTest extends SettingsTest {

    @After public void deviceLanguage() {
        // the choice is kept in a static field, which would outlive this test's app
        Configurations.setLanguage(-1, RuntimeEnvironment.getApplication());
    }

    /** Chooses a language and saves; the main screen starts again, its settings tab in that language. */
    private ActivityMain choose(ActivityMain main, int item) {
        ActivityLanguage screen = open(main, R.id.item_language, ActivityLanguage.class);
        screen.findViewById(item).performClick();
        screen.getActionBar().getCustomView().findViewById(R.id.tv_right).performClick();
        assertTrue(screen.isFinishing());
        ActivityMain restarted = kept(next(ActivityMain.class));
        show(restarted);
        return restarted;
    }

    /** The names of the settings tab and of its password row. */
    private static List<String> shown(ActivityMain main) {
        return Arrays.asList(((TextView) main.findViewById(R.id.rb_mine)).getText().toString(),
                ((TextView) main.findViewById(R.id.item_set_pass).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test public void theScreensShowTheChosenLanguage() {
        ActivityMain main = signIn();
        main = choose(main, R.id.setting_item_traditional_chinese);
        assertEquals(Arrays.asList("我的", "修改密碼"), shown(main));
        main = choose(main, R.id.setting_item_english);
        assertEquals(Arrays.asList("Me", "Change password"), shown(main));
        main = choose(main, R.id.setting_item_simple_chinese);
        assertEquals(Arrays.asList("我的", "修改密码"), shown(main));
    }
}
