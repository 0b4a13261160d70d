/*
 * Describes Java sources: the .java extension, numeric and true/false/null constants, and a
 * keyword list of reserved words plus common type names. All are appended to the lists inherited
 * through FileTypeBaseC. FileTypeGosu builds on this constructor.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeJava extends FileTypeBaseC
{
		public FileTypeJava()
      {
			title = "Java";
			description = "Java source code";

			extensions.add( ".java" );

			// Matches from a digit at a word boundary through following word characters and dots,
			// so 100L and 1.5e3 match whole.
			constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ));
			constantPatterns.add( Pattern.compile( "\\b(?:true|false|null)\\b" ));

			keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( keywordList ), true ));
      }

	/**
	 * Holds reserved words together with the type names String, Object and Class.
	 */
	private static String[] keywordList =
		{
			"if",
			"else",
			"while",
			"do",
			"for",
			"switch",
			"case",
			"default",
			"break",
			"continue",
			"return",
			"static",
			"extern",
			"throw",
			"try",
			"catch",
			"finally",
			"void",
			"short",
			"byte",
			"int",
			"long",
			"char",
			"float",
			"double",
			"boolean",
			"String",
			"Object",
			"this",
			"super", 
			"Class",
			"instanceof",
			"new",
			"class",
			"interface",
			"abstract",
			"virtual",
			"implements",
			"extends",
			"throws",
			"public",
			"private",
			"protected",
			"package",
			"final",
			"import",
			"synchronized",
			"volatile",
			"transient",
			"native",
			"enum",
			"strictfp",
			"assert",
			"const",
			"goto",
		};
}
