/*
 * Empty value type with no fields or behaviour.
 */
package session;

public class SessionValue {
}
