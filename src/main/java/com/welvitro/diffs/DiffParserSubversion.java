/*
 * Splits Subversion-style multi-file diffs at "Index:" headers and leaves the chunk parsing to
 * AbstractDiffParserMultifile. isAtFileSeparator() recognizes a header by peeking two lines, and
 * parseFileSeparator() consumes it and returns the file name.
 */
package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class DiffParserSubversion extends AbstractDiffParserMultifile
{

   public DiffParserSubversion( BufferedTypedInputStream<String> lineReader )
      {
         super( lineReader );
      }

      @Override
      public String getFormatName()
      {
         return "Subversion-style";
      }

      @Override
      protected String parseFileSeparator( BufferedTypedInputStream<String> lineReader ) throws IOException
      {
         // substring(7) drops the seven-character "Index: " prefix; the header line must be at the
         // reader's position.
         String filename = StringUtils.strip( lineReader.read().substring( 7 ) );

         // skip the separator line
         lineReader.read();
         // For "Cannot display:" entries, everything up to the next header or the end of input is
         // skipped, and null is returned instead of a name.
         if( StringUtils.startsWith( lineReader.peek(), "Cannot display:" ) )
         {
            while( !isAtFileSeparator( lineReader ) )
            {
               if( lineReader.read() == null )
               {
                  return null;
               }
            }
            return null;
         }

         return filename;
      }

      @Override
      protected boolean isAtFileSeparator( BufferedTypedInputStream<String> lineReader ) throws IOException
      {
         // Only peeks, so the reader does not move; a header is an "Index:" line followed by a
         // line of '=' characters.
         String peek = lineReader.peek();
         if( peek == null )
         {
            return false;
         }

         if( peek.startsWith( "Index:" ) )
         {
            String peek2 = lineReader.peek( 2 );
            if( peek2 != null )
            {
               Matcher matcher = indexLinePattern.matcher( peek2 );
               if( matcher.matches() )
               {
                  return true;
               }
            }
         }

         return false;
      }

      /**
       * Requires the line to start with seven '=' and end with six '=' followed by an optional
       * line ending.
       */
      private static final Pattern indexLinePattern = Pattern.compile( "^=======.*======(?:(?:\n)|(?:\r\n)|(?:\r)|$)" );

}
