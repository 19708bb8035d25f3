/*
 * Adds up the watched time for one view session, identified by a random UUID. updateTime must be
 * called at every play-state change, so that each playing interval is added.
 */
package com.garrobex.mobile.sdk;

import java.util.UUID;

/**
 * Holds a view session id and the time watched while playing.
 */
public final class ViewSession {

	public String sessionId;
	public long playStartTime;
	public long watchedTime;
	
	ViewSession() {
		reset();
	}

	public final void reset() {
		sessionId = UUID.randomUUID().toString();
		playStartTime = 0;
		watchedTime = 0;
	}

	public final void updateTime(boolean playing, long currentSystemTime) {

		// A zero start time means not playing. Example: playing at 1000 and then paused at 4000
		// adds 3000.
		if(playStartTime != 0) {
			watchedTime += currentSystemTime - playStartTime;
		}

		if(playing) {
			playStartTime = currentSystemTime;
		} else {
			playStartTime = 0;
		}
	}

}
