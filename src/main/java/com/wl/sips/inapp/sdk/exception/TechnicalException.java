package com.wl.sips.inapp.sdk.exception;

/**
 * Thrown when a call cannot be made or its reply cannot be read: a missing argument, an unusable
 * public key, a failed encryption, an I/O error or a reply that is not JSON.
 */
public class TechnicalException extends Exception {

	public TechnicalException(String message) {
		super(message);
	}
}
