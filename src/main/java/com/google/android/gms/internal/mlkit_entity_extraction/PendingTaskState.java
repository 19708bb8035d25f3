package com.google.android.gms.internal.mlkit_entity_extraction;

/**
 * Declares no members; its type appears only as a TrialTimeoutFuture constructor parameter.
 */
final class PendingTaskState {
}
