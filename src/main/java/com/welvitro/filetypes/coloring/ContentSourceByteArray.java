/*
 * Wraps a byte array as an IContentSource whose text and MD5 are computed on first request and
 * then kept in fields, so later calls reuse them. Text is decoded with the given charset, or by
 * MultiEncodingReader when the charset is null. The MD5 is taken over the raw bytes rather than
 * the decoded text. A null array acts as empty content: its length is 0, its text is empty and its
 * hash is an empty string.
 */
package com.welvitro.filetypes.coloring;

import com.welvitro.filetypes.FileTypeBase;
import com.welvitro.io.MultiEncodingReader;
import com.welvitro.util.Hashing;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Represents an immutable text data object loaded from a database, file, or whatever.
 */
public class ContentSourceByteArray implements IContentSource
{
    /**
     * The constructor stores the caller's array reference as is, without copying it.
     */
    private byte[] data;
    private FileTypeBase fileType;
    private Charset charset;
    /**
     * content and md5 start null and are filled by getContent and getContentMd5 on first use.
     */
    private String content;
    private String md5;

    public ContentSourceByteArray( byte[] data, FileTypeBase fileType, Charset charset )
    {
        this.data = data;
        this.fileType = fileType;
        this.charset = charset;
    }

    /* (non-Javadoc)
     * @see com.welvitro.filetypes.coloring.IContentSource#getContentMd5()
     */
    @Override
    public String getContentMd5()
    {
        // The hash is computed once from the bytes, so two sources whose bytes differ only in
        // encoding get different hashes even if they decode to the same text.
        if( md5 == null )
        {
            md5 = data == null ? "" : Hashing.getMD5( data );
        }
        return md5;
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
     * @see com.welvitro.filetypes.coloring.IContentSource#getContentLength()
     */
    @Override
    public long getContentLength()
    {
        return data == null ? 0 : data.length;
    }

    /* (non-Javadoc)
     * @see com.welvitro.filetypes.coloring.IContentSource#getContent()
     */
    @Override
    public String getContent()
    {
        // The decoded text is cached here, so innerGetContent runs at most once per instance
        // unless it returns null.
        if( content == null )
            content = innerGetContent();

        return content;
    }

    /**
     * This method is protected so a subclass can change how the bytes are decoded, and getContent
     * caches whatever it returns.
     */
    protected String innerGetContent()
    {
        if( data == null )
            return "";

        // With no charset given, MultiEncodingReader chooses how the bytes are turned into text.
        if( charset == null )
            return MultiEncodingReader.convertToString( data );
        else
            return charset.decode( ByteBuffer.wrap( data ) ).toString();
    }

    /* (non-Javadoc)
     * @see com.welvitro.filetypes.coloring.IContentSource#getCharset()
     */
    @Override
    public Charset getCharset()
    {
        return charset;
    }

    /* (non-Javadoc)
     * @see com.welvitro.filetypes.coloring.IContentSource#getContent(int, int)
     */
    @Override
    public String getContent( int start, int stop )
    {
        // The stop index is exclusive, as in String.substring: for the text "abcdef",
        // getContent(1, 3) returns "bc".
        return getContent().substring( start, stop );
    }
}
