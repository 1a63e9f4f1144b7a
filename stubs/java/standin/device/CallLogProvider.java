// Stand-in for the phone's call log provider (authority "call_log", CallLog.Calls), backed by SQLite.
package standin.device;

import android.content.UriMatcher;
import android.net.Uri;

/** Table calls with CallLog.Calls' column names. URIs: calls, calls/#. */
public class CallLogProvider extends SqlProvider {
    private static final int CALLS = 1, CALL = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("call_log", "calls", CALLS);
        MATCHER.addURI("call_log", "calls/#", CALL);
    }

    @Override
    String[] schema() {
        // Holds fewer columns than the platform's calls table, so projecting countryiso or
        // geocoded_location fails here.
        return new String[]{"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, presentation INTEGER NOT NULL DEFAULT 1,"
                + " date INTEGER NOT NULL DEFAULT 0, duration INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL, new INTEGER NOT NULL DEFAULT 1,"
                + " is_read INTEGER NOT NULL DEFAULT 0, name TEXT, numbertype INTEGER, numberlabel TEXT)"};
    }

    @Override
    Route route(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return new Route("calls", "calls", null);
            case CALL:
                return new Route("calls", "calls", "_id = ?", uri.getLastPathSegment());
            // calls/filter/<number>, which the platform serves, throws here.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
