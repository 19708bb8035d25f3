/*
 * Plugin that gives the player three observers, for progress, buffering and state, which all
 * report through the same EventSender.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.Plugin;
import com.garrobex.mobile.sdk.player.VideoProviderResponse;

/**
 * Provides the player observers that report through an {@link EventSender}.
 */
public final class PlayerPlugin implements Plugin {

    private final EventSender sender;

    public PlayerPlugin(EventSender sender) {
        this.sender = sender;
    }

    @Override
    public final PlayerStateObserver[] provideObservers(VideoProviderResponse context) {
        // Each call builds a new array and new observer instances, so observers are never shared
        // between calls.
        return new PlayerStateObserver[] {
                new ProgressObserver(sender),
                new BufferObserver(sender),
                new StateObserver(sender)
        };
    }
}
