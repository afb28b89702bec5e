package app.core;

/**
 * Reads values from a stream of bytes; readFully fills the array or fails.
 */
public interface DataReader {
	void readFully(byte[] bytes);

	String readString(long byteCount);

	int readInt();
}
