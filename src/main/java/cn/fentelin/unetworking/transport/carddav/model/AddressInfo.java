package cn.fentelin.unetworking.transport.carddav.model;

import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import net.sourceforge.cardme.vcard.types.params.AdrParamType;

/**
 * A postal address data row of a local contact: data1 the formatted address, data2 the
 * StructuredPostal.TYPE_* code as text.
 */
public class AddressInfo {

    private String data1;
    private String data2;
    private long contact_last_updated_timestamp;

    public AddressInfo(String data1, String data2, long contact_last_updated_timestamp) {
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
     * vCard ADR type for a StructuredPostal.TYPE_* code; a missing or unknown code gives OTHER.
     */
    public static AdrParamType getAdrType(String data2) {
        int type;
        try {
            type = Integer.parseInt(data2);
        } catch (NumberFormatException e) {
            return AdrParamType.OTHER;
        }
        switch (type) {
            case StructuredPostal.TYPE_HOME:
                return AdrParamType.HOME;
            case StructuredPostal.TYPE_WORK:
                return AdrParamType.WORK;
            default:
                return AdrParamType.OTHER;
        }
    }
}
