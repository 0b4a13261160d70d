/*
 * Detects and reads CVS-style multi-file diff output, where each file's hunks follow header lines
 * such as Index, a row of '=', RCS file, retrieving revision and a diff command. isMyFormat only
 * peeks ahead and counts header lines. read consumes lines up to the next RCS file line, skips to
 * its diff command and hands the file body to a DiffParserAutoDetect. That parser reads through
 * NonCvsLineReader, which ends at the next CVS header line and pushes it back, so read can start
 * on the next file from the same lineReader.
 */
package com.welvitro.diffs;

import com.welvitro.scm.impl.concurrentvs.CvsControlDirectory;
import com.welvitro.scm.impl.concurrentvs.CvsRootSpec;
import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;
import com.welvitro.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Parses a CVS format diff file.
 */
public class DiffParserCvs implements IMultiFileDiffChunkReader
{
  /**
   * Buffered so lines can be peeked and pushed back; NonCvsLineReader reads from this same
   * instance.
   */
  private final BufferedTypedInputStream<String> lineReader;
  /**
   * May be null, in which case names from the RCS file line are used as they appear.
   */
  private final File workingDirectory;
  /**
   * Non-null while one file's body is being read; null between files, which makes read search for
   * the next header.
   */
  private ITypedInputStream<DiffChunk> chunkReader;

  public DiffParserCvs( ITypedInputStream<String> reader, File workingDirectory )
  {
    this.lineReader = BufferedTypedInputStream.<String> createBuffered( reader );
    this.workingDirectory = workingDirectory;
  }
  
  public DiffParserCvs( ITypedInputStream<String> reader )
  {
	this(reader, null);
  }

  /**
   * Only peeks, so the stream is left intact for whichever reader is chosen. Example: '? x',
   * 'Index: a.c', 67 '=', 'RCS file: /r/a.c,v', 'retrieving revision 1.2', 'diff -r1.2 a.c', '---
   * a.c' skips one uncontrolled line, counts five CVS lines including one RCS line, and stops at
   * '---', whose first character is not listed, giving true.
   */
  public boolean isMyFormat( BufferedTypedInputStream<String> reader ) throws IOException
  {
    int lineNo;
    String line;

    //skip all uncontrolled files in summary
    for( lineNo = 1 ; null != ( line = StringUtils
      .stripEnd( reader.peek( lineNo ), null ) ) ; lineNo++ )
    {
      // Trailing whitespace, including the line terminator, is stripped before matching.
      Matcher uncontrolledMatcher = patternCvsUncontrolledFile.matcher( line );
      if( !uncontrolledMatcher.matches() )
      {
        break;
      }
    }

    // Input that ends inside the uncontrolled-file summary is not CVS output.
    if (line == null)
    	return false;

    int numCvsDiffLines = 0;
    int numRcsLines = 0;
    Matcher cvsRcsFileMatcher = patternCvsRcsFile.matcher( "" );
    for( ; null != ( line = StringUtils.stripEnd( reader.peek( lineNo ),
      null ) ) ; lineNo++ )
    {
      cvsRcsFileMatcher.reset( line );
      if( cvsRcsFileMatcher.matches() )
      {
        // An RCS line also falls through to the increment below, so it counts toward both totals.
        numRcsLines++;
      }
      else if( !isCvsLine( line ) )
      {
        break;
      }

      numCvsDiffLines++;
    }

    //require two or more CVS-style lines and one or more RCS file lines for a positive detection    
    if( line == null || numCvsDiffLines < 2 || numRcsLines < 1 )
    {
      // Running out of input during the header scan also rejects the input, so at least one
      // non-header line must follow.
      return false;
    }

    return true;
  }

  public String getFormatName()
  {
    return "CVS-style";
  }

