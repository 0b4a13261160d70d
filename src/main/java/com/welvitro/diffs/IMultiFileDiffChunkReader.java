package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;

/**
 * Reads the diff chunks of input that holds the diffs of several files.
 */
public interface IMultiFileDiffChunkReader extends ITypedInputStream<DiffChunk> {

	/**
	 * @return true when the input the reader looks at (without consuming it) is in this reader's format
	 */
	boolean isMyFormat(BufferedTypedInputStream<String> reader) throws IOException;

	/**
	 * @return human-friendly name of the format
	 */
	String getFormatName();
}
