/*
 * Mutable abort flag for a request bundle; false until set.
 */
package capture;

public class RequestBundle {
    public boolean aborted;
}