  /**
   * Loops over file headers until one has a body; a header followed directly by another CVS line,
   * such as 'Binary files ... differ', yields no chunks and is passed over.
   */
  public DiffChunk read() throws IOException, DiffParsingException
  {
    while( chunkReader == null )
    {
      prevFile = null;
      nextFile = null;

      // Search for RCS file to get filename
      String line;
      // Consumes every line up to and including the RCS file line.
      while( null != ( line = lineReader.read() ) )
      {
        Matcher matcher = patternCvsRcsFile.matcher( line );
        if( matcher.matches() )
        {
          // Both sides get the same name, since the diff compares two revisions of one file.
          prevFile = nextFile = computeFileName( matcher.group( 1 ) );
          break;
        }
      }

      if( line == null )
      {
        return null;
      }

      // When the RCS line holds no diff instruction, lines are consumed up to one starting with
      // 'diff ', passing over the retrieving revision lines.
      if( !containsCvsDiffInstruction( line ) )
      {
        // Skip ahead to the diff command
        while( ( line = lineReader.read() ) != null )
        {
          if( line.startsWith( "diff " ) )
          {
            break;
          }
        }
        if( line == null )
        {
          return null;
        }
      }

      // Peeks without consuming, so the first body line is left for the DiffParserAutoDetect built
      // with the names found above.
      if( !isCvsLine( lineReader.peek() ) )
      {
        // Read non-CVS diff lines

        chunkReader = new DiffParserAutoDetect( new NonCvsLineReader(
          lineReader ), prevFile, nextFile, true );
      }
    }

    DiffChunk chunk = chunkReader.read();
    if( chunk == null )
    {
      // Closing the sub-reader leaves lineReader open, because NonCvsLineReader.close does
      // nothing.
      chunkReader.close();
      chunkReader = null;
      // Recursing restarts the header search for the next file.
      return read();
    }
    return chunk;
  }

  public void close() throws IOException
  {
    if( chunkReader != null )
    {
      chunkReader.close();
      chunkReader = null;
    }

    lineReader.close();
  }

  private String prevFile = null;
  private String nextFile = null;

  private static final String revisionRegex = "\\d+\\.[0123456789\\.]+";
  private static final Pattern patternCvsRevision = Pattern
    .compile( "\\d+\\.[0123456789\\.]+" );
  private static final Pattern patternCvsUncontrolledFile = Pattern
    .compile( "\\?\\s.*" );
  private static final Pattern patternCvsIndex = Pattern.compile(
    "Index: .*", Pattern.DOTALL );
  private static final Pattern patternCvsEquals = Pattern
    .compile( "={67}" );
  /**
   * Group 1 is the path without ',v', e.g. 'RCS file: /r/a.c,v' gives '/r/a.c'; '$' may match
   * before a final terminator, which the last group then takes, so raw and stripped lines both
   * match.
   */
  private static final Pattern patternCvsRcsFile = Pattern.compile(
    "RCS file: (.+?)(?:,v)?$([\n\r]*)" );
  private static final Pattern patternRetrRev = Pattern.compile(
    "retrieving revision " + revisionRegex + "([\n\r]*)" );
  /**
   * Matches a command ending in two revisions, e.g. 'diff -u -r1.2 -r1.3'.
   */
  private static final Pattern patternDiff2Command = Pattern
    .compile( "diff .*-r(" + revisionRegex + ") -r(" + revisionRegex
      + ")([\n\r]*)" );
  /**
   * Matches one revision followed by a bare file name, e.g. 'diff -u -r1.2 a.c'.
   */
  private static final Pattern patternDiff1Command = Pattern
    .compile( "diff .*-r(" + revisionRegex + ") ([^/\\\\]+)([\n\r]*)" );
  private static final Pattern patternDiffAddCommand = Pattern
    .compile( "diff .*([^/\\\\]+)([\n\r]*)" );
  private static final Pattern patternBinaryDiffers = Pattern
    .compile( "Binary files .* and .* differ([\n\r]*)" );

  /**
   * Checked before any regex in isCvsLine, so a line whose first character is not listed is
   * rejected cheaply.
   */
  private static final char[] CVS_LINE_FIRST_CHAR_LIST = new char[] { '0',
      '1', '2', '3', '4', '5', '6', '7', '8', '9', 'I', '=', 'R', 'r',
      'd', 'B' };
  private static final BitSet CVS_LINE_FIRST_CHAR_SET = getCvsLineFirstCharSet( CVS_LINE_FIRST_CHAR_LIST );

  private static BitSet getCvsLineFirstCharSet( char[] list )
  {
    BitSet set = new BitSet();
    for( char ch : list )
    {
      set.set( ch );
    }
    return set;
  }

