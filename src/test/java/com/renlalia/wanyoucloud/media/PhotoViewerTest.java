/*
 * Drives the photo viewer (ActivityPhotoSlide) end to end against the stub server's disk: images
 * are written under the user's home, the main list is tapped, and the viewer's pager, title, save,
 * rename, delete and collect buttons are checked by their effects on the disk, the toasts and the
 * pager's page count. Actions that finish later are awaited through idleUntil with a label and a
 * condition. Later tests cover refused rename names, a save after the server's file is gone, and
 * local pictures shown by ActivityPhotoSlide2. The local test feeds the upload screen through the
 * Pictures provider, whose static PATHS it fills first.
 */
package com.renlalia.wanyoucloud.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhotoSlide;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhotoSlide2;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadImages;
import com.renlalia.wanyoucloud.renlalia.showimage.ShowImageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The image viewer opened from a tap on a picture of the main list. */
public class PhotoViewerTest extends AppTest {

    /**
     * The viewer shows the current image's name in tv_image_name, so the tests read it to learn
     * which page the pager is on.
     */
    private String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_image_name)).getText().toString();
    }

    /**
     * Resolves the resource to its text first, so the wait compares the toast's text with the
     * string the app would show.
     */
    private void toast(int id) {
        String text = RuntimeEnvironment.getApplication().getString(id);
        // The toast comes after background work, so a plain check right after the click could
        // still see an older toast.
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Swipes the pager to the image at index and waits for its name in the title. */
    private void swipe(Activity slide, int index, String name) {
        ((ViewPager) slide.findViewById(R.id.view_pager)).setCurrentItem(index, false);
        // The title follows the page change only later, so the swipe is complete once the expected
        // name shows there.
        idleUntil(name + " shown", () -> name.equals(title(slide)));
    }

    /** Taps "more" and then the item of its pop-up. */
    private void more(Activity slide, int item) {
        // The menu opens as a PopupWindow, not as part of the activity's layout, so its items
        // can't be found through the activity.
        slide.findViewById(R.id.tv_more).performClick();
        // Relies on "more" opening the most recent pop-up of the application.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(item).performClick();
    }

    /**
     * Two images and a text file: the text file is not an image, so the viewer's pager holds a.png
     * at index 0 and b.png at index 1, and opening on b.png puts the pager at index 1.
     */
    @Test public void swipeSaveRenameAndDelete() throws Exception {
        File home = new File(disk, "home/" + USER);
        // The red image's bytes are kept to compare with the copy the download button saves.
        byte[] red = Media.png(0xff0000);
        Media.put(home, "a.png", red);
        Media.put(home, "b.png", Media.png(0x00ff00));
        Media.put(home, "notes.txt", "hello".getBytes());
        ActivityMain main = signIn();
        Media.tap(main, "b.png");
        ActivityPhotoSlide slide = next(ActivityPhotoSlide.class);
        assertEquals("b.png", title(slide));

        // Swiping to index 0 makes a.png the current image, so the download and the later rename
        // act on it.
        swipe(slide, 0, "a.png");
        slide.findViewById(R.id.tv_download).performClick();
        toast(R.string.image_display_save_success);
        // The save lands in the public DCIM/Camera folder under the image's own name, with the
        // server's bytes unchanged.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertArrayEquals(red, Files.readAllBytes(new File(album, "a.png").toPath()));

        // rename from "more": the same rename as the main list's, carried out by ActivityMain
        more(slide, R.id.tv_rename);
        // The rename dialog is a Dialog, unlike the pop-ups, so it is taken as the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_text)).setText("red.png");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The rename is checked on the server's disk: red.png appears and a.png is gone.
        idleUntil("the renamed file", () -> new File(home, "red.png").isFile());
        assertFalse(new File(home, "a.png").exists());

        // delete the second image to the recycle bin
        swipe(slide, 1, "b.png");
        // The delete confirmation is itself a second pop-up, so it is taken as the latest one
        // after the menu's.
        more(slide, R.id.tv_delete);
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.btn_confirm).performClick();
        idleUntil("b.png in the recycle bin", () -> !new File(home, "b.png").exists());
        // The recycle bin holds exactly one entry, a folder, with the deleted b.png inside it.
        File[] bin = new File(disk, ".recycle/" + USER).listFiles();
        assertEquals(1, bin.length);
        assertTrue(new File(bin[0], "b.png").isFile());
        // After the delete the pager's adapter drops the image, leaving one page.
        idleUntil("the viewer left with one image", () -> ((ViewPager) slide.findViewById(R.id.view_pager)).getAdapter().getCount() == 1);
    }

    /**
     * The viewer opens on a.png of three images; once it is collected and deleted, b.png takes its
     * place at index 0.
     */
    @Test public void deletingACollectedImageLeavesTheNextUncollected() throws Exception {
        File home = new File(disk, "home/" + USER);
        for (String name : new String[]{"a.png", "b.png", "c.png"}) Media.put(home, name, Media.png(0xff0000));
        ActivityMain main = signIn();
        Media.tap(main, "a.png");
        ActivityPhotoSlide slide = next(ActivityPhotoSlide.class);
        TextView collect = slide.findViewById(R.id.tv_collect);
        collect.performClick();
        // The button's text turns to the uncollection string once the collect request has been
        // carried out.
        idleUntil("a.png collected", () -> slide.getString(R.string.uncollection).equals(collect.getText().toString()));
        more(slide, R.id.tv_delete);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        // The deleted image leaves the adapter: three pages become two, b.png and c.png.
        idleUntil("the viewer left with two images", () -> ((ViewPager) slide.findViewById(R.id.view_pager)).getAdapter().getCount() == 2);
        // Swiping away to c.png and back to b.png makes the page and its collect button show
        // b.png's own state, which must be the plain collection text.
        swipe(slide, 1, "c.png");
        swipe(slide, 0, "b.png");
        assertEquals(slide.getString(R.string.collection), collect.getText().toString());
    }

    /**
     * Each refused name leaves the server's folder unchanged, and a save after the file is gone
     * ends in the failure toast.
     */
    @Test public void refusedNamesAndAnImageGoneFromTheServer() throws Exception {
        File home = new File(disk, "home/" + USER);
        File a = Media.put(home, "a.png", Media.png(0xff0000));
        ActivityMain main = signIn();
        Media.tap(main, "a.png");
        ActivityPhotoSlide slide = next(ActivityPhotoSlide.class);
        // The names are blank, one with a colon, one with an escaped character, and one of 236
        // 'n's; each is refused by the toast at the same index of refusals.
        String[] names = {"  ", "b:c.png", "\uD83D\uDE00.png", new String(new char[236]).replace('\0', 'n')};
        // A parallel array: names[i] is expected to be refused with refusals[i].
        int[] refusals = {R.string.error_empty_folder_name, R.string.folder_cannot_emoticons, R.string.folder_cannot_emoticons, R.string.folder_cannot_long};
        for (int i = 0; i < names.length; i++) {
            more(slide, R.id.tv_rename);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edt_text)).setText(names[i]);
            dialog.findViewById(R.id.btn_confirm).performClick();
            // The toast is checked right after the click, with no wait, and names[i] as the
            // failure message tells which name failed.
            assertEquals(names[i], slide.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
        }
        // Nothing was renamed: the home folder holds only a.png.
        assertEquals(Arrays.asList("a.png"), Arrays.asList(home.list()));
        // The file is removed from the server's disk while the viewer still shows it.
        assertTrue(a.delete()); // gone from the device meanwhile
        slide.findViewById(R.id.tv_download).performClick();
        toast(R.string.image_display_save_failed);
    }

    /** The phone's picture list (the host's media store): the given files' paths. */
    public static class Pictures extends ContentProvider {
        /**
         * Shared with the test, which fills it with file paths before the provider is registered.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Every query gets a cursor with the one DATA column; only the external images address
         * gets rows, one per path in PATHS in their order, and any other address gets an empty
         * cursor.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) for (String p : PATHS) c.addRow(new Object[]{p});
            return c;
        }

        /**
         * The provider is only read from, so the writing methods do nothing and report no rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Local pictures, listed by the Pictures provider, open in ActivityPhotoSlide2 in the order
     * the upload screen shows them.
     */
    @Test public void localPicturesOpenInTheLocalViewer() throws Exception {
        // The image list kept by ShowImageUtil's shared instance is emptied, so pictures from
        // earlier tests can't be listed.
        ShowImageUtil.getInstance().getAllImageBaenList().clear(); // a fresh process's
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // PATHS is static, so it is cleared before this test adds its own two paths.
        Pictures.PATHS.clear();
        for (String name : new String[]{"x.png", "y.png"}) {
            File f = Media.put(camera, name, Media.png(0x0000ff));
            // 'x' is 120 and 'y' is 121, so x.png gets the base plus 7,200,000 ms and y.png the
            // base plus 7,260,000 ms, one minute newer.
            f.setLastModified(1_700_000_000_000L + name.charAt(0) * 60_000L); // y is the newer: shown first
            Pictures.PATHS.add(f.getPath());
        }
        // Registering under MediaStore.AUTHORITY makes the app's MediaStore queries reach
        // Pictures.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ActivityMain main = signIn();
        main.findViewById(R.id.add_main).performClick();
        // The main screen's add button opens a dialog whose upload_image item starts
        // ActivityUploadImages.
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_image).performClick();
        Activity upload = next(ActivityUploadImages.class);
        List<View> cells = new ArrayList<>();
        // views appends to its list, so cells is cleared on every poll; the wait ends when exactly
        // two shown cells are listed.
        idleUntil("the pictures", () -> { cells.clear(); return views(upload.findViewById(R.id.recycler_unupload), R.id.ll_start, cells).size() == 2; });
        // The newer y.png is listed first, so the second cell is x.png.
        cells.get(1).performClick();
        ActivityPhotoSlide2 slide = next(ActivityPhotoSlide2.class);
        // The slide opens on the tapped x.png, and y.png sits at index 0 before it.
        assertEquals("x.png", title(slide));
        swipe(slide, 0, "y.png");
    }

    /**
     * Walks the tree depth first, collecting every view with the id that is shown, so hidden cells
     * are left out.
     */
    private static List<View> views(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }
}
