package com.renlalia.wanyoucloud.backup;

import static com.renlalia.wanyoucloud.backup.MediaBackupTest.names;
import static com.renlalia.wanyoucloud.backup.MediaBackupTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.TextView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityContactBackup;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityContactBackupHistory;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhoneBackup;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** Contact backup to one vCard file, its history: restore (merge and overwrite) and delete. */
public class ContactBackupTest extends AppTest {

    /**
     * Counts on the backup screens are TextViews, so they are compared as strings such as "2".
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    File contactsFolder() {
        String from = String.format(Host.app().getString(R.string.from_backup), Build.MODEL);
        return new File(disk, "home/" + USER + "/" + from + "/" + Host.app().getString(R.string.backup_name_contacts));
    }

    @Test public void contactsBecomeOneVCardThatRestoresAndDeletes() throws Exception {
        // The provider must be registered before any contact is added, because addContact inserts
        // through the content resolver into it.
        Host.contacts();
        Host.addContact("Alice", "111");
        Host.addContact("Bob", "222");
        ActivityMain main = signIn();
        Host.drawer(main, R.id.ll_back);
        ActivityPhoneBackup phone = next(ActivityPhoneBackup.class);
        phone.findViewById(R.id.backup_contact_auto_set).performClick();
        ActivityContactBackup backup = next(ActivityContactBackup.class);
        // The counts load on the app's threads; reaching 2 on the phone side shows that both
        // inserted contacts were read.
        idleUntil("the counts", () -> text(backup, R.id.phone_contact_number).equals("2"));
        assertEquals("0", text(backup, R.id.server_contact_number));

        backup.findViewById(R.id.ll_contact_backup).performClick();
        // The server count changes only after the upload has landed, so this wait also orders the
        // folder checks that follow.
        idleUntil("the server count", () -> text(backup, R.id.server_contact_number).equals("2"));
        List<String> files = names(contactsFolder());
        assertEquals(1, files.size());
        // The expected name is the model, the contact count 2, a run of digits and .vcf; for a
        // model X, X_2_123.vcf would match.
        assertTrue(files.get(0), files.get(0).matches(Build.MODEL + "_2_\\d+\\.vcf"));
        String vcf = read(new File(contactsFolder(), files.get(0)));
        // Splitting on the card start marker yields one more piece than there are cards, so two
        // cards give three pieces.
        assertEquals(2, vcf.split("BEGIN:VCARD").length - 1);
        assertTrue(vcf, vcf.contains("FN:Alice") && vcf.contains("222"));

        // the phone loses Bob and gains Carol; merging the backup brings Bob back, overwriting also drops Carol
        Host.app().getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.DISPLAY_NAME_PRIMARY + " = ?", new String[]{"Bob"});
        Host.addContact("Carol", "333");
        // The right-hand icon of the contact backup screen opens the backup history.
        backup.findViewById(R.id.iv_right).performClick();
        ActivityContactBackupHistory history = next(ActivityContactBackupHistory.class);
        // The history's only row shows 2, the number of contacts in the backup.
        idleUntil("the backup in the history", () -> texts(history.getWindow().getDecorView(), R.id.tv_num).equals(Arrays.asList("2")));
        restore(history, false);
        idleUntil("the merge", () -> Host.contactList().equals(Arrays.asList("Alice 111", "Bob 222", "Carol 333")));
        restore(history, true);
        idleUntil("the overwrite", () -> Host.contactList().equals(Arrays.asList("Alice 111", "Bob 222")));

        // The delete button sits in the same row as the count; its confirmation comes up as a
        // popup window rather than a dialog.
        Host.clickInRow(history, R.id.tv_num, "2", R.id.delete);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        idleUntil("the empty history", () -> history.findViewById(R.id.message_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, names(contactsFolder()).size());
    }

    /**
     * Opens the restore dialog from the row labelled 2. The dialog's views are reached through the
     * root of its next button. Unless the cover option is clicked, the restore merges, as the
     * expectations above show.
     */
    static void restore(ActivityContactBackupHistory history, boolean overwrite) {
        Host.clickInRow(history, R.id.tv_num, "2", R.id.recover);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_next).getRootView();
        if (overwrite) dialog.findViewById(R.id.rl_cover).performClick();
        dialog.findViewById(R.id.tv_next).performClick();
    }
}
