package com.welvitro.diffs;

import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Interprets git-style unified diffs.
 * 
 * In addition to the basic unified format, the hex-encoded version hashes
 * from the index line are used as the file descriptions.
 */
public class DiffParserGit extends DiffParserUnifiedFlexible
{
  String indexLinePrev;
  String indexLineNext;

  /**
   * Parses a unified diff for a single file.
   * 
   * @param reader
   */
  public DiffParserGit( ITypedInputStream<String> reader )
  {
    this( reader, null, null, false );
  }

  /**
   * Parses a unified diff for a single file.
   * 
   * @param reader
   * @param knownPrevFilename
   * @param knownNextFilename
   * @param allowContinuationLines - set to true to allow multi-line content
   *          within the description section
   */
  public DiffParserGit( ITypedInputStream<String> reader,
    String knownPrevFilename, String knownNextFilename,
    boolean allowContinuationLines )
  {
    super( reader, knownPrevFilename, knownNextFilename,
      allowContinuationLines );
  }
  
  /**
   * Remembers the two hashes of the last index line seen. They are never cleared, so they carry
   * over until another index line matches.
   */
  @Override
  protected void handleSkippedLine(String line) {
    Matcher match = indexLinePattern.matcher(line);
    if (match.matches()) {
      indexLinePrev = match.group(1);
      indexLineNext = match.group(2);
    }
  }

  @Override
  public DiffChunk read() throws IOException, DiffParsingException
  {
    DiffChunk parentResult = super.read();
    if (parentResult == null) {
      return parentResult;
    }
    
    // The chunk is copied, and a description is replaced only when a non-blank hash was recorded.
    // Otherwise the parent's description stays.
    DiffChunk.Factory result = new DiffChunk.Factory().fromDiffChunk(parentResult);
    if (StringUtils.isNotBlank(indexLineNext)) {
      result.setNextFileDesc(indexLineNext);
    }
    
    if (StringUtils.isNotBlank(indexLinePrev)) {
      result.setPrevFileDesc(indexLinePrev);
    }
    
    return result.build();
  }
  
  // Matches index lines such as "index 0000000..b71da6e"
  static final Pattern indexLinePattern = Pattern.compile("^index\\s+([0-9a-fA-F]+)\\.+([0-9a-fA-F]+)(?:.|[\r\n])*");

}
