package com.welvitro.linecount;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Writes the line count results of the files scanned as a report.
 */
public abstract class AbstractReportWriter implements ILineCountVisitor
{
    protected final PrintStream writer;

    protected AbstractReportWriter( PrintStream writer )
    {
        this.writer = writer;
    }

    /**
     * Both hooks do nothing unless a subclass overrides them.
     */
    public void writeHeader()
    {
    }

    public void writeFooter() throws IOException
    {
    }
}
