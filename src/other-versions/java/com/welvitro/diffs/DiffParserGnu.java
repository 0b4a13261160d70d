/*
 * Parses GNU normal diff output, in which a command line is followed by '< ' lines from the
 * previous version, a '---' separator for changes, and '> ' lines from the next version. Each read
 * call parses one command through GnuDiff, collects both sections with readCodeLines and builds
 * one DiffChunk carrying the known file names. With a context marker, runs of lines indented by
 * two spaces become chunks whose two sides are equal, placed from the following command or from
 * lastChunk. All reads go through bufferedReader, whose pushBack lets a step return a line that
 * belongs to the next one.
 */
package com.welvitro.diffs;

import com.welvitro.io.LineEnding;
import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Parser for GNU style diffs (ED style diff.)
 * </p>
 */
public class DiffParserGnu extends AbstractDiffParser
{
  /**
   * Every line is read through this wrapper so readCodeLines and the context loop can push lines
   * back.
   */
  BufferedTypedInputStream<String> bufferedReader;
  /**
   * The last chunk returned; used to place a context chunk that no command follows.
   */
  DiffChunk lastChunk;
  
  private static final String GNU_DIFF_SEPARATOR = "---";
  private enum GnuDiffPrefix { PREVIOUS, NEXT }
  
  /**
   * Null or empty turns context mode off, which makes blank lines end the diff and unknown lines
   * errors.
   */
  private final String contextMarker;
  
  public DiffParserGnu( ITypedInputStream<String> reader )
  {
    this( reader, false, null );
  }
  
  public DiffParserGnu( ITypedInputStream<String> reader, boolean acceptsContinuationLines)
  {
    this( reader, acceptsContinuationLines, null );
  }
  
  public DiffParserGnu( ITypedInputStream<String> reader, String contextMarker )
  {
    this( reader, false, contextMarker );
  }
  
  private DiffParserGnu( ITypedInputStream<String> reader, boolean acceptsContinuationLines, String contextMarker )
  {
    super ( reader, null, null, acceptsContinuationLines );
    this.bufferedReader = BufferedTypedInputStream.<String> createBuffered( reader );
    this.contextMarker = contextMarker;
  }
  
  public DiffParserGnu( ITypedInputStream<String> reader, String knownPrevFilename, String knownNextFilename, 
      boolean acceptsContinuationLines )
  {
    super ( reader, knownPrevFilename, knownNextFilename, acceptsContinuationLines );
    this.bufferedReader = BufferedTypedInputStream.<String> createBuffered( reader );
    this.contextMarker = null;
  }
  
  public DiffParserGnu( ITypedInputStream<String> reader, String knownPrevFilename, String knownNextFilename,
      String contextMarker)
  {
    super ( reader, knownPrevFilename, knownNextFilename, false );
    this.bufferedReader = BufferedTypedInputStream.<String> createBuffered( reader );
    this.contextMarker = contextMarker;
  }

