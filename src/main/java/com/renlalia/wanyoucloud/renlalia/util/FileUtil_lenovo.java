package com.renlalia.wanyoucloud.renlalia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import cn.fentelin.unetworking.transport.model.adapters.LocalFileAdapter;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * File helpers: type codes from file name extensions, icons, MIME types, size texts, name and
 * folder checks, the app remembered for opening an extension, and local media queries.
 *
 * Type codes (getFileExtension): 0 other, 1 web page, 2 presentation, 3 plain text, 4 word
 * processing, 5 spreadsheet, 7 archive, 8 Android package, 14 PDF; pictures 11 (jpg), 58 (png),
 * 59 (gif), 60 (bmp), 61 (other pictures); audio 12 (mp3), 62 (wav), 63 (lossless), 64 (other
 * audio); video 13 (mp4), 65 (avi), 66 (mkv), 67 (mov, 3gp), 68 (other video).
 */
public class FileUtil_lenovo {

    private static final Map<String, Integer> TYPES = new HashMap<>();
    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    private static final String OPEN_ALWAYS_PACKAGE = "OPEN_ALWAYS_PACKAGE_";
    private static final String OPEN_ALWAYS_CLASS = "OPEN_ALWAYS_CLASS_";
    /**
     * Extension asked about by the last hasAlways call; setAlways stores the chosen app for it.
     */
    private static String lastAskedExtension = "";

