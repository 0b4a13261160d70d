/*
 * Sets up the Perl file type: its extensions and its patterns for comments, strings, numbers,
 * sigiled variables and keywords.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypePerl extends FileTypeBase
{
	public FileTypePerl()
	{
		title = "Perl";
		description = "Perl script or module";

		extensions.add( ".pl" );
		extensions.add( ".pm" );
		extensions.add( ".cgi" );

		// A POD block, from a line starting with "=" and a word to a line starting with "=cut",
		// plus the rest of that line.
		commentPatterns.add( Pattern.compile( "^=\\w+.*?^=cut.*", Pattern.DOTALL | Pattern.MULTILINE ));
		// A "#" after "$" or "\" does not start a comment, so "$#list" and "\#" stay code. The
		// comment ends at the line end, since "." skips newlines.
		commentPatterns.add( Pattern.compile( "(?<![$\\\\])#.*" ));

		stringPatterns.add( PATTERN_CSTYLE_STRING_DOUBLE_QUOTES_MULTILINED );
		stringPatterns.add( PATTERN_CSTYLE_STRING_SINGLE_QUOTES_MULTILINED );

		// A digit at a word start, then word characters and dots, so "3.14", "0x1F" and "1_000"
		// are each one constant.
		constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ));

		// Variables with their "$", "@" or "%" sigil go into the function patterns.
		functionPatterns.add( Pattern.compile( "[$@%]\\w+" ));

		keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( keywordList ), true ));
	}

	private static String[] keywordList =
		{
			"if", "elsif", "else", "unless", "while", "until", "for", "foreach", "do", "last", "next", "redo",
			"return", "sub", "my", "our", "local", "use", "no", "package", "require",
			"and", "or", "not", "xor", "eq", "ne", "lt", "gt", "le", "ge", "cmp"
		};
}
