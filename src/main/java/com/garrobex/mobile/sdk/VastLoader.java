/*
 * Fetches one VAST document over HTTP on a shared executor, parses it and reports either the ad or
 * an error to a VastLoadListener, returning the task so that callers can cancel it.
 */
package com.garrobex.mobile.sdk;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

public final class VastLoader {

  /**
   * With an unbounded queue the pool never grows past its 10 core threads; further fetches wait in
   * the queue.
   */
  private static Executor executor = new ThreadPoolExecutor(10, 20, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());


  public static AsyncTask<String, Void, byte[]> fetchVast(String url, String userAgent, final VastLoadListener listener) {
    final HttpClient.HttpTask httpTask = new HttpClient.HttpTask(new HttpClient.HttpCallback() {

      // Set when the callback is built, before the task runs, so reported times include any wait
      // in the queue.
      long startTime = System.currentTimeMillis();

      @Override
      public final void onFailure(Exception e) {
        listener.onVastError(e, System.currentTimeMillis() - startTime);
      }

      @Override
      public final void onSuccess(byte[] result) {
        try {
          VastAd ad = VastParser.parseVast(new String(result));
          // Turns a null parse result into an error, so it reaches onVastError rather than
          // onVastLoaded.
          if (ad == null) {
            throw new PlayerException();
          }
          listener.onVastLoaded(ad, System.currentTimeMillis() - startTime);
        } catch (PlayerException | XmlPullParserException | IOException e) {
          listener.onVastError(e, System.currentTimeMillis() - startTime);
        }
      }
    }, userAgent, 500, 500);
    httpTask.executeOnExecutor(executor, url);
    return httpTask;
  }

  public interface VastLoadListener {
    void onVastLoaded(VastAd vastAd, long time);
    void onVastError(Exception e, long time);
  }
}
