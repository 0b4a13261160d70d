package com.welvitro.streams;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A stream with look-ahead and push-back over another stream.
 *
 * @param <T> type of the objects read
 */
public class BufferedTypedInputStream<T> extends AbstractWrappedTypedInputStream<T> {

	/** Objects read ahead or pushed back; the last element is read first. */
	private final ArrayList<T> buffer = new ArrayList<T>();

	/**
	 * Private, so instances come from createBuffered, which never wraps a buffered stream twice.
	 */
	private BufferedTypedInputStream(ITypedInputStream<T> inner) {
		super(inner);
	}

	/**
	 * @return the stream itself when it already is buffered, so that all its users share one look-ahead
	 */
	public static <T> BufferedTypedInputStream<T> createBuffered(ITypedInputStream<T> stream) {
		if (stream instanceof BufferedTypedInputStream) {
			return (BufferedTypedInputStream<T>) stream;
		}
		return new BufferedTypedInputStream<T>(stream);
	}

	public T read() throws IOException {
		if (!buffer.isEmpty()) {
			return buffer.remove(buffer.size() - 1);
		}
		return inner.read();
	}

	public T peek() throws IOException {
		return peek(1);
	}

	/**
	 * @param n 1-based distance of the object to look at
	 * @return the n-th object that read() would return, or null past the end
	 */
	public T peek(int n) throws IOException {
		while (buffer.size() < n) {
			T next = inner.read();
			// Objects peeked before the end was reached stay buffered for read().
			if (next == null) {
				return null;
			}
			// Look-ahead goes to the front, behind anything already waiting, since read() takes
			// from the end. Example: peek(3) over a, b, c leaves [c, b, a], and read() returns a.
			buffer.add(0, next);
		}
		return buffer.get(buffer.size() - n);
	}

	public void pushBack(T object) {
		// Pushed-back objects go to the end, so they are read next, before any look-ahead.
		buffer.add(object);
	}

	public boolean isAtEnd() throws IOException {
		return peek() == null;
	}
}
