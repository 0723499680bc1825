/*
 * SQLite helper for an event queue. onCreate makes three tables: contexts keyed by backend name,
 * events pointing to a context row, and name/value metadata rows pointing to an event.
 * findContextId and withCursor run a query and always close its cursor. inTransaction runs a
 * QueryFunction against the writable database and commits only if it returns normally. config
 * carries the page size, which the tests expect to cap how many events one load returns.
 */
package store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sending.SendContext;

/**
 * Keeps events to send, with their metadata, under the context they are sent to.
 */
public class EventStore extends SQLiteOpenHelper {
    public final StoreConfig config;

    public EventStore(Context context, StoreConfig config) {
        // Schema version 1; onUpgrade does nothing, so a version change leaves existing tables
        // untouched.
        super(context, "events.db", null, 1);
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL)");
        // context_id refers to transport_contexts._id, and event_metadata.event_id to events._id;
        // the tests insert rows with explicit ids so that they match.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT,"
                + " timestamp_ms INTEGER, uptime_ms INTEGER, payload_encoding TEXT, payload BLOB, code INTEGER, inline INTEGER)");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The id of the context's row, or null when it has none.
     */
    public static Long findContextId(SQLiteDatabase db, SendContext context) {
        // The backend name is bound as a parameter rather than spliced into the SQL text.
        Cursor cursor = db.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ?", new String[] {context.backendName});
        // Example: a context named cct stored as row 1 yields 1L; an unknown name yields null, not
        // 0.
        return (Long) withCursor(cursor, c -> ((Cursor) c).moveToFirst() ? ((Cursor) c).getLong(0) : null);
    }

    public static Object withCursor(Cursor cursor, QueryFunction function) {
        // The cursor is closed even if the function throws, and whatever the function returns is
        // passed back unchanged.
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public Object inTransaction(QueryFunction function) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // setTransactionSuccessful runs only after apply returns, so an exception ends the
            // transaction unmarked and its writes are rolled back.
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
