/*
 * Callbacks an action mode's owner receives as the mode is created, prepared, clicked and
 * destroyed.
 */
package actionmode;

import android.view.Menu;
import android.view.MenuItem;

public interface ModeCallback {
    boolean onCreateMode(ModeHandle mode, Menu menu);

    boolean onItemClicked(ModeHandle mode, MenuItem item);

    boolean onPrepareMode(ModeHandle mode, Menu menu);

    void onDestroyMode(ModeHandle mode);
}
