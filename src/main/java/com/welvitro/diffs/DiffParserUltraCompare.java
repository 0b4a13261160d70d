/*
 * Parses UltraCompare-style report text into DiffChunk objects. Each read() call walks the lines,
 * takes file paths from "[n] path" lines and resets per-file state at "Comparing:" lines. It
 * gathers numbered content lines into prevLines and nextLines until a separator line ends a
 * started chunk or the input runs out. The chunk's right-side start is the left line number plus
 * nextLineNumberOffset, which accumulates the net lines added by earlier chunks of the same
 * comparison, while command and oneCommand record whether the chunk held a single kind of line.
 */
package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;
import com.welvitro.util.NumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class DiffParserUltraCompare extends AbstractDiffParser implements IMultiFileDiffChunkReader
{
   /**
    * acceptsContinuationLines is passed straight to the base parser.
    */
   public DiffParserUltraCompare( ITypedInputStream<String> reader, boolean acceptsContinuationLines )
   {
      super( reader, null, null, acceptsContinuationLines );
   }

   @Override
   public String getFormatName()
   {
      return "UltraCompare-style";
   }

   @Override
   public DiffChunk read() throws IOException, DiffParsingException
   {
      // The matchers are created once per call and reset for each line.
      Matcher matcherLineContent = LINE_CONTENT_PATTERN.matcher( "" );
      Matcher matcherSecondLineContent = SECOND_LINE_CONTENT_PATTERN.matcher( "" );
      Matcher matcherFileToCompare = FILE_TO_COMPARE_PATTERN.matcher( "" );
      Matcher matcherNoLineInsertionContent = NO_LINE_INSERTION_CONTENT_PATTERN.matcher( "" );

      DiffChunk.Factory chunkFactory = new DiffChunk.Factory();

      // cNextLine stays 0 until the first content line of a chunk, and a 0 at the end means no
      // chunk was found.
      int cNextLine = 0;
      int cPrevLine = 0;

      String line;
      while( ( line = reader.read() ) != null )
      {
         String lineTrimmed = line.trim();
         if( lineTrimmed.length() == 0 || lineTrimmed.startsWith( "Page:" ) )
         {
            continue;
         }

         // A separator before any content only clears leftovers; after content it ends the chunk,
         // and the separator line is consumed.
         if( line.startsWith( "=======" ) || line.startsWith( "———" ) || line.startsWith( "------" ) )
         {
            if( cNextLine > 0 )
            {
               // a separator ends the current chunk
               break;
            }

            resetChunkVariables();
            continue;
         }
         else if( line.startsWith( "Comparing:" ) )
         {
            // A new comparison starts: paths are re-read from the following "[n]" lines and the
            // offset between the sides restarts at zero.
            prevFilePath = null;
            nextFilePath = null;

            prevLineNumber = 0;
            nextLineNumberOffset = 0;

            resetChunkVariables();

            continue;
         }

         matcherLineContent.reset( line );
         if( matcherLineContent.matches() )
         {
            prevLineNumber = NumberUtils.parseInteger( matcherLineContent.group( 1 ), 0 );
            if( prevLineNumber <= 0 )
            {
               throw new DiffParsingException( "Invalid line number for UltraCompare diff: " + line );
            }
            if( command == COMMAND_NONE )
            {
               cPrevLine = prevLineNumber;
               cNextLine = prevLineNumber + nextLineNumberOffset;
            }

            // The two-character field is trimmed, so "  " becomes empty (copy) and "* " becomes
            // "*" (modification).
            String textCommand = matcherLineContent.group( 2 ).trim();
            if( textCommand.length() == 0 )
            {
               setCommand( COMMAND_COPY );
            }
            else if( "*".equals( textCommand ) )
            {
               setCommand( COMMAND_MODIFICATION );
            }
            else if( "!>".equals( textCommand ) )
            {
               setCommand( COMMAND_INSERT );
            }
            else if( "<!".equals( textCommand ) )
            {
               setCommand( COMMAND_DELETE );
            }
            else
            {
               throw new DiffParsingException( "Invalid command for UltraCompare diff: [" + textCommand + "] in: " + line );
            }

            String text = matcherLineContent.group( 3 );

            // Copy lines go to both sides, deletions and modifications to the left and insertions
            // to the right; a modification's right side comes from the following line.
            if( command == COMMAND_DELETE || command == COMMAND_COPY || command == COMMAND_MODIFICATION )
               prevLines.add( text );

            if( command == COMMAND_INSERT || command == COMMAND_COPY )
               nextLines.add( text );

            if( command == COMMAND_MODIFICATION )
            {
               // The right half of a modification is the next line, indented and starting with "*
               // " and a tab.
               line = reader.read();
               if( line == null )
               {
                  throw new DiffParsingException( "Unexpected end of line reading modification in UltraCompare diff" );
               }

               matcherSecondLineContent.reset( line );
               if( !matcherSecondLineContent.matches() )
               {
                  throw new DiffParsingException( "Expected second modification line in UltraCompare diff but found: " + line );
               }

               nextLines.add( matcherSecondLineContent.group( 1 ) );
            }
         }
         else
         {
            matcherFileToCompare.reset( line );
            if( matcherFileToCompare.matches() )
            {
               // The first "[n] path" line after a reset names the left file; every later one sets
               // the right file, overwriting any earlier right path.
               if( prevFilePath == null )
               {
                  prevFilePath = matcherFileToCompare.group( 1 ).trim();
               }
               else
               {
                  nextFilePath = matcherFileToCompare.group( 1 ).trim();
               }
            }
            else
            {
               matcherNoLineInsertionContent.reset( line );
               if( matcherNoLineInsertionContent.matches() )
               {
                  if( cNextLine <= 0 )
                  {
                     cPrevLine = prevLineNumber + 1;
                     cNextLine = prevLineNumber + nextLineNumberOffset + 1;
                  }

                  nextLines.add( matcherNoLineInsertionContent.group( 1 ) );
                  setCommand( COMMAND_INSERT );
               }
               else
               {
                  // Any other line stops parsing with an exception.
                  throw new DiffParsingException( "Invalid UltraCompare diff line: " + line );
               }
            }
         }
      }

      // Null when no content line was seen in this call, including at the end of input.
      if( cNextLine == 0 )
      {
         return null;
      }

      String[] cNextLines = nextLines.toArray( new String[nextLines.size()] );
      chunkFactory.setNextLineNumber( cNextLine )
            .setPrevLineNumber( cPrevLine )
            .setNextFileName( nextFilePath )
            .setPrevFileName( prevFilePath )
            .setNextLineCount( nextLines.size() )
            .setPrevLineCount( prevLines.size() )
            .setNextLines( cNextLines );

      // For a chunk made only of copy lines, both sides share the right-side array.
      if( command == COMMAND_COPY && oneCommand )
      {
         chunkFactory.setPrevLines( cNextLines );
      }
      else
      {
         chunkFactory.setPrevLines( prevLines.toArray( new String[prevLines.size()] ) );
      }

      // Adds the chunk's net line change, e.g. 3 inserted and 1 deleted lines raise the offset by
      // 2 for later chunks of the same comparison.
      nextLineNumberOffset += nextLines.size() - prevLines.size();

      resetChunkVariables();

      return chunkFactory.build();
   }

   /**
    * Skips two preamble lines and returns the path captured after the "[n]" prefix of the third
    * line.
    */
   protected String parseFileSeparator( BufferedTypedInputStream<String> lineReader ) throws IOException
   {
      // skip 2 lines of preamble
      lineReader.read();
      lineReader.read();

      Matcher matcher = FILE_TO_COMPARE_PATTERN.matcher( lineReader.read() );
      matcher.matches();

      return matcher.group( 1 );
   }

   @Override
   public boolean isMyFormat( BufferedTypedInputStream<String> reader ) throws IOException
   {
      String peek;
      int peekLevel = 1;
      int numFileCompares = 0;

      while( (peek=reader.peek( peekLevel )) != null )
      {
         peekLevel++;

         if( StringUtils.isBlank( peek ) || peek.startsWith( "Comparing:" ) )
         {
            continue;
         }

         if( FILE_TO_COMPARE_PATTERN.matcher( peek ).matches() )
         {
            numFileCompares++;
            if( numFileCompares >= 2 )
            {
               return true;
            }
            continue;
         }

         return false;
      }

      return false;
   }

   /**
    * oneCommand turns false as soon as a chunk sees a second, different command and stays false
    * until the chunk is reset.
    */
   private void setCommand( int newCommand )
   {
      if( command != COMMAND_NONE && newCommand != command )
      {
         oneCommand = false;
      }

      command = newCommand;
   }

   /**
    * Clears only per-chunk state; file paths, the last line number and the offset survive.
    */
   private void resetChunkVariables()
   {
      command = COMMAND_NONE;
      oneCommand = true;
      prevLines.clear();
      nextLines.clear();
   }

   private String prevFilePath = null;
   private String nextFilePath = null;
   /**
    * prevLineNumber is the last numbered left line, and nextLineNumberOffset is the running
    * difference between right and left numbering within the current comparison.
    */
   private int prevLineNumber = 0;
   private int nextLineNumberOffset = 0;
   private final ArrayList<String> prevLines = new ArrayList<String>( 500 );
   private final ArrayList<String> nextLines = new ArrayList<String>( 500 );

   private static final int COMMAND_NONE = -1;
   private static final int COMMAND_COPY = 0;
   private static final int COMMAND_INSERT = 1;
   private static final int COMMAND_DELETE = 2;
   private static final int COMMAND_MODIFICATION = 3;

   private int command = COMMAND_NONE;
   private boolean oneCommand = true;

   /**
    * DOTALL lets the captured path include a trailing line ending.
    */
   private static final Pattern FILE_TO_COMPARE_PATTERN  = Pattern.compile( "\\[\\s*\\d+\\s*\\]\\s*(.*)", Pattern.DOTALL );
   /**
    * Digits, a tab, a two-character command ("  ", "* ", "!>" or "<!"), a tab, then the text,
    * which under DOTALL may include the line ending.
    */
   private static final Pattern LINE_CONTENT_PATTERN = Pattern.compile( "(\\d+)\t(  |\\* |\\!\\>|\\<\\!)\t(.*)", Pattern.DOTALL );
   private static final Pattern NO_LINE_INSERTION_CONTENT_PATTERN = Pattern.compile( "\\s*\t\\!\\>\t(.*)", Pattern.DOTALL );
   private static final Pattern SECOND_LINE_CONTENT_PATTERN = Pattern.compile( "\\s+\\* \t(.*)", Pattern.DOTALL );
}
