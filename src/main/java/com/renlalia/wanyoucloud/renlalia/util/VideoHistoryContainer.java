/*
 * Keeps one in-memory list of VideoHistoryItem, loaded lazily from a JSON string in shared
 * preferences and written back whole on every add. items(context) loads the list once and caches
 * it for the life of the instance. The findhistory methods scan from the front, so the first match
 * is the newest entry. addVideoHistoryItem drops earlier copies, prepends, trims and saves. All
 * instance methods are synchronized, so readers and the writer share the cached list one at a
 * time.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.model.VideoHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved playback positions of videos, newest first, kept in the app's preferences (one entry
 * per video and source, at most MAX_ITEMS).
 */
public class VideoHistoryContainer {
    private static final String KEY = "VIDEO_HISTORY";
    private static final int MAX_ITEMS = 100;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile VideoHistoryContainer instance;
    private List<VideoHistoryItem> items;

    private VideoHistoryContainer() {
    }

    public static VideoHistoryContainer getInstance() {
        if (instance == null) {
            synchronized (VideoHistoryContainer.class) {
                if (instance == null) {
                    instance = new VideoHistoryContainer();
                }
            }
        }
        return instance;
    }

    /**
     * A missing key or JSON that Gson cannot read both yield an empty list, and a Gson error is
     * only printed. Once set, items is never reloaded, so later changes to the preference from
     * elsewhere are not seen.
     */
    private synchronized List<VideoHistoryItem> items(Context context) {
        if (items == null) {
            String json = Configurations.getSP(context).getString(KEY, null);
            List<VideoHistoryItem> saved = null;
            if (json != null) {
                try {
                    saved = new Gson().fromJson(json, new TypeToken<List<VideoHistoryItem>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            items = saved != null ? saved : new ArrayList<VideoHistoryItem>();
        }
        return items;
    }

    /**
     * Null-safe equality: two nulls count as the same path or source.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The latest position saved for the video at path coming from source.
     */
    public synchronized VideoHistoryItem findhistory(String path, String source) {
        for (VideoHistoryItem item : items(BaseApplication.getThis())) {
            if (same(item.getPath(), path) && same(item.getSource(), source)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The latest position saved for the video at path, whatever its source.
     */
    public synchronized VideoHistoryItem findhistory(String path) {
        for (VideoHistoryItem item : items(BaseApplication.getThis())) {
            if (same(item.getPath(), path)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Saves the item in front, replacing an earlier one for the same video and source.
     */
    public synchronized void addVideoHistoryItem(VideoHistoryItem item, Context context) {
        List<VideoHistoryItem> list = items(context);
        // Walking backwards keeps the indices not yet visited valid while entries are removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            VideoHistoryItem old = list.get(i);
            if (same(old.getPath(), item.getPath()) && same(old.getSource(), item.getSource())) {
                list.remove(i);
            }
        }
        list.add(0, item);
        // The oldest entries sit at the end. For example, 100 saved entries plus a new one gives
        // 101, and the last one is dropped.
        while (list.size() > MAX_ITEMS) {
            list.remove(list.size() - 1);
        }
        SharedPreferences.Editor editor = Configurations.getSP(context).edit();
        editor.putString(KEY, new Gson().toJson(list));
        // apply writes in the background; the whole list is serialized on every add.
        editor.apply();
    }
}
