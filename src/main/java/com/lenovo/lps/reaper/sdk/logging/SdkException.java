/*
 * Checked SDK error that extends IOException, so IOException handlers also catch it. It can carry
 * a message or a cause.
 */
package com.lenovo.lps.reaper.sdk.logging;

import java.io.IOException;

public final class SdkException extends IOException {

	public SdkException() {
		super();
	}

	public SdkException(String detailMessage) {
		super(detailMessage);
	}

	public SdkException(Throwable throwable) {
		super(throwable);
	}
}
