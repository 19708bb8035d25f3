/*
 * Turns a video provider response into a ready Player, either on request or from a stored
 * response. The request and build methods read the builder's current autoplay, extra and
 * site-section values at call time and send them with the request. The build variants route the
 * response through buildFrom. buildFrom checks that the response has items and registered
 * renderers, maps each remote item to a player playlist item, and then wraps the result in a
 * PlayerModel and a Player. Setters must run before a request to affect it.
 */
package com.garrobex.mobile.sdk.player;

import com.garrobex.mobile.sdk.player.model.PlayerModel;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.player.model.VoidVideoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Initialize player instance. Supports video and video list
 */
public final class PlayerBuilder {

    /**
     * Supplies the video provider for requests, the renderer registry for validation and the final
     * setupPlayer step.
     */
    private final OneSDK oneSdk;
    /**
     * Defaults to true and is sent with every request; the built PlayerModel takes its autoplay
     * flag from the response instead.
     */
    private boolean autoplay = true;
    private JSONObject extra;
    private String siteSection;
    /**
     * Handed to every Player built here; setVvuidGenerator keeps it non-null.
     */
    private VvuidGenerator vvuidGenerator = new VvuidGenerator();

    PlayerBuilder(OneSDK oneSdk) {
        this.oneSdk = oneSdk;
    }

