/*
 * Tracks a playback position within a duration. Every change goes through update, which keeps
 * current, remaining and progress consistent with each other.
 */
package com.garrobex.mobile.sdk;

public final class PlaybackPosition {

	public long current;
	public long duration;
	public long remaining;
	public double progress;	

	PlaybackPosition(long duration) {
		// Starts at position 0 of the given duration.
		update(0, duration);
	}

	public final void seekToProgress(double progress) {
		Checks.checkArgument(progress <= 1 && progress >= 0, "Position must be in [0.0 .. 1.0] range");
		// Example: progress 0.25 with duration 1000 seeks to 250. Because progress is checked to
		// lie in 0..1, the rounded result stays within 0..duration.
		update(Math.round(progress * duration), duration);
	}

	public final void seekTo(long absoluteTime) {
		update(absoluteTime, duration);
	}

	public final void update(long position, long duration) {
		Checks.checkArgument(duration >= 0 , "Duration can not be negative");
		Checks.checkArgument(position >= 0 , "Position can not be negative");
		Checks.checkState(position <= duration, "Position must be in range of duration");

		// The fields are assigned only after the three checks, so current never exceeds duration.
		this.current = position;
		this.duration = duration;
		this.remaining = duration - position;
		// A zero duration gives progress 0 rather than a division by zero.
		this.progress = duration == 0 ? 0d : position / (double) duration;
	}

}
