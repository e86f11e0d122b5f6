package com.renlalia.wanyoucloud.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhotoSlide;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J44: the image viewer opened from a tap on a picture of the main list. */
public class PhotoViewerTest extends AppTest {

    private String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_image_name)).getText().toString();
    }

    private void toast(int id) {
        String text = RuntimeEnvironment.getApplication().getString(id);
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Swipes the pager to the image at index and waits for its name in the title. */
    private void swipe(Activity slide, int index, String name) {
        ((ViewPager) slide.findViewById(R.id.view_pager)).setCurrentItem(index, false);
        idleUntil(name + " shown", () -> name.equals(title(slide)));
    }

    /** Taps "more" and then the item of its pop-up. */
    private void more(Activity slide, int item) {
        slide.findViewById(R.id.tv_more).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(item).performClick();
    }

    @Test public void swipeSaveRenameAndDelete() throws Exception {
        File home = new File(disk, "home/" + USER);
        byte[] red = Media.png(0xff0000);
        Media.put(home, "a.png", red);
        Media.put(home, "b.png", Media.png(0x00ff00));
        Media.put(home, "notes.txt", "hello".getBytes());
        ActivityMain main = signIn();
        Media.tap(main, "b.png");
        ActivityPhotoSlide slide = next(ActivityPhotoSlide.class);
        assertEquals("b.png", title(slide));

        swipe(slide, 0, "a.png");
        slide.findViewById(R.id.tv_download).performClick();
        toast(R.string.image_display_save_success);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertArrayEquals(red, Files.readAllBytes(new File(album, "a.png").toPath()));

        // rename from "more": the same rename as the main list's, carried out by ActivityMain
        more(slide, R.id.tv_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_text)).setText("red.png");
        dialog.findViewById(R.id.btn_confirm).performClick();
        idleUntil("the renamed file in the list", () -> texts(main.getWindow().getDecorView(), R.id.tv_file_name).contains("red.png"));
        assertFalse(new File(home, "a.png").exists());

        // delete the second image to the recycle bin
        swipe(slide, 1, "b.png");
        more(slide, R.id.tv_delete);
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.btn_confirm).performClick();
        idleUntil("b.png in the recycle bin", () -> !new File(home, "b.png").exists());
        File[] bin = new File(disk, ".recycle/" + USER).listFiles();
        assertEquals(1, bin.length);
        assertTrue(new File(bin[0], "b.png").isFile());
        assertEquals(1, ((ViewPager) slide.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
