/*
 * Plain mutable holder for one CardDAV account's server, login and address book settings, filled
 * and read through setters and getters with no checks.
 */
package cn.fentelin.unetworking.transport.carddav.model;

/**
 * A CardDAV account row: host, account and password, the alias it is known by, its address book
 * name and URL, and the time of the last update.
 */
public class CardDavAccountInfo {

    /**
     * There is no constructor taking values: every String field stays null and lastUpdate stays 0
     * until its setter is called.
     */
    private String host;
    private String account;
    /**
     * Password kept exactly as passed to setPwd and returned unchanged by getPwd.
     */
    private String pwd;
    private String alias;
    private String addressBook;
    private String addressBookUrl;
    /**
     * The unit and clock of this time are whatever the caller of setLastUpdate uses; nothing here
     * converts it.
     */
    private long lastUpdate;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAddressBook() {
        return addressBook;
    }

    public void setAddressBook(String addressBook) {
        this.addressBook = addressBook;
    }

    public String getAddressBookUrl() {
        return addressBookUrl;
    }

    public void setAddressBookUrl(String addressBookUrl) {
        this.addressBookUrl = addressBookUrl;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
