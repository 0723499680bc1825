/*
 * Immutable name together with a raw properties map, kept as given rather than copied.
 */
package options;

import java.util.Map;

public class StorageOptions {
    public final String name;
    public final Map properties;

    public StorageOptions(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }
}
