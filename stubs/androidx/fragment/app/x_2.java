// Stand-in for AndroidX Fragment's Fragment (obfuscated name kept): AndroidX Fragment is not served
// by a registry here.
package androidx.fragment.app;

public class x_2 {
    public s0_2 manager;

    /**
     * The manager this fragment is added to.
     */
    public s0_2 e() {
        return manager;
    }
}
