/*
 * Mutable touch event aimed at a view, carrying only the view id.
 */
package channels;

public class ViewTouchEvent {
    public int viewId;
}
