// Stand-in for AndroidX Fragment's FragmentHostCallback (obfuscated name kept): AndroidX Fragment is
// not served by a registry here.
package androidx.fragment.app;

import compat.HostActivity;

public class c0_2 {
    public HostActivity b;
}
