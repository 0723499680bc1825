/*
 * Holds an encoder's name; snapshot copies it into a new object.
 */
package encoding;

/**
 * What an encoder supports; snapshot gives a copy that later changes don't reach.
 */
public class EncoderInfo {
    public String name;

    public EncoderInfo snapshot() {
        EncoderInfo copy = new EncoderInfo();
        copy.name = name;
        return copy;
    }
}
