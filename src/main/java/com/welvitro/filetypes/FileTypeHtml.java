/*
 * Sets up the HTML file type: it keeps all the SGML patterns but swaps in HTML extensions.
 */
package com.welvitro.filetypes;

public class FileTypeHtml extends FileTypeSgml
{
	public FileTypeHtml()
	{
		title = "HTML";
		description = "HTML page";

		extensions.clear();
		extensions.add( ".html" );
		extensions.add( ".htm" );
		extensions.add( ".shtml" );
	}
}
