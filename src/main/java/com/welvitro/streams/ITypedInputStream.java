package com.welvitro.streams;

import java.io.IOException;

/**
 * A stream of objects, read one at a time.
 *
 * @param <T> type of the objects read
 */
public interface ITypedInputStream<T> {

	/**
	 * @return the next object, or null at the end of the stream
	 */
	T read() throws IOException;

	/**
	 * Streams built on AbstractWrappedTypedInputStream close their inner stream too.
	 */
	void close() throws IOException;
}
