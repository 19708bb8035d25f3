package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.concurrent.Executor;

/**
 * Lets callers add an asynchronous step to the owner's task, deferred until the owner's
 * initialization future completes.
 */
final class ChainedTaskRunner implements ChainStep {
    final ExtractorController owner;

    @Override
    public final ListenableFuture<Void> chain(AsyncFunction callback, Executor executor) {
        // The tracer is checked before anything is scheduled, so the call fails at once rather
        // than inside the future chain.
        owner.tracer.ensureActive();
        return Futures.transformAsync(
                Futures.zzn(owner.initialization.future()),
                ListenerAdapters.wrap(new ChainedCallbackFunction(this, callback, executor)),
                MoreExecutors.zza()
        );
    }

    ChainedTaskRunner(ExtractorController owner, SyntheticCallerMarker callerMarker) {
        this.owner = owner;
    }
}
