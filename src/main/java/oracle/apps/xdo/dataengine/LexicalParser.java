package oracle.apps.xdo.dataengine;

import oracle.xdo.common.log.Logger;

import org.w3c.dom.Element;

/**
 * Reads the lexical definitions of a data template. Lexicals are flexfield expressions that
 * the application server's flexfield API builds; no such API is at hand here, so every
 * definition is reported and left out (the parser then skips it).
 */
public class LexicalParser
{
    public FlexField getFlexField(Element lexical)
    {
        Logger.log("Lexical '" + lexical.getAttribute("name") + "' (" + lexical.getTagName() +
                   ") needs the flexfield API, which is not available", 5);
        // Nothing is thrown; callers must take null to mean no definition.
        return null;
    }
}
