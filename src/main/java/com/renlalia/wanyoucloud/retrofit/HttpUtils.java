/*
 * Wraps OkHttpUtils calls to the cloud server and parses its JSON replies. The blocking post and
 * get return an OkHttp Response only for a 2xx status and null otherwise, and every synchronous
 * endpoint helper below is built on post. Most of those helpers build a JSON body, put ver and the
 * user token into a URL from CommonData, then walk the reply through code 200 and a nested result
 * field, falling back to a default value at the first missing or unexpected step. The async
 * helpers instead hand the body text or the error to a ResultCallBack.
 */
package com.renlalia.wanyoucloud.retrofit;

import android.text.TextUtils;
import android.util.Log;

import cn.fentelin.unetworking.transport.json.DoubleDefault0Adapter;
import cn.fentelin.unetworking.transport.json.IntegerDefault0Adapter;
import cn.fentelin.unetworking.transport.json.LongDefault0Adapter;
import cn.fentelin.unetworking.transport.model.bean.BaseBean;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.UserConfigsData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.util.DataTool_lenovo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.bean.CheckTitleListBean;
import com.renlalia.wanyoucloud.renlalia.bean.FileDetailTask;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.RenlaLiaLogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    public static final String TAG = "HttpUtils";

    /**
     * Returned by getGson whenever it is non-null; while it is null, getGson builds a new
     * configured Gson on each call.
     */
    public static Gson gson = null;

    /**
     * Sends message as a text/plain POST body and blocks until the reply arrives. Returns null for
     * an empty or null url, for an IOException (logged and written to RenlaLiaLogUtil), or for a
     * status outside 200-299. Only a successful Response reaches the caller, who then owns its
     * body.
     */
    public static Response post(String tag, String url, String message) {
        if (TextUtils.isEmpty(url)) return null;
        Response response = null;
        try {
            response = OkHttpUtils
                    .postString()
                    .tag(tag)
                    .url(url)
                    .mediaType(MediaType.parse("text/plain"))
                    .content(message)
                    .build()
                    .execute();
        } catch (IOException e) {
            Log.e(TAG, "error:" + e.getLocalizedMessage());
            RenlaLiaLogUtil.getInstance().writeData("请求失败_" + e.getLocalizedMessage());
        }
        // An unsuccessful response is closed here because it is about to be dropped, so its
        // connection is released.
        if (response != null && !response.isSuccessful()) response.close();
        if (response == null || !response.isSuccessful()) return null;
        return response;
    }

    /**
     * Non-blocking POST with the same text/plain body as post; OkHttpUtils delivers either the
     * body string to onSucess or the exception text plus request id to onError. Unlike the put,
     * delete and get variants, errors are not logged here.
     */
    public static void asyncPost(String tag, String url, String message, final ResultCallBack callBack) {
        OkHttpUtils
                .postString()
                .tag(tag)
                .url(url)
                .mediaType(MediaType.parse("text/plain"))
                .content(message)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A null exception becomes an empty message, so the callback never
                        // receives null text.
                        String info = e != null ? e.getLocalizedMessage() : "";
                        if (callBack != null) callBack.onError(info, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (callBack != null) callBack.onSucess(response);
                    }
                });
    }

    /**
     * Asynchronous PUT whose body is sent as application/json, unlike post and asyncPost; errors
     * go to RenlaLiaLogUtil before the callback and to logcat after it.
     */
    public static void asyncPut(String tag, String url, String message, final ResultCallBack callBack) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), message);
        OkHttpUtils
                .put()
                .tag(tag)
                .url(url)
                .requestBody(requestBody)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String info = e != null ? e.getLocalizedMessage() : "";
                        RenlaLiaLogUtil.getInstance().writeData("error_" + info + ":id_" + id);
                        if (callBack != null) callBack.onError(info, id);
                        Log.e(TAG, "onError:" + info + "_" + id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (callBack != null) callBack.onSucess(response);
                    }
                });
    }

    /**
     * Same flow as asyncPut, but as a DELETE request carrying the JSON body.
     */
    public static void asyncDeleted(String tag, String url, String message, final ResultCallBack callBack) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), message);
        OkHttpUtils
                .delete()
                .tag(tag)
                .url(url)
                .requestBody(requestBody)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String info = e != null ? e.getLocalizedMessage() : "";
                        RenlaLiaLogUtil.getInstance().writeData("error_" + info + ":id_" + id);
                        if (callBack != null) callBack.onError(info, id);
                        Log.e(TAG, "onError:" + info + "_" + id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (callBack != null) callBack.onSucess(response);
                    }
                });
    }


    /**
     * Blocking GET with the same null-on-failure contract as post. The message argument is not
     * sent, and an IOException is swallowed without logging, which yields null.
     */
    public static Response get(String tag, String url, String message) {
        if (TextUtils.isEmpty(url)) return null;
        Response response = null;
        try {
            response = OkHttpUtils
                    .get()
                    .tag(tag)
                    .url(url)
                    .build()
                    .execute();
        } catch (IOException e) {
        }
        if (response != null && !response.isSuccessful()) response.close();
        if (response == null || !response.isSuccessful()) return null;
        return response;
    }

    /**
     * Asynchronous GET that reports through ResultCallBack, logging errors the same way as
     * asyncPut.
     */
    public static void asyncGet(String tag, String url, final ResultCallBack callBack) {
        OkHttpUtils
                .get()
                .tag(tag)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String info = e != null ? e.getLocalizedMessage() : "";
                        RenlaLiaLogUtil.getInstance().writeData("error_" + info + ":id_" + id);
                        if (callBack != null) callBack.onError(info, id);
                        Log.e(TAG, "onError:" + info + "_" + id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (callBack != null) callBack.onSucess(response);
                    }
                });
    }

    /**
     * Asks directory/getSize for the size of fullPath. Returns 0 when the request fails, the code
     * is not 200, data.result is not 1, size is missing, or parsing throws. For example, a reply
     * of {code:200,data:{result:1,size:2048}} yields 2048, while the same reply with result 0
     * yields 0.
     */
    public static long getFileSize(String path) {
        JsonObject messageStr = new JsonObject();
        messageStr.addProperty("fullPath", path);
        String url = CommonData.getServerAddress() + "?controller=directory&operate=getSize&ver=" + CommonData.ver_n+ "&token=" + CommonData.getUserToken(BaseApplication.getThis());
        long size = 0L;
        try {
            Response response = HttpUtils.post("tag", url, messageStr.toString());
            if (response == null) return size;
            String result = response.body().string();
            Log.e(TAG, "messag:" + result);
            if (TextUtils.isEmpty(result)) return size;
            JSONObject jsonObject = new JSONObject(result);
            // isNull is also true for an absent key, so a missing field ends here instead of
            // throwing in getInt.
            if (jsonObject.isNull("code")) return size;
            int code = jsonObject.getInt("code");
            if (code != 200) return size;

            if (jsonObject.isNull("data")) return size;
            JSONObject data = jsonObject.getJSONObject("data");
            if (data.isNull("result")) return size;
            int resuleCode = data.getInt("result");
            if (resuleCode != 1) return size;
            if (data.isNull("size")) return size;
            size = data.getLong("size");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Posts filePath to file/noticePatchCancel and logs the reply body; unlike most helpers here,
     * it takes the token from Configurations rather than CommonData.
     */
    public static boolean noticePatchCancel(String path) {
        JSONObject messageObject = new JSONObject();
        try {
            messageObject.put("filePath", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = CommonData.getServerAddress() + "?controller=file&operate=noticePatchCancel&ver=" + CommonData.ver_n + "&token=" + Configurations.getUserToken(BaseApplication.getThis());
        boolean isSuccess = false;
        try {
            Response response = HttpUtils.post("TAG", url, messageObject.toString());

            String result = response.body().string();
            Log.e(TAG, "deleteSlice result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Sends each file name, with the shared parentPath and space, to directory/checkTitleList. The
     * URL is built from getServerUrlPort plus commonUrlPart1 instead of getServerAddress, and the
     * token comes from Configurations. Returns true only when at least one returned entry has
     * isRename equal to 1, and false on any failure, empty reply or empty list.
     */
    public static boolean checkList(List<AbsFile> absFiles, int space, String parentPath) {
        JSONObject messageObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (AbsFile absFile : absFiles) {
                JSONObject errObject = new JSONObject();
                // Files with an empty name are left out: for names a, "", b the array holds two
                // entries, which differ only in title.
                if (!TextUtils.isEmpty(absFile.getFileName())) {
                    errObject.put("parentPath", parentPath);
                    errObject.put("space", space);
                    errObject.put("title", absFile.getFileName());
                    jsonArray.put(errObject);
                }
            }
            messageObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "message:" + messageObject);
        String url = CommonData.getServerUrlPort() + CommonData.commonUrlPart1 + "?controller=directory&operate=checkTitleList&ver=" + CommonData.ver_n + "&token=" + Configurations.getUserToken(BaseApplication.getThis());
        try {
            Response response = HttpUtils.post("TAG", url, messageObject.toString());

            // When post returns null, dereferencing it here throws, and the catch below turns that
            // into a false result.
            String result = response.body().string();
            Log.e(TAG, "result:" + result);
            if (TextUtils.isEmpty(result)) return false;
            Gson gson = new Gson();
            CheckTitleListBean bean = gson.fromJson(result, CheckTitleListBean.class);
            if (bean == null) return false;
            if (bean.getCode() != 200) return false;
            if (bean.getData() == null) return false;
            if (bean.getData().getResult() != 1) return false;
            List<CheckTitleListBean.FileInfo> infoList = bean.getData().getList();
            if (infoList == null) return false;
            if (infoList.size() == 0) return false;
            // The first entry flagged 1 ends the scan; with flags 0, 1, 0 the method returns true
            // at the second entry.
            for (CheckTitleListBean.FileInfo fileInfo : infoList) {
                if (fileInfo.getIsRename()  == 1) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts the given nodes to recycle/archive as nodeList, each with its space id and real path.
     * Returns the integer data.result when DataTool_lenovo.checkResCode accepts the top-level
     * code, and 0 otherwise. A reply without data.result makes getAsInt fail inside the try, so it
     * also yields 0, as do I/O and JSON errors.
     */
    public static int deleteFile(List<AbsFile> files) {
        int result = 0;
        JSONObject message = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (AbsFile file : files) {
                JSONObject temp = new JSONObject();
                temp.put("space", file.getSpaceId());
                temp.put("nodePath", file.getRealPath());
                jsonArray.put(temp);
            }
            message.put("nodeList", jsonArray);
            Log.e(TAG, "传递参数: " + message);
            String url = CommonData.getServerAddress() + "?controller=recycle&operate=archive&ver=" + CommonData.ver_n + "&token=" + CommonData.getUserToken(BaseApplication.getThis());
            Response response = HttpUtils.post("delete", url, message.toString());
            if (response == null) return result;
            String responseString = response.body().string();
            Log.e(TAG, "result: " + responseString);
            Gson gson = new Gson();
            BaseBean bean = gson.fromJson(responseString, BaseBean.class);
            if (bean == null) return result;
            if (bean.getData() == null) return result;
            if (DataTool_lenovo.checkResCode(bean.getCode())) {
                result = bean.getData().get("result").getAsInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares the client API version with the list the server returns for the given api URL,
     * posting an empty JSON object as the body. Returns "-3" when the request, body read, code,
     * data or list is missing, empty or not 200. Returns "0" when the list contains
     * CommonData.COMMON_API_VERSION. Otherwise it compares COMMON_API_VERSION_NUM with the last
     * list entry and returns "-1" if the client number is greater and "-2" if it is not.
     */
    public static String checkApi(String api) {
        String result = "-3";

        Log.e(TAG, "url:" + api);
        JsonObject jsonObject = new JsonObject();
        Response response = HttpUtils.post("checkApi", api, jsonObject.toString());
        if (response == null) return result;
        String res = "";
        try {
            res = response.body().string();
            Log.e(TAG, "checkApi:" + res);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        if (TextUtils.isEmpty(res)) return result;
        // A body that is not valid JSON makes fromJson throw JsonSyntaxException, which is not
        // caught here and reaches the caller.
        BaseBean bean = getGson().fromJson(res, BaseBean.class);
        if (bean == null) return result;
        if (bean.getCode() != 200) return result;
        JsonObject data = bean.getData();
        if (data == null) return result;
        if (!data.has("list")) return result;
        JsonArray list = data.get("list").getAsJsonArray();
        if (list == null || list.size() == 0) return result;

        boolean hasFound = false;
        // The loop does not stop at a match, so only whether the version appears anywhere matters,
        // not its position.
        for (int i = 0; i < list.size(); i++) {
            Log.e(TAG, list.get(i) + ":" + CommonData.COMMON_API_VERSION);
            if (CommonData.COMMON_API_VERSION.equals(list.get(i).getAsString())) hasFound = true;
        }
        result = "0";
        if (!hasFound) {
            // latest server version, without its leading letter
            String port = list.get(list.size() - 1).getAsString().substring(1);
            if (CommonData.COMMON_API_VERSION_NUM > Integer.valueOf(port)) {
                result = "-1";
            } else {
                result = "-2";
            }
        }
        return result;
    }

    /**
     * Signs in by posting username and password to the caller-given api URL. Returns the token
     * when data.result is 1, the string "24" when data.result is 24, and an empty string for every
     * other result or failure, so callers tell the three cases apart by content.
     */
    public static String getLoginToken(String name, String password, String api) {
        String result = "";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", name);
        jsonObject.addProperty("password", password);
        Log.e(TAG, "url:" + api);
        Response response = HttpUtils.post("getLoginToken", api, jsonObject.toString());
        if (response == null) return result;
        String res = "";
        try {
            res = response.body().string();
            Log.e(TAG, "getLoginToken: response received");
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        if (TextUtils.isEmpty(res)) return result;
        Gson gson = new Gson();
        BaseBean bean = gson.fromJson(res, BaseBean.class);
        if (bean == null) return result;
        if (bean.getCode() != 200) return result;
        JsonObject data = bean.getData();
        if (data == null) return result;
        if (!data.has("result")) return result;
        int resultData = data.get("result").getAsInt();
        // This check comes before the success test so that result 24 is passed back on its own
        // instead of being folded into the empty failure value.
        if (resultData == 24) {
            return "24";
        }
        if (resultData != 1) return result;
        if (!data.has("token")) return result;
        result = data.get("token").getAsString();
        return result;
    }

    /**
     * Posts an empty JSON body to user/getConfigs and maps the whole data object onto
     * UserConfigsData through getGson. Returns null when the request fails, the body is empty, the
     * code is not 200 or data is absent.
     */
    public static UserConfigsData getUserConfigs() {
        UserConfigsData data = null;
        JsonObject jsonObject = new JsonObject();
        String url = CommonData.getServerAddress() + "?controller=user&operate=getConfigs&ver=" + CommonData.ver_n + "&token=" + CommonData.getUserToken(BaseApplication.getThis());
        // The logged URL leaves out the token that the real URL carries.
        Log.e("TAG", CommonData.getServerAddress() + "?controller=user&operate=getConfigs&ver=" + CommonData.ver_n);
        Response response = HttpUtils.post("getUserConfigs", url, jsonObject.toString());
        if (response == null) return data;
        String res = "";
        try {
            res = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return data;
        }
        if (TextUtils.isEmpty(res)) return data;


        BaseBean bean = getGson().fromJson(res, BaseBean.class);
        if (bean == null) return data;
        if (bean.getCode() != 200) return data;
        JsonObject jdata = bean.getData();
        if (jdata == null) return data;


        data = getGson().fromJson(jdata, UserConfigsData.class);
        return data;
    }

    /**
     * Requests node/getDetailTask for one nodePath, wrapped in a one-element nodePaths array, on
     * deviceId. The reply is unwrapped twice: the outer BaseBean needs code 200 and a data object,
     * which is then read as a FileDetailTask whose own result must be 1 before its inner data is
     * returned. Every other outcome returns null.
     */
    public static FileDetailTask.DataBean getDetailTask(String nodePath, String deviceId) {
        FileDetailTask.DataBean data = null;
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(nodePath);
        try {
            jsonObject.put("nodePaths", jsonArray);
            jsonObject.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "message:" + jsonObject.toString());
        String url = CommonData.getServerAddress() + "?controller=node&operate=getDetailTask&ver=" + CommonData.ver_n + "&token=" + CommonData.getUserToken(BaseApplication.getThis());
        Response response = HttpUtils.post("getDetailTask", url, jsonObject.toString());
        if (response == null) return data;
        String res = "";
        try {
            res = response.body().string();
            Log.e(TAG, "res:" + res);
        } catch (IOException e) {
            e.printStackTrace();
            return data;
        }
        if (TextUtils.isEmpty(res)) return data;


        BaseBean bean = getGson().fromJson(res, BaseBean.class);
        if (bean == null) return data;
        if (bean.getCode() != 200) return data;
        JsonObject jdata = bean.getData();
        if (jdata == null) return data;


        FileDetailTask task = getGson().fromJson(jdata, FileDetailTask.class);
        if (task == null) return data;
        if (task.getResult() != 1) return data;
        data = task.getData();
        return data;
    }

    /**
     * Same request and two-level unwrapping as getDetailTask, but it targets node/getDetail, adds
     * pid to the body, and reuses the getDetailTask request tag.
     */
    public static FileDetailTask.DataBean getFileDetail(String nodePath, String deviceId, int pid) {
        FileDetailTask.DataBean data = null;
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(nodePath);
        try {
            jsonObject.put("nodePaths", jsonArray);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "message:" + jsonObject.toString());
        String url = CommonData.getServerAddress() + "?controller=node&operate=getDetail&ver=" + CommonData.ver_n + "&token=" + CommonData.getUserToken(BaseApplication.getThis());
        Response response = HttpUtils.post("getDetailTask", url, jsonObject.toString());
        if (response == null) return data;
        String res = "";
        try {
            res = response.body().string();
            Log.e(TAG, "res:" + res);
        } catch (IOException e) {
            e.printStackTrace();
            return data;
        }
        if (TextUtils.isEmpty(res)) return data;


        BaseBean bean = getGson().fromJson(res, BaseBean.class);
        if (bean == null) return data;
        if (bean.getCode() != 200) return data;
        JsonObject jdata = bean.getData();
        if (jdata == null) return data;


        FileDetailTask task = getGson().fromJson(jdata, FileDetailTask.class);
        if (task == null) return data;
        if (task.getResult() != 1) return data;
        data = task.getData();
        return data;
    }

    /**
     * Returns the static gson when it is set; otherwise builds a Gson with adapters registered for
     * boxed and primitive int, double and long, so each of these number types is covered whether a
     * bean declares it as a primitive or a wrapper.
     */
    public static Gson getGson() {
        if (gson != null) return gson;
        return new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                .create();
    }

}
