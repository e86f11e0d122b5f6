package cn.fentelin.unetworking.transport.carddav.model;

import android.provider.ContactsContract.CommonDataKinds.Email;

import net.sourceforge.cardme.vcard.types.params.EmailParamType;

/**
 * An email data row of a local contact: data1 the address, data2 the Email.TYPE_* code as text.
 */
public class EmailInfo {

    private String data1;
    private String data2;
    private long contact_last_updated_timestamp;

    public EmailInfo(String data1, String data2, long contact_last_updated_timestamp) {
        this.data1 = data1;
        this.data2 = data2;
        this.contact_last_updated_timestamp = contact_last_updated_timestamp;
    }

    public String getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }

    public long getContact_last_updated_timestamp() {
        return contact_last_updated_timestamp;
    }

    /**
     * vCard EMAIL type for an Email.TYPE_* code; a missing or unknown code gives OTHER.
     */
    public static EmailParamType getEmailType(String data2) {
        int type;
        try {
            type = Integer.parseInt(data2);
        } catch (NumberFormatException e) {
            return EmailParamType.OTHER;
        }
        switch (type) {
            case Email.TYPE_HOME:
                return EmailParamType.HOME;
            case Email.TYPE_WORK:
                return EmailParamType.WORK;
            default:
                return EmailParamType.OTHER;
        }
    }
}
