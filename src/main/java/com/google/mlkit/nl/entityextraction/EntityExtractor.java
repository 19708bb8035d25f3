package com.google.mlkit.nl.entityextraction;

import androidx.annotation.RecentlyNonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.tasks.Task;

import java.io.Closeable;
import java.util.List;

/** Interface to run the entity extraction model. */
public interface EntityExtractor extends Closeable, LifecycleObserver {

  /** Downloads the model if it is not yet available. */
  Task<Void> downloadModelIfNeeded();

  /**
   * Annotates the {@link EntityExtractionParams#getText text} from the {@link
   * EntityExtractionParams}.
   *
   * @return the invocation returns immediately and the result may be retrieved asynchronously by
   *     adding listeners to the returned task.
   */
  Task<List<EntityAnnotation>> annotate(@RecentlyNonNull EntityExtractionParams params);

  /** Closes and releases all resources; also invoked when the lifecycle owner is destroyed. */
  @Override
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void close();
}
