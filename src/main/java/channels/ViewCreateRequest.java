/*
 * Mutable request to create a view, carrying only the view id.
 */
package channels;

public class ViewCreateRequest {
    public int viewId;
}
