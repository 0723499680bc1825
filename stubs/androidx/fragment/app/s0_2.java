// Stand-in for AndroidX Fragment's FragmentManager (obfuscated name kept): AndroidX Fragment is not
// served by a registry here.
package androidx.fragment.app;

import app.delegate.MultiTypeDelegate;

public class s0_2 {
    /** The fragment whose child manager this is; null for a top-level manager. */
    public x_2 x;
    public MultiTypeDelegate n = new MultiTypeDelegate(this);
}
