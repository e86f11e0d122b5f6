/*
 * Holds one phone data row of a local contact, with its type code as text and the contact's last
 * update time, and maps such a type code to the vCard TEL type used for a card.
 */
package cn.fentelin.unetworking.transport.carddav.model;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import net.sourceforge.cardme.vcard.types.params.TelParamType;

/**
 * A phone data row of a local contact: data1 the number, data2 the Phone.TYPE_* code as text.
 */
public class PhoneInfo {

    private String data1;
    private String data2;
    /**
     * Taken from the contact-level update time column, so the rows of one contact read together
     * carry the same value.
     */
    private long contact_last_updated_timestamp;

    public PhoneInfo(String data1, String data2, long contact_last_updated_timestamp) {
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
     * vCard TEL type for a Phone.TYPE_* code; a missing or unknown code gives OTHER.
     */
    public static TelParamType getPhoneType(String data2) {
        int type;
        try {
            // parseInt throws NumberFormatException for null as well as for non-numeric text, so a
            // row without a type code also yields OTHER.
            type = Integer.parseInt(data2);
        } catch (NumberFormatException e) {
            return TelParamType.OTHER;
        }
        switch (type) {
            case Phone.TYPE_HOME:
                return TelParamType.HOME;
            // Several Android codes share one vCard type, so detail is lost: a work mobile becomes
            // CELL, and ContactLocalService.phoneType turns CELL back into TYPE_MOBILE only.
            case Phone.TYPE_MOBILE:
            case Phone.TYPE_WORK_MOBILE:
                return TelParamType.CELL;
            case Phone.TYPE_WORK:
            case Phone.TYPE_COMPANY_MAIN:
                return TelParamType.WORK;
            case Phone.TYPE_FAX_WORK:
            case Phone.TYPE_FAX_HOME:
            case Phone.TYPE_OTHER_FAX:
                return TelParamType.FAX;
            case Phone.TYPE_PAGER:
            case Phone.TYPE_WORK_PAGER:
                return TelParamType.PAGER;
            case Phone.TYPE_CAR:
                return TelParamType.CAR;
            case Phone.TYPE_ISDN:
                return TelParamType.ISDN;
            case Phone.TYPE_MAIN:
                return TelParamType.VOICE;
            case Phone.TYPE_MMS:
                return TelParamType.MSG;
            default:
                return TelParamType.OTHER;
        }
    }
}
