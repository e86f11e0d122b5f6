/*
 * Builds and sends the app's HTTP requests to the storage server. Each static method packs its
 * arguments into a small JSON object, wraps that text as a RequestBody, and passes it to an
 * endpoint on the service returned by RetrofitUtils.getApiUrl(). Most endpoints go through doWhat,
 * which is given a module string, an action string, CommonData.ver_n and a token, usually read
 * from Configurations.getUserToken. The resulting observable is composed with
 * RxHelper.observableIO2Main for the caller's screen and subscribed with the caller's MyObserver.
 * Nothing is returned, so every result or failure reaches the caller only through that observer.
 */
package com.renlalia.wanyoucloud.retrofit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.PermissionBean;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.components.RxActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.retrofit.Utils.RetrofitUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and only static methods, and each call builds its own body and subscription, so
 * nothing from one request carries into the next.
 */
public class RequestUtils {


    /**
     * Serializes a two-entry map with Gson, giving a body such as {"username":"a","password":"b"}
     * in HashMap order. Unlike the doWhat calls, it passes only the version and the body, with no
     * user token.
     */
    public static void login(Context context, MyObserver observable, String userName, String password) {

        Gson gson = new Gson();
        HashMap<String, String> pairArg = new HashMap<>();
        pairArg.put("username", userName);
        pairArg.put("password", password);
        String body = gson.toJson(pairArg);
        // The JSON text is labelled text/plain rather than application/json, and every method in
        // this class uses that same media type.
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), body);
        // getApiUrl() is looked up at call time rather than kept in this class, so a request made
        // after reset goes through whatever RetrofitUtils returns at that point.
        RetrofitUtils.getApiUrl()
                .login(CommonData.ver_n, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Sends the same request as the Context overload, but the third string goes under the key
     * token instead of password, giving {"username":...,"token":...}. Java picks this overload
     * whenever the first argument's static type is RxFragmentActivity, because it is more specific
     * than Context.
     */
    public static void login(RxFragmentActivity context, MyObserver observable, String userName, String password) {

        Gson gson = new Gson();
        HashMap<String, String> pairArg = new HashMap<>();
        pairArg.put("username", userName);
        pairArg.put("token", password);
        String body = gson.toJson(pairArg);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), body);
        RetrofitUtils.getApiUrl()
                .login(CommonData.ver_n, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Sends the old and new password to the user module's editPassword action with the stored
     * token. No local check compares the two values or tests them for emptiness before sending.
     */
    public static void editPassword(Context context, String oldpassword, String newpassword, MyObserver observable) {
        JsonObject object = new JsonObject();
        object.addProperty("oldPassword", oldpassword);
        object.addProperty("newPassword", newpassword);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("user", "editPassword", CommonData.ver_n, Configurations.getUserToken(context), requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Turns each file into an object that pairs its space id with its real path. For example, two
     * files give {"nodeList":[{"space":1,"nodePath":"/a"},{"space":1,"nodePath":"/b"}]}, and an
     * empty list gives {"nodeList":[]}.
     */
    public static void recyclerRecover(Context context, List<AbsFile> list, MyObserver observable) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (AbsFile file : list) {
                JSONObject object1 = new JSONObject();
                object1.put("space", file.getSpaceId());
                object1.put("nodePath", file.getRealPath());
                array.put(object1);
            }
            object.put("nodeList", array);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("recycle", "recover", CommonData.ver_n,
                Configurations.getUserToken(context), requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Sends only the real paths, as a flat string array under nodePaths, without the space ids
     * that recover includes.
     */
    public static void recyclerDelete(Context context, List<AbsFile> list, MyObserver observable) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (AbsFile file : list) {
                array.put(file.getRealPath());
            }
            object.put("nodePaths", array);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("recycle", "delete", CommonData.ver_n,
                Configurations.getUserToken(context), requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);

    }

    /**
     * Adds only files whose isCollect() is false, so items already collected are skipped. If every
     * file is already collected, the request still goes out with {"nodePaths":[]}.
     */
    public static void doFileCollected(Activity activity, MyObserver observable, List<AbsFile> list) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (AbsFile file : list) {
                if (!file.isCollect()) {
                    array.put(file.getRealPath());
                }
            }
            object.put("nodePaths", array);
        } catch (JSONException e) {
        }
        String strEntity = object.toString();
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), strEntity);
        RetrofitUtils.getApiUrl().doFileCollected(CommonData.ver_n, Configurations.getUserToken(activity), requestBody)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Mirrors doFileCollected: only files currently marked as collected are sent to the uncollect
     * endpoint. For example, three files of which one is collected send a one-path array.
     */
    public static void doFileUnCollected(Activity activity, MyObserver observable, List<AbsFile> list) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (AbsFile file : list) {
                if (file.isCollect()) {
                    array.put(file.getRealPath());
                }
            }
            object.put("nodePaths", array);
        } catch (JSONException e) {
        }
        String strEntity = object.toString();
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), strEntity);
        RetrofitUtils.getApiUrl().doFileUnCollected(CommonData.ver_n, Configurations.getUserToken(activity), requestBody)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Uses the token passed by the caller instead of reading it from Configurations, and this body
     * is built with Gson's JsonObject rather than org.json.
     */
    public static void getCollectedList(RxFragment context, String userToken, String value, int nodeType, int page, int pageSize, MyObserver observable) {
        JsonObject object = new JsonObject();
        object.addProperty("page", page);
        object.addProperty("pageSize", pageSize);
        object.addProperty("nodeType", nodeType);
        // TextUtils.isEmpty treats null and "" the same way, so both leave out keywords and give a
        // body like {"page":1,"pageSize":20,"nodeType":0}.
        if (!TextUtils.isEmpty(value)) {
            object.addProperty("keywords", value);
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().getCollectedList(CommonData.ver_n, userToken, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Along with downloadApk, the only request in this class that sends no body. It passes just
     * the version and the stored token.
     */
    public static void getUserConfigs(Activity activity,MyObserver observer){
        RetrofitUtils.getApiUrl().getUserConfigs(CommonData.ver_n,Configurations.getUserToken(activity))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * Asks the file module's actionLogs action about the one node path given, using the stored
     * token.
     */
    public static void getChangedList(RxActivity activity, MyObserver observable, String nodePath) {
        JsonObject object = new JsonObject();
        object.addProperty("nodePath", nodePath);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("file", "actionLogs", CommonData.ver_n,
                Configurations.getUserToken(activity), requestBody)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Sends an empty JSON object {} to the recent module's getList action with the token passed
     * in.
     */
    public static void getRecentList(RxFragment context, String userToken, String value, int nodeType, int page, int pageSize, MyObserver observable){
        JsonObject object = new JsonObject();
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("recent","getList", CommonData.ver_n, userToken, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * The unread argument is sent under the key type, next to page and pageSize, to the notice
     * module's getList action.
     */
    public static void getNoticeList(RxFragment context, String userToken, MyObserver observable, int unread, int page, int pageSize) {
        JsonObject object = new JsonObject();
        object.addProperty("type", unread);
        object.addProperty("page", page);
        object.addProperty("pageSize", pageSize);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("notice","getList", CommonData.ver_n, userToken, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Pages through the message module's getList action; the body holds only page and pageSize.
     */
    public static void getFileMessageList(RxFragment context, String userToken, MyObserver observable, int page, int pageSize) {
        JsonObject object = new JsonObject();
        object.addProperty("page", page);
        object.addProperty("pageSize", pageSize);

        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("message","getList", CommonData.ver_n, userToken, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Uses the same paging as getFileMessageList but narrows it to one userId and calls
     * getUserMessageList. This overload accepts any Context.
     */
    public static void getUserMessageList(Context context, String userToken,int userId,  int page, int pageSize, MyObserver observable) {
        JsonObject object = new JsonObject();
        object.addProperty("userId", userId);
        object.addProperty("page", page);
        object.addProperty("pageSize", pageSize);

        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("message","getUserMessageList", CommonData.ver_n, userToken, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Sends file names rather than full paths, plus a single parentPath taken from the first file,
     * so the body describes every file as sitting under that one parent. The path argument fills
     * the doWhat slot where other calls pass the user token.
     */
    public static void archive(Context context, List<AbsFile> list, int saveAsType, String path, MyObserver observable) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (AbsFile file : list) {
                array.put(file.getFileName());
            }
            object.put("fileNameList", array);
            // With an empty list, get(0) throws IndexOutOfBoundsException after fileNameList is
            // set. The catch prints it and the request still goes out as {"fileNameList":[]}, with
            // no parentPath or type.
            object.put("parentPath", list.get(0).getParentRealPath());
            object.put("type", saveAsType);
            // Writes the whole request body to the error log under the tag TAG.
            Log.e("TAG", "MSG:" + object.toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("file", "archive", CommonData.ver_n,
                path, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);

    }

    /**
     * Sends the archive's path, the target folder and extractType. As in archive, the path
     * argument takes the slot other calls use for the user token.
     */
    public static void extract(Context context, String filePath, String extractPath,int extractType, String path, MyObserver observable) {
        JSONObject object = new JSONObject();
        try {
            object.put("filePath", filePath);
            object.put("extractPath", extractPath);
            object.put("extractType", extractType);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("file", "extract", CommonData.ver_n,
                path, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }
    /**
     * Removes one entry by its numeric id through the file module's deleteDecompression action,
     * with path in the token slot.
     */
    public static void deleteDecompression(Context context, int id, String path, MyObserver observable) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("file", "deleteDecompression", CommonData.ver_n,
                path, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }
    /**
     * Pages through the file module's getDecompressionList action with page and pageSize, again
     * passing path in the token slot.
     */
    public static void getDecompressionList(Context context, int page,int pageSize, String path, MyObserver observable) {
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("pageSize", pageSize);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("file", "getDecompressionList", CommonData.ver_n,
                path, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }
    /**
     * Converts each string id to a number, so the server gets [3,5] rather than ["3","5"].
     */
    public static void deleteNotice(RxFragment context, String userToken, MyObserver observable, List<String> idList) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (String id : idList) {
                // A non-numeric id throws NumberFormatException, which the catch below prints. ids
                // is then never set, so for example ["3","x"] sends {}.
                array.put(Integer.valueOf(id));
            }
            object.put("ids", array);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        String strEntity = object.toString();
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), strEntity);
        RetrofitUtils.getApiUrl().doWhat("notice", "delete", CommonData.ver_n, userToken, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Unboxes each Integer into the userIds array for the message module's delete action.
     */
    public static void deleteFileMessage(RxFragment context, String userToken, MyObserver observable, List<Integer> userId) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Integer id : userId) {
                // A null element makes intValue throw NullPointerException, which is caught the
                // same way and leaves the body {}.
                array.put(id.intValue());
            }
            object.put("userIds", array);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        String strEntity = object.toString();
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), strEntity);
        RetrofitUtils.getApiUrl().doWhat("message", "delete", CommonData.ver_n, userToken, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Sends the notice id and the readAll flag as integers to the notice module's read action;
     * what each flag value means is not decided here.
     */
    public static void setNoticeRed(RxFragment context, String userToken, MyObserver observable, int id, int hasreaded_all) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("readAll", hasreaded_all);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("notice", "read", CommonData.ver_n, userToken, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Sends an empty body {} to the message module's clearUnread action. The overload below calls
     * the same action with a userId added.
     */
    public static void FileClearUnread(RxFragment context, String userToken, MyObserver observable){
        JsonObject object = new JsonObject();
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("message", "clearUnread", CommonData.ver_n, userToken, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Same action as the overload above, but the body carries one userId, such as {"userId":7}.
     */
    public static void FileClearUnread(RxFragment context, String userToken,int userId, MyObserver observable){
        JsonObject object = new JsonObject();
        object.addProperty("userId", userId);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("message", "clearUnread", CommonData.ver_n, userToken, requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Asks the permission module's getAcl action for one node path, using the stored token.
     */
    public static void getAcl(RxActivity context, MyObserver observable, String nodePath) {
        JsonObject object = new JsonObject();
        object.addProperty("nodePath", nodePath);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("permission", "getAcl", CommonData.ver_n,
                Configurations.getUserToken(context), requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);

    }

    /**
     * Each PermissionBean.DataBean becomes an object with type, name, applyTo and permission
     * inside permissionList. nodePath, applyToAll and owner sit beside it at the top level.
     */
    public static void setAcl(RxActivity context, MyObserver observable, String nodePath, int applyToAll,
                              String onwer, List<PermissionBean.DataBean> permission) {

        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (PermissionBean.DataBean permissionBean : permission) {
                JSONObject object1 = new JSONObject();
                object1.put("type", permissionBean.getType());
                object1.put("name", permissionBean.getName());
                object1.put("applyTo", permissionBean.getApplyTo());
                object1.put("permission", permissionBean.getPermission());
                array.put(object1);
            }
            object.put("nodePath", nodePath);
            object.put("applyToAll", applyToAll);
            // Android's org.json put removes the key when the value is null, so a null owner is
            // left out of the body instead of being written as null.
            object.put("owner", onwer);
            object.put("permissionList", array);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("permission", "setAcl", CommonData.ver_n,
                Configurations.getUserToken(context), requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);

    }

    /**
     * Passes path straight to the download endpoint, with no version, token or body. The observer
     * receives whatever that endpoint emits.
     */
    public static void downloadApk(RxActivity context, MyObserver observable, String path) {
        RetrofitUtils.getApiUrl().download(path)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Sends a single password field to the user module's editLanPassword action, using the stored
     * token.
     */
    public static void editLanPassword(Activity activity,String password,MyObserver observer){
        JSONObject object = new JSONObject();
        try {
            object.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("user", "editLanPassword", CommonData.ver_n,
                Configurations.getUserToken(activity), requestBody)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }
    /**
     * Sends a space number and a full path to the directory module's check action.
     */
    public static void check(Activity activity,int space,String fullPath,MyObserver observer){
        JSONObject object = new JSONObject();
        try {
            object.put("space",space);
            object.put("fullPath",fullPath);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("directory", "check", CommonData.ver_n,
                Configurations.getUserToken(activity), requestBody)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * Wraps the single path in a one-element array, so the body has the same nodePaths shape as
     * the list-based calls. A null file throws NullPointerException, which is caught, leaving the
     * body {}.
     */
    public static void getDetail(Activity activity,AbsFile file,MyObserver observer){
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            array.put(file.getRealPath());
            object.put("nodePaths",array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("node", "detail", CommonData.ver_n,
                Configurations.getUserToken(activity), requestBody)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * Sends the real paths of the given files to the recent module's delete action. An empty list
     * sends {"nodePaths":[]}.
     */
    public static void recentDeleted(Activity activity,List<AbsFile> files, MyObserver observer){
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (AbsFile file : files) {
                array.put(file.getRealPath());
            }
            object.put("nodePaths",array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("recent", "delete", CommonData.ver_n,
                Configurations.getUserToken(activity), requestBody)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }

    /**
     * Reads the token from Configurations and sends an empty {} to the deviceBaseinfo module's
     * getBaseInfo action.
     */
    public static void getDeviceInfo(Context context, String userToken, MyObserver observable) {
        JsonObject object = new JsonObject();
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("deviceBaseinfo","getBaseInfo", CommonData.ver_n, Configurations.getUserToken(context), requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Same form as getDeviceInfo, aimed at the getOtherInfo action.
     */
    public static void getDeviceOtherInfo(Context context, String userToken, MyObserver observable) {
        JsonObject object = new JsonObject();
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("deviceBaseinfo","getOtherInfo", CommonData.ver_n, Configurations.getUserToken(context), requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Sends the new file's name, its parent folder path and the type integer to the file module's
     * create action. No local check is made for an empty or duplicate name.
     */
    public static void createFile(Context context, String path,String name,int type, MyObserver observable) {
        JsonObject object = new JsonObject();
        object.addProperty("fileName", name);
        object.addProperty("parentPath", path);
        object.addProperty("type", type);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("file", "create", CommonData.ver_n, Configurations.getUserToken(context), requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Sends an empty body to the deviceBaseinfo module's getSpaceTotalUsed action with the stored
     * token.
     */
    public static void getSpaceTotalUsed(Context context, MyObserver observable){
        JSONObject object = new JSONObject();
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("deviceBaseinfo","getSpaceTotalUsed", CommonData.ver_n, Configurations.getUserToken(context), requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * Sends an empty body to the deviceBaseinfo module's check action with the stored token.
     */
    public static void checkNas(Activity activity,MyObserver observer){
        JSONObject object = new JSONObject();
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("deviceBaseinfo","check", CommonData.ver_n, Configurations.getUserToken(activity), requestBody)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observer);
    }
    /**
     * Sends the given pid to the directory module's stopSearch action. The pid has to come from an
     * earlier search response that the caller kept.
     */
    public static void closeSearchPid(Context context,int pid, MyObserver observer) {
        JSONObject object = new JSONObject();
        try {
            object.put("pid",pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), object.toString());
        RetrofitUtils.getApiUrl().doWhat("directory","stopSearch", CommonData.ver_n, Configurations.getUserToken(context), requestBody)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }
    /**
     * Only forwards to RetrofitUtils.reset(). This class keeps nothing itself, so there is no
     * state here to clear.
     */
    public static void reset(){
        RetrofitUtils.reset();
    }
}
