/*
 * Holds one media rendition: its URL, pixel width and height, bitrate, and two flags for scaling
 * and aspect ratio.
 */
package com.garrobex.mobile.sdk;

public final class MediaFile {

  public static final class Dimension {
    public static final int WIDTH = 1;
    public static final int HEIGHT = 2;
    private static final int[] VALUES = {WIDTH, HEIGHT};

    protected Dimension() {
    }
  }

  public String url;
  public int width;
  public int height;
  public int bitrate;
  /**
   * scalable and maintainAspectRatio are fixed at construction, while url, size and bitrate may be
   * changed later.
   */
  public final boolean scalable;
  public final boolean maintainAspectRatio;

  public MediaFile(String url, int width, int height, int bitrate, boolean scalable, boolean maintainAspectRatio) {
    this.url = url;
    this.width = width;
    this.height = height;
    this.bitrate = bitrate;
    this.scalable = scalable;
    this.maintainAspectRatio = maintainAspectRatio;
  }
}
