/*
 * An empty handle whose identity stands for one action mode.
 */
package actionmode;

public class ModeHandle {
}
