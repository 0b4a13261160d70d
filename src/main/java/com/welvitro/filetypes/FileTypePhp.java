/*
 * Describes PHP files as nested content. An HTML type and a PHP inner type go to the superclass
 * constructor, and innerPatterns mark where PHP regions begin and end. The inner type sets its own
 * constants, multi-line strings, $-variables, tag markers and keywords.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypePhp extends FileTypeNested
{
	public FileTypePhp()
      {
			// The outer HTML type and inner PHP type go to the FileTypeNested constructor, which
			// must run before any field is set here.
			super( new FileTypeHtml(), new FileTypePhpInner() );
			
			title = "PHP";
			description = "PHP Markup";

			// Drops any extensions set up by the superclass constructor, so only the three PHP
			// extensions remain.
			extensions.clear();
      extensions.add( ".php" );
      extensions.add( ".php3" );
      extensions.add( ".php4" ); 

			// The balanced pattern is listed before the unbalanced one. "<?php echo 1; ?> text"
			// matches the balanced form only up to the first "?>", thanks to the reluctant .*?.
			// "<?= $a" with no closing tag matches only the unbalanced form, which with DOTALL
			// runs to the end of the text.
			innerPatterns.add( PHP_INNER_PATTERN_BALANCED );
      innerPatterns.add( PHP_INNER_PATTERN_UNBALANCED );
      }

	static final Pattern PHP_INNER_PATTERN_BALANCED = 
      Pattern.compile( "<\\?(?:php)?=?(?:.*?)\\?>", Pattern.DOTALL | Pattern.MULTILINE );
    
	static final Pattern PHP_INNER_PATTERN_UNBALANCED = 
      Pattern.compile( "<\\?(?:php)?=?(?:.*)", Pattern.DOTALL | Pattern.MULTILINE );
   
	public static class FileTypePhpInner extends FileTypeBaseC
	{
		public FileTypePhpInner()
		{
			constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ));
			// CASE_INSENSITIVE lets TRUE, True and false all match as constants.
			constantPatterns.add( Pattern.compile( "\\btrue\\b|\\bfalse\\b", Pattern.CASE_INSENSITIVE ));

			// Removes the string patterns inherited through FileTypeBaseC and uses the multi-line
			// variants, so PHP strings may span line breaks.
			stringPatterns.clear();
			stringPatterns.add( PATTERN_CSTYLE_STRING_SINGLE_QUOTES_MULTILINED );
			stringPatterns.add( PATTERN_CSTYLE_STRING_DOUBLE_QUOTES_MULTILINED );
        
			// Variables such as $count are matched as functionPatterns entries.
			functionPatterns.add( Pattern.compile( "\\$\\w+" ));

			// The group captures the tag text without its angle bracket: "?php", "?=" or "?" for
			// openings, and "?" for the closing "?>".
			keywordPatterns.add( Pattern.compile( "<(\\?(?:php)?=?)" ));
			keywordPatterns.add( Pattern.compile(  "(\\?)>"  ));
			keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList(keywordList), true ));
		}

		/**
		 * Mixes language words with built-in function names such as strlen, isset and count.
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
         "foreach",
         "as",
         "global",
         "function",
         "var",
         "defined",
         "include",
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
         "array", 
         "count",
         "print",
         "strlen", 
         "require",
         "require_once", 
         "isset", 
         "const"
			};
	}
}
