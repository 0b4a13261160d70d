package com.welvitro.io;

import com.welvitro.streams.ITypedInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the lines of a text, each with its line terminator ("\n", "\r\n" or "\r");
 * the last line as it ends.
 */
public class SimpleLineReader implements ITypedInputStream<String> {

	private final BufferedReader reader;

	public SimpleLineReader(Reader reader) {
		this.reader = new BufferedReader(reader);
	}

	public String read() throws IOException {
		StringBuilder line = new StringBuilder();
		int ch;
		while ((ch = reader.read()) >= 0) {
			line.append((char) ch);
			if (ch == '\n') {
				break;
			}
			if (ch == '\r') {
				// Marks one character so a lone "\r" ends the line without taking the first
				// character of the next line.
				reader.mark(1);
				if (reader.read() == '\n') {
					line.append('\n');
				} else {
					reader.reset();
				}
				break;
			}
		}
		// Null only at end of input; every line read holds at least one character.
		return line.length() == 0 ? null : line.toString();
	}

	public void close() throws IOException {
		reader.close();
	}
}
