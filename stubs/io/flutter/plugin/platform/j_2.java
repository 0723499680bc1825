// Stand-in for the Flutter embedding's platform views controller (obfuscated name kept): Flutter's
// Android embedding is not served by a registry here.
package io.flutter.plugin.platform;

public class j_2 {
    public final ChannelHandler u = new ChannelHandler(this);
    public AccessibilityEventsDelegate h_2 = new AccessibilityEventsDelegate();
    public boolean q_3;
    public int viewId;

    /**
     * Whether the channel handler holds a view with this id.
     */
    public boolean h(int viewId) {
        return u.views.contains(viewId);
    }

    public void k(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Drops the accessibility bridge.
     */
    public void r() {
        h_2.a = null;
    }
}
