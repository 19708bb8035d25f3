/*
 * Immutable wrapper around a single text string, stored as given.
 */
package com.garrobex.mobile.sdk;

/**
 * A text label.
 * 
 */
public final class Label {

	public final String text;

	public Label(String text) {
		this.text = text;
	}

}
