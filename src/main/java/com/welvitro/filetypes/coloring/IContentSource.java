package com.welvitro.filetypes.coloring;

import com.welvitro.filetypes.FileTypeBase;

import java.nio.charset.Charset;

/**
 * Text content with its file type and charset.
 */
public interface IContentSource
{
    String getContent();

    String getContent( int start, int stop );

    long getContentLength();

    /**
     * Cache keys combine this with the charset, so it must differ whenever the content does.
     */
    String getContentMd5();

    FileTypeBase getFileType();

    /**
     * @return the charset the content was decoded with, or null when none was given
     */
    Charset getCharset();
}
