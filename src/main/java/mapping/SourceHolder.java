/*
 * Empty type with no state or behaviour of its own.
 */
package mapping;

public class SourceHolder {
}
