package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.concurrent.Callable;

/**
 * Adapts InitializationTask.clearPendingListeners to a Callable so it can run after the combined
 * initializer futures complete.
 */
final class ClearPendingTasksCallable implements Callable {
    private final InitializationTask task;

    ClearPendingTasksCallable(InitializationTask task) {
        this.task = task;
    }

    @Override
    public final Object call() throws Exception {
        return task.clearPendingListeners();
    }
}
