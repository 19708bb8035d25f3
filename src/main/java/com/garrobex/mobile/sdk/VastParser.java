/*
 * Parses a VAST XML string into a VastAd in a single streaming pass. parseVast walks pull-parser
 * events and keeps boolean flags for the enclosing InLine, Wrapper, Linear, VideoClicks,
 * TrackingEvents and Verification elements. As it goes it collects tracking URLs, media files,
 * verification creatives, click-through, ad parameters and skip offset. Only the first Ad element
 * is read. At the end it builds an inline ad if any media file was kept, otherwise a wrapper ad if
 * a VASTAdTagURI was found, otherwise it returns null.
 */
package com.garrobex.mobile.sdk;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VastParser {

    /**
     * Throws XmlPullParserException when the root element is not VAST or the XML is malformed;
     * returns null for a sequenced ad or when neither media nor a wrapper URL was found.
     */
    public static VastAd parseVast(String xmlRespStr) throws XmlPullParserException, IOException {
        String adId = null;
        String wrapperUrl = null;

        // Tracking URLs keyed by tag name (Impression, Error, ClickTracking) or by the Tracking
        // event attribute, in document order.
        HashMap<String, java.util.List<String>> trackingEvents = new HashMap<>();
        java.util.List<TrackingEvents.TrackingEntry> progressTrackingEntries = new ArrayList<>();
        java.util.List<MediaFile> mediaFiles = new ArrayList<>();
        java.util.List<Creative> creatives = new ArrayList<>();

        String clickThroughUrl = null;
        String adParameters = null;

        String verificationResource = null;
        String verificationParamsVendor = null;
        String verificationParams = null;

        List<String> verificationsNotExecutedTagsList = new ArrayList<>();

        boolean isInLine = false;
        boolean isWrapper = false;

        boolean isTrackingEvents = false;
        boolean isVideoClicks = false;
        boolean isLinear = false;

        boolean isVerification = false;

        // Stays (null, null) unless a Linear element's first attribute is skipoffset.
        IntLongPair skipOffset = new IntLongPair(null, null);

        XmlPullParser parser = Xml.newPullParser();

        // With namespace processing off, prefixed names are matched as written, including their
        // prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

        StringReader stringReader = new StringReader(xmlRespStr);
        parser.setInput(stringReader);

        try {
            // nextTag moves to the first element, skipping whitespace; require throws
            // XmlPullParserException unless it is a VAST start tag.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "VAST");

            outer:
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                // Text events have no name and carry nothing this loop needs; element text is read
                // with nextText from the start tag instead.
                if (tagName == null) {
                    continue;
                }
                // The closing Ad tag ends the loop, so any later Ad elements are ignored and adId
                // holds the id of the first one.
                if ("Ad".equals(tagName)) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        // An Ad with a sequence attribute makes the whole parse return null.
                        if (parser.getAttributeValue(null, "sequence") != null) {
                            return null;
                        }
                        adId = parser.getAttributeValue(null, "id");
                        continue;
                    } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                        //it's ad tag closing
                        break;
                    }
                }

                // Structural tags get a code only so their flag can be toggled below; every other
                // name keeps -1 and falls to the default branch.
                int targetTag = -1;
                switch (parser.getName()) {
                    case "InLine": {
                        targetTag = 3;
                        break;
                    }
                    case "Wrapper": {
                        targetTag = 4;
                        break;
                    }
                    case "TrackingEvents": {
                        targetTag = 0;
                        break;
                    }
                    case "Linear": {
                        targetTag = 2;
                        break;
                    }
                    case "VideoClicks": {
                        targetTag = 1;
                        break;
                    }
                }
                switch (targetTag) {
                    case 3: {
                        isInLine = updateTagState(parser.getEventType(), isInLine);
                        break;
                    }
                    case 4: {
                        isWrapper = updateTagState(parser.getEventType(), isWrapper);
                        break;
                    }
                    case 0: {
                        isTrackingEvents = updateTagState(parser.getEventType(), isTrackingEvents);
                        break;
                    }
                    case 2: {
                        // skipoffset is read only when it is the first attribute; end tags report
                        // -1 attributes, so this runs on start tags only.
                        if (parser.getAttributeCount() > 0) {
                            if ("skipoffset".equals(parser.getAttributeName(0))) {
                                skipOffset = parseOffset(parser.getAttributeValue(0));
                            }
                        }

                        isLinear = updateTagState(parser.getEventType(), isLinear);
                        break;
                    }
                    case 1: {
                        isVideoClicks = updateTagState(parser.getEventType(), isVideoClicks);
                        break;
                    }
                    default: {
                        // Verification handling sees both start and end tags, ahead of the
                        // start-tag filter below, because the closing Verification tag is what
                        // emits the collected creative.
                        if (isInLine || isWrapper) {
                            if ("Verification".equals(tagName)) {
                                if (parser.getEventType() == XmlPullParser.START_TAG) {
                                    verificationParamsVendor = parser.getAttributeValue(null, "vendor");
                                    isVerification = true;
                                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                                    // A Verification without a JavaScriptResource emits nothing,
                                    // and its state is reset either way so values never carry into
                                    // the next Verification.
                                    if (verificationResource != null) {
                                        Creative creative = new Creative(verificationResource, verificationParamsVendor,
                                                verificationParams, verificationsNotExecutedTagsList.toArray(new String[0]));
                                        creatives.add(creative);
                                    }
                                    verificationsNotExecutedTagsList.clear();
                                    verificationResource = null;
                                    verificationParamsVendor = null;
                                    isVerification = false;
                                    verificationParams = null;
                                }
                            }

                            if (isVerification) {
                                if ("VerificationParameters".equals(tagName)) {
                                    // nextText leaves the parser on this element's end tag, so the
                                    // start-tag filter below sends the loop on to the next event.
                                    verificationParams = trimOrNull(parser.nextText());
                                }

                                if ("JavaScriptResource".equals(tagName)) {
                                    verificationResource = trimOrNull(parser.nextText());
                                }

                                if ("Tracking".equals(tagName)) {
                                    if (parser.getAttributeName(0).equals("event")) {
                                        if (parser.getAttributeValue(0).equals("verificationNotExecuted")) {
                                            verificationsNotExecutedTagsList.add(trimOrNull(parser.nextText()));
                                        }
                                    }
                                }
                            }
                        }

                        // From here on only start tags are handled.
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue outer;
                        }

                        if (isInLine || isWrapper) {
                            // Impression and Error URLs are stored under their own tag names.
                            if ("Impression".equals(tagName) || "Error".equals(tagName)) {
                                String url = trimOrNull(parser.nextText());
                                addTracking(url, tagName, trackingEvents);
                            }

                            if (isLinear) {
                                if (isVideoClicks && "ClickTracking".equals(tagName)) {
                                    String url = trimOrNull(parser.nextText());
                                    addTracking(url, tagName, trackingEvents);
                                }

                                if (isTrackingEvents && "Tracking".equals(tagName)) {
                                    String event = parser.getAttributeValue(null, "event");

                                    // A progress tracker takes its offset from the element's
                                    // second attribute, e.g. offset 00:00:10 gives a time of
                                    // 10000; its URL is kept untrimmed, and continue moves
                                    // straight to the next parser event.
                                    if ("progress".equals(event)) {
                                        String val = parser.getAttributeValue(1);
                                        IntLongPair offset = parseOffset(val);
                                        progressTrackingEntries.add(new TrackingEvents.TrackingEntry(parser.nextText(), offset));
                                        continue;
                                    }
                                    // Other non-empty event names, such as start or complete,
                                    // collect their URLs under that name.
                                    if (!TextUtils.isEmpty(event)) {
                                        String url = trimOrNull(parser.nextText());
                                        addTracking(url, event, trackingEvents);
                                    }
                                }
                            }
                        }

                        if (isInLine && isLinear) {
                            if ("AdParameters".equals(tagName)) {
                                // Only the first AdParameters and the first ClickThrough inside
                                // the inline Linear are kept.
                                if (adParameters == null) {
                                    adParameters = trimOrNull(parser.nextText());
                                }
                            }
                            if ("MediaFile".equals(tagName) && parser.getEventType() == XmlPullParser.START_TAG) {
                                String type = parser.getAttributeValue(null, "type");
                                // Integer.parseInt throws NumberFormatException out of parseVast
                                // when width or height is missing or not a number.
                                int width = Integer.parseInt(parser.getAttributeValue(null, "width"));
                                int height = Integer.parseInt(parser.getAttributeValue(null, "height"));
                                String scalable = parser.getAttributeValue(null, "scalable");
                                String maintainAspectRatio = parser.getAttributeValue(null, "maintainAspectRatio");
                                String apiFramework = parser.getAttributeValue(null, "apiFramework");

                                // scalable defaults to true when absent or empty, while
                                // maintainAspectRatio defaults to false; Boolean.valueOf accepts
                                // true in any letter case.
                                boolean isScalable = TextUtils.isEmpty(scalable) || Boolean.valueOf(scalable);
                                boolean isMaintainAspectRatio = !TextUtils.isEmpty(maintainAspectRatio) && Boolean.valueOf(maintainAspectRatio);

                                String url = trimOrNull(parser.nextText());

                                // Only video/mp4 and VPAID application/javascript files are
                                // assigned a dimension constant; other types keep 0 and, like a
                                // file without a URL, are not added.
                                int expectedDimension = 0;
                                if ("video/mp4".equals(type)) {
                                    expectedDimension = MediaFile.Dimension.WIDTH;
                                } else if ("application/javascript".equals(type) && "VPAID".equals(apiFramework)) {
                                    expectedDimension = MediaFile.Dimension.HEIGHT;
                                }

                                if (expectedDimension != 0 && url != null) {
                                    mediaFiles.add(new MediaFile(url, expectedDimension, width,
                                            height, isScalable, isMaintainAspectRatio));
                                }
                            }
                            if ("ClickThrough".equals(tagName)) {
                                if (clickThroughUrl == null) {
                                    clickThroughUrl = trimOrNull(parser.nextText());
                                }
                            }
                        }

                        // A later VASTAdTagURI replaces an earlier one.
                        if (isWrapper && "VASTAdTagURI".equals(tagName)) {
                            wrapperUrl = trimOrNull(parser.nextText());
                        }
                        break;
                    }
                }
            }
        } finally {
            stringReader.close();
        }

        // Media files take precedence: the wrapper URL is used only when no media file was kept,
        // and null means the response had neither.
        if (mediaFiles.isEmpty()) {
            if (TextUtils.isEmpty(wrapperUrl)) {
                return null;
            }
        }

        if (!mediaFiles.isEmpty())
            return new VastAd(adId, mediaFiles.toArray(new MediaFile[mediaFiles.size()]),
                    new TrackingEvents(trackingEvents), progressTrackingEntries,
                    clickThroughUrl, adParameters, creatives.toArray(new Creative[creatives.size()]),
                    skipOffset);
        else if (!TextUtils.isEmpty(wrapperUrl))
            return new VastAd(adId, wrapperUrl, new TrackingEvents(trackingEvents),
                    progressTrackingEntries, creatives.toArray(new Creative[creatives.size()]));
        else
            return null;
    }

    /**
     * Appends url to the list for its event name, creating the list on first use; repeated URLs
     * and events are kept in order.
     */
    private static void addTracking(String url, String trackingEventName, HashMap<String,
            java.util.List<String>> trackingEvents) {

        List<String> trackings = trackingEvents.get(trackingEventName);

        if (trackings == null) {
            trackings = new ArrayList<>();
            trackingEvents.put(trackingEventName, trackings);
        }

        trackings.add(url);
    }

    /**
     * Returns true on the element's start tag, false on its end tag, and the previous value for
     * any other event; e.g. a flag set at the Linear start tag stays true through nested events
     * until the Linear end tag.
     */
    private static boolean updateTagState(int eventType, boolean prevState) {

        return eventType == XmlPullParser.START_TAG || (eventType != XmlPullParser.END_TAG && prevState);
    }

    /**
     * Returns (percentage, time): 25% gives (25, null), 00:00:05 read as UTC gives (null, 5000),
     * and null, empty, unparseable or marker-free input leaves the missing side null.
     */
    private static IntLongPair parseOffset(String str) {
        Integer percentage = null;
        Long timeOffset = null;

        if (str == null || str.isEmpty()) {
            return new IntLongPair(percentage, timeOffset);
        }

        // The offset is either a percentage ("25%") or a time ("HH:mm:ss")
        if (str.contains("%")) {
            //percentage in VAST stands just after the value
            String indexStr = str.substring(0, str.indexOf("%"));

            try {
                // A non-integer prefix such as 12.5 fails parseInt and leaves percentage null.
                percentage = Integer.parseInt(indexStr);
            } catch (NumberFormatException ignored) {
            }
        } else if (str.contains(":")) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            // UTC keeps getTime equal to the elapsed milliseconds of the HH:mm:ss value instead of
            // shifting it by the device time zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                timeOffset = format.parse(str).getTime();
            } catch (ParseException ignored) {
            }
        }

        return new IntLongPair(percentage, timeOffset);
    }

    private static String trimOrNull(String string) {
        if (string == null) {
            return null;
        } else {
            return string.trim();
        }
    }
}
