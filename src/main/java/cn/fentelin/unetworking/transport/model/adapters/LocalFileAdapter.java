/*
 * Adapts a java.io.File on the device to AbsFile. Renames, deletes, moves and copies run directly
 * on the local file system and never go through a server protocol. Both node path and real path
 * are the File's own path. Operations report success as 1 and failure as 0. Before a copy, a free
 * destination name is chosen: a clashing name gets a "_n" suffix with the smallest unused n. Files
 * are then copied by channel transfer and folders recursively. A rename that changes only letter
 * case passes through a numbered temporary name.
 */
package cn.fentelin.unetworking.transport.model.adapters;

import android.text.TextUtils;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.LocalServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalFileAdapter extends AbsFile {
    private File mFile;
    /**
     * Cached display name, taken from the File in each constructor. setFileName replaces it
     * without touching the disk.
     */
    private String fileName;

    public LocalFileAdapter(LocalServer server, File file) {
        this.mFile = file;
        fileName = file.getName();
        this.attachedServer = server;
    }

    public LocalFileAdapter(File file) {
        this.mFile = file;
        fileName = file.getName();
        // Without a server argument, each adapter gets its own new LocalServer built with null.
        this.attachedServer = new LocalServer(null);
    }

    @Override
    public int renameTo(String newName) {
        // The target sits in the same parent directory as the current file.
        final File newFile = new File(mFile.getParentFile() + File.separator + newName);
        boolean isRename = true;
        // For an identical name nothing is renamed, but isRename stays true, so the timestamp is
        // still refreshed and 1 is returned.
        if (newName.equals(mFile.getName())) { //名称相同
            //nothing
        } else if (newName.equalsIgnoreCase(mFile.getName())) { //名称仅大小写不同
            isRename = renameEqualFileIgnoreCase(newFile);
        } else { //名称大小写完全不同或不同
            isRename = mFile.renameTo(newFile);
        }
        if (isRename) {
            // After a successful rename, the new file is stamped with the current time.
            newFile.setLastModified(System.currentTimeMillis());
        }
        return isRename ? 1 : 0;
    }

    //尝试转名处理仅大小写不同的情况
    protected boolean renameEqualFileIgnoreCase(final File newFile) {
        //首先规范化文件名,用于生成规范化的命名
        String fmtFileName = fetchRenameFormat(mFile.getName().replace("%", "%%"));
        //以1～99序列号进行命名重试
        boolean isRenamed = false;

        // Tries temporary names "(1)" through "(99)" appended to the name, for example
        // "Report.txt(1)", and uses the first that does not exist. The file moves there and then
        // on to the target, so a case-only change is done as two renames between distinct names.
        // Only one candidate is attempted. If all 99 exist, the result is false.
        for (int i = 1; i < 100; i++) {
            // Percent signs in the original name were doubled before the format was built.
            // String.format therefore keeps them as literal text and fills in only the %d.
            String newName = String.format(fmtFileName, i);
            File newFileTmp = new File(mFile.getParent(), newName);
            //如果名称不存在,直接重命名并返回即可
            if (!newFileTmp.exists()) {
                isRenamed = mFile.renameTo(newFileTmp);
                if (isRenamed) {
                    // If this second step fails, the file stays under the temporary name and false
                    // is returned.
                    isRenamed = newFileTmp.renameTo(newFile);
                }
                break;
            }
        }
        return isRenamed;
    }

    //规范化的重命名格式字符串
    protected String fetchRenameFormat(String filename) {

        int fileSepIndex = filename.lastIndexOf(File.separator);

        if (fileSepIndex < 0) {
            // A plain name, as passed in from renameEqualFileIgnoreCase, simply gets "(%d)"
            // appended.
            return filename + "(%d)";
        }

        // With a separator present, "(%d)" is inserted just before the last separator.
        return filename.substring(0, fileSepIndex) + "(%d)" + filename.substring(fileSepIndex, filename.length());
    }

    @Override
    public int delete() {
        if (mFile.isDirectory()) {
            // Directories have their contents removed first, because File.delete removes only an
            // empty directory.
            return deleteDirWithFile(mFile) ? 1 : 0;
        } else {
            return mFile.delete() ? 1 : 0;
        }
    }

    private boolean deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return false;
        // A null listing, from an I/O error or a path that is not a directory, counts as failure.
        File[] files = dir.listFiles();
        if (files == null)
            return false;
        // Deletion stops at the first failure, so earlier entries may already be gone when false
        // is returned.
        for (File file : files) {
            if (file.isFile()) {
                if (!file.delete()) return false;
            } else if (file.isDirectory()) {
                if (!deleteDirWithFile(file))
                    return false;
            }
        }
        // The directory itself is deleted last, after its entries.
        return dir.delete();
    }

    @Override
    public int moveTo(SmartPath destPath) {
        try {
            // A move is a single File.renameTo into destPath joined with the current name. Any
            // exception gives 0.
            return mFile.renameTo(new File(destPath.appendPath(mFile.getName()))) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int copyTo(SmartPath destPath) {
        //文件/文件夹
        if (mFile.isFile()) {
            // Both branches pick the target name through findSuitableFileName first, so an
            // existing entry with the source's name is not reused.
            String destFilePath = findSuitableFileName(mFile, destPath);
            //复制文件
            return copyFile(mFile, new File(destFilePath)) ? 1 : 0;
        } else {
            String destDirPath = findSuitableFileName(mFile, destPath);
            //复制文件夹
            return copyFolder(mFile, new File(destDirPath)) ? 1 : 0;
        }
    }

    public String findSuitableFileName(File sourceFile, SmartPath destPath) {
        //来源文件名
        String sourceFileName = sourceFile.getName();
        // If nothing with the source's name exists at the destination, the plain joined path is
        // used.
        File newDestFile = new File(destPath.appendPath(sourceFileName));
        //目标路径无同名文件夹，直接复制
        if (!newDestFile.exists()) {
            return destPath.appendPath(sourceFileName);
        }
        //目标路径有同名文件（夹），则对此文件（夹）重新命名(副本)
        String sourceName = getFileNameWithoutExtension(sourceFileName);
        String sourceSuffix = getFileExtensionString(sourceFileName);
        // Lists the destination folder to find numbers already taken by copies named
        // "<base>_<n>.<ext>".
        String[] targetFileName = new File(destPath.nodePath()).list();
        int[] array = new int[targetFileName.length];
        Pattern p = Pattern.compile("[0-9]+$");
        for (int i = 0; i < targetFileName.length; i++) {
            String tagFileName = targetFileName[i];
            String tagName = getFileNameWithoutExtension(tagFileName);
            String tagSuffix = getFileExtensionString(tagFileName);
            // An entry contributes its number only if its base is the source base plus "_"
            // followed by digits alone, with the same extension. Every other entry stays 0. A
            // digit string too large for an int also becomes 0.
            if (tagName.startsWith(sourceName + "_")) {
                String num = tagName.substring((sourceName + "_").length());
                Matcher m = p.matcher(num);
                // 符合num = n,num中含数字n
                if (m.matches() && sourceSuffix.equals(tagSuffix)) {
                    try {
                        array[i] = Integer.parseInt(num);
                    } catch (NumberFormatException e) {
                        array[i] = 0;
                        e.printStackTrace();
                    }
                } else {
                    array[i] = 0;
                }
            }
        }
        //找到合适的后缀编号
        Arrays.sort(array);
        // After sorting, n walks up from 1 and stops at the first gap. Example: the destination
        // holds "a.txt", "a_1.txt" and "a_3.txt". The array sorts to [0, 1, 3]; 0 is skipped, 1
        // raises n to 2, and 3 leaves a gap at 2, so the copy becomes "a_2.txt".
        int n = 1;
        for (int i = 0; i < targetFileName.length; i++) {
            if (array[i] >= n) {
                if (array[i] == n) {
                    n++;
                } else {
                    //n为空缺的编号,且最小
                    break;
                }
            }
        }

        //重命名
        if (sourceFileName.endsWith(".")) {
            // A source name ending in "." keeps its trailing dot after the number.
            return destPath.appendPath(File.separator + sourceName + "_" + n + ".");
        } else if (TextUtils.isEmpty(sourceSuffix)) {
            // With no extension, the number ends the name. A name such as ".bashrc" has base ""
            // and extension "bashrc", so its first copy becomes "_1.bashrc".
            return destPath.appendPath(File.separator + sourceName + "_" + n);
        } else {
            return destPath.appendPath(File.separator + sourceName + "_" + n + "." + sourceSuffix);
        }
    }

    public static String getFileExtensionString(String filename) {
        // Returns the text after the last dot: "a.tar.gz" gives "gz". A name with no dot, or
        // ending in a dot, gives "".
        int dotposition = filename.lastIndexOf('.');
        if (dotposition < 0) {
            return "";
        } else {
            if (filename.endsWith(".")) {
                return "";
            } else {
                return filename.substring(dotposition + 1);
            }
        }
    }

    public static String getFileNameWithoutExtension(String fileName) {
        // Cuts from the last dot onward: "a.tar.gz" gives "a.tar" and "a." gives "a". A name whose
        // last dot is its first character, such as ".x", gives "".
        int dotPosition = fileName.lastIndexOf('.');
        if (dotPosition < 0) {
            return fileName;
        }
        if (dotPosition == 0) {
            return "";
        } else {
            return fileName.substring(0, dotPosition);
        }
    }


    /**
     * 复制文件
     *
     * @param srcFile  源文件
     * @param destFile 目标文件
     * @return 成功/失败
     */
    private boolean copyFile(File srcFile, File destFile) {
        FileInputStream input = null;
        FileOutputStream output = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            input = new FileInputStream(srcFile);
            // Opening the output creates the destination file, or truncates it if it already
            // exists.
            output = new FileOutputStream(destFile);
            inputChannel = input.getChannel();
            outputChannel = output.getChannel();
            // Copies the whole source with repeated transferTo calls starting at position 0.
            long size = inputChannel.size();
            long position = 0;
            while (position < size) {
                // transferTo may move fewer bytes than asked, so position advances by the count
                // actually moved. A count of zero or less is taken as failure and leaves a partial
                // destination. An empty source skips the loop and returns true with an empty
                // destination.
                long count = inputChannel.transferTo(position, size - position, outputChannel);
                if (count <= 0) {
                    return false;
                }
                position += count;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The closes run on every path, including the early return inside the loop. A close
            // failure is only printed and does not change the result.
            try {
                if (input != null) {
                    input.close();
                }
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (output != null) {
                    output.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 复制文件夹及其下面所有文件夹/文件
     *
     * @param srcFolder  源目录
     * @param destFolder 目标目录
     * @return 成功/失败
     */
    private boolean copyFolder(File srcFolder, File destFolder) {
        // The result is false if mkdirs does not create the destination or if any nested file or
        // folder copy fails.
        boolean isSuccess = false;
        //目标目录不存在则创建
        isSuccess = destFolder.mkdirs();
        //当前目录下的文件
        File[] fileList = srcFolder.listFiles();
        // A source that cannot be listed fails the copy, even though the destination folder may
        // already have been created.
        if (fileList == null) {
            return false;
        }

        // Uses &= instead of stopping early, so every remaining entry is still copied after a
        // failure while the result records it.
        for (File file : fileList) {
            //目标子文件/目录
            File destSubFile = new File(destFolder.getPath() + File.separator + file.getName());
            //当前为文件
            if (file.isFile()) {
                isSuccess &= copyFile(file, destSubFile);
            }
            //当前为目录
            if (file.isDirectory()) {
                isSuccess &= copyFolder(file, destSubFile);
            }
        }
        return isSuccess;
    }

    @Override
    public boolean exists() {
        return mFile.exists();
    }

    @Override
    public String getFileName() {
        // A null or empty cached name falls back to the File's own name.
        if (!TextUtils.isEmpty(fileName))
            return fileName;
        return mFile.getName();
    }

    @Override
    public void setFileName(String name) {
        fileName = name;
    }

    @Override
    public SmartPath getFolder() {
        // getParent is null for a path with no parent part, such as a bare name. That case becomes
        // "" for both halves of the SmartPath.
        String folderName = mFile.getParent();
        //去掉name得到folder
        if (folderName == null) {
            folderName = "";
        }
        return new SmartPath(folderName, folderName, true);
    }

    @Override
    public SmartPath getFullPath() {
        String filePath = mFile.getPath();
        return new SmartPath(filePath, filePath, true);
    }

    @Override
    public long getFileSize() {
        // Directories report 0 instead of File.length.
        if (isDirectory()) {
            return 0;
        }
        return mFile.length();
    }

    @Override
    public long getFileTime() {
        return mFile.lastModified();
    }

    @Override
    public boolean isFile() {
        return mFile.isFile();
    }

    @Override
    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean isCollect() {
        return false;
    }

    @Override
    public boolean isReadable() {
        return mFile.canRead();
    }

    @Override
    public boolean isWritable() {
        return mFile.canWrite();
    }

    @Override
    public boolean isExecutable() {
        return mFile.canExecute();
    }

    @Override
    public long getUpdateTime() {
        // Local files have no server update time, node type or space id, so these report 0.
        // getUpdater and getThumbnail report null.
        return 0;
    }

    @Override
    public int getNodeType() {
        return 0;
    }

    @Override
    public String getNodePath() {
        return mFile.getPath();
    }


    @Override
    public String getUpdater() {
        return null;
    }

    @Override
    public String getThumbnail() {
        return null;
    }

    @Override
    public int getSpaceId() {
        return 0;
    }

    @Override
    public Object getOriginFile() {
        return mFile;
    }

    @Override
    public boolean isLocalFile() {
        return true;
    }

    @Override
    public String getRealPath() {
        return mFile.getPath();
    }

    @Override
    public String getDestFileName() {
        return "";
    }

    public static List<AbsFile> convert(File[] localFiles, LocalServer localServer) {
        List<AbsFile> files = new ArrayList<>();
        // A null or empty array yields an empty list. Every adapter shares the given LocalServer.
        if (localFiles != null && localFiles.length != 0) {
            for (int i = 0; i < localFiles.length; i++) {
                files.add(new LocalFileAdapter(localServer, localFiles[i]));
            }
        }
        return files;
    }

    public static List<AbsFile> convert(List<File> localFiles, LocalServer localServer) {
        List<AbsFile> files = new ArrayList<>();
        // The same conversion for a list: each File gets its own adapter with the shared server.
        for (File file : localFiles) {
            files.add(new LocalFileAdapter(localServer, file));
        }
        return files;
    }
}
