package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;

public final class DiffParserAutoDetectMultiFile
{
  /**
   * Returns an appropriate diff chunk reader for the supplied input stream or
   * null if the input is not in a supported format.
   * @param reader
   * @return a diff format reader or null
   * @throws IOException
   */
  public static IMultiFileDiffChunkReader getDiffReader( ITypedInputStream<String> reader )
    throws IOException
  {
    BufferedTypedInputStream<String> bufferedLineReader =
      BufferedTypedInputStream.<String> createBuffered( reader );

    // Readers are tried in the order getReaders returns them, and the first one that accepts the
    // input is returned. When more than one format matches, the earlier entry wins.
    for( IMultiFileDiffChunkReader chunkReader : getReaders( bufferedLineReader ) )
    {
      if( chunkReader.isMyFormat( bufferedLineReader ) )
      {
        return chunkReader;
      }
    }

    return null;
  }

  static IMultiFileDiffChunkReader[] getReaders(BufferedTypedInputStream<String> bufferedLineReader) {
    // All readers share the one buffered stream. Reordering this array changes which format is
    // picked for input that several parsers accept.
    return new IMultiFileDiffChunkReader[] { new DiffParserCvs( bufferedLineReader ),
        new DiffParserUnifiedFlexible( bufferedLineReader ), new DiffParserSubversion( bufferedLineReader ),
        new DiffParserPerforce( bufferedLineReader ), new DiffParserUltraCompare( bufferedLineReader, false ), new DiffParserStarTeam( bufferedLineReader ), new DiffParserVss( bufferedLineReader ) };
  }
}
