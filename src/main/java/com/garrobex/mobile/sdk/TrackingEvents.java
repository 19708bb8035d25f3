/*
 * Holds the tracking URL arrays of one VAST ad, one array per event type. The map constructor
 * fills each array from the list stored under its VAST event name. The package-private
 * two-instance constructor concatenates two instances field by field, which VastAd.merge uses to
 * join a wrapper's tracking with its child's. TrackingEntry pairs a string key with an
 * IntLongPair.
 */
package com.garrobex.mobile.sdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class TrackingEvents {
  /**
   * Both the key and the pair reference are fixed once constructed.
   */
  public static final class TrackingEntry {
    public final String key;
    public final IntLongPair value;

    public TrackingEntry(String key, IntLongPair value) {
      this.key = key;
      this.value = value;
    }
  }

  /**
   * Each result array holds all of the first instance's URLs followed by the second's; neither
   * input is changed and duplicates are kept.
   */
  TrackingEvents(TrackingEvents otherTE1, TrackingEvents otherTE2) {
    impressions = concatArrays(otherTE1.impressions, otherTE2.impressions);
    errors = concatArrays(otherTE1.errors, otherTE2.errors);
    clickTrackings = concatArrays(otherTE1.clickTrackings, otherTE2.clickTrackings);
    creativeViews = concatArrays(otherTE1.creativeViews, otherTE2.creativeViews);
    starts = concatArrays(otherTE1.starts, otherTE2.starts);
    firstQuartiles = concatArrays(otherTE1.firstQuartiles, otherTE2.firstQuartiles);
    midpoints = concatArrays(otherTE1.midpoints, otherTE2.midpoints);
    thirdQuartiles = concatArrays(otherTE1.thirdQuartiles, otherTE2.thirdQuartiles);
    completes = concatArrays(otherTE1.completes, otherTE2.completes);
    pauses = concatArrays(otherTE1.pauses, otherTE2.pauses);
    resumes = concatArrays(otherTE1.resumes, otherTE2.resumes);
    mutes = concatArrays(otherTE1.mutes, otherTE2.mutes);
    unmutes = concatArrays(otherTE1.unmutes, otherTE2.unmutes);
    skips = concatArrays(otherTE1.skips, otherTE2.skips);
    collapses = concatArrays(otherTE1.collapses, otherTE2.collapses);
    acceptInvitations = concatArrays(otherTE1.acceptInvitations, otherTE2.acceptInvitations);
    acceptInvitationLinears = concatArrays(otherTE1.acceptInvitationLinears, otherTE2.acceptInvitationLinears);
    closes = concatArrays(otherTE1.closes, otherTE2.closes);
    closeLinears = concatArrays(otherTE1.closeLinears, otherTE2.closeLinears);
  }

  public TrackingEvents(HashMap<String, List<String>> trackingEvents) {
    // One zero-length array is both the default for every missing event and the toArray type hint;
    // toArray returns it unchanged for an empty list, so empty and missing events share this same
    // instance.
    String[] placeholder = new String[0];
    //VAST Events
    impressions = trackingEvents.containsKey("Impression") ? trackingEvents.get("Impression").toArray(placeholder) : placeholder;
    errors = trackingEvents.containsKey("Error") ? trackingEvents.get("Error").toArray(placeholder) : placeholder;
    clickTrackings = trackingEvents.containsKey("ClickTracking") ? trackingEvents.get("ClickTracking").toArray(placeholder) : placeholder;
    creativeViews = trackingEvents.containsKey("creativeView") ? trackingEvents.get("creativeView").toArray(placeholder) : placeholder;
    starts = trackingEvents.containsKey("start") ? trackingEvents.get("start").toArray(placeholder) : placeholder;
    firstQuartiles = trackingEvents.containsKey("firstQuartile") ? trackingEvents.get("firstQuartile").toArray(placeholder) : placeholder;
    midpoints = trackingEvents.containsKey("midpoint") ? trackingEvents.get("midpoint").toArray(placeholder) : placeholder;
    thirdQuartiles = trackingEvents.containsKey("thirdQuartile") ? trackingEvents.get("thirdQuartile").toArray(placeholder) : placeholder;
    completes = trackingEvents.containsKey("complete") ? trackingEvents.get("complete").toArray(placeholder) : placeholder;
    pauses = trackingEvents.containsKey("pause") ? trackingEvents.get("pause").toArray(placeholder) : placeholder;
    resumes = trackingEvents.containsKey("resume") ? trackingEvents.get("resume").toArray(placeholder) : placeholder;
    mutes = trackingEvents.containsKey("mute") ? trackingEvents.get("mute").toArray(placeholder) : placeholder;
    unmutes = trackingEvents.containsKey("unmute") ? trackingEvents.get("unmute").toArray(placeholder) : placeholder;
    skips = trackingEvents.containsKey("skip") ? trackingEvents.get("skip").toArray(placeholder) : placeholder;
    collapses = trackingEvents.containsKey("collapse") ? trackingEvents.get("collapse").toArray(placeholder) : placeholder;
    acceptInvitations = trackingEvents.containsKey("acceptInvitation") ? trackingEvents.get("acceptInvitation").toArray(placeholder) : placeholder;
    acceptInvitationLinears = trackingEvents.containsKey("acceptInvitationLinear") ? trackingEvents.get("acceptInvitationLinear").toArray(placeholder) : placeholder;
    closes = trackingEvents.containsKey("close") ? trackingEvents.get("close").toArray(placeholder) : placeholder;
    closeLinears = trackingEvents.containsKey("closeLinear") ? trackingEvents.get("closeLinear").toArray(placeholder) : placeholder;
  }

  /**
   * Example: [a] and [b, c] give [a, b, c]; copyOf pads the first array with nulls to the full
   * length and arraycopy fills the tail. Either input may be empty.
   */
  private static String[] concatArrays(String[] trackingURLs, String[] trackingURLs2) {
    String[] t = Arrays.copyOf(trackingURLs, trackingURLs.length + trackingURLs2.length);
    System.arraycopy(trackingURLs2, 0, t, trackingURLs.length, trackingURLs2.length);
    return t;
  }

  /**
   * The fields are final, yet the arrays they hold can still be written through.
   */
  public final String[] impressions;
  public final String[] errors;
  public final String[] clickTrackings;
  public final String[] creativeViews;
  public final String[] starts;
  public final String[] firstQuartiles;
  public final String[] midpoints;
  public final String[] thirdQuartiles;
  public final String[] completes;
  public final String[] pauses;
  public final String[] resumes;
  public final String[] mutes;
  public final String[] unmutes;
  public final String[] skips;
  public final String[] collapses;
  public final String[] acceptInvitations;
  public final String[] acceptInvitationLinears;
  public final String[] closes;
  public final String[] closeLinears;
}
