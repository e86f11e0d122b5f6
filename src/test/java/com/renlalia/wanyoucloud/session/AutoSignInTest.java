package com.renlalia.wanyoucloud.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityLauncher;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.LoginActivity;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** With "remember" on, the launcher signs in by itself; when it can't, the login screen holds the saved account. */
public class AutoSignInTest extends AppTest {

    @Test public void theLauncherSignsInWithTheSavedAccount() {
        new File(disk, "home/" + USER + "/Photos").mkdirs();
        signIn().finish();
        // the "remember" box of the last sign-in (checking it there would also save the device in ObjectBox)
        Configurations.setRememberLogin(RuntimeEnvironment.getApplication(), true);
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        ActivityMain main = next(ActivityMain.class);
        idleUntil("the file list", () -> texts(main.getWindow().getDecorView(), R.id.tv_file_name).size() == 1);
        assertEquals(Arrays.asList("Photos"), texts(main.getWindow().getDecorView(), R.id.tv_file_name));
        main.finish();

        server.stop();
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        LoginActivity login = next(LoginActivity.class);
        assertEquals(USER, ((TextView) login.findViewById(R.id.edt_userName)).getText().toString());
        assertEquals(PASSWORD, ((TextView) login.findViewById(R.id.edt_pwd)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.remember_login)).isChecked());
    }
}
