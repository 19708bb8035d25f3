package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Holds a callable and an executor, both required non-null when constructed; running it drops both
 * references.
 */
final class ExecutorListenerHolder<T> implements Runnable {
    AsyncCallable<T> callable;
    Executor executor;

    ExecutorListenerHolder(AsyncCallable<T> callable, Executor executor) {
        this.callable = Objects.requireNonNull(callable);
        this.executor = Objects.requireNonNull(executor);
    }

    @Override
    public final void run() {
        // After run, both fields are null, so a later reader of them gets null.
        callable = null;
        executor = null;
    }
}
