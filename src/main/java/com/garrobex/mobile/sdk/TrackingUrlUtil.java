/*
 * Builds URL query strings for tracking and ad requests from name/value pairs. Each nested builder
 * owns one list of already encoded "name=value" strings. Its setters append one pair through
 * addParam or addParamIfNotNull and return the same instance, so calls chain. join concatenates
 * such a list with a separator, and AdEngineFlowUrl.buildUrl puts a fixed path in front of that
 * joined string. Pairs keep the order in which the setters were called, and nothing removes or
 * replaces an entry, so calling a setter twice adds a second pair with the same name; six holder
 * classes carry only a public list and no setters.
 */
package com.garrobex.mobile.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Holds no instance state of its own; the nested builders share its static encoding and joining
 * helpers, so a change to addParam alters the output of every setter in every builder at once.
 */
public final class TrackingUrlUtil
{
    /**
     * Drops the pair entirely when value is null, so that name never shows up in the list. Any
     * non-null value goes on to addParam unchanged. Setters that must always emit their name call
     * addParam directly instead.
     */
    public static void addParamIfNotNull(ArrayList<String> list, String name, String value) {
        // Only value is tested here; name is passed to addParam with no check of its own.
        if (value != null) {

            addParam(list, name, value);
        }
    }

    /**
     * Encodes name and value separately and only then joins them with a literal '=', so an '=' or
     * '&' inside either part cannot split the pair or start a new one. Example: name "sid" and
     * value "a b&c" give "sid=a+b%26c". Unlike addParamIfNotNull, this method does not test value
     * for null before encoding it.
     */
    public static void addParam(ArrayList<String> list, String name, String value) {
        // Naming the charset as a string forces handling of the checked
        // UnsupportedEncodingException, which is caught here so that no setter needs a throws
        // clause.
        try {

            // URLEncoder applies form encoding: a space becomes '+', while letters, digits, '.',
            // '-', '*' and '_' pass through, so dotted names such as m.fwsitesection and
            // p.vw.sound come out unchanged. The whole string is built before add is called, so a
            // failed encoding leaves the list untouched rather than adding half a pair.
            list.add(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported; the parameter is skipped otherwise
        }
    }

    /**
     * Places separator between tokens, never before the first or after the last. Example:
     * separator "&" and tokens [app_id=x, pid=p] give "app_id=x&pid=p"; one token gives just that
     * token, and an empty iterable gives an empty string. The raw Iterable type accepts any
     * element, and each one is turned into text by StringBuilder.append(Object).
     */
    public static String join(CharSequence separator, Iterable tokens) {
        final StringBuilder sb = new StringBuilder();
        // Stays true only until the first token is handled; it is what keeps the output from
        // starting with a separator.
        boolean firstTime = true;
        // Tokens come out in the iterable's own order; for the builders' ArrayLists that is the
        // order the setters were called.
        for (final Object token: tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                // Runs for every token after the first, so n tokens yield n - 1 separators.
                sb.append(separator);
            }
            // No encoding happens here; the builders' lists already hold encoded pairs, and
            // encoding them again would turn each '%' into "%25". A null token would be appended
            // as the text "null".
            sb.append(token);
        }
        // The result has no leading '?' or path; callers that need a full URL add those, as
        // AdEngineFlowUrl.buildUrl does.
        return sb.toString();
    }

    // Stream Params

    public static final class StreamParams {
        /**
         * StreamParams gathers the pairs written by its setters into a package-private list that
         * other code in this package reads. setAppId calls addParam, so app_id is written on every
         * call, with no null check, unlike the optional names below.
         */
        public final StreamParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        /**
         * bcid, pid and vid here are written on every call; in some other builders vid is
         * optional.
         */
        public final StreamParams setBcid(String value) {
            addParam(params, "bcid", value);
            return this;
        }

        public final StreamParams setPid(String value) {
            addParam(params, "pid", value);
            return this;
        }

        public final StreamParams setVid(String vid) {
            addParam(params, "vid", vid);
            return this;
        }

        /**
         * bid is the first optional name in this builder: a null argument leaves it out of the
         * query.
         */
        public final StreamParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        /**
         * The video position is written under "vpt".
         */
        public final StreamParams setVideoPosition(String vpt) {
            addParamIfNotNull(params, "vpt", vpt);
            return this;
        }

        /**
         * Writes "t", a different name from "ts", which setStartTime writes; the two do not
         * replace each other.
         */
        public final StreamParams setTimestamp(String ts) {
            addParamIfNotNull(params, "t", ts);
            return this;
        }

        public final StreamParams setPercent(String pct) {
            addParamIfNotNull(params, "pct", pct);
            return this;
        }

