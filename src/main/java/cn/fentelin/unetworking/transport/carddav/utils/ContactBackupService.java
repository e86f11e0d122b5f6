/*
 * Defines the remote side of contact backup. ContactBackupHelper reads vCards and vCardInfo maps
 * from it, pushes changes through update, and uses isCardDav to choose which remote map it
 * compares against local contacts.
 */
package cn.fentelin.unetworking.transport.carddav.utils;

import cn.fentelin.unetworking.transport.carddav.model.ContactTaskInfo;
import cn.fentelin.unetworking.transport.carddav.model.LocalContactInfo;
import cn.fentelin.unetworking.transport.carddav.model.VCardInfo;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import java.util.List;
import java.util.Map;

import net.sourceforge.cardme.vcard.VCard;

public interface ContactBackupService {

    public List<VCardInfo> getVCardInfos();

    public Map<String,VCardInfo> getVCardInfo();

    /**
     * Each returned map is keyed by the same ids as the local contact maps; the helper treats a
     * null map as having no remote data.
     */
    public Map<String,VCard> getVCards();

    /**
     * Used by recovery with a caller-given selector; a null result makes recovery return false.
     */
    public Map<String,VCard> getVCards(String resources);

    public ContactTaskInfo compare(List<VCardInfo> vCardInfos, List<LocalContactInfo> localContactInfos, long lastUpload);

    public ContactTaskInfo compare(Map<String,VCard> vCards, List<LocalContactInfo> localContactInfos, long lastUpload);

    /**
     * The helper passes the local map, the stored vCards, lastUpdateTime and the backup model;
     * false makes it reset all its snapshots.
     */
    public boolean update(Map<String,LocalContactInfo> localContactInfoMap, Map<String,VCard> fileMap, long lastUpdateTime, int model);

    public VCard getVCard(VCardInfo vCardInfo);

    public boolean deleteContact(VCardInfo vCardInfo);

    public boolean equals(VCardInfo vCardInfo, LocalContactInfo localContactInfo);

    public boolean updateServer(Map<String, LocalContactInfo> localServiceContacts,
                                    Map<String, VCardInfo> fileNodeData,
                                    final ContactBackupHelper.ContactBackupCallBack backupCallBack, int model);

    public List<AbsFile> getContactData(int spaceId, String address, String username, String password, String resources, int page, int perPage, int dirction);

    /**
     * When true, the helper diffs against getVCardInfo metadata rather than the full getVCards
     * map.
     */
    public boolean isCardDav();
}
