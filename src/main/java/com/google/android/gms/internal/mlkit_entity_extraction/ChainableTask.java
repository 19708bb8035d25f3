/*
 * Declares a named task that can be started with a callback and can have further asynchronous
 * steps attached.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.concurrent.Executor;

interface ChainableTask<T> {
    ListenableFuture<T> startTask(TaskRunnerCallback arg0);

    ListenableFuture<Void> addListener(AsyncFunction<? super T, T> arg0, Executor arg1);

    String getName();
}
