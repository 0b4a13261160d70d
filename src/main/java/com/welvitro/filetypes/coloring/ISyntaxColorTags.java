package com.welvitro.filetypes.coloring;

import com.welvitro.filetypes.ParsePoint;

/**
 * The markup put around content of each syntax nature.
 */
public interface ISyntaxColorTags
{
    /**
     * OTHER maps to an empty pair in HTML_TAGS, leaving plain text unwrapped.
     */
    String getStartTag( ParsePoint.Nature nature );

    String getStopTag( ParsePoint.Nature nature );
}
