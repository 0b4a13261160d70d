/*
 * Describes JavaScript sources with .js and .es extensions, numeric and true/false/null constants,
 * and a keyword list. All are appended to the lists inherited through FileTypeBaseC.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeJavaScript extends FileTypeBaseC
{
		public FileTypeJavaScript()
      {
      title = "JavaScript";
			description = "JavaScript source code";
      
      extensions.add( ".js" );
      extensions.add( ".es" );
      
			constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ));
			// Whole words only: the boundaries keep "nullable" or "trueValue" from matching.
			constantPatterns.add( Pattern.compile( "\\b(?:true|false|null)\\b" ));

			keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( keywordList ), true ));
      }

	/**
	 * Mixes JavaScript words such as function, var and typeof with Java-style type names and
	 * modifiers.
	 */
	private static String[] keywordList =
		{
			"if",
			"else",
			"while",
			"do",
			"for",
			"goto",
			"switch",
			"case",
			"default",
			"break",
			"continue",
			"return",
			"static",
	    "function",
	    "var",
	    "defined",
			"throw",
			"try",
			"catch",
			"finally",
			"void",
			"int",
			"char",
			"float",
			"double",
			"boolean",
			"String",
			"Object",
			"this",
			"super", 
	    "new",
	    "typeof",
			"class",
			"interface",
			"abstract",
			"virtual",
	    "implements",
	    "extends",
			"public",
			"private",
			"protected",
			"package",
	    "final",
	    "import",
		};
}
