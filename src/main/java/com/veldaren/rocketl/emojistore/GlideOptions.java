/*
 * Glide RequestOptions subclass that overrides each chainable option method with a call to super,
 * casting the result back to GlideOptions. This keeps the subtype's static type through long
 * chains such as centerCrop().placeholder(id).override(w, h). No new behavior or state is added.
 * Each cast holds as long as the superclass returns this object or a clone of it, because clone
 * keeps the runtime class GlideOptions.
 */
package com.veldaren.rocketl.emojistore;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} whose chained calls return {@link GlideOptions}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
  @Override
  public final GlideOptions sizeMultiplier(float sizeMultiplier) {
    // Same pattern as every override below: delegate unchanged, then narrow the return type.
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public final GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public final GlideOptions useAnimationPool(boolean flag) {
    return (GlideOptions) super.useAnimationPool(flag);
  }

  @Override
  public final GlideOptions onlyRetrieveFromCache(boolean flag) {
    // When true, the load is served only from cache and is not fetched from the source.
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  @Override
  public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  public final GlideOptions priority(Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  public final GlideOptions placeholder(Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @Override
  public final GlideOptions placeholder(int id) {
    // Takes a resource id rather than a Drawable instance.
    return (GlideOptions) super.placeholder(id);
  }

  @Override
  public final GlideOptions fallback(Drawable drawable) {
    return (GlideOptions) super.fallback(drawable);
  }

  @Override
  public final GlideOptions fallback(int id) {
    return (GlideOptions) super.fallback(id);
  }

  @Override
  public final GlideOptions error(Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @Override
  public final GlideOptions error(int id) {
    return (GlideOptions) super.error(id);
  }

  @Override
  public final GlideOptions theme(Resources.Theme theme) {
    return (GlideOptions) super.theme(theme);
  }

  @Override
  public final GlideOptions skipMemoryCache(boolean flag) {
    // When true, the in-memory cache is bypassed for this request.
    return (GlideOptions) super.skipMemoryCache(flag);
  }

  @Override
  public final GlideOptions override(int width, int height) {
    // Sets a fixed target width and height in pixels instead of using the view's size.
    return (GlideOptions) super.override(width, height);
  }

  @Override
  public final GlideOptions override(int size) {
    // Uses the same value for width and height.
    return (GlideOptions) super.override(size);
  }

  @Override
  public final GlideOptions signature(Key signature) {
    return (GlideOptions) super.signature(signature);
  }

  @Override
  public final GlideOptions clone() {
    // Gives an independent copy, so later chained calls do not change the original.
    return (GlideOptions) super.clone();
  }

  @Override
  public final <T> GlideOptions set(Option<T> option, T value) {
    // Stores a typed option value; the generic T keeps the value's type matched to its Option.
    return (GlideOptions) super.set(option, value);
  }

  @Override
  public final GlideOptions decode(Class<?> clazz) {
    return (GlideOptions) super.decode(clazz);
  }

  @Override
  public final GlideOptions encodeFormat(Bitmap.CompressFormat format) {
    return (GlideOptions) super.encodeFormat(format);
  }

  @Override
  public final GlideOptions encodeQuality(int quality) {
    // Compression quality used together with the encodeFormat setting above.
    return (GlideOptions) super.encodeQuality(quality);
  }

  @Override
  public final GlideOptions frame(long value) {
    return (GlideOptions) super.frame(value);
  }

  @Override
  public final GlideOptions format(DecodeFormat format) {
    return (GlideOptions) super.format(format);
  }

  @Override
  public final GlideOptions disallowHardwareConfig() {
    return (GlideOptions) super.disallowHardwareConfig();
  }

  @Override
  public final GlideOptions downsample(
      DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @Override
  public final GlideOptions timeout(int value) {
    // Sets the request timeout value that is passed to the superclass.
    return (GlideOptions) super.timeout(value);
  }

  @Override
  public final GlideOptions optionalCenterCrop() {
    // Optional variants are skipped for resource types they cannot transform, while the plain
    // variants such as centerCrop below do not skip them.
    return (GlideOptions) super.optionalCenterCrop();
  }

  @Override
  public final GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @Override
  public final GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @Override
  public final GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  @Override
  public final GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @Override
  public final GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  @Override
  public final GlideOptions optionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  @Override
  public final GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @Override
  public final GlideOptions transform(Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  @Override
  @SafeVarargs
  public final GlideOptions transforms(
      Transformation<Bitmap>... transformations) {
    // The method must be final because Java allows @SafeVarargs on instance methods only when they
    // cannot be overridden.
    return (GlideOptions) super.transforms(transformations);
  }

  @Override
  public final GlideOptions optionalTransform(
      Transformation<Bitmap> transformation) {
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @Override
  public final <T> GlideOptions optionalTransform(Class<T> clazz,
      Transformation<T> transformation) {
    // The Class argument ties this transformation to one resource type.
    return (GlideOptions) super.optionalTransform(clazz, transformation);
  }

  @Override
  public final <T> GlideOptions transform(Class<T> clazz,
      Transformation<T> transformation) {
    return (GlideOptions) super.transform(clazz, transformation);
  }

  @Override
  public final GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @Override
  public final GlideOptions dontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  @Override
  public final GlideOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> toApply) {
    // Merges the given options into these, and the result keeps the GlideOptions type.
    return (GlideOptions) super.apply(toApply);
  }

  @Override
  public final GlideOptions lock() {
    // After locking, further changes are refused unless autoClone is set.
    return (GlideOptions) super.lock();
  }

  @Override
  public final GlideOptions autoClone() {
    // With autoClone, a change after lock goes to a copy instead of being refused.
    return (GlideOptions) super.autoClone();
  }
}
