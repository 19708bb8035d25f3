package com.google.mlkit.nl.entityextraction;

import androidx.annotation.RecentlyNonNull;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.nl.entityextraction.internal.EntityExtractorImpl;

/** Entry point for obtaining an {@link EntityExtractor}. */
public class EntityExtraction {

  /** Gets an instance of EntityExtractor to perform entity extraction. */
  public static EntityExtractor getClient(@RecentlyNonNull EntityExtractorOptions options) {
    MlKitContext mlKitContext = MlKitContext.getInstance();
    // The factory comes from the shared process-wide MlKitContext, which must be initialized
    // before this call.
    EntityExtractorImpl.Factory factory = mlKitContext.get(EntityExtractorImpl.Factory.class);
    // Each call builds a new extractor from the given options, and the caller owns closing it.
    return factory.zza(options);
  }
}
