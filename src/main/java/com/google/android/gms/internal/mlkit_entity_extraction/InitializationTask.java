/*
 * Runs the owner's pending initializers once per initialization round, under a trace section named
 * after the owner. The pending list is taken from the owner under its lock, and the owner's list
 * is replaced by an empty one. Each initializer is applied to a new ChainedTaskRunner. The
 * resulting futures are combined, and after them ClearPendingTasksCallable resets the taken list.
 * That reset happens under the same lock.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class InitializationTask implements AsyncCallable<Object> {
    private List<AsyncFunction<ChainStep, ?>> pendingListeners;
    final ExtractorController owner;

    @Override
    public final ListenableFuture<Object> call() throws Exception {
        TraceSection traceSection = this.owner.tracer.beginSection(
            String.valueOf(owner.name).length() != 0 ? "Initialize ".concat(String.valueOf(owner.name)) : new String("Initialize "), 1);
        ListenableFuture<Object> combinedFuture;
        try {
            synchronized (this.owner.lock) {
                // If a call comes again before the reset, it reuses the list it already took
                // instead of taking the owner's new, empty list.
                if (pendingListeners == null) {
                    pendingListeners = this.owner.pendingInitializers;
                    this.owner.pendingInitializers = Collections.emptyList();
                }
            }
            List<ListenableFuture<?>> listenableFutures = new ArrayList<ListenableFuture<?>>(pendingListeners.size());
            ChainedTaskRunner chainedTaskRunner = new ChainedTaskRunner(owner, null);
            for (AsyncFunction<ChainStep, ?> listener : pendingListeners) {
                try {
                    // Each exception thrown by an initializer becomes a failed future, so the
                    // remaining initializers still run.
                    listenableFutures.add(listener.apply(chainedTaskRunner));
                } catch (Exception e) {
                    listenableFutures.add(Futures.immediateFailedFuture(e));
                }
            }
            combinedFuture =
                Futures.zzm(listenableFutures).call(new ClearPendingTasksCallable(this), MoreExecutors.zza());
            // On success the section is closed after being tied to the combined future; on failure
            // it is closed in the catch below.
            traceSection.attachFuture(combinedFuture);
        } catch (Throwable t) {
            try {
                traceSection.close();
            } catch (Throwable closeError) {
                // A failure while closing is kept as suppressed on the original throwable, which
                // is then rethrown.
                ThrowableUtils.addSuppressed(t, closeError);
            }
            throw t;
        }
        traceSection.close();
        return combinedFuture;
    }

    InitializationTask(ExtractorController extrtctorController, SyntheticCallerMarker callerMarker) {
        this.owner = extrtctorController;
    }

    final Object clearPendingListeners() throws Exception {
        synchronized (this.owner.lock) {
            pendingListeners = null;
            return null;
        }
    }
}