    static {
        put(1, "htm", "html", "xml");
        put(2, "ppt", "pptx", "pps", "ppsx", "dps", "key");
        put(3, "txt", "log", "md", "ini");
        put(4, "doc", "docx", "wps", "rtf", "odt", "dot", "dotx", "pages");
        put(5, "xls", "xlsx", "et", "ods", "csv", "numbers");
        put(7, "zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz");
        put(8, "apk");
        put(14, "pdf");
        put(11, "jpg", "jpeg");
        put(58, "png");
        put(59, "gif");
        put(60, "bmp");
        put(61, "webp", "heic", "heif", "tif", "tiff");
        put(12, "mp3");
        put(62, "wav");
        put(63, "flac", "ape");
        put(64, "aac", "m4a", "ogg", "wma", "amr", "opus", "mid", "midi");
        put(13, "mp4");
        put(65, "avi");
        put(66, "mkv");
        put(67, "mov", "3gp");
        put(68, "wmv", "flv", "rmvb", "rm", "ts", "m4v", "mpg", "mpeg", "webm", "vob", "asf");

        mime("text/html", "htm", "html");
        mime("text/xml", "xml");
        mime("application/vnd.ms-powerpoint", "ppt", "pps");
        mime("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        mime("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx");
        mime("text/plain", "txt", "log", "md", "ini");
        mime("application/msword", "doc", "dot");
        mime("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        mime("application/rtf", "rtf");
        mime("application/vnd.ms-excel", "xls");
        mime("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        mime("text/csv", "csv");
        mime("application/pdf", "pdf");
        mime("application/zip", "zip");
        mime("application/x-rar-compressed", "rar");
        mime("application/x-7z-compressed", "7z");
        mime("application/x-tar", "tar");
        mime("application/gzip", "gz", "tgz");
        mime("application/vnd.android.package-archive", "apk");
        mime("image/jpeg", "jpg", "jpeg");
        mime("image/png", "png");
        mime("image/gif", "gif");
        mime("image/bmp", "bmp");
        mime("image/webp", "webp");
        mime("audio/mpeg", "mp3");
        mime("audio/x-wav", "wav");
        mime("audio/flac", "flac");
        mime("audio/aac", "aac");
        mime("audio/mp4", "m4a");
        mime("audio/ogg", "ogg");
        mime("video/mp4", "mp4", "m4v");
        mime("video/x-msvideo", "avi");
        mime("video/x-matroska", "mkv");
        mime("video/quicktime", "mov");
        mime("video/3gpp", "3gp");
        mime("video/x-ms-wmv", "wmv");
        mime("video/x-flv", "flv");
        mime("video/webm", "webm");
    }

    private static void put(int type, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    private static void mime(String mimeType, String... extensions) {
        for (String extension : extensions) {
            MIME_TYPES.put(extension, mimeType);
        }
    }

    /**
     * Lower-case extension without the dot, or "" when the name has none.
     */
    private static String extensionOf(String name) {
        if (name == null) return "";
        int slash = name.lastIndexOf('/');
        if (slash >= 0) name = name.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) return "";
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean isImageType(int type) {
        return type == 11 || (type >= 58 && type <= 61);
    }

    private static boolean isAudioType(int type) {
        return type == 12 || (type >= 62 && type <= 64);
    }

    private static boolean isVideoType(int type) {
        return type == 13 || (type >= 65 && type <= 68);
    }

    private static boolean isDocumentType(int type) {
        return (type >= 1 && type <= 5) || type == 14;
    }

    public static int getFileExtension(String name) {
        Integer type = TYPES.get(extensionOf(name));
        return type == null ? 0 : type;
    }

    /**
     * -1 for a folder.
     */
    public static int getFileExtension(AbsFile file) {
        if (file.isDirectory()) return -1;
        return getFileExtension(file.getFileName());
    }

    /**
     * Like getFileExtension, but every picture gives 11, every audio file 12 and every video 13.
     */
    public static int getFileExtensionImage(AbsFile file) {
        int type = getFileExtension(file);
        if (isImageType(type)) return 11;
        if (isAudioType(type)) return 12;
        if (isVideoType(type)) return 13;
        return type;
    }

    /**
     * Category of a file: 11 picture, 13 video, 4 document, 0 anything else.
     */
    public static int getFileExtensionAll(String name) {
        int type = getFileExtension(name);
        if (isImageType(type)) return 11;
        if (isVideoType(type)) return 13;
        if (isDocumentType(type)) return 4;
        return 0;
    }

    /**
     * The files of the list whose getFileExtensionAll category is type.
     */
    public static List<AbsFile> getTypeAbsfile(List<AbsFile> files, int type) {
        List<AbsFile> result = new ArrayList<>();
        if (files == null) return result;
        for (AbsFile file : files) {
            if (file != null && file.isFile() && getFileExtensionAll(file.getFileName()) == type) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * The extension with its dot, lower case, for example ".pdf"; "" when there is none.
     */
    public static String getFileExtensionChar(AbsFile file) {
        String extension = extensionOf(file.getFileName());
        return extension.length() == 0 ? "" : "." + extension;
    }

    public static boolean checkImageName(String name) {
        return isImageType(getFileExtension(name));
    }

    public static boolean checkVideoName(String name) {
        return isVideoType(getFileExtension(name));
    }

    public static boolean checkAudioName(String name) {
        return isAudioType(getFileExtension(name));
    }

    public static boolean checkZipName(String name) {
        return getFileExtension(name) == 7;
    }

    public static boolean checkDocumentName(String name) {
        return getFileExtensionAll(name) == 4;
    }

    public static int getResIdForExtension(AbsFile file) {
        return getResIdForExtension(file.getFileName(), file.isDirectory());
    }

    public static int getResIdForExtension(String name, boolean isDir) {
        if (isDir) return R.drawable.list_file_folder;
        int type = getFileExtension(name);
        if (isImageType(type)) return R.drawable.icon_picture_type;
        if (isAudioType(type)) return R.drawable.list_file_music;
        if (isVideoType(type)) return R.drawable.list_file_moive;
        switch (type) {
            case 1:
                return R.drawable.list_file_html;
            case 2:
                return R.drawable.list_file_ppt;
            case 3:
                return R.drawable.list_file_text;
            case 4:
                return R.drawable.nas_style_icon_word_big_lenovo;
            case 7:
                return R.drawable.ufile_zip_icon;
            default:
                return R.drawable.list_file_file;
        }
    }

    public static String getMIMEString(AbsFile file) {
        return getMIMEString(file.getFileName());
    }

    /**
     * MIME type from the extension of name; the any-type wildcard when it is not known.
     */
    public static String getMIMEString(String name) {
        String extension = extensionOf(name);
        String type = MIME_TYPES.get(extension);
        if (type == null && extension.length() > 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type == null ? "*/*" : type;
    }

    /**
     * For example 1536 gives "1.50 KB"; below 1024 the bytes are shown as they are ("512 B").
     */
    public static String getSizeFormat(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB", "PB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static String getSpeedFormat(long bytesPerSecond) {
        return getSizeFormat(bytesPerSecond) + "/s";
    }

    public static String longToString(long size) {
        return getSizeFormat(size);
    }

    /**
     * False when the name holds a character a file name may not have (\ / : * ? " < > |) or an
     * emoji.
     */
    public static boolean isFolderLegal(String name) {
        if (name == null) return false;
        for (int i = 0; i < name.length(); ) {
            int cp = name.codePointAt(i);
            if ("\\/:*?\"<>|".indexOf(cp) >= 0) return false;
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xFE00 && cp <= 0xFE0F)) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    /**
     * New name in place of the last occurrence of the old one in text, for example the file name
     * at the end of a path.
     */
    public static String replaceLast(String oldName, String newName, String text) {
        if (text == null || TextUtils.isEmpty(oldName)) return text;
        int index = text.lastIndexOf(oldName);
        if (index < 0) return text;
        return text.substring(0, index) + newName + text.substring(index + oldName.length());
    }

    private static String trimEnding(String path) {
        if (path == null) return null;
        while (path.length() > 1 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Equal names or paths, ignoring trailing separators.
     */
    public static boolean fileNameEqualsIgnoreEnding(String first, String second) {
        if (first == null || second == null) return first == second;
        return trimEnding(first).equals(trimEnding(second));
    }

    public static boolean isFolderInSetIgnoreEnding(Set<String> folders, String path) {
        if (folders == null) return false;
        for (String folder : folders) {
            if (fileNameEqualsIgnoreEnding(folder, path)) return true;
        }
        return false;
    }

    /**
     * True when path is a folder above folder (one of its parents).
     */
    public static boolean isSuperiorFolder(String folder, String path) {
        if (folder == null || path == null) return false;
        return trimEnding(folder).startsWith(trimEnding(path) + File.separator);
    }

    /**
     * True when path is a folder below folder.
     */
    public static boolean isSubFolder(String folder, String path) {
        if (folder == null || path == null) return false;
        return trimEnding(path).startsWith(trimEnding(folder) + File.separator);
    }

    /**
     * Last name of a folder path, for example "/sdcard/DCIM/Camera/" gives "Camera".
     */
    public static String getFolderName(String path) {
        if (path == null) return "";
        String trimmed = trimEnding(path);
        int slash = trimmed.lastIndexOf(File.separatorChar);
        return slash >= 0 && trimmed.length() > 1 ? trimmed.substring(slash + 1) : trimmed;
    }

    /**
     * Folder that holds the file, or "" when the path has none.
     */
    public static String getFolderPath(String filePath) {
        if (filePath == null) return "";
        String parent = new File(filePath).getParent();
        return parent == null ? "" : parent;
    }

    /**
     * 1 when the package is WPS Office, which is opened through WpsUtil; 0 for any other app.
     */
    public static int selectApp(String packageName) {
        if (packageName == null) return 0;
        if (packageName.startsWith("cn.wps.moffice") || packageName.equals("com.kingsoft.moffice_pro")) {
            return 1;
        }
        return 0;
    }

    /**
     * The app (package, activity class) chosen with "always" for this extension, or null when none
     * was chosen. Remembers the extension for a following setAlways.
     */
    public static String[] hasAlways(String extension, Context context) {
        lastAskedExtension = extension == null ? "" : extension;
        SharedPreferences sp = Configurations.getSP(context);
        String packageName = sp.getString(OPEN_ALWAYS_PACKAGE + lastAskedExtension, null);
        String className = sp.getString(OPEN_ALWAYS_CLASS + lastAskedExtension, null);
        if (packageName == null || className == null) return null;
        return new String[]{packageName, className};
    }

    /**
     * Remembers the app for the extension of the last hasAlways call.
     */
    public static void setAlways(String packageName, String className, Context context) {
        Configurations.getSP(context).edit()
                .putString(OPEN_ALWAYS_PACKAGE + lastAskedExtension, packageName)
                .putString(OPEN_ALWAYS_CLASS + lastAskedExtension, className)
                .apply();
    }

    public interface IReadCallBack {
        void callBack(List<String> folders);
    }

    /**
     * Finds, through the media store, the folders holding files of the given MIME types and hands
     * them (each once) to the callback, on the calling thread.
     */
    public static void readFile(String[] mimeTypes, Activity activity, IReadCallBack callBack) {
        Set<String> folders = new LinkedHashSet<>();
        if (mimeTypes != null && mimeTypes.length > 0) {
            StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE + " IN (");
            for (int i = 0; i < mimeTypes.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
            }
            selection.append(")");
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        new String[]{MediaStore.Files.FileColumns.DATA}, selection.toString(), mimeTypes, null);
                while (cursor != null && cursor.moveToNext()) {
                    String folder = getFolderPath(cursor.getString(0));
                    if (!TextUtils.isEmpty(folder)) {
                        folders.add(folder);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        if (callBack != null) {
            callBack.callBack(new ArrayList<>(folders));
        }
    }

    /**
     * Local files for the upload screens, newest first: mode 2 the audio files, mode 5 the
     * documents the media store knows of. The query runs when the observable is subscribed.
     */
    public static Observable<List<AbsFile>> getMediaData(final int mode, final FragmentActivity activity) {
        final Context context = activity.getApplicationContext();
        return Observable.fromCallable(new Callable<List<AbsFile>>() {
            @Override
            public List<AbsFile> call() {
                Uri uri = mode == 2 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
                List<File> files = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri,
                            new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path == null) continue;
                        boolean wanted = mode == 2 ? checkAudioName(path) : mode == 5 && checkDocumentName(path);
                        File file = new File(path);
                        if (wanted && file.isFile()) {
                            files.add(file);
                        }
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        return Long.compare(rhs.lastModified(), lhs.lastModified());
                    }
                });
                List<AbsFile> result = new ArrayList<>();
                for (File file : files) {
                    result.add(new LocalFileAdapter(MyLocalHostServer.getInstance(), file));
                }
                return result;
            }
        });
    }
}
