/*
 * Parses StarTeam-style diff output into DiffChunk objects, one run of same-action lines at a
 * time. read() is a state machine keyed on lastDiffLine.action: while it is '!' it consumes header
 * lines (folder, two file-name lines, identical-file results), and a "--" separator starts a diff.
 * After that, consecutive lines with the same action accumulate in lines until the action changes,
 * a separator appears or the input ends, and getChunk() turns the buffered text plus the first
 * line's numbers into a chunk. File names are prefixed with the last folder seen and renamed
 * through pathCounts when a path repeats, and isMyFormat() runs a throwaway instance of this
 * parser over a few peeked lines.
 */
package com.welvitro.diffs;

import com.welvitro.io.LineEnding;
import com.welvitro.io.SimpleLineReader;
import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;
import com.welvitro.util.NumberUtils;
import com.welvitro.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class DiffParserStarTeam extends AbstractDiffParser implements IMultiFileDiffChunkReader
{
  /**
   * Up to this many non-folder lines are peeked by isMyFormat; the two file-name lines plus a few
   * more are enough to test the header.
   */
  private static final int MIN_LINES_TO_RECOGNIZE_STARTEAM = 6;

  public DiffParserStarTeam( ITypedInputStream<String> reader )
  {
    super(reader, null, null, false);
  }

  @Override
  public String getFormatName()
  {
    return "StarTeam-style";
  }

  @Override
  public boolean isMyFormat( BufferedTypedInputStream<String> reader ) throws IOException
  {
    StringBuilder s = new StringBuilder();
    int nonFolderLines = 0;
    // The loop only peeks, so the real reader keeps its position; folder lines neither count
    // toward the limit nor get copied, so the test parse runs without a folder prefix.
    for( int peekDepth = 1; nonFolderLines < MIN_LINES_TO_RECOGNIZE_STARTEAM; peekDepth++ )
    {
      String line = reader.peek(peekDepth);
      if(line == null)
        break;
      String trimmedLine = LineEnding.removeLineEnding(line);

      // ignore folder lines for structure check purposes
      if( parseFolder( trimmedLine ))
        continue;

      nonFolderLines++;

      // Stopping at a separator or identical-result line keeps the sample to header lines; the
      // stopping line itself is not appended.
      if( parseFileSeparator( trimmedLine ) || parseIdenticalResult( trimmedLine ))
        break;

      s.append(line);
    }

    SimpleLineReader simpleReader = new SimpleLineReader(new StringReader(s.toString()));
    try
    {
      // A fresh parser over the sampled text either consumes the header and returns at the end of
      // the sample or throws on a malformed second file-name line.
      DiffParserStarTeam stParser = new DiffParserStarTeam(simpleReader);
      stParser.read();
      // Both file names must have been read, otherwise it's probably not a StarTeam output.
      if(!stParser.isHeaderValid())
        return false;
    }
    catch( DiffParsingException e )
    {
      return false;
    }

    return true;
  }

  /**
   * Reads the next diff chunk. While no diff is in progress (action '!'),
   * header lines (folder, file names, identical results) are consumed.
   */
  @Override
  public DiffChunk read() throws IOException, DiffParsingException
  {
    String line;
    while( ( line = reader.read() ) != null )
    {
      // '!' is the reset action of DiffLine and means no chunk is being collected.
      if( lastDiffLine.action == '!' )
      {
        // No diff in progress: expect header lines
        line = LineEnding.removeLineEnding(line);
        if( StringUtils.isBlank( line ) )
          continue;

        if( parseFileSeparator( line ) )
        {
          // diff lines, or the result line of identical files, follow the file separator
          line = reader.read();
          if(line == null)
            throw new DiffParsingException( "No diffs after file separator" );

          // An identical-file result right after the separator means this pair has no diff lines,
          // so the names are dropped and header mode continues.
          if( parseIdenticalResult( LineEnding.removeLineEnding( line ) ) )
          {
            resetFilesVariables();
            continue;
          }

          nextDiffLine.parse(line);
          resetChunkVariables();
          lines.add( nextDiffLine.content );
          // lastDiffLine is a copy of the chunk's first line and is not updated for later lines of
          // the same action, so getChunk() uses the first line's numbers.
          lastDiffLine = (DiffLine)nextDiffLine.clone();
          continue;
        }
        //noinspection RedundantIfStatement
        if( parseFolder( line ) || parseFilenames( line ))
          continue;
        if( parseIdenticalResult( line ) )
        {
          resetFilesVariables();
          continue;
        }
      }
      else
      {
        // See if the next line means there is no longer a diff
        if( parseFileSeparator( line ) )
        {
          // A separator closes the current chunk and clears the file names, so the next pair must
          // supply new name lines.
          DiffChunk chunk = getChunk();
          resetFilesVariables();
          return chunk;
        }

        nextDiffLine.parse( line );
        // An action change returns the finished chunk and seeds the next one with this line; e.g.
        // copy lines followed by a '-' line return the copy chunk now, and the deletion begins the
        // next call's chunk.
        if( nextDiffLine.action != lastDiffLine.action )
        {
          DiffChunk chunk = getChunk();
          resetChunkVariables();
          lines.add( nextDiffLine.content );
          lastDiffLine = (DiffLine)nextDiffLine.clone();
          return chunk;
        }
        else
        {
          lines.add( nextDiffLine.content );
        }
      }
    }

    // the input may end inside a diff, without a closing file separator
    if( lastDiffLine.action != '!' )
    {
      DiffChunk chunk = getChunk();
      resetFilesVariables();
      return chunk;
    }

    return null;
  }

  public boolean isHeaderValid()
  {
    return !StringUtils.isBlank(prevFile) && !StringUtils.isBlank(nextFile);
  }

  /**
   * Builds a chunk from the buffered content and lastDiffLine; a copy chunk uses the same array
   * and count on both sides.
   */
  private DiffChunk getChunk() throws DiffParsingException
  {
    DiffChunk.Factory chunkFactory = new DiffChunk.Factory();

    String[] content = lines.toArray( new String[lines.size()] );

    switch( lastDiffLine.action )
    {
      case ' ':
        chunkFactory.setPrevLineNumber( lastDiffLine.lineLhs )
          .setNextLineNumber( lastDiffLine.lineRhs )
          .setPrevLineCount( content.length )
          .setNextLineCount( content.length )
          .setPrevLines( content )
          .setNextLines( content );
        break;
      case '+':
        // The first argument is the right-side number of the chunk's first '+' line minus the line
        // count, e.g. a first line numbered 10 on the right with 3 lines gives 7.
        chunkFactory.createInsertion(
          lastDiffLine.lineRhs - content.length,
          lastDiffLine.lineRhs,
          content );
        break;
      case '-':
        // parse() does not set lineRhs for '-' lines, so this uses the right-side number of the
        // most recently parsed line that had one, less the count of deleted lines.
        chunkFactory.createDeletion(
          lastDiffLine.lineLhs,
          lastDiffLine.lineRhs - content.length,
          content );
        break;
      default:
        throw new DiffParsingException( "Unexpected action code '" + lastDiffLine.action + "'" );
    }

    chunkFactory.setPrevFileName( prevFile ).setNextFileName( nextFile );

    return chunkFactory.build();
  }

  private void resetChunkVariables()
  {
    lines.clear();
  }

  /**
   * Returns to header mode; folder and pathCounts are kept, so they still apply to later file
   * pairs.
   */
  private void resetFilesVariables()
  {
    prevFile = null;
    nextFile = null;

    lastDiffLine.reset();
  }

  private static boolean parseFileSeparator( String line )
  {
    // Called on both stripped and unstripped lines; startsWith is unaffected by a trailing line
    // ending.
    return line.startsWith( "--" );
  }

  private static boolean parseIdenticalResult( String line )
  {
    return line.endsWith( "are identical" );
  }

  private boolean parseFolder( String line )
  {
    // A "Folder:" line is consumed even when it does not match FOLDER_PATTERN, in which case the
    // earlier folder stays in effect.
    if( line.startsWith( "Folder:" ) )
    {
      Matcher m = FOLDER_PATTERN.matcher( line );
      if( m.matches() )
        folder = m.group( 1 );

      return true;
    }
    return false;
  }

  /**
   * Reads the second name line itself, so a match on the first line commits to consuming two
   * lines; it throws if the second is missing or does not match.
   */
  private boolean parseFilenames( String line ) throws IOException, DiffParsingException
  {
    // previous and next file names are on consecutive lines
    Matcher m = FILENAME_PATTERN.matcher( line );
    if( m.matches() )
    {
      prevFile = m.group( 1 );

      line = reader.read();
      if(line == null)
        throw new DiffParsingException( "Missing next filename on line");

      line = LineEnding.removeLineEnding(line);

      m = FILENAME_PATTERN.matcher( line );
      if( !m.matches() )
        throw new DiffParsingException( "Error parsing next filename");

      nextFile = m.group( 1 );

      // Both names are joined under the last folder seen, using the platform separator.
      if( !StringUtils.isEmpty( folder ) )
      {
        prevFile = PathUtils.joinPaths( folder, prevFile, File.separatorChar );
        nextFile = PathUtils.joinPaths( folder, nextFile, File.separatorChar );
      }

      updateFilePathsAndCounts();

      return true;
    }


    return false;
  }

  private void updateFilePathsAndCounts()
  {
    // the same file on both sides is counted only once
    if(prevFile.equals(nextFile))
    {
      prevFile = updateFilePathsAndCounts(prevFile);
      nextFile = prevFile;
    }
    else
    {
      prevFile = updateFilePathsAndCounts(prevFile);
      nextFile = updateFilePathsAndCounts(nextFile);
    }
  }

  /**
   * Counts each normalized path; the first occurrence comes back unchanged and later ones get a
   * "duplicate-N" directory before the file name, e.g. a third "src/a.c" becomes
   * "src/duplicate-2/a.c" with the platform separator, since the stored count was 2 before the
   * increment.
   */
  private String updateFilePathsAndCounts(String path)
  {
    String key = PathUtils.normalize(path, true);
    Integer count = pathCounts.get(key);
    if( count == null || count == 0 )
    {
      pathCounts.put( key, 1 );
      return path;
    }
    else
    {
      pathCounts.put( key, count + 1 );

      String fakePathComponent = "duplicate-" + count;
      String fileParent = PathUtils.getParentPath(path);
      String fileName = FilenameUtils.getName(path);

      String[] pathParts;
      if(StringUtils.isNotEmpty(fileParent))
            pathParts = new String[] { fileParent, fakePathComponent, fileName };
      else
        pathParts = new String[] {fakePathComponent, fileName};

      return PathUtils.joinPaths(pathParts, String.valueOf(File.separatorChar));
    }
  }

  /**
   * One parsed diff line: an action character, left and right line numbers and the text after '|',
   * with action '!' marking the reset state.
   */
  private static class DiffLine implements Cloneable
  {
    // Must equal 1 for action + 7 for line numbers
    private static final int LINE_FIELD_LEN = 8;

    private char action = '!';
    private int lineLhs;
    private int lineRhs;
    private String content;

    public DiffLine()
    {
    }

    public void reset()
    {
      action = '!';
    }

    /**
     * Column 0 is the action, 1–7 the left number, 8 is skipped and 9 up to the '|' the right
     * number, e.g. " " + "      3" + " " + "      4" + "|text" gives action ' ', 3, 4 and "text";
     * the '|' must sit at index 10 or later.
     */
    public void parse( String line ) throws DiffParsingException
    {
      // + has no left side line number
      // - has no right side line number
      int i = line.indexOf( '|' );
      if( i <= LINE_FIELD_LEN + 1 )
        // Should at least have one line number, separator, and content
        throw new DiffParsingException( "Expecting '|' separator in output" );

      // content and action are assigned before validation, so this object is partly overwritten
      // even when parse throws.
      content = line.substring( i + 1 );
      action = line.charAt( 0 );
      if( " -+".indexOf( action ) < 0 )
        throw new DiffParsingException( "Unknown diff action '" + action + "'" );

      if( action != '+' )
      {
        String field = line.substring( 1, LINE_FIELD_LEN ).trim();
        // -1 is the fallback passed in, so any negative result is rejected as a missing number.
        lineLhs = NumberUtils.parseInteger( field, -1 );
        if( lineLhs < 0 )
          throw new DiffParsingException( "Left side line number required for copies and deletions" );
      }

      if( action != '-' )
      {
        String field = line.substring( LINE_FIELD_LEN + 1, i ).trim();
        lineRhs = NumberUtils.parseInteger( field, -1 );
        if( lineRhs < 0 )
          throw new DiffParsingException( "Right side line number required for copies and insertions" );
      }
    }

    @Override
    public Object clone()
    {
      try
      {
        return super.clone();
      }
      catch( CloneNotSupportedException e )
      {
        throw new Error();
      }
    }
  }

  /**
   * lastDiffLine describes the chunk being collected through its first line; nextDiffLine is
   * reused as the parse target for every incoming line.
   */
  private DiffLine lastDiffLine = new DiffLine();
  private DiffLine nextDiffLine = new DiffLine();

  /**
   * Last folder taken from a "Folder:" line; it is never cleared, so it prefixes every later file
   * name.
   */
  private String folder;
  private String prevFile;
  private String nextFile;
  /**
   * Content of the chunk being collected, one entry per diff line.
   */
  private final List<String> lines = new ArrayList<String>( 300 );

  /**
   * Occurrences per normalized path, used to give repeated paths distinct names.
   */
  private final Map<String, Integer> pathCounts = new HashMap<String, Integer>( 30 );

  /**
   * Captures the text after "working dir: " up to a closing parenthesis at the end of the line.
   */
  final static Pattern FOLDER_PATTERN   = Pattern.compile( ".*working dir: (.*)\\)" );
  /**
   * A name line is a path, whitespace, then either "Revision: ..." or parenthesized text, e.g.
   * "a.c Revision: 3" captures "a.c".
   */
  final static Pattern FILENAME_PATTERN = Pattern.compile( "(.*)\\s+((Revision: .*)|(\\(.*\\)))");
}
