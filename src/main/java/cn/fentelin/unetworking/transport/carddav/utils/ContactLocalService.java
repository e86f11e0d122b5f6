/*
 * Reads the phone's raw contacts and their data rows into LocalContactInfo objects, inserts
 * contacts for server vCards not yet on the phone, writes changed source ids back, and can remove
 * every contact. readContacts is the single read path: both map getters call it, and it also
 * refills readSourceIds, which refresh compares against, so refresh sees changes correctly only
 * after a read on the same instance. update matches a card to a contact by map key, then UID, then
 * source id, and finally by name plus phone numbers. The insert helpers write the same data
 * columns the read side takes values from, so an inserted contact reads back its name, numbers,
 * addresses and other values in the same fields.
 */
package cn.fentelin.unetworking.transport.carddav.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import cn.fentelin.unetworking.transport.carddav.model.AddressInfo;
import cn.fentelin.unetworking.transport.carddav.model.EmailInfo;
import cn.fentelin.unetworking.transport.carddav.model.LocalContactInfo;
import cn.fentelin.unetworking.transport.carddav.model.NicknameInfo;
import cn.fentelin.unetworking.transport.carddav.model.NoteInfo;
import cn.fentelin.unetworking.transport.carddav.model.OrganizationInfo;
import cn.fentelin.unetworking.transport.carddav.model.PhoneInfo;
import cn.fentelin.unetworking.transport.carddav.model.WebsiteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.types.AdrType;
import net.sourceforge.cardme.vcard.types.EmailType;
import net.sourceforge.cardme.vcard.types.NoteType;
import net.sourceforge.cardme.vcard.types.TelType;
import net.sourceforge.cardme.vcard.types.UrlType;
import net.sourceforge.cardme.vcard.types.params.AdrParamType;
import net.sourceforge.cardme.vcard.types.params.EmailParamType;
import net.sourceforge.cardme.vcard.types.params.TelParamType;

/**
 * The phone's address book, read and written through the contacts provider: one LocalContactInfo
 * per raw contact that is not deleted, filled from its data rows. A backed-up contact keeps the
 * UID of its vCard as the raw contact's source id, which is how the two are matched again.
 */
public class ContactLocalService {

    private static final String TAG = ContactLocalService.class.getSimpleName();

    /**
     * Column order is fixed: readContacts reads these by index 0 to 5, so adding or moving a
     * column means changing those getters too.
     */
    private static final String[] RAW_PROJECTION = {
            RawContacts._ID,
            RawContacts.SOURCE_ID,
            RawContacts.SYNC2,
            RawContacts.ACCOUNT_NAME,
            RawContacts.ACCOUNT_TYPE,
            RawContacts.DISPLAY_NAME_PRIMARY
    };

    /**
     * Index order matters as in RAW_PROJECTION: raw contact id, mime type, then DATA1, DATA2,
     * DATA4 and the contact's update time. What DATA1, DATA2 and DATA4 mean depends on the mime
     * type, which is why addDataRow switches on it.
     */
    private static final String[] DATA_PROJECTION = {
            Data.RAW_CONTACT_ID,
            Data.MIMETYPE,
            Data.DATA1,
            Data.DATA2,
            Data.DATA4,
            Data.CONTACT_LAST_UPDATED_TIMESTAMP
    };

    private final ContentResolver resolver;
    /**
     * Tag put on every contact read, compared by CommonService with the id of its account.
     */
    private final String user;
    /**
     * Source id of each raw contact as last read, so refresh only writes the ones that changed.
     */
    private final Map<Integer, String> readSourceIds = new HashMap<>();

    /**
     * Only the content resolver is kept from the context; nothing is read until one of the map
     * getters is called.
     */
    public ContactLocalService(Context context, String user) {
        this.resolver = context.getContentResolver();
        this.user = user;
    }

