package com.wl.sips.inapp.sdk.exception;

/**
 * Thrown when the HTTP exchange with the server fails at the protocol level.
 */
public class NetworkException extends Exception {

	public NetworkException(String message) {
		super(message);
	}
}
