/*
 * Backs up device contacts as vCard files in a per-model folder on a remote file server, and reads
 * them back. Every path joins the nodePath/realPath pair taken from CommonData at construction
 * with a folder formatted from Build.MODEL and a contacts subfolder. Reads list that folder
 * through remoteServer.loadMoreFileData, copy one file into a byte buffer sized from the listed
 * file length, and parse it with the shared VCardEngine. parseData splits a multi-card file into
 * cards keyed by UID. Writes turn LocalContactInfo objects into VCard 3.0 objects, join them, and
 * upload one new timestamped .vcf, while the compare methods sort local and remote entries into a
 * ContactTaskInfo.
 */
package cn.fentelin.unetworking.transport.carddav.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.fentelin.unetworking.R;
import cn.fentelin.unetworking.transport.carddav.model.AddressInfo;
import cn.fentelin.unetworking.transport.carddav.model.ContactAccountInfo;
import cn.fentelin.unetworking.transport.carddav.model.ContactTaskInfo;
import cn.fentelin.unetworking.transport.carddav.model.EmailInfo;
import cn.fentelin.unetworking.transport.carddav.model.LocalContactInfo;
import cn.fentelin.unetworking.transport.carddav.model.NicknameInfo;
import cn.fentelin.unetworking.transport.carddav.model.OrganizationInfo;
import cn.fentelin.unetworking.transport.carddav.model.PhoneInfo;
import cn.fentelin.unetworking.transport.carddav.model.VCardInfo;
import cn.fentelin.unetworking.transport.carddav.model.WebsiteInfo;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.reader.BytesReader;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.sourceforge.cardme.engine.VCardEngine;
import net.sourceforge.cardme.io.VCardWriter;
import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.VCardImpl;
import net.sourceforge.cardme.vcard.arch.VCardVersion;
import net.sourceforge.cardme.vcard.exceptions.VCardBuildException;
import net.sourceforge.cardme.vcard.types.AdrType;
import net.sourceforge.cardme.vcard.types.EmailType;
import net.sourceforge.cardme.vcard.types.ExtendedType;
import net.sourceforge.cardme.vcard.types.FNType;
import net.sourceforge.cardme.vcard.types.NType;
import net.sourceforge.cardme.vcard.types.NameType;
import net.sourceforge.cardme.vcard.types.NicknameType;
import net.sourceforge.cardme.vcard.types.NoteType;
import net.sourceforge.cardme.vcard.types.OrgType;
import net.sourceforge.cardme.vcard.types.TelType;
import net.sourceforge.cardme.vcard.types.TitleType;
import net.sourceforge.cardme.vcard.types.UidType;
import net.sourceforge.cardme.vcard.types.UrlType;
import net.sourceforge.cardme.vcard.types.VersionType;

/**
 * Implements ContactBackupService on top of a generic AbsRemoteServer file store, reading and
 * writing whole .vcf files rather than single cards. Callers pass in the server, the account and
 * an Android Context, and the Context is used to resolve folder names.
 */
public class CommonService implements ContactBackupService {
    private AbsRemoteServer remoteServer;
    /**
     * Stays empty when CommonData.userConfigsData is null, so every built path then begins with
     * "/" plus the folder name.
     */
    String nodePath = "";
    String realPath = "";
    private ContactAccountInfo accountInfo;
    /**
     * One parser instance is shared by getVCard and parseData for every card this service reads.
     */
    private VCardEngine vCardEngine;
    private Context mContext;

    /**
     * The base paths are read once here, so a later change to userConfigsData is not seen by an
     * existing instance.
     */
    public CommonService(Context context, ContactAccountInfo accountInfo, AbsRemoteServer remoteServer) {
        this.accountInfo = accountInfo;
        this.remoteServer = remoteServer;
        if (CommonData.userConfigsData != null) {
            this.nodePath = CommonData.userConfigsData.getPrivateSpacePath();
            this.realPath = CommonData.userConfigsData.getPrivateSpaceRealPath();
        }
        vCardEngine = new VCardEngine();
        mContext = context;
    }


