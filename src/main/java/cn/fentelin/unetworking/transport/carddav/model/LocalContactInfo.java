/*
 * Holds one contact gathered from local storage: identity strings, a row id, and lists or single
 * records of phones, emails, addresses, websites, nickname, organization and note. The add methods
 * and the single-record setters keep lastUpdate at the largest getContact_last_updated_timestamp
 * seen so far, so it tells when any part of the contact last changed. Lists are created lazily on
 * first add, so their getters return null until then. The refresh and used flags start false and
 * change only through their setters.
 */
package cn.fentelin.unetworking.transport.carddav.model;

import java.util.ArrayList;
import java.util.List;

public class LocalContactInfo {
    private String display_name;  //姓名
    private String account_name;
    private String account_type;
    private String sourceid;
    private NicknameInfo nickName;
    private String user;
    private int _id;
    private String sync2;
    /**
     * Raised only by a strictly greater child timestamp: starting at 100, adding a phone stamped
     * 250 gives 250, then an email stamped 180 leaves it at 250, and an equal stamp changes
     * nothing.
     */
    private long lastUpdate;

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getAccount_type() {
        return account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getSourceid() {
        return sourceid;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getSync2() {
        return sync2;
    }

    public void setSync2(String sync2) {
        this.sync2 = sync2;
    }

    /**
     * Returns the held list itself, or null if nothing was added or set; changes made to it skip
     * the lastUpdate bookkeeping.
     */
    public List<PhoneInfo> getPhoneInfos() {
        return phoneInfos;
    }

    /**
     * Creates the list on first use, appends the entry, then raises lastUpdate if this entry is
     * newer.
     */
    public void addPhoneInfo(PhoneInfo phoneInfo) {
        if (phoneInfos == null)
            phoneInfos = new ArrayList<>();
        this.phoneInfos.add(phoneInfo);
        if (phoneInfo.getContact_last_updated_timestamp() > this.lastUpdate)
                this.lastUpdate = phoneInfo.getContact_last_updated_timestamp();
    }

    /**
     * A null list is ignored; each entry goes through addPhoneInfo, so lastUpdate is raised entry
     * by entry.
     */
    public void addPhoneInfos(List<PhoneInfo> phoneInfos) {
        if (phoneInfos == null)
            return;
        for (int i=0;i<phoneInfos.size();i++)
            addPhoneInfo(phoneInfos.get(i));
    }

    public List<EmailInfo> getEmailInfos() {
        return emailInfos;
    }

    public void addEmailInfo(EmailInfo emailInfo) {
        if (emailInfos == null)
            emailInfos = new ArrayList<>();
        this.emailInfos.add(emailInfo);
        if (emailInfo.getContact_last_updated_timestamp() > this.lastUpdate)
            this.lastUpdate = emailInfo.getContact_last_updated_timestamp();
    }

    /**
     * List overload: a null list is ignored, and each entry goes through the single-entry
     * addEmailInfo.
     */
    public void addEmailInfo(List<EmailInfo> emailInfos) {
        if (emailInfos == null)
            return;
        for (int i=0;i<emailInfos.size();i++) {
            addEmailInfo(emailInfos.get(i));
        }
    }

    public List<AddressInfo> getAddressInfos() {
        return addressInfos;
    }

    public void addAddressInfo(AddressInfo addressInfo) {
        if (addressInfos == null)
            addressInfos = new ArrayList<>();
        this.addressInfos.add(addressInfo);
        if (addressInfo.getContact_last_updated_timestamp() > this.lastUpdate)
            this.lastUpdate = addressInfo.getContact_last_updated_timestamp();
    }

    /**
     * List overload: a null list is ignored, and each entry goes through the single-entry
     * addAddressInfo.
     */
    public void addAddressInfo(List<AddressInfo> addressInfos) {
        if (addressInfos == null)
            return;
        for (int i=0;i<addressInfos.size();i++) {
            addAddressInfo(addressInfos.get(i));
        }
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Overwrites lastUpdate without a check, so it can lower the value; later adds then compare
     * against the new value.
     */
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    private List<PhoneInfo> phoneInfos;
    private List<EmailInfo> emailInfos;
    private List<AddressInfo> addressInfos;
    private OrganizationInfo organizationInfo;
    private List<WebsiteInfo> websiteInfos;
    private NoteInfo noteInfo;

    public NicknameInfo getNickName() {
        return nickName;
    }

    /**
     * A null argument is ignored, so the nickname cannot be cleared here; otherwise its timestamp
     * may raise lastUpdate.
     */
    public void setNickName(NicknameInfo nickName) {
        if (nickName == null)
            return;
        this.nickName = nickName;
        if (this.nickName.getContact_last_updated_timestamp() > this.lastUpdate)
            this.lastUpdate = this.nickName.getContact_last_updated_timestamp();
    }

    /**
     * Unlike the phone, email and address adders, this one skips a null entry instead of appending
     * it.
     */
    public void addWebsiteInfo(WebsiteInfo websiteInfo) {
        if (websiteInfo == null)
            return;
        if (websiteInfos == null)
            websiteInfos = new ArrayList<>();
        websiteInfos.add(websiteInfo);
        if (websiteInfo.getContact_last_updated_timestamp() > this.lastUpdate)
            this.lastUpdate = websiteInfo.getContact_last_updated_timestamp();
    }

    public List<WebsiteInfo> getWebsiteInfos() {
        return websiteInfos;
    }

    public void addWebsiteInfos(List<WebsiteInfo> websiteInfos) {
        if (websiteInfos == null)
            return;
        for (int i=0;i<websiteInfos.size();i++)
            addWebsiteInfo(websiteInfos.get(i));
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    /**
     * A null note is ignored and keeps any earlier note; otherwise its timestamp may raise
     * lastUpdate.
     */
    public void setNoteInfo(NoteInfo noteInfo) {
        if (noteInfo == null)
            return;
        this.noteInfo = noteInfo;
        if (this.noteInfo.getContact_last_updated_timestamp() > this.lastUpdate)
            this.lastUpdate = this.noteInfo.getContact_last_updated_timestamp();
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public OrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    /**
     * A null organization is ignored and keeps any earlier one; otherwise its timestamp may raise
     * lastUpdate.
     */
    public void setOrganizationInfo(OrganizationInfo organizationInfo) {
        if (organizationInfo == null)
            return;
        this.organizationInfo = organizationInfo;
        if (this.organizationInfo.getContact_last_updated_timestamp() > this.lastUpdate)
            this.lastUpdate = this.organizationInfo.getContact_last_updated_timestamp();
    }

    /**
     * Flags with no effect inside this class; only callers set and read them.
     */
    private boolean refresh = false;
    private boolean used = false;
    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Replaces the whole list and leaves lastUpdate unchanged, even if the new entries carry newer
     * timestamps.
     */
    public void setPhoneInfos(List<PhoneInfo> phoneInfos) {
        this.phoneInfos = phoneInfos;
    }

    public void setEmailInfos(List<EmailInfo> emailInfos) {
        this.emailInfos = emailInfos;
    }

    public void setAddressInfos(List<AddressInfo> addressInfos) {
        this.addressInfos = addressInfos;
    }

    /**
     * Like the other list setters, this keeps lastUpdate as it was and may store null.
     */
    public void setWebsiteInfos(List<WebsiteInfo> websiteInfos) {
        this.websiteInfos = websiteInfos;
    }

    /**
     * Prints every field, with child lists and records rendered through their own string forms.
     */
    @Override
    public String toString() {
        return "LocalContactInfo{" +
                "display_name='" + display_name + '\'' +
                ", account_name='" + account_name + '\'' +
                ", account_type='" + account_type + '\'' +
                ", sourceid='" + sourceid + '\'' +
                ", nickName=" + nickName +
                ", user='" + user + '\'' +
                ", _id=" + _id +
                ", sync2='" + sync2 + '\'' +
                ", lastUpdate=" + lastUpdate +
                ", phoneInfos=" + phoneInfos +
                ", emailInfos=" + emailInfos +
                ", addressInfos=" + addressInfos +
                ", organizationInfo=" + organizationInfo +
                ", websiteInfos=" + websiteInfos +
                ", noteInfo=" + noteInfo +
                ", refresh=" + refresh +
                ", used=" + used +
                '}';
    }
}
