/*
 * Immutable pair of an Android Context and a TaskUnit, both fixed at construction.
 */
package backends;

import android.content.Context;

import sending.TaskUnit;

public class ContextBackend {
    public final Context context;
    public final TaskUnit taskUnit;

    public ContextBackend(Context context, TaskUnit taskUnit) {
        this.context = context;
        this.taskUnit = taskUnit;
    }
}
