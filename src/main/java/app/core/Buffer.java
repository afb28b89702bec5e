/*
 * Written bytes pile up here; readByteArray returns a copy of all of them and empties the buffer,
 * so size then reads zero.
 */
package app.core;

import java.io.ByteArrayOutputStream;

/**
 * Bytes in memory that a Source reads into.
 */
public class Buffer {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void write(byte[] source, int offset, int byteCount) {
		bytes.write(source, offset, byteCount);
	}

	public long size() {
		return bytes.size();
	}

	public byte[] readByteArray() {
		byte[] result = bytes.toByteArray();
		bytes.reset();
		return result;
	}
}
