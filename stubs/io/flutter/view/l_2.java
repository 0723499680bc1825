// Stand-in for the Flutter embedding's accessibility bridge (obfuscated name kept): Flutter's
// Android embedding is not served by a registry here.
package io.flutter.view;

public class l_2 {
}
