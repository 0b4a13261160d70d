/*
 * ASP.NET file type: HTML markup with nested C# code and server-code blocks, matched by four
 * extensions.
 */
package com.welvitro.filetypes;

public class FileTypeAspx extends FileTypeNested
{
	public FileTypeAspx()
	{
		super( new FileTypeHtml(), new FileTypeCs() );

		title = "ASP.NET";
		description = "ASP.NET page or control";

		extensions.clear();
		extensions.add( ".aspx" );
		extensions.add( ".ascx" );
		extensions.add( ".asmx" );
		extensions.add( ".master" );

		innerPatterns.add( FileTypeJsp.SERVER_CODE_PATTERN );
	}
}
