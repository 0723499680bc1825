/*
 * Empty key type; it overrides nothing, so instances compare by identity.
 */
package session;

public class SessionKey {
}