        public final StreamParams setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        public final StreamParams setPageViews(String pv) {
            addParamIfNotNull(params, "pv", pv);
            return this;
        }

        public final StreamParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        /**
         * Writes "ts"; see setTimestamp for the separate "t" pair.
         */
        public final StreamParams setStartTime(String ts) {
            addParamIfNotNull(params, "ts", ts);
            return this;
        }

        /**
         * Writes "r" on every call, like setCacheBuster's "cb"; the two are separate pairs with
         * separate names.
         */
        public final StreamParams setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        public final StreamParams setSequence(String seq) {
            addParamIfNotNull(params, "seq", seq);
            return this;
        }

        public final StreamParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final StreamParams setVcid(String vcid) {
            addParamIfNotNull(params, "vcid", vcid);
            return this;
        }

        public final StreamParams setMpid(String mpid) {
            addParamIfNotNull(params, "mpid", mpid);
            return this;
        }

        /**
         * Calling this more than once appends several "cb" pairs, because nothing checks for a
         * name that is already present.
         */
        public final StreamParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        /**
         * The dotted name passes URL encoding unchanged, so the query holds "m.fwsitesection="
         * followed by the encoded value.
         */
        public final StreamParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        /**
         * spaceid goes through addParam, so it is written even when the argument is null; each
         * builder with a setSpaceId handles it the same way.
         */
        public final StreamParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Holds encoded pairs in call order. It is created once per instance and never cleared, so
         * reusing a builder keeps every earlier pair. ArrayList is not synchronized, so setters
         * called on one instance from several threads need outside coordination.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    // Video Params

    public static final class VideoParams {
        /**
         * VideoParams follows the same pattern as StreamParams: app_id, bcid and pid are written
         * on every call, most other names only when their argument is not null.
         */
        public final VideoParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final VideoParams setBcid(String value) {
            addParam(params, "bcid", value);
            return this;
        }

        public final VideoParams setPid(String value) {
            addParam(params, "pid", value);
            return this;
        }

        public final VideoParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final VideoParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        /**
         * Device type is written under "dt", and only when it is not null.
         */
        public final VideoParams setDeviceType(String deviceType) {
            addParamIfNotNull(params, "dt", deviceType);
            return this;
        }

        /**
         * Width and height are separate optional pairs, "w" and "h"; either one can appear without
         * the other.
         */
        public final VideoParams setWidth(String width) {
            addParamIfNotNull(params, "w", width);
            return this;
        }

        public final VideoParams setHeight(String height) {
            addParamIfNotNull(params, "h", height);
            return this;
        }

        public final VideoParams setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        public final VideoParams setPageViews(String pv) {
            addParamIfNotNull(params, "pv", pv);
            return this;
        }

        /**
         * "r" is written on every call here, unlike the optional names around it.
         */
        public final VideoParams setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        public final VideoParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final VideoParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final VideoParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        public final VideoParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Package-private, so only code in the same package can join this list into a query.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    // Banner Params
    public static final class BannerParams {
        /**
         * BannerParams carries the smallest set of setters of these builders; app_id, bcid, pid,
         * r, cb and spaceid are written on every call.
         */
        public final BannerParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final BannerParams setBcid(String value) {
            addParam(params, "bcid", value);
            return this;
        }

        public final BannerParams setPid(String value) {
            addParam(params, "pid", value);
            return this;
        }

        /**
         * A null bid is skipped, as in every builder that has setBid.
         */
        public final BannerParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final BannerParams setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        public final BannerParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        /**
         * Unconditional, so the random value is passed to the encoder as given.
         */
        public final BannerParams setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        public final BannerParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final BannerParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        public final BannerParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Same layout as the other builders: encoded pairs in call order, never cleared.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    // Player Params
    public static final class PlayerParams {
        /**
         * PlayerParams adds player and ad details to the common names; app_id, bcid and pid are
         * unconditional.
         */
        public final PlayerParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final PlayerParams setBcid(String value) {
            addParam(params, "bcid", value);
            return this;
        }

        public final PlayerParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final PlayerParams setPid(String value) {
            addParam(params, "pid", value);
            return this;
        }

        /**
         * In this builder vid is optional, while StreamParams writes it on every call.
         */
        public final PlayerParams setVid(String vid) {
            addParamIfNotNull(params, "vid", vid);
            return this;
        }

        public final PlayerParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        /**
         * Size goes under the one-letter name "s", separate from any width or height pair.
         */
        public final PlayerParams setSize(String size) {
            addParamIfNotNull(params, "s", size);
            return this;
        }

