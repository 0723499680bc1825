/*
 * Event store settings; the tests expect pageSize to cap the events loaded per call.
 */
package store;

public class StoreConfig {
    public final int pageSize;

    public StoreConfig(int pageSize) {
        this.pageSize = pageSize;
    }
}
