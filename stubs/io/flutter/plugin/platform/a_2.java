// Stand-in for the Flutter embedding's holder of the accessibility bridge (obfuscated name kept):
// Flutter's Android embedding is not served by a registry here.
package io.flutter.plugin.platform;

import io.flutter.view.l_2;

public class a_2 {
    public l_2 a;
}
