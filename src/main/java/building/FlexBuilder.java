/*
 * Collects named string fields in insertion order; build returns a new FlexBuilder holding a copy
 * of those fields.
 */
package building;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an event from named fields; build and toBuilder each give a copy, so an event built once
 * doesn't change when its builder does. A capture node keeps its current task and that task's error
 * listener here too.
 */
public class FlexBuilder {
    public final Map<String, String> fields = new LinkedHashMap<>();
    public Object current;
    public Object errorListener;

    public FlexBuilder put(String name, String value) {
        fields.put(name, value);
        return this;
    }

    /**
     * Only fields is copied, so current and errorListener are null on the result.
     */
    public FlexBuilder build() {
        FlexBuilder copy = new FlexBuilder();
        copy.fields.putAll(fields);
        return copy;
    }

    public FlexBuilder toBuilder() {
        // The same as build: the copy starts from this builder's fields, and later puts on either
        // one do not reach the other.
        return build();
    }
}
