/*
 * Empty type whose instance the audio settings delegate requires; it holds no state.
 */
package recording;

public class AudioSpecSource {
}
