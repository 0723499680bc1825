/*
 * Static helpers that always throw; they are declared void, so a caller that needs a value still
 * needs its own return or throw after the call.
 */
package common;

public class Outcome {
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void unreachable() {
        throw new AssertionError("unreachable");
    }
}
