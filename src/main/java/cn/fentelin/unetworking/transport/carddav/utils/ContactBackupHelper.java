/*
 * Keeps two snapshots, local contacts and remote vCards, in maps keyed by the same string id, and
 * drives sync between a ContactLocalService and a ContactBackupService. getLocalAndRemoteData
 * loads the snapshots, counts and lastUpdateTime. getUpdateMessage compares the snapshots to build
 * a summary and the pending task totals. sync, contactBackup and contactRecover then write changes
 * using the stored vCards and lastUpdateTime, so the load must come first for the first two. Every
 * failure path except a null vCards in contactRecover ends in reset, which drops the shared maps
 * so that data must be loaded again.
 */
package cn.fentelin.unetworking.transport.carddav.utils;

import android.content.Context;

import cn.fentelin.unetworking.R;
import cn.fentelin.unetworking.transport.carddav.model.ContactTaskInfo;
import cn.fentelin.unetworking.transport.carddav.model.LocalContactInfo;
import cn.fentelin.unetworking.transport.carddav.model.VCardInfo;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.cardme.vcard.VCard;

public class ContactBackupHelper {

    private static final String TAG = ContactBackupHelper.class.getSimpleName();

    private ContactLocalService localService;
    private ContactBackupService remoteService;
    private Map<String, LocalContactInfo> localContactInfos;
    private Map<String, VCardInfo> vCardInfos;
    private Map<String, VCard> vCards;
    /**
     * Set only by getLocalAndRemoteData and passed to remoteService.update in sync and
     * contactBackup; getUpdateMessage uses its own parameter instead.
     */
    private long lastUpdateTime;//上次的更新时间
    /**
     * Cleared at the start of each operation; sync fires onFinal only while it is false.
     */
    private boolean pause = false;
    private ContactTaskInfo contactTaskInfo;
    private int serverCount = 0;
    private int localCount = 0;

    /**
     * Written by getUpdateMessage (add+modify to the server, rAdd to local) and zeroed by sync and
     * reset; volatile so other threads read current totals.
     */
    private volatile int totalToServerTask = 0;
    private volatile int totalToLocalTask = 0;

    //备份模式 合并
    public static final int MODEL_MERGE=0;
    //备份模式 本地覆盖云端
    public static final int MODEL_LOCAL_BASE=1;
    //备份模式 云端覆盖本地
    public static final int MODEL_SERVER_BASE=2;

    public interface ContactBackupCallBack {
        void onGetDataFinal();

        void onGetServerDataError();

        void onGetLocalDataError();

        void onError();

        void onItemSuccess();

        void onItemFailed();

        void onFinal();
    }

    /**
     * sync and contactRecover call onError on it without a null check, so it must be set before
     * those run.
     */
    private ContactBackupCallBack helperCallBack;

    public ContactBackupHelper(ContactLocalService localService, ContactBackupService service) {
        this.localService = localService;
        this.remoteService = service;
    }

    public int getServerCount(){
        return serverCount;
    }

    public int getLocalCount(){
        return localCount;
    }

    /**
     * The counts change only when the matching map is non-null, so a null result leaves the
     * previous count in place.
     */
    public void getLocalAndRemoteData(long lastUpdateTime){
        this.lastUpdateTime = lastUpdateTime;
        vCards = remoteService.getVCards();
        if(vCards!=null){
            serverCount = vCards.size();
        }
        vCardInfos = remoteService.getVCardInfo();
        localContactInfos = localService.getContactsIdMap();
        if(localContactInfos!=null){
            localCount = localContactInfos.size();
        }
    }

