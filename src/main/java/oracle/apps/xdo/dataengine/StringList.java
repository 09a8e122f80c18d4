package oracle.apps.xdo.dataengine;

import java.util.ArrayList;

/**
 * A list of output nodes, each kept as start tag, value and end tag.
 */
public class StringList extends ArrayList
{
    public void add(String startTag, String value, String endTag)
    {
        // The value is escaped and the tags are not; a null value gives an empty node.
        add(startTag + DEUtil.escapeText(value) + endTag);
    }
}
