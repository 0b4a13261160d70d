/*
 * Writes a header row naming the columns, then one CSV row per result that has both a path and
 * metrics. The path and type are wrapped in double quotes, and the seven numbers are written bare.
 */
package com.welvitro.linecount;

import java.io.PrintStream;

/**
 * Exports line count data in CSV format.
 */
public final class ReportWriterCsv extends AbstractReportWriter
{
    public ReportWriterCsv( PrintStream writer )
    {
        super( writer );
    }

    public void writeHeader()
    {
        writer.println( "Path,Type,LOC,sLOC,sLOC-only,cLOC,cLOC-only,wLOC,Statements" );
    }

    public void visit( LineCountResult entry )
    {
        // Results without a path or metrics produce no row at all.
        if( entry.path == null || entry.metrics == null )
            return;

        writer.print( '"' );
        writer.print( entry.path );
        writer.print( "\",\"" );
        writer.print( entry.fileType.getTitle() );
        writer.print( "\"," );

        // The columns take metrics indices 0, 5, 4, 3, 2, 1, 6 in that order, matching the header
        // names. Reordering either side needs the same change in the other and in the XML writer.
        writer.print( entry.metrics[0] );
        writer.print( ',' );
        writer.print( entry.metrics[5] );
        writer.print( ',' );
        writer.print( entry.metrics[4] );
        writer.print( ',' );
        writer.print( entry.metrics[3] );
        writer.print( ',' );
        writer.print( entry.metrics[2] );
        writer.print( ',' );
        writer.print( entry.metrics[1] );
        writer.print( ',' );
        writer.print( entry.metrics[6] );
        writer.println();
    }
}
