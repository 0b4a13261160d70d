/*
 * Describes Objective-C and Objective-C++ method files by reusing FileTypeCpp's constants and
 * keywords. On top of these it adds nil/YES/NO-style constants and Objective-C keywords, among
 * them the @-prefixed directives.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeObjectiveC extends FileTypeBaseC
{
	public FileTypeObjectiveC()
	{
		title = "Objective-C";
		description = "Objective-C or Objective-C++ method file";

		extensions.add( ".m" );
		extensions.add( ".mm" );

		// Shares the same Pattern objects as FileTypeCpp rather than compiling new ones.
		constantPatterns.addAll( Arrays.asList( FileTypeCpp.CONSTANT_PATTERN_LIST ));
		// Whole-word match of the Objective-C null and boolean literals in their common spellings.
		constantPatterns.add( Pattern.compile( "\\b(?:nil|Nil|NIL|NO|YES)\\b" ));

		keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( FileTypeCpp.KEYWORD_LIST ), true ));
		// Compiled and appended after the C++ keywords, so both sets apply to .m and .mm files.
		keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList(KEYWORD_LIST), true ));
	}

	private static final String[] KEYWORD_LIST =  new String[]
	{
	   "BOOL",
	   "SEL",
	   "bycopy",
	   "byref",
	   "id",
	   "in",
	   "inout",
	   "nil",
	   "oneway",
	   "out",
	   "release",
	   "retain",
	   "self",
	   "super",
	   "__strong",
	   "__weak",
	   "@catch",
	   "@class",
	   "@defs",
	   "@dynamic",
	   "@encode",
	   "@end",
	   "@finally",
	   "@implementation",
	   "@interface",
	   "@private",
	   "@property",
	   "@protected",
	   "@protocol",
	   "@public",
	   "@selector",
	   "@synthesize",
	   "@throw",
	   "@try",
	};
}