        public final PlayerParams setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        public final PlayerParams setPageViews(String pv) {
            addParamIfNotNull(params, "pv", pv);
            return this;
        }

        public final PlayerParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        /**
         * Transaction id ("txid") and request id ("rid") are separate optional pairs.
         */
        public final PlayerParams setTransactionId(String txid) {
            addParamIfNotNull(params, "txid", txid);
            return this;
        }

        public final PlayerParams setRequestId(String rid) {
            addParamIfNotNull(params, "rid", rid);
            return this;
        }

        /**
         * Writes "adid"; AdEngineFlowUrl and SlotParams write their ad id under "aid" instead.
         */
        public final PlayerParams setAdId(String adid) {
            addParamIfNotNull(params, "adid", adid);
            return this;
        }

        public final PlayerParams setTimestamp(String ts) {
            addParamIfNotNull(params, "t", ts);
            return this;
        }

        public final PlayerParams setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        public final PlayerParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        /**
         * Audio level is written under "al" only when the argument is not null.
         */
        public final PlayerParams setAudioLevel(String audioLevel) {
            addParamIfNotNull(params, "al", audioLevel);
            return this;
        }

        public final PlayerParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        /**
         * "cpm" is optional; a null argument leaves it out.
         */
        public final PlayerParams setCpm(String cpm) {
            addParamIfNotNull(params, "cpm", cpm);
            return this;
        }

        public final PlayerParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs for this builder, read from within the package.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    // Audio Params
    public static final class AudioParams {
        /**
         * AudioParams writes app_id, bcid, pid, vid and q on every call; the rest are optional.
         */
        public final AudioParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final AudioParams setBcid(String value) {
            addParam(params, "bcid", value);
            return this;
        }

        public final AudioParams setPid(String value) {
            addParam(params, "pid", value);
            return this;
        }

        public final AudioParams setVid(String vid) {
            addParam(params, "vid", vid);
            return this;
        }

        /**
         * The query value goes to addParam, so spaces become '+' and reserved characters are
         * percent-escaped.
         */
        public final AudioParams setQuery(String q) {
            addParam(params, "q", q);
            return this;
        }

        public final AudioParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final AudioParams setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        /**
         * The argument, whatever its name, is written under "pv".
         */
        public final AudioParams setPageViews(String pt) {
            addParamIfNotNull(params, "pv", pt);
            return this;
        }

        public final AudioParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        /**
         * Writes "vpt", the same name StreamParams uses for its position.
         */
        public final AudioParams setVideoPosition(String pt) {
            addParamIfNotNull(params, "vpt", pt);
            return this;
        }

        /**
         * "ts" here, as in StreamParams.setStartTime.
         */
        public final AudioParams setStartTime(String ts) {
            addParamIfNotNull(params, "ts", ts);
            return this;
        }

        public final AudioParams setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        public final AudioParams setSequence(String seq) {
            addParamIfNotNull(params, "seq", seq);
            return this;
        }

        public final AudioParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final AudioParams setVcid(String vcid) {
            addParamIfNotNull(params, "vcid", vcid);
            return this;
        }

        public final AudioParams setMpid(String mpid) {
            addParamIfNotNull(params, "mpid", mpid);
            return this;
        }

        public final AudioParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final AudioParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        public final AudioParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs in call order; a repeated setter adds a repeated name.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    // Click Event Params
    public static final class ClickEventParams {
        /**
         * ClickEventParams starts with bid, which is optional; pid, bcid, vid, cb, app_id and
         * spaceid are written on every call.
         */
        public final ClickEventParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final ClickEventParams setPid(String pid) {
            addParam(params, "pid", pid);
            return this;
        }

        public final ClickEventParams setBcid(String bcid) {
            addParam(params, "bcid", bcid);
            return this;
        }

        public final ClickEventParams setVid(String vid) {
            addParam(params, "vid", vid);
            return this;
        }

        public final ClickEventParams setPageViews(String pageViews) {
            addParamIfNotNull(params, "pv", pageViews);
            return this;
        }

        public final ClickEventParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        public final ClickEventParams setSequence(String sequence) {
            addParamIfNotNull(params, "seq", sequence);
            return this;
        }

        /**
         * Unlike most builders, this setter skips "r" when the argument is null.
         */
        public final ClickEventParams setRandom(String random) {
            addParamIfNotNull(params, "r", random);
            return this;
        }

        public final ClickEventParams setVideoPosition(String videoPosition) {
            addParamIfNotNull(params, "vpt", videoPosition);
            return this;
        }

