/*
 * Sets up the SGML file type, whose patterns HTML inherits: comments, quoted values, entities and
 * tag names.
 */
package com.welvitro.filetypes;

import java.util.regex.Pattern;

public class FileTypeSgml extends FileTypeBase
{
	public FileTypeSgml()
	{
		title = "SGML";
		description = "SGML markup";

		extensions.add( ".sgml" );
		extensions.add( ".sgm" );

		commentPatterns.add( Pattern.compile( "<!--.*?-->", Pattern.DOTALL ));

		// A double-quoted value with no escapes. "[^\"]" also matches newlines, so a value can
		// span lines.
		stringPatterns.add( Pattern.compile( "\"[^\"]*\"" ));

		// Named or numeric entity references such as "&amp;" or "&#160;".
		constantPatterns.add( Pattern.compile( "&#?\\w+;" ));

		// the element name of a start or end tag
		keywordPatterns.add( Pattern.compile( "</?([\\w:.-]+)" ));
	}
}
