/*
 * Defines JSP as a nested file type, with HTML outside and Java inside each server code block.
 */
package com.welvitro.filetypes;

import java.util.regex.Pattern;

public class FileTypeJsp extends FileTypeNested
{
	public FileTypeJsp()
	{
		super( new FileTypeHtml(), new FileTypeJava() );

		title = "JSP";
		description = "Java Server Pages";

		extensions.clear();
		extensions.add( ".jsp" );
		extensions.add( ".jspf" );

		innerPatterns.add( SERVER_CODE_PATTERN );
	}

	/**
	 * Lazy and DOTALL, so each match runs from one "<%" to the nearest "%>", even across lines,
	 * and two blocks never merge into one.
	 */
	static final Pattern SERVER_CODE_PATTERN = Pattern.compile( "<%.*?%>", Pattern.DOTALL );
}