    /**
     * The contacts keyed by raw contact id, or null when the provider cannot be read.
     */
    public Map<String, LocalContactInfo> getContactsIdMap() {
        List<LocalContactInfo> contacts = readContacts();
        // Unlike getContactsMap, a failed read gives null here, so callers can tell a failure from
        // an empty address book.
        if (contacts == null) {
            return null;
        }
        Map<String, LocalContactInfo> map = new LinkedHashMap<>();
        for (LocalContactInfo info : contacts) {
            // Keys are the decimal raw contact id, for example "42".
            map.put(String.valueOf(info.get_id()), info);
        }
        return map;
    }

    /**
     * The contacts keyed by source id (the UID of the card they were backed up as); a contact
     * without one, or whose source id is already a key, is keyed by its raw contact id. Empty when
     * the provider cannot be read.
     */
    public Map<String, LocalContactInfo> getContactsMap() {
        Map<String, LocalContactInfo> map = new LinkedHashMap<>();
        List<LocalContactInfo> contacts = readContacts();
        if (contacts == null) {
            // A failed read yields an empty map here, which callers cannot tell apart from an
            // address book with no contacts.
            return map;
        }
        for (LocalContactInfo info : contacts) {
            String key = info.getSourceid();
            // Example: raw contacts 5 and 9 both with source id "u1" are read in id order and get
            // keys "u1" and "9"; contact 7 with an empty source id gets "7". The read stores an
            // empty string rather than null for a missing source id, so isEmpty covers both.
            if (TextUtils.isEmpty(key) || map.containsKey(key)) {
                key = String.valueOf(info.get_id());
            }
            map.put(key, info);
        }
        return map;
    }

    /**
     * Adds to the phone every card that is not already there. A card is there when a contact is
     * keyed by its map key or UID, has its UID as source id, or has its name and all its phone
     * numbers. Contacts already on the phone are left as they are. Returns false when writing
     * fails.
     */
    public boolean update(Map<String, LocalContactInfo> localContacts, Map<String, VCard> vCards) {
        // An empty or missing card map writes nothing and counts as success.
        if (vCards == null || vCards.isEmpty()) {
            return true;
        }
        // One exception ends the whole loop: cards already inserted stay on the phone, the rest
        // are skipped, and false is returned.
        try {
            for (Map.Entry<String, VCard> entry : vCards.entrySet()) {
                VCard card = entry.getValue();
                if (card == null) {
                    continue;
                }
                String uid = entry.getKey();
                // The card's own UID wins over the map key when it has one; the key is the
                // fallback used both for matching and as the new contact's source id.
                if (card.getUid() != null && !TextUtils.isEmpty(card.getUid().getUid())) {
                    uid = card.getUid().getUid();
                }
                // The map key and the UID are both tried because getContactsMap keys contacts by
                // source id, which holds the UID of the card they were backed up as. localContacts
                // is not extended after an insert, so two identical cards under different keys and
                // UIDs are both inserted.
                if (findContact(localContacts, entry.getKey(), uid, card) != null) {
                    continue;
                }
                insertContact(card, uid);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "update failed", e);
            return false;
        }
    }

    /**
     * Writes the source id of every contact marked for refresh back to its raw contact, where it
     * differs from the one read, and clears the mark. Returns false when writing fails.
     */
    public boolean refresh(Map<String, LocalContactInfo> localContacts) {
        // A null map means nothing to write and counts as success.
        if (localContacts == null) {
            return true;
        }
        try {
            for (LocalContactInfo info : localContacts.values()) {
                if (!info.isRefresh()) {
                    continue;
                }
                String sourceId = info.getSourceid();
                // readSourceIds holds what the last readContacts on this instance saw; an id
                // missing there gives null, which TextUtils.equals treats as different from the
                // empty string, so such a contact with a non-null source id is written.
                if (!TextUtils.equals(sourceId, readSourceIds.get(info.get_id()))) {
                    ContentValues values = new ContentValues();
                    values.put(RawContacts.SOURCE_ID, sourceId);
                    // Only SOURCE_ID is updated, through the raw contact's own URI, so no other
                    // column or contact is touched.
                    resolver.update(ContentUris.withAppendedId(RawContacts.CONTENT_URI, info.get_id()),
                            values, null, null);
                    // Recording the written value keeps a second refresh from writing it again.
                    readSourceIds.put(info.get_id(), sourceId);
                }
                // The mark is cleared even when nothing had to be written. If an exception stops
                // the loop, contacts after it keep their mark and are picked up by a later call.
                info.setRefresh(false);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "refresh failed", e);
            return false;
        }
    }

