/*
 * Holds one untyped listener, null until it is assigned.
 */
package input;

/**
 * An input connection's handle; its listener hears of input events.
 */
public class InputHandle {
    public Object listener;
}
