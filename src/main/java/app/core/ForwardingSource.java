package app.core;

import java.io.IOException;

/**
 * Overriding read lets a subclass act on each chunk while close and timeout still reach the
 * delegate.
 */
public abstract class ForwardingSource implements Source {
	public final Source delegate;

	/**
	 * Create a new source which forwards all requests to {@code delegate}.
	 */
	public ForwardingSource(Source delegate) {
		// Fails at construction rather than on the first read.
		if (delegate == null) {
			throw new IllegalArgumentException("delegate == null");
		}
		this.delegate = delegate;
	}

	@Override
	public long read(Buffer sink, long byteCount) throws IOException {
		return delegate.read(sink, byteCount);
	}

	/**
	 * Returns the {@code Source} to which this source delegates.
	 */
	public final Source getDelegate() {
		return delegate;
	}

	@Override
	public void close() throws IOException {
		delegate.close();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + delegate.toString() + ")";
	}

	@Override
	public Timeout timeout() {
		return delegate.timeout();
	}
}
