/*
 * Contract a host implements to serve view requests by id: creating a view either as a texture,
 * which returns a long, or as a layer, then moving, resizing, focusing, touching or disposing it;
 * resize also gets an Outcome.
 */
package channels;

import common.Outcome;

public interface ViewRequestHandler {
    long createTextureView(ViewCreateRequest request);

    void createLayerView(ViewCreateRequest request);

    void disposeView(int viewId);

    void offsetView(int viewId, double top, double left);

    void resizeView(ViewResizeRequest request, Outcome result);

    void setViewDirection(int viewId, int direction);

    void clearViewFocus(int viewId);

    void touchView(ViewTouchEvent event);

    void setHierarchySync(boolean enabled);
}
