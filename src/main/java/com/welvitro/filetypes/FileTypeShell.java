/*
 * Describes shell-like scripts and makefiles. It sets hash comments, single-line quoted strings,
 * numeric and true/false constants, a keyword list of shell commands and control words, and
 * plain-text statement words. It extends FileTypeBase directly, so each list holds only what this
 * constructor adds.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeShell  extends FileTypeBase
{
		public FileTypeShell ()
      {
      title = "Shell Script";
			description = "Shell-like script file";
      
      extensions.add( ".sh" );
      extensions.add( ".ash" );
      extensions.add( ".bash" );
      extensions.add( ".csh" );
      // The only entry without a leading dot: it names the file itself rather than a suffix.
      extensions.add( "makefile" );
      extensions.add( ".mk" );
      
      // Everything from '#' to the end of the line, since the dot does not cross line breaks here.
      commentPatterns.add( Pattern.compile( "#.*" ));
      
		// The single-line variants, so an unclosed quote does not extend past its line.
		stringPatterns.add( FileTypeBase.PATTERN_CSTYLE_STRING_DOUBLE_QUOTES );
		stringPatterns.add( FileTypeBase.PATTERN_CSTYLE_STRING_SINGLE_QUOTES );
				
			constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ));
			constantPatterns.add( Pattern.compile( "\\btrue\\b|\\bfalse\\b" ));
					
			keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( keywordList ), true ));
      
	      // Added as plain strings, not compiled patterns, because statementPatterns is a list of
	      // strings.
	      statementPatterns.add( "if" );
	      statementPatterns.add( "while" );
	      statementPatterns.add( "for" );
	      statementPatterns.add( "break" );
	      statementPatterns.add( "continue" );
      }

	/**
	 * Includes built-in commands such as cd, echo and export alongside control words like elif and
	 * done.
	 */
	private static String[] keywordList  =
		{
          "cd",
          "echo",
          "set",
          "unset",
          "exit",
          "test",
          "sh",
          "shift",
          "export",
          "for",
          "while",
          "do",
          "done",
          "if",
          "elif",
          "endif",
          "function"
			};
}
