/*
 * Reports ad events to the event sender as they arrive from player state updates. For each
 * AdNotSupported event among the items that eventFilter.getNewItems returns, it dispatches a
 * VpaidUnsupportedVersionEvent with the sender's session id and the ad's rid, using
 * VpaidUnsupportedVersionSerializer.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.properties.Properties;

public final class AdNotSupportedHandler implements AdStatusListener {

    private final EventSender dispatcher;
    private final NewItemsTracker<AdData.AdEvent> eventFilter;

    public AdNotSupportedHandler(EventSender dispatcher) {
        this.dispatcher = dispatcher;
        // The filter is created once per handler and reused on every call, so any state it keeps
        // carries over from one player event to the next.
        this.eventFilter = new NewItemsTracker<>();
    }

    @Override
    public final void onPlayerEvent(PlayerState state, Properties props) {

        for (AdData.AdEvent event : eventFilter.getNewItems(state.adData.events)) {
            if (event == AdData.AdEvent.AdNotSupported) {

                EventSender dispatcher2 = dispatcher;
                String rid = state.settings.adInfo.rid;
                dispatcher2.dispatch(new VpaidUnsupportedVersionEvent(dispatcher2.sessionId, rid), new VpaidUnsupportedVersionSerializer());
            }
        }
    }
}