    /** Sets whether playback should start automatically */
    public final PlayerBuilder setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
        return this;
    }

    /** You can attach JSONObject which will be delivered within the HTTP request to backend */
    public final PlayerBuilder setExtra(JSONObject extra) {
        this.extra = extra;
        return this;
    }

    /** You can change VVUIDGenerator in case you don't want to use the default one */
    public final PlayerBuilder setVvuidGenerator(VvuidGenerator vvuidGenerator) {
        // Passing null restores a fresh default generator rather than storing null.
        this.vvuidGenerator = vvuidGenerator != null ? vvuidGenerator : new VvuidGenerator();
        return this;
    }

    public final PlayerBuilder withSiteSection(String siteSection) {
        this.siteSection = siteSection;
        return this;
    }

    /** Request player with playlist by Id. To build Player please use buildFrom method */
    public final void requestForPlaylist(String playlistId, VideoProvider.Callback callback) {
        // Delivers the raw response only; pass it to buildFrom to obtain a Player.
        oneSdk.getVideoProvider().requestPlaylistModel(playlistId, extra, autoplay, siteSection, callback);
    }

    /** Requests playlist by id and delivers the built Player to the callback */
    public final void buildForPlaylist(String playlistId, final Player.Callback callback) {
        oneSdk.getVideoProvider().requestPlaylistModel(playlistId,
                extra,
                autoplay,
                siteSection,
                new VideoProvider.Callback() {
                    @Override
                    public void success(VideoProviderResponse response) {
                        // buildFrom's two checked failures reach callback.error instead of
                        // success, so the caller sees exactly one of the two outcomes for a
                        // successful fetch.
                        try {
                            callback.success(buildFrom(response));
                        } catch (EmptyPlaylistException | InvalidRendererException e) {
                            callback.error(e);
                        }
                    }

                    @Override
                    public void error(Exception e) {
                        // Network or provider failures are forwarded unchanged.
                        callback.error(e);
                    }
                });
    }

    /** Request player with video by id. To build Player please use buildFrom method */
    public final void requestForVideo(String videoId, VideoProvider.Callback callback) {
        oneSdk.getVideoProvider().requestVideoModel(videoId, extra, autoplay, siteSection, callback);
    }

    /** Requests video by id and delivers the built Player to the callback */
    public final void buildForVideo(String videoId, final Player.Callback callback) {
        oneSdk.getVideoProvider().requestVideoModel(videoId, extra, autoplay, siteSection, new VideoProvider.Callback() {
            @Override
            public void success(VideoProviderResponse response) {
                try {
                    callback.success(buildFrom(response));
                } catch (EmptyPlaylistException | InvalidRendererException e) {
                    callback.error(e);
                }
            }

            @Override
            public void error(Exception e) {
                callback.error(e);
            }
        });
    }

    /** Request player with video list by ids. To build Player please use buildFrom method */
    public final void requestForVideoList(String[] videoId, VideoProvider.Callback callback) {
        // An array of video ids goes through the same requestPlaylistModel name as a playlist id,
        // using its array overload.
        oneSdk.getVideoProvider().requestPlaylistModel(videoId, extra, autoplay, siteSection, callback);
    }

    /** Requests video list by ids and delivers the built Player to the callback */
    public final void buildForVideoList(String[] videoId, final Player.Callback callback) {
        // Same flow as buildForPlaylist, but the request is built from an explicit id list.
        oneSdk.getVideoProvider().requestPlaylistModel(videoId, extra, autoplay, siteSection, new VideoProvider.Callback() {
            @Override
            public void success(VideoProviderResponse response) {
                try {
                    callback.success(buildFrom(response));
                } catch (EmptyPlaylistException | InvalidRendererException e) {
                    callback.error(e);
                }
            }

            @Override
            public void error(Exception e) {
                callback.error(e);
            }
        });
    }

    /** You can initialize player from cached (persisted) VideoProviderResponse */
    public final Player buildFrom(VideoProviderResponse model) throws EmptyPlaylistException, InvalidRendererException {

        VideoProviderResponse.PlaylistItem[] remotePlaylistItems = model.playlistItems;

        // An array length cannot be negative, so this only rejects a response with zero items.
        if (remotePlaylistItems.length <= 0) {
            throw new EmptyPlaylistException();
        }

        // Every item is validated before any conversion, so one unregistered renderer rejects the
        // whole response; items with a null video are not checked here.
        for (VideoProviderResponse.PlaylistItem item : remotePlaylistItems) {
            VideoProviderResponse.Video video = item.video;
            if (video != null && !oneSdk.renderersRegistry.hasRenderer(video.renderer)) {
                throw new InvalidRendererException();
            }
        }

        List<com.garrobex.mobile.sdk.player.model.PlaylistItem> playerPlaylistItems = new ArrayList<>();

        for (int i = 0; i < remotePlaylistItems.length; i++) {
            VideoProviderResponse.PlaylistItem playlistItem = remotePlaylistItems[i];

            VideoProviderResponse.Video video = playlistItem.video;
            if (video != null) {
                // Mid-roll ads are copied in response order into SDK-side AdInfo objects.
                List<com.garrobex.mobile.sdk.player.model.AdInfo> midRollAdInfoList = new ArrayList<>();
                for (VideoProviderResponse.AdInfo adInfo : video.midrolls) {
                    midRollAdInfoList.add(new com.garrobex.mobile.sdk.player.model.AdInfo(adInfo.timePosition, adInfo.url));
                }

                VideoModel.BrandedContent brandedContent = null;

                // Branded content is optional; when it is present, each tracker field is copied
                // individually into the model's own Trackers type.
                if (video.brandedContent != null) {
                    VideoModel.BrandedContent.Trackers trackers = new VideoModel.BrandedContent.Trackers();
                    trackers.impression = video.brandedContent.trackers.impression;
                    trackers.view = video.brandedContent.trackers.view;
                    trackers.click = video.brandedContent.trackers.click;
                    trackers.quartile1 = video.brandedContent.trackers.quartile1;
                    trackers.quartile2 = video.brandedContent.trackers.quartile2;
                    trackers.quartile3 = video.brandedContent.trackers.quartile3;
                    trackers.quartile4 = video.brandedContent.trackers.quartile4;
                    brandedContent = new VideoModel.BrandedContent(video.brandedContent.clickUrl, video.brandedContent.advertisementText, trackers);
                }

                // The pre-roll becomes a single AdInfo, while mid-rolls go in as a list.
                VideoModel videoModel = new VideoModel(video.url, video.title, video.externalSubtitles, video.renderer, video.isScreenCastingEnabled, brandedContent, video.thumbnails,
                        new com.garrobex.mobile.sdk.player.model.AdInfo(video.preroll.timePosition, video.preroll.url),
                        midRollAdInfoList);

                com.garrobex.mobile.sdk.player.model.PlaylistItem playerPlaylistItem = new com.garrobex.mobile.sdk.player.model.PlaylistItem(videoModel);
                playerPlaylistItems.add(playerPlaylistItem);

            } else {
                // An item without a video keeps its slot as a VoidVideoModel carrying the
                // response's reason, so player indices match the remote item order.
                com.garrobex.mobile.sdk.player.model.PlaylistItem playerPlaylistItem =
                        new com.garrobex.mobile.sdk.player.model.PlaylistItem(new VoidVideoModel(playlistItem.voidVideo.reason));
                playerPlaylistItems.add(playerPlaylistItem);
            }
        }

        // Playback features come from the response's features block, not from builder fields.
        PlayerModel playerModel = new PlayerModel(
                playerPlaylistItems,
                model.isAutoplay,
                model.features.embedClickThroughUrl,
                model.features.showClickThroughClose,
                model.features.isVPAIDAllowed,
                model.features.isOpenMeasurementEnabled,
                model.features.preferAccessibilityCcStyle
        );

        com.garrobex.mobile.sdk.player.Player player = new com.garrobex.mobile.sdk.player.Player(playerModel, vvuidGenerator);

        // The player is returned only after OneSDK has finished setting it up with the original
        // response.
        return oneSdk.setupPlayer(model, player);
    }

}
