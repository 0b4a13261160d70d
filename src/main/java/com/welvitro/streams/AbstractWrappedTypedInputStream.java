package com.welvitro.streams;

import java.io.IOException;

/**
 * A stream that reads from another stream, and closes it when closed.
 *
 * @param <T> type of the objects read
 */
public abstract class AbstractWrappedTypedInputStream<T> implements ITypedInputStream<T> {

	protected final ITypedInputStream<T> inner;

	public AbstractWrappedTypedInputStream(ITypedInputStream<T> inner) {
		this.inner = inner;
	}

	/**
	 * Closing this stream always closes the inner one as well.
	 */
	public void close() throws IOException {
		inner.close();
	}
}
