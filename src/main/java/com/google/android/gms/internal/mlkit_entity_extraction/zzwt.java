package com.google.android.gms.internal.mlkit_entity_extraction;

import android.content.Context;
import android.net.Uri;

/**
 * Builds "blobstore" lease Uris whose authority is the app's package name and whose path is the
 * lease name.
 */
public final class zzwt {


  // Attributes of the Uri:
  private String zza = "";
  private String zzb = "";
  private long zzc;

  zzwt(Context context, zzws ignoredArg) {
    zzb = context.getPackageName();
  }

  /**
   * Uses the wildcard lease name "*.lease".
   *
   * @return this builder, for chaining
   */
  public zzwt zzc() {
    // The expiry set by an earlier zzb call is kept, not reset.
    this.zza = "*.lease";
    return this;
  }

  /**
   * Sets the lease name (with a ".lease" suffix appended) and its expiry date in seconds.
   *
   * @param resourceName the base name of the lease
   * @param expiryDateSecs the expiry date in seconds
   * @return this builder, for chaining
   */
  public zzwt zzb(String resourceName, long expiryDateSecs) {
    // String.valueOf makes a null name become "null.lease" rather than throw.
    this.zza = String.valueOf(resourceName).concat(".lease");
    this.zzc = expiryDateSecs;
    return this;
  }

  /**
   * Sets the Uri path as given.
   *
   * @param resourceName the path to use
   * @return this builder, for chaining
   */
  public zzwt zza(String resourceName) {
    // The expiry set by an earlier zzb call is kept, not reset.
    this.zza = resourceName;
    return this;
  }

  /**
   * Builds a Uri based on this object.
   *
   * @return the lease Uri
   */
  public Uri zzd() throws zzxg {
    Uri.Builder uriBuilder =
        new Uri.Builder()
            .scheme("blobstore")
            .authority(zzb)
            .path(zza);

    // Append the expiry date only for paths that pass both checks:
    if (zzwu.zzc(zza)
        && !zzwu.zzd(zza)) {
      // If zzb was never called, this appends the default value 0.
      uriBuilder.appendQueryParameter("expiryDateSecs", String.valueOf(zzc));
    }

    // Build and validate the Uri
    Uri result = uriBuilder.build();
    // Runs on the fully built Uri, query included, so it sees exactly what is returned.
    zzwu.zzb(result);
    return result;
  }
}
