package com.evritro.whyca.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.evritro.whyca.R;
import com.evritro.whyca.modal.DetailVisibleTabsItem;
import com.evritro.whyca.modal.ShareContactsBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: the lists kept as JSON in the "bilgi" preferences, contact look-ups and writes
 * through ContactsContract, and formatting. Look-ups that can run on worker threads accept a null
 * Context and then return their "not found" value.
 */
public final class WhycaUtils {

    private static final String PREFS = "bilgi";
    // Data rows of one contact with one mime type; the Im selections add the protocol and the
    // custom protocol name.
    private static final String MIME_ROWS = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
    private static final String IM_ROWS = MIME_ROWS + " AND " + Im.PROTOCOL + " = ?";
    private static final String CUSTOM_IM_ROWS = IM_ROWS + " AND " + Im.CUSTOM_PROTOCOL + " = ?";
    private static final String SKYPE = String.valueOf(Im.PROTOCOL_SKYPE);
    private static final String CUSTOM = String.valueOf(Im.PROTOCOL_CUSTOM);

    private WhycaUtils() {
    }

    public static ArrayList<ShareContactsBean> getFavoriteList(Context context) {
        return readJson(context, "favoritesList", new TypeToken<ArrayList<ShareContactsBean>>() {
        }.getType());
    }

