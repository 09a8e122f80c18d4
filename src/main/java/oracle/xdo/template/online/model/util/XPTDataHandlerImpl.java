/*
 * Reads a zipped template's layout.xml, which XDOUtil.unzipXPT extracts, and parses it with
 * DOCTYPE declarations refused. It collects the non-empty "select" of every "binding" element into
 * a sorted set. When asked, it also adds the trimmed text of each "Field" element that starts with
 * "/". The path and single-stream overloads both lead to the two-argument method, and one shared
 * instance serves all callers.
 */
package oracle.xdo.template.online.model.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xdo.template.online.common.XDOModelException;
import oracle.xdo.template.online.model.api.XPTDataHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the data fields a zipped template uses: the "select" of every "binding" in its
 * layout.xml, and on request the fields its formulas name ("Field" elements).
 */
public class XPTDataHandlerImpl implements XPTDataHandler
{
    /**
     * The class holds no instance state, so every caller can share this one object.
     */
    private static final XPTDataHandlerImpl sInstance = new XPTDataHandlerImpl();

    public static XPTDataHandlerImpl instance()
    {
        return sInstance;
    }

    public Set<String> getUsedDataFields(String xptFilePath) throws XDOModelException
    {
        try
        {
            InputStream is = new FileInputStream(xptFilePath);
            try
            {
                return getUsedDataFields(is);
            }
            finally
            {
                // The file stream is closed even when reading or parsing fails; an IOException
                // from opening or closing it becomes an XDOModelException naming the path.
                is.close();
            }
        }
        catch (IOException e)
        {
            throw new XDOModelException("Cannot read " + xptFilePath, e);
        }
    }

    public Set<String> getUsedDataFields(InputStream is) throws XDOModelException
    {
        return getUsedDataFields(is, false);
    }

    public Set<String> getUsedDataFields(InputStream is, boolean getCustomDataFields) throws XDOModelException
    {
        InputStream layout = XDOUtil.unzipXPT(is);
        // A null stream from unzipXPT is reported as a template without layout.xml.
        if (layout == null)
            throw new XDOModelException("The template has no layout.xml");
        Document doc;
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // A layout that declares a DOCTYPE fails to parse and surfaces as the
            // XDOModelException below.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = f.newDocumentBuilder().parse(layout);
        }
        catch (Exception e)
        {
            throw new XDOModelException("Cannot parse layout.xml", e);
        }
        finally
        {
            // The layout stream is closed whether or not parsing worked; a failing close is
            // ignored so it cannot hide the parse result or error.
            try { layout.close(); } catch (IOException e) { }
        }
        // Duplicates collapse and the result comes back sorted: two bindings on "/DATA/ROW/AMT"
        // give one entry.
        Set<String> used = new TreeSet<String>();
        NodeList bindings = doc.getElementsByTagName("binding");
        for (int i = 0; i < bindings.getLength(); i++)
        {
            String sel = ((Element)bindings.item(i)).getAttribute("select");
            if (sel.length() > 0)
                used.add(sel);
        }
        if (getCustomDataFields)
        {
            NodeList fields = doc.getElementsByTagName("Field");
            for (int i = 0; i < fields.getLength(); i++)
            {
                String path = fields.item(i).getTextContent().trim();
                // Only absolute paths count: " /DATA/X " is trimmed and kept, while "AMT" is
                // skipped.
                if (path.startsWith("/"))
                    used.add(path);
            }
        }
        return used;
    }
}
