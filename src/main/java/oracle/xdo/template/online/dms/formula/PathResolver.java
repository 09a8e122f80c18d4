package oracle.xdo.template.online.dms.formula;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a business view (group/nodeList/node elements holding element leaves, each with
 * name, label and dataType) and resolves the field labels a formula names to field paths.
 */
public class PathResolver
{
    private static final char SEP = '\u0001';

    /** The path of one field, by element names or by labels. */
    public static class Path
        implements Comparable<Path>
    {
        private final String mPath;
        private final String mFieldPath;

        public Path(String path, String fieldPath)
        {
            mPath = path;
            mFieldPath = fieldPath;
        }

        public String getPath()
        {
            return mPath;
        }

        public String getFieldPath()
        {
            return mFieldPath;
        }

        public int compareTo(Path o)
        {
            return mPath.compareTo(o.mPath);
        }

        public boolean equals(Object o)
        {
            return o instanceof Path && mPath.equals(((Path)o).mPath);
        }

        public int hashCode()
        {
            return mPath.hashCode();
        }

        public String toString()
        {
            return mPath;
        }
    }

    private final Map<String, String> mFieldXsdTypes = new HashMap<String, String>();
    private final Set<Path> mNamePaths = new LinkedHashSet<Path>();
    private final Set<Path> mLabelPaths = new LinkedHashSet<Path>();
    private final Map<String, Set<String>> mLabelToPaths = new HashMap<String, Set<String>>();
    private final SortedMap<String, String> mResolvable = new TreeMap<String, String>();
    private boolean bUnresolvable = false;

    public PathResolver(Document businessView)
    {
        if (businessView != null)
        {
            walk(businessView.getDocumentElement(), "", "");
        }
    }

    private void walk(Element elem, String namePath, String labelPath)
    {
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
            {
                continue;
            }
            Element e = (Element)n;
            String tag = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
            String name = e.getAttribute("name");
            String label = e.getAttribute("label");
            if (label.isEmpty())
            {
                label = name;
            }
            if ("element".equals(tag))
            {
                String path = namePath + "/" + name;
                String labels = labelPath + "/" + label;
                mFieldXsdTypes.put(path, e.getAttribute("dataType"));
                mNamePaths.add(new Path(path, path));
                mLabelPaths.add(new Path(labels, path));
                Set<String> paths = mLabelToPaths.get(label);
                if (paths == null)
                {
                    paths = new LinkedHashSet<String>();
                    mLabelToPaths.put(label, paths);
                }
                paths.add(path);
                String key = reverseKey(labels);
                if (mResolvable.containsKey(key))
                {
                    bUnresolvable = true;
                }
                mResolvable.put(key, path);
            }
            else if ("group".equals(tag) || "nodeList".equals(tag) || "node".equals(tag))
            {
                walk(e, namePath + "/" + name, labelPath + "/" + label);
            }
            else
            {
                walk(e, namePath, labelPath);
            }
        }
    }

    /** A label path, its last step first, lower case, steps joined by a separator. */
    private static String reverseKey(String labelPath)
    {
        String[] steps = labelPath.split("/");
        StringBuilder sb = new StringBuilder();
        for (int i = steps.length - 1; i >= 0; i--)
        {
            String s = steps[i].trim();
            if (!s.isEmpty())
            {
                sb.append(s.toLowerCase(Locale.ROOT)).append(SEP);
            }
        }
        return sb.toString();
    }

    /**
     * The key range [from, to) of the fields whose label path ends with the given label
     * sequence ("Label" or "Group label/Label").
     */
    public static String[] makeKeyForPathSearch(String fieldLabelSequence)
    {
        String from = reverseKey(fieldLabelSequence);
        return new String[] { from, from + '\uffff' };
    }

    public Map<String, String> getFieldXsdTypes()
    {
        return mFieldXsdTypes;
    }

    public Set<Path> getNodeNamePathList()
    {
        return mNamePaths;
    }

    public Set<Path> getNodeLabelPathList()
    {
        return mLabelPaths;
    }

    public Map<String, Set<String>> getFieldLabelToPathsMap()
    {
        return mLabelToPaths;
    }

    public boolean hasUnresolvableVariable()
    {
        return bUnresolvable;
    }

    public Map<String, String> getResolvableVariablesMap()
    {
        return mResolvable;
    }
}
