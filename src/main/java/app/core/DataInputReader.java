/*
 * Decodes UTF-8 strings and 32-bit integers from bytes supplied by the subclass's readFully.
 */
package app.core;

import java.nio.charset.StandardCharsets;

public abstract class DataInputReader implements DataReader {

	@Override
	public final String readString(long byteCount) {
		byte[] bts = new byte[(int) byteCount];
		readFully(bts);
		return TextBytes.newString(bts, StandardCharsets.UTF_8.name());
	}

	@Override
	public final int readInt() {
		// int is 4 bytes
		byte[] bytes = new byte[4];
		readFully(bytes);
		// Little-endian: bytes 01 00 00 00 give 1. The 0xFF masks stop negative bytes from
		// sign-extending.
		return bytes[0] & 0xFF | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
	}

}
