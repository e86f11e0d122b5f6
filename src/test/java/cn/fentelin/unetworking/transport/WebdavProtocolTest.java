/*
 * Checks WebdavProtocol's listing, resumed transfers and rename against files written straight
 * into the server's folder on disk, after signIn from the AppTest base. Each test writes its files
 * under the signed-in user's Docs folder and obtains the protocol of the current remote server. It
 * then compares the outcome with the bytes on disk, so a change to how the protocol maps paths or
 * resumes transfers shows up here.
 */
package cn.fentelin.unetworking.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.protocol.WebdavProtocol;
import cn.fentelin.unetworking.transport.transmit.AbsTask;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/** The transport rules the transfer jobs rest on, through WebdavProtocol against the server stand-in after a sign-in. */
public class WebdavProtocolTest extends AppTest {
    /**
     * Node path (under /dav) and real path of the user's Docs folder, the folder every test works
     * in.
     */
    private static final SmartPath DOCS = new SmartPath("/dav/home/" + USER + "/Docs", "/home/" + USER + "/Docs", true);

    private File docs() {
        // The same folder in the server's disk tree; mkdirs lets a test write into it before
        // anything lists it.
        File d = new File(disk, "home/" + USER + "/Docs");
        d.mkdirs();
        return d;
    }

    private WebdavProtocol protocol() {
        // Signs in first, so the current remote server and its protocol exist.
        signIn();
        return (WebdavProtocol) MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().getProtocol();
    }

    @Test public void listsFolderIntoEntries() throws Exception {
        Files.write(new File(docs(), "a.txt").toPath(), "hello".getBytes());
        new File(docs(), "sub").mkdir();
        Files.write(new File(docs(), "b.bin.patchfile").toPath(), new byte[3]);
        List<AbsFile> l = protocol().list(DOCS);
        List<String> names = new ArrayList<>();
        for (AbsFile f : l) names.add(f.getFileName());
        // the folder itself first (folder downloads drop it), then its children; part files left out
        assertEquals(Arrays.asList("Docs", "a.txt", "sub"), names);
        AbsFile a = l.get(1), sub = l.get(2);
        assertTrue(a.isFile() && !a.isDirectory() && sub.isDirectory());
        // 5 is the length of "hello".
        assertEquals(5, a.getFileSize());
        assertEquals("/dav/home/admin/Docs/a.txt", a.getNodePath());
        assertEquals("/home/admin/Docs/a.txt", a.getRealPath());
        assertEquals(DOCS.nodePath(), a.getFolder().nodePath());
    }

    @Test public void uploadGoesOnFromServersOffset() throws Exception {
        byte[] local = bytes(300_000, 1), kept = new byte[120_000];
        Arrays.fill(kept, (byte) 'Z'); // what an earlier, cut off upload left: marked to tell a resend from a resume
        File dir = tmp.newFolder("local");
        Files.write(new File(dir, "up.bin").toPath(), local);
        Files.write(new File(docs(), "up.bin.patchfile").toPath(), kept);
        WebdavProtocol p = protocol();
        // The server reports the partial upload's length as the offset to resume from.
        assertEquals(kept.length, p.getPatchSize2("/home/admin/Docs/up.bin").getPatchSize());

        // The job runs from the local folder to DOCS; the test expects 8 from a finished upload.
        assertEquals(8, p.uploadSingleFile(new Job(new SmartPath(dir.getPath(), dir.getPath(), true), DOCS, "up.bin", local.length), true));
        byte[] expected = local.clone();
        // Only bytes past 120000 are sent, so the first 120000 stay the marker bytes; a full
        // resend would make them match the local file.
        System.arraycopy(kept, 0, expected, 0, kept.length);
        assertArrayEquals(expected, Files.readAllBytes(new File(docs(), "up.bin").toPath()));
        // A finished upload leaves no part file behind.
        assertFalse(new File(docs(), "up.bin.patchfile").exists());
    }

    @Test public void downloadGoesOnFromLocalLength() throws Exception {
        byte[] remote = bytes(200_000, 2), had = new byte[50_000];
        Arrays.fill(had, (byte) 'Z'); // the part an earlier download left, marked
        Files.write(new File(docs(), "dl.bin").toPath(), remote);
        File dir = tmp.newFolder("local");
        Files.write(new File(dir, "dl.bin").toPath(), had);

        assertEquals(8, protocol().downloadSingleFile(new Job(DOCS, new SmartPath(dir.getPath(), dir.getPath(), true), "dl.bin", remote.length), true));
        byte[] expected = remote.clone();
        // The first 50000 bytes stay as the local file had them, which shows the download appended
        // from the local length.
        System.arraycopy(had, 0, expected, 0, had.length);
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, "dl.bin").toPath()));
    }

    @Test public void renameRefusedWhenTargetExists() throws Exception {
        Files.write(new File(docs(), "a.txt").toPath(), "A".getBytes());
        Files.write(new File(docs(), "b.txt").toPath(), "B".getBytes());
        WebdavProtocol p = protocol();
        AbsFile a = p.list(DOCS).get(1);
        // 0 when the target name is taken, and both files stay untouched.
        assertEquals(0, p.renameTo(a, "b.txt"));
        assertArrayEquals("A".getBytes(), Files.readAllBytes(new File(docs(), "a.txt").toPath()));
        assertArrayEquals("B".getBytes(), Files.readAllBytes(new File(docs(), "b.txt").toPath()));
        // 1 on success, and the content moves to c.txt.
        assertEquals(1, p.renameTo(a, "c.txt"));
        assertArrayEquals("A".getBytes(), Files.readAllBytes(new File(docs(), "c.txt").toPath()));
        assertFalse(new File(docs(), "a.txt").exists());
    }

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // A fixed seed makes the data the same on each run.
        new Random(seed).nextBytes(b);
        return b;
    }

    /** One file's transfer between two folders, as the app's tasks hand it to the protocol. */
    private static final class Job extends AbsTask {
        /**
         * Fills the AbsTask fields naming source folder, target folder, file name and size; the
         * overrides below return fixed values.
         */
        Job(SmartPath from, SmartPath to, String name, long size) {
            srcFolder = from;
            desFolder = to;
            fileName = name;
            fileSize = size;
        }

        @Override public void start() { }

        @Override public int getDirection() { return 0; }

        @Override public void setDirection(int direction) { }

        @Override public long getInstantaneousSpeed() { return 0; }
    }
}
