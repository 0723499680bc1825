/*
 * Holder for one value published across threads through a volatile field.
 */
package recording;

/**
 * A value that its observers read; post replaces it.
 */
public class LiveValue {
    public volatile Object value;

    public void post(Object value) {
        this.value = value;
    }
}