    public static ArrayList<String> getMainTabList(Context context) {
        return readJson(context, "mainTabsList", new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static ArrayList<String> getDetailTabList(Context context) {
        return readJson(context, "detailTabsList", new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static ArrayList<DetailVisibleTabsItem> getDetailVisibleTabList(Context context) {
        return readJson(context, "detailVisibleTabsList", new TypeToken<ArrayList<DetailVisibleTabsItem>>() {
        }.getType());
    }

    // Gson gives null for the null string of an absent key.
    private static <T> T readJson(Context context, String key, Type type) {
        return new Gson().fromJson(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null), type);
    }

    /**
     * Reads what MainViewpager.setLocation wrote: {"LATITUDE":..,"LONGITUDE":..}. Null when the key
     * is missing or the JSON is bad.
     */
    public static Location getLocation(Context context, String key) {
        String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            JSONObject jObj = new JSONObject(value);
            Location loc = new Location(key);
            loc.setLatitude(jObj.getDouble("LATITUDE"));
            loc.setLongitude(jObj.getDouble("LONGITUDE"));
            return loc;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The aggregate contact id (Contacts._ID) of the number, or null. */
    public static String getContactIdFromPhoneNumber(Context context, String phoneNumber) {
        return lookUp(context, phoneNumber, PhoneLookup._ID);
    }

    /** The contact's display name, or "bosWhyca" when there is none; never null. */
    public static String getContactDisplayName(String phoneNumber, Context context) {
        String name = "-2".equals(phoneNumber) ? null : lookUp(context, phoneNumber, PhoneLookup.DISPLAY_NAME);
        return name == null || name.isEmpty() ? "bosWhyca" : name;
    }

    private static String lookUp(Context context, String phoneNumber, String column) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        return query(context, uri, column, false, null);
    }

    /** The contact's photo uri, or null when it has no photo. */
    public static Uri getPhotoUri(Context context, String contactId) {
        String uri = query(context, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.PHOTO_URI, false,
                ContactsContract.Contacts._ID + " = ?", contactId);
        return uri == null ? null : Uri.parse(uri);
    }

    public static Bitmap openPhoto(Context context, long contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A favourite built from the contact the number belongs to; the number is stripped as the
     * contacts list does, and stands in for a missing name.
     */
    public static ShareContactsBean rehberKaydiGetir(Context context, String phoneNumber) {
        String number = phoneNumber == null ? "" : phoneNumber.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
        String name = getContactDisplayName(phoneNumber, context);
        if (name.equals("bosWhyca")) {
            name = number.isEmpty() ? context.getString(R.string.no_name) : number;
        }
        return new ShareContactsBean(name, number, getContactIdFromPhoneNumber(context, phoneNumber), true);
    }

    /** The last e-mail row of the contact, as FragmentGmail reads it; "" when there is none. */
    public static String getGmailAdress(Context context, String contactId) {
        String email = query(context, Email.CONTENT_URI, Email.DATA, true, Email.CONTACT_ID + " = ?", contactId);
        return email == null ? "" : email;
    }

    /** type is "Facebook", "Instagram" or "Twitter"; null when nothing is stored. */
    public static String getUsername(Context context, String contactId, String type) {
        return query(context, Data.CONTENT_URI, Im.DATA, true, CUSTOM_IM_ROWS, contactId, Im.CONTENT_ITEM_TYPE, CUSTOM, type);
    }

    /** "" when the contact has no Skype id, null for a null contactId. */
    public static String getSkypeID(Context context, String contactId) {
        if (contactId == null) {
            return null;
        }
        String skypeId = query(context, Data.CONTENT_URI, Im.DATA, true, IM_ROWS, contactId, Im.CONTENT_ITEM_TYPE, SKYPE);
        return skypeId == null ? "" : skypeId;
    }

    /** Data._ID of the contact's row of that mime type (Viber, Telegram), or null. */
    public static String getContactMimeTypeDataId(Context context, String contactId, String mimeType) {
        return query(context, Data.CONTENT_URI, Data._ID, false, MIME_ROWS, contactId, mimeType);
    }

    /**
     * The first (or with last, the last) value of column among the matching rows; null when there
     * is none, for a null Context or argument, or when the query fails (e.g. no READ_CONTACTS).
     */
    private static String query(Context context, Uri uri, String column, boolean last, String selection, String... args) {
        if (context == null || (args != null && Arrays.asList(args).contains(null))) {
            return null;
        }
        String value = null;
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            while (c != null && c.moveToNext()) {
                value = c.getString(0);
                if (!last) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return value;
    }

    public static void insertEmailAddress(Context context, String contactId, String email) {
        ContentValues values = new ContentValues();
        values.put(Email.ADDRESS, email);
        values.put(Email.TYPE, Email.TYPE_OTHER);
        insertData(context, contactId, Email.CONTENT_ITEM_TYPE, values);
    }

    public static void updateEmailAddress(Context context, String contactId, String email) {
        updateData(context, email, MIME_ROWS, contactId, Email.CONTENT_ITEM_TYPE);
    }

    public static void insertUsername(Context context, String contactId, String type, String username) {
        insertData(context, contactId, Im.CONTENT_ITEM_TYPE, imValues(username, Im.PROTOCOL_CUSTOM, type));
    }

    public static void updateUserName(Context context, String contactId, String type, String username) {
        updateData(context, username, CUSTOM_IM_ROWS, contactId, Im.CONTENT_ITEM_TYPE, CUSTOM, type);
    }

    public static void insertSkypeID(Context context, String contactId, String skypeId) {
        insertData(context, contactId, Im.CONTENT_ITEM_TYPE, imValues(skypeId, Im.PROTOCOL_SKYPE, null));
    }

    public static void updateSkypeID(Context context, String contactId, String skypeId) {
        updateData(context, skypeId, IM_ROWS, contactId, Im.CONTENT_ITEM_TYPE, SKYPE);
    }

    private static ContentValues imValues(String data, int protocol, String customProtocol) {
        ContentValues values = new ContentValues();
        values.put(Im.DATA, data);
        values.put(Im.PROTOCOL, protocol);
        values.put(Im.CUSTOM_PROTOCOL, customProtocol);
        return values;
    }

    // The new row goes to the contact's first raw contact.
    private static void insertData(Context context, String contactId, String mimeType, ContentValues values) {
        String rawContactId = query(context, RawContacts.CONTENT_URI, RawContacts._ID, false, RawContacts.CONTACT_ID + " = ?", contactId);
        if (rawContactId == null) {
            return;
        }
        values.put(Data.RAW_CONTACT_ID, Long.parseLong(rawContactId));
        values.put(Data.MIMETYPE, mimeType);
        try {
            context.getContentResolver().insert(Data.CONTENT_URI, values);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    // An empty value deletes the rows, so that a later insert is not hidden behind an empty row.
    private static void updateData(Context context, String value, String selection, String... args) {
        try {
            if (value == null || value.isEmpty()) {
                context.getContentResolver().delete(Data.CONTENT_URI, selection, args);
            } else {
                ContentValues values = new ContentValues();
                values.put(Data.DATA1, value);
                context.getContentResolver().update(Data.CONTENT_URI, values, selection, args);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Time only for today, else short date and time; the device's 24-hour setting when possible. */
    public static String getFormattedDate(Context context, long millis) {
        Date date = new Date(millis);
        if (context == null) {
            return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(date);
        }
        String time = DateFormat.getTimeFormat(context).format(date);
        return DateUtils.isToday(millis) ? time : DateFormat.getDateFormat(context).format(date) + " " + time;
    }

    /** A note date "yyyy-MM-dd HH:mm:ss" as getFormattedDate shows it; other input unchanged. */
    public static String getFormattedStringDate(Context context, String dateTime) {
        try {
            return getFormattedDate(context, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime());
        } catch (ParseException | NullPointerException e) {
            return dateTime;
        }
    }

    /** Locale.US, so there is never a comma: the Gmail adapter counts attachments by commas. */
    public static String getFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }

    public static boolean isInternetAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean InstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
