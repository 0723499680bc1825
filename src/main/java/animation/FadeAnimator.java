/*
 * Wraps one view's ViewPropertyAnimator; every call fetches view.animate() afresh, which returns
 * the animator the view keeps, so alpha, cancel and the listener all act on that one animator.
 */
package animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Animates one view's properties through the view's own animator.
 */
public class FadeAnimator {
    public final View view;

    public FadeAnimator(View view) {
        this.view = view;
    }

    public void alpha(float value) {
        view.animate().alpha(value);
    }

    public void cancel() {
        view.animate().cancel();
    }

    public void setListener(Animator.AnimatorListener listener) {
        // The listener stays on the view's animator for later animations until it is replaced or
        // cleared with null, as CompatListener does.
        view.animate().setListener(listener);
    }
}
