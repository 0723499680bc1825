/*
 * A QueryFunction whose behaviour is picked by kind. Kind 20 fills the List passed as extra with
 * StoredEvents for the SendContext passed as other: it reads the event id from column 0 and every
 * further column as a named field. Any other kind does nothing. apply always returns null, so
 * callers get results only through that list.
 */
package sending;

import android.database.Cursor;

import building.FlexBuilder;

import java.nio.charset.StandardCharsets;
import java.util.List;

import store.QueryFunction;
import store.StoredEvent;

/**
 * Kind 20 reads each event row of a cursor into a StoredEvent of the send context and adds it to
 * the list.
 */
public class TaskUnit implements QueryFunction {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final Object other;

    public TaskUnit(Object target, Object extra, Object other, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.other = other;
    }

    @Override
    public Object apply(Object object) {
        if (kind == 20) {
            Cursor cursor = (Cursor) object;
            // Calling moveToNext from the initial position visits every row; an empty cursor adds
            // nothing.
            while (cursor.moveToNext()) {
                FlexBuilder builder = new FlexBuilder();
                // Starts at 1 because column 0 holds the id, which becomes StoredEvent.id rather
                // than a field.
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    // Blob columns are decoded as UTF-8 text; other types go through getString,
                    // which gives null for SQL NULL.
                    String value = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB
                            ? new String(cursor.getBlob(i), StandardCharsets.UTF_8) : cursor.getString(i);
                    builder.put(cursor.getColumnName(i), value);
                }
                ((List) extra).add(new StoredEvent(cursor.getLong(0), (SendContext) other, builder.build()));
            }
        }
        return null;
    }
}
