// Stand-in for the Flutter embedding's second platform views controller (obfuscated name kept):
// Flutter's Android embedding is not served by a registry here.
package io.flutter.plugin.platform;

public class i_2 {
    public AccessibilityEventsDelegate f = new AccessibilityEventsDelegate();
    public int viewId;

    public void k(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Drops the accessibility bridge.
     */
    public void r() {
        f.a = null;
    }
}
