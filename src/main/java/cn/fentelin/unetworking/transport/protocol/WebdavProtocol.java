/*
 * Connects the app to a WebDAV server and to a JSON HTTP API on the same service, for browsing,
 * file management and transfers. WebDAV work (rename, move, copy, folder creation, listing, patch
 * uploads, downloads and the raw reader and writer) runs on the single client built in the
 * constructor, addressed by node paths. API calls post JSON as text/plain to
 * CommonData.getServerAddress() with a controller, operate, version and token query, and take real
 * paths. Uploads follow a fixed order: getPatchSize2 gives the resume offset, the bytes go to a
 * ".patchfile" sibling, then noticePatchSuccess finishes the file. Folder transfers turn a task
 * into a queue of entries and feed them one at a time to the per-entry methods, while most API
 * methods overwrite the inherited baseBean field and share the static Gson.
 */
package cn.fentelin.unetworking.transport.protocol;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.fentelin.unetworking.transport.data.AccountInfo;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.json.DoubleDefault0Adapter;
import cn.fentelin.unetworking.transport.json.IntegerDefault0Adapter;
import cn.fentelin.unetworking.transport.json.LongDefault0Adapter;
import cn.fentelin.unetworking.transport.model.adapters.WebdavFileAdapter;
import cn.fentelin.unetworking.transport.model.bean.BaseBean;
import cn.fentelin.unetworking.transport.model.bean.CollectListData;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.FileListData;
import cn.fentelin.unetworking.transport.model.bean.FileTitleBean;
import cn.fentelin.unetworking.transport.model.bean.PatchFileBean;
import cn.fentelin.unetworking.transport.model.bean.SearchBean;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.reader.BytesReader;
import cn.fentelin.unetworking.transport.model.reader.WebdavBytesReader;
import cn.fentelin.unetworking.transport.model.server.AbsServer;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.CommonProtocolServer;
import cn.fentelin.unetworking.transport.model.writer.BytesWriter;
import cn.fentelin.unetworking.transport.model.writer.WebdavBytesWriter;
import cn.fentelin.unetworking.transport.model.writer.util.TestRequestEntity;
import cn.fentelin.unetworking.transport.transmit.AbsTask;
import cn.fentelin.unetworking.transport.util.DataTool_lenovo;
import cn.fentelin.unetworking.transport.util.SmartPathUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.OwnCloudClientFactory;
import com.brivivel.android.lib.common.OwnCloudClientManagerFactory;
import com.brivivel.android.lib.common.authentication.OwnCloudCredentialsFactory;
import com.brivivel.android.lib.common.http.methods.nonwebdav.GetMethod;
import com.brivivel.android.lib.common.http.methods.webdav.PutMethod;
import com.brivivel.android.lib.common.network.OnDatatransferProgressListener;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.resources.files.CopyRemoteFileOperation;
import com.brivivel.android.lib.resources.files.CreateRemoteFolderOperation;
import com.brivivel.android.lib.resources.files.DownloadRemoteFileOperation;
import com.brivivel.android.lib.resources.files.ExistenceCheckRemoteOperation;
import com.brivivel.android.lib.resources.files.MoveRemoteFileOperation;
import com.brivivel.android.lib.resources.files.PatchUploadRemoteFileOperation;
import com.brivivel.android.lib.resources.files.ReadRemoteFolderOperation;
import com.brivivel.android.lib.resources.files.RemoteFile;
import com.brivivel.android.lib.resources.files.RenameRemoteFileOperation;
import com.brivivel.android.lib.resources.files.UploadRemoteFileOperation2;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jcifs.util.Base64;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webdav 服务器访问协议
 *
 */
public class WebdavProtocol extends IProtocol {

    /**
     * Default WebDAV port
     */
    public static final int DEFAULT_PORT = 80;
    private final String TAG = "WEBDAV";
    /**
     * Together with Read_timed_out_retry, this limits polling after an upload read timeout to 30
     * checks 5000 ms apart, about 150 seconds. Each timed-out upload counts down its own copy of
     * this budget, so writers opened from this instance do not share it.
     */
    private long Read_timed_out = 5000;    //ms
    private int Read_timed_out_retry = 30;
    /**
     * Static, so one instance serves every protocol object of this class; the constructor and
     * getGson create it once, with the default-0 number adapters.
     */
    private static Gson gson;

     /**
      * The single WebDAV client, built by createClient in the constructor with the account's
      * credentials. Every WebDAV operation here and the reader and writer from openFileInputStream
      * and openFileOutputStream run on it, and the prepare methods hand it out as the transfer
      * context.
      */
     OwnCloudClient mClient;

    /**
     * Sets up both channels: the OkHttp client shared through OkHttpUtils for the API calls, the
     * shared Gson, and the WebDAV client. Credentials are read once here, so a later change to the
     * account only reaches a newly built protocol object.
     */
    public WebdavProtocol(Context context, AbsRemoteServer server){
        super(context,server);
        clientLenovo = OkHttpUtils.getInstance().getOkHttpClient();
        gson = getGson();
        mClient = createClient();
    }

    /**
     * Builds a client for the server's display address. mServer must be a CommonProtocolServer, or
     * the cast throws ClassCastException. An anonymous account gets null credentials; any other
     * gets HTTP Basic credentials from its user and password. The user agent is set on the manager
     * factory's static setter before the client is created.
     */
    public OwnCloudClient createClient() {
        OwnCloudClientManagerFactory.setUserAgent("RENLALIA_CLOUD");

        OwnCloudClient client = null;
        CommonProtocolServer s = (CommonProtocolServer) mServer;
        AccountInfo accountInfo = s.getAccountInfo();

        client = OwnCloudClientFactory.createOwnCloudClient(Uri.parse(s.getDisplayAddress()), appContext, true);
        if (accountInfo.isAnonymous()) {
            client.setCredentials(null);
        } else {
            client.setCredentials(OwnCloudCredentialsFactory.newBasicCredentials(accountInfo.getUser(), accountInfo.getPassword()));
        }

        return client;
    }

    /**
     * Same construction as createClient, but the credentials come from the given account rather
     * than the server's, no user agent is set, and the client is returned without being stored in
     * mClient.
     */
    private OwnCloudClient createTempClient(AccountInfo accountInfo){
        OwnCloudClient client = null;
        CommonProtocolServer s = (CommonProtocolServer) mServer;
        client = OwnCloudClientFactory.createOwnCloudClient(Uri.parse(s.getDisplayAddress()), appContext, true);
        if (accountInfo.isAnonymous()) {
            client.setCredentials(null);
        } else {
            client.setCredentials(OwnCloudCredentialsFactory.newBasicCredentials(accountInfo.getUser(), accountInfo.getPassword()));
        }
        return client;
    }

    public SmartPath getRootDir() {
        return new SmartPath();
    }

    /**
     * Treats a successful existence check of the root path "" as a good login and returns 1; any
     * failed check returns 0.
     */
    public int login() throws IOException {
        ExistenceCheckRemoteOperation existenceCheckRemoteOperation = new ExistenceCheckRemoteOperation("", false, false);
        RemoteOperationResult result = existenceCheckRemoteOperation.execute(mClient);
        if (!result.isSuccess())
            return 0;
        return 1;
    }

    /**
     * Sends no request; anonymous access is reported as working with 1.
     */
    public int loginAnonymous() throws IOException {
        return 1;
    }

    /**
     * Same check as login() but against path p, so a login can be tested against a folder the
     * account must be able to reach.
     */
    @Override
    public int login(String p) throws IOException {
        ExistenceCheckRemoteOperation existenceCheckRemoteOperation = new ExistenceCheckRemoteOperation(p, false, false);
        RemoteOperationResult result = existenceCheckRemoteOperation.execute(mClient);
        if (!result.isSuccess())
            return 0;
        return 1;
    }


    /**
     * Keeps no session to close; sends nothing and returns 0.
     */
    public int logout() throws IOException {
        return 0;
    }

