/*
 * Loads a series of bitmap frames for a map animation on a background thread, then passes the list
 * to a callback on the main thread. The constructor reads everything it needs from the map view up
 * front, so the background work never touches the view. doInBackground takes the tile path when a
 * tile is set and otherwise the AMP path, which steps through timestamps taken from the map
 * options. Each frame publishes progress to the optional progress bar. onPostExecute hands over
 * the list unless the task was cancelled, and hides the bar either way.
 */
package com.lannebex.aeris.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.lannebex.aeris.maps.AerisMapOptions;
import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.AerisMapsEngine;
import com.lannebex.aeris.util.NetworkUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class LoadTileAnimationTask extends AsyncTask<Void, Integer, Void> {

    private List<AerisAnimationInfo> images;
    private AerisTile tile;

    private List<AerisAmpAnimationInfo> m_ampImages;
    private AerisAmp m_aerisAmp;
    private AerisMapOptions m_mapOptions;

    private LoadTileCallback m_tileCallback;
    private LoadAmpTileCallback m_ampCallback;

    private LoadTileProgressBar progressBar;

    /**
     * The view's size and visible region are captured at construction and used for every frame.
     */
    private final int width;
    private final int height;
    private final int maxTiles;
    /**
     * Holds the application context rather than the view's context. It is read in the background
     * methods.
     */
    private final WeakReference m_context;
    private final VisibleRegion m_region;

    /**
     * These are seconds since the epoch. Zero means doAmpAnimation derives them from the current
     * time and the map options.
     */
    private long m_beginTimestamp, m_endTimestamp;
    private LatLng m_latlng;
    private int m_zoom;

    /**
     * Reads the GoogleMap projection, so it has to run on the main thread.
     */
    public LoadTileAnimationTask(AerisAmp aerisAmp, AerisMapOptions mapOptions, AerisMapView mapView, LoadAmpTileCallback callback, LatLng latLng, int zoom) {
        m_aerisAmp = aerisAmp;
        m_mapOptions = mapOptions;
        m_context = new WeakReference<Context>(mapView.getContext().getApplicationContext());

        m_region = mapView.getMap().getProjection().getVisibleRegion();
        width = mapView.getWidth();
        height = mapView.getHeight();

        m_ampCallback = callback;

        maxTiles = AerisMapsEngine.getInstance(mapView.getContext()).getAnimationTilesToLoad();
        m_latlng = latLng;
        m_zoom = zoom;
    }

    /**
     * Returns this for chaining. It has to be called before execute, or onPreExecute finds no bar
     * to show.
     */
    public LoadTileAnimationTask withProgress(LoadTileProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    public interface LoadTileCallback {
        public void handleImages(List<AerisAnimationInfo> images);
    }

    public interface LoadAmpTileCallback {
        public void handleImages(List<AerisAmpAnimationInfo> images);
    }

    public interface LoadTileProgressBar {
        public void showAnimProgress();
        public void setAnimProgress(int currentProgress, int maxProgress);
        public void hideAnimProgress();
    }

    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.showAnimProgress();
        }
    }

    /**
     * progress[0] is the current count and progress[1] the maximum, matching the two values each
     * path publishes.
     */
    protected void onProgressUpdate(Integer... progress) {
        if (progressBar != null) {
            progressBar.setAnimProgress(progress[0], progress[1]);
        }
    }

    protected Void doInBackground(Void... params) {
        Context context = (Context) m_context.get();
        m_mapOptions.getMapPreferences(context);
        if (tile != null) {
            doTileAnimation();
        } else if (m_aerisAmp != null) {
            doAmpAnimation();
        }

        return null;
    }

    private void doTileAnimation() {
        try {
            Context context = (Context) m_context.get();
            images = new ArrayList<>();
            BuildTileTimeURL url = new BuildTileTimeURL(tile);
            JSONObject json = NetworkUtils.getJSON(new URL(url.build()));
            if (json != null) {
                String timeCodeString = json.toString();
                TimeCodeResponse timeResponse = TimeCodeResponse.convertFromString(timeCodeString);
                Bitmap bitmap;
                // With 10 time codes and maxTiles 6, only 6 frames are loaded.
                int totalFrames = Math.min(timeResponse.files.size(), maxTiles);
                if (isCancelled()) return;


                // Goes backwards over the first totalFrames entries. With 6 frames, it reads
                // indexes 5 down to 0 and adds images in that order.
                for (int i = totalFrames - 1; i >= 0; --i) {
                    if (isCancelled()) return;

                    BuildAnimationOverlayUrl overlayUrl = new BuildAnimationOverlayUrl(context, tile, timeResponse.files.get(i).time, m_region, width/2, height/2);
                    String urlAddress = overlayUrl.build();
                    try {
                        // Picasso's get() loads the image synchronously. That is allowed here
                        // because this runs off the main thread.
                        bitmap = Picasso.with(context).load(Uri.parse(urlAddress)).get();

                        images.add(new AerisAnimationInfo(bitmap, timeResponse.files.get(i), tile));
                    } catch (IOException e) {

                    }

                    // Runs even when the download failed, so progress goes 1 to totalFrames no
                    // matter how many images were added.
                    publishProgress(totalFrames - i, totalFrames);
                }

            }
        } catch (MalformedURLException e) {
            // The list was created before the URL was built, so on this error the callback
            // receives an empty list.
            e.printStackTrace();
        }
    }

    private void doAmpAnimation() {
        try {
            m_ampImages = new ArrayList<>();

            // Seconds, matching the offsets and interval taken from the map options.
            long currentTimestamp = System.currentTimeMillis() / 1000L;
            // The window is computed only while the begin time is unset. For example, with a start
            // offset of 3600 and a stop offset of 0, it covers the last hour up to now.
            if (m_beginTimestamp <= 0) {
                m_beginTimestamp = currentTimestamp - m_mapOptions.getAnimationStartOffset();
                m_endTimestamp = currentTimestamp + m_mapOptions.getAnimationStopOffset();
            }

            // Integer division. With a span of 3600 and an interval of 600, this gives 6, and the
            // inclusive loop below loads 7 frames, from begin to begin+3600.
            int totalFrames = (int) ((m_endTimestamp - m_beginTimestamp) / m_mapOptions.getAnimationInterval());
            Bitmap bitmap;
            int interval = m_mapOptions.getAnimationInterval();

            for (int i = 0; i <= totalFrames; i++) {
                if (isCancelled()) return;

                long timestamp = m_beginTimestamp + (interval * i);
                Date time = new Date(timestamp * 1000L);
                // Formats in UTC, so the timestamp in the URL does not depend on the device's time
                // zone.
                DateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String urlTimestamp = sdf.format(time);

                String urlAddress;

                try {
                    m_aerisAmp.setTimeOffset(urlTimestamp);
                    // Changes the centre only when the AMP already has one whose latitude differs
                    // from the requested one. A null centre is left unchanged.
                    if (m_aerisAmp.getLatLng() != null && m_aerisAmp.getLatLng().latitude != m_latlng.latitude) {
                        m_aerisAmp.setLatLng(m_latlng);
                    }

                    if (m_aerisAmp.getZoom() != m_zoom) {
                        m_aerisAmp.setZoom(m_zoom);
                    }

                    m_aerisAmp.setBoundingBox(m_region.latLngBounds);
                    // Frames are requested at a quarter of the view's width and height.
                    m_aerisAmp.setMapWidth(width / 4);
                    m_aerisAmp.setMapHeight(height / 4);
                    urlAddress = m_aerisAmp.buildStaticMapUrlWithBoundingBox();
                    bitmap = m_aerisAmp.getBitmapFromAMP(urlAddress);
                    m_ampImages.add(new AerisAmpAnimationInfo(bitmap, timestamp));
                } catch(Exception e) {}

                // Counts down from totalFrames to 0, the reverse of the tile path, and runs even
                // when the frame failed.
                publishProgress(totalFrames - i, totalFrames);
            }
        } catch(Exception e) {
            // This also catches a zero interval, which throws ArithmeticException at the division.
            // The callback then gets an empty list.
            e.printStackTrace();
        }
    }

    /**
     * When cancelled, no callback runs, but the progress bar is still hidden.
     */
    protected void onPostExecute(Void result) {
        if (!isCancelled()) {
            if (m_tileCallback != null) {
                m_tileCallback.handleImages(images);
            } else if (m_ampCallback != null) {
                m_ampCallback.handleImages(m_ampImages);
            }
        }

        if (progressBar != null) {
            progressBar.hideAnimProgress();
        }
    }
}
