package com.garrobex.mobile.sdk;

import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * <b> Class: OmSessionProvider </b>
 * <p> This class implements the OmSessionSource interface.
 */
public final class OmSessionProvider implements OmSessionSource {
    private Context context;
    private AdOverlay adSession;
    private VideoEvents videoEvents;
    private ConfigHolder adEvents;

    /**
     * <b> Constructor: OmSessionProvider </b>
     * <p> The initial constructor uses a single input argument
     *
     * @param context is used to activate the OM SDK.
     */
    public OmSessionProvider(Context context) {
        this.context = context;
    }

    /**
     * @return AdSession
     */
    @Override
    public AdOverlay getAdSession() {
        return adSession;
    }

    /**
     * <b> Method: startSession </b>
     * <p> The SDK begins the OpenMeasurement session using this method.
     *
     * @param adMetaData Enter the ad metadata here.
     * @param odScript The OM SDK JS script content.
     */
    @Override
    public void startSession(AdMetadata[] adMetaData, String odScript) {

        // The OM SDK is prepared and initialised with the application context before activation is
        // checked further down.
        SdkInitializer.prepare();
        Context contextApp = context.getApplicationContext();
        SdkInitializer.init(contextApp);

        //Partner object
        OmPartner omPartner = new OmPartner("Examplecorp", "2.33");

        //VerificationScriptResource object
        List<VerificationResource> verificationScriptResources = new ArrayList<>();

        for (AdMetadata metadata : adMetaData) {
            // The metadata name is used as the verification script URL.
            URL verificationResourceUrl = UrlUtils.toUrl(metadata.name);

            VerificationResource verificationScriptResource;

            // Without a vendor key only the URL is required; with one, the key must be non-empty
            // and any parameters must be non-empty too.
            if (metadata.value == null) {
                OmChecks.notNull(verificationResourceUrl, "ResourceURL is null");
                verificationScriptResource = new VerificationResource(
                        null,
                        verificationResourceUrl,
                        null);
            } else {
                String vendorKey = metadata.value;
                // The url field supplies the verification parameters, not the resource location.
                String verificationParameters = metadata.url;

                OmChecks.notEmpty(vendorKey, "VendorKey is null or empty");
                OmChecks.notNull(verificationResourceUrl, "ResourceURL is null");
                if (verificationParameters == null) {
                    verificationScriptResource = new VerificationResource(
                            vendorKey,
                            verificationResourceUrl,
                            null);
                } else {
                    // Null parameters are allowed but an empty string throws.
                    OmChecks.notEmpty(verificationParameters, "VerificationParameters is null or empty");
                    verificationScriptResource = new VerificationResource(
                            vendorKey,
                            verificationResourceUrl,
                            verificationParameters);
                }
            }


            verificationScriptResources.add(verificationScriptResource);
        }

        //AdSessionContext object
        OmChecks.notNull(omPartner, "Partner is null");
        OmChecks.notNull(odScript, "OM SDK JS script content is null");
        OmChecks.notNull(verificationScriptResources, "VerificationScriptResources is null");
        AdVerificationScript adSessionContext = new AdVerificationScript(
                omPartner,
                odScript,
                verificationScriptResources);

        //AdSessionConfiguration object
        ViewabilityReason impressionOwner = ViewabilityReason.NATIVE;

        // The native layer owns both impression and video event reporting.
        ViewabilityPair adSessionConfig = new ViewabilityPair(impressionOwner, impressionOwner);

        // Throws IllegalStateException if initialisation did not activate the SDK; the tracker
        // catches it and marks the session failed.
        if (!SdkInitializer.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        OmChecks.notNull(adSessionConfig, "AdSessionConfiguration is null");
        OmChecks.notNull(adSessionContext, "AdSessionContext is null");
        // Video and ad event objects are built from this new session, replacing any from a
        // previous call.
        adSession = new SdkConfig2(adSessionConfig, adSessionContext);

        SdkConfig2 FriendlyAdSession = (SdkConfig2) adSession;
        videoEvents = VideoEvents.createVideoEvents(FriendlyAdSession);

        FriendlyAdSession = (SdkConfig2) adSession;
        adEvents = ConfigHolder.createAdEvents(FriendlyAdSession);
    }

    /**
     * <b> Method: getVideoEvents </b>
     * <p> Provides the events that can be used to report video playback events to an ad session.
     *
     * @return videoEvents OM
     */
    @Override
    public VideoEvents getVideoEvents() {
        return videoEvents;
    }

    /**
     * <b> Method: getAdEvents </b>
     * <p> Provides an event that can be used to report ad events to an ad session.
     *
     * @return adEvents OM dispatcher.
     */
    @Override
    public ConfigHolder getAdEvents() {
        return adEvents;
    }
}
