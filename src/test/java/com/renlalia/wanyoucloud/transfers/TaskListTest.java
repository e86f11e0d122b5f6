/*
 * Drives the transfer list of the task screen, opened from the main screen's task menu, while
 * uploads and downloads run through the slow link of TransferSteps. Rows are found and tapped by
 * file name, and progress is read on the server's disk from each upload's .patchfile under home()
 * as it grows, settles or vanishes. Two tests end with finish, freshProcess and a new sign-in,
 * after which running TaskIntentService must finish an upload that the earlier session left
 * unfinished.
 */
package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityFileOperation;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityTask;
import com.renlalia.wanyoucloud.renlalia.service.TaskIntentService;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The transfer list — pause, resume, retry and delete of running uploads; its download button. */
public class TaskListTest extends TransferSteps {

    @Test public void pauseResumeRetryAndDeleteUploads() throws Exception {
        // uploadSlowly sends at 2,000,000 bytes a second, so each 16,000,000-byte file needs about
        // 8 seconds, which leaves time to pause one and delete the other mid-transfer.
        byte[] big = bytes(16_000_000, 1), gone = bytes(16_000_000, 2); // far more than a socket buffer (4 MB) holds
        write(new File(storage(), "big.bin"), big);
        write(new File(storage(), "gone.bin"), gone);

        ActivityMain main = uploadSlowly("big.bin", "gone.bin");

        main.getWindow().getDecorView().findViewById(R.id.task_menu).performClick();
        ActivityTask tasks = next(ActivityTask.class);
        View list = tasks.findViewById(R.id.lv_upload_task);
        File part = new File(home(), "big.bin.patchfile"), gonePart = new File(home(), "gone.bin.patchfile");
        // Waiting for both parts to hold bytes means neither upload is still queued when its
        // buttons are tapped.
        idleUntil("both running", () -> part.length() > 0 && gonePart.length() > 0);

        // pause: the server keeps what came; its part is marked to tell a resend from a resume
        row(list, "big.bin").findViewById(R.id.iv_pause).performClick();
        idleUntil("paused", () -> state(list, "big.bin").equals(tasks.getString(R.string.task_pause)));
        // settled polls every 500 ms until two reads agree, so kept is the server's offset once
        // the paused stream has stopped.
        long kept = settled(part);
        byte[] mark = new byte[(int) kept];
        Arrays.fill(mark, (byte) 'Z');
        // The mark has the same length as the part, so a resume keeps a prefix of 'Z' bytes, while
        // a resend from zero would overwrite it with the original bytes.
        Files.write(part.toPath(), mark);

        // delete of a running upload: the server drops its part
        row(list, "gone.bin").findViewById(R.id.iv_delete).performClick();
        idleUntil("gone.bin's part dropped", () -> !gonePart.exists());

        // resume while the server can't be reached: it fails; retry once it can
        link.setUp(false);
        // A rate of 0 skips the pump's sleep, so the remaining bytes go at full speed once the
        // link is back.
        link.rate = 0;
        // The same button that paused the row resumes it. With the link down, SlowLink closes each
        // new connection as soon as it is accepted, so the resume must end in the failed state.
        row(list, "big.bin").findViewById(R.id.iv_pause).performClick();
        idleUntil("failed", () -> state(list, "big.bin").startsWith(tasks.getString(R.string.task_state_failed)));
        link.setUp(true);
        // On a failed row the same button is the retry.
        row(list, "big.bin").findViewById(R.id.iv_pause).performClick();

        File done = new File(home(), "big.bin");
        idleUntil("big.bin", done::exists);
        byte[] expected = big.clone();
        // For example, kept = 5,000,000 gives 5,000,000 'Z' bytes followed by the original file
        // from offset 5,000,000.
        System.arraycopy(mark, 0, expected, 0, mark.length);
        assertArrayEquals("continued from the server's offset", expected, read(done));
        assertTrue(kept > 0 && kept < big.length);
        assertFalse(new File(home(), "gone.bin").exists());
        assertFalse(texts(list, R.id.tv_file_name).contains("gone.bin"));
    }

