/*
 * Mutable holder of one host's action-mode state, read and cleared by listeners such as
 * CompatListener kind 2.
 */
package compat;

import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import actionmode.ModeHandle;

import animation.FadeAnimator;

/**
 * The host's action mode state: the mode, its view and popup, and the fade that shows or hides it.
 */
public class CompatDelegate {
    public PopupWindow popup;
    public Window window;
    public Runnable showPopup;
    public View modeView;
    public FadeAnimator fadeAnimator;
    public Object callback;
    public ModeHandle actionMode;
    public View contentRoot;

    public void refreshInsets() {
        // Asks the decor view to apply window insets again; window must be set first.
        window.getDecorView().requestApplyInsets();
    }
}
