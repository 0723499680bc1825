/*
 * Single-method block whose result is returned as Object to its caller.
 */
package sync;

public interface GuardedBlock {
    Object execute();
}
