package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityDownloadDir;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Download of a file and a folder from a folder whose name holds "(", and of changed files again; a non-media file opened with another app. */
public class DownloadTest extends TransferSteps {

    /** The app relaxes and then tightens the process' StrictMode policy when it opens a file; the next test starts lax. */
    @org.junit.After public void laxPolicy() {
        android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
    }

    @Test public void downloadFileAndFolderIntoChosenFolder() throws Exception {
        byte[] r = bytes(70_000, 1), x = bytes(3000, 2), y = bytes(12, 3);
        write(new File(home(), "Work(1)/report.txt"), r);
        write(new File(home(), "Work(1)/Album/x.bin"), x);
        write(new File(home(), "Work(1)/Album/sub/y.bin"), y);
        new File(storage(), "Saved").mkdirs();
        // a file holds the name of the app's own folder, so no default download folder can be made at the start
        write(new File(storage(), "com.renlalia.wanyoucloud"), new byte[0]);

        ActivityMain main = signIn();
        View screen = main.getWindow().getDecorView();
        row(screen, "Work(1)").performClick();
        select(screen, "report.txt", "Album");
        main.findViewById(R.id.tv_download).performClick();
        // no download folder yet: the user picks one
        ActivityDownloadDir dir = next(ActivityDownloadDir.class);
        tap(dir.findViewById(R.id.h8_download_list), "Saved", android.R.id.text1);
        dir.findViewById(R.id.h8_download_choose).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(dir).getResultCode(), shadowOf(dir).getResultIntent());
        runService(UpLoadIntentService.class);

        File saved = new File(storage(), "Saved");
        waitFor("report.txt", new File(saved, "report.txt"), r);
        waitFor("Album/x.bin", new File(saved, "Album/x.bin"), x);
        waitFor("Album/sub/y.bin", new File(saved, "Album/sub/y.bin"), y);
    }

    /** A file changed on the device since its download comes down whole the second time, at another size or at the same. */
    @Test public void downloadAgainAfterAChange() throws Exception {
        File todo = write(new File(home(), "todo.txt"), bytes(5000, 1)), memo = write(new File(home(), "memo.txt"), bytes(3000, 2));
        File saved = new File(storage(), "com.renlalia.wanyoucloud/" + USER + "/download");
        ActivityMain main = signIn();
        View screen = main.getWindow().getDecorView();
        for (byte[][] round : new byte[][][]{{read(todo), read(memo)}, {bytes(700_000, 3), bytes(3000, 4)}}) {
            write(todo, round[0]);
            write(memo, round[1]);
            select(screen, "todo.txt", "memo.txt");
            main.findViewById(R.id.tv_download).performClick();
            runService(UpLoadIntentService.class);
            waitFor("todo.txt", new File(saved, "todo.txt"), round[0]);
            waitFor("memo.txt", new File(saved, "memo.txt"), round[1]);
        }
    }

    @Test public void openDocumentWithAnotherApp() throws Exception {
        byte[] doc = bytes(5000, 4);
        write(new File(home(), "notes.txt"), doc);
        // the host has one app that views files
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("content");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, f);

        ActivityMain main = signIn();
        row(main.getWindow().getDecorView(), "notes.txt").performClick();
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView apps = chooser.findViewById(R.id.dialog_open_file_recycle);
        idleUntil("the viewer", () -> apps.getChildCount() == 1);
        apps.getChildAt(0).findViewById(R.id.adapter_open_file).performClick();
        chooser.findViewById(R.id.dialog_open_file_onle).performClick();

        Intent[] opened = new Intent[1];
        idleUntil("the viewer's start", () -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && viewer.equals(opened[0].getComponent()));
        assertArrayEquals(doc, read(new File(opened[0].getData().getPath())));
    }
}
