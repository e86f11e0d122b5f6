package cn.fentelin.unetworking.transport.carddav.model;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.cardme.vcard.VCard;

/**
 * The work found by comparing local contacts with the server copy: pairs changed on either side
 * (update), contacts only on this phone, files only on the server, and cards only on the server.
 * A null side of addOrDelete/addOrDelete2 is not recorded.
 */
public class ContactTaskInfo {

    private final List<LocalContactInfo> updateLocals = new ArrayList<>();
    private final List<VCardInfo> updateRemotes = new ArrayList<>();
    private final List<LocalContactInfo> localOnly = new ArrayList<>();
    private final List<VCardInfo> remoteOnly = new ArrayList<>();
    private final List<VCard> remoteCardsOnly = new ArrayList<>();

    public void update(LocalContactInfo localContactInfo, VCardInfo vCardInfo) {
        updateLocals.add(localContactInfo);
        updateRemotes.add(vCardInfo);
    }

    public void addOrDelete(LocalContactInfo localContactInfo, VCardInfo vCardInfo) {
        if (localContactInfo != null) {
            localOnly.add(localContactInfo);
        }
        if (vCardInfo != null) {
            remoteOnly.add(vCardInfo);
        }
    }

    public void addOrDelete2(LocalContactInfo localContactInfo, VCard vCard) {
        if (localContactInfo != null) {
            localOnly.add(localContactInfo);
        }
        if (vCard != null) {
            remoteCardsOnly.add(vCard);
        }
    }
}
