package com.google.android.gms.internal.mlkit_entity_extraction;

/**
 * An AbstractFuture for one trial; TrialTimeoutFuture.afterDone compares trialNumber to decide
 * whether to cancel this trial.
 */
final class TrialFuture<T> extends AbstractFuture<T> {
    final int trialNumber;

    @Override
    protected final boolean setFuture(ListenableFuture<? extends T> future) {
        return super.setFuture(future);
    }

    TrialFuture(int trialNumber) {
        this.trialNumber = trialNumber;
    }
}
