/*
 * Static setup applied to a view before it takes input; it changes only that one flag and keeps no
 * state.
 */
package adapters;

import android.view.View;

public class ViewHooks {
    /**
     * Turns the view's automatic handwriting off (API 33 and up).
     */
    public static void prepareInput(View view) {
        view.setAutoHandwritingEnabled(false);
    }
}