        public final ClickEventParams setPageType(String pageType) {
            addParamIfNotNull(params, "pt", pageType);
            return this;
        }

        public final ClickEventParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final ClickEventParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final ClickEventParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final ClickEventParams setVcid(String vcid) {
            addParamIfNotNull(params, "vcid", vcid);
            return this;
        }

        public final ClickEventParams setMpid(String mpid) {
            addParamIfNotNull(params, "mpid", mpid);
            return this;
        }

        public final ClickEventParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        /**
         * Buffer time goes under "bft" and bitrate under "bit"; both are optional.
         */
        public final ClickEventParams setBufferTime(String bufferTime) {
            addParamIfNotNull(params, "bft", bufferTime);
            return this;
        }

        public final ClickEventParams setBitrate(String bitrate) {
            addParamIfNotNull(params, "bit", bitrate);
            return this;
        }

        public final ClickEventParams setCvt(String cvt) {
            addParamIfNotNull(params, "cvt", cvt);
            return this;
        }

        /**
         * The method name says cdn, but the pair is written under "vcdn".
         */
        public final ClickEventParams setCdn(String cdn) {
            addParamIfNotNull(params, "vcdn", cdn);
            return this;
        }

        /**
         * Writes "apid", a separate name from the "app_id" written by setAppId; both can appear in
         * one query.
         */
        public final ClickEventParams setApid(String applicationId) {
            addParamIfNotNull(params, "apid", applicationId);
            return this;
        }

        /**
         * The dots in "p.vw.sound" survive encoding, so the name reaches the query as written.
         */
        public final ClickEventParams setSoundState(String soundState) {
            addParamIfNotNull(params, "p.vw.sound", soundState);
            return this;
        }

        public final ClickEventParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs for click queries, read from within the package.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    // View Event Params
    public static final class ViewEventParams {
        /**
         * ViewEventParams writes pid, bcid, cb and spaceid on every call; most other names, app_id
         * included, only when not null.
         */
        public final ViewEventParams setPid(String pid) {
            addParam(params, "pid", pid);
            return this;
        }

        public final ViewEventParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        /**
         * vid is optional here.
         */
        public final ViewEventParams setVid(String vid) {
            addParamIfNotNull(params, "vid", vid);
            return this;
        }

        public final ViewEventParams setBcid(String bcid) {
            addParam(params, "bcid", bcid);
            return this;
        }

        /**
         * "r" is skipped on null, as in ClickEventParams.
         */
        public final ViewEventParams setRandom(String random) {
            addParamIfNotNull(params, "r", random);
            return this;
        }

        public final ViewEventParams setPageType(String pageType) {
            addParamIfNotNull(params, "pt", pageType);
            return this;
        }

        public final ViewEventParams setPageViews(String pageViews) {
            addParamIfNotNull(params, "pv", pageViews);
            return this;
        }

        public final ViewEventParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        public final ViewEventParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        /**
         * Here app_id is optional, while most other builders write it on every call.
         */
        public final ViewEventParams setAppId(String appId) {
            addParamIfNotNull(params, "app_id", appId);
            return this;
        }

        public final ViewEventParams setCvt(String cvt) {
            addParamIfNotNull(params, "cvt", cvt);
            return this;
        }

        /**
         * "t" and "seq" are separate optional pairs.
         */
        public final ViewEventParams setTimestamp(String ts) {
            addParamIfNotNull(params, "t", ts);
            return this;
        }

        public final ViewEventParams setSequence(String seq) {
            addParamIfNotNull(params, "seq", seq);
            return this;
        }

        public final ViewEventParams setWidth(String w) {
            addParamIfNotNull(params, "w", w);
            return this;
        }

        public final ViewEventParams setHeight(String h) {
            addParamIfNotNull(params, "h", h);
            return this;
        }

        public final ViewEventParams setVideoPosition(String vpt) {
            addParamIfNotNull(params, "vpt", vpt);
            return this;
        }

        public final ViewEventParams setBufferTime(String bufferTime) {
            addParamIfNotNull(params, "bft", bufferTime);
            return this;
        }

        public final ViewEventParams setBitrate(String bitrate) {
            addParamIfNotNull(params, "bit", bitrate);
            return this;
        }

        public final ViewEventParams setCdn(String cdn) {
            addParamIfNotNull(params, "vcdn", cdn);
            return this;
        }

        public final ViewEventParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final ViewEventParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        /**
         * "apid" here is distinct from the "app_id" pair above.
         */
        public final ViewEventParams setApid(String appId) {
            addParamIfNotNull(params, "apid", appId);
            return this;
        }

