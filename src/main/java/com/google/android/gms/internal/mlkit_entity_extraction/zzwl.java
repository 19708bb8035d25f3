package com.google.android.gms.internal.mlkit_entity_extraction;

import android.content.Context;

/**
 * Holds the application context and creates {@link zzwm} builders bound to this instance.
 */
public final class zzwl {
  final Context zza;
  final zzxf zzb = new zzxf();

  /**
   * @param context any context; its application context is kept
   * @param options unused
   */
  zzwl(Context context, @SuppressWarnings("unused") zzwk options) {
    // Checked before the next line, which dereferences context.
    zzxp.zza(context != null, "Context cannot be null");
    // Keeping the application context rather than the caller's avoids holding on to a
    // shorter-lived context.
    this.zza = context.getApplicationContext();
  }

  /**
   * Creates a new builder bound to this instance.
   *
   * @return a new builder
   */
  public zzwm zza() {
    return new zzwm(this, null);
  }

}
