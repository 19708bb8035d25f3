/*
 * Holds one verification script's data: its OmPartner owner, its custom reference data and its own
 * list of resources. The constructor always sets the creative type to NATIVE and leaves webView
 * and customParameters null.
 */
package com.garrobex.mobile.sdk;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdVerificationScript {

    public final OmPartner owner;
    public final CreativeType creativeType;
    public final List<VerificationResource> resources = new ArrayList<>();
    final WebView webView;
    final String customReferenceData;
    public final String customParameters;

    public AdVerificationScript(OmPartner owner, String customReferenceData, List<VerificationResource> resources) {

        this.owner = owner;

        this.webView = null;
        this.customReferenceData = customReferenceData;

        // The elements are copied into this object's own list, so later changes to the caller's
        // list do not reach it; a null list throws NullPointerException.
        this.resources.addAll(resources);

        this.creativeType = CreativeType.NATIVE;

        this.customParameters = null;
    }
}