        public final ViewEventParams setSoundState(String soundState) {
            addParamIfNotNull(params, "p.vw.sound", soundState);
            return this;
        }

        public final ViewEventParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs for view queries, never cleared.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    // Session Params
    public static final class SessionParams {
        /**
         * SessionParams writes app_id, bcid, pid, vid, d, r, cb and spaceid on every call.
         */
        public final SessionParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final SessionParams setBcid(String value) {
            addParam(params, "bcid", value);
            return this;
        }

        public final SessionParams setPid(String value) {
            addParam(params, "pid", value);
            return this;
        }

        public final SessionParams setVid(String vid) {
            addParam(params, "vid", vid);
            return this;
        }

        /**
         * Device info goes under the one-letter name "d", written on every call.
         */
        public final SessionParams setDevice(String deviceInfo) {
            addParam(params, "d", deviceInfo);
            return this;
        }

        public final SessionParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final SessionParams setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        public final SessionParams setPageViews(String pv) {
            addParamIfNotNull(params, "pv", pv);
            return this;
        }

        public final SessionParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        /**
         * Writes "vpt" despite the argument's name.
         */
        public final SessionParams setVideoPosition(String pt) {
            addParamIfNotNull(params, "vpt", pt);
            return this;
        }

        public final SessionParams setStartTime(String ts) {
            addParamIfNotNull(params, "ts", ts);
            return this;
        }

        public final SessionParams setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        public final SessionParams setSequence(String seq) {
            addParamIfNotNull(params, "seq", seq);
            return this;
        }

        public final SessionParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final SessionParams setVcid(String vcid) {
            addParamIfNotNull(params, "vcid", vcid);
            return this;
        }

        public final SessionParams setMpid(String mpid) {
            addParamIfNotNull(params, "mpid", mpid);
            return this;
        }

        public final SessionParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final SessionParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        public final SessionParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs for this builder in call order.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    // ViewabilityParams
    public static final class ViewabilityParams {
        /**
         * ViewabilityParams combines the common names with optional w and h dimensions; app_id,
         * bcid, pid and vid are unconditional.
         */
        public final ViewabilityParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final ViewabilityParams setBcid(String value) {
            addParam(params, "bcid", value);
            return this;
        }

        public final ViewabilityParams setPid(String value) {
            addParam(params, "pid", value);
            return this;
        }

        public final ViewabilityParams setVid(String vid) {
            addParam(params, "vid", vid);
            return this;
        }

        public final ViewabilityParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final ViewabilityParams setVideoPosition(String videoPosition) {
            addParamIfNotNull(params, "vpt", videoPosition);
            return this;
        }

        /**
         * Width and height are optional and independent of each other.
         */
        public final ViewabilityParams setWidth(String w) {
            addParamIfNotNull(params, "w", w);
            return this;
        }

        public final ViewabilityParams setHeight(String h) {
            addParamIfNotNull(params, "h", h);
            return this;
        }

        public final ViewabilityParams setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        public final ViewabilityParams setPageViews(String pv) {
            addParamIfNotNull(params, "pv", pv);
            return this;
        }

        public final ViewabilityParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        public final ViewabilityParams setStartTime(String ts) {
            addParamIfNotNull(params, "ts", ts);
            return this;
        }

        public final ViewabilityParams setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        public final ViewabilityParams setSequence(String seq) {
            addParamIfNotNull(params, "seq", seq);
            return this;
        }

        public final ViewabilityParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final ViewabilityParams setVcid(String vcid) {
            addParamIfNotNull(params, "vcid", vcid);
            return this;
        }

        public final ViewabilityParams setMpid(String mpid) {
            addParamIfNotNull(params, "mpid", mpid);
            return this;
        }

        public final ViewabilityParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final ViewabilityParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        public final ViewabilityParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs in call order; reuse keeps older entries.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    // Impression Params

    public final static class ImpressionParams {
        /**
         * ImpressionParams writes app_id, sid, pid, cb and spaceid on every call.
         */
        public final ImpressionParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        /**
         * Unlike most builders, bcid is optional here.
         */
        public final ImpressionParams setBcid(String value) {
            addParamIfNotNull(params, "bcid", value);
            return this;
        }

        /**
         * Here "sid" goes through addParam, so it is written on every call, while the other
         * builders skip a null session id.
         */
        public final ImpressionParams setSessionId(String sessionId) {
            addParam(params, "sid", sessionId);
            return this;
        }

        public final ImpressionParams setPid(String pid) {
            addParam(params, "pid", pid);
            return this;
        }

        public final ImpressionParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final ImpressionParams setRequestId(String rid) {
            addParamIfNotNull(params, "rid", rid);
            return this;
        }

