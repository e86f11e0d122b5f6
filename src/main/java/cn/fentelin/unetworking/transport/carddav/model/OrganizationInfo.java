package cn.fentelin.unetworking.transport.carddav.model;

/**
 * An organization data row of a local contact: data1 the company, data4 the job title.
 */
public class OrganizationInfo {

    private String data1;
    private String data4;
    private long contact_last_updated_timestamp;

    public OrganizationInfo(String data1, String data4, long contact_last_updated_timestamp) {
        this.data1 = data1;
        this.data4 = data4;
        this.contact_last_updated_timestamp = contact_last_updated_timestamp;
    }

    public String getData1() {
        return data1;
    }

    public String getData4() {
        return data4;
    }

    public long getContact_last_updated_timestamp() {
        return contact_last_updated_timestamp;
    }
}
