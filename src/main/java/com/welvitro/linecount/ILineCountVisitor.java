package com.welvitro.linecount;

/**
 * Receives the line count result of each file scanned.
 */
public interface ILineCountVisitor
{
    /**
     * Called once per file, in scan order; metrics are null for an unknown type.
     */
    void visit( LineCountResult result );
}