    /**
     * Renames in place: the library gets the old name, the node path and the new name. Folders get
     * a trailing separator on their node path and the folder flag set. Returns 1 on success and 0
     * on any failure, FORBIDDEN included.
     */
    @Override
    public int renameTo(AbsFile oldName, String newName) throws IOException {
        boolean folder = oldName.isDirectory();

        String fileName = oldName.getFileName();
        String path = oldName.getFullPath().nodePath();

        if (folder)
            path = path + File.separator;

        RenameRemoteFileOperation renameRemoteFileOperation = new RenameRemoteFileOperation(fileName, path, newName,folder);
        RemoteOperationResult remoteOperationResult = renameRemoteFileOperation.execute(mClient);

        if(remoteOperationResult.isSuccess())
        {
            return 1;
        }

        if(remoteOperationResult.getCode() == RemoteOperationResult.ResultCode.FORBIDDEN)
        {
        }

        return 0;


    }

    /**
     * Deleting moves the entry into CommonData.recycleDir under its own name, with overwrite on,
     * instead of removing it. Folders get a trailing separator on both paths. Success is either a
     * successful result or any HTTP code from 200 to 299.
     */
    @Override
    public int delete(AbsFile file) throws IOException {

        Boolean isfile = file.isFile();
        String currentNodePath = file.getFullPath().nodePath();
        String deleteNodePath = CommonData.recycleDir.appendPath(file.getFileName());

        if(!isfile){
            currentNodePath = currentNodePath + File.separator;
            deleteNodePath = deleteNodePath + File.separator;
        }

        MoveRemoteFileOperation moveOperation = new MoveRemoteFileOperation(currentNodePath, deleteNodePath, true);
        RemoteOperationResult remoteOperationResult = moveOperation.execute(mClient);

        if (remoteOperationResult.isSuccess() || (remoteOperationResult.getHttpCode() >=200 && remoteOperationResult.getHttpCode()<300)) {
            return 1;
        }


        return 0;
    }

    /**
     * Moves the entry under desPath with overwrite on. Returns 1 on success, 2 on FORBIDDEN and 0
     * for any other failure.
     */
    @Override
    public int moveTo(AbsFile from, SmartPath desPath) throws IOException {
        String srcPath = from.getFullPath().nodePath();
        String desp = from.getFileName();
        String newName = desp;
        // When CommonData.isCover is 1, checkTitle asks the server for a free name in the
        // destination, looked up by the destination's real path and CommonData.currentDesSpace;
        // otherwise the source name is kept.
        if(CommonData.isCover == 1){
            newName = checkTitle(desPath.realPath(), CommonData.currentDesSpace,desp);
        }
        String destPath = desPath.appendPath(newName);
        if(from.isDirectory()){
            srcPath = srcPath + File.separator;
            destPath = destPath + File.separator;
        }
        MoveRemoteFileOperation moveOperation = new MoveRemoteFileOperation(srcPath, destPath, true);
        RemoteOperationResult remoteOperationResult = moveOperation.execute(mClient);
        if (remoteOperationResult.isSuccess()) {
            return 1;
        }

        if (remoteOperationResult.getCode() == RemoteOperationResult.ResultCode.FORBIDDEN) {
            return 2;
        }

        return 0;
    }

