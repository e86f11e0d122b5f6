/*
 * Puts a folder and a file into the user's home on the test server's disk, signs in, and waits
 * until the main screen lists both names, Documents before notes.txt.
 */
package com.renlalia.wanyoucloud.session;

import static com.renlalia.wanyoucloud.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The start: launcher, sign-in with the sample account, and the main screen showing the private space's root folder. */
public class StartTest extends AppTest {

    @Test public void signInShowsThePrivateSpace() throws Exception {
        File home = new File(disk, "home/" + USER);
        new File(home, "Documents").mkdirs();
        Files.write(new File(home, "notes.txt").toPath(), "hello".getBytes());
        ActivityMain main = signIn();
        // The file list fills asynchronously, so the test waits for two rows before comparing
        // their order.
        idleUntil("the file list", () -> texts(main.getWindow().getDecorView(), com.renlalia.wanyoucloud.R.id.tv_file_name).size() == 2);
        assertEquals(Arrays.asList("Documents", "notes.txt"), texts(main.getWindow().getDecorView(), com.renlalia.wanyoucloud.R.id.tv_file_name));
    }
}
