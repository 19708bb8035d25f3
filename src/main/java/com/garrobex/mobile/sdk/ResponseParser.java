/*
 * Groups helpers for the ad request reply: a Base64 decoder, the listener that receives parsed ad
 * groups or a failure, and a holder for the groups, transaction id and slot.
 */
package com.garrobex.mobile.sdk;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.List;

public final class ResponseParser {

  static String decodeBase64(String s) {
    try {
      // Flag 0 is Base64.DEFAULT; the bytes are read as UTF-8, and null is returned only if that
      // charset is unsupported.
      return new String(Base64.decode(s, 0), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  public interface ResponseListener {

    public void onSuccess(List<List<AdResult<VastAd, AdDetails>>> ads, String txid, String slot);

    public void onFailure();
  }

  static final class ParsedResponse {

    final List<List<AdResult<VastAd, AdDetails>>> groups;
    final String txid;
    final String slot;

    public ParsedResponse(List<List<AdResult<VastAd, AdDetails>>> groups, String txid, String slot) {
      this.groups = groups;
      this.txid = txid;
      this.slot = slot;
    }
  }
}
