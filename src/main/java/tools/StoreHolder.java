/*
 * Mutable slot holding a store; the tests put an EventStore in it.
 */
package tools;

public class StoreHolder {
    public Object store;
}
