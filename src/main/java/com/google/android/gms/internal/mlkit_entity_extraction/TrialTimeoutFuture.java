package com.google.android.gms.internal.mlkit_entity_extraction;

/**
 * A future that, when done, may cancel the holder's current trial if that trial is not newer than
 * its own index. Both pendingToString and afterDone read the holder. afterDone sets it to null
 * first, so each later call sees no holder and returns early.
 */
final class TrialTimeoutFuture<T> extends AbstractFuture<T>{
    private TrialFutureHolder<T> trialHolder;
    private final int trialIndex;

    @Override
    protected final boolean setFuture(ListenableFuture<? extends T> future) {
        return super.setFuture(future);
    }

    @Override
    protected final String pendingToString() {
        String holderString = null;
        TrialFutureHolder<T> holder = this.trialHolder;
        if (holder == null) {
            return null;
        }
        AsyncCallable<T> callable = holder.callableHolder.callable;
        if (callable == null) {
            return null;
        }
        String callableString = String.valueOf(callable);
        // The capacity adds 11 for "callable=[" (10 characters) and "]" (1); for a 5-character
        // callable it is 16.
        holderString = new StringBuilder(callableString.length() + 11).append("callable=[").append(callableString).append("]").toString();
        TrialFuture<T> trialFuture = trialHolder.currentTrial.get();
        if (trialFuture != null) {
            String prefix = String.valueOf(holderString);
            String trialString = String.valueOf(trialFuture);
            // The 10 covers ", trial=[" (9 characters) and the closing "]".
            holderString = new StringBuilder(prefix.length() + 10 + trialString.length()).append(prefix).append(", trial=[").append(trialString).append("]").toString();
        }
        return holderString;
    }

    @Override
    protected final void afterDone() {
        TrialFutureHolder<T> holder = this.trialHolder;
        this.trialHolder = null;
        if (holder == null) {
            return;
        }
        // Nothing is cancelled unless the holder asks for trials to be cancelled.
        if (!holder.shouldCancelTrials) {
            return;
        }
        TrialFuture<T> trialFuture = null;
        do {
            trialFuture = holder.currentTrial.get();
            if (trialFuture != null) {
                // A newer trial is left alone: with trialIndex 2, trial 3 returns at once, while
                // trial 2 or 1 is cancelled.
                if (trialFuture.trialNumber > trialIndex) {
                    return;
                }
                trialFuture.cancel(true);
            } else {
                return;
            }
        } while (!holder.currentTrial.compareAndSet(trialFuture, null));
    }

    TrialTimeoutFuture(TrialFutureHolder<T> holder, int trialIndex, PendingTaskState pendingTaskState) {
        this.trialHolder = holder;
        this.trialIndex = trialIndex;
    }
}
