/*
 * A loaded event: its row id, the SendContext it was loaded for, and a FlexBuilder whose fields
 * hold the payload and the metadata by name.
 */
package store;

import building.FlexBuilder;

import sending.SendContext;

public class StoredEvent {
    public final long id;
    public final SendContext context;
    public final FlexBuilder event;

    public StoredEvent(long id, SendContext context, FlexBuilder event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
