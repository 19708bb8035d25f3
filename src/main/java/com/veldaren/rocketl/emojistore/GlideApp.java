package com.veldaren.rocketl.emojistore;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point for requests built with {@link GlideRequests}.
 */
public final class GlideApp {
  /**
   * The cast holds only when Glide is configured so that its RequestManager is a GlideRequests.
   * Otherwise it throws ClassCastException.
   */
  public static GlideRequests with(Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
