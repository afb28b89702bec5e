package app.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies bytes: read moves up to byteCount of them into sink and returns how many, or -1 at the
 * end.
 */
public interface Source extends Closeable {
	long read(Buffer sink, long byteCount) throws IOException;

	Timeout timeout();

	@Override
	void close() throws IOException;
}
