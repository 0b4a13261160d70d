/*
 * Writes the results as an XML document. writeHeader emits the declaration and an opening metrics
 * element, each result with a path and metrics becomes one self-closing file-metrics element, and
 * writeFooter closes the root. Every attribute value, numbers included, passes through
 * StringEscapeUtils.escapeXml.
 */
package com.welvitro.linecount;

import java.io.PrintStream;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Exports line count data in XML format.
 */
public final class ReportWriterXml extends AbstractReportWriter
{
    public ReportWriterXml( PrintStream writer )
    {
        super( writer );
    }

    public void writeHeader()
    {
        writer.println( "<?xml version=\"1.0\"?>" );
        writer.println( "<metrics>" );
    }

    public void writeFooter()
    {
        writer.println( "</metrics>" );
    }

    public void visit( LineCountResult entry )
    {
        // Skipped results emit nothing, so the document stays well formed as long as writeHeader
        // and writeFooter bracket the visits.
        if( entry.path == null || entry.metrics == null )
            return;

        writer.print( "\t<file-metrics" );

        printAttribute( "path", entry.path );
        printAttribute( "type", entry.fileType.getTitle() );
        // These attributes use the same index-to-name mapping as the CSV writer's columns.
        printAttribute( "loc", entry.metrics[0] );
        printAttribute( "sloc", entry.metrics[5] );
        printAttribute( "sloc-only", entry.metrics[4] );
        printAttribute( "cloc", entry.metrics[3] );
        printAttribute( "cloc-only", entry.metrics[2] );
        printAttribute( "wloc", entry.metrics[1] );
        printAttribute( "statements", entry.metrics[6] );

        writer.println( " />" );
    }

    private void printAttribute( String name, String value )
    {
        // Escaping keeps paths with quotes or angle brackets intact: a path a"b is written as
        // path="a&quot;b".
        writer.print( " " + name + "=\"" + StringEscapeUtils.escapeXml( value ) + "\"" );
    }

    private void printAttribute( String name, int value )
    {
        // Numbers are converted to text and go through the same escaping path as strings.
        printAttribute( name, String.valueOf( value ) );
    }
}
