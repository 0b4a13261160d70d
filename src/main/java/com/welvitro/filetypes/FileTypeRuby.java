/*
 * Sets up the Ruby file type: its extensions and its patterns for comments, strings, literals,
 * variables and keywords.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeRuby extends FileTypeBase
{
	public FileTypeRuby()
	{
		title = "Ruby";
		description = "Ruby source code";

		extensions.add( ".rb" );
		extensions.add( ".rake" );

		// An embedded document, from a line starting with "=begin" to a line starting with "=end",
		// plus the rest of that line.
		commentPatterns.add( Pattern.compile( "^=begin.*?^=end.*", Pattern.DOTALL | Pattern.MULTILINE ));
		// A "#" comment runs to the end of its line, since "." does not match a newline.
		commentPatterns.add( Pattern.compile( "#.*" ));

		stringPatterns.add( PATTERN_CSTYLE_STRING_DOUBLE_QUOTES );
		stringPatterns.add( PATTERN_CSTYLE_STRING_SINGLE_QUOTES );

		constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ));
		constantPatterns.add( Pattern.compile( "\\b(?:true|false|nil)\\b" ));

		// "@{1,2}" takes both "@" of a class variable such as "@@count", as well as instance
		// variables "@name" and globals "$stdout". They go into the function patterns.
		functionPatterns.add( Pattern.compile( "@{1,2}\\w+|\\$\\w+" ));

		keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( keywordList ), true ));
	}

	private static String[] keywordList =
		{
			"BEGIN", "END", "alias", "and", "begin", "break", "case", "class", "def", "defined?", "do", "else",
			"elsif", "end", "ensure", "for", "if", "in", "module", "next", "not", "or", "redo", "rescue", "retry",
			"return", "self", "super", "then", "undef", "unless", "until", "when", "while", "yield"
		};
}
