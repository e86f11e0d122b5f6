/*
 * Keeps the app's settings in one SharedPreferences file and exposes them as static getters and
 * setters, most of which read the file on each call and write with a synchronous commit whose
 * boolean result they return. A few values (root path, mobile-data flags, server identifier,
 * language, search options) are also cached in static fields: loadData fills them once, each
 * setter updates the field and the file together, and the matching getters read only the field.
 * Per-account values go through getSpKey, which prefixes the key with the stored login user name
 * and IP, so calling setLoginUserName or setLoginIp switches which set of those values is seen.
 * Backup monitor folders are stored as string sets of "key;value" entries, while local backup and
 * upload folder lists are stored as JSON array strings and kept in static in-memory sets.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.fentelin.unetworking.transport.model.bean.CommonData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Configurations {
    /**
     * Name of the single preferences file; every accessor goes through getSP, so all keys, scoped
     * or not, live in this one file.
     */
    private static final String SP_NAME = "U_CLOUD";
    private static final String TAG = "Configurations";
    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String ROOT_DIR = "ROOT_DIR";
    public static final String USER_TOKEN = "USER_TOKEN";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String LAST_DEVICE_NAME = "LAST_DEVICE_ID";//设备名称
    public static final String DEVICE_SN = "DEVICE_SN";//设备sn
    public static final String CLASTUPDATETIME = "CLASTUPDATETIME";//通讯录最后更新时间
    public static final String BACKUP_VIDEO_FOLDERS = "BACKUP_VIDEO_FOLDERS";
    public static final String BACKUP_AUDIO_FOLDERS = "BACKUP_AUDIO_FOLDERS";
    public static final String BACKUP_ALBUM_PATHS = "BACKUP_ALBUM_PATHS";
    public static final String BACKUP_DOC_FOLDERS = "BACKUP_DOC_FOLDERS";
    public static final String BACKUP_WECHAT_FOLDERS = "BACKUP_WECHAT_FOLDERS";
    public static final String BACKUP_FILE_FOLDERS = "BACKUP_FILE_FOLDERS";//文件管理备份管理
    /**
     * Joins a map key and value into one set entry, e.g. "/DCIM;7". An entry whose key contains
     * this character, or whose value is empty, no longer splits into exactly two parts and is
     * skipped when read back.
     */
    private static final String SEPARATOR = ";";
    /**
     * The auto-start flags below are stored under getSpKey-scoped names, so each login keeps its
     * own; setAutoBackup and getAutoBackup map type codes 0 to 10 onto them.
     */
    public static final String BACKUP_ALL_AUTO_START = "BACKUP_ALL_AUTO_START";
    public static final String BACKUP_SERVER_AUTO_START_PHOTO = "BACKUP_SERVER_AUTO_START_PHOTO";//自动备份相册
    public static final String BACKUP_SERVER_AUTO_START_VIDEO = "BACKUP_SERVER_AUTO_START_VIDEO";//自动备份视屏
    public static final String BACKUP_SERVER_AUTO_START_AUDIO = "BACKUP_SERVER_AUTO_START_AUDIO";//自动备份音乐
    public static final String BACKUP_SERVER_AUTO_START_CONTACT = "BACKUP_SERVER_AUTO_START_CONTACT";//自动备份通讯录
    public static final String BACKUP_SERVER_AUTO_START_WEIXIN = "BACKUP_SERVER_AUTO_START_WEIXIN";//自动备份微信
    public static final String BACKUP_SERVER_AUTO_START_DOC = "BACKUP_SERVER_AUTO_START_DOC";
    public static final String VIDEO_WATCH_URL = "VIDEO_WATCH_URL";
    public static final String VIDEO_WATCH_PROGRESS = "VIDEO_WATCH_PROGRESS";
    public static final String BACKUP_SERVER_AUTO_START_FOLDER = "BACKUP_SERVER_AUTO_START_FOLDER";//自动备份文件管理
    public static final String BACKUP_SERVER_AUTO_START_WEIXIN_IMAGE = "BACKUP_SERVER_AUTO_START_WEIXIN_IMAGE";
    public static final String BACKUP_SERVER_AUTO_START_WEIXIN_VIDEO = "BACKUP_SERVER_AUTO_START_WEIXIN_VIDEO";
    public static final String BACKUP_SERVER_AUTO_START_WEIXIN_AUDIO = "BACKUP_SERVER_AUTO_START_WEIXIN_AUDIO";
    public static final String BACKUP_SERVER_AUTO_START_WEIXIN_OTHER = "BACKUP_SERVER_AUTO_START_WEIXIN_OTHER";
    /**
     * The BACKUP_SERVER_* path keys hold the fields of a BackupPathEntity, written together by
     * setBackupPathEntity, and are stored without the account prefix.
     */
    public static final String BACKUP_SERVER_STR = "BACKUP_SERVER_STR";
    public static final String BACKUP_SERVER_ID = "BACKUP_SERVER_ID";
    public static final String BACKUP_SERVER_NAME_PATH = "BACKUP_SERVER_NAME_PATH";
    public static final String BACKUP_SERVER_ID_PATH = "BACKUP_SERVER_ID_PATH";
    /**
     * Speeds are stored as floats; getDownloadSpeed and getUploadSpeed derive a per-task figure
     * from them.
     */
    public static final String DOWNLOAD_SPEED = "DOWNLOAD_SPEED";
    public static final String UPLOAD_SPEED = "UPLOAD_SPEED";
    public static final String DOWNLOAD_DEFAULT_PATH = "DOWNLOAD_DEFAULT_PATH";
    public static final String BACKUP_SERVER_FOLDER_NODE_PATH = "BACKUP_SERVER_FOLDER_NODE_PATH";
    public static final String BACKUP_SERVER_FOLDER_REAL_PATH = "BACKUP_SERVER_FOLDER_REAL_PATH";
    public static final String CONTACT_BACKUP_NUM = "CONTACT_BACKUP_NUM";
    public static final String BACKUP_SERVER_MODEL_NAME = "BACKUP_SERVER_MODEL_NAME";
    public static final String BACKUP_SERVER_MODEL_ID = "BACKUP_SERVER_MODEL_ID";
    public static final String BACKUP_SERVER_WECHAT_FOLDER_ID = "BACKUP_SERVER_WECHAT_FOLDER_ID";//微信备份ID
    public static final String SET_LOCAL_SERVICE = "SET_LOCAL_SERVICE";//已经进入过役务设置
    /**
     * Prefixes for the JSON-array folder lists; the stored key is the scoped name followed by the
     * numeric type, e.g. type 2 gives getSpKey(BACKUP_LOCAL_FOLDERS) + "2".
     */
    public static final String BACKUP_LOCAL_FOLDERS = "BACKUP_LOCAL_FOLDERS";
    public static final String UPLOAD_LOCAL_FOLDERS = "UPLOAD_LOCAL_FOLDERS";
    //nas登录信息
    private static final String LOGIN_IP_PATH = "LOGIN_IP_PATH";
    /**
     * Login-screen values are stored without the account prefix because getSpKey itself reads the
     * user name and IP from them; they are reached only through the getLogin and setLogin methods.
     */
    private static final String LOGIN_PORT_PATH = "LOGIN_PORT_PATH";
    private static final String LOGIN_USER_NAME_PATH = "LOGIN_USER_NAME_PATH";
    private static final String LOGIN_PASSWORD_PATH = "LOGIN_PASSWORD_PATH";
    private static final String LOGIN_REMEMBER_LOGIN_PATH = "LOGIN_REMEMBER_LOGIN_PATH";
    private static final String LOGIN_HTTPS_CHECK_PATH = "LOGIN_HTTPS_CHECK_PATH";
    public static final String REMEMBER_IP_ACCOUNT = "REMEMBER_IP_ACCOUNT";
    public static final String CHECK_IDENTIFY = "CHECK_IDENTIFY";
    //
    private static Map<Integer, Set<String>> localPaths = new HashMap<>();
    /**
     * Scratch JSON array reused by the local-folder methods. The map above caches one path set per
     * type; once a type is loaded it is served from memory even after the login prefix changes,
     * since the map key is only the type.
     */
    private static JSONArray array = new JSONArray();
    /**
     * One upload path set shared by every type value; it is written under the key for whichever
     * type the caller passes.
     */
    private static Set<String> uploadLocalPaths = new HashSet<>();
    private static JSONArray uploadArray = new JSONArray();

    /**
     * Allowed values of serverIdentifier; loadData uses SERVER_IDENTIFY_IP when nothing is stored.
     */
    public static final int SERVER_IDENTIFY_IP = 0;
    public static final int SERVER_IDENTIFY_ALIAS = 1;
    //
    public static final String WIFI_ONLY = "WIFI_ONLY";
    public static final String WIFI_ONLY_BACKUP = "WIFI_ONLY_BACKUP";
    /**
     * Lock flags are read and written through getSpKey, so each account has its own.
     */
    public static final String GESTURE_LOCK = "GESTURE_LOCK_TYPE";
    public static final String FINGER_LOCK = "FINGER_LOCK_TYPE";
    //
    public static final String SEARCH_CASE_SENSITIVE = "SEARCH_CASE_SENSITIVE";//查找区分大小写
    public static final String SEARCH_WHOLE_WORD_MATCHING = "SEARCH_WHOLE_WORD_MATCHING";//完整单词匹配
    public static final String SEARCH_FROM_ROOT = "SEARCH_FROM_ROOT";//从根目录搜索
    public static final String SEARCH_FILES_ONLY = "SEARCH_FILES_ONLY";//只搜索文件
    public static final String IDENTIFIER = "IDENTIFIER";
    //
    public static final String CLOUD_SERVICERS = "https://ota.example";
    /**
     * Stored values of language; -1 means nothing chosen yet, and getLanguage then derives one
     * from the device locale.
     */
    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_SIMPLE_CHINESE = 1;
    public static final int LANGUAGE_TRADITIONAL_CHINESE = 2;
    /**
     * Cached language code, -1 until loadData reads a stored value, setLanguage is called or
     * getLanguage derives it.
     */
    private static int language = -1;
    //
    public static final String VERSION_URL = "https://updates.example/upgrade/android/wanyoucloud/wanyoucloud_version.xml";
    public static String VERDION_TYPE = "(Beta)";
    // 数据库 升级记得修改版本号
    public static final String DB_NAME = "TRANSMISSION_TASK";
    public static final int DB_VERSION = 4;
    /**
     * Set by the first loadData call; later calls skip the reads unless forceReload is true.
     */
    private static boolean initialized;
    private static String mDefaultLocalRootPath = "";

    /**
     * Volatile so a value written by a setter on one thread is seen by readers on other threads
     * without locking; both are false until loadData or a setter runs.
     */
    private static volatile boolean mobileDataAllowed;
    private static volatile boolean mobileDataAllowedForBackup;

    //＝＝＝＝搜索
    private static int serverIdentifier;
    /**
     * The search options and serverIdentifier are cached copies holding Java defaults (false and
     * 0) until loadData runs; afterwards only the setters below change them.
     */
    private static boolean caseSensitive;
    private static boolean wholeWordMatching;
    private static boolean searchFromRoot;
    private static boolean searchFilesOnly;

    /**
     * Each call asks the given Context for the file again, so callers may pass any Context of the
     * app.
     */
    public static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
    }


    /**
     * Copies the cached settings from the file into the static fields. After the first call, a
     * call with forceReload false does nothing, so values written to the file by other code are
     * picked up only with forceReload true. initialized is set on every path, the skip included.
     */
    public static void loadData(Context context, boolean forceReload) {
        if (!initialized || forceReload) {
            mDefaultLocalRootPath = getSP(context).getString(ROOT_DIR, "");
            mobileDataAllowed = getSP(context).getBoolean(WIFI_ONLY, false);
            mobileDataAllowedForBackup = getSP(context).getBoolean(WIFI_ONLY_BACKUP, false);
            serverIdentifier = getSP(context).getInt(IDENTIFIER, SERVER_IDENTIFY_IP);
            language = getSP(context).getInt(LANGUAGE, -1);
            caseSensitive = getSP(context).getBoolean(SEARCH_CASE_SENSITIVE, false);
            searchFromRoot = getSP(context).getBoolean(SEARCH_FROM_ROOT, false);
            searchFilesOnly = getSP(context).getBoolean(SEARCH_FILES_ONLY, false);
            wholeWordMatching = getSP(context).getBoolean(SEARCH_WHOLE_WORD_MATCHING, false);
        }
        initialized = true;
    }

    /**
     * Maps the device locale onto the three supported ones: any locale whose string begins with
     * "en" (en, en_US, en_GB) gives English, exactly zh_TW gives Traditional Chinese, and
     * everything else, such as zh_HK or fr_FR, falls back to Simplified Chinese.
     */
    private static Locale loadDefaultLanguage() {
        Locale defaultLanguage = Locale.getDefault();
        if (defaultLanguage.toString().startsWith(Locale.ENGLISH.toString())) {
            defaultLanguage = Locale.ENGLISH;
        } else {
            if (defaultLanguage.equals(Locale.TRADITIONAL_CHINESE))
                defaultLanguage = Locale.TRADITIONAL_CHINESE;
            else
                defaultLanguage = Locale.SIMPLIFIED_CHINESE;
        }
        return defaultLanguage;
    }

    /**
     * True until setLaunched has committed FIRST_LAUNCH as false.
     */
    public static boolean isFirstTimeLaunch(Context context) {
        return getSP(context).getBoolean(FIRST_LAUNCH, true);
    }

    /**
     * Commits synchronously and returns commit's result, so a caller can tell whether the flag
     * reached the file.
     */
    public static boolean setLaunched(Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(FIRST_LAUNCH, false);
        return editor.commit();
    }

    /**
     * When the task list selected by argument 1 is non-empty, the stored speed is multiplied by
     * 1024 and divided by the size of the transmitting list; e.g. a stored 2.0 with 4 transmitting
     * tasks gives 2 * 1024 / 4 = 512. Otherwise the stored value is returned unscaled, as
     * getDownloadSpeedShow does.
     */
    public static float getDownloadSpeed(Context context) {
        List<?> tasks = TaskUtil.getInstance().getRunningTaskList(1);
        if (tasks.size() > 0) {
            int transTask = TaskUtil.getInstance().getTransmissingTaskList(1).size();
            float num = getSP(context).getFloat(DOWNLOAD_SPEED, 0);
            return num * 1024 / transTask;
        }
        return getSP(context).getFloat(DOWNLOAD_SPEED, 0);
    }

    /**
     * Raw stored value, without the per-task scaling of getDownloadSpeed.
     */
    public static float getDownloadSpeedShow(Context context) {
        return getSP(context).getFloat(DOWNLOAD_SPEED, 0);
    }

    /**
     * Writes the raw speed that both download getters read.
     */
    public static boolean setDownloadSpeed(float speed, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putFloat(DOWNLOAD_SPEED, speed);
        return editor.commit();
    }

    /**
     * Same per-task computation as getDownloadSpeed, using argument 0 for the TaskUtil lists and
     * the upload key.
     */
    public static float getUploadSpeed(Context context) {
        List<?> tasks = TaskUtil.getInstance().getRunningTaskList(0);
        if (tasks.size() > 0) {
            int transTask = TaskUtil.getInstance().getTransmissingTaskList(0).size();
            float num = getSP(context).getFloat(UPLOAD_SPEED, 0);
            return num * 1024 / transTask;
        }
        return getSP(context).getFloat(UPLOAD_SPEED, 0);
    }

    /**
     * Raw stored value, without the per-task scaling of getUploadSpeed.
     */
    public static float getUploadSpeedShow(Context context) {
        return getSP(context).getFloat(UPLOAD_SPEED, 0);
    }

    public static boolean setUploadSpeed(float speed, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putFloat(UPLOAD_SPEED, speed);
        return editor.commit();
    }

    /**
     * Returns the cached value, which stays at its initial empty string until loadData or
     * setDefaultLocalRootPath sets it.
     */
    public static String getDefaultLocalRootPath() {
        return mDefaultLocalRootPath;
    }

    /**
     * Updates the cache before committing, so the in-memory value changes even when commit returns
     * false; every cached setter below keeps the same order.
     */
    public static boolean setDefaultLocalRootPath(String mDefaultPath, Context context) {
        mDefaultLocalRootPath = mDefaultPath;
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(ROOT_DIR, mDefaultPath);
        return editor.commit();
    }

    /**
     * Reads the cached flag that loadData fills from the WIFI_ONLY key.
     */
    public static boolean isMobileDataAllowed() {
        return mobileDataAllowed;
    }

    /**
     * Persists under WIFI_ONLY; the value written is the one isMobileDataAllowed returns.
     */
    public static boolean setMobileDataAllowed(boolean value, Context context) {
        mobileDataAllowed = value;
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(WIFI_ONLY, mobileDataAllowed);
        return editor.commit();
    }

    /**
     * Reads the cached flag that loadData fills from the WIFI_ONLY_BACKUP key.
     */
    public static boolean isMobileDataAllowedForBackup() {
        return mobileDataAllowedForBackup;
    }

    public static boolean setMobileDataAllowedForBackup(boolean value, Context context) {
        mobileDataAllowedForBackup = value;
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(WIFI_ONLY_BACKUP, mobileDataAllowedForBackup);
        return editor.commit();
    }

    /**
     * Returns the cached code; the setter does not check that it is SERVER_IDENTIFY_IP or
     * SERVER_IDENTIFY_ALIAS.
     */
    public static int getServerIdentifier() {
        return serverIdentifier;
    }

    public static boolean setServerIdentifier(int value, Context context) {
        serverIdentifier = value;
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putInt(IDENTIFIER, serverIdentifier);
        return editor.commit();
    }

    /**
     * Caches and persists the code as given; getCurLocale resolves any code other than the three
     * LANGUAGE_* values through the device locale.
     */
    public static boolean setLanguage(int value, Context context) {
        language = value;
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putInt(LANGUAGE, language);
        return editor.commit();
    }

    /**
     * When no code is set, derives one from getCurLocale, which for a negative code falls to
     * loadDefaultLanguage: a device in en_US yields LANGUAGE_ENGLISH (0), zh_TW yields 2, anything
     * else 1. The derived code is cached in the field but not written to the file, so a later
     * forced loadData brings back -1 if nothing was stored.
     */
    public static int getLanguage() {
        if (language < 0) {
            Locale locale = getCurLocale(null);
            if (locale.equals(Locale.ENGLISH)) {
                language = LANGUAGE_ENGLISH;
            } else {
                if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
                    language = LANGUAGE_TRADITIONAL_CHINESE;
                } else {
                    language = LANGUAGE_SIMPLE_CHINESE;
                }
            }
            return language;
        } else {
            return language;
        }
    }

    /**
     * The Context argument is not used; the result depends only on the cached language code, with
     * unknown or negative codes resolved from the device locale.
     */
    public static Locale getCurLocale(Context context) {
        switch (language) {
            case LANGUAGE_ENGLISH:
                return Locale.ENGLISH;
            case LANGUAGE_SIMPLE_CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            case LANGUAGE_TRADITIONAL_CHINESE:
                return Locale.TRADITIONAL_CHINESE;
            default:
                return loadDefaultLanguage();
        }
    }

    /**
     * Cached search options, valid once loadData has run; each setter keeps field and file in
     * step.
     */
    public static boolean isCaseSensitive() {
        return caseSensitive;
    }

    public static boolean setCaseSensitive(boolean value, Context context) {
        caseSensitive = value;
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(SEARCH_CASE_SENSITIVE, caseSensitive);
        return editor.commit();
    }

    //整词匹配
    public static boolean isWholeWordMatching() {
        return wholeWordMatching;
    }

    public static boolean setWholeWordMatching(boolean value, Context context) {
        wholeWordMatching = value;
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(SEARCH_WHOLE_WORD_MATCHING, wholeWordMatching);
        return editor.commit();
    }

    public static boolean isSearchFromRoot() {
        return searchFromRoot;
    }

    public static boolean setSearchFromRoot(boolean value, Context context) {
        searchFromRoot = value;
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(SEARCH_FROM_ROOT, searchFromRoot);
        return editor.commit();
    }

    public static boolean isSearchFilesOnly() {
        return searchFilesOnly;
    }

    public static boolean setSearchFilesOnly(boolean value, Context context) {
        searchFilesOnly = value;
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(SEARCH_FILES_ONLY, searchFilesOnly);
        return editor.commit();
    }


    /**
     * Reads and writes the DEVICE_ID key, not DEVICE_SN; the getter defaults to an empty string.
     */
    public static String getDeviceSN(Context context) {
        return getSP(context).getString(DEVICE_ID, "");
    }

    public static boolean setDeviceSN(Context context, String deviceId) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(DEVICE_ID, deviceId);
        return editor.commit();
    }

    /**
     * Scoped by getSpKey, so the flag belongs to the current login user name and IP.
     */
    public static boolean setIsSetLocalService(Context context, boolean isSetLocalService) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(getSpKey(SET_LOCAL_SERVICE), isSetLocalService);
        return editor.commit();
    }

    /**
     * A null Context falls back to BaseApplication.getThis(); the token is stored without the
     * account prefix.
     */
    public static String getUserToken(Context context) {
        if (context == null)
            context = BaseApplication.getThis();
        return getSP(context).getString(USER_TOKEN, "");
    }

    public static boolean setUserToken(Context context, String userToken) {
        if (context == null)
            context = BaseApplication.getThis();
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(USER_TOKEN, userToken);
        return editor.commit();
    }

    /**
     * Puts all eight entity fields into one editor so they are committed together; synchronized on
     * the class so concurrent callers run one at a time.
     */
    public static synchronized boolean setBackupPathEntity(BackupPathEntity entity, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(BACKUP_SERVER_STR, entity.serverString);
        editor.putString(BACKUP_SERVER_ID, entity.serverId);
        editor.putString(BACKUP_SERVER_NAME_PATH, entity.namePath);
        editor.putString(BACKUP_SERVER_ID_PATH, entity.idPath);
        editor.putString(BACKUP_SERVER_MODEL_NAME, entity.modelName);
        editor.putString(BACKUP_SERVER_MODEL_ID, entity.modelId);
        editor.putString(BACKUP_SERVER_FOLDER_NODE_PATH, entity.getNodePath());
        editor.putString(BACKUP_SERVER_FOLDER_REAL_PATH, entity.getRealPath());
        return editor.commit();
    }

    /**
     * Rebuilds the entity from six stored keys, each defaulting to an empty string; the model name
     * and model id arguments are passed as empty strings rather than read from their keys.
     */
    public static BackupPathEntity getBackupPathEntity(Context context) {
        String str = getSP(context).getString(BACKUP_SERVER_STR, "");
        String id = getSP(context).getString(BACKUP_SERVER_ID, "");
        String namePath = getSP(context).getString(BACKUP_SERVER_NAME_PATH, "");
        String idPath = getSP(context).getString(BACKUP_SERVER_ID_PATH, "");
        String folderNodePath = getSP(context).getString(BACKUP_SERVER_FOLDER_NODE_PATH, "");
        String folderRealPath = getSP(context).getString(BACKUP_SERVER_FOLDER_REAL_PATH, "");
        return new BackupPathEntity(str, id, namePath, idPath, "", "", folderNodePath, folderRealPath);
    }


    /**
     * Encodes each entry as key + ";" + value, e.g. {"/DCIM" -> "7"} becomes {"/DCIM;7"}; a null
     * map gives an empty set, which callers write to clear a list.
     */
    private static Set<String> convertMapToSet(HashMap<String, String> map) {
        Set<String> target = new HashSet<>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                target.add(entry.getKey() + SEPARATOR + entry.getValue());
            }
        }
        return target;
    }

    /**
     * Inverse of convertMapToSet: "/DCIM;7" splits into two parts and becomes "/DCIM" -> "7".
     * Entries with no separator, more than one, or an empty value (String.split drops the trailing
     * empty part) do not have exactly two parts and are skipped. When two entries share a key, the
     * one iterated last wins.
     */
    private static HashMap<String, String> convertSetToMap(Set<String> set) {
        HashMap<String, String> map = new HashMap<>();
        if (set != null) {
            for (String string : set) {
                String[] items = string.split(SEPARATOR);
                if (items.length == 2) {
                    map.put(items[0], items[1]);
                }
            }
        }
        return map;
    }

    /**
     * Type codes: 0 album, 1 video, 3 audio, 4 documents, 5 WeChat, 6 file management; 2 and any
     * other code select no key and give an empty map. Each key is scoped with getSpKey.
     */
    public static HashMap<String, String> getBackupMonitorPath(Context context, int type) {
        Set<String> tmp = null;
        switch (type) {
            case 0://相册
                tmp = getSP(context).getStringSet(getSpKey(BACKUP_ALBUM_PATHS), null);
                break;
            case 1://视频
                tmp = getSP(context).getStringSet(getSpKey(BACKUP_VIDEO_FOLDERS), null);
                break;
            case 3://音乐
                tmp = getSP(context).getStringSet(getSpKey(BACKUP_AUDIO_FOLDERS), null);
                break;
            case 4://文档
                tmp = getSP(context).getStringSet(getSpKey(BACKUP_DOC_FOLDERS), null);
                break;
            case 5://微信
                tmp = getSP(context).getStringSet(getSpKey(BACKUP_WECHAT_FOLDERS), null);
                break;
            case 6://文件管理
                tmp = getSP(context).getStringSet(getSpKey(BACKUP_FILE_FOLDERS), null);
                break;
        }
        if (tmp != null) {
            return convertSetToMap(tmp);
        } else {
            return new HashMap<>(0);
        }
    }

    /**
     * Uses the same type codes as getBackupMonitorPath; for an unmatched type the editor holds no
     * changes and the commit result is still returned. A null map stores an empty set.
     */
    public static boolean setBackupMonitorPath(Context context, HashMap<String, String> map, int type) {
        SharedPreferences.Editor editor = getSP(context).edit();
        switch (type) {
            case 0://相册
                editor.putStringSet(getSpKey(BACKUP_ALBUM_PATHS), convertMapToSet(map));
                break;
            case 1://视频
                editor.putStringSet(getSpKey(BACKUP_VIDEO_FOLDERS), convertMapToSet(map));
                break;
            case 3://音乐
                editor.putStringSet(getSpKey(BACKUP_AUDIO_FOLDERS), convertMapToSet(map));
                break;
            case 4://文档
                editor.putStringSet(getSpKey(BACKUP_DOC_FOLDERS), convertMapToSet(map));
                break;
            case 5://微信
                editor.putStringSet(getSpKey(BACKUP_WECHAT_FOLDERS), convertMapToSet(map));
                break;
            case 6://文件管理
                editor.putStringSet(getSpKey(BACKUP_FILE_FOLDERS), convertMapToSet(map));
                break;
        }
        return editor.commit();
    }

    /**
     * Same key as getBackupMonitorPath type 0, so both paths read and write one list.
     */
    public static boolean setBackupAlbumPaths(HashMap<String, String> map, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putStringSet(getSpKey(BACKUP_ALBUM_PATHS), convertMapToSet(map));
        return editor.commit();
    }

    /**
     * Returns an empty map, never null, when nothing is stored for the current login.
     */
    public static HashMap<String, String> getBackupAlbumPaths(Context context) {
        Set<String> tmp = getSP(context).getStringSet(getSpKey(BACKUP_ALBUM_PATHS), null);
        if (tmp != null) {
            return convertSetToMap(tmp);
        } else {
            return new HashMap<>(0);
        }
    }

    /**
     * Stores the all-backup flag under the per-account key; returns false without writing only
     * when that key comes back empty.
     */
    public static boolean setAllAutoBackup(Context context, boolean isAutoStart) {
        String keyValue = getSpKey(BACKUP_ALL_AUTO_START);
        if (!TextUtils.isEmpty(keyValue)) {
            SharedPreferences.Editor editor = getSP(context).edit();
            editor.putBoolean(keyValue, isAutoStart);
            return editor.commit();
        }
        return false;
    }


    // 以当前登录的用户名和IP作为前缀，区分不同账号的设置
    public static String getSpKey(String key) {
        String loginUserName = getLoginUserName(BaseApplication.getThis());
        String loginIp = getLoginIp(BaseApplication.getThis());
        String value = loginUserName + "_" + loginIp + "_" + key;
        return value;
    }

    /**
     * Defaults to false when no flag was stored for the current login.
     */
    public static boolean getAllAutoBackup(Context context) {
        String keyValue = getSpKey(BACKUP_ALL_AUTO_START);
        boolean isAutoBack = getSP(context).getBoolean(keyValue, false);
        return isAutoBack;
    }

    /**
     * Reads the same key as getAutoBackup with type 5.
     */
    public static boolean getAllAutoBackupWeChat(Context context) {
        String keyValue = getSpKey(BACKUP_SERVER_AUTO_START_WEIXIN);
        boolean weChat = getSP(context).getBoolean(keyValue, false);
        return weChat;
    }

    /**
     * Type codes 0 to 10 each select one auto-start key; here 2 is contacts and 3 is audio. Any
     * other code leaves key null, which is logged, and the method returns false without writing.
     * The key is scoped only after the type has matched.
     */
    public static boolean setAutoBackup(Context context, int type, boolean isAutoStart) {
        String key = null;
        switch (type) {
            case 0:
                key = BACKUP_SERVER_AUTO_START_PHOTO;
                break;
            case 1:
                key = BACKUP_SERVER_AUTO_START_VIDEO;
                break;
            case 2:
                key = BACKUP_SERVER_AUTO_START_CONTACT;
                break;
            case 3:
                key = BACKUP_SERVER_AUTO_START_AUDIO;
                break;
            case 4:
                key = BACKUP_SERVER_AUTO_START_DOC;
                break;
            case 5:
                key = BACKUP_SERVER_AUTO_START_WEIXIN;
                break;
            case 6://文件管理
                key = BACKUP_SERVER_AUTO_START_FOLDER;
                break;
            case 7:
                key = BACKUP_SERVER_AUTO_START_WEIXIN_IMAGE;
                break;
            case 8:
                key = BACKUP_SERVER_AUTO_START_WEIXIN_VIDEO;
                break;
            case 9:
                key = BACKUP_SERVER_AUTO_START_WEIXIN_AUDIO;
                break;
            case 10:
                key = BACKUP_SERVER_AUTO_START_WEIXIN_OTHER;
                break;
        }
        Log.e(TAG, "setAutoBackup: " + key);
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getSP(context).edit();
            key = getSpKey(key);
            editor.putBoolean(key, isAutoStart);
            return editor.commit();
        }
        return false;
    }

    /**
     * Same type-to-key table as setAutoBackup, so the two must change together; unknown codes and
     * missing flags both read as false.
     */
    public static boolean getAutoBackup(Context context, int type) {
        String key = null;
        switch (type) {
            case 0:
                key = BACKUP_SERVER_AUTO_START_PHOTO;
                break;
            case 1:
                key = BACKUP_SERVER_AUTO_START_VIDEO;
                break;
            case 2:
                key = BACKUP_SERVER_AUTO_START_CONTACT;
                break;
            case 3:
                key = BACKUP_SERVER_AUTO_START_AUDIO;
                break;
            case 4:
                key = BACKUP_SERVER_AUTO_START_DOC;
                break;
            case 5:
                key = BACKUP_SERVER_AUTO_START_WEIXIN;
                break;
            case 6://文件管理
                key = BACKUP_SERVER_AUTO_START_FOLDER;
                break;
            case 7:
                key = BACKUP_SERVER_AUTO_START_WEIXIN_IMAGE;
                break;
            case 8:
                key = BACKUP_SERVER_AUTO_START_WEIXIN_VIDEO;
                break;
            case 9:
                key = BACKUP_SERVER_AUTO_START_WEIXIN_AUDIO;
                break;
            case 10:
                key = BACKUP_SERVER_AUTO_START_WEIXIN_OTHER;
                break;
        }
        if (!TextUtils.isEmpty(key)) {
            boolean isAutoStart;
            key = getSpKey(key);
            isAutoStart = getSP(context).getBoolean(key, false);
            return isAutoStart;
        }
        return false;
    }

    /**
     * The per-type setters below share keys with setBackupMonitorPath: video is type 1, audio 3,
     * documents 4, WeChat 5.
     */
    public static boolean setBackupVideoFolders(HashMap<String, String> map, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putStringSet(getSpKey(BACKUP_VIDEO_FOLDERS), convertMapToSet(map));
        return editor.commit();
    }

    public static boolean setBackupAudioFolders(HashMap<String, String> map, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putStringSet(getSpKey(BACKUP_AUDIO_FOLDERS), convertMapToSet(map));
        return editor.commit();
    }

    public static boolean setBackupDocFolders(HashMap<String, String> map, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putStringSet(getSpKey(BACKUP_DOC_FOLDERS), convertMapToSet(map));
        return editor.commit();
    }

    public static boolean setBackupWeChatFolders(HashMap<String, String> map, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putStringSet(getSpKey(BACKUP_WECHAT_FOLDERS), convertMapToSet(map));
        return editor.commit();
    }


    /**
     * Each folder getter returns a new map built from the stored set, and an empty map when the
     * key is absent.
     */
    public static HashMap<String, String> getBackupVideoFolders(Context context) {
        Set<String> tmp = getSP(context).getStringSet(getSpKey(BACKUP_VIDEO_FOLDERS), null);
        if (tmp != null) {
            return convertSetToMap(tmp);
        } else {
            return new HashMap<>(0);
        }
    }

    public static HashMap<String, String> getBackupAudioFolders(Context context) {
        Set<String> tmp = getSP(context).getStringSet(getSpKey(BACKUP_AUDIO_FOLDERS), null);
        if (tmp != null) {
            return convertSetToMap(tmp);
        } else {
            return new HashMap<>(0);
        }
    }


    public static HashMap<String, String> getBackupDocFolders(Context context) {
        Set<String> tmp = getSP(context).getStringSet(getSpKey(BACKUP_DOC_FOLDERS), null);
        if (tmp != null) {
            return convertSetToMap(tmp);
        } else {
            return new HashMap<>(0);
        }
    }

    /**
     * Same scoped key as monitor type 6.
     */
    public static boolean setBackupFileFolders(HashMap<String, String> map, Context context) {//文件管理
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putStringSet(getSpKey(BACKUP_FILE_FOLDERS), convertMapToSet(map));
        return editor.commit();
    }

    public static HashMap<String, String> getBackupFileFolders(Context context) {//文件管理
        Set<String> tmp = getSP(context).getStringSet(getSpKey(BACKUP_FILE_FOLDERS), null);
        if (tmp != null) {
            return convertSetToMap(tmp);
        } else {
            return new HashMap<>(0);
        }
    }

    /**
     * The last watched video URL and position are scoped per account; the URL getter defaults to
     * null.
     */
    public static boolean setVideoWatchUrl(String url, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(getSpKey(VIDEO_WATCH_URL), url);
        return editor.commit();
    }

    public static String getVideoWatchUrl(Context context) {
        return getSP(context).getString(getSpKey(VIDEO_WATCH_URL), null);
    }

    public static boolean setVideoWatchProgress(int progress, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putInt(getSpKey(VIDEO_WATCH_PROGRESS), progress);
        return editor.commit();
    }

    /**
     * Returns -1 when no position was saved for the current login.
     */
    public static int getVideoWatchProgress(Context context) {
        return getSP(context).getInt(getSpKey(VIDEO_WATCH_PROGRESS), -1);
    }

    /**
     * The Boolean is unboxed for putBoolean, so a null argument throws before anything is written.
     */
    public static boolean setFingerLock(Boolean isOpen, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(getSpKey(FINGER_LOCK), isOpen);
        return editor.commit();
    }

    /**
     * Both lock getters default to false for a login that never set them.
     */
    public static boolean getFingerLock(Context context) {
        return getSP(context).getBoolean(getSpKey(FINGER_LOCK), false);
    }

    public static boolean setGestureLock(Boolean isOpen, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(getSpKey(GESTURE_LOCK), isOpen);
        return editor.commit();
    }

    public static boolean getGestureLock(Context context) {
        return getSP(context).getBoolean(getSpKey(GESTURE_LOCK), false);
    }

    /**
     * The contact timestamp is stored without the account prefix.
     */
    public static Boolean setContactLastUpdateTime(long time, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putLong(CLASTUPDATETIME, time);
        return editor.commit();
    }

    /**
     * Until a time is stored, returns the current time, so a first reader sees the moment of the
     * call.
     */
    public static long getContactLastUpdateTime(Context context) {
        return getSP(context).getLong(CLASTUPDATETIME, System.currentTimeMillis());
    }

    /**
     * Stored under LAST_DEVICE_NAME without the account prefix; the getter defaults to an empty
     * string.
     */
    public static boolean setDeviceName(String name, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(LAST_DEVICE_NAME, name);
        return editor.commit();
    }

    public static String getDeviceName(Context context) {
        return getSP(context).getString(LAST_DEVICE_NAME, "");
    }

    /**
     * Clears settings for the current login prefix: both lock flags, the all-backup flag,
     * auto-start types 0 to 5, both mobile-data flags, and the album, video, audio, document and
     * WeChat folder sets, each written as an empty set. Types 6 to 10, the file-management folders
     * and the JSON folder lists keep their values, and each step commits separately.
     */
    public static void reset(Context context) {
        setFingerLock(false, context);
        setGestureLock(false, context);
        setAllAutoBackup(context, false);
        setAutoBackup(context, 0, false);
        setAutoBackup(context, 3, false);
        setAutoBackup(context, 4, false);
        setAutoBackup(context, 1, false);
        setAutoBackup(context, 5, false);
        setAutoBackup(context, 2, false);
        setMobileDataAllowed(false, context);
        setMobileDataAllowedForBackup(false, context);
        setBackupAlbumPaths(null, context);
        setBackupVideoFolders(null, context);
        setBackupAudioFolders(null, context);
        setBackupDocFolders(null, context);
        setBackupWeChatFolders(null, context);
    }

    /**
     * Default download path, stored without the account prefix; the getter defaults to an empty
     * string.
     */
    public static boolean setDownDefault(String path, Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(DOWNLOAD_DEFAULT_PATH, path);
        return editor.commit();
    }

    public static String getDownDefault(Context context) {
        return getSP(context).getString(DOWNLOAD_DEFAULT_PATH, "");
    }

    //数据管理-通讯录备份数量
    public static boolean setContactBackupNum(Context context, String num) {
        // Stored as a string under the per-account key.
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(getSpKey(CONTACT_BACKUP_NUM), num);
        return editor.commit();
    }

    /**
     * Returns "0" without reading the file while CommonData has no user configuration or user
     * info; otherwise returns the stored string, or an empty string if none.
     */
    public static String getContactBackupNum(Context context) {
        if (CommonData.userConfigsData == null) {
            return "0";
        }
        if (CommonData.userConfigsData.getUserInfo() == null) {
            return "0";
        }
        return getSP(context).getString(getSpKey(CONTACT_BACKUP_NUM), "");
    }


    /**
     * An empty set resets the type to a new empty set; otherwise the paths are merged into the
     * cached set, or, when none is cached, the caller's own set becomes the cache, so later
     * changes to it are seen here. The resulting set is serialized with fastjson and written under
     * the type-suffixed scoped key, or an empty string when parsing returns null.
     */
    public static boolean setBackupLocalFolders(Context context, int type, Set paths) {
        if (paths.size() == 0) {
            localPaths.put(type, new HashSet<String>());
        } else if (localPaths.get(type) != null) {
            Set set = localPaths.get(type);
            set.addAll(paths);
            localPaths.put(type, set);
        } else {
            localPaths.put(type, paths);
        }
        array = JSONArray.parseArray(JSON.toJSONString(localPaths.get(type)));
        SharedPreferences.Editor editor = getSP(context).edit();
        if (array != null) {
            editor.putString(getSpKey(BACKUP_LOCAL_FOLDERS) + type, array.toString());
        } else {
            editor.putString(getSpKey(BACKUP_LOCAL_FOLDERS) + type, "");
        }
        return editor.commit();
    }

    /**
     * Adds one path to the cached set for the type, creating the set if absent, then rewrites the
     * whole set as JSON and ignores the commit result. When nothing is cached for the type, the
     * set written holds only this path, whatever the file held before.
     */
    public static void addBackupLocalFolders(Context context, int type, String paths) {
        if (localPaths.get(type) != null) {
            localPaths.get(type).add(paths);
        } else {
            Set<String> strings = new HashSet<>();
            strings.add(paths);
            localPaths.put(type, strings);
        }
        array = JSONArray.parseArray(JSON.toJSONString(localPaths.get(type)));
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(getSpKey(BACKUP_LOCAL_FOLDERS) + type, array.toString());
        editor.commit();
    }

    /**
     * Loads the type's list from the file on first use and caches it; later calls return the
     * cached set without reading the file. The returned set is the cached object itself, so a
     * caller's changes to it show up in later reads and writes for that type.
     */
    public static Set getBackupLocalFolders(Context context, int type) {
        Set<String> strings;
        if (localPaths.get(type) == null) {
            array = JSONArray.parseArray(getSP(context).getString(getSpKey(BACKUP_LOCAL_FOLDERS) + type, ""));
            if (array != null && array.size() > 0) {
                List<String> urls = JSONObject.parseArray(array.toJSONString(), String.class);
                strings = new HashSet<>(urls);
            } else {
                strings = new HashSet<>();
            }
            localPaths.put(type, strings);
            return strings;
        } else {
            return localPaths.get(type);
        }
    }

    /**
     * An empty paths set returns false and changes nothing. Otherwise the paths are added to the
     * one shared upload set, and that whole set, with paths added for every type, is written as
     * JSON under the key for the given type.
     */
    public static boolean setUploadLocalFolders(Context context, Set paths, int type) {
        if (paths.size() == 0) {
            return false;
        } else if (uploadLocalPaths == null) {
            uploadLocalPaths = new HashSet<String>();
        }
        uploadLocalPaths.addAll(paths);
        uploadArray = JSONArray.parseArray(JSON.toJSONString(uploadLocalPaths));
        SharedPreferences.Editor editor = getSP(context).edit();
        if (uploadArray != null) {
            editor.putString(getSpKey(UPLOAD_LOCAL_FOLDERS) + type, uploadArray.toString());
        } else {
            editor.putString(getSpKey(UPLOAD_LOCAL_FOLDERS) + type, "");
        }
        return editor.commit();
    }

    /**
     * Null or empty strings are ignored; otherwise adds one path to the shared set and rewrites
     * the given type's key with the whole set, ignoring the commit result.
     */
    public static void addUploadLocalFolders(Context context, String paths, int type) {
        if (paths != null && paths.length() != 0) {
            if (uploadLocalPaths == null) {
                uploadLocalPaths = new HashSet<>();
            }
            uploadLocalPaths.add(paths);
            uploadArray = JSONArray.parseArray(JSON.toJSONString(uploadLocalPaths));
            SharedPreferences.Editor editor = getSP(context).edit();
            editor.putString(getSpKey(UPLOAD_LOCAL_FOLDERS) + type, uploadArray.toString());
            editor.commit();
        }
    }

    /**
     * Reloads from the file only while the shared set is empty; once it holds paths, they are
     * returned for any type without reading that type's key. The returned set is the live shared
     * set.
     */
    public static Set<String> getUploadLocalFolders(Context context, int type) {
        if (uploadLocalPaths == null || uploadLocalPaths.size() == 0) {
            uploadLocalPaths = new HashSet<>();
            uploadArray = JSONArray.parseArray(getSP(context).getString(getSpKey(UPLOAD_LOCAL_FOLDERS) + type, ""));
            Set<String> strings;
            if (uploadArray != null && uploadArray.size() > 0) {
                List<String> urls = JSONObject.parseArray(uploadArray.toJSONString(), String.class);
                strings = new HashSet<>(urls);
            } else {
                strings = new HashSet<>();
            }
            uploadLocalPaths.addAll(strings);
        }
        return uploadLocalPaths;
    }

    //存储-登录界面登录信息
    public static String getLoginIp(Context context) {
        // A null Context falls back to the application. This value is half of every getSpKey
        // prefix, so changing it switches all per-account settings.
        if (null == context) {
            context = BaseApplication.getThis();
        }
        return getSP(context).getString(LOGIN_IP_PATH, "");
    }

    /**
     * Writing a new IP changes the prefix used by every later getSpKey call.
     */
    public static boolean setLoginIp(Context context, String loginIp) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(LOGIN_IP_PATH, loginIp);
        return editor.commit();
    }

    public static String getLoginPort(Context context) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        return getSP(context).getString(LOGIN_PORT_PATH, "");
    }

    public static boolean setLoginPort(Context context, String port) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(LOGIN_PORT_PATH, port);
        return editor.commit();
    }


    /**
     * The other half of the getSpKey prefix; a new user name selects a different set of
     * per-account values.
     */
    public static String getLoginUserName(Context context) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        return getSP(context).getString(LOGIN_USER_NAME_PATH, "");
    }

    public static boolean setLoginUserName(Context context, String userName) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(LOGIN_USER_NAME_PATH, userName);
        return editor.commit();
    }

    /**
     * Stored and returned as given, without the account prefix; defaults to an empty string.
     */
    public static String getLoginPassword(Context context) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        return getSP(context).getString(LOGIN_PASSWORD_PATH, "");
    }

    public static boolean setLoginPassword(Context context, String password) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(LOGIN_PASSWORD_PATH, password);
        return editor.commit();
    }

    /**
     * Defaults to false when unset.
     */
    public static boolean getRememberLogin(Context context) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        return getSP(context).getBoolean(LOGIN_REMEMBER_LOGIN_PATH, false);
    }

    public static boolean setRememberLogin(Context context, boolean isRemember) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(LOGIN_REMEMBER_LOGIN_PATH, isRemember);
        return editor.commit();
    }

    /**
     * Defaults to false when unset; the null-Context fallback matches the other login accessors.
     */
    public static boolean getLoginCheckHttps(Context context) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        return getSP(context).getBoolean(LOGIN_HTTPS_CHECK_PATH, false);
    }

    public static boolean setLoginCheckHttps(Context context, boolean isCheck) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(LOGIN_HTTPS_CHECK_PATH, isCheck);
        return editor.commit();
    }


    /**
     * Unlike the other login flags, this one defaults to true when unset.
     */
    public static boolean getRememberIpAccount(Context context) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        return getSP(context).getBoolean(REMEMBER_IP_ACCOUNT, true);
    }

    public static boolean setRememberIpAccount(Context context, boolean isRemember) {
        if (null == context) {
            context = BaseApplication.getThis();
        }
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(REMEMBER_IP_ACCOUNT, isRemember);
        return editor.commit();
    }

    /**
     * Defaults to false when unset, and a null Context falls back to the application.
     */
    public static boolean getCheckIdentify(Context context) {
        if (null == context)
            context = BaseApplication.getThis();
        return getSP(context).getBoolean(CHECK_IDENTIFY, false);
    }

    public static boolean setCheckIdentify(Context context, boolean isCheck) {
        if (null == context)
            context = BaseApplication.getThis();
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(CHECK_IDENTIFY, isCheck);
        return editor.commit();
    }
}
