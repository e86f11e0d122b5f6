/*
 * Holds app-wide constants and mutable static state shared by the transport code: request timeout
 * and response keys, API path parts, share interface paths and share target ids, plus the current
 * directory, space, move or copy destination, free space and loaded user config. The URL builders
 * join the scheme in HTTP, the host in URL, the port in PORT and a path suffix, so URL and PORT
 * must be set before an address is built. The user helpers read userConfigsData and fall back to 0
 * or false while it is not loaded.
 */
package cn.fentelin.unetworking.transport.model.bean;

import android.content.Context;
import android.util.Log;

import cn.fentelin.unetworking.transport.data.SmartPath;

import com.unas.common_lib.SharePreferenceUtils;

public class CommonData {


    /**
     * 登录用户令牌
     */
    public static final String USER_TOKEN = "USER_TOKEN";

    /**
     * 网络请求
     */
    public final static int DEFAULT_TIME = 60000 ; //单位ms
    public final static String token_key = "token";
    public final static int Res_code_success = 200;
    public final static String result_key = "result";
    public final static String resultmessage_key = "resultMessage";

    //公共协议部分
    public static String commonUrlPart1 = "apps/wanyoucloud/index.php/";
    public static String commonUrlPart2 = "/apps/wanyoucloud/index.php";
    public static String COMMON_API_VERSION = "v3";
    public static int COMMON_API_VERSION_NUM = 3;

    /**
     * Starts at -1, which matches none of the listed choices.
     */
    public static int isCover = -1 ;//0:不覆盖，1:覆盖，2:全部不覆盖，3:全部覆盖


    //当前的目录
    public static SmartPath tempDirs = new SmartPath();

    //回收站
    public static int recycleId ;
    public static SmartPath recycleDir;

    //个人和团队空间剩余容量,默认-1
    public static long privateSurplusSpace = -1;
    public static long teamSurplusSpace = -1;

    //用户的配置信息，如：权限等
    public static UserConfigsData userConfigsData;

    public static final String retrofit = "/";

    public final static String HEAD1= "https://";//分享的域名前缀
    public final static String HEAD2= "http://";//分享的域名前缀

    //当前的空间，区分个人、团队、分享
    public static int currentSpace ;

    public static int currentTopnodeid ;

    public static int currentDesSpace ;
    //目标目录，用于移动/复制操作
    public static String currentDesnodePath ;

    //*********************以下是分享的接口使用*****************//
    /**
     * 分享接口前缀
     */
    public final static String BASE_SHARE_URL = "/apps/ufileexplorer/interfaces";
    /**
     * 分享列表
     */
    public final static String GET_DOWNLOAD_LINK_LIST = "/?controller=explorer&operate=getDownloadLinkListWYCloud";
    /**
     * 生成分享链接
     */
    public final static String CREATELINK_DOWNLOAD = "/?controller=explorer&operate=createDownloadLinkWYCloud";
    /**
     * 删除分享链接
     */
    public final static String DELETE_LINK = "/?controller=explorer&operate=deleteDownloadLinkWYCloud";
    /**
     * 分享对象--个人空间
     */
    public final static int personalSpaceId = 1;
    /**
     * 分享对象--公告栏
     */
    public final static int bulletinBoardId = 2;
    /**
     * 分享对象--我的分享
     */
    public final static int shareSpaceId = 3;

    //*********************以上是分享的接口使用*****************//

    public static int getUserId() {
        // Returns 0 when either the config or its user info has not been loaded.
        if (CommonData.userConfigsData == null)
            return 0;
        if (CommonData.userConfigsData.getUserInfo() == null)
            return 0;
        return CommonData.userConfigsData.getUserInfo().getId();
    }

    public static boolean isSuperUser() {
        // Returns false when the config or its user info is missing, so a user who is not yet
        // loaded is never treated as super.
        if (CommonData.userConfigsData == null)
            return false;
        if(CommonData.userConfigsData.getUserInfo() == null)
            return false;
        return CommonData.userConfigsData.getUserInfo().isSuper();
    }



    public static String getUserToken(Context context) {

        if (null != context) {
            // Reads the token saved under the USER_TOKEN key, with an empty string when none has
            // been stored.
            return (String) SharePreferenceUtils.get(context, USER_TOKEN, "");
        } else {
            // With no context the preferences cannot be reached, so the error is logged and an
            // empty token is returned.
            Log.e("Abs", "context null null ");
            return "";
        }


    }

    public static String ver_n = "1";

    /**
     * 记录内网地址
     *
     */
    public static String localIP = "";

    public static String HTTP = "http://";

    /**
     * 记录域名地址
     *
     */
    public static String URL = "";

    /**
     * 新协议的端口号：默认是80
     */
    public static String PORT = "80";

    public static String appId = "YOUR_APP_ID";

    // ===================================================================
    // 统一ip和端口
    public static String getServerAddress()
    {
        return HTTP + URL + ":" + PORT + commonUrlPart1;
    }

    public static String getShareUrl(String url) {

        StringBuffer sb = new StringBuffer();

        sb.append(HTTP)
                .append(URL)
                .append(":" + PORT)
                .append(BASE_SHARE_URL)
                .append(url);
        return sb.toString();
    }
    public static String getServerUrlPort() {
        // Returns the same string as getServerUrlWebdavPort: scheme, host and port with no path.
        return HTTP + URL + ":" + PORT;
    }
    public static String getServerUrlWebdavPort() {
        return HTTP + URL + ":" + PORT ;
    }
    public static String getServerUrl() {
        // Omits the port, so the scheme's default port applies to any URL built from this.
        return HTTP + URL;
    }



}
