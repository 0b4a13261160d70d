/*
 * Parses a diff whose format is not known in advance by running GNU, RCS and unified parsers side
 * by side over one line source split three ways. During detection, each round pulls one chunk from
 * every surviving parser and queues it, and a parser that throws is closed and dropped. Detection
 * ends when a parser reaches its end or only one parser remains. The winner's queued chunks are
 * returned first, followed by its further output.
 */
package com.welvitro.diffs;

import com.welvitro.streams.ITypedInputStream;
import com.welvitro.streams.MultiplexedTypedInputStream;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parses diff (patch files), reads diff chunks for lines deleted/inserted.
 *
 */
public class DiffParserAutoDetect implements ITypedInputStream<DiffChunk> {

	private final ITypedInputStream<DiffChunk>[] parsers;
	
	private final MultiplexedTypedInputStream<String> lineReaderManager;
	private ArrayList<DiffChunk> chunkQueue;

    public DiffParserAutoDetect(ITypedInputStream<String> reader) {
		this(reader, null, null, false);
	}

    @SuppressWarnings("unchecked")
	public DiffParserAutoDetect(ITypedInputStream<String> reader, String knownPrevFilename,
			String knownNextFilename, boolean acceptsContinuationLines) {
		// Each parser reads through its own client of the multiplexer, numbered 0 to 2 in the
		// order of the parsers array.
		lineReaderManager = new MultiplexedTypedInputStream<String>(reader, 3);
		parsers = new ITypedInputStream[] {
			new DiffParserGnu(lineReaderManager.getClientReader(0), knownPrevFilename, knownNextFilename, acceptsContinuationLines),
			new DiffParserRcs(lineReaderManager.getClientReader(1), knownPrevFilename, knownNextFilename, acceptsContinuationLines),
			new DiffParserUnified(lineReaderManager.getClientReader(2), knownPrevFilename, knownNextFilename, acceptsContinuationLines),
		};
	}
	
	private ITypedInputStream<DiffChunk> winner = null;
    private static final Log LOG = LogFactory.getLog( DiffParserAutoDetect.class );
	
	@Override
	public DiffChunk read() throws IOException, DiffParsingException {
		if (winner == null) {
			@SuppressWarnings("unchecked")
			ArrayList<DiffChunk>[] queues = new ArrayList[parsers.length];
			for (int k = 0; k < queues.length; ++k) queues[k] = new ArrayList<DiffChunk>();
			while (winner == null && lineReaderManager.areAnyReadersOpen()) {
				int numStillGood = 0;
				for (int k = 0; k < parsers.length; ++k) {
					if (parsers[k] != null) {
						try {
							DiffChunk chunk = parsers[k].read();
							if (chunk == null) {
								chunkQueue = queues[k];
								// The loop goes on after a winner is set, so if several parsers
								// end in the same round, the later one in array order is kept.
								winner = parsers[k];
								++numStillGood;
							} else {
								queues[k].add(chunk);
								++numStillGood;
							}
						} catch (DiffParsingException e) {
							if (LOG.isDebugEnabled()) LOG.debug("Diff parsing failed: " + e.getMessage());
							parsers[k].close();
							parsers[k] = null;
						}
					}
				}
				if (numStillGood == 0) {
					throw new DiffParsingException("AutoDetect: Input not recognized as any diff format");
				} else if (numStillGood == 1) {
					for (int k = 0; k < parsers.length; ++k) {
						if (parsers[k] != null) {
							chunkQueue = queues[k];
							winner = parsers[k];
							break;
						}
					}
				}
			}
			// Reached when the multiplexer reports no open reader before any winner is chosen.
			if (winner == null) throw new DiffParsingException("AutoDetect: Input not recognized as any diff format");
		}
		if (chunkQueue.size() != 0) {
			return chunkQueue.remove(0);
		} else {
			return winner.read();
		}
	}

	@Override
	public void close() throws IOException {
		for (int k = 0; k < parsers.length; ++k) {
			if (parsers[k] != null) {
				parsers[k].close();
			}
		}
		
		lineReaderManager.close();
	}
}
