/*
 * Scans MediaStore for the phone's pictures and offers them in two forms. createImageBeans refills
 * one shared list, newest first, behind a leading placeholder. createAlbumBeans builds one album
 * per folder plus an "all pictures" entry. Both go through getAlbumImage, which groups picture
 * paths by the name of their folder. createImageBeans also records the newest picture's path in a
 * static field, and createAlbumBeans uses it as the cover of the "all" entry.
 */
package com.renlalia.wanyoucloud.renlalia.showimage;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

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

/**
 * Singleton that holds the local picture list scanned from MediaStore; the picture counterpart of
 * ShowVideoUtil.
 */
public class ShowImageUtil {

    private static ShowImageUtil instance;
    private List<AbsFile> allImageBeanList = new ArrayList<>();

    /**
     * Path of the newest picture found by the last createImageBeans; it stays empty until a scan
     * finds one.
     */
    private static String fistImageUrl = "";

    private ShowImageUtil() {
    }

    public static ShowImageUtil getInstance() {
        if (instance == null) {
            synchronized (ShowImageUtil.class) {
                if (instance == null) {
                    instance = new ShowImageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The live list, newest first; its first entry is an empty placeholder.
     */
    public List<AbsFile> getAllImageBaenList() {
        // Callers get the same list object that createImageBeans clears and refills, so they see
        // each rescan without asking again.
        return allImageBeanList;
    }

    /**
     * Scans the phone's pictures into the list, which is cleared and refilled in place.
     */
    public void createImageBeans(Context context) {
        if (null == context)
            return;
        // Clearing the list instead of replacing it keeps the object that callers already hold.
        if (null == allImageBeanList)
            allImageBeanList = new ArrayList<>();
        else if (allImageBeanList.size() > 0)
            allImageBeanList.clear();
        //占位项
        allImageBeanList.add(new LocalFileAdapter(new File("")));
        HashMap<String, List<AbsFile>> groupMap = getAlbumImage(context);
        if (groupMap != null) {
            List<AbsFile> images = new ArrayList<>();
            // HashMap order is arbitrary, so the merged list is ordered only by the sort below.
            for (List<AbsFile> list : groupMap.values()) {
                images.addAll(list);
            }
            Collections.sort(images, new Comparator<AbsFile>() {
                @Override
                public int compare(AbsFile lhs, AbsFile rhs) {
                    // Comparing rhs to lhs puts the newest first; for example, times 300, 100, 200
                    // become 300, 200, 100. Long.compare avoids the overflow that subtracting the
                    // times could cause.
                    return Long.compare(rhs.getFileTime(), lhs.getFileTime());
                }
            });
            allImageBeanList.addAll(images);
            // With no pictures the list holds only the placeholder, and fistImageUrl keeps its
            // earlier value.
            if (images.size() > 0) {
                fistImageUrl = images.get(0).getFullPath().nodePath();
            }
        }
    }

    /**
     * Albums for the album tab: index 0 is "all pictures" (no list of its own), then one album per
     * folder holding pictures. Null when there are no pictures.
     */
    public List<AlbumBean> createAlbumBeans(Context context) {
        if (null == context)
            return null;
        HashMap<String, List<AbsFile>> groupMap = getAlbumImage(context);
        if (groupMap == null)
            return null;
        List<AlbumBean> list = new ArrayList<>();
        AlbumBean all = new AlbumBean();
        all.setAlbumName(BaseApplication.getThis().getString(R.string.all_pictures));
        // The count and cover of the "all" entry are filled in below, once the albums have been
        // counted.
        all.setImageList(null);
        all.setImageNum(0);
        all.setImageUrl("");
        list.add(all);
        int imageNumbers = 0;
        // Album order follows the HashMap and so is arbitrary.
        for (Map.Entry<String, List<AbsFile>> entry : groupMap.entrySet()) {
            List<AbsFile> value = entry.getValue();
            if (value != null && value.size() > 0) {
                AlbumBean albumBean = new AlbumBean();
                albumBean.setAlbumName(entry.getKey());
                albumBean.setImageList(value);
                albumBean.setImageUrl(value.get(0).getFullPath().nodePath());
                albumBean.setImageNum(value.size());
                imageNumbers += value.size();
                list.add(albumBean);
            }
        }
        // An empty but non-null map, for example when every row's path is null, leaves only the
        // "all" entry with 0 pictures and no cover. Albums of 3 and 5 pictures give the "all"
        // entry a count of 8.
        if (list.size() > 1) {
            list.get(0).setImageNum(imageNumbers);
            if (fistImageUrl != null && fistImageUrl.length() > 0) {
                list.get(0).setImageUrl(fistImageUrl);
            } else {
                // Without a recorded newest picture, the cover falls back to the first album's
                // first picture, which is that album's newest by MediaStore modification date.
                list.get(0).setImageUrl(list.get(1).getImageUrl());
            }
        }
        return list;
    }

    /**
     * The phone's pictures grouped by the name of their folder; null when there are none or the
     * query fails.
     */
    private HashMap<String, List<AbsFile>> getAlbumImage(Context context) {
        Cursor cursor = null;
        try {
            // Only the path column is read, and rows arrive newest first by DATE_MODIFIED, so each
            // album list keeps that order.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor == null || cursor.getCount() == 0)
                return null;
            HashMap<String, List<AbsFile>> albumMap = new HashMap<>();
            // One LocalServer is shared by all the files of this scan.
            LocalServer server = new LocalServer(context);
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) continue;
                File file = new File(path);
                File parent = file.getParentFile();
                if (parent == null) continue;
                // Albums are keyed by folder name alone, so folders with the same name in
                // different places share one album.
                String albumName = parent.getName();
                List<AbsFile> list = albumMap.get(albumName);
                if (list == null) {
                    list = new ArrayList<>();
                    albumMap.put(albumName, list);
                }
                list.add(new LocalFileAdapter(server, file));
            }
            return albumMap;
        } catch (Exception e) {
            // Any exception during the query or the scan gives null, the same result as having no
            // pictures; the finally block still closes the cursor.
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
