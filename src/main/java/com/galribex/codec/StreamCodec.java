package com.galribex.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamCodec {
	/**
	 * Implementations read from in and write the transformed bytes to out.
	 */
	void transform(InputStream in, OutputStream out) throws IOException;
}
