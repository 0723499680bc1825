/*
 * Hands out one FadeAnimator per view from a static WeakHashMap; computeIfAbsent creates it on the
 * first call for a view and returns that same object afterwards.
 */
package animation;

import android.view.View;

import java.util.WeakHashMap;

public class ViewAnimations {
    public static final WeakHashMap<View, FadeAnimator> animators = new WeakHashMap<>();

    public static FadeAnimator animate(View view) {
        return animators.computeIfAbsent(view, FadeAnimator::new);
    }
}