        /**
         * Writes "ps"; the argument name pld is used as it stands.
         */
        public final ImpressionParams setPageSection(String pld) {
            addParamIfNotNull(params, "ps", pld);
            return this;
        }

        /**
         * "r" is optional in this builder.
         */
        public final ImpressionParams setRandom(String r) {
            addParamIfNotNull(params, "r", r);
            return this;
        }

        /**
         * "uuid" is a separate optional pair from "vvuid" below.
         */
        public final ImpressionParams setUuid(String uuid) {
            addParamIfNotNull(params, "uuid", uuid);
            return this;
        }

        public final ImpressionParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final ImpressionParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final ImpressionParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        public final ImpressionParams setCpm(String cpm) {
            addParamIfNotNull(params, "cpm", cpm);
            return this;
        }

        public final ImpressionParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs for impression queries.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * Offers no setters; entries land in its list only through direct access, so nothing here
     * encodes them.
     */
    public static final class MRAIDAdEventParams
    {
        /**
         * Public and final: the list reference cannot be replaced, but any code can add to or
         * clear its contents. Entries meant to match the builders' form should be added through
         * TrackingUrlUtil.addParam.
         */
        public final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * AdRequestParams writes app_id, bcid, pid, v, ap, at, vstd, r, cb and spaceid on every call;
     * the other names are optional.
     */
    public final static class AdRequestParams {

        public final AdRequestParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final AdRequestParams setBcid(String value) {
            addParam(params, "bcid", value);
            return this;
        }

        public final AdRequestParams setPid(String value) {
            addParam(params, "pid", value);
            return this;
        }

        /**
         * Version goes under the one-letter name "v".
         */
        public final AdRequestParams setVersion(String value) {
            addParam(params, "v", value);
            return this;
        }

        /**
         * Autoplay "ap" and ad type "at" are both written on every call.
         */
        public final AdRequestParams setAutoplay(String ap) {
            addParam(params, "ap", ap);
            return this;
        }

        public final AdRequestParams setAdType(String adType) {
            addParam(params, "at", adType);
            return this;
        }

        /**
         * "vstd" is written on every call with no null check.
         */
        public final AdRequestParams setVstd(String vstd) {
            addParam(params, "vstd", vstd);
            return this;
        }

        public final AdRequestParams setVid(String vid) {
            addParamIfNotNull(params, "vid", vid);
            return this;
        }

        public final AdRequestParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final AdRequestParams setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        public final AdRequestParams setPageViews(String pv) {
            addParamIfNotNull(params, "pv", pv);
            return this;
        }

        public final AdRequestParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        public final AdRequestParams setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        public final AdRequestParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final AdRequestParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final AdRequestParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        public final AdRequestParams setCpm(String cpm) {
            addParamIfNotNull(params, "cpm", cpm);
            return this;
        }

        public final AdRequestParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs for ad requests, package-private.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * ExtendedParams writes app_id, bcid, pid, r, cb and spaceid on every call; bid, vid and the
     * page and session names are optional.
     */
    public static final class ExtendedParams {
        public final ExtendedParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final ExtendedParams setBcid(String bcid) {
            addParam(params, "bcid", bcid);
            return this;
        }

        public final ExtendedParams setPid(String pid) {
            addParam(params, "pid", pid);
            return this;
        }

        public final ExtendedParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final ExtendedParams setVid(String vid) {
            addParamIfNotNull(params, "vid", vid);
            return this;
        }

        public final ExtendedParams setPageType(String pageType) {
            addParamIfNotNull(params, "pt", pageType);
            return this;
        }

        public final ExtendedParams setPageViews(String pageViews) {
            addParamIfNotNull(params, "pv", pageViews);
            return this;
        }

        public final ExtendedParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        public final ExtendedParams setRandom(String random) {
            addParam(params, "r", random);
            return this;
        }

        public final ExtendedParams setSequence(String seq) {
            addParamIfNotNull(params, "seq", seq);
            return this;
        }

        public final ExtendedParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final ExtendedParams setVcid(String vcid) {
            addParamIfNotNull(params, "vcid", vcid);
            return this;
        }

        public final ExtendedParams setMpid(String mpid) {
            addParamIfNotNull(params, "mpid", mpid);
            return this;
        }

        public final ExtendedParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final ExtendedParams setFwSiteSection(String fwSiteSection) {
            addParamIfNotNull(params, "m.fwsitesection", fwSiteSection);
            return this;
        }

