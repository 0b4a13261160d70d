/*
 * Builds an in-memory .xls workbook: writeHeader adds the column titles and each visit adds one
 * row. Nothing reaches the stream until writeFooter writes the whole workbook. So writeHeader
 * should come before any visit, and writeFooter once after the last visit.
 */
package com.welvitro.linecount;

import java.io.IOException;
import java.io.PrintStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Exports line count data as an Excel workbook (.xls), with the columns of the CSV report.
 */
public final class ReportWriterExcel extends AbstractReportWriter
{
    private static final String[] COLUMNS = { "Path", "Type", "LOC", "sLOC", "sLOC-only", "cLOC", "cLOC-only", "wLOC", "Statements" };
    /**
     * Maps the columns from LOC onward to metric indexes. For example, column 2 (LOC) takes metric
     * 0, column 3 (sLOC) takes 5, and column 7 (wLOC) takes 1.
     */
    private static final int[] METRICS_BY_COLUMN = { 0, 5, 4, 3, 2, 1, 6 };

    private final HSSFWorkbook workbook = new HSSFWorkbook();
    private final Sheet sheet = workbook.createSheet( "Line counts" );

    public ReportWriterExcel( PrintStream writer )
    {
        super( writer );
    }

    public void writeHeader()
    {
        Row row = sheet.createRow( 0 );
        for( int k = 0; k < COLUMNS.length; k++ )
            row.createCell( k ).setCellValue( COLUMNS[k] );
    }

    public void visit( LineCountResult entry )
    {
        // Unknown-type files carry null metrics and type, so they get no row.
        if( entry.path == null || entry.metrics == null )
            return;

        // Each row goes right after the last existing one, so rows keep the visit order below the
        // header.
        Row row = sheet.createRow( sheet.getLastRowNum() + 1 );
        row.createCell( 0 ).setCellValue( entry.path );
        row.createCell( 1 ).setCellValue( entry.fileType.getTitle() );
        for( int k = 0; k < METRICS_BY_COLUMN.length; k++ )
            row.createCell( k + 2 ).setCellValue( entry.metrics[METRICS_BY_COLUMN[k]] );
    }

    public void writeFooter() throws IOException
    {
        // The whole workbook is serialized at this point; rows added after this call are not
        // written.
        workbook.write( writer );
        writer.flush();
    }
}
