/*
 * Mutable single slot for any object, null until set.
 */
package inject;

public class ValueHolder {
    public Object value;
}
