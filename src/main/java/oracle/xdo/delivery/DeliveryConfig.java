package oracle.xdo.delivery;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A delivery configuration file (XDO_TOP/resource/xdodelivery.cfg):
 * <pre>
 * &lt;config&gt;
 *   &lt;servers&gt;
 *     &lt;server name="mail1" type="smtp_email" default="true"&gt;
 *       &lt;property name="HOST:String"&gt;mail.example.com&lt;/property&gt;
 *     &lt;/server&gt;
 *   &lt;/servers&gt;
 *   &lt;filters&gt;
 *     &lt;filter input="application/pdf" output="application/postscript" filter="pdftops {infile} {outfile}"/&gt;
 *   &lt;/filters&gt;
 * &lt;/config&gt;
 * </pre>
 */
public class DeliveryConfig
{
  // Each server: name, type, default flag and its properties.
  private final Vector mServers = new Vector();
  /**
   * Each filter is a Hashtable with the keys input, output and filter.
   */
  private final Vector mFilters = new Vector();

  public DeliveryConfig()
  {
  }

  public DeliveryConfig(String configFile) throws DeliveryException
  {
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      Element root = dbf.newDocumentBuilder().parse(new File(configFile)).getDocumentElement();
      // getElementsByTagName searches the whole document, so server elements are found at any
      // depth, not only under servers.
      NodeList servers = root.getElementsByTagName("server");
      for (int i = 0; i < servers.getLength(); i++)
      {
        Element s = (Element) servers.item(i);
        Hashtable props = new Hashtable();
        // Only the property elements inside this server are read.
        NodeList ps = s.getElementsByTagName("property");
        for (int j = 0; j < ps.getLength(); j++)
        {
          Element p = (Element) ps.item(j);
          // Text is trimmed; a repeated name keeps its last value.
          props.put(p.getAttribute("name"), p.getTextContent().trim());
        }
        // findServer reads these by index: name, type, default flag, properties.
        mServers.addElement(new Object[] {s.getAttribute("name"), s.getAttribute("type"),
                                          Boolean.valueOf(s.getAttribute("default")), props});
      }
      NodeList filters = root.getElementsByTagName("filter");
      for (int i = 0; i < filters.getLength(); i++)
      {
        Element f = (Element) filters.item(i);
        Hashtable h = new Hashtable();
        // A missing attribute is stored as "", since getAttribute returns "" for it.
        h.put("input", f.getAttribute("input"));
        h.put("output", f.getAttribute("output"));
        h.put("filter", f.getAttribute("filter"));
        mFilters.addElement(h);
      }
    }
    catch (Exception e)
    {
      throw new DeliveryException(e);
    }
  }

  /** Properties of the first server of that name, or null. */
  public Hashtable getServerProperties(String serverName)
  {
    return find(serverName, null, false);
  }

  /** Properties of the server of that name and request type, or null. */
  public Hashtable getServerProperties(String serverName, String type)
  {
    return find(serverName, type, false);
  }

  /** Properties of the default server of a request type, or null. */
  public Hashtable getDefaultServerProperties(String type)
  {
    return find(null, type, true);
  }

  /** Name of the default server of a request type, or null. */
  public String getDefaultServerName(String type)
  {
    Object[] s = findServer(null, type, true);
    return s == null ? null : (String) s[0];
  }

  /** Filters as Hashtables with the keys input, output and filter. */
  public Vector getFilters()
  {
    // The list itself, not a copy.
    return mFilters;
  }

  private Hashtable find(String name, String type, boolean isDefault)
  {
    Object[] s = findServer(name, type, isDefault);
    // Callers get a copy, so changing it leaves the configuration as read.
    return s == null ? null : (Hashtable) ((Hashtable) s[3]).clone();
  }

  private Object[] findServer(String name, String type, boolean isDefault)
  {
    for (int i = 0; i < mServers.size(); i++)
    {
      Object[] s = (Object[]) mServers.elementAt(i);
      // A null name or type matches any server; the first match in file order wins.
      if ((name == null || name.equals(s[0])) && (type == null || type.equals(s[1]))
          && (!isDefault || ((Boolean) s[2]).booleanValue()))
        return s;
    }
    return null;
  }
}