  public DiffChunk read() throws IOException, DiffParsingException
  {
    String line = bufferedReader.read();
    
    if( line == null )
    {
      return null;
    }
    
    // A blank line ends the diff
    if( !usingContext() && LineEnding.isEmptyLine( line ) )
    {
      // Only outside context mode; there, blank lines go on to command parsing.
      return null;
    }

    // Null means the line is not a diff command.
    GnuDiff diff = GnuDiff.parse( line );
    
    int prevLineNumber, nextLineNumber;
    int prevLineCount, nextLineCount;
    String[] prevLines, nextLines;
    
    if( diff == null ) 
    {
      if( !usingContext() )
      {
        throw new DiffParsingException( "GNU: Unrecognized diff command: " + line );
      }
      
      //assume that the lines that we have right now are a partial context diff 
      boolean preceding = false;
      List<String> lines = new ArrayList<>( 30 );
      while (true)
      {
        // A marker seen before any context line is skipped, while one seen after context lines
        // ends the chunk and is consumed, not pushed back.
        if ( isContextMarker( line ) )
        {
          //if this is a context marker of the next chunk along and we already have something
          if ( lines.size() > 0 )
          {
            break;
          }
        }
        else
        {
          diff = GnuDiff.parse( line );
          // the next diff command ends the context
          if (diff != null)
          {
            // The command is returned to the stream so the next read call parses it.
            bufferedReader.pushBack( line );
            preceding = true;
            break;
          }
          
          if (!line.startsWith( "  " ))
          {
            throw new DiffParsingException( "Expected context line to start with 2 spaces: " + line );
          }
          
          lines.add( line.substring( 2 ) );
        }
        
        line = bufferedReader.read();
        if (line == null)
        {
          //if we're at end, no any meaningful line yet
          if (lines.size() == 0)
            return null;
          else
            break;
        }
      }
      
      // Context lines are unchanged text, so both sides share one array and one count.
      prevLineCount = nextLineCount = lines.size();
      prevLines = nextLines = lines.toArray( new String[lines.size()]  );
      
      if (preceding)
      {
        // Context preceding a command ends just before it: three lines before a command whose
        // previous start is 10 begin at 7.
        prevLineNumber = diff.getPrevLineStart() - lines.size();
        nextLineNumber = diff.getNextLineStart() - lines.size();
      }
      else
      {
        if (lastChunk != null)
        {
          // Trailing context starts after the last chunk: a chunk at 5 with 2 lines puts it at 7.
          prevLineNumber = lastChunk.prevLineNumber + lastChunk.prevLineCount;
          nextLineNumber = lastChunk.nextLineNumber + lastChunk.nextLineCount;
        }
        else
        {
          // With no chunk before and no command after, the position is unknown and 0 is used.
          prevLineNumber = nextLineNumber = 0;
        }
        
      }
    }
    else
    {
      prevLineNumber = diff.getPrevLineStart();
      nextLineNumber = diff.getNextLineStart();
      
      // Read lines from a "<" section
      prevLineCount = diff.getPrevLineEnd() - diff.getPrevLineStart();
      nextLineCount = diff.getNextLineEnd() - diff.getNextLineStart();
      // The count is end minus start as GnuDiff reports them; zero or less means this side has no
      // lines.
      if( prevLineCount > 0 )
      {
        prevLines = readCodeLines( prevLineCount );
        // readCodeLines stops at section boundaries, not at the count, so a shortfall surfaces
        // here.
        if( prevLineCount != prevLines.length )
        {
          throw new DiffParsingException( "Expected " + prevLineCount +
            " lines in previous version.  Got " + prevLines.length +
            '.' );
        }
      }
      else
      {
        prevLines = null;
      }
      
      // Discard separator line for "change" commands
      if( diff.isChange() )
      {
        // The separator line is discarded without checking its content.
        bufferedReader.read();
      }
  
      // Read lines from a ">" section
      if( nextLineCount > 0 )
      {
        nextLines = readCodeLines( nextLineCount );
        if( nextLineCount != nextLines.length )
        {
          throw new DiffParsingException( "Expected " + nextLineCount +
            " lines in next version.  Got " + nextLines.length +
            '.' );
        }
      }
      else
      {
        nextLines = null;
      }
    }

    DiffChunk.Factory chunkFactory = new DiffChunk.Factory();
    chunkFactory.setPrevLineNumber( prevLineNumber )
      .setNextLineNumber( nextLineNumber ).setPrevLineCount( prevLineCount )
      .setNextLineCount( nextLineCount ).setPrevLines( prevLines )
      .setNextLines( nextLines ).setPrevFileName( this.knownPrevFilename )
      .setNextFileName( this.knownNextFilename );
    
    // Stored for positioning a later context chunk.
    lastChunk = chunkFactory.build();
    return lastChunk;
  }

