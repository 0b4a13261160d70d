/*
 * Builds an XML metrics report: writeHeader opens the root element, each visit call writes one
 * self-closing file-metrics element, and writeFooter closes the root, so calls must come in that
 * order for well-formed output.
 */
package com.welvitro.linecount;

import java.io.PrintStream;

import org.apache.commons.lang.StringEscapeUtils;

public final class ReportWriterXml extends AbstractReportWriter
{
	public ReportWriterXml(PrintStream writer)
	{
		super(writer);
	}

	@Override
	public void writeHeader() {
		writer.println("<?xml version=\"1.0\"?>");
		writer.println("<metrics>");
	}

	@Override
	public void writeFooter() {
		writer.println("</metrics>");
	}

	public void visit(LineCountResult fileResult)
	{
		// Results without a path or metrics array are skipped and leave no element.
		if (fileResult.path == null || fileResult.metrics == null)
			return;

		writer.print("\t<file-metrics");
		printAttribute("path", fileResult.path);
		printAttribute("type", fileResult.fileType.getTitle());
		// Each attribute reads a fixed slot, so metrics needs at least seven entries; slot order
		// differs from attribute order, e.g. slot 5 feeds sloc.
		printAttribute("loc", fileResult.metrics[0]);
		printAttribute("sloc", fileResult.metrics[5]);
		printAttribute("sloc-only", fileResult.metrics[4]);
		printAttribute("cloc", fileResult.metrics[3]);
		printAttribute("cloc-only", fileResult.metrics[2]);
		printAttribute("wloc", fileResult.metrics[1]);
		printAttribute("statements", fileResult.metrics[6]);
		
		writer.println(" />");
	}

	private void printAttribute(String name, String value)
	{
		// Escaping keeps quotes or ampersands in a value from breaking the attribute.
		writer.print(" " + name + "=\"" + StringEscapeUtils.escapeXml(value) + "\"");
	}

	private void printAttribute(String name, int value)
	{
		// Numbers are turned into text and go through the same escaping path.
		printAttribute(name, String.valueOf(value));
	}
}
