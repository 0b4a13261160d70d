/*
 * Recognizes the header lines of Perforce diff output that name the two files, for the multi-file
 * base parser, which calls isAtFileSeparator to find each file and parseFileSeparator to take its
 * name.
 */
package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads Perforce-style diff summaries.
 * 
 * @see DiffParserCvs
 */
public class DiffParserPerforce extends AbstractDiffParserMultifile
{
	/**
	 * Group 2, the optional '#' revision or '#none', is kept apart from the path.
	 */
	private static final String PATTERN_FILE = "(.+?)(#(?:\\d+|none))?";
	private static final String PATTERN_TYPE = "(?:\\([^\\)]+\\))?";
	private static final String PATTERN_FILE_AND_TYPE = "\\s+" + PATTERN_FILE + "\\s*" + PATTERN_TYPE + "\\s+";

  public DiffParserPerforce( BufferedTypedInputStream<String> lineReader )
  {
    super( lineReader );
  }

  public String getFormatName()
  {
    return "Perforce-style";
  }
  
  @Override
  protected String parseFileSeparator(BufferedTypedInputStream<String> lineReader) throws IOException
  {
    Matcher matcher = getFileHeaderMatcher(lineReader.read());
    if (matcher == null)
    {
      return null;
    }
    else
    {
      // Group 3 is the right-hand path, e.g. '==== //d/a.c#3 (text) - /w/a.c ====' gives '/w/a.c';
      // the header line is consumed.
      return matcher.group(3);
    }
  }

  @Override
  protected boolean isAtFileSeparator(BufferedTypedInputStream<String> reader) throws IOException
  {
    String line = reader.peek();
      
    return getFileHeaderMatcher(line) != null;
  }
  
  static Matcher getFileHeaderMatcher( String line )
  {
    if( line == null )
    {
      return null;
    }
    
    Matcher matcher = patternFileHeader.matcher( line );
    if (matcher.matches())
    {
      return matcher;
    }
    
    return null;
  }
  
  /**
   * The trailing '[\n\r]+' means only lines that keep their terminator match.
   */
  private static final Pattern patternFileHeader = Pattern.compile(
      "====" + PATTERN_FILE_AND_TYPE + "\\-" + PATTERN_FILE_AND_TYPE
          + "====(?:\\s+(\\w+))?[\n\r]+" );
}
