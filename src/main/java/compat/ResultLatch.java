/*
 * Mutable active flag and held value, unset until a user writes them.
 */
package compat;

public class ResultLatch {
    public boolean active;
    public Object value;
}
