/*
 * Models one parsed VAST response: either a wrapper that points to another VAST document through
 * wrapperUrl, or an inline ad with media files, tracking, creatives and a click-through URL. merge
 * combines a wrapper with the child it resolved to, keeping the child's content along with the
 * accumulated tracking and creatives.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.annotations.PrivateApi;

import java.util.Arrays;
import java.util.List;

@PrivateApi
public final class VastAd {

  public final TrackingEvents trackingEvents;
  public final MediaFile[] mediaFiles;
  public final String wrapperUrl;
  public final String description;
  public final String clickThroughUrl;
  public final Creative[] creatives;
  public final String id;
  public AdDetails info = new AdDetails();
  public IntLongPair extension;
  public final List<TrackingEvents.TrackingEntry> trackingEntries;

  /**
   * Wrapper form: no media files, no description or click-through, and extension left null.
   */
  public VastAd(String id, String wrapperUrl, TrackingEvents trackingEvents, List<TrackingEvents.TrackingEntry> entries, Creative[] creatives) {
    this.id = id;
    this.trackingEntries = entries;
    this.mediaFiles = new MediaFile[0];
    this.wrapperUrl = wrapperUrl;
    this.trackingEvents = trackingEvents;
    this.description = null;
    this.clickThroughUrl = null;
    this.creatives = creatives;
  }

  public VastAd(String id, MediaFile[] mediaFiles, TrackingEvents trackingEvents,
         List<TrackingEvents.TrackingEntry> entries, String clickThroughUrl, String description,
         Creative[] creatives, IntLongPair extension) {
    this.id = id;
    this.mediaFiles = mediaFiles;
    trackingEntries = entries;
    this.wrapperUrl = null;
    this.trackingEvents = trackingEvents;
    this.clickThroughUrl = clickThroughUrl;
    this.description = description;
    this.creatives = creatives;
    this.extension = extension;
  }

  public final VastAd merge(VastAd childAd) {
    if (childAd == null)
      return this;

    // The parent's trackingEntries list is extended in place and that same list is handed to the
    // result, so the parent and the result share it.
    final TrackingEvents aggregatedTracking = new TrackingEvents(this.trackingEvents,
            childAd.trackingEvents);
    trackingEntries.addAll(childAd.trackingEntries);
    // Creatives are concatenated with the parent's first and the child's after them.
    Creative[] creatives = Arrays.copyOf(this.creatives, this.creatives.length + childAd.creatives.length);
    System.arraycopy(childAd.creatives, 0, creatives, this.creatives.length, childAd.creatives.length);
    // A child with media files becomes an inline ad with no description; otherwise the result
    // stays a wrapper carrying the child's wrapperUrl, so the chain can continue.
    VastAd result = childAd.mediaFiles.length > 0 ? new VastAd(
            childAd.id,
            childAd.mediaFiles.clone(),
            aggregatedTracking,
            trackingEntries,
            childAd.clickThroughUrl,
            null,
            creatives,
            childAd.extension) :

            new VastAd(
                    childAd.id,
                    childAd.wrapperUrl,
                    aggregatedTracking,
                    trackingEntries,
                    creatives);
    // The result keeps the parent's info, so details set on the first response survive every
    // merge.
    result.info = this.info;
    return result;
  }

  public final boolean isVpaid() {
    if (mediaFiles.length == 0)
      return false;
    for (MediaFile f : mediaFiles)
      if (f.width == MediaFile.Dimension.WIDTH)
        return false;
    return true;
  }
}
