// Stand-in for the Flutter embedding's accessibility events delegate, which holds the accessibility
// bridge: Flutter's Android embedding is not served by a registry here.
package io.flutter.plugin.platform;

import io.flutter.view.l_2;

public class AccessibilityEventsDelegate {
    public l_2 a;
}
