// Stand-in for the Flutter embedding's platform views channel handler: Flutter's Android embedding
// is not served by a registry here. It keeps the ids of the views it created and a line for each
// call it was told.
package io.flutter.plugin.platform;

import channels.ViewCreateRequest;
import channels.ViewRequestHandler;
import channels.ViewResizeRequest;
import channels.ViewTouchEvent;

import common.Outcome;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Texture ids come from a counter starting at 1, resizeView leaves its result untouched, and
 * setHierarchySync only sets the flag on the controller given at construction; other calls change
 * only views and told.
 */
public class ChannelHandler implements ViewRequestHandler {
    public final Object b;
    public final Set<Integer> views = new HashSet<>();
    public final List<String> told = new ArrayList<>();
    private long textures;

    public ChannelHandler(j_2 controller) {
        b = controller;
    }

    @Override
    public long createTextureView(ViewCreateRequest request) {
        views.add(request.viewId);
        told.add("createTextureView " + request.viewId);
        return ++textures;
    }

    @Override
    public void createLayerView(ViewCreateRequest request) {
        views.add(request.viewId);
        told.add("createLayerView " + request.viewId);
    }

    @Override
    public void disposeView(int viewId) {
        views.remove(viewId);
        told.add("disposeView " + viewId);
    }

    @Override
    public void offsetView(int viewId, double top, double left) {
        told.add("offsetView " + viewId + " " + top + " " + left);
    }

    @Override
    public void resizeView(ViewResizeRequest request, Outcome result) {
        told.add("resizeView " + request.viewId);
    }

    @Override
    public void setViewDirection(int viewId, int direction) {
        told.add("setViewDirection " + viewId + " " + direction);
    }

    @Override
    public void clearViewFocus(int viewId) {
        told.add("clearViewFocus " + viewId);
    }

    @Override
    public void touchView(ViewTouchEvent event) {
        told.add("touchView " + event.viewId);
    }

    @Override
    public void setHierarchySync(boolean enabled) {
        ((j_2) b).q_3 = enabled;
    }
}
