package com.renlalia.wanyoucloud.media;

import static com.renlalia.wanyoucloud.AppTest.idleUntil;
import static com.renlalia.wanyoucloud.AppTest.texts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Media the tests put on the device, and the tap on a file's row in the main list. */
final class Media {
    private Media() {
    }

    /** A PNG picture of the given colour. */
    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A mono 8 kHz 16-bit PCM WAV of the given length: a quiet tone. */
    static byte[] wav(int seconds) {
        int rate = 8000, samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (1000 * Math.sin(i * 0.3)));
        return b.array();
    }

    static File put(File folder, String name, byte[] bytes) throws IOException {
        folder.mkdirs();
        File f = new File(folder, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** Waits for the main list to show name, then taps its row. */
    static void tap(Activity main, String name) {
        View root = main.getWindow().getDecorView();
        idleUntil(name + " in the list", () -> texts(root, R.id.tv_file_name).contains(name));
        row(root, R.id.tv_file_name, name).performClick();
    }

    /** The list row whose view of the given id shows text. */
    static View row(View root, int id, String text) {
        View row = find(root, id, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Like AppTest.next, but hands back the controller, for a test that drives the activity's life. */
    static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent[] found = new Intent[1];
        idleUntil("start of " + type.getSimpleName(), () -> {
            Intent i;
            do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && !type.getName().equals(i.getComponent().getClassName()));
            return (found[0] = i) != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    private static View find(View v, int id, String name) {
        if (v.getId() == id && v.isShown() && name.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