  /**
   * With a working directory, a relative path is rebuilt from the CVS control data of its parent
   * directory, joining the root path, the repository and the file name with '/'. Absolute paths, a
   * missing directory, blank data or an IOException leave the path as given.
   */
  private String computeFileName(String path)
  {
    // Strip bogus suffix
    int bogusSuffixPos = path.indexOf( ",v retrieving revision " );
    // Cuts the text that follows when the RCS and retrieving lines ran together on one line.
    if( bogusSuffixPos >= 0 )
    {
      path = path.substring( 0, bogusSuffixPos );
    }
    
    // Compute full pathname from CVS control directories
    if( workingDirectory != null )
    {
      String filename = PathUtils.getFileName( path );
      File file = new File( path );
      
      if( !file.isAbsolute() )
      {
        file = new File( workingDirectory, path );
        file = file.getParentFile();
        if( file != null && file.exists() && file.isDirectory() )
        {
          try
          {
            CvsControlDirectory cvs = new CvsControlDirectory( file );
            CvsRootSpec root = cvs.getRootSpec();
            String repository = cvs.getRepository();
            if( root != null && StringUtils.isNotBlank( repository ) )
            {
              path =
                PathUtils.joinPaths(
                  PathUtils.joinPaths( root.getPath(), repository, '/' ),
                  filename, '/' );
              
              // Eliminate '.' and '..' from path
              return PathUtils.resolvePathDots( path );
            }
          }
          catch( IOException e )
          {
            // Ignore
          }
        }
      }
    }
    
    return path;
  }

  protected static boolean isCvsRevision( String rev )
  {
    return patternCvsRevision.matcher( rev ).matches();
  }

  /**
   * Null and empty lines are never CVS lines; any other line is tested against each header pattern
   * with a full match.
   */
  protected static boolean isCvsLine( String line )
  {
    if( line == null || line.length() == 0 )
    {
      return false;
    }

    if( !CVS_LINE_FIRST_CHAR_SET.get( line.charAt( 0 ) ) )
    {
      return false;
    }

    if( patternCvsIndex.matcher( line ).matches() )
    {
      return true;
    }

    if( patternCvsEquals.matcher( line ).matches() )
    {
      return true;
    }

    if( patternCvsRcsFile.matcher( line ).matches() )
    {
      return true;
    }

    if( patternRetrRev.matcher( line ).matches() )
    {
      return true;
    }

    if( patternDiff1Command.matcher( line ).matches() )
    {
      return true;
    }

    if( patternDiff2Command.matcher( line ).matches() )
    {
      return true;
    }

    if( patternDiffAddCommand.matcher( line ).matches() )
    {
      return true;
    }

    if( patternBinaryDiffers.matcher( line ).matches() )
    {
      return true;
    }

    return false;
  }

  /**
   * Uses find rather than matches, so the instruction may appear anywhere within the line.
   */
  protected static boolean containsCvsDiffInstruction( String line )
  {
    if( patternDiff1Command.matcher( line ).find() )
    {
      return true;
    }

    if( patternDiff2Command.matcher( line ).find() )
    {
      return true;
    }

    if( patternDiffAddCommand.matcher( line ).find() )
    {
      return true;
    }

    if( patternBinaryDiffers.matcher( line ).find() )
    {
      return true;
    }

    return false;
  }

  /**
   * Feeds one file body to the sub-parser: it returns null at the first CVS line and pushes that
   * line back, so read sees it as the next header.
   */
  protected static class NonCvsLineReader implements ITypedInputStream<String>
  {
    private final BufferedTypedInputStream<String> reader;

    public NonCvsLineReader( BufferedTypedInputStream<String> reader )
    {
      this.reader = reader;
    }

    /**
     * Leaves the shared lineReader open, since read keeps using it for later files.
     */
    public void close() throws IOException
    {
      // Do nothing
    }

    public String read() throws IOException
    {
      String line = reader.read();
      if( line == null )
      {
        return null;
      }

      if( isCvsLine( line ) )
      {
        reader.pushBack( line );
        return null;
      }
      return line;
    }
  }
}
