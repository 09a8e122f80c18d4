package oracle.xdo.template.fo.xml2xsd;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * The structure of a data document: for each element name, the distinct absolute paths at
 * which it occurs (e.g. ROWSET/ROW/NAME gives NAME -> /ROWSET/ROW/NAME).
 */
public class DataModel
{
  private final HashMap<String, Set<String>> mPaths = new HashMap<String, Set<String>>();

  /**
   * @param data the data document or its root element
   */
  public DataModel(Node data)
  {
    // For a Document node the path starts empty, so its root element still gets "/ROOT"; for an
    // element, the root itself is recorded here.
    String path = data.getNodeType() == Node.ELEMENT_NODE ? "/" + data.getNodeName() : "";
    if (path.length() > 0)
    {
      Set<String> paths = new LinkedHashSet<String>();
      paths.add(path);
      mPaths.put(data.getNodeName(), paths);
    }
    add(data, path);
  }

  private void add(Node node, String parentPath)
  {
    for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String path = parentPath + "/" + n.getNodeName();
      Set<String> paths = mPaths.get(n.getNodeName());
      if (paths == null)
        mPaths.put(n.getNodeName(), paths = new LinkedHashSet<String>());
      // The set drops repeats, so a ROW element occurring many times under /ROWSET adds only one
      // path.
      paths.add(path);
      add(n, path);
    }
  }

  /** The one absolute path of the element name, or null when it has none or several. */
  public String getUniquePath(String name)
  {
    Set<String> paths = mPaths.get(name);
    return paths != null && paths.size() == 1 ? paths.iterator().next() : null;
  }
}
