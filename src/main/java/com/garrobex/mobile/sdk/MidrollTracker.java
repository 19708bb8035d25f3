/*
 * Keeps the set of midroll ads treated as already played in step with seeks. While the player
 * reports seeking, it only remembers that. On the first update after the seek ends, it walks the
 * state's adHistory from last to first: each reached ad is marked played, except the first reached
 * one when no preroll ad tag is set, and every ad still ahead is unmarked. AdPlaybackController
 * reads playedAds, player and timeOffset directly when choosing the next midroll.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.AdInfo;
import com.garrobex.mobile.sdk.player.model.properties.Properties;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final public class MidrollTracker implements PlayerStateObserver {

    Player player;
    Set<AdInfo> playedAds = new HashSet<AdInfo>();
    long timeOffset;

    private boolean seeking = false;

    public MidrollTracker(Player player, long timeOffset) {
        this.player = player;
        this.timeOffset = timeOffset;
    }

    /**
     * timePosition is multiplied by 1000 before comparing, so timePosition 45 is reached at
     * absoluteTime 45000 or more.
     */
    static boolean hasReached(long timePosition, long absoluteTime) {
        return absoluteTime >= timePosition * 1000;
    }

    final PlayerState getState() { return player.stateHolder.state; }

    public final void removeAd(AdInfo ad) {
        getState().adHistory.remove(ad);
    }

    @Override
    public final void onPlayerStateChanged(Properties props) {
        boolean newSeeking = props.playlistItem.video.isSeeking;

        if (newSeeking) {
            seeking = newSeeking;
            return;
        }

        // Runs once per finished seek, because the flag is cleared here.
        if ( seeking ) {
            seeking = false;
            Iterator desc = getState().adHistory.descendingIterator();
            // Example with adTag null, ads at 10, 20 and 60, and current 30000. Walking backward,
            // 60 is not reached and is unmarked. 20 is reached but skipped, though it sets the
            // flag. 10 is marked played. So the latest passed midroll can still play.
            boolean prerollPlayed = getState().settings.adTag != null;

            while ( desc.hasNext() ) {
                final AdInfo ad = (AdInfo)desc.next();
                if ( hasReached(ad.timePosition, player.getProperties().playlistItem.video.time.current)  ) {
                    if (prerollPlayed) {
                        playedAds.add(ad);
                    }
                    prerollPlayed = true;
                } else {
                    playedAds.remove(ad);
                }
            }
        }
    }

}
