/*
 * Plain mutable holder of five required settings; build validates them and returns the same
 * instance, not a copy.
 */
package settings;

/**
 * Collects settings; build refuses any that was left unset.
 */
public class SettingsBuilder {
    public Integer source;
    public Integer captureRate;
    public Integer encodeRate;
    public Integer channelCount;
    public Object payload;

    public SettingsBuilder build() {
        // Every missing name is gathered before the throw, so one message lists them all. Example:
        // with captureRate and payload null, the message is "Missing required properties:
        // captureRate payload".
        String missing = "";
        if (source == null) {
            missing += " source";
        }
        if (captureRate == null) {
            missing += " captureRate";
        }
        if (encodeRate == null) {
            missing += " encodeRate";
        }
        if (channelCount == null) {
            missing += " channelCount";
        }
        if (payload == null) {
            missing += " payload";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
        return this;
    }
}
