package cn.fentelin.unetworking.transport.carddav.model;

/**
 * A nickname data row of a local contact: data1 the nickname.
 */
public class NicknameInfo {

    private String data1;
    private long contact_last_updated_timestamp;

    public NicknameInfo(String data1, long contact_last_updated_timestamp) {
        this.data1 = data1;
        this.contact_last_updated_timestamp = contact_last_updated_timestamp;
    }

    public String getData1() {
        return data1;
    }

    public long getContact_last_updated_timestamp() {
        return contact_last_updated_timestamp;
    }
}
