/*
 * Mutable request to resize a view, carrying only the view id.
 */
package channels;

public class ViewResizeRequest {
    public int viewId;
}
