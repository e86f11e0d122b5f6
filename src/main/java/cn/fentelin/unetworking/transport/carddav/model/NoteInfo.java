package cn.fentelin.unetworking.transport.carddav.model;

/**
 * A note data row of a local contact: data1 the note.
 */
public class NoteInfo {

    private String data1;
    private long contact_last_updated_timestamp;

    public NoteInfo(String data1, long contact_last_updated_timestamp) {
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