    /**
     * Counts differences by key without changing data, except for the two task totals. Example
     * with model MERGE: local {a,b}, remote {b,c}, b's local lastUpdate newer than lastUpdateTime
     * gives add=1, rAdd=1, modify=1. With any other model, c counts as rRemove instead of rAdd.
     */
    public String getUpdateMessage(int model,long lastUpdateTime, Context context){
        int add = 0,remove = 0,modify = 0;
        int rAdd = 0,rRemove = 0;
        // A CardDAV remote is compared through its vCardInfos metadata; otherwise the full vCards
        // map is used, and each branch needs both of its maps to be non-null.
        if(remoteService.isCardDav()) {
            if (localContactInfos == null || vCardInfos == null) {
                return context.getResources().getString(R.string.contact_no_data_updates);
            }

            for (String key : localContactInfos.keySet()) {
                if (vCardInfos.get(key) == null) {
                    add++;
                }
            }

            for (String key : vCardInfos.keySet()) {
                if (localContactInfos.get(key) == null) {
                    if(model == MODEL_MERGE) {
                        rAdd++;
                    }else{
                        rRemove++;
                    }
                } else {
                    // modify counts only keys present on both sides whose local copy changed after
                    // the lastUpdateTime argument.
                    if (localContactInfos.get(key).getLastUpdate() > lastUpdateTime) {
                        modify++;
                    }
                }
            }
        }else {

            if (localContactInfos == null || vCards == null) {
                return context.getResources().getString(R.string.contact_no_data_updates);
            }

            for (String key : localContactInfos.keySet()) {
                if (vCards.get(key) == null) {
                    add++;
                }
            }

            for (String key : vCards.keySet()) {
                if (localContactInfos.get(key) == null) {
                    if(model == MODEL_MERGE) {
                        rAdd++;
                    }else{
                        rRemove++;
                    }
                } else {
                    if (localContactInfos.get(key).getLastUpdate() > lastUpdateTime) {
                        modify++;
                    }
                }
            }
        }

        StringBuilder message = new StringBuilder();

        if(add!=0){
            message.append(String.format(context.getResources().getString(R.string.contact_add_data_server), add));
        }

        if(rAdd!=0){
            message.append(String.format(context.getResources().getString(R.string.contact_add_data_local), rAdd));
        }

        if(rRemove!=0){
            message.append(String.format(context.getResources().getString(R.string.contact_delete_data_server), rRemove));
        }

        if(modify!=0){
            message.append(String.format(context.getResources().getString(R.string.contact_update_data_server), modify));
        }

        totalToServerTask = add+modify;
        totalToLocalTask = rAdd;


        // The joined text is returned without its first character.
        if(message.length()>0){
            return message.substring(1);
        }else{
            return context.getResources().getString(R.string.contact_no_data_updates);
        }
    }



    /**
     * Reloads local contacts with getContactsMap rather than the id map. MERGE writes the stored
     * remote vCards into the local store; the other models push through remoteService.update with
     * the model. On success only the remote snapshots and totals are cleared, and
     * localContactInfos is kept.
     */
    public void sync(int model) {
        pause = false;

        localContactInfos = localService.getContactsMap();
        // There is no null check here, unlike getLocalAndRemoteData, so getContactsMap must return
        // a map.
        localCount = localContactInfos.size();


        if(model==MODEL_MERGE) {
            if (!localService.update(localContactInfos, vCards)) {
                helperCallBack.onError();
                reset();
                return;
            }
        }else{
            if(!remoteService.update(localContactInfos,vCards,lastUpdateTime,model)){
                helperCallBack.onError();
                reset();
                return;
            }
        }

        // A failed local refresh aborts only in MODEL_LOCAL_BASE; other models go on to finish.
        if(!localService.refresh(localContactInfos)){
            if(model==MODEL_LOCAL_BASE) {
                helperCallBack.onError();
                reset();
                return;
            }
        }


        totalToServerTask = 0;
        totalToLocalTask = 0;
        vCardInfos = null;
        vCards = null;

        if(!pause && helperCallBack!=null){
            helperCallBack.onFinal();
        }
    }

    /**
     * Same push path as the non-merge branch of sync, but it reports through the return value
     * instead of callbacks and keeps the snapshots after success.
     */
    public boolean contactBackup(int model){
        pause = false;


        localContactInfos = localService.getContactsMap();
        if(localContactInfos!=null){
            localCount = localContactInfos.size();
        }
        if(vCards!=null){
            serverCount = vCards.size();
        }

        if(!remoteService.update(localContactInfos,vCards,lastUpdateTime,model)){
            reset();
            return false;
        }

        if(!localService.refresh(localContactInfos)){
            if(model==MODEL_LOCAL_BASE) {
                reset();
                return false;
            }
        }

        return true;
    }

    /**
     * Loads the vCards chosen by vThis into the shared field; a null result returns false before
     * pause or local state is touched.
     */
    public boolean contactRecover(String vThis,int model){
        vCards = remoteService.getVCards(vThis);

        if(vCards==null){
            return false;
        }

        serverCount = vCards.size();

        pause = false;


        localContactInfos = localService.getContactsMap();

        Map<String,LocalContactInfo> localContactInfosBak = new HashMap<>();
        localContactInfosBak.putAll(localContactInfos);

        localCount = localContactInfos.size();

        // In MODEL_LOCAL_BASE every local contact is deleted first.
        if(model==MODEL_LOCAL_BASE){
            if(!localService.delete()){
                reset();
                return false;
            }
            // Emptying the map makes update see no local contacts, so every vCard is handled as
            // new.
            localContactInfos.clear();
        }

        if (!localService.update(localContactInfos, vCards)) {
            helperCallBack.onError();
            reset();
            return false;
        }

        return true;
    }

    /**
     * Counts and pause are left as they are; only the task totals and the snapshot maps are
     * cleared.
     */
    private void reset(){
        totalToServerTask = 0;
        totalToLocalTask = 0;
        localContactInfos = null;
        vCardInfos = null;
        vCards = null;
    }

    public void setContactBackupCallBack(ContactBackupCallBack callBack) {
        this.helperCallBack = callBack;
    }

}
