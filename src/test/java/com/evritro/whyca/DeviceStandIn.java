// Installs the device stand-in (stubs/java/standin/device: the phone's contacts, call log and SMS providers) in a Robolectric environment and seeds it from stubs/data/device.json.
package com.evritro.whyca;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.device.CallLogProvider;
import standin.device.ContactsProvider;
import standin.device.SmsProvider;

public final class DeviceStandIn {
    /** The seed, relative to the project root (Maven's working directory). */
    public static final String SEED = "stubs/data/device.json";

    private DeviceStandIn() {
    }

    /** Registers the providers, adds the com.google account and writes the seed through the providers. */
    public static void install() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        try {
            // The relative path is resolved against the JVM working directory, and the bytes are
            // decoded as UTF-8.
            seed(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // A missing file, malformed JSON, a missing required key or a failing insert all end
            // here as IllegalStateException carrying the seed path, so setup stops rather than
            // running on a partly seeded device.
            throw new IllegalStateException("device seed " + SEED, e);
        }
    }

    private static void seed(JSONObject seed) throws Exception {
        // The seed file's "account" value is added to the shadow AccountManager under type
        // com.google and is also written on every raw contact below, so the device's account list
        // and its contacts name the same account.
        Context ctx = RuntimeEnvironment.getApplication();
        ContentResolver cr = ctx.getContentResolver();
        String account = seed.getString("account");
        shadowOf(AccountManager.get(ctx)).addAccount(new Account(account, "com.google"));
        // One timestamp serves the whole seed, so call and SMS dates differ only by their
        // minutesAgo offsets; for example, minutesAgo 90 stores now minus 5,400,000 ms.
        long now = System.currentTimeMillis();

        JSONArray contacts = seed.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject c = contacts.getJSONObject(i);
            ContentValues raw = new ContentValues();
            raw.put(RawContacts.ACCOUNT_NAME, account);
            raw.put(RawContacts.ACCOUNT_TYPE, "com.google");
            // Each contact gets a new raw contact. The id parsed from the returned URI links the
            // name, phone and email rows to it.
            Uri rawUri = cr.insert(RawContacts.CONTENT_URI, raw);
            long rawId = ContentUris.parseId(rawUri);
            // getString throws when a key is absent, so name and phone are required; email is
            // written only when present.
            insertData(cr, rawId, StructuredName.CONTENT_ITEM_TYPE, c.getString("name"));
            insertData(cr, rawId, Phone.CONTENT_ITEM_TYPE, c.getString("phone"));
            if (c.has("email"))
                insertData(cr, rawId, Email.CONTENT_ITEM_TYPE, c.getString("email"));
            // optBoolean yields false when "starred" is absent. STARRED is set on the aggregated
            // contact, so the raw row is queried first for its CONTACT_ID.
            if (c.optBoolean("starred")) {
                try (Cursor rc = cr.query(rawUri, new String[]{RawContacts.CONTACT_ID}, null, null, null)) {
                    rc.moveToFirst();
                    ContentValues starred = new ContentValues();
                    starred.put(ContactsContract.Contacts.STARRED, 1);
                    cr.update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rc.getLong(0)), starred, null, null);
                }
            }
        }

        JSONArray calls = seed.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject c = calls.getJSONObject(i);
            ContentValues v = new ContentValues();
            v.put(CallLog.Calls.NUMBER, c.getString("number"));
            // Presentation falls back to PRESENTATION_ALLOWED when omitted, while number, type,
            // minutesAgo and duration are required.
            v.put(CallLog.Calls.NUMBER_PRESENTATION, c.optInt("presentation", CallLog.Calls.PRESENTATION_ALLOWED));
            v.put(CallLog.Calls.TYPE, c.getInt("type"));
            v.put(CallLog.Calls.DATE, now - c.getLong("minutesAgo") * 60000L);
            v.put(CallLog.Calls.DURATION, c.getLong("duration"));
            cr.insert(CallLog.Calls.CONTENT_URI, v);
        }

        JSONArray sms = seed.getJSONArray("sms");
        for (int i = 0; i < sms.length(); i++) {
            JSONObject s = sms.getJSONObject(i);
            ContentValues v = new ContentValues();
            // The SMS provider is addressed by a raw URI, so its columns are given as plain
            // strings. Every seeded message is stored as read.
            v.put("address", s.getString("address"));
            v.put("type", s.getInt("type"));
            v.put("date", now - s.getLong("minutesAgo") * 60000L);
            v.put("body", s.getString("body"));
            v.put("read", 1);
            cr.insert(Uri.parse("content://sms"), v);
        }
    }

    /**
     * Writes one data row for the raw contact with the value in DATA1. Only phone rows also get a
     * type, and that type is always mobile.
     */
    private static void insertData(ContentResolver cr, long rawId, String mimeType, String value) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, mimeType);
        v.put(Data.DATA1, value);
        if (mimeType.equals(Phone.CONTENT_ITEM_TYPE))
            v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        cr.insert(Data.CONTENT_URI, v);
    }
}
