/*
 * Holds shared parser state: the line source, file names to use when already known, and whether
 * continuation lines are accepted. Subclasses supply read; close closes the line source.
 */
package com.welvitro.diffs;

import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;

public abstract class AbstractDiffParser implements ITypedInputStream<DiffChunk> {

	public AbstractDiffParser(ITypedInputStream<String> reader, String knownPrevFilename, String knownNextFilename, boolean acceptsContinuationLines) {
		this.reader = reader;
		this.acceptsContinuationLines = acceptsContinuationLines;
		this.knownNextFilename = knownNextFilename;
		this.knownPrevFilename = knownPrevFilename;
	}

	protected final ITypedInputStream<String> reader;

	protected final boolean acceptsContinuationLines;

	protected final String knownPrevFilename;

	protected final String knownNextFilename;
    
    public void close() throws IOException {
    	reader.close();
    }

}