    /**
     * Lists the .vcf files in this device's contacts backup folder.
     */
    @Override
    public List<VCardInfo> getVCardInfos() {
        // The from_backup resource is formatted with Build.MODEL, so devices of the same model
        // resolve to the same backup folder.
        String folderName = String.format(mContext.getString(R.string.from_backup), Build.MODEL);
        SmartPath path = new SmartPath(nodePath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts), realPath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts), true);
        // The listing requests mtime in ascending order, the same request getVCards uses, and
        // getVCards relies on that order when it takes the last entry as the newest.
        List<AbsFile> list = remoteServer.loadMoreFileData(1, path.realPath(), "mtime", "asc", "", 0, 1, 500, 0, 0);
        List<VCardInfo> vCardInfos = new ArrayList<VCardInfo>();
        if (list == null || list.size() == 0) {
            return vCardInfos;
        }
        for (int i = 0; i < list.size(); i++) {
            AbsFile file = list.get(i);
            // Entries without the .vcf suffix are dropped. Href and fileId are both set to the
            // bare file name, which is why getFileId can only return the name it was given.
            if (file.getFileName().endsWith(".vcf")) {
                VCardInfo info = new VCardInfo();
                info.setHref(file.getFileName());
                info.setFileId(file.getFileName());
                info.setModifyTime(file.getFileTime());
                info.setFileLength(file.getFileSize());
                vCardInfos.add(info);
            }
        }
        return vCardInfos;
    }


    @Override
    public VCard getVCard(VCardInfo vCardInfo) {
        String folderName = String.format(mContext.getString(R.string.from_backup), Build.MODEL);
        SmartPath path = new SmartPath(nodePath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts), realPath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts), true);
        // The object from prepareForTransmitting is handed straight to openFileInputStream and is
        // not otherwise inspected.
        Object obj = remoteServer.prepareForTransmitting();
        SmartPath downloadPath = path.appendBy(vCardInfo.getHref(), vCardInfo.getFileId(), false);
        BytesReader inputStream = remoteServer.openFileInputStream(downloadPath, 0L, obj);
        byte[] sourceBytes = null;
        String result = null;
        int total = 0;
        int len = 0;
        byte[] temp = new byte[2048];
        // fall back to a fixed buffer when the file size is unknown
        int length = 10240;
        // Example: a listed length of 3000 gives a 3000-byte buffer. A length of 0 falls back to
        // 10240 bytes, so a file of unknown size larger than that fails.
        if (vCardInfo.getFileLength() != 0)
            length = (int) vCardInfo.getFileLength();
        sourceBytes = new byte[length];
        try {
            while ((len = inputStream.read(temp)) != -1) {
                int newLast = total + len;
                // The buffer cannot grow, so a stream that yields more than the expected length
                // throws here. Example: with length 3000, reads of 2048 and then 2048 give newLast
                // 4096 > 3000, and the method returns null instead of a truncated card.
                if (newLast > length) {
                    throw new IOException();
                }
                System.arraycopy(temp, 0, sourceBytes, total, len);
                total = newLast;
            }
            // Only the first total bytes are decoded, using the platform default charset, which is
            // the same charset update(Map) uses to encode.
            result = new String(sourceBytes, 0, total);
            VCard parse = vCardEngine.parse(result);
            return parse;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.closeFileConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads the newest contacts backup file, creating the backup folders if they are missing.
     */
    @Override
    public Map<String, VCard> getVCards() {
        Map<String, VCard> vCards = new HashMap<String, VCard>();
        String folderName = String.format(mContext.getString(R.string.from_backup), Build.MODEL);
        SmartPath path = null;

        // The existence check uses only the real path. The creation branch builds the path one
        // level at a time with appendBy, so it ends on the same contacts folder the else branch
        // names directly.
        boolean exists = remoteServer.fileExists(realPath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts));
        if (!exists) {
            SmartPath basePath = new SmartPath(nodePath, realPath, true);
            remoteServer.createFolder(basePath, folderName);
            SmartPath temp = basePath.appendBy(folderName, folderName, true);
            remoteServer.createFolder(temp, mContext.getString(R.string.backup_name_contacts));
            temp = temp.appendBy(mContext.getString(R.string.backup_name_contacts), mContext.getString(R.string.backup_name_contacts), true);
            path = temp;
        } else {
            path = new SmartPath(nodePath + "/" + folderName + "/"
                    + mContext.getString(R.string.backup_name_contacts), realPath + "/" + folderName + "/"
                    + mContext.getString(R.string.backup_name_contacts), true);
        }
        List<AbsFile> list = remoteServer.loadMoreFileData(1, path.realPath(), "mtime", "asc", "", 0, 1, 500, 0, 0);
        if (list == null || list.size() == 0) {
            return vCards;
        }
        // Only the last listed file is read, which is the newest under the ascending mtime order;
        // older backup files in the folder are ignored.
        AbsFile file = list.get(list.size() - 1);
        if (file == null)
            return vCards;
        // A zero-byte file returns the empty map before getVCardMessage would allocate a
        // zero-length buffer.
        if (file.getFileSize() == 0) {
            return vCards;
        }
        path = path.appendBy(file.getFileName(), file.getFileName(), false);
        // The listed size is cast to int and used as the exact buffer size. If the download is
        // larger or fails, getVCardMessage returns null and parseData leaves the map empty.
        String vcard = getVCardMessage((int) file.getFileSize(), path);
        parseData(vcard, vCards);
        return vCards;
    }


    @Override
    public Map<String, VCard> getVCards(String fileSuffix) {
        Map<String, VCard> vCards = new HashMap<String, VCard>();
        String folderName = String.format(mContext.getString(R.string.from_backup), Build.MODEL);
        SmartPath path = new SmartPath(nodePath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts), realPath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts), true);
        List<AbsFile> list = remoteServer.loadMoreFileData(1, path.realPath(), "mtime", "asc", "", 0, 1, 500, 0, 0);
        if (list == null || list.size() == 0) {
            return null;
        }
        AbsFile file = null;
        // The loop does not break, so each later match replaces the earlier one and the last
        // matching file in listing order is used.
        for (int i = 0; i < list.size(); i++) {
            AbsFile absFile = list.get(i);
            if (absFile.getFileName().endsWith(fileSuffix)) {
                file = absFile;
            }
        }
        if (file == null)
            return null;
        if (file.getFileSize() == 0) {
            return vCards;
        }
        path = path.appendBy(file.getFileName(), file.getFileName(), false);
        String vcard = getVCardMessage((int) file.getFileSize(), path);
        parseData(vcard, vCards);
        return vCards;
    }

    @Override
    public List<AbsFile> getContactData(int type, String path, String sortKey, String by, String key, int order, int pageMax, int start) {

        List<AbsFile> data = remoteServer.loadMoreFileData(type, path, sortKey, by, key, order, pageMax, start, 0, 0);
        return data;
    }

    /**
     * Scans the text line by line. A BEGIN line starts a new buffer, an END line closes it and
     * parses the block, and any other line is appended to the open block. Each parsed card is
     * stored under its UID. A card without a UID is dropped, and a repeated UID keeps the card
     * that comes later in the file.
     */
    private void parseData(String result, Map<String, VCard> vCards) {
        if(result == null || result.length() == 0){
            return;
        }
        StringReader stringReader = new StringReader(result);
        BufferedReader bufReader = null;
        StringBuilder sb = null;
        String line = "";
        try {
            // readLine strips both LF and CRLF endings, and each line is re-joined with "\n", so
            // the text handed to the parser always uses LF line breaks.
            bufReader = new BufferedReader(stringReader);
            line = bufReader.readLine();
            if (line == null) {
                return;
            }
            do {
                if (line.startsWith("BEGIN")) {
                    sb = new StringBuilder();
                    sb.append(line).append("\n");
                } else if (line.startsWith("END")) {
                    sb.append(line).append("\n");
                    String vCard = sb.toString();
                    // Any parse failure is thrown to the catch below and ends the whole scan;
                    // cards already put in the map stay there.
                    VCard card = vCardEngine.parse(vCard);
                    UidType uidType = card.getUid();
                    if (uidType != null) {
                        vCards.put(uidType.getUid(), card);
                    }
                } else {
                    sb.append(line).append("\n");
                }

            } while ((line = bufReader.readLine()) != null);

        } catch (Exception e) {
            Log.e("TAGG", "error:" + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Works like getVCard's read loop but returns the raw text, which may hold many cards. Size
     * must be the listed file size: a longer stream throws inside the try and yields null, and so
     * does any other failure.
     */
    private String getVCardMessage(int size, SmartPath path) {
        // Logs the expected size and both halves of the path before the download starts.
        Log.e("TAGG", size + ":" + path.nodePath() + ":" + path.realPath());

        Object obj = remoteServer.prepareForTransmitting();
        BytesReader inputStream = remoteServer.openFileInputStream(path, 0L, obj);
        byte[] sourceBytes = null;
        String result = null;
        int total = 0;
        int len = 0;
        byte[] temp = new byte[2048];
        // The buffer is exactly size bytes. Both callers return early on a zero size, so this is
        // never a zero-length read in practice.
        sourceBytes = new byte[size];

        try {
            while ((len = inputStream.read(temp)) != -1) {

                int newLast = total + len;
                if (newLast > size) {
                    throw new IOException();
                }
                System.arraycopy(temp, 0, sourceBytes, total, len);
                total = newLast;
            }

            result = new String(sourceBytes, 0, total);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.closeFileConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public ContactTaskInfo compare(List<VCardInfo> list, List<LocalContactInfo> localContactInfos, long time) {


        ContactTaskInfo contactTaskInfo = new ContactTaskInfo();
        for (int i = 0; i < localContactInfos.size(); i++) {
            LocalContactInfo info = localContactInfos.get(i);

            // The account id is compared as a string with the contact's user field. Contacts of
            // other accounts are skipped in this pass and left unmarked.
            if (String.valueOf(accountInfo.getId()).equals(info.getUser())) {
                for (int j = 0; j < list.size(); j++) {
                    VCardInfo vCardInfo = list.get(j);

                    if (vCardInfo.getHref() != null && vCardInfo.getHref().equals(info.getSourceid())) {
                        // Example: with time 1000, a remote modifyTime of 1200 or a local
                        // lastUpdate of 1200 gives an update. If both are at most 1000, the pair
                        // is marked used and no task is created for it.
                        if (vCardInfo.getModifyTime() > time || info.getLastUpdate() > time) {
                            contactTaskInfo.update(info, vCardInfo);
                        } else {
                            vCardInfo.setUsed(true);
                            info.setUsed(true);
                        }
                        // Only the first remote entry with a matching href is considered for each
                        // local contact.
                        break;
                    }
                }
            } else {
                continue;
            }

        }

        // Local contacts not marked in the first pass go to addOrDelete with a null remote side.
        for (int i = 0; i < localContactInfos.size(); i++) {
            LocalContactInfo info = localContactInfos.get(i);
            if (info.isUsed()) {
                continue;
            } else {
                contactTaskInfo.addOrDelete(info, null);
            }
        }
        // Remote entries not marked in the first pass go to addOrDelete with a null local side.
        for (int i = 0; i < list.size(); i++) {
            VCardInfo vCardInfo = list.get(i);
            if (vCardInfo.isUsed()) {
                continue;
            } else {
                contactTaskInfo.addOrDelete(null, vCardInfo);
            }
        }
        return contactTaskInfo;
    }

    /**
     * Local contacts are matched to remote cards by their source id, the card's UID. Matched entries are
     * removed from the caller's remoteCards map, so the map is changed by this call. The leftover
     * cards are the remote-only ones passed to addOrDelete2.
     */
    @Override
    public ContactTaskInfo compare(Map<String, VCard> remoteCards, List<LocalContactInfo> localContactInfos, long time) {
        ContactTaskInfo contactTaskInfo = new ContactTaskInfo();
        for (int i = 0; i < localContactInfos.size(); i++) {
            LocalContactInfo contactInfo = localContactInfos.get(i);
            // The remote map is keyed by card UID, as parseData builds it, so the local sourceid
            // is used directly as the lookup key.
            VCard vCard = remoteCards.get(contactInfo.getSourceid());
            if (vCard == null) {
                // A local contact with no card under its sourceid goes to addOrDelete with a null
                // remote side.
                contactTaskInfo.addOrDelete(localContactInfos.get(i), null);
            } else {
                // Removing the matched card is what leaves only the remote-only cards for the loop
                // below.
                remoteCards.remove(contactInfo.getSourceid());
                continue;
            }
        }
        Set<String> set = remoteCards.keySet();
        // The map is only read inside this loop, so iterating its keySet is safe from concurrent
        // modification here.
        for (String key : set) {
            VCard vCard = remoteCards.get(key);
            contactTaskInfo.addOrDelete2(null, vCard);
        }
        return contactTaskInfo;
    }


    @Override
    public boolean deleteContact(VCardInfo info) {
        String folderName = String.format(mContext.getString(R.string.from_backup), Build.MODEL);
        SmartPath path = new SmartPath(nodePath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts), realPath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts), true);
        VCardFile vCardFile = new VCardFile(path, info);
        try {
            int code = remoteServer.getProtocol().delete(vCardFile);
            if (code == 1) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean equals(VCardInfo vCardInfo, LocalContactInfo info) {
        if (vCardInfo.getFileId() == null) {
            return false;
        }
        return vCardInfo.getFileId().equals(info.getSync2());
    }

    @Override
    public boolean updateServer(Map<String, LocalContactInfo> map, Map<String, VCardInfo> map1, ContactBackupHelper.ContactBackupCallBack contactBackupCallBack, int isDelete) {
        return false;
    }

    @Override
    public boolean update(Map<String, LocalContactInfo> map, Map<String, VCard> map1, long time, int type) {
        if (map1 == null) {
            map1 = new HashMap<>();
        }


        if (map == null || map.size() == 0) {
            return true;
        }


        // Type 0 removes each remote card that testcompare links to a local contact, so the local
        // version replaces it. Type 1 clears the remote map below, so only local contacts are
        // uploaded. Any other type keeps every remote card.
        if (type == 0) {
            Set<String> set = map1.keySet();
            // Keys are collected first and removed afterwards, because removing from map1 while
            // iterating its keySet would throw ConcurrentModificationException.
            List<String> list = new ArrayList<>();
            for (String key : set) {
                VCard vCard = map1.get(key);
                if (testcompare(map, vCard, key)) {
                    list.add(key);
                }
            }

            for (String key : list) {
                map1.remove(key);
            }
        }

        Set<String> set = map.keySet();
        if (type == 1) {
            map1.clear();
        }
        for (String key : set) {
            LocalContactInfo contactInfo = map.get(key);
            // Strong mode 1 reuses the contact's sourceid as the UID when one is present, so a
            // contact that was backed up before keeps the same card id.
            VCard vCard = localToVCard(contactInfo, 1);

            String uuid;
            if (vCard.getUid().getUid() == null) {
                uuid = UUID.randomUUID().toString();
            } else {
                uuid = vCard.getUid().getUid();
            }
            // Writing the UID back as sourceid lets a later compare(Map, ...) find this card.
            // Putting the card under the same UID also overwrites any remote card with that UID,
            // so the file holds one card per id.
            map.get(key).setSourceid(uuid);
            map.get(key).setRefresh(true);
            map1.put(uuid, vCard);
        }

        return update(map1);
    }

    /**
     * Returns true when the remote card stored under key old belongs to any local contact. It
     * matches when old is itself a local key, when a local sourceid equals the card UID, or when
     * the local display name equals the card's FN, its Name, or one of its nicknames and every
     * phone number on the card is found among the local phones.
     */
    public boolean testcompare(Map<String, LocalContactInfo> map, VCard vCard, String old) {
        Set<String> set = map.keySet();
        for (String key : set) {
            // This lookup does not depend on key, so a remote key that is also a local map key
            // matches on the first iteration.
            LocalContactInfo info = map.get(old);
            if (info != null)
                return true;
            if (map.get(key).getSourceid().equals(vCard.getUid().getUid())) {
                return true;
            }
            if (vCard.getFN() != null && map.get(key).getDisplay_name().equals(vCard.getFN().getFormattedName())) {
                List<TelType> tels = vCard.getTels();
                List<PhoneInfo> phoneInfos = map.get(key).getPhoneInfos();
                if (tels == null || tels.size() == 0 || phoneInfos == null || phoneInfos.size() == 0) {
                    return false;
                }
                int i = 0;
                // The counter counts pairs of equal numbers. Example: card phones A and B against
                // local phones A and B give 2 == tels.size(), so it is a match; a local list
                // holding only A gives 1, so this test fails.
                for (TelType tel : tels) {
                    for (PhoneInfo phoneInfo : phoneInfos) {
                        if (tel.hasTelephone())
                            if (tel.getTelephone().equals(phoneInfo.getData1())) {
                                i++;
                            }
                    }
                }
                if (i == tels.size()) {
                    return true;
                }
            }
            if (vCard.getName() != null) {
                if (vCard.getName().getName() != null && map.get(key).getDisplay_name().equals(vCard.getName().getName())) {
                    List<TelType> tels = vCard.getTels();
                    List<PhoneInfo> phoneInfos = map.get(key).getPhoneInfos();
                    if (tels == null || tels.size() == 0 || phoneInfos == null || phoneInfos.size() == 0) {
                        return false;
                    }
                    int i = 0;
                    for (TelType tel : tels) {
                        for (PhoneInfo phoneInfo : phoneInfos) {
                            if (tel.hasTelephone())
                                if (tel.getTelephone().equals(phoneInfo.getData1())) {
                                    i++;
                                }
                        }
                    }
                    if (i == tels.size()) {
                        return true;
                    }
                }
            }

            if (vCard.getNicknames() != null) {
                if (vCard.getNicknames().getNicknames() != null && vCard.getNicknames().getNicknames().contains(map.get(key).getDisplay_name())) {
                    List<TelType> tels = vCard.getTels();
                    List<PhoneInfo> phoneInfos = map.get(key).getPhoneInfos();
                    if (tels == null || tels.size() == 0 || phoneInfos == null || phoneInfos.size() == 0) {
                        return false;
                    }
                    int i = 0;
                    for (TelType tel : tels) {
                        for (PhoneInfo phoneInfo : phoneInfos) {
                            if (tel.hasTelephone())
                                if (tel.getTelephone().equals(phoneInfo.getData1())) {
                                    i++;
                                }
                        }
                    }
                    if (i == tels.size()) {
                        return true;
                    }
                }
            }

        }
        return false;
    }


    /**
     * Serializes every card with one reused VCardWriter and joins the strings, then uploads them
     * as a new file in the contacts folder. A card that fails to build is skipped but is still
     * counted in the file name.
     */
    public boolean update(Map<String, VCard> map) {
        StringBuilder sb = new StringBuilder();

        Set<String> set = map.keySet();
        VCardWriter vCardWriter = new VCardWriter();
        for (String key : set) {
            VCard vCard = map.get(key);
            vCardWriter.setVCard(vCard);
            try {
                String vCardString = vCardWriter.buildVCardString();
                Log.e("TAGG", "vString:" + vCardString);
                sb.append(vCardString);
            } catch (VCardBuildException e) {
                e.printStackTrace();
            }
        }

        String time = String.valueOf(System.currentTimeMillis());

        // The name has the form <model>_<card count>_<epoch millis>.vcf, so each call adds a new
        // file instead of overwriting one, and getVCards later picks the newest.
        String fileName = Build.MODEL + "_" + set.size() + "_" + time + ".vcf";

        String folderName = String.format(mContext.getString(R.string.from_backup), Build.MODEL);
        SmartPath path = new SmartPath(nodePath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts) + "/" + fileName, realPath + "/" + folderName + "/"
                + mContext.getString(R.string.backup_name_contacts) + "/" + fileName, true);
        // Encodes with the platform default charset, the same charset the readers use to decode.
        byte[] bytes = sb.toString().getBytes();
        return remoteServer.uploadContact(path, bytes, false);
    }

    /**
     * Builds a VCard 3.0 from phones, emails, addresses, nickname, name, organization and title,
     * websites and note. It also adds an X-time stamp, a fixed N value and FN set to the display
     * name. Strong 0 always gives a random UID, and strong 1 keeps a non-empty sourceid. Any other
     * value leaves the UID value unset, which update then replaces with a random one.
     */
    private VCard localToVCard(LocalContactInfo info, int strong) {
        VCard card = new VCardImpl();
        List<PhoneInfo> phones = info.getPhoneInfos();
        if (phones != null) {
            for (int i = 0; i < phones.size(); i++) {
                PhoneInfo phoneInfo = phones.get(i);
                TelType telType = new TelType();
                telType.setTelephone(phoneInfo.getData1());
                telType.addParam(PhoneInfo.getPhoneType(phoneInfo.getData2()));
                card.addTel(telType);
            }
        }

        List<EmailInfo> emailInfos = info.getEmailInfos();
        if (emailInfos != null) {
            for (int i = 0; i < emailInfos.size(); i++) {
                EmailInfo emailInfo = emailInfos.get(i);
                EmailType emailType = new EmailType();
                emailType.setEmail(emailInfo.getData1());
                emailType.addParam(EmailInfo.getEmailType(emailInfo.getData2()));
                card.addEmail(emailType);
            }
        }

        List<AddressInfo> addressInfos = info.getAddressInfos();
        if (addressInfos != null) {
            for (int i = 0; i < addressInfos.size(); i++) {
                AddressInfo info1 = addressInfos.get(i);
                AdrType adrType = new AdrType();
                // Only data1 is carried into the street-address field; the other address parts are
                // not set.
                adrType.setStreetAddress(info1.getData1());
                adrType.addParam(AddressInfo.getAdrType(info1.getData2()));
                card.addAdr(adrType);
            }
        }

        if (info.getNickName() != null) {
            NicknameInfo nicknameInfo = info.getNickName();
            NicknameType type = new NicknameType();
            type.addNickname(nicknameInfo.getData1());
            card.setNickname(type);

        }

        if (!TextUtils.isEmpty(info.getDisplay_name())) {
            NameType type = new NameType();
            type.setName(info.getDisplay_name());
            card.setName(type);
        }
        ExtendedType type = new ExtendedType();
        // X-time carries the build time in milliseconds, so two builds of the same contact never
        // produce identical text.
        type.setExtendedName("X-time");
        type.setExtendedValue(String.valueOf(System.currentTimeMillis()));
        card.addExtendedType(type);
        // N always holds the literal "nType"; the contact's real name goes into FN and the Name
        // type instead.
        card.setN(new NType("nType"));
        card.setFN(new FNType(info.getDisplay_name()));
        OrganizationInfo organizationInfo = info.getOrganizationInfo();
        if (organizationInfo != null) {
            if (organizationInfo.getData1() != null) {
                OrgType orgType = new OrgType();
                orgType.setOrgName(organizationInfo.getData1());
                card.setOrg(orgType);
            }
            if (organizationInfo.getData4() != null) {
                TitleType titleType = new TitleType();
                titleType.setTitle(organizationInfo.getData4());
                card.setTitle(titleType);
            }
        }

        if (info.getWebsiteInfos() != null) {
            for (int i = 0; i < info.getWebsiteInfos().size(); i++) {
                WebsiteInfo websiteInfo1 = info.getWebsiteInfos().get(i);
                card.addUrl(new UrlType(websiteInfo1.getData1()));
            }
        }
        if (info.getNoteInfo() != null) {
            card.addNote(new NoteType(info.getNoteInfo().getData1()));
        }

        String uuid = UUID.randomUUID().toString();
        VersionType versionType = new VersionType();
        versionType.setVersion(VCardVersion.V3_0);
        card.setVersion(versionType);
        UidType uidType = new UidType();
        // 0: always a new uid; 1: keep the contact's source id when it has one
        if (strong == 0) {
            uidType.setUid(uuid);
        } else if (strong == 1) {
            if (info == null || TextUtils.isEmpty(info.getSourceid())) {
                uidType.setUid(uuid);
            } else {
                uidType.setUid(info.getSourceid());
            }
        }
        card.setUid(uidType);

        return card;
    }

    /**
     * Uses the same field mapping as the strong-mode builder, but always with a random UID, and
     * appends the serialized card plus a newline to builder. If the build fails, the error is
     * printed and nothing is appended.
     */
    private void localToVCard(LocalContactInfo info, StringBuilder builder) {
        VCard card = new VCardImpl();
        List<PhoneInfo> phones = info.getPhoneInfos();
        if (phones != null) {
            for (int i = 0; i < phones.size(); i++) {
                PhoneInfo phoneInfo = phones.get(i);
                TelType telType = new TelType();
                telType.setTelephone(phoneInfo.getData1());
                telType.addParam(PhoneInfo.getPhoneType(phoneInfo.getData2()));
                card.addTel(telType);
            }
        }

        List<EmailInfo> emailInfos = info.getEmailInfos();
        if (emailInfos != null) {
            for (int i = 0; i < emailInfos.size(); i++) {
                EmailInfo emailInfo = emailInfos.get(i);
                EmailType emailType = new EmailType();
                emailType.setEmail(emailInfo.getData1());
                emailType.addParam(EmailInfo.getEmailType(emailInfo.getData2()));
                card.addEmail(emailType);
            }
        }

        List<AddressInfo> addressInfos = info.getAddressInfos();
        if (addressInfos != null) {
            for (int i = 0; i < addressInfos.size(); i++) {
                AddressInfo info1 = addressInfos.get(i);
                AdrType adrType = new AdrType();
                adrType.setStreetAddress(info1.getData1());
                adrType.addParam(AddressInfo.getAdrType(info1.getData2()));
                card.addAdr(adrType);
            }
        }

        if (info.getNickName() != null) {
            NicknameInfo nicknameInfo = info.getNickName();
            NicknameType type = new NicknameType();
            type.addNickname(nicknameInfo.getData1());
            card.setNickname(type);

        }

        if (!TextUtils.isEmpty(info.getDisplay_name())) {
            NameType type = new NameType();
            type.setName(info.getDisplay_name());
            card.setName(type);
        }
        ExtendedType type = new ExtendedType();
        type.setExtendedName("X-time");
        type.setExtendedValue(String.valueOf(System.currentTimeMillis()));
        card.addExtendedType(type);
        card.setN(new NType("nType"));
        card.setFN(new FNType(info.getDisplay_name()));
        OrganizationInfo organizationInfo = info.getOrganizationInfo();
        if (organizationInfo != null) {
            if (organizationInfo.getData1() != null) {
                OrgType orgType = new OrgType();
                orgType.setOrgName(organizationInfo.getData1());
                card.setOrg(orgType);
            }
            if (organizationInfo.getData4() != null) {
                TitleType titleType = new TitleType();
                titleType.setTitle(organizationInfo.getData4());
                card.setTitle(titleType);
            }
        }

        if (info.getWebsiteInfos() != null) {
            for (int i = 0; i < info.getWebsiteInfos().size(); i++) {
                WebsiteInfo websiteInfo1 = info.getWebsiteInfos().get(i);
                card.addUrl(new UrlType(websiteInfo1.getData1()));
            }
        }
        if (info.getNoteInfo() != null) {
            card.addNote(new NoteType(info.getNoteInfo().getData1()));
        }

        String uuid = UUID.randomUUID().toString();
        VersionType versionType = new VersionType();
        versionType.setVersion(VCardVersion.V3_0);
        card.setVersion(versionType);
        UidType uidType = new UidType();
        uidType.setUid(uuid);
        card.setUid(uidType);
        VCardWriter vCardWriter = new VCardWriter();
        vCardWriter.setVCard(card);
        try {
            builder.append(vCardWriter.buildVCardString());
            builder.append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Re-lists the backup folder on every call. Because getVCardInfos sets href and fileId to the
     * same file name, the result is href itself when that file exists and null otherwise.
     */
    private String getFileId(String href) {
        if (href == null) {
            return null;
        }
        List<VCardInfo> list = getVCardInfos();
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            if (href.equals(list.get(i).getHref())) {
                return list.get(i).getFileId();
            }
        }
        return null;
    }

    @Override
    public Map<String, VCardInfo> getVCardInfo() {
        return null;
    }

    @Override
    public boolean isCardDav() {
        return false;
    }
}
