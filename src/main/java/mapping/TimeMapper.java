/*
 * Maps a long clock reading to an untyped result.
 */
package mapping;

/**
 * Maps a clock reading; handed in by the caller.
 */
public interface TimeMapper {
    Object convert(long time);
}
