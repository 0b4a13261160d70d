/*
 * CSS file type: block comments, quoted strings, hex colors and numbers with units as constants,
 * and the at-rules plus "!important" as keywords.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeCss extends FileTypeBase
{
	public FileTypeCss()
	{
		title = "CSS";
		description = "Cascading Style Sheet";

		extensions.add( ".css" );

		commentPatterns.add( Pattern.compile( "/\\*.*?\\*/", Pattern.DOTALL ));

		stringPatterns.add( PATTERN_CSTYLE_STRING_DOUBLE_QUOTES );
		stringPatterns.add( PATTERN_CSTYLE_STRING_SINGLE_QUOTES );

		constantPatterns.add( Pattern.compile( "#[0-9a-fA-F]{3,6}\\b" ));
		// The lookbehind skips digits inside names such as "h1" or "col-2", while "12px" and "50%"
		// match whole.
		constantPatterns.add( Pattern.compile( "(?<![\\w-])\\d[\\w\\.%]*" ));

		keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( keywordList ), false ));
	}

	private static String[] keywordList =
		{
			"@charset",
			"@font-face",
			"@import",
			"@keyframes",
			"@media",
			"@namespace",
			"@page",
			"@supports",
			"!important"
		};
}
