/*
 * Sets up the Tcl file type: its extensions and its patterns for comments, strings, numbers,
 * variable substitutions and command keywords.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeTcl extends FileTypeBase
{
	public FileTypeTcl()
	{
		title = "Tcl";
		description = "Tcl script";

		extensions.add( ".tcl" );
		extensions.add( ".tk" );

		// A "#" is a comment only where a command starts, after a line start or ";" and optional
		// blanks. So "puts a#b" stays code, while "set x 1; # note" gives a comment.
		commentPatterns.add( Pattern.compile( "(?<=^|;)\\s*#.*", Pattern.MULTILINE ));

		// Only double-quoted strings are marked; braced words are not.
		stringPatterns.add( PATTERN_CSTYLE_STRING_DOUBLE_QUOTES );

		constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ));

		// Variable substitutions such as "$name" go into the function patterns.
		functionPatterns.add( Pattern.compile( "\\$\\w+" ));

		keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( keywordList ), true ));
	}

	// Tcl has no reserved words: these are its control and definition commands
	private static String[] keywordList =
		{
			"if",
			"then",
			"elseif",
			"else",
			"while",
			"for",
			"foreach",
			"switch",
			"break",
			"continue",
			"return",
			"proc",
			"set",
			"global",
			"variable",
			"namespace",
			"package",
			"catch",
			"error"
		};
}
