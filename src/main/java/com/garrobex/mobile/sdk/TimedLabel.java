/*
 * Immutable pair of a label string and a long time value.
 */
package com.garrobex.mobile.sdk;

/**
 * A label-timestamp pair.
 * 
 */
public final class TimedLabel {

	public final String label;
	public final long time;

	public TimedLabel(String label, long time) {
		this.label = label;
		this.time = time;
	}

}
