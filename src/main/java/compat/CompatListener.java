/*
 * Animator listener that acts only for kind 2, taking the CompatDelegate from the delegate's extra
 * when an animation ends; fadeAnimator must still be set at that point.
 */
package compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.delegate.MultiTypeDelegate;

/**
 * Kind 2: when the mode view's fade ends, hides the view and drops the fade.
 */
public class CompatListener extends AnimatorListenerAdapter {
    public final MultiTypeDelegate delegate;
    public final int kind;

    public CompatListener(MultiTypeDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 2) {
            CompatDelegate compat = (CompatDelegate) delegate.extra;
            compat.modeView.setVisibility(View.GONE);
            // Detaching first stops this listener from firing on later animations, since
            // FadeAnimator sets it on the animator the view keeps.
            compat.fadeAnimator.setListener(null);
            // fadeAnimator is null after this, so any later user must check it before calling it.
            compat.fadeAnimator = null;
        }
    }
}
