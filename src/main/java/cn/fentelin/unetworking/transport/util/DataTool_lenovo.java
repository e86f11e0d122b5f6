package cn.fentelin.unetworking.transport.util;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.adapters.CollectFileAdapter;
import cn.fentelin.unetworking.transport.model.adapters.ShareFileAdapter;
import cn.fentelin.unetworking.transport.model.adapters.WebdavFileAdapter;
import cn.fentelin.unetworking.transport.model.bean.CollectListData;
import cn.fentelin.unetworking.transport.model.bean.FileListData;
import cn.fentelin.unetworking.transport.model.bean.ShareLinkListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.brivivel.android.lib.resources.files.RemoteFile;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns server answers into the app's file objects.
 */
public class DataTool_lenovo {

    private static final Gson GSON = new Gson();

    /**
     * True for the JSON API's success code, 200.
     */
    public static boolean checkResCode(int code) {
        return code == 200;
    }

    /**
     * Builds a list entry for one PROPFIND entry listed under folder. The entry's node path is its
     * WebDAV path; its real path is the folder's real path followed by the part of the node path
     * below the folder, so the folder itself keeps the folder's real path. The bean is filled
     * under the same JSON names the server's file list uses; mtime is in seconds.
     */
    public static FileListData.ListBean remoteFileToListBean(RemoteFile remoteFile, SmartPath folder) {
        String nodePath = remoteFile.getRemotePath();
        while (nodePath.length() > 1 && nodePath.endsWith("/")) {
            nodePath = nodePath.substring(0, nodePath.length() - 1);
        }
        String title = nodePath.substring(nodePath.lastIndexOf('/') + 1);

        String folderNodePath = folder.nodePath();
        String realPath;
        if (nodePath.equals(folderNodePath)) {
            realPath = folder.realPath();
        } else if (nodePath.startsWith(folderNodePath + "/")) {
            realPath = folder.realPath() + nodePath.substring(folderNodePath.length());
        } else {
            realPath = folder.realPath() + "/" + title;
        }

        boolean isDir = remoteFile.isFolder();
        JsonObject json = new JsonObject();
        json.addProperty("title", title);
        json.addProperty("nodePath", nodePath);
        json.addProperty("realPath", realPath);
        json.addProperty("isDir", isDir ? 1 : 0);
        json.addProperty("size", isDir ? 0 : remoteFile.getLength());
        json.addProperty("mtime", remoteFile.getModifiedTimestamp() / 1000);
        return GSON.fromJson(json, FileListData.ListBean.class);
    }

    /**
     * Never null: an empty answer gives an empty list.
     */
    public static List<AbsFile> toAbsFile(FileListData data, AbsRemoteServer server, String nodePath) {
        List<AbsFile> files = new ArrayList<>();
        if (data == null || data.getList() == null) {
            return files;
        }
        for (FileListData.ListBean bean : data.getList()) {
            files.add(new WebdavFileAdapter(server, bean, nodePath));
        }
        return files;
    }

    /**
     * Never null: an empty answer gives an empty list.
     */
    public static List<AbsFile> toAbsFile(CollectListData data, AbsRemoteServer server) {
        List<AbsFile> files = new ArrayList<>();
        if (data == null || data.getList() == null) {
            return files;
        }
        for (CollectListData.ListBean bean : data.getList()) {
            files.add(new CollectFileAdapter(server, bean));
        }
        return files;
    }

    /**
     * Never null: an empty answer gives an empty list.
     */
    public static List<AbsFile> toShareAbsFile(ShareLinkListData data, AbsRemoteServer server) {
        List<AbsFile> files = new ArrayList<>();
        if (data == null || data.getLinkList() == null) {
            return files;
        }
        for (ShareLinkListData.LinkListBean bean : data.getLinkList()) {
            files.add(new ShareFileAdapter(server, bean));
        }
        return files;
    }
}