        public final ExtendedParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs in call order for this builder.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * AdEngineFlowUrl is the only builder that turns its own list into a URL through buildUrl; all
     * its other methods append pairs as the other builders do.
     */
    public static final class AdEngineFlowUrl {
        public final AdEngineFlowUrl setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final AdEngineFlowUrl setBcid(String bcid) {
            addParam(params, "bcid", bcid);
            return this;
        }

        public final AdEngineFlowUrl setPid(String pid) {
            addParam(params, "pid", pid);
            return this;
        }

        public final AdEngineFlowUrl setVersion(String version) {
            addParam(params, "v", version);
            return this;
        }

        public final AdEngineFlowUrl setAdType(String adType) {
            addParam(params, "at", adType);
            return this;
        }

        public final AdEngineFlowUrl setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final AdEngineFlowUrl setVid(String vid) {
            addParamIfNotNull(params, "vid", vid);
            return this;
        }

        public final AdEngineFlowUrl setWidth(String w) {
            addParamIfNotNull(params, "w", w);
            return this;
        }

        public final AdEngineFlowUrl setHeight(String h) {
            addParamIfNotNull(params, "h", h);
            return this;
        }

        public final AdEngineFlowUrl setAutoplay(String ap) {
            addParam(params, "ap", ap);
            return this;
        }

        /**
         * Stage is written under "stg" only when not null.
         */
        public final AdEngineFlowUrl setStage(String stg) {
            addParamIfNotNull(params, "stg", stg);
            return this;
        }

        public final AdEngineFlowUrl setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        public final AdEngineFlowUrl setPageViews(String pv) {
            addParamIfNotNull(params, "pv", pv);
            return this;
        }

        public final AdEngineFlowUrl setPageSection(String ps) {
            addParamIfNotNull(params, "ps", ps);
            return this;
        }

        public final AdEngineFlowUrl setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        public final AdEngineFlowUrl setTransactionId(String transactionId) {
            addParamIfNotNull(params, "txid", transactionId);
            return this;
        }

        public final AdEngineFlowUrl setRequestId(String requestId) {
            addParamIfNotNull(params, "rid", requestId);
            return this;
        }

        /**
         * "rcid" is a separate optional pair from "rid" and "txid".
         */
        public final AdEngineFlowUrl setRcid(String rcid) {
            addParamIfNotNull(params, "rcid", rcid);
            return this;
        }

        public final AdEngineFlowUrl setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        /**
         * The ad event name goes under "aen" and is skipped on null.
         */
        public final AdEngineFlowUrl setAdEventName(String adEventName) {
            addParamIfNotNull(params, "aen", adEventName);
            return this;
        }

        public final AdEngineFlowUrl setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final AdEngineFlowUrl setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        /**
         * Writes "aid", not the "adid" used by PlayerParams.
         */
        public final AdEngineFlowUrl setAdId(String adId) {
            addParamIfNotNull(params, "aid", adId);
            return this;
        }

        public final AdEngineFlowUrl setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        public final AdEngineFlowUrl setCpm(String cpm) {
            addParamIfNotNull(params, "cpm", cpm);
            return this;
        }

        public final AdEngineFlowUrl setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Joins the list with '&' behind a fixed relative path. Example: setAppId("x") then
         * setPid("p") gives "trk/ad-engine-flow.gif?app_id=x&pid=p". With no pairs the result
         * still ends in '?'. The list is not cleared, so a later call returns all earlier pairs
         * plus any added since.
         */
        public final String buildUrl() {
            // The path has no leading slash or host, so a caller must resolve it against a base
            // address.
            return "trk/ad-engine-flow.gif?" + join("&", params);
        }

        /**
         * Private, unlike the other builders' lists, so buildUrl is the only way these pairs leave
         * the object.
         */
        private final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * SlotParams mirrors AdEngineFlowUrl's names but swaps w and h for dt and has no buildUrl; its
     * package-private list is joined by other code.
     */
    public static final class SlotParams {
        public final SlotParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final SlotParams setBcid(String bcid) {
            addParam(params, "bcid", bcid);
            return this;
        }

        public final SlotParams setPid(String pid) {
            addParam(params, "pid", pid);
            return this;
        }

        public final SlotParams setVersion(String version) {
            addParam(params, "v", version);
            return this;
        }

        public final SlotParams setAdType(String adType) {
            addParam(params, "at", adType);
            return this;
        }

        public final SlotParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final SlotParams setVid(String vid) {
            addParamIfNotNull(params, "vid", vid);
            return this;
        }

        /**
         * Device type "dt" is optional.
         */
        public final SlotParams setDeviceType(String dt) {
            addParamIfNotNull(params, "dt", dt);
            return this;
        }

