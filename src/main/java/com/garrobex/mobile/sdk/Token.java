/*
 * Immutable wrapper around a single token string.
 */
package com.garrobex.mobile.sdk;

/**
 * A single token.
 * 
 */
public final class Token {

	public final String token;

	public Token(String token) {
		this.token = token;
	}

}
