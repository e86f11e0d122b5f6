/*
 * Puts files in both the internal and the external cache folders, reads the size the cache row
 * reports, then clears the cache through its confirmation popup. It checks the toast, the row's
 * new text, and that the files and the internal subfolder are gone. 200 << 10 and 100 << 10 are
 * 204,800 and 102,400 bytes, 300 KB together. The shown value must therefore be at least 300 KB,
 * since other cache content may add more.
 */
package com.renlalia.wanyoucloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings show the size of the app's cache and clear it. */
public class CacheTest extends SettingsTest {

    @Test public void clearingTheCacheEmptiesItsFolders() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage mounted
        File inner = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures/a.jpg");
        // The external cache folder is looked up only after the storage has been marked mounted
        // above.
        File outer = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "b.tmp");
        inner.getParentFile().mkdirs();
        Files.write(inner.toPath(), new byte[200 << 10]);
        Files.write(outer.toPath(), new byte[100 << 10]);
        ActivityMain main = signIn();
        show(main);
        TextView size = main.findViewById(R.id.item_cache).findViewById(R.id.tv_content);
        String shown = size.getText().toString();
        // The check strips "KB" and parses the rest, so a size shown in another unit fails here.
        assertTrue(shown, shown.endsWith("KB") && Double.parseDouble(shown.replace("KB", "")) >= 300);

        main.findViewById(R.id.item_cache).performClick();
        // The confirmation is a PopupWindow rather than a dialog, so it is fetched as the
        // application shadow's latest popup.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(main.getString(R.string.sure_want_clear_local_cache),
                ((TextView) confirm.getContentView().findViewById(R.id.tv_message)).getText().toString());
        confirm.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals(main.getString(R.string.clear_cache_succeeded), ShadowToast.getTextOfLatestToast());
        // After clearing, the row shows "0kb" in lower case, unlike the "KB" format it used
        // before.
        assertEquals("0kb", size.getText().toString());
        assertFalse(inner.exists());
        // The "pictures" subfolder is removed as well, not only the file inside it.
        assertFalse(inner.getParentFile().exists());
        assertFalse(outer.exists());
    }
}
