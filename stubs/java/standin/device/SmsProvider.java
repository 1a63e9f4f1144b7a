// Stand-in for the phone's SMS provider (authority "sms", content://sms and its inbox/sent folders), backed by SQLite.
package standin.device;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Table sms with Telephony.Sms' column names. URIs: content://sms/, sms/#, sms/inbox (type 1),
 * sms/sent (type 2). A message gets the thread of earlier messages with the same number (last 10
 * digits), or a new thread.
 */
public class SmsProvider extends SqlProvider {
    private static final int ALL = 1, ONE = 2, INBOX = 3, SENT = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, ALL);
        MATCHER.addURI("sms", "#", ONE);
        MATCHER.addURI("sms", "inbox", INBOX);
        MATCHER.addURI("sms", "sent", SENT);
    }

    @Override
    String[] schema() {
        return new String[]{"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
                + " date INTEGER, date_sent INTEGER NOT NULL DEFAULT 0, read INTEGER NOT NULL DEFAULT 0, seen INTEGER NOT NULL DEFAULT 0,"
                + " status INTEGER NOT NULL DEFAULT -1, type INTEGER, body TEXT, service_center TEXT, locked INTEGER NOT NULL DEFAULT 0,"
                + " error_code INTEGER NOT NULL DEFAULT 0)"};
    }

    @Override
    Route route(Uri uri) {
        switch (MATCHER.match(uri)) {
            case ALL:
                return new Route("sms", "sms", null);
            case ONE:
                return new Route("sms", "sms", "_id = ?", uri.getLastPathSegment());
            case INBOX:
                return new Route("sms", "sms", "type = ?", "1").fix("type", 1);
            case SENT:
                return new Route("sms", "sms", "type = ?", "2").fix("type", 2);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    void beforeInsert(Route r, ContentValues values) {
        if (values.get("date") == null)
            values.put("date", System.currentTimeMillis());
        String address = values.getAsString("address");
        if (values.get("thread_id") == null && address != null)
            values.put("thread_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT thread_id FROM sms WHERE "
                    + numberKeySql("address") + " = ? LIMIT 1), (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))", new String[]{numberKey(address)}));
    }
}
