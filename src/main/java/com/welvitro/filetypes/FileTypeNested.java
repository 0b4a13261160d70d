package com.welvitro.filetypes;

/**
 * A file type whose content is in the outer type, with parts (matched by the inner patterns) in the inner type.
 */
public class FileTypeNested extends FileTypeBase
{
    public FileTypeNested( FileTypeBase outer, FileTypeBase inner )
    {
        add( outer );
        // Parts matched by inner patterns are parsed again with this type in
        // FileTypeUtils.parseContent.
        this.inner = inner;
    }

    public final FileTypeBase getInnerType()
    {
        return inner;
    }

    private final FileTypeBase inner;
}