    @Test public void downloadCopiedFileFromTheList() throws Exception {
        byte[] notes = bytes(4000, 3);
        write(new File(home(), "notes.txt"), notes);
        new File(home(), "Backup").mkdirs();

        // a copy on the server, which the list keeps among its finished copies
        ActivityMain main = signIn();
        select(main.getWindow().getDecorView(), "notes.txt");
        main.findViewById(R.id.tv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_copy).performClick();
        ActivityFileOperation target = next(ActivityFileOperation.class);
        View folders = target.findViewById(R.id.activity_wechat_upload_recycle);
        row(folders, target.getString(R.string.person_space)).performClick();
        row(folders, "Backup").performClick();
        // Backup was made empty, so an empty name list shows the chooser is inside it.
        idleUntil("inside Backup", () -> texts(folders, R.id.tv_file_name).isEmpty());
        target.findViewById(R.id.activity_wechat_upload).performClick();
        // The copy is done by the service run here on the test thread, and the result is then
        // awaited on the server's disk.
        runService(UpLoadIntentService.class);
        waitFor("the copy", new File(home(), "Backup/notes.txt"), notes);

        main.getWindow().getDecorView().findViewById(R.id.task_menu).performClick();
        ActivityTask tasks = next(ActivityTask.class);
        TabHost tabs = tasks.findViewById(android.R.id.tabhost);
        // the copies' tab (the host's TabHost keeps its tabs off the widget, so it is switched as its tap would)
        tabs.setCurrentTab(3);
        View copies = tasks.findViewById(R.id.lv_without_task);
        // The row may be drawn before its rl_unselect is, so the wait is on the view that is
        // tapped next.
        idleUntil("among the finished", () -> row(copies, "notes.txt").findViewById(R.id.rl_unselect) != null);
        row(copies, "notes.txt").findViewById(R.id.rl_unselect).performClick();
        tasks.findViewById(R.id.tv_download).performClick();
        runService(UpLoadIntentService.class);
        // The download lands on the host's storage under the app's folder for USER.
        waitFor("the download", new File(storage(), "com.renlalia.wanyoucloud/" + USER + "/download/notes.txt"), notes);
    }

    @Test public void clearingFinishedUploadsKeepsTheRunningOneForARestart() throws Exception {
        // At 2 MB a second the 4,000-byte file finishes almost at once, while the 16 MB one still
        // needs about 8 seconds, so both groups exist when the list opens.
        byte[] small = bytes(4000, 4), big = bytes(16_000_000, 5);
        write(new File(storage(), "small.bin"), small);
        write(new File(storage(), "big.bin"), big);

        ActivityMain main = uploadSlowly("small.bin", "big.bin");
        waitFor("small.bin", new File(home(), "small.bin"), small);

        // the finished upload is cleared from the list while big.bin still runs
        main.getWindow().getDecorView().findViewById(R.id.task_menu).performClick();
        ActivityTask tasks = next(ActivityTask.class);
        View list = tasks.findViewById(R.id.lv_upload_task);
        // Waiting for small.bin's row makes sure the list has been filled before its children are
        // searched.
        row(list, "small.bin");
        View clear = null; // the finished group's, below the running one's
        // The loop keeps the last tv_clear it meets among the list's children, which is the
        // finished group's.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View c = ((ViewGroup) list).getChildAt(i).findViewById(R.id.tv_clear);
            if (c != null) clear = c;
        }
        clear.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        // The running upload must not have completed by the time of the clear, or the restart
        // would prove nothing.
        assertFalse(new File(home(), "big.bin").exists());

        // a restart: the unfinished upload is reloaded from the app's records
        tasks.finish();
        tasks.getWindowManager().removeViewImmediate(tasks.getWindow().getDecorView()); // the host's part: its window goes
        main.finish();
        freshProcess();
        link.rate = 0;
        signIn();
        runService(TaskIntentService.class);
        waitFor("big.bin", new File(home(), "big.bin"), big);
    }

    @Test public void clearingRunningDownloadsAsksToCancelThemAndDoes() throws Exception {
        write(new File(home(), "big.bin"), bytes(16_000_000, 6));
        // The link is made before signIn so that fillLogin types its port, and its rate of 0 keeps
        // the sign-in and the file listing fast.
        link = new SlowLink(server.getPort(), 0);
        ActivityMain main = signIn();
        select(main.getWindow().getDecorView(), "big.bin");
        // Only the download is slowed, at 2 MB a second, so it is still running when clear is
        // tapped.
        link.rate = 2_000_000; // bytes a second
        main.findViewById(R.id.tv_download).performClick();
        runService(UpLoadIntentService.class);

        main.getWindow().getDecorView().findViewById(R.id.task_menu).performClick();
        ActivityTask tasks = next(ActivityTask.class);
        ((TabHost) tasks.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        View list = tasks.findViewById(R.id.lv_download_task);
        row(list, "big.bin"); // the running group comes first, with its own clear
        ((ViewGroup) list).getChildAt(0).findViewById(R.id.tv_clear).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's message must be the one for running transfers, which shows that the running
        // group's clear was hit.
        assertEquals(tasks.getString(R.string.popup_delete_all_running_transmit),
                ((TextView) pop.findViewById(R.id.tv_message)).getText().toString());
        pop.findViewById(R.id.btn_confirm).performClick();
        idleUntil("the download gone from the list", () -> !texts(list, R.id.tv_file_name).contains("big.bin"));
    }

    /**
     * Reads the tv_task_state text of the named row, waiting through row until that row appears.
     */
    private static String state(View list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.tv_task_state)).getText().toString();
    }
}
