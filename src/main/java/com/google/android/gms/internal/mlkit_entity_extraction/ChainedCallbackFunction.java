package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.concurrent.Executor;

/**
 * Used as a chain step: once applied, it attaches the stored function and executor to the owner's
 * task through addListener.
 */
final class ChainedCallbackFunction implements AsyncFunction {
    private final ChainedTaskRunner chainRunner;
    private final AsyncFunction function;
    private final Executor executor;

    @Override
    public final ListenableFuture apply(Object obj) {
        // The applied value is not used; the result is the future from addListener.
        return chainRunner.owner.task.addListener(
                function,
                executor
        );
    }

    ChainedCallbackFunction(ChainedTaskRunner chainRunner, AsyncFunction function, Executor executor) {
        this.chainRunner = chainRunner;
        this.function = function;
        this.executor = executor;
    }
}
