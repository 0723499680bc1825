/*
 * A QueryFunction that walks rows of event id in column 0, name in 1 and value in 2, and groups
 * the entries by event id into the map handed in.
 */
package cursors;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import store.MetadataEntry;
import store.QueryFunction;

/**
 * Reads (event_id, name, value) rows into the map, one set of entries an event.
 */
public class MetadataReader implements QueryFunction {
    public final Map<Long, Set<MetadataEntry>> metadataByEvent;

    public MetadataReader(Map<Long, Set<MetadataEntry>> metadataByEvent) {
        this.metadataByEvent = metadataByEvent;
    }

    @Override
    public Object apply(Object object) {
        Cursor cursor = (Cursor) object;
        // Advances from the cursor's current position, so rows it has already passed are skipped;
        // the cursor is left exhausted and is not closed.
        while (cursor.moveToNext()) {
            // computeIfAbsent creates an event's set on its first row and reuses that set for
            // later rows.
            metadataByEvent.computeIfAbsent(cursor.getLong(0), id -> new HashSet<>())
                    .add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
        }
        // The result is the filled map, not this return value.
        return null;
    }
}
