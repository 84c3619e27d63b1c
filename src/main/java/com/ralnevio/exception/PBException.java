package com.ralnevio.exception;

/**
 * The SDK's checked failure; it carries only a message.
 */
public class PBException extends Exception {
	private static final long serialVersionUID = 1L;

	public PBException(String message) {
		super(message);
	}
}