    /**
     * Deletes every contact on the phone. Returns false when the provider refuses.
     */
    public boolean delete() {
        try {
            // Every raw contact not already marked deleted is targeted, whichever account it
            // belongs to, not only those inserted here.
            resolver.delete(RawContacts.CONTENT_URI, RawContacts.DELETED + " = ?", new String[]{"0"});
            // With the remembered ids cleared, a refresh before the next read compares against
            // null and writes the source id of every marked contact that has one.
            readSourceIds.clear();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "delete failed", e);
            return false;
        }
    }

    /**
     * Reads the raw contacts that are not deleted, then hands each data row to its contact. Null
     * when the provider gives no cursor or refuses.
     */
    private List<LocalContactInfo> readContacts() {
        // Keyed by the long raw id so data rows can be attached by their RAW_CONTACT_ID; insertion
        // order follows the _ID sort of the query.
        Map<Long, LocalContactInfo> contacts = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(RawContacts.CONTENT_URI, RAW_PROJECTION,
                    RawContacts.DELETED + " = ?", new String[]{"0"}, RawContacts._ID);
            // A null cursor returns before readSourceIds is cleared, so the ids from the previous
            // read remain.
            if (cursor == null) {
                return null;
            }
            readSourceIds.clear();
            while (cursor.moveToNext()) {
                LocalContactInfo info = new LocalContactInfo();
                long rawId = cursor.getLong(0);
                info.set_id((int) rawId);
                // Source id and display name are never left null, so later comparisons and the
                // isEmpty test in getContactsMap need no null checks for them.
                info.setSourceid(emptyIfNull(cursor.getString(1)));
                info.setSync2(cursor.getString(2));
                info.setAccount_name(cursor.getString(3));
                info.setAccount_type(cursor.getString(4));
                // The raw contact's primary display name is a first value; a non-empty
                // StructuredName row replaces it in addDataRow.
                info.setDisplay_name(emptyIfNull(cursor.getString(5)));
                info.setUser(user);
                contacts.put(rawId, info);
                readSourceIds.put(info.get_id(), info.getSourceid());
            }
            // The first cursor is closed here because the variable is reused for the data query;
            // finally only closes whichever cursor is still open.
            cursor.close();

            // All data rows of the provider are read with no filter; rows of raw contacts not in
            // the map, such as deleted ones, are dropped below.
            cursor = resolver.query(Data.CONTENT_URI, DATA_PROJECTION, null, null, Data.RAW_CONTACT_ID);
            // Without a data cursor the contacts are still returned, just with no phones, emails
            // or other rows.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocalContactInfo info = contacts.get(cursor.getLong(0));
                    if (info != null) {
                        addDataRow(info, cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getString(4), cursor.getLong(5));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "reading contacts failed", e);
            // Any failure, in either query, discards everything read so far.
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return new ArrayList<>(contacts.values());
    }

    private void addDataRow(LocalContactInfo info, String mimeType, String data1, String data2,
                            String data4, long timestamp) {
        if (mimeType == null) {
            return;
        }
        switch (mimeType) {
            // Only name rows move lastUpdate, keeping the largest timestamp seen; other rows store
            // their time but do not raise it. Example: name rows stamped 100 then 80 leave
            // lastUpdate at 100 if it started below.
            case StructuredName.CONTENT_ITEM_TYPE:
                if (!TextUtils.isEmpty(data1)) {
                    info.setDisplay_name(data1);
                }
                if (timestamp > info.getLastUpdate()) {
                    info.setLastUpdate(timestamp);
                }
                break;
            // Rows with an empty value are skipped for every kind; phones, emails, addresses and
            // web addresses accumulate in read order.
            case Phone.CONTENT_ITEM_TYPE:
                if (!TextUtils.isEmpty(data1)) {
                    info.addPhoneInfo(new PhoneInfo(data1, data2, timestamp));
                }
                break;
            case Email.CONTENT_ITEM_TYPE:
                if (!TextUtils.isEmpty(data1)) {
                    info.addEmailInfo(new EmailInfo(data1, data2, timestamp));
                }
                break;
            case StructuredPostal.CONTENT_ITEM_TYPE:
                if (!TextUtils.isEmpty(data1)) {
                    info.addAddressInfo(new AddressInfo(data1, data2, timestamp));
                }
                break;
            // Nickname, organization and note hold a single value: a later row of the same kind
            // replaces the earlier one, so only the last one read is kept.
            case Nickname.CONTENT_ITEM_TYPE:
                if (!TextUtils.isEmpty(data1)) {
                    info.setNickName(new NicknameInfo(data1, timestamp));
                }
                break;
            case Organization.CONTENT_ITEM_TYPE:
                // An organization is kept when either the company (DATA1) or the title (DATA4) is
                // present; the other may be null.
                if (!TextUtils.isEmpty(data1) || !TextUtils.isEmpty(data4)) {
                    info.setOrganizationInfo(new OrganizationInfo(data1, data4, timestamp));
                }
                break;
            case Website.CONTENT_ITEM_TYPE:
                if (!TextUtils.isEmpty(data1)) {
                    info.addWebsiteInfo(new WebsiteInfo(data1, timestamp));
                }
                break;
            case Note.CONTENT_ITEM_TYPE:
                if (!TextUtils.isEmpty(data1)) {
                    info.setNoteInfo(new NoteInfo(data1, timestamp));
                }
                break;
            // Other mime types are ignored and leave no trace in LocalContactInfo.
            default:
                break;
        }
    }

    private LocalContactInfo findContact(Map<String, LocalContactInfo> localContacts, String key,
                                         String uid, VCard card) {
        // No local contacts means every card counts as new.
        if (localContacts == null || localContacts.isEmpty()) {
            return null;
        }
        // Direct key hits are tried first; a match there returns without the scan below.
        LocalContactInfo info = localContacts.get(key);
        if (info == null) {
            info = localContacts.get(uid);
        }
        if (info != null) {
            return info;
        }
        String name = cardName(card);
        List<String> numbers = cardNumbers(card);
        for (LocalContactInfo contact : localContacts.values()) {
            // Source id matches are checked contact by contact in the same pass as name matches,
            // so the first contact in map order that fits either rule is returned.
            if (uid.equals(contact.getSourceid())) {
                return contact;
            }
            // The name rule needs a non-empty name, at least one card number and an exact name
            // match. Numbers compare as exact strings, so differently formatted copies of one
            // number do not match. Example: card Ann with numbers a and b matches local Ann with
            // a, b and c, but not local Ann with only a.
            if (!numbers.isEmpty() && !TextUtils.isEmpty(name) && name.equals(contact.getDisplay_name())
                    && contact.getPhoneInfos() != null) {
                List<String> localNumbers = new ArrayList<>();
                for (PhoneInfo phoneInfo : contact.getPhoneInfos()) {
                    localNumbers.add(phoneInfo.getData1());
                }
                if (localNumbers.containsAll(numbers)) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Creates a raw contact with the card's UID as source id, then one data row per value of the
     * card.
     */
    private void insertContact(VCard card, String uid) {
        ContentValues values = new ContentValues();
        // Null account type and name create the raw contact outside any sync account.
        values.putNull(RawContacts.ACCOUNT_TYPE);
        values.putNull(RawContacts.ACCOUNT_NAME);
        // The UID is stored as source id so getContactsMap keys this contact by it and the next
        // update finds it by key.
        values.put(RawContacts.SOURCE_ID, uid);
        Uri rawUri = resolver.insert(RawContacts.CONTENT_URI, values);
        if (rawUri == null) {
            // The exception is caught in update, which stops and returns false.
            throw new IllegalStateException("raw contact not inserted");
        }
        long rawId = ContentUris.parseId(rawUri);

        // Each later value goes into its own data row; a row that fails to insert throws and
        // leaves the raw contact with only the rows written before it.
        String name = cardName(card);
        if (!TextUtils.isEmpty(name)) {
            insertData(rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name, null, null);
        }
        if (card.getTels() != null) {
            for (TelType tel : card.getTels()) {
                if (tel.hasTelephone()) {
                    insertData(rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, tel.getTelephone(),
                            Phone.TYPE, phoneType(tel.getParams()));
                }
            }
        }
        if (card.getEmails() != null) {
            for (EmailType email : card.getEmails()) {
                if (email.hasEmail()) {
                    insertData(rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email.getEmail(),
                            Email.TYPE, emailType(email.getParams()));
                }
            }
        }
        if (card.getAdrs() != null) {
            for (AdrType adr : card.getAdrs()) {
                String address = joinAddress(adr);
                if (!TextUtils.isEmpty(address)) {
                    insertData(rawId, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS,
                            address, StructuredPostal.TYPE, addressType(adr.getParams()));
                }
            }
        }
        // Each nickname gets a row, but readContacts keeps only the last nickname row of a
        // contact.
        if (card.getNicknames() != null && card.getNicknames().getNicknames() != null) {
            for (String nickname : card.getNicknames().getNicknames()) {
                if (!TextUtils.isEmpty(nickname)) {
                    insertData(rawId, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, nickname, null, null);
                }
            }
        }
        // Company and title share one organization row, matching how addDataRow reads DATA1 and
        // DATA4; either may be null, and a null title adds no title column.
        String company = card.getOrg() != null ? card.getOrg().getOrgName() : null;
        String title = card.getTitle() != null ? card.getTitle().getTitle() : null;
        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(title)) {
            insertData(rawId, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, company,
                    Organization.TITLE, title);
        }
        if (card.getUrls() != null) {
            for (UrlType url : card.getUrls()) {
                // The raw URL text is preferred; the parsed URL is only the fallback when that
                // text is empty.
                String text = url.getRawUrl();
                if (TextUtils.isEmpty(text) && url.getUrl() != null) {
                    text = url.getUrl().toString();
                }
                if (!TextUtils.isEmpty(text)) {
                    insertData(rawId, Website.CONTENT_ITEM_TYPE, Website.URL, text, null, null);
                }
            }
        }
        if (card.getNotes() != null) {
            for (NoteType note : card.getNotes()) {
                if (!TextUtils.isEmpty(note.getNote())) {
                    insertData(rawId, Note.CONTENT_ITEM_TYPE, Note.NOTE, note.getNote(), null, null);
                }
            }
        }
    }

    private void insertData(long rawId, String mimeType, String column, String value,
                            String extraColumn, Object extraValue) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, mimeType);
        values.put(column, value);
        // An Integer extra is stored as a number, so type codes like Phone.TYPE land as numbers;
        // any other non-null extra is stored as text, and a null extra writes no column.
        if (extraColumn != null && extraValue instanceof Integer) {
            values.put(extraColumn, (Integer) extraValue);
        } else if (extraColumn != null && extraValue != null) {
            values.put(extraColumn, extraValue.toString());
        }
        if (resolver.insert(Data.CONTENT_URI, values) == null) {
            throw new IllegalStateException("data row not inserted");
        }
    }

    /**
     * The formatted name, else the NAME value, else given and family name, else the first nickname.
     */
    private static String cardName(VCard card) {
        // Example: a card with no FN or NAME value and N given Ann, family Lee yields "Ann Lee";
        // with only the family name it yields "Lee". An empty result means no name row is inserted
        // and findContact skips its name rule.
        if (card.getFN() != null && !TextUtils.isEmpty(card.getFN().getFormattedName())) {
            return card.getFN().getFormattedName();
        }
        if (card.getName() != null && !TextUtils.isEmpty(card.getName().getName())) {
            return card.getName().getName();
        }
        if (card.getN() != null) {
            StringBuilder name = new StringBuilder();
            if (!TextUtils.isEmpty(card.getN().getGivenName())) {
                name.append(card.getN().getGivenName());
            }
            if (!TextUtils.isEmpty(card.getN().getFamilyName())) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(card.getN().getFamilyName());
            }
            if (name.length() > 0) {
                return name.toString();
            }
        }
        if (card.getNicknames() != null && card.getNicknames().getNicknames() != null
                && !card.getNicknames().getNicknames().isEmpty()) {
            return card.getNicknames().getNicknames().get(0);
        }
        return "";
    }

    private static List<String> cardNumbers(VCard card) {
        // Numbers keep card order, duplicates and their raw text, since findContact compares them
        // with containsAll.
        List<String> numbers = new ArrayList<>();
        if (card.getTels() != null) {
            for (TelType tel : card.getTels()) {
                if (tel.hasTelephone()) {
                    numbers.add(tel.getTelephone());
                }
            }
        }
        return numbers;
    }

    private static String joinAddress(AdrType adr) {
        // Parts are joined with single spaces in this order, empty ones skipped. Example: street 1
        // Main St, locality Springfield, postal code 12345 gives "1 Main St Springfield 12345".
        String[] parts = {adr.getPostOfficeBox(), adr.getExtendedAddress(), adr.getStreetAddress(),
                adr.getLocality(), adr.getRegion(), adr.getPostalCode(), adr.getCountryName()};
        StringBuilder address = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (address.length() > 0) {
                    address.append(' ');
                }
                address.append(part);
            }
        }
        return address.toString();
    }

    /**
     * Phone.TYPE_* for the TEL types of a card (the reverse of PhoneInfo.getPhoneType); no known
     * type gives TYPE_OTHER.
     */
    private static int phoneType(List<TelParamType> params) {
        if (params == null) {
            return Phone.TYPE_OTHER;
        }
        // Checks run in this order and the first hit wins, so a card typed WORK and CELL becomes
        // TYPE_MOBILE. Round trips lose detail: TYPE_WORK_MOBILE comes back as TYPE_MOBILE,
        // TYPE_OTHER_FAX as TYPE_FAX_WORK, TYPE_COMPANY_MAIN as TYPE_WORK.
        if (params.contains(TelParamType.CELL)) {
            return Phone.TYPE_MOBILE;
        }
        if (params.contains(TelParamType.FAX)) {
            // FAX with HOME gives a home fax; FAX alone or with WORK gives a work fax.
            return params.contains(TelParamType.HOME) ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK;
        }
        if (params.contains(TelParamType.PAGER)) {
            return Phone.TYPE_PAGER;
        }
        if (params.contains(TelParamType.HOME)) {
            return Phone.TYPE_HOME;
        }
        if (params.contains(TelParamType.WORK)) {
            return Phone.TYPE_WORK;
        }
        if (params.contains(TelParamType.CAR)) {
            return Phone.TYPE_CAR;
        }
        if (params.contains(TelParamType.ISDN)) {
            return Phone.TYPE_ISDN;
        }
        if (params.contains(TelParamType.MSG)) {
            return Phone.TYPE_MMS;
        }
        if (params.contains(TelParamType.VOICE)) {
            return Phone.TYPE_MAIN;
        }
        return Phone.TYPE_OTHER;
    }

    private static int emailType(List<EmailParamType> params) {
        // HOME is checked before WORK, so a card typed with both becomes a home email; addressType
        // below follows the same order.
        if (params != null && params.contains(EmailParamType.HOME)) {
            return Email.TYPE_HOME;
        }
        if (params != null && params.contains(EmailParamType.WORK)) {
            return Email.TYPE_WORK;
        }
        return Email.TYPE_OTHER;
    }

    private static int addressType(List<AdrParamType> params) {
        if (params != null && params.contains(AdrParamType.HOME)) {
            return StructuredPostal.TYPE_HOME;
        }
        if (params != null && params.contains(AdrParamType.WORK)) {
            return StructuredPostal.TYPE_WORK;
        }
        return StructuredPostal.TYPE_OTHER;
    }

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