    /**
     * A new task always sends the move, which overwrites a target of the same name. Otherwise
     * getFileSize returns 0 both for a missing target and for a failed lookup, so in either case
     * the move is sent.
     */
    @Override
    public int moveToWithOut(AbsTask t) throws IOException {
        String source = t.getSrcFolder().appendPath(t.getFileName());
        String dest = t.getDesFolder().appendPath(t.getDestFileName());
        if (t.isDir()) {
            source = source + File.separator;
            dest = dest + File.separator;
        }
        long remoteSize = getFileSize(t.getDesFolder().appendRealPath(t.getDestFileName()));
        // Skips the move and returns 1 when a resumed task's destination already holds at least
        // the task's size, e.g. fileSize 100 and remote size 100. A task of size 0 never takes
        // this shortcut.
        if(remoteSize >= t.getFileSize() && t.getFileSize() > 0 && !t.isNewTask()){
            return 1;
        }

        // Example: a resumed task with remote size 40 and fileSize 100 fails both tests and falls
        // to the wait below instead of moving again.
        if(remoteSize == 0 || t.isNewTask()){
            MoveRemoteFileOperation moveOperation = new MoveRemoteFileOperation(source, dest,true);
            RemoteOperationResult remoteOperationResult = moveOperation.execute(mClient);
            // The move counts as done on a successful result or any 2xx HTTP code; a FORBIDDEN
            // result returns 0 like any other failure.
            if (remoteOperationResult.isSuccess() || (remoteOperationResult.getHttpCode() >=200 && remoteOperationResult.getHttpCode()<300)) {
                return 1;
            }
            if (remoteOperationResult.getCode() == RemoteOperationResult.ResultCode.FORBIDDEN) {
            }
            return 0;
        }else{
            //复制完成调，保证完成复制成功后才完成，否则一个线程结束，可能就是总的任务还没结束
            int i=0;
            // Polls once a second, up to 30000 times (about 8.3 hours), until progress recorded on
            // the task reaches its size, then returns 1. An interrupt is logged and the wait goes
            // on; running out of polls returns 3.
            while(i<30000){
                try {
                    if(t.getFileSize() <= t.getTotalTransmittedSize()){
                        return 1;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        return 3;
    }

    /**
     * Copy counterpart of moveToWithOut. A task whose status is already 7 returns 7 at once,
     * without any request.
     */
    @Override
    public int copyToWithOut(AbsTask t) throws IOException {
        if (t.getStatus() == 7) {
            return 7;
        }
        long remoteSize = getFileSize(t.getDesFolder().appendRealPath(t.getDestFileName()));
        // Same shortcut as moveToWithOut, tested before the paths are built; a task of size 0 is
        // excluded here too.
        if(remoteSize >= t.getFileSize() && t.getFileSize() != 0 && !t.isNewTask()){
            return 1;
        }
        String source = t.getSrcFolder().appendPath(t.getFileName());
        String dest = t.getDesFolder().appendPath(t.getDestFileName());
        if (t.isDir()) {
            source = source + File.separator;
            dest = dest + File.separator;
        }
        if(remoteSize == 0 || t.isNewTask()){
            CopyRemoteFileOperation copyOperation = new CopyRemoteFileOperation(source, dest, true);
            RemoteOperationResult remoteOperationResult = copyOperation.execute(mClient);
            // Unlike the move variants, only a successful result or HTTP 200 exactly counts, so
            // another 2xx code such as 201 returns 0.
            if (remoteOperationResult.isSuccess() || remoteOperationResult.getHttpCode() == 200) {
                return 1;
            }
            if (remoteOperationResult.getCode() == RemoteOperationResult.ResultCode.FORBIDDEN) {
            }
            return 0;
        }else{
            //复制完成调，保证完成复制成功后才完成，否则一个线程结束，可能就是总的任务还没结束
            int i=0;
            // Same wait as moveToWithOut: up to 30000 one-second polls on the task's progress,
            // then 3.
            while(i<30000){
                try {
                    if(t.getFileSize() <= t.getTotalTransmittedSize()){
                        return 1;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
        return 3;
    }

    /**
     * Copies under desPath with overwrite on, using the same free-name step as moveTo when
     * CommonData.isCover is 1. Returns 1 on success or HTTP 200, 2 on FORBIDDEN, else 0.
     */
    @Override
    public int copyTo(AbsFile from, SmartPath desPath) throws IOException {
        String srcPath = from.getFullPath().nodePath();
        String desp = from.getFileName();
        String newName = desp;
        if(CommonData.isCover == 1){
            newName = checkTitle(desPath.realPath(), CommonData.currentDesSpace,desp);
        }
        String destPath = desPath.appendPath(newName);
        if(from.isDirectory()){
            srcPath = srcPath + File.separator;
            destPath = destPath + File.separator;
        }
        CopyRemoteFileOperation copyOperation = new CopyRemoteFileOperation(srcPath, destPath, true);
        RemoteOperationResult remoteOperationResult = copyOperation.execute(mClient);
        if (remoteOperationResult.isSuccess() || remoteOperationResult.getHttpCode() == 200) {
            return 1;
        }

        if (remoteOperationResult.getCode() == RemoteOperationResult.ResultCode.FORBIDDEN) {
            return 2;
        }

        return 0;
    }

    /**
     * Nothing to replace on this server; reports 1 without a request.
     */
    public int replaceFileWithNewNameAtTaskEnd(SmartPath file, String newName) throws IOException {
        return 1;
    }

    /**
     * Checks the file's node path over WebDAV: 1 when it exists, 2 on FORBIDDEN, 0 for a missing
     * path or any other error.
     */
    public int exists(AbsFile file) throws IOException {
        ExistenceCheckRemoteOperation opEch = new ExistenceCheckRemoteOperation(file.getNodePath(), false, true);

        RemoteOperationResult remoteOperationResult = opEch.execute(mClient);
        if (remoteOperationResult.isSuccess())
            return 1;

        if (remoteOperationResult.getCode() == RemoteOperationResult.ResultCode.FORBIDDEN) {
            return 2;
        }

        return 0;

    }

    /**
     * Asks the API's directory check whether fullPath exists. It is true only when the reply has a
     * code that passes the shared result-code check and its data has result 1. The "code" test is
     * a plain substring test on the raw body; a body without it, null data, any other result or an
     * IOException all give false.
     */
    public boolean fileExists(String fullPath){
        JSONObject data = new JSONObject();
        try {
            data.put("fullPath", fullPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody requestBody = RequestBody.create(mediaType, data.toString());
        Request request = new Request.Builder().url(CommonData.getServerAddress()+"?controller=directory&operate=check&ver=" + CommonData.ver_n + "&token=" + CommonData.getUserToken(appContext)).post(requestBody).build();
        Call call = clientLenovo.newCall(request);

        try {
            Response response = call.execute();
            String res = response.body().string();
            if(!res.contains("code"))
            {
                return false;
            }
            baseBean = gson.fromJson(res, BaseBean.class);
            if(baseBean == null)
            {
                return false;
            }
            if(DataTool_lenovo.checkResCode(baseBean.getCode()))
            {
                JsonObject json = baseBean.getData();
                if (json == null)
                {
                    return false;
                }
                if(json.has("result") && json.get("result").getAsInt()==1)
                {
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads the folder over WebDAV and wraps each entry in a WebdavFileAdapter, converted relative
     * to nodePath. Entries ending in ".patchfile" are left out, as those names hold the partial
     * uploads written by the upload methods. With no data the result is an empty list, never null.
     */
    public List<AbsFile> list(SmartPath nodePath) throws IOException {
        ReadRemoteFolderOperation reQ = new ReadRemoteFolderOperation(nodePath.nodePath());
        RemoteOperationResult<ArrayList<RemoteFile>> remoteOperationResult = reQ.execute(mClient);
        List<AbsFile> files = new ArrayList<>();

        if(remoteOperationResult.getData() != null) {
            for (RemoteFile remoteFile : remoteOperationResult.getData()) {
                if (!remoteFile.getRemotePath().endsWith(".patchfile"))
                    files.add(new WebdavFileAdapter(mServer,  DataTool_lenovo.remoteFileToListBean(remoteFile, nodePath)));
            }
        }

        return files;
    }

    /**
     * Lists one page of the recycle bin through the API. Returns null when the body parses to no
     * bean or its code is not 200; an empty body parses to null with Gson and so lands there too.
     */
    public List<AbsFile> recyclerFile(String nodePath, int page, int pageSize) throws IOException
    {
        JsonObject data = new JsonObject();
        data.addProperty("nodePath",nodePath);
        data.addProperty("page",page);
        data.addProperty("pageSize",pageSize);
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody requestBody = RequestBody.create(mediaType, data.toString());
        Request request = new Request.Builder().url(CommonData.getServerAddress()+"?controller=recycle&operate=getList&ver="+CommonData.ver_n+"&token="+CommonData.getUserToken(appContext)).post(requestBody).build();
        Call call = clientLenovo.newCall(request);
        Response response = call.execute();
        String res = response.body().string();
        baseBean = getGson().fromJson(res, BaseBean.class);
        if(baseBean == null || baseBean.getCode()!= 200){
            return null;
        }

        FileListData fileListData = getGson().fromJson(baseBean.getData(), FileListData.class);

        List<AbsFile> files = DataTool_lenovo.toAbsFile(fileListData, mServer, nodePath);

        return files;
    }

    /**
     * Fetches one page of a folder listing from the API with sort, keyword and type filters.
     * Returns null on an empty body, a body without the text "code" or a code other than 200. A
     * non-empty nodePath is stored in SmartPathUtil under the space number as text, e.g. space 2
     * under "2", with the same value as node and real path.
     */
    public List<AbsFile> loadMoreFileData(int space,String nodePath,String sortBy,String sortDirection,String keywords,int getDir,int page,int pageSize,int searchAll,int nodeType) throws IOException
    {
        JsonObject json = new JsonObject();
        json.addProperty("space",space);
        json.addProperty("nodePath",nodePath);
        json.addProperty("keywords",keywords);
        json.addProperty("sortBy",sortBy);
        json.addProperty("sortDirection",sortDirection);
        json.addProperty("getDir",getDir);
        json.addProperty("page",page);
        json.addProperty("pageSize",pageSize);
        json.addProperty("searchAll",searchAll);
        json.addProperty("nodeType",nodeType);
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder().url(CommonData.getServerAddress()+"?controller=directory&operate=getList&ver="+CommonData.ver_n+"&token="+CommonData.getUserToken(appContext)).post(requestBody).build();
        Call call = clientLenovo.newCall(request);
        Response response = call.execute();
        String res = response.body().string();
        Log.e(TAG,"res:"+res);
        if(TextUtils.isEmpty(res))
        {
            return null;
        }
        if(!res.contains("code"))
        {
            return null;
        }

        baseBean = getGson().fromJson(res, BaseBean.class);
        if(baseBean == null || baseBean.getCode()!= 200){
            return null;
        }
        FileListData fileListData = getGson().fromJson(baseBean.getData(), FileListData.class);
        if(!TextUtils.isEmpty(nodePath)){
            SmartPathUtil.getInstance().setSmartPath(String.valueOf(space),new SmartPath(nodePath, nodePath, true));
        }
        List<AbsFile> files = DataTool_lenovo.toAbsFile(fileListData, mServer,nodePath);
        return files;
    }

    /**
     * Runs a search through the API and wraps the matching files with the total count, pid and
     * status from the reply. deviceGroup is sent under the key "deviceId". Returns null on the
     * same failures as the listing overload, or when the data does not parse to FileListData.
     */
    @Override
    public SearchBean loadMoreFileData(int space,String nodePath,int searchAll,int getDir,String keywords,int nodeType,int page,int pageSize,String deviceGroup,int pid) throws IOException
    {
        JsonObject json = new JsonObject();
        json.addProperty("space",space);
        json.addProperty("searchAll",searchAll);
        json.addProperty("nodePath",nodePath);
        json.addProperty("getDir",getDir);
        json.addProperty("keywords",keywords);
        json.addProperty("nodeType",nodeType);
        json.addProperty("deviceId",deviceGroup);
        json.addProperty("pid",pid);
        json.addProperty("page",page);
        json.addProperty("pageSize",pageSize);
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody requestBody = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder().url(CommonData.getServerAddress()+"?controller=directory&operate=search&ver="+CommonData.ver_n+"&token="+CommonData.getUserToken(appContext)).post(requestBody).build();
        Call call = clientLenovo.newCall(request);
        Response response = call.execute();
        String res = response.body().string();

        if(TextUtils.isEmpty(res))
        {
            return null;
        }
        if(!res.contains("code"))
        {
            return null;
        }

        baseBean = getGson().fromJson(res, BaseBean.class);
        if(baseBean == null || baseBean.getCode()!= 200){
            return null;
        }
        FileListData fileListData = getGson().fromJson(baseBean.getData(), FileListData.class);
        if(!TextUtils.isEmpty(nodePath)){
            SmartPathUtil.getInstance().setSmartPath(String.valueOf(space),new SmartPath(nodePath, nodePath, true));
        }
        if (fileListData == null)
            return null;
        List<AbsFile> files = DataTool_lenovo.toAbsFile(fileListData, mServer,nodePath);
        SearchBean searchBean = new SearchBean(files,fileListData.getCount(),fileListData.getPid(),fileListData.getStatus());

        return searchBean;
    }

    /**
     * Fetches one page of favorites. Unlike the other API parses, the data is read with a plain
     * Gson, so the default-0 number adapters from getGson do not apply to CollectListData.
     */
    @Override
    public List<AbsFile> loadCollectData(int nodeType, String keywords, int page, int pageSize) throws IOException
    {
        JsonObject root = new JsonObject();
        root.addProperty("nodeType",nodeType);
        root.addProperty("keywords",keywords);
        root.addProperty("page",page);
        root.addProperty("pageSize",pageSize);

        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody requestBody = RequestBody.create(mediaType, root.toString());
        Request request = new Request.Builder().url(CommonData.getServerAddress()+"?controller=favorite&operate=getList&ver="+CommonData.ver_n+"&token="+CommonData.getUserToken(appContext)).post(requestBody).build();
        Call call = clientLenovo.newCall(request);
        Response response = call.execute();
        String res = response.body().string();
        if(TextUtils.isEmpty(res))
        {
            return null;
        }
        if(!res.contains("code"))
        {
            return null;
        }

        baseBean = getGson().fromJson(res, BaseBean.class);
        if(baseBean == null || baseBean.getCode()!= 200){
            return null;
        }

        CollectListData collectListData = new Gson().fromJson(baseBean.getData(),CollectListData.class);
        List<AbsFile> files = DataTool_lenovo.toAbsFile(collectListData, mServer);
        return files;
    }

    /**
     * Creates folderName under path over WebDAV with no name check. Returns the name as both
     * halves of the pair on success and null on any failure, FORBIDDEN included.
     */
    public Pair<String, String> createFolder(SmartPath path, String folderName) throws IOException {
        String newFile= path.appendPath(folderName);
        CreateRemoteFolderOperation operation = new CreateRemoteFolderOperation(newFile,true);
        RemoteOperationResult result = operation.execute(mClient);
        if (result.isSuccess()) {
            return new Pair<>(folderName, folderName);
        }
        if (result.getCode() == RemoteOperationResult.ResultCode.FORBIDDEN) {
            return null;
        }
        return null;
    }

    /**
     * With isCover 1 the name first goes through checkTitle, keyed by currentPath and
     * currentSpace, so the folder may be made under a server-chosen name, and that name is what
     * the pair carries. Only realPath decides where the folder is created.
     */
    @Override
    public Pair<String, String> createFolder(SmartPath realPath, String folderName,int currentSpace,String currentPath,int isCover) {
        if(1 == isCover){
            folderName = checkTitle(currentPath, currentSpace,folderName);
        }
        String newFile= realPath.appendPath(folderName);
        CreateRemoteFolderOperation operation = new CreateRemoteFolderOperation(newFile,true);
        RemoteOperationResult result = operation.execute(mClient);
        if (result.isSuccess()) {
            return new Pair<>(folderName, folderName);
        }
        if (result.getCode() == RemoteOperationResult.ResultCode.FORBIDDEN) {
            return null;
        }
        return null;
    }

    /**
     * Uploads one local file as a resumable patch upload. The bytes go to the destination name
     * plus ".patchfile", and noticePatchSuccess then asks the server to finish the file. The
     * upload counts as finished only when that call returns 1. Returns 8 when finished, or when
     * a backup's target already exists. Returns 7 when paused and 106 otherwise.
     */
    public int uploadSingleFile(final AbsTask task, boolean continueAtBreakPoint){
        task.startDataTransfer();
        SmartPath src = task.getSrcFolder();
        SmartPath des = task.getDesFolder();
        String taskFileName = task.getFileName();
        // The local source file is the task's file name under the source folder's node path.
        File srcFile = new File(src.appendPath(taskFileName));

        String newFileName = task.getDestFileName();
        // An empty destination name falls back to the source name and is saved on the task, so
        // later runs see it.
        if(TextUtils.isEmpty(newFileName)){
            newFileName = task.getFileName();
            task.setDestFileName(newFileName);
        }
        // A free name picked by checkTitle is kept only in newFileName; the destination name
        // stored on the task is not changed.
        if(1 == task.getIsCover()){
            newFileName = checkTitle(task.getDesFolder().realPath(), task.getCurrentDesSpace(), newFileName);
        }

        long offset = 0;
        // The server's record of the partial upload decides where to resume. No record, or any
        // lookup failure, means starting from 0. A record marked as existing ends a backup task;
        // an upload replaces the file. Server API calls take real paths, while WebDAV requests
        // take node paths.
        PatchFileBean patchFileBean = getPatchSize2(des.appendRealPath(newFileName));
        if (patchFileBean == null) {
            offset = 0;
        } else {
            if (patchFileBean.getExist() == 1 && task.getDirection() == AbsServer.BACKUP)
                return 8;

            offset = patchFileBean.getPatchSize();
        }

        // When the local length equals the resume offset every byte is already on the server, so
        // only the finishing call is made, e.g. a 0-byte file with no patch record has offset 0.
        // If that call does not return 1, the code falls through and runs the upload with nothing
        // left to send.
        if (srcFile.length() == offset) {
            if (noticePatchSuccess(des.appendRealPath(newFileName)) == 1) {
                return 8;
            }
        }
        // Progress starts at the offset, so bytes sent in an earlier run count toward the total.
        task.setTotalTransmittedSize(offset);
        String srcPath = src.appendPath(taskFileName);
        String desPath = des.appendPath(newFileName + ".patchfile");
        // The modification time is sent in whole seconds, e.g. 1500 ms becomes "1".
        long date = srcFile.lastModified() / 1000;
        final PatchUploadRemoteFileOperation uploadOperation = new PatchUploadRemoteFileOperation
            (srcPath, desPath, "application/x-sabredav-partialupdate", String.valueOf(date), srcFile.length(), offset);
        // Each callback adds progressRate, the bytes since the previous call, to the task, and
        // cancels the upload as soon as the task is paused.
        uploadOperation.addDatatransferProgressListener(new OnDatatransferProgressListener() {

            @Override
            public void onTransferProgress(long progressRate, long totalTransferredSoFar, long totalToTransfer, String fileName) {
                task.addTransmittedSizeBy(progressRate);
                if (task.isPaused()) {
                    uploadOperation.cancel();
                    return;
                }
            }
        });
        RemoteOperationResult result = uploadOperation.execute(mClient);

        // Finished bytes still need noticePatchSuccess to return 1; if it returns anything else
        // the method ends with 106 although the data is on the server.
        if (result.isSuccess()) {
            if (noticePatchSuccess(des.appendRealPath(newFileName)) == 1) {
                return 8;
            }
        } else {
            // A failure while paused is reported as 7, and a later run resumes from the server's
            // patch size; a failure without a pause falls through to 106.
            if (task.isPaused()) {
                uploadOperation.cancel();
                return 7;
            }
        }

        return 106;
    }

    /**
     * Asks the API for the partial-upload record of fullPath, a real path. Every failure gives
     * null, which the upload methods read as starting from offset 0: post returns null for no
     * reply or a non-2xx status, and an empty body, a code other than 200 or any exception end
     * here as well.
     */
    public PatchFileBean getPatchSize2(String fullPath) {
        JsonObject root = new JsonObject();
        root.addProperty("filePath", fullPath);
        String url = CommonData.getServerAddress() + "?controller=file&operate=checkPatch&ver=" + CommonData.ver_n + "&token=" + CommonData.getUserToken(appContext);
        try {
            Response response = post("tag", url, root.toString());
            if (response == null) {
                return null;
            }

            String res = response.body().string();
            if(TextUtils.isEmpty(res))
            {
                return null;
            }
            BaseBean baseBean = getGson().fromJson(res, BaseBean.class);
            if(baseBean == null || baseBean.getCode()!= 200){
                return null;
            }
            PatchFileBean patchSize = getGson().fromJson(baseBean.getData(), PatchFileBean.class);
            return patchSize;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uploads a whole local folder as a queue of entries. A fresh start rebuilds the queue by
     * traversing the local folder and sets the task size to the sum of file sizes, folders
     * counting 0, with both progress counters reset; a resume keeps the queue and restarts
     * progress at the size of files already completed.
     */
    public int uploadFolder(final AbsTask task, boolean continueAtBreakPoint){
        if (!continueAtBreakPoint)
            task.getSubFileToTransQueue().clear();

        if (!continueAtBreakPoint) {
            task.getSubFileToTransQueue().clear();
            try {
                task.calculateSize();
                task.getSubFileToTransQueue().addAll(traverseLocalFolder(task));
            } catch (IOException e) {
                // A traversal failure returns 103 with the queue left empty.
                return 103;
            }
            long size = 0L;
            for (AbsFile f : task.getSubFileToTransQueue()) {
                size += f.isFile() ? f.getFileSize() : 0;
            }
            task.setSize(size);
            task.setTotalTransmittedSize(0L);
            task.setCompletedFilesSize(0L);
        } else {
            task.setTotalTransmittedSize(task.getCompletedFilesSize());
        }
        task.startDataTransfer();
        int retryCount = 0;

        List<AbsFile> toTransListTempCopy = new ArrayList<>();
        // Each pass works on the head of the queue, so entries go in traversal order; the task's
        // own folder must come before the entries below it, as its chosen name becomes their
        // destination folder. A pause between entries returns 7 and keeps the rest queued for a
        // resume.
        while (!task.getSubFileToTransQueue().isEmpty()) {
            AbsFile subFile;

            if (task.checkPauseFlag())
                return 7;

            subFile = task.getSubFileToTransQueue().element();

            //retry 3 times only

            if(retryCount >3){
                // Four failed attempts move an entry aside: retryCount grows 1, 2, 3, 4 and the
                // check passes at 4. Set-aside entries go back into the queue after the loop, so
                // the method then returns 106 and a resume tries them again.
                toTransListTempCopy.add(subFile);
                task.getSubFileToTransQueue().remove(subFile);
                retryCount = 0;
                continue;
            }

            long oldSize = task.getTotalTransmittedSize();
            int transResult = uploadFileInFolder(task, (File) subFile.getOriginFile());

            // folders are dequeued whatever the result
            if (subFile.isFile() && transResult != 8) {
                // A failed file rolls progress back to its value before the attempt, so bytes of a
                // partial try are not counted twice. Folders skip this and are dequeued even when
                // creating them failed.
                task.setTotalTransmittedSize(oldSize);
                retryCount++;
                continue;
            }
            task.getSubFileToTransQueue().remove(subFile);
            // The finished entry's size (0 for a folder) is credited through
            // addFolderTransmittedSizeBy, and the retry count starts over for the next entry.
            task.addFolderTransmittedSizeBy(subFile.isFile() ? subFile.getFileSize() : 0);
            retryCount = 0;
        }
        task.getSubFileToTransQueue().addAll(toTransListTempCopy);
        if (task.getSubFileToTransQueue().isEmpty()) {
            return 8;
        }
        return 106;
    }

    /**
     * Uploads one entry of a folder task to the matching place under the destination. Folders are
     * created; files go through the same patch upload as uploadSingleFile. The task's own folder
     * is made by createFolder, whose name (a free one when getIsCover() is 1) becomes the task's
     * destination name, under which every entry below it goes.
     */
    public int uploadFileInFolder(final AbsTask task, File subFile){
        SmartPath src = task.getSrcFolder();
        SmartPath des = task.getDesFolder();

        String taskFileName = subFile.getName();
        // Example: source node path "/data/A", task name "Photos", destination name "Photos(1)"
        // and entry "/data/A/Photos/sub/x.jpg". The parent "/data/A/Photos/sub" loses "/data/A" to
        // become "/Photos/sub", then the part after "Photos" is joined to the destination name,
        // giving "/Photos(1)/sub". The task's own folder "/data/A/Photos" has parent "/data/A", so
        // its relative path stays empty.
        String relativePath = subFile.getParent();
        if (relativePath.startsWith(src.nodePath()))
            relativePath = relativePath.substring(src.nodePath().length());
        if (!relativePath.isEmpty())
            relativePath = File.separator + task.getDestFileName() + relativePath.substring(relativePath.indexOf(task.getFileName()) + task.getFileName().length());

        // A local entry that no longer exists returns 100.
        if (!subFile.exists()) {
            return 100;
        }

        // The relative path is added to both the node and the real destination path; WebDAV calls
        // use desPath and the API calls use realPath.
        SmartPath desSmartPath = des.appendBy(relativePath, relativePath, true);
        String desPath = desSmartPath.appendPath(taskFileName);
        String realPath = desSmartPath.appendRealPath(taskFileName);

        if (subFile.isDirectory()) {
            // An empty relative path marks the task's own folder. It is made through createFolder
            // with the task's cover setting, and the name actually created is stored as the
            // destination name used by every entry below it; a failure returns 104.
            if (relativePath.isEmpty()) {
                Pair<String, String> made = createFolder(desSmartPath, taskFileName, task.getCurrentDesSpace(), task.getDesFolder().realPath(), task.getIsCover());
                if (made == null) return 104;
                task.setDestFileName(made.first);
                return 8;
            }
            // Deeper folders are created directly at desPath with no name check, and any failure
            // returns 104.
            CreateRemoteFolderOperation operation = new CreateRemoteFolderOperation(desPath, true);
            RemoteOperationResult result = operation.execute(mClient);
            if(result.isSuccess()){
                return 8;
            }
            return 104;
        } else {
            // Before a file is sent, its remote parent folder is checked and created if missing;
            // the result of that creation is not checked, so a problem there only shows when the
            // upload itself fails.
            ExistenceCheckRemoteOperation existenceCheckRemoteOperation = new ExistenceCheckRemoteOperation(desSmartPath.nodePath(), false, false);
            RemoteOperationResult remoteOperationResult = existenceCheckRemoteOperation.execute(mClient);
            if(!remoteOperationResult.isSuccess()){
                CreateRemoteFolderOperation createRemoteFolderOperation = new CreateRemoteFolderOperation(desSmartPath.nodePath(), true);
                createRemoteFolderOperation.execute(mClient);
            }
            String date = Long.valueOf(subFile.lastModified() / 1000).toString();
            String srcPath = subFile.getAbsolutePath();
            String tempFileName = desPath + ".patchfile";
            long offset = 0;

            // Same resume rule as uploadSingleFile: no record means offset 0, and an existing
            // target ends a backup task with 8.
            PatchFileBean patchFileBean = getPatchSize2(realPath);
            if (patchFileBean == null) {
                offset = 0;
            } else {
                if (patchFileBean.getExist() == 1 && task.getDirection() == AbsServer.BACKUP)
                    return 8;

                offset = patchFileBean.getPatchSize();
            }

            // Only an empty file goes straight to the finishing call; a non-empty file whose bytes
            // are all on the server still runs the upload from its offset before finishing.
            if (subFile.isFile() && subFile.length() == 0) {
                if (subFile.length() == 0) {
                    if (noticePatchSuccess(realPath) == 1) {
                        return 8;
                    }
                }
            }
            final PatchUploadRemoteFileOperation uploadOperation = new
                PatchUploadRemoteFileOperation(srcPath, tempFileName, "application/x-sabredav-partialupdate", date, subFile.length(), offset);
            // Same progress crediting and pause cancel as uploadSingleFile.
            uploadOperation.addDatatransferProgressListener(new OnDatatransferProgressListener() {
                @Override
                public void onTransferProgress(long progressRate, long totalTransferredSoFar, long totalToTransfer, String fileName) {
                    task.addTransmittedSizeBy(progressRate);
                    if (task.isPaused()) {
                        uploadOperation.cancel();
                        return;
                    }
                }
            });

            RemoteOperationResult result = uploadOperation.execute(mClient);
            // Success needs noticePatchSuccess to return 1, a failure while paused returns 7, and
            // every other case ends with 106 below.
            if (result.isSuccess()) {
                if (noticePatchSuccess(realPath) == 1) {
                    return 8;
                }
            } else {
                if (task.isPaused()) {
                    uploadOperation.cancel();
                    return 7;
                }
            }
        }

        return 106;
    }


    /**
     * Downloads one remote file into the destination folder under the same name. When resuming, a
     * local file of exactly the task's size counts as done (8) and one of any other length resumes
     * from that length; without resuming, or with no local file, the download starts at 0.
     */
    public int downloadSingleFile(AbsTask task, boolean continueAtBreakPoint) {
        String srcFile = task.getFileName();
        SmartPath des = task.getDesFolder();
        task.startDataTransfer();
        if (continueAtBreakPoint) {
            File file = new File(des.appendPath(srcFile));
            if (file.exists()) {
                if (file.length() == task.getFileSize()) {
                    return 8;
                }
                return webdavDownload(mClient, task, file.length());
            } else {
                return webdavDownload(mClient, task, 0);
            }
        } else {
            return webdavDownload(mClient, task, 0);
        }
    }

    /**
     * Downloads a remote folder as a queue of entries, in the same way as uploadFolder. Here the
     * task size sums getFileSize over every entry, folders included, and a traversal failure
     * returns 103.
     */
    public int downloadFolder(final AbsTask task, boolean continueAtBreakPoint){
        if (!continueAtBreakPoint)
            task.getSubFileToTransQueue().clear();
        if (!continueAtBreakPoint) {
            try {
                task.calculateSize();
                task.getSubFileToTransQueue().addAll(traverseRemoteFolder(task));
            } catch (IOException e) {
                return 103;
            }
            long size = 0;
            for (AbsFile f : task.getSubFileToTransQueue()) {
                size += f.getFileSize();
            }
            task.setSize(size);
            task.setTotalTransmittedSize(0L);
            task.setCompletedFilesSize(0L);
        } else {
            task.setTotalTransmittedSize(task.getCompletedFilesSize());
        }
        task.startDataTransfer();
        int retryCount = 0;

        List<AbsFile> toTransListTempCopy = new ArrayList<>();
        while (!task.getSubFileToTransQueue().isEmpty()) {
            AbsFile subFile;

            if (task.checkPauseFlag())
                return 7;

            subFile = task.getSubFileToTransQueue().element();

            //retry 3 times only

            if(retryCount !=0 && retryCount >3){
                // Every entry, folder or file, gets four attempts before it is set aside, as in
                // uploadFolder.
                toTransListTempCopy.add(subFile);
                task.getSubFileToTransQueue().remove(subFile);
                retryCount = 0;
                continue;
            }

            long oldSize = task.getTotalTransmittedSize();
            int transResult = downloadFileInFolder(task, subFile);

            // Any failed entry, folders included, rolls progress back, waits one second and is
            // tried again from the head of the queue, so a paused download is caught by the pause
            // check on the next pass and returns 7.
            if (transResult != 8) {
                task.setTotalTransmittedSize(oldSize);
                retryCount++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // The finished entry's size (0 for a folder) is credited, and the retry count starts
            // over.
            task.getSubFileToTransQueue().remove(subFile);
            task.addFolderTransmittedSizeBy(subFile.isFile() ? subFile.getFileSize() : 0);
            retryCount = 0;
        }

        // Set-aside entries return to the queue, so any of them makes the result 106 and stays for
        // a resume.
        task.getSubFileToTransQueue().addAll(toTransListTempCopy);
        if (task.getSubFileToTransQueue().isEmpty()) {
            return 8;
        }

        return 106;
    }

    public int downloadFileInFolder(final AbsTask task, final AbsFile subFile){
        SmartPath src = task.getSrcFolder();
        SmartPath des = task.getDesFolder();

        String taskFileName = subFile.getFileName();
        // Example: source node path "/A" and entry folder "/A/Photos/sub" give the relative path
        // "/Photos/sub", which is added to both the remote source and the local destination. An
        // entry whose folder is not under the source path returns 199.
        String relativePath = subFile.getFolder().nodePath();


        if (!relativePath.startsWith(src.nodePath()))
            return 199;
        relativePath = relativePath.substring(src.nodePath().length());
        SmartPath desSmartPath = des.appendBy(relativePath, relativePath, true);
        SmartPath srcSmartPath = src.appendBy(relativePath, relativePath, true);

        // Returns 199 for any entry whose local folder or file would resolve outside the
        // destination folder, e.g. a name with ".." parts, before anything is written to disk.
        if (!isInsideFolder(des.nodePath(), desSmartPath.nodePath())
                || !isInsideFolder(des.nodePath(), desSmartPath.appendPath(taskFileName)))
            return 199;

        // An entry reported as missing returns 100.
        if (!subFile.exists()) {
            return 100;
        }

        // Folders are made locally with mkdirs; an existing folder counts as done, and 104 means
        // mkdirs failed.
        if (subFile.isDirectory()) {
            File file = new File(desSmartPath.appendPath(subFile.getFileName()));

            if (file.exists()) return 8;
            if (file.mkdirs()) {
                return 8;
            } else {
                return 104;
            }

        } else {
            // The local parent folder is made first so the download has a place to write; the
            // mkdirs result is not checked.
            File desPath = new File(desSmartPath.nodePath());
            if (!desPath.exists()) {
                desPath.mkdirs();
            }
            String srcPath = srcSmartPath.appendPath(taskFileName);
            String desPath1 = desSmartPath.appendPath(taskFileName);
            File df = new File(desPath1);
            // A local file of the expected size is taken as complete and its length credited to
            // progress, e.g. 500 bytes on disk for a 500-byte entry. Any other existing file
            // resumes from its local length.
            if(df.exists()){
                if(df.length() == subFile.getFileSize()){
                    task.addTransmittedSizeBy(df.length());
                    return 8;
                }
                final DownloadRemoteFileOperation dro = new DownloadRemoteFileOperation(srcPath, desPath1, df.length());
                // On pause the listener cancels, yet still credits the bytes of that callback; the
                // cancelled operation ends unsuccessful and the method returns 106, which
                // downloadFolder rolls back.
                dro.addDatatransferProgressListener(new OnDatatransferProgressListener() {
                    @Override
                    public void onTransferProgress(long l, long l1, long fileSize, String s) {
                        if (task.checkPauseFlag()) {
                            Log.e(TAG, "task cancle");
                            dro.cancel();
                        }
                        task.addTransmittedSizeBy(l);
                    }
                });
                RemoteOperationResult remoteOperationResult = dro.execute(mClient);
                if (remoteOperationResult.isSuccess()) {
                    return 8;
                }
            }else{
                // A file not yet on disk downloads from offset 0 with the same listener.
                final DownloadRemoteFileOperation dro = new DownloadRemoteFileOperation(srcPath, desPath1, 0);
                dro.addDatatransferProgressListener(new OnDatatransferProgressListener() {
                    @Override
                    public void onTransferProgress(long l, long l1, long fileSize, String s) {
                        if (task.checkPauseFlag()) {
                            Log.e(TAG, "task cancle");
                            dro.cancel();
                        }
                        task.addTransmittedSizeBy(l);
                    }
                });
                RemoteOperationResult remoteOperationResult = dro.execute(mClient);
                if (remoteOperationResult.isSuccess()) {
                    return 8;
                }
            }

        }

        return 106;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." and symbolic links, so "/d/x/../y"
     * counts as outside "/d/x". The separator is added to the base so a sibling sharing its
     * prefix, such as "/d/xy" against base "/d/x", is not counted as inside, while the base itself
     * is. Any IOException while resolving gives false.
     */
    private boolean isInsideFolder(String basePath, String targetPath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(targetPath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads the task's file from the source folder to the same name in the destination folder,
     * starting at offset. Returns 8 on success, 7 when the task is paused after a failed or
     * cancelled run, else 106.
     */
    private int webdavDownload(OwnCloudClient client, AbsTask task, long offset) {
        SmartPath src = task.getSrcFolder();
        String taskFileName = task.getFileName();
        SmartPath des = task.getDesFolder();

        String srcPath = src.appendPath(taskFileName);
        String desPath = des.appendPath(taskFileName);

        final DownloadRemoteFileOperation dro = new DownloadRemoteFileOperation(srcPath, desPath, offset);

        dro.addDatatransferProgressListener(new OnDatatransferProgressListener() {
            long lastTransferredSoFar = 0;

            @Override
            public void onTransferProgress(long l, long l1, long fileSize, String s) {
                if (task.isPaused()) {
                    dro.cancel();

                }
                // Bytes are credited even on the callback that cancels the download.
                task.addTransmittedSizeBy(l);
                lastTransferredSoFar = l1;
            }
        });
        RemoteOperationResult remoteOperationResult = dro.execute(client);

        if (remoteOperationResult.isSuccess()) {
            return 8;
        }
        if (task.isPaused()) {
            dro.cancel();
            return 7;
        }

        return 106;
    }


    /**
     * The shared client serves as the transmit and receive context; openFileOutputStream only
     * starts an upload when given a context of this client type.
     */
    public Object prepareForTransmitting() {
        return mClient;
    }

    public Object prepareForReceiving() {
        return mClient;
    }

    /**
     * Opens a ranged GET from byte start to the end of the remote file, e.g. start 1024 sends
     * "Range: bytes=1024-". The URL is the client's user files WebDAV URI plus the encoded node
     * path. The stream is set only for a 2xx status; on any other status or an exception the
     * reader is still returned, without a stream set here.
     */
    public BytesReader openFileInputStream(final SmartPath path, long start, Object context) {
        WebdavBytesReader reader = new WebdavBytesReader();
        reader.client = mClient;

        try {
            reader.mGet = new GetMethod(new URL(mClient.getUserFilesWebDavUri() + WebdavUtils.encodePath(path.nodePath())));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        reader.mGet.addRequestHeader("Range", "bytes=" + start + "-");

        try {
            int status = mClient.executeHttpMethod(reader.mGet);
            if (isDownloadSuccess(status)) {
                reader.inputStream = new BufferedInputStream(reader.mGet.getResponseBodyAsStream());
            }
        } catch (IOException error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reader;
    }

    /**
     * Starts a WebDAV PUT on a background thread and returns the writer at once. The target is the
     * node path with everything from the first ".ufile" on removed, e.g. "/docs/a.txt.ufile"
     * becomes "/docs/a.txt"; a path that starts with ".ufile" is left as is. With a null context
     * or one of another type the writer comes back unconfigured and no request starts.
     */
    public BytesWriter openFileOutputStream(final SmartPath path, long fileSize, boolean overwrite, Object context) {
        final WebdavBytesWriter writer = new WebdavBytesWriter();


        if (context != null && context instanceof OwnCloudClient) {

            //解析出文件的名字
            String fileName = path.nodePath();
            if (fileName.indexOf(".ufile") > 0) {
                fileName = fileName.substring(0, fileName.indexOf(".ufile"));
            }
            PutMethod put = null;
            try {
                put = new PutMethod(new URL(mClient.getBaseFilesWebDavUri() + WebdavUtils.encodePath(fileName)));
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            final TestRequestEntity requestEntity = new TestRequestEntity(fileSize);
            // Both flags start false; the thread stores the outcome in OutputStreamEndresult
            // before it raises OutputStreamEnd.
            writer.OutputStreamEnd = false;
            writer.OutputStreamEndresult = false;

            writer.client = mClient;
            writer.method = put;
            writer.skippedBytes = 0;
            writer.entity = requestEntity;


            Thread d = new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean result = false;

                    try {
                        // Statuses 200, 201, 204 and 207 count as success; any other status leaves
                        // the result false.
                        int status = mClient.executeHttpMethod(writer.method);
                        Log.e("backbook", "status:" + status);
                        result = isUploadSuccess(status);

                    } catch (Exception error) {
                        Log.e("backbook", "Exception:" + error.getLocalizedMessage());
                        // Only an exception whose message is exactly "Read timed out" starts
                        // polling; any other exception ends the upload as failed.
                        if ("Read timed out".equals(error.getMessage())) {
                            // poll until the retry budget is used up
                            int retriesLeft = Read_timed_out_retry;
                            // Each round sleeps Read_timed_out milliseconds, then checks whether
                            // the stripped target path exists. The first success marks the upload
                            // done; after 30 failed checks, about 150 seconds, it stays failed. An
                            // interrupted sleep is logged and the check still runs.
                            while (retriesLeft > 0) {
                                try {
                                    Thread.sleep(Read_timed_out);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // the upload counts as done once the target file exists
                                String fileName = path.nodePath();
                                if (fileName.indexOf(".ufile") > 0) {
                                    fileName = fileName.substring(0, fileName.indexOf(".ufile"));
                                }
                                ExistenceCheckRemoteOperation well = new ExistenceCheckRemoteOperation(fileName, false, false);
                                RemoteOperationResult result2 = well.execute(mClient);
                                Log.e("backbook", "status2:" + result2.getHttpCode());
                                if (result2.isSuccess()) {
                                    result = true;
                                    break;
                                } else {
                                    retriesLeft--;
                                }
                            }
                        }
                    }

                    writer.OutputStreamEndresult = result;
                    writer.OutputStreamEnd = true;

                }
            });
            d.start();
        }
        return writer;
    }


    /**
     * Uploads an in-memory byte array to the node path in one request, as text/plain from offset
     * 0, with the current time in milliseconds as the modification time rather than the seconds
     * used by the file uploads. Returns whether the operation succeeded; the progress listener
     * does nothing.
     */
    public boolean uploadContact(SmartPath path, byte[] data, boolean overwriteOld) {
        UploadRemoteFileOperation2 uploadOperation = new UploadRemoteFileOperation2(data, path.nodePath(), "text/plain", String.valueOf(System.currentTimeMillis()), data.length, 0);
        uploadOperation.addDatatransferProgressListener(new OnDatatransferProgressListener() {
            @Override
            public void onTransferProgress(long l, long l1, long fileSize, String s) {

            }
        });
        RemoteOperationResult result = uploadOperation.execute(mClient);
        return result.isSuccess();

    }

    /**
     * Fetches title information for the entries of currentPath from the API. Returns the list only
     * when the reply has a code that passes the shared result-code check, data with result 1 and a
     * non-empty "list"; every other case, any exception included, returns null, never an empty
     * list.
     */
    public List<FileTitleBean.ListBean> getFileTitleList(String currentPath) {
        JSONObject data = new JSONObject();
        try {
            data.put("fullPath", currentPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody requestBody = RequestBody.create(mediaType, data.toString());
        Request request = new Request.Builder().url(CommonData.getServerAddress()+"?controller=directory&operate=getFileTitleList&ver=" + CommonData.ver_n + "&token=" + CommonData.getUserToken(appContext)).post(requestBody).build();
        Call call = clientLenovo.newCall(request);

        try {
            Response response = call.execute();

            if(response==null)
            {
                return null;
            }
            String res = response.body().string();
            if(!res.contains("code"))
            {
                return null;
            }
            baseBean = gson.fromJson(res, BaseBean.class);
            if(!DataTool_lenovo.checkResCode(baseBean.getCode()))
            {
                return null;
            }
            JsonObject json = baseBean.getData();
            if (json == null)
            {
                return null;
            }

            // Data without a "result" key passes this step, but the parsed bean must still report
            // result 1 further down.
            if(json.has("result") && json.get("result").getAsInt()!=1)
            {
                return null;
            }

            if(!json.has("list"))
            {
                return null;
            }

            FileTitleBean fileTitleBean = getGson().fromJson(json,FileTitleBean.class);
            if(fileTitleBean == null)
            {
                return null;
            }

            if(fileTitleBean.getResult()!=1)
            {
                return null;
            }

            if(fileTitleBean.getList() == null || fileTitleBean.getList().size() ==0)
            {
                return null;
            }

            return fileTitleBean.getList();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fills the headers with the WebDAV url, auth and stream uri of the file.
     * Returns 0 on success, 1 on failure.
     */
    public int initVideoMessage(Map<String, String> headers, AbsFile f){

        // Only a CommonProtocolServer gets the WebDAV headers. The "webdav_url" value puts user
        // and password before the host from CommonData.URL and CommonData.PORT, and turns spaces
        // in the node path into %20; "Authorization" is added only for a non-anonymous account.
        if (mServer instanceof CommonProtocolServer) {
            CommonProtocolServer server = (CommonProtocolServer) mServer;
            if (f != null) {
                //Basic 用戶名:密碼@域名或者ip地址
                String user = server.getAccountInfo().getUser();
                String password = server.getAccountInfo().getPassword();
                String url = CommonData.HTTP + user + ":" + password + "@" + CommonData.URL + ":" + CommonData.PORT + f.getNodePath().replaceAll(" ", "%20");

                if (server.getAccountInfo() != null && !server.getAccountInfo().isAnonymous()) {
                    headers.put("Authorization", "Basic " + basicAuth(user, password));
                }
                headers.put("webdav_url", url);
            }
        }
        // Next the API is asked for a stream URL by the file's real path; on result 1 the returned
        // url is joined to the server's url and port and stored under "uri".
        JsonObject root = new JsonObject();
        root.addProperty("filePath", f.getRealPath());
        String url = CommonData.getServerAddress() +  "?controller=file&operate=getStreamUrl&ver=" + CommonData.ver_n + "&token=" + CommonData.getUserToken(appContext);
        try {
            Response response = OkHttpUtils.postString().tag("getStreamUrl").url(url).mediaType(MediaType.parse("text/plain")).content(root.toString()).build().execute();
            if (response == null || !response.isSuccessful()) {
                if (response != null && response.body() != null) response.body().close();
                return 1;
            }
            String content = response.body().string();
            if(TextUtils.isEmpty(content))
            {
                return 1 ;
            }
            JSONObject json = new JSONObject(content);
            // A reply without a code field returns 0 with no "uri" set. A non-2xx status, an empty
            // body, a code other than 200, missing data or result, a result other than 1 or any
            // exception returns 1.
            if(json.isNull("code")) {
                return 0 ;
            }
            int code = json.getInt("code");
            if (code != 200)
            {
                return 1 ;
            }

            if(json.isNull("data"))
            {
                return 1 ;
            }

            JSONObject dataObj = json.getJSONObject("data");

            if(dataObj.isNull("result"))
            {
                return 1 ;
            }

            int result = dataObj.getInt("result");

            if(result != 1)
            {
                return 1 ;
            }

            url = CommonData.getServerUrlPort() + dataObj.getString("url");
            headers.put("uri",url);

        } catch (Exception e) {
            return 1;
        }

        return 0;

    }

    /**
     * Asks the API whether title is free in path within space currentServer and returns the name
     * to use. The request sends a one-item "list", and the reply's last list item decides: its
     * "title" replaces the name only when "isRename" is present and nonzero. Every failure, from a
     * missing reply to a parse error, falls back to the original title.
     */
    public String checkTitle(String path, int currentServer,String title){
        Log.e(TAG,"message:");
        String name = title;
        JSONArray array = new JSONArray();
        JSONObject data = new JSONObject();
        try {
            JSONObject _data = new JSONObject();
            _data.put("parentPath", path);
            _data.put("space",currentServer);
            _data.put("title", title);
            array.put(_data);
            data.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"message:"+data.toString());

        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody requestBody = RequestBody.create(mediaType, data.toString());
        Request request = new Request.Builder().url(CommonData.getServerAddress()+"?controller=directory&operate=checkTitleList&ver=" + CommonData.ver_n + "&token=" + CommonData.getUserToken(appContext)).post(requestBody).build();
        Call call = clientLenovo.newCall(request);

        try {
            Response response = call.execute();

            if(response==null)
            {
                return name;
            }
            String res = response.body().string();
            Log.e(TAG,"data:"+res);
            if(!res.contains("code"))
            {
                return name;
            }
            baseBean = gson.fromJson(res, BaseBean.class);
            if(!DataTool_lenovo.checkResCode(baseBean.getCode()))
            {
                return name;
            }
            JsonObject json = baseBean.getData();
            if (json == null)
            {
                return name;
            }

            if(json.has("result") && json.get("result").getAsInt()!=1)
            {
                return name;
            }

            if(!json.has("list"))
            {
                return name;
            }

            JsonArray listArray = json.get("list").getAsJsonArray();

            if(listArray == null || listArray.size() ==0)
            {
                return name;
            }

            JsonObject listObject= listArray.get(listArray.size()-1).getAsJsonObject();
            if (listObject == null)
            {
                return name;
            }

            if(listObject.has("isRename") && (listObject.get("isRename").getAsInt() != 0)
                    && listObject.has("title"))
            {
                name =  listObject.get("title").getAsString();
            }

            return name;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Base64 of "user:password" for the Basic header, e.g. user "u" and password "p" encode "u:p";
     * the bytes come from the platform default charset.
     */
    private String basicAuth(String userName, String passWord) {
        String auth = userName + ":" + passWord;
        return Base64.encode(auth.getBytes());
    }

    /**
     * Tells the API that the patch upload for path, a real path, is complete and returns
     * data.result as sent; the upload methods treat only 1 as finished. A non-2xx status (whose
     * body is closed), an empty body, a missing or non-200 code, missing data or result, or any
     * exception gives 0.
     */
    public int noticePatchSuccess(String path) {
        JsonObject root = new JsonObject();
        root.addProperty("filePath", path);
        String url = CommonData.getServerAddress() +  "?controller=file&operate=noticePatchSuccess&ver=" + CommonData.ver_n + "&token=" + CommonData.getUserToken(appContext);
        try {
            Response response = OkHttpUtils.postString().tag("FILE_SIZE").url(url).mediaType(MediaType.parse("text/plain")).content(root.toString()).build().execute();
            if (response == null || !response.isSuccessful()) {
                if (response != null && response.body() != null) response.body().close();
                return 0;
            }
            String content = response.body().string();
            if(TextUtils.isEmpty(content))
            {
                return 0 ;
            }
            JSONObject json = new JSONObject(content);
            if(json.isNull("code")) {
                return 0 ;
            }
            int code = json.getInt("code");
            if (code != 200)
            {
                return 0 ;
            }

            if(json.isNull("data"))
            {
                return 0 ;
            }

            JSONObject dataObj = json.getJSONObject("data");

            if(dataObj.isNull("result"))
            {
                return 0 ;
            }

            return dataObj.getInt("result");

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the API's size in bytes for the real path, read from data.size when data.result is
     * 1. Each failure, from a non-2xx reply to a parse exception, gives 0, the same value as a
     * missing or empty file.
     */
    public long getFileSize(String path)
    {
        JsonObject root = new JsonObject();
        root.addProperty("fullPath", path);
        String url = CommonData.getServerAddress()+"?controller=directory&operate=getSize&ver="+CommonData.ver_n+"&token="+CommonData.getUserToken(appContext);
        try {
            Response response = OkHttpUtils.postString().tag("FILE_SIZE").url(url).mediaType(MediaType.parse("text/plain")).content(root.toString()).build().execute();
            if (response == null || !response.isSuccessful()) {
                if (response != null && response.body() != null) response.body().close();
                return 0;
            }
            String content = response.body().string();
            if(TextUtils.isEmpty(content))
            {
                return 0 ;
            }
            JSONObject json = new JSONObject(content);
            if(json.isNull("code")) {
                return 0 ;
            }
            int code = json.getInt("code");
            if (code != 200)
            {
                return 0 ;
            }

            if(json.isNull("data"))
            {
                return 0 ;
            }

            JSONObject dataObj = json.getJSONObject("data");

            if(dataObj.isNull("result"))
            {
                return 0 ;
            }

            if(dataObj.getInt("result")!=1)
            {
                return 0 ;
            }

            if(dataObj.isNull("size"))
            {
                return 0 ;
            }

            return dataObj.getLong("size");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds the shared Gson on first use, with default-0 adapters for int, long and double in
     * both boxed and primitive form. Every API parse here except loadCollectData's goes through
     * this instance.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                .registerTypeAdapter(Long.class,new LongDefault0Adapter())
                .registerTypeAdapter(long.class,new LongDefault0Adapter())
                .create();
        }
        return gson;
    }

    /**
     * Posts content as text/plain with the given OkHttpUtils tag. Returns null for an empty url,
     * an IOException or a non-2xx response, whose body is closed first; a returned response must
     * have its body read or closed by the caller, as getPatchSize2 does with string().
     */
    public Response post(String tag, String url, String content) {
        if (TextUtils.isEmpty(url))
            return null;
        Response response = null;
        try {
            response = OkHttpUtils.postString().tag(tag).url(url).mediaType(MediaType.parse("text/plain")).content(content).build().execute();
        } catch (IOException e) {
        }
        if (response == null || !response.isSuccessful()) {
            if (response != null && response.body() != null) response.body().close();
            return null;
        }

        return response;
    }

    /**
     * Any 2xx status counts for the ranged GET, 206 Partial Content included.
     */
    private boolean isDownloadSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public int getType() {
        return 1400;
    }

    /**
     * Narrower than isDownloadSuccess: only 200, 201, 204 and 207 count, so a 202 or 206 reply is
     * a failure.
     */
    public boolean isUploadSuccess(int status) {
        return (status == 200 || status == 201 || status == 204 || status == 207);
    }
}
