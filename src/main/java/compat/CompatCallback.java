/*
 * Callback the host supplies to hear that a support action mode ended.
 */
package compat;

import actionmode.ModeHandle;

/**
 * Hears when a support action mode has finished; handed in by the host.
 */
public interface CompatCallback {
    void onSupportActionModeFinished(ModeHandle mode);
}
