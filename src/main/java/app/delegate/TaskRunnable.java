/*
 * A Runnable that chooses its action by kind and reads target and extra through casts whose types
 * differ per kind; an unknown kind does nothing.
 */
package app.delegate;

import java.util.concurrent.Executor;

import audio.AudioCapture;

/**
 * Kind 19 hands the capture's amplitude to the callback, kind 20 hands a throwable to the
 * callback's onFailure, and kind 8 runs a task on an executor.
 */
public class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public TaskRunnable(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (kind) {
            // Kind 19: target is the AudioCapture and extra the callback, and the amplitude is
            // read when the task runs, not when it was built.
            case 19:
                ((MultiTypeDelegate) extra).onSuccess(((AudioCapture) target).amplitude);
                break;
            // Kind 20: here target is the delegate and extra the throwable, the reverse of kind
            // 19.
            case 20:
                ((MultiTypeDelegate) target).onFailure((Throwable) extra);
                break;
            // Kind 8: target is the Executor and extra the Runnable, so this only hands the task
            // over, and it runs wherever that executor runs it.
            case 8:
                ((Executor) target).execute((Runnable) extra);
                break;
            default:
                break;
        }
    }
}
