/*
 * Keeps one process-wide list of remote servers and an upload path for each server, stored as a
 * string set in shared preferences. getInstance creates the single instance lazily, and its
 * constructor loads the stored set at that point. save writes the list back, pairing each server
 * with its recorded upload path or an empty one. Upload paths are looked up by server identifier,
 * and getServerUploadPath never returns null.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerContainer {
    /**
     * Volatile, so a thread that sees a non-null instance in the unlocked check also sees the
     * fields the constructor set.
     */
    private static volatile ServerContainer instance;
    private List<AbsRemoteServer> serverList;
    private HashMap<String,SmartPath> serverUploadPath;

    public final static String SEPARATOR = " ";
    private final static String key = "SERVERS";
    private final static String key_L = "L_SERVERS";

    private ServerContainer(){
        serverList = new ArrayList<>();
        serverUploadPath = new HashMap<>();
        load(BaseApplication.getThis().getApplicationContext());
    }

    public static ServerContainer getInstance(){
        if (instance == null){
            synchronized (ServerContainer.class){
                // The second check under the lock stops two racing threads from each constructing
                // and loading an instance.
                if (instance == null){
                    instance = new ServerContainer();
                }
            }
        }
        return instance;
    }

    public void setServerUploadPath(String serverIdentifier,SmartPath smartPath){
        serverUploadPath.put(serverIdentifier, smartPath);
    }

    public SmartPath getServerUploadPath(String serverIdentifier){
        SmartPath smartPath = serverUploadPath.get(serverIdentifier);
        // The empty fallback is not put into the map, so changes made to it are not kept.
        return smartPath==null ? new SmartPath() : smartPath;
    }

    public boolean save(Context context){
        // A HashSet keeps no order; the leading index lets load restore each position and keeps
        // records distinct.
        Set<String> set = new HashSet<>();
        int i =0 ;
        for (AbsRemoteServer as: serverList){
            // record format: index, server, node path, real path
            StringBuilder sb = new StringBuilder(String.valueOf(i++)).append(SEPARATOR);
            sb.append(as.saveToString()).append(SEPARATOR);
            SmartPath s = serverUploadPath.get(as.getServerIdentifier());
            if (s==null){
                s = new SmartPath();
            }

            // For example, the server at index 2 with node path /n and real path /r yields 2, its
            // saved string, /n and /r joined by single spaces.
            sb.append(s.nodePath()).append(SEPARATOR).append(s.realPath());

            set.add(sb.toString());
        }
        SharedPreferences.Editor editor = Configurations.getSP(context.getApplicationContext()).edit();
        editor.putStringSet(key, set);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    private void load(Context context){
        serverList.clear();
        Set<String> set = Configurations.getSP(context).getStringSet(key, null);
        if (set != null){
            // reserve slots so entries can be placed at their stored index
            for (String tmp :set){
                serverList.add(null);
            }
            for (String tmp : set) {
                String[] splits = tmp.split(SEPARATOR);

                AbsRemoteServer srs = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
                // Without a current server the entry is skipped; its empty slot is removed after the loop.
                if (srs == null){
                    continue;
                }


                String nodePath = "", realPath = "";
                // Only a record that splits into exactly four fields supplies paths; any other
                // count leaves both empty.
                if (splits.length == 4){
                    nodePath = splits[2];
                    realPath = splits[3];
                }
                // The stored index chooses the slot, and an index at or beyond the record count
                // throws IndexOutOfBoundsException; the value placed is the current remote server
                // rather than one parsed from the record.
                serverList.set(Integer.parseInt(splits[0]), srs);
                serverUploadPath.put(srs.getServerIdentifier(), new SmartPath(nodePath, realPath, true));
            }
            // Removes slots that stayed null, such as skipped entries, closing the gaps while
            // keeping the order.
            serverList.removeAll(Collections.singleton(null));
        }
    }
}
