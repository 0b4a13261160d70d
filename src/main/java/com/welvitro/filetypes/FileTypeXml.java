/*
 * Defines the XML file type as an SGML type with its own title, description and extensions.
 */
package com.welvitro.filetypes;

import java.util.Arrays;

public class FileTypeXml extends FileTypeSgml
{
	public FileTypeXml()
	{
		title = "XML";
		description = "Any XML-based format";

		// The FileTypeSgml constructor has already run, so its extensions are replaced by
		// extensionList.
		extensions.clear();
		extensions.addAll( Arrays.asList( extensionList ) );
	}

	private static String[] extensionList = new String[] {
		".xml", ".xsl", ".xlt", ".xhtml", ".config", ".resources", ".csproj", ".vsproj", ".aspx", ".resx",
		".classpath", ".project"
	};
}
