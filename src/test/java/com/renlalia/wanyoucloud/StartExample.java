package com.renlalia.wanyoucloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the server stand-in over a copy of stubs/server/sample, the app under Robolectric from its
 * launcher, signed in through the login screen with the sample account; prints the names the main screen's file list
 * shows and saves a picture of the screen as target/start.png. Run with `mvn -B test -Dtest=StartExample`.
 */
public class StartExample extends AppTest {

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void start() throws Exception {
        Path sample = Paths.get("stubs/server/sample");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = disk.toPath().resolve(sample.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        ActivityMain main = signIn();
        View screen = main.getWindow().getDecorView();
        idleUntil("the file list", () -> !texts(screen, R.id.tv_file_name).isEmpty());
        System.out.println("The main screen's file list: " + texts(screen, R.id.tv_file_name));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("A picture of the screen: target/start.png");
    }
}
