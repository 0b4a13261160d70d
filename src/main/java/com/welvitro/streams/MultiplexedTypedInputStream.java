package com.welvitro.streams;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Hands the whole sequence of one source stream to each of several client readers,
 * each reading at its own pace.
 *
 * @param <T> type of the objects read
 */
public class MultiplexedTypedInputStream<T> {

	private final ITypedInputStream<T> source;
	/**
	 * Every object read from the source is kept for the multiplexer's lifetime, so slower clients
	 * can catch up; memory grows with the whole sequence.
	 */
	private final ArrayList<T> readSoFar = new ArrayList<T>();
	private final ArrayList<ClientReader> clients = new ArrayList<ClientReader>();

	public MultiplexedTypedInputStream(ITypedInputStream<T> source, int numReaders) {
		this.source = source;
		for (int k = 0; k < numReaders; k++) {
			clients.add(new ClientReader());
		}
	}

	public ITypedInputStream<T> getClientReader(int index) {
		return clients.get(index);
	}

	public boolean areAnyReadersOpen() {
		for (ClientReader client : clients) {
			if (client.open) {
				return true;
			}
		}
		return false;
	}

	public void close() throws IOException {
		source.close();
	}

	private class ClientReader implements ITypedInputStream<T> {
		private int position = 0;
		private boolean open = true;

		public T read() throws IOException {
			if (!open) {
				return null;
			}
			// Only a client that has caught up with readSoFar pulls from the source; the others
			// replay what is stored.
			if (position == readSoFar.size()) {
				T next = source.read();
				// At the end nothing is stored, so every client gets null there.
				if (next == null) {
					return null;
				}
				readSoFar.add(next);
			}
			return readSoFar.get(position++);
		}

		public void close() {
			// Closing a client leaves the source open; close() on the multiplexer closes it.
			open = false;
		}
	}
}
