/*
 * Presents an already decoded String as an IContentSource, with the file type, text and charset
 * fixed at construction. The charset is only reported back; it is never used to decode anything.
 * The length is counted in chars rather than bytes, and the MD5 is recomputed from the string on
 * every call through Hashing.getMD5Ascii.
 */
package com.welvitro.filetypes.coloring;

import com.welvitro.filetypes.FileTypeBase;
import com.welvitro.util.Hashing;

import java.nio.charset.Charset;

/**
 * Wrapper of a String for IContentSource
 */
public final class ContentSourceString implements IContentSource
{
    private final FileTypeBase fileType;
    private final String content;
    /**
     * This field is assigned only in the constructor.
     */
    private Charset charset;

    public ContentSourceString( FileTypeBase fileType, String content, Charset charset )
    {
        this.fileType = fileType;
        this.content = content;
        this.charset = charset;
    }

    /* (non-Javadoc)
     * @see com.welvitro.filetypes.coloring.IContentSource#getContent()
     */
    @Override
    public String getContent()
    {
        // This returns the stored string itself, so every caller sees the same instance.
        return content;
    }

    /* (non-Javadoc)
     * @see com.welvitro.filetypes.coloring.IContentSource#getContent(int, int)
     */
    @Override
    public String getContent( int start, int stop )
    {
        // inconsistent with ContentSourceByteArray.getContent( int, int )
        return content.substring( start, stop + 1 );
    }

    /* (non-Javadoc)
     * @see com.welvitro.filetypes.coloring.IContentSource#getContentLength()
     */
    @Override
    public long getContentLength()
    {
        // This counts UTF-16 chars, so the same text can report a different length here than from
        // a byte-array source, and the coloring cache weighs entries by this value.
        return content.length();
    }

    /* (non-Javadoc)
     * @see com.welvitro.filetypes.coloring.IContentSource#getContentMd5()
     */
    @Override
    public String getContentMd5()
    {
        // Nothing is cached here, so each call hashes the whole string again.
        return Hashing.getMD5Ascii( content );
    }

    /* (non-Javadoc)
     * @see com.welvitro.filetypes.coloring.IContentSource#getFileType()
     */
    @Override
    public FileTypeBase getFileType()
    {
        return fileType;
    }

    /* (non-Javadoc)
     * @see com.welvitro.filetypes.coloring.IContentSource#getCharset()
     */
    @Override
    public Charset getCharset()
    {
        return charset;
    }
}
