/*
 * Drives the WeChat backup screen against the local server. It seeds three files where WeChat
 * keeps pictures and downloads, uploads one chosen file by hand into a chosen server folder, then
 * turns on automatic backup of pictures only and checks what reaches the server. open reaches the
 * screen through the main drawer and waits for the list, which page reads from the first fragment.
 * The screen is reopened after each step so its backup marks are read again from the server's
 * current state.
 */
package com.renlalia.wanyoucloud.backup;

import static com.renlalia.wanyoucloud.backup.MediaBackupTest.names;
import static com.renlalia.wanyoucloud.backup.MediaBackupTest.toggle;
import static com.renlalia.wanyoucloud.backup.MediaBackupTest.read;
import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityWeChatSet;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityWeChatUpload2;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityWechatBackup2;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** WeChat files, uploaded by hand to a chosen folder, and backed up by type as ActivityWeChatSet sets. */
public class WeChatBackupTest extends AppTest {

    /**
     * The wait expects exactly three names, matching the three files the test seeds; seeding a
     * different number means changing that count too.
     */
    ActivityWechatBackup2 open(ActivityMain main) {
        Host.drawer(main, R.id.ll_wachat_back);
        ActivityWechatBackup2 wechat = next(ActivityWechatBackup2.class);
        // page is checked for null first, because it returns null until the list fragment has been
        // added.
        idleUntil("the WeChat files", () -> page(wechat) != null && texts(page(wechat), R.id.tv_file_name).size() == 3);
        return wechat;
    }

    /** The shown tab's list ("all"). */
    static View page(ActivityWechatBackup2 wechat) {
        // Returns null while no fragment is attached yet, so callers can poll it without an
        // exception.
        return wechat.getSupportFragmentManager().getFragments().isEmpty() ? null : wechat.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test public void chosenFilesGoToTheChosenFolderAndAutoBackupTakesTheSetTypes() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // One picture under WeiXin and two files under the download folder give the picture type
        // one file and the other types two.
        Host.file(new File(storage, "Pictures/WeiXin"), "wx.jpg", "picture");
        File download = new File(storage, "tencent/MicroMsg/Download");
        Host.file(download, "report.pdf", "report");
        Host.file(download, "song.mp3", "song");
        // The server folder is created empty so the destination picker lists it and, once opened,
        // shows its empty layout.
        File documents = new File(disk, "home/" + USER + "/Documents");
        documents.mkdirs();
        Host.network(true);

        ActivityMain main = signIn();
        ActivityWechatBackup2 wechat = open(main);
        // nothing is on the server yet: every file is marked as not backed up
        assertEquals(3, texts(page(wechat), R.id.tv_file_backup).size());

        // Ticks only report.pdf, so song.mp3 must stay off the server.
        Host.clickInRow(wechat, R.id.tv_file_name, "report.pdf", R.id.iv_select);
        wechat.findViewById(R.id.tv_upload_folder).performClick();
        ActivityWeChatUpload2 dest = next(ActivityWeChatUpload2.class);
        Host.clickInRow(dest, R.id.tv_file_name, "Documents", 0);
        // Waits until the opened folder shows its empty layout, which confirms Documents was
        // entered before it is confirmed as the destination.
        idleUntil("the folder opened", () -> dest.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        dest.findViewById(R.id.activity_wechat_upload).performClick();
        // Hands the picker's result back to the WeChat screen, whose folder label must then read
        // the chosen name.
        Host.returnResult(wechat, dest);
        assertEquals("Documents", ((TextView) wechat.findViewById(R.id.tv_upload_folder)).getText().toString());
        wechat.findViewById(R.id.btn_upload).performClick();
        // The upload itself runs in this service, which the test starts explicitly.
        Host.runService(UpLoadIntentService.class);
        // Compares the content, not just the name, so a file that exists but was written wrongly
        // does not match.
        Host.waitFor("report.pdf in Documents", () -> "report".equals(read(new File(documents, "report.pdf"))));
        assertEquals(Arrays.asList("report.pdf"), names(documents));

        // auto backup of WeChat pictures only: into <private space>/<from backup>/<WeChat>/<folder's remote name>
        wechat = open(main);
        wechat.findViewById(R.id.iv_right).performClick();
        ActivityWeChatSet set = next(ActivityWeChatSet.class);
        // The master switch comes first, then the picture type alone, so only wx.jpg qualifies.
        toggle(set, R.id.backup_atuo);
        toggle(set, R.id.backup_image_auto);
        // The backup folder's name is the from_backup string formatted with the device model,
        // under the WeChat backup name.
        String from = String.format(Host.app().getString(R.string.from_backup), Build.MODEL);
        File wechatBackup = new File(disk, "home/" + USER + "/" + from + "/" + Host.app().getString(R.string.backup_name_wechat));
        Host.waitFor("wx.jpg backed up", () -> "picture".equals(read(new File(wechatBackup, "WeiXin_Image/wx.jpg"))));
        // A fixed six-second wait gives any download backup time to happen before its folder is
        // checked as empty.
        Host.idleFor(6_000);
        assertEquals(Collections.emptyList(), names(new File(wechatBackup, "Download1")));

        // the WeChat screen now marks only the files the server lacks
        ActivityWechatBackup2 again = open(main);
        // Three files minus wx.jpg, which auto backup stored, leaves 2; the hand upload of
        // report.pdf into Documents does not clear its mark.
        assertEquals(2, texts(page(again), R.id.tv_file_backup).size());
    }
}
