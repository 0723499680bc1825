/*
 * Single-method callback used both for cursor readers and for transaction bodies.
 */
package store;

public interface QueryFunction {
    Object apply(Object object);
}
