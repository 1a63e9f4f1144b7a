// Stand-in for the phone's contacts provider (authority "com.android.contacts", ContactsContract), backed by SQLite.
package standin.device;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Tables contacts, raw_contacts and data (data1..data15, mimetype); views view_contacts,
 * view_data (data joined to its raw contact and contact) and view_phone_lookup. URIs: contacts,
 * contacts/#, contacts/#/photo, data, data/#, data/phones, data/emails, phone_lookup/*,
 * raw_contacts, raw_contacts/#.
 */
public class ContactsProvider extends SqlProvider {
    static final String NAME = "vnd.android.cursor.item/name";
    static final String PHONE = "vnd.android.cursor.item/phone_v2";
    static final String EMAIL = "vnd.android.cursor.item/email_v2";
    static final String PHOTO = "vnd.android.cursor.item/photo";

    private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, DATA = 4, DATA_ID = 5,
            PHONES = 6, EMAILS = 7, PHONE_LOOKUP = 8, RAW_CONTACTS = 9, RAW_CONTACT = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = "com.android.contacts";
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACT);
    }

    @Override
    String[] schema() {
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 15; i++)
            data.append(", data").append(i).append(" TEXT");
        return new String[]{
                "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, starred INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0" + data + ")",
                "CREATE VIEW view_contacts AS SELECT *, CASE WHEN photo_id IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_uri,"
                        + " CASE WHEN photo_id IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_thumb_uri"
                        + " FROM (SELECT c._id AS _id, c.display_name AS display_name, c.display_name AS display_name_primary, c.starred AS starred,"
                        + " EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = c._id AND d.mimetype = '" + PHONE + "') AS has_phone_number,"
                        + " (SELECT d._id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = c._id AND d.mimetype = '" + PHOTO + "' AND d.data15 IS NOT NULL) AS photo_id"
                        + " FROM contacts c)",
                "CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name, r.account_type AS account_type,"
                        + " c.display_name AS display_name, c.display_name_primary AS display_name_primary, c.starred AS starred, c.has_phone_number AS has_phone_number,"
                        + " c.photo_id AS photo_id, c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri"
                        + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts c ON c._id = r.contact_id",
                "CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id, display_name, display_name_primary, data1 AS number, data2 AS type, data3 AS label,"
                        + " starred, has_phone_number, photo_id, photo_uri, photo_thumb_uri, _id AS data_id FROM view_data WHERE mimetype = '" + PHONE + "'"
        };
    }

    @Override
    Route route(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return new Route("view_contacts", "contacts", null);
            case CONTACT:
                return new Route("view_contacts", "contacts", "_id = ?", uri.getLastPathSegment());
            case CONTACT_PHOTO:
                return new Route("view_data", null, "contact_id = ? AND mimetype = ?", uri.getPathSegments().get(1), PHOTO);
            case DATA:
                return new Route("view_data", "data", null);
            case DATA_ID:
                return new Route("view_data", "data", "_id = ?", uri.getLastPathSegment());
            case PHONES:
                return new Route("view_data", "data", "mimetype = ?", PHONE).fix("mimetype", PHONE);
            case EMAILS:
                return new Route("view_data", "data", "mimetype = ?", EMAIL).fix("mimetype", EMAIL);
            case PHONE_LOOKUP:
                // the platform matches numbers loosely; here by their last 10 digits
                return new Route("view_phone_lookup", null, numberKeySql("number") + " = ?", numberKey(uri.getLastPathSegment()));
            case RAW_CONTACTS:
                return new Route("raw_contacts", "raw_contacts", null);
            case RAW_CONTACT:
                return new Route("raw_contacts", "raw_contacts", "_id = ?", uri.getLastPathSegment());
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** A new raw contact without a contact gets a new aggregate contact of its own. */
    @Override
    void beforeInsert(Route r, ContentValues values) {
        // Each raw contact stays with the contact it was given or created with; the platform's
        // aggregator may join raw contacts whose names or numbers match into one contact, which
        // never happens here.
        if (r.write.equals("raw_contacts") && values.get("contact_id") == null) {
            ContentValues contact = new ContentValues();
            contact.put("starred", 0);
            values.put("contact_id", db.insertOrThrow("contacts", null, contact));
        }
    }

    /** The contact's display name follows its structured-name row, as on the platform. */
    @Override
    void afterWrite(Route r) {
        // Only structured-name rows count, so a contact with just a phone or email row keeps a
        // null display name; the platform falls back to other data such as the nickname,
        // organization, phone number or email.
        if (r.write.equals("data"))
            db.execSQL("UPDATE contacts SET display_name = (SELECT d.data1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                    + " WHERE r.contact_id = contacts._id AND d.mimetype = ? ORDER BY d._id LIMIT 1)", new Object[]{NAME});
    }

    /** contacts/#/photo as a file (what ImageView.setImageURI opens for PHOTO_URI). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        byte[] photo = null;
        if (MATCHER.match(uri) == CONTACT_PHOTO) {
            try (Cursor c = query(uri, new String[]{"data15"}, null, null, null)) {
                if (c.moveToFirst())
                    photo = c.getBlob(0);
            }
        }
        if (photo == null)
            throw new FileNotFoundException("No photo at " + uri);
        try {
            File f = File.createTempFile("photo", ".img", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(photo);
            }
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }
}
