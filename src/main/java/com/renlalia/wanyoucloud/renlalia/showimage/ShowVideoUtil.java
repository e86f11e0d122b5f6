/*
 * Reads the device's video store and turns its rows into AbsFile lists. getAlbumVideo groups each
 * video by the name of its parent folder. createVideoBeans flattens those groups into one sorted
 * list that also holds a placeholder entry. createAlbumBeans builds one album per folder plus an
 * "all" album in front. The flat list lives on one lazily created shared instance, while the cover
 * path is a static field written by createVideoBeans and read by createAlbumBeans, so calling
 * createVideoBeans first changes the cover of the "all" album.
 */
package com.renlalia.wanyoucloud.renlalia.showimage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cn.fentelin.unetworking.transport.model.adapters.LocalFileAdapter;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.LocalServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.bean.AlbumBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowVideoUtil {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static ShowVideoUtil instance;
    /**
     * After createVideoBeans runs, this holds a placeholder entry built from an empty path
     * alongside every video found, so its size is one more than the video count.
     */
    private List<AbsFile> allVideoBeanList = new ArrayList<>();

    /**
     * Static, so it survives between scans; an empty value means no cover has been recorded yet,
     * and a scan that finds no video keeps the previous value.
     */
    private static String fistImageUrl = "";

    private ShowVideoUtil() {
    }

    /**
     * The class lock is taken only while instance is still null; the inner check stops a second
     * thread that waited on the lock from creating another instance.
     */
    public static ShowVideoUtil getInstance() {
        if (instance == null) {
            synchronized (ShowVideoUtil.class) {
                if (instance == null) {
                    instance = new ShowVideoUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live list rather than a copy, so callers see later rescans and their own edits
     * change this object's state.
     */
    public List<AbsFile> getAllVideoBeanList() {
        return allVideoBeanList;
    }

    /**
     * May be given null; createVideoBeans then builds a new list and clearList does nothing.
     */
    public void setAllVideoBeanList(List<AbsFile> allVideoBeanList) {
        this.allVideoBeanList = allVideoBeanList;
    }

    public void clearList() {
        if (allVideoBeanList != null && allVideoBeanList.size() > 0) {
            allVideoBeanList.clear();
        }
    }

    //扫描手机中的视频，添加到videoBeanList中
    public void createVideoBeans(Context context) {
        // A null context leaves the list as it was; otherwise an existing list is cleared and
        // refilled in place, so references taken earlier through getAllVideoBeanList see the new
        // contents.
        if (null == context)
            return;
        if (null == allVideoBeanList)
            allVideoBeanList = new ArrayList<>();
        else if (allVideoBeanList.size() > 0)
            allVideoBeanList.clear();
        // Null here covers a failed query, a missing cursor and a store with no videos; in all
        // three cases the list ends up holding only the placeholder.
        HashMap<String, List<AbsFile>> mGruopMap = getAlbumVideo(context);
        if (mGruopMap != null) {
            //占位项
            allVideoBeanList.add(new LocalFileAdapter(new File("")));
            // Folders come out in HashMap iteration order, which is unspecified; the sort below
            // decides the final order.
            for (Map.Entry<String, List<AbsFile>> entry : mGruopMap.entrySet()) {
                List<AbsFile> list = entry.getValue();
                if (list != null && list.size() > 0) {
                    for (AbsFile videoBean : list) {
                        allVideoBeanList.add(videoBean);
                    }
                }
            }
            // Clears only the map; the AbsFile objects already copied into allVideoBeanList stay.
            mGruopMap.clear();
            try {
                if (allVideoBeanList.size() > 0) {
                    // Orders entries by comparing their getFileTime values, and the placeholder is
                    // sorted along with the videos; any exception from the sort is printed and the
                    // scan carries on.
                    Collections.sort(allVideoBeanList, new Comparator<AbsFile>() {
                        @Override
                        public int compare(AbsFile lhs, AbsFile rhs) {
                            return rhs.getFileTime() > lhs.getFileTime() ? 0 : 1;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A size above 1 means at least one real video was added besides the placeholder; the
            // cover is then taken from whatever entry sits first after sorting.
            if (allVideoBeanList.size() > 1) {
                fistImageUrl = allVideoBeanList.get(0).getFullPath().nodePath();
            }
        } else {
            //占位项
            allVideoBeanList.add(new LocalFileAdapter(new File("")));
        }
    }

    //获取所有相册，添加到list中
    public List<AlbumBean> createAlbumBeans(Context context) {
        // Returns null for a null context and also when getAlbumVideo finds no videos; otherwise
        // the result always starts with the "all" album.
        if (null == context)
            return null;

        List<AlbumBean> list = null;
        HashMap<String, List<AbsFile>> mGruopMap = getAlbumVideo(context);
        int imageNumbers = 0;
        if (mGruopMap != null) {
            list = new ArrayList<>();
            //所有
            AlbumBean all = new AlbumBean();
            // The "all" album starts with no image list, a count of 0 and no cover; its count and
            // cover are filled in only after the folder albums exist.
            all.setAlbumName(BaseApplication.getThis().getString(R.string.all_video));
            all.setImageList(null);
            all.setImageNum(0);
            all.setImageUrl("");

            list.add(all);

            for (Map.Entry<String, List<AbsFile>> entry : mGruopMap.entrySet()) {
                String key = entry.getKey();
                List<AbsFile> value = entry.getValue();
                // Null or empty groups are skipped, so each folder album has at least one video
                // and value.get(0) below is in range.
                if (value != null && value.size() > 0) {
                    AlbumBean albumBean = new AlbumBean();
                    albumBean.setAlbumName(key);
                    albumBean.setImageList(value);
                    // A folder album's cover is its first video in cursor order.
                    albumBean.setImageUrl(value.get(0).getFullPath().nodePath());
                    int size = value.size();
                    // Running total for the "all" album: folders holding 3 and 2 videos give
                    // imageNumbers 5.
                    imageNumbers = imageNumbers + size;
                    albumBean.setImageNum(size);
                    list.add(albumBean);
                }
            }
            // A size above 1 means at least one folder album was added; otherwise the "all" album
            // keeps count 0 and an empty cover.
            if (list.size() > 1) {
                list.get(0).setImageNum(imageNumbers);
                if (fistImageUrl != null && fistImageUrl.length() > 0) {
                    list.get(0).setImageUrl(fistImageUrl);
                } else {
                    // Falls back to the cover of whichever folder album came first in HashMap
                    // iteration order.
                    list.get(0).setImageUrl(list.get(1).getImageUrl());
                }
            }

            mGruopMap.clear();
        }
        return list;
    }

    //获取所有的本地视频，并把他们放到HashMap中，返回。可以从获取的map中根据文件夹名字得到对应文件夹下面的视频
    private HashMap<String, List<AbsFile>> getAlbumVideo(Context context) {
        // Each row becomes a LocalFileAdapter with its own LocalServer and the duration read from
        // that row.
        if (null == context)
            return null;

        Cursor cursor = null;
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            // Queries every column of external video media with no filter and no sort order, so
            // rows arrive in the provider's default order.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor == null)
                return null;
            // An empty result returns null rather than an empty map, so callers cannot tell "no
            // videos" from "query failed".
            if (cursor.getCount() == 0)
                return null;
            HashMap<String, List<AbsFile>> albumMap = new HashMap<>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                // The media store reports duration in milliseconds.
                long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                Log.e("TAG", duration + ":" + duration);
                try {
                    // Groups by the parent folder's bare name, so /sdcard/DCIM/Camera/a.mp4 lands
                    // under "Camera", and folders with the same name in different places share one
                    // group. A null path or a path with no parent throws here, and the inner catch
                    // skips only that row.
                    String albumName = (new File(path)).getParentFile().getName();
                    if (!albumMap.containsKey(albumName)) {
                        List<AbsFile> list = new ArrayList<>();
                        // The first video seen in a folder creates that folder's list.
                        AbsFile localFileAdapter = new LocalFileAdapter(new LocalServer(context), new File(path));
                        localFileAdapter.setDuration(duration);
                        list.add(localFileAdapter);
                        albumMap.put(albumName, list);
                    } else {
                        AbsFile localFileAdapter = new LocalFileAdapter(new LocalServer(context), new File(path));
                        localFileAdapter.setDuration(duration);
                        albumMap.get(albumName).add(localFileAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return albumMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed on every exit, including the early null returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
