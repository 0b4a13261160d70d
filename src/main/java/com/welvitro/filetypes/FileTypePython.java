/*
 * Sets up the Python file type: its extensions and its patterns for comments, strings, literals
 * and keywords.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypePython extends FileTypeBase
{
	public FileTypePython()
	{
		title = "Python";
		description = "Python source code";

		extensions.add( ".py" );
		extensions.add( ".pyw" );

		commentPatterns.add( Pattern.compile( "#.*" ));

		// Triple-quoted strings are lazy and DOTALL, so a docstring spanning many lines is one
		// match that ends at the first closing triple quote.
		stringPatterns.add( Pattern.compile( "\"\"\".*?\"\"\"|'''.*?'''", Pattern.DOTALL ));
		stringPatterns.add( PATTERN_CSTYLE_STRING_DOUBLE_QUOTES );
		stringPatterns.add( PATTERN_CSTYLE_STRING_SINGLE_QUOTES );

		constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ));
		// The word boundaries keep names such as "Nonetheless" or "TrueValue" from matching.
		constantPatterns.add( Pattern.compile( "\\b(?:True|False|None)\\b" ));

		// The flag is true here, while SQL passes false for its case-insensitive keywords.
		keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( keywordList ), true ));
	}

	private static String[] keywordList =
		{
			"and", "as", "assert", "async", "await", "break", "class", "continue", "def", "del", "elif", "else",
			"except", "finally", "for", "from", "global", "if", "import", "in", "is", "lambda", "nonlocal",
			"not", "or", "pass", "raise", "return", "try", "while", "with", "yield"
		};
}
