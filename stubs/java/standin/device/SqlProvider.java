// Stand-in for the phone's contacts, call log and SMS providers: the shared part, a ContentProvider over an in-memory SQLite db.
package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the caller's projection, selection, arguments and sort order as SQL against tables and views
 * whose columns carry the platform's column names. The sort order goes straight into ORDER BY, so
 * "date DESC LIMIT 10" works as on a device.
 */
abstract class SqlProvider extends ContentProvider {

    /** Where a URI reads (table or view), where it writes (table, null = read-only), the rows it is limited to, and values an insert gets. */
    static final class Route {
        final String read, write, where;
        final String[] args;
        final ContentValues fixed = new ContentValues();

        Route(String read, String write, String where, String... args) {
            this.read = read;
            this.write = write;
            this.where = where;
            this.args = args;
        }

        Route fix(String column, Object value) {
            fixed.put(column, String.valueOf(value));
            return this;
        }
    }

    /** The open db of each provider class: the next provider (the next test's) closes the one before it. */
    private static final Map<Class<?>, SQLiteDatabase> OPEN = new HashMap<>();

    SQLiteDatabase db;

    abstract String[] schema();

    /** The route of a URI; throws IllegalArgumentException for a URI the provider does not know. */
    abstract Route route(Uri uri);

    /** Hook before an insert (fill in derived columns). */
    void beforeInsert(Route r, ContentValues values) {
    }

    /** Hook after any write. */
    void afterWrite(Route r) {
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        SQLiteDatabase previous = OPEN.put(getClass(), db);
        if (previous != null)
            previous.close();
        for (String sql : schema())
            db.execSQL(sql);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Route r = route(uri);
        return db.query(r.read, projection, and(r.where, selection), concat(r.args, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Route r = writable(uri);
        ContentValues v = new ContentValues(values);
        v.putAll(r.fixed);
        beforeInsert(r, v);
        long id = db.insertOrThrow(r.write, null, v);
        afterWrite(r);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Route r = writable(uri);
        int n = db.update(r.write, values, rows(r, selection), concat(r.args, selectionArgs));
        afterWrite(r);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Route r = writable(uri);
        int n = db.delete(r.write, rows(r, selection), concat(r.args, selectionArgs));
        afterWrite(r);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private Route writable(Uri uri) {
        Route r = route(uri);
        if (r.write == null)
            throw new UnsupportedOperationException("read-only URI " + uri);
        return r;
    }

    /** Writes select their rows through the read view, so selections may use its columns (e.g. contact_id on data rows). */
    private static String rows(Route r, String selection) {
        String where = and(r.where, selection);
        return "_id IN (SELECT _id FROM " + r.read + (where == null ? "" : " WHERE " + where) + ")";
    }

    static String and(String a, String b) {
        if (TextUtils.isEmpty(a))
            return TextUtils.isEmpty(b) ? null : b;
        return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    static String[] concat(String[] a, String[] b) {
        if (a == null || a.length == 0)
            return b;
        if (b == null || b.length == 0)
            return a;
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** SQL for the match key of a number column: formatting and "+" removed, the last 10 characters. */
    static String numberKeySql(String column) {
        return "substr(replace(replace(replace(replace(replace(" + column + ",' ',''),'-',''),'(',''),')',''),'+',''), -10)";
    }

    /** The same match key in Java, so "+905321234567" and "0532 123 45 67" both give "5321234567". */
    static String numberKey(String number) {
        String s = number.replace(" ", "").replace("-", "").replace("(", "").replace(")", "").replace("+", "");
        return s.length() > 10 ? s.substring(s.length() - 10) : s;
    }
}
