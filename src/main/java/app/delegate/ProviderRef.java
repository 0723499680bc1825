/*
 * Supplies the one TaskUnit given at construction; get returns that same instance every time.
 */
package app.delegate;

import sending.TaskUnit;

/**
 * Hands out the TaskUnit it was given.
 */
public class ProviderRef {
    public final TaskUnit taskUnit;

    public ProviderRef(TaskUnit taskUnit) {
        this.taskUnit = taskUnit;
    }

    public TaskUnit get() {
        return taskUnit;
    }
}