  /**
   * Collects one section's text without its two-character prefix, stopping at a separator, the
   * next command, a no-newline marker, a switch between '<' and '>' or end of input; the caller
   * checks the length against the count.
   */
  private String[] readCodeLines( int count ) throws IOException,
    DiffParsingException
  {
    ArrayList<String> lines = new ArrayList<String>( count );
    // The prefix of the first line read; a later line with the other prefix starts the next
    // section.
    GnuDiffPrefix originalPrefix = null;

    while( true )
    {
      String currentLine = bufferedReader.read();
      if( currentLine == null )
      {
        break;
      }
      
      GnuDiffPrefix prefix;
      
      if( (prefix = this.getRegularCodeLinePrefix( currentLine )) != null )
      {
        // Check if changing diff lines from "<" to ">" (such as with
        // "diff -u -a")
        if( originalPrefix == null )
        {
          originalPrefix = prefix;
        }
        else if( !originalPrefix.equals( prefix ) )
        {
          // Gracefully handle continuation into next section
          String line = repairBadlyFormedSeparatorLine( lines
            .get( lines.size() - 1 ) );
          // When '< ' lines run straight into '> ' lines, a trailing '---' is stripped from the
          // last collected line, and the line is pushed back with a synthetic separator so the
          // rest looks like a normal change.
          if( line != null )
          {
            lines.set( lines.size() - 1, line );
          }

          bufferedReader.pushBack( currentLine );
          bufferedReader.pushBack( GNU_DIFF_SEPARATOR + "\n" );
          break;
        }
        // Drops the '< ' or '> ' prefix.
        lines.add( currentLine.substring( 2 ) );
      }
      else if( isSeparatorLine( currentLine ) )
      {
        // This is the expected end of a code chunk
        bufferedReader.pushBack( currentLine );
        break;
      }
      else if( GnuDiff.isValid( currentLine ) )
      {
        // Continuing in another code chunk
        bufferedReader.pushBack( currentLine );
        break;
      }
      else if( isNoNewlineIndicator( currentLine ) )
      {
        //end of chunk
        lines.set( lines.size() - 1, LineEnding.removeLineEnding(  lines.get( lines.size() - 1 )) );
        break;
      }
      else
      {
        if( !usingContext() )
        {
          // With continuation lines allowed, a stray line is appended to the previous content line
          // rather than failing.
          if( lines.size() > 0 && acceptsContinuationLines )
          {
            LOG.warn( "Unexpected line in diff: " + currentLine + "\nTreating as a content line." );
            lines.set( lines.size() - 1, lines.get( lines.size() - 1 ) + currentLine );
          }
          else
          {
            throw new DiffParsingException( "Unexpected line in diff: " +
              currentLine );
          }
        }
        else
        {
          // Once the expected count is reached, the line belongs to the following context and is
          // pushed back.
          if( lines.size() >= count )
          {
            //enough lines read; the rest belongs to the following context
            bufferedReader.pushBack( currentLine );
            break;
          }
          
          if( !currentLine.startsWith( "  " ) )
          {
            throw new DiffParsingException( "Expected context line to start with 2 spaces: " + currentLine );
          }
          
          lines.add( currentLine.substring( 2 ) );
        }
      }
    }

    return lines.toArray( new String[lines.size()] );
  }

  private boolean isSeparatorLine( String line )
  {
    return line != null && line.startsWith( GNU_DIFF_SEPARATOR );
  }

  private String repairBadlyFormedSeparatorLine( String line )
  {
    // This is a cheesy workaround for the case where the dash following
    // the line number is obscured by a blank context code line of the
    // next section.
    String chomp = LineEnding.removeLineEnding( line );
    // Example: 'foo---\n' becomes 'foo\n', keeping the original line ending; a line without that
    // ending yields null and is left unchanged.
    if( !StringUtils.isEmpty( chomp ) &&
        chomp.endsWith( GNU_DIFF_SEPARATOR ) )
    {
      return StringUtils.left( chomp, chomp.length()
          - GNU_DIFF_SEPARATOR.length() )
          + StringUtils.substring( line, chomp.length() );
    }
    else
    {
      return null;
    }
  }
  
  private boolean isNoNewlineIndicator( String line )
  {
    return line != null && line.startsWith( "\\ No newline" );
  }

  private GnuDiffPrefix getRegularCodeLinePrefix( String line )
  {
    // A line must have at least one character after the two-character prefix to count as content.
    if( line != null && line.length() > 2 && line.charAt( 1 ) == ' ' )
    {
      if( line.charAt( 0 ) == '<' )
      {
        return GnuDiffPrefix.PREVIOUS;
      }
      
      if( line.charAt( 0 ) == '>' )
      {
        return GnuDiffPrefix.NEXT;
      }
    }
    
    return null;
  }
  
  private boolean usingContext()
  {
    return StringUtils.isNotEmpty( this.contextMarker );
  }
  
  /**
   * Surrounding whitespace, including the line terminator, is ignored when comparing.
   */
  private boolean isContextMarker( String line )
  {
    return StringUtils.equals( this.contextMarker, line.trim() );
  }
  
  private static final Log LOG = LogFactory
      .getLog( DiffParserGnu.class );
}
