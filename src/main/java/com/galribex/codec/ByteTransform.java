package com.galribex.codec;

import java.io.InputStream;
import java.io.OutputStream;

final class ByteTransform implements StreamCodec {
	/**
	 * Every call throws. No bytes are transformed.
	 */
	public void transform(InputStream in, OutputStream out) {
		throw new UnsupportedOperationException("hidden-string codec is not provided");
	}
}