        public final SlotParams setStage(String stg) {
            addParamIfNotNull(params, "stg", stg);
            return this;
        }

        public final SlotParams setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        public final SlotParams setPageViews(String pv) {
            addParamIfNotNull(params, "pv", pv);
            return this;
        }

        public final SlotParams setPageSection(String ps) {
            addParamIfNotNull(params, "ps", ps);
            return this;
        }

        public final SlotParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        public final SlotParams setTransactionId(String transactionId) {
            addParamIfNotNull(params, "txid", transactionId);
            return this;
        }

        public final SlotParams setRequestId(String requestId) {
            addParamIfNotNull(params, "rid", requestId);
            return this;
        }

        public final SlotParams setRcid(String rcid) {
            addParamIfNotNull(params, "rcid", rcid);
            return this;
        }

        public final SlotParams setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        public final SlotParams setAdEventName(String adEventName) {
            addParamIfNotNull(params, "aen", adEventName);
            return this;
        }

        public final SlotParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final SlotParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        public final SlotParams setAdId(String adId) {
            addParamIfNotNull(params, "aid", adId);
            return this;
        }

        public final SlotParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        public final SlotParams setCpm(String cpm) {
            addParamIfNotNull(params, "cpm", cpm);
            return this;
        }

        public final SlotParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs in call order.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * CompanionParams writes app_id, bcid, pid, slot, r, cb and spaceid on every call.
     */
    public static final class CompanionParams {
                    public final CompanionParams setAppId(String appId) {
            addParam(params, "app_id", appId);
            return this;
        }

        public final CompanionParams setBcid(String bcid) {
            addParam(params, "bcid", bcid);
            return this;
        }

        public final CompanionParams setPid(String pid) {
            addParam(params, "pid", pid);
            return this;
        }

        public final CompanionParams setAutoplay(String ap) {
            addParam(params, "at", ap);
            return this;
        }

        public final CompanionParams setBid(String bid) {
            addParamIfNotNull(params, "bid", bid);
            return this;
        }

        public final CompanionParams setVid(String vid) {
            addParamIfNotNull(params, "vid", vid);
            return this;
        }

        /**
         * "slot" goes through addParam, so it is written on every call.
         */
        public final CompanionParams setSlot(String slot) {
            addParam(params, "slot", slot);
            return this;
        }

        public final CompanionParams setPageType(String pt) {
            addParamIfNotNull(params, "pt", pt);
            return this;
        }

        public final CompanionParams setPageViews(String pv) {
            addParamIfNotNull(params, "pv", pv);
            return this;
        }

        public final CompanionParams setPageSection(String ps) {
            addParamIfNotNull(params, "ps", ps);
            return this;
        }

        public final CompanionParams setSessionId(String sessionId) {
            addParamIfNotNull(params, "sid", sessionId);
            return this;
        }

        public final CompanionParams setTransactionId(String transactionId) {
            addParamIfNotNull(params, "txid", transactionId);
            return this;
        }

        public final CompanionParams setRandom(String r) {
            addParam(params, "r", r);
            return this;
        }

        public final CompanionParams setVvuid(String vvuid) {
            addParamIfNotNull(params, "vvuid", vvuid);
            return this;
        }

        public final CompanionParams setCacheBuster(String value) {
            addParam(params, "cb", value);
            return this;
        }

        /**
         * Size "s" and width "w" are separate optional pairs; this builder has no height setter.
         */
        public final CompanionParams setSize(String size) {
            addParamIfNotNull(params, "s", size);
            return this;
        }

        public final CompanionParams setWidth(String w) {
            addParamIfNotNull(params, "w", w);
            return this;
        }

        public final CompanionParams setFwSiteSection(String value) {
            addParamIfNotNull(params, "m.fwsitesection", value);
            return this;
        }

        public final CompanionParams setSpaceId(String spaceId) {
            addParam(params, "spaceid", spaceId);
            return this;
        }

        /**
         * Encoded pairs for this builder, never cleared.
         */
        final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * Holds only a public list with no setters; whatever is added to it directly is used as given.
     */
    public static final class ExtraParams {
        public final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * The same bare shape: the list is its only member.
     */
    public static final class CustomParams {
        public final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * No setters or encoding; the list is filled from outside.
     */
    public static final class AdditionalParams {
        public final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * A bare public list; entries are not checked for null or duplicates.
     */
    public static final class RawParams {
        public final ArrayList<String> params = new ArrayList<>();
    }

    /**
     * Holds a mutable public list behind a final reference; no join or build method is attached.
     */
    public static final class ParamBuffer {
        public final ArrayList<String> params = new ArrayList<>();
    }
}
