// Stand-in for the Flutter embedding's platform views controller interface (obfuscated name kept):
// Flutter's Android embedding is not served by a registry here.
package io.flutter.plugin.platform;

import io.flutter.view.l_2;

public interface g_2 {
    void c(l_2 bridge);

    boolean h(int viewId);

    void k(int viewId);

    void r();
}
