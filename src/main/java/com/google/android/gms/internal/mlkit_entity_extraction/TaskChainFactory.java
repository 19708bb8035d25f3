package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.concurrent.Executor;

/**
 * Makes a ChainableTask for a message type from a task key, path, executor, file resolver and an
 * int.
 */
public abstract class TaskChainFactory {

    abstract <T extends MessageLite> ChainableTask<T> createTaskChain(TaskKey<T> taskKey, String path,
                                                                      Executor executor, FileResolver resolver, int number);

}
