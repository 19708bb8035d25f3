/*
 * On each player update that has a video, advances the BufferingTimer's clock. The first time a
 * response shows up for a request, it stores the timer's elapsed value as processingTime and
 * dispatches it as a VrmProcessingTimeEvent. processingTime also works as a latch: while it is
 * non-zero, no further event is sent. This method sets it back to zero only when the request id
 * becomes null after a request id had been recorded.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.properties.Properties;

/**
 * Measures the time from a request until its response arrives and dispatches it once per request.
 */
public final class BufferingTimeTracker implements AdStatusListener {

    private final EventSender dispatcher;
    private final BufferingTimer bufferingTimer;

    public BufferingTimeTracker(EventSender dispatcher) {
        this.dispatcher = dispatcher;
        this.bufferingTimer = new BufferingTimer();
    }

    @Override
    public final void onPlayerEvent(PlayerState state, Properties props) {

        if (props.playlistItem.video != null) {

            long currentTimeMillis = System.currentTimeMillis();
            // update receives the same timestamp that start receives later, and it runs before
            // elapsed is read.
            bufferingTimer.timer.update(currentTimeMillis);
            String requestId = state.settings.requestId;
            boolean bufferingFinished = false;

            if (requestId == null) {
                // request is gone, start over
                if (bufferingTimer.lastRequestId != null) {
                    // This reset happens only if some request was seen before, so a null request
                    // id on the very first updates changes nothing.
                    bufferingTimer.processingTime = 0L;
                    bufferingTimer.timer.reset();
                }
            } else {
                // This block is taken once per latch cycle. For example, if the response appears
                // on the update after the request started, that update reads elapsed, clears the
                // timer and sets bufferingFinished.
                if (state.settings.response != null && bufferingTimer.processingTime == 0L) {
                    bufferingTimer.processingTime = bufferingTimer.timer.elapsed;
                    bufferingTimer.timer.reset();
                    bufferingFinished = true;
                }
                // start runs on every update that has a request id, including the one that just
                // took the reading.
                bufferingTimer.timer.start(currentTimeMillis);
                bufferingTimer.lastRequestId = state.settings.requestId;
            }

            if (bufferingFinished) {

                EventSender dispatcher2 = dispatcher;
                long videoBufferingTimeMillis = bufferingTimer.processingTime;
                // The value sent is the one stored at 173, and it is sent only on the update that
                // set it.
                dispatcher2.dispatch(new VrmProcessingTimeEvent(dispatcher2.sessionId, videoBufferingTimeMillis), new VrmProcessingTimeSerializer());
            }
        }
    }
}
