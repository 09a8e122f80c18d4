/*
 * Turns nested XML into flat XML, one ROW per combination of repeated data, all inside a ROWSET. A
 * background SAX thread builds a small DOM subtree for each occurrence of the chosen element (or
 * for the first element met when no name is given) and passes each finished subtree through a
 * shared queue that holds at most five. The calling thread takes subtrees off that queue and
 * splits each one into columns of sibling leaf groups that share a path. It then writes each
 * combination of those columns, together with the groups' ancestors, as a row. The parser always
 * ends the queue with a "_" element, and outputFlatXML cancels and joins the parser in its finally
 * block.
 */
package oracle.xdo.common.xml;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;

/**
 * Flat XML output engine, the enhanced XML format is the flat and column-based
 * representation, which is supported natively by Template Engine (e.g. FO).
 *
 * <p>
 * XML engine to support nested XML document to FO transformation.
 */
@Deprecated
public class XMLFlattener
{
  /**
   * Fixed ASCII markup written around the whole output and around each row.
   */
  public final static byte[] FLATTEN_ROOT_ELEMENT_BEGIN = "<ROWSET>\n".getBytes();
  public final static byte[] FLATTEN_ROOT_ELEMENT_END = "</ROWSET>\n".getBytes();
  public final static byte[] FLATTEN_GROUP_ELEMENT_BEGIN = "<ROW>\n".getBytes();
  public final static byte[] FLATTEN_GROUP_ELEMENT_END = "</ROW>\n".getBytes();

  protected XMLDocument mDocument;
  protected InputStream mIn;
  protected OutputStream mOut;
  protected Vector mGroups;
  /**
   * Reused buffer for building one group's markup; it is cleared before each group is built.
   */
  protected StringBuffer mStringCache = new StringBuffer(16 * 1024);
  /**
   * Maps each ElementGroup object to its encoded bytes, so a group that appears in many rows is
   * encoded only once. It is cleared for each new subtree.
   */
  protected Hashtable mElementCache = new Hashtable(400, 0.75f);
  protected AsyncSAXHandler mParser;

  public XMLFlattener(InputStream xmlstream)
  {
    mIn = xmlstream;
  }

  public void outputFlatXML(OutputStream os) throws IOException
  {
    outputFlatXML(os, null);
  }

  public void outputFlatXML(OutputStream os, String flatElement) throws IOException
  {
    outputFlatXML(os, flatElement, -1);
  }
  /**
   * Output flattened XML file.
   */
  public void outputFlatXML(OutputStream os, String flatElement, int maxRows) throws IOException
  {
    // A maxRows of -1 or any negative value means no limit; 0 selects the default limit in
    // outputCombinedElements.
    try
    {
      // Initialize the parser.
      if (mIn == null)
      {
        throw new IOException("InputStream is invalid");
      }

      if (os == null)
      {
        throw new IOException("OutputStream is invalid");
      }

      // The parser thread starts before any output is written and fills the queue while rows are
      // being written.
      mParser = new AsyncSAXHandler(mIn, flatElement);
      mParser.start();

      mOut = os;
      mOut.write(FLATTEN_ROOT_ELEMENT_BEGIN);
      outputFlatElements(maxRows);
      mOut.write(FLATTEN_ROOT_ELEMENT_END);
      mOut.flush();

    } catch (IOException ex)
    {
      // IOExceptions pass through unchanged; any other exception is rethrown below as an
      // IOException carrying only its message.
      throw ex;
    } catch (Exception ex)
    {
      ex.printStackTrace();
      throw new IOException(ex.getMessage());

    } finally
    {
      // The output stream is closed even on failure; if that fails, for example because mOut was
      // never set, the error is ignored.
      try
      {
        mOut.flush();
        mOut.close();
      }
      catch (Exception e)
      {/* ignore stream already closed */
      }

      // Setting mCancelled under the queue lock and notifying releases a parser blocked on a full
      // queue, and later subtrees are dropped, so the join returns once parsing ends.
      if (mParser != null)
      {
        try
        {
          synchronized (mParser.mElementQueue)
          {
            mParser.mCancelled = true;
            mParser.mElementQueue.notifyAll();
          }
          mParser.join();
        } catch (InterruptedException ex)
        {
          //...ignore...//
        } finally
        {
          mParser = null;
        }
      }
    }

  }

  /**
   * Denormalize elements, encode into bytes and write them to output stream.
   */
  private void outputFlatElements(int maxRows) throws IOException
  {
    Vector[] combinations;
    Vector e1;
    XMLElement element;
    Vector queue;
    Vector groups = new Vector(100);
    int k;
    int[] counts;
    int[] pos;
    for (; ; )
    {
      // obtain an element from the element queue
      queue = mParser.mElementQueue;
      // Waits for a subtree or the terminator. The notifyAll wakes a parser that is waiting for
      // free space in the queue.
      synchronized (queue) // one item
      {
        while (queue.size() == 0)
        {
          try
          {
            queue.wait();
          } catch (InterruptedException ex)
          {
            //...ignore...//            
          }
        }

        element = (XMLElement) (queue.elementAt(0));
        queue.removeElementAt(0);
        queue.notifyAll();
      }

      // The "_" element is the terminator the parser always enqueues when it finishes, including
      // after an error. It ends the loop, and a parse error is thrown from here.
      if (!"_".equals(element.getTagName()))
      {
        // The constructor below fills groups with one Vector per column, each holding leaf groups
        // with the same path.
        groups.removeAllElements();
        ElementGroup egroup = new ElementGroup(groups, null, element);

        // If this is a flat XML, all leaf elements shall be complete.
        k = groups.size();
        // for simple element (single unit) case
        if (k == 0)
        {
          e1 = new Vector(1);
          e1.addElement(egroup);
          groups.addElement(e1);
          k++;
        }

        // pos is an odometer over the columns: pos[j] indexes combinations[j], whose size is
        // counts[j]. For example, columns of sizes {2,1} give two rows.
        combinations = new Vector[k];
        counts = new int[k];
        pos = new int[k];
        int j = 0;
        for (j = 0; j < k; j++)
        {
          // Construct a schema.
          e1 = (Vector) groups.elementAt(j);
          combinations[j] = e1;
          counts[j] = combinations[j].size();
          pos[j] = 0;
        }

        // Cached bytes belong to the groups of the previous subtree, so the cache is emptied for
        // each new one.
        mElementCache.clear();
        if (j > 0)
          outputCombinedElements(combinations, counts, pos, maxRows);
      } else if (mParser.mError != null)
        throw new IOException(mParser.mError.getMessage());
      else
        return;
    }
  }

  /**
   * Output flat XML.
   */
  private void outputCombinedElements(Vector ps[], int[] cnt, int[] pos, int maxRows)
      throws IOException
  {
    Vector group;
    ElementGroup egroup;
    int idx = pos.length - 1;
    int len = ps.length;
    int j;
    Vector egroups = new Vector(50);
    int rowCount = 0;
    boolean showMaxRowWarning = false;
    // 0 means a default limit of 102400 rows, with a warning if it is reached; any negative value
    // means unlimited.
    if (maxRows == 0)
    {
      // default row limit, reported when reached
      maxRows = 100 * 1024;
      showMaxRowWarning = true;
    } else if (maxRows < 0) maxRows = -1;

    // Each pass writes one row for the current pos values, then advances pos.
    while (idx >= 0 && (maxRows == -1 || rowCount < maxRows))
    {
      rowCount++;
      mOut.write(FLATTEN_GROUP_ELEMENT_BEGIN);
      egroups.removeAllElements();

      // collect and sort column groups
      for (int i = 0; i < ps.length; i++)
      {
        group = ps[i];
        egroup = (ElementGroup) (group.elementAt(pos[i]));
        // Walks from the column's current member up to the root, inserting each group not already
        // listed at the same index j. The chain leaf, parent, root therefore ends up in the order
        // root, parent, leaf, and ancestors shared with earlier columns appear only once.
        j = egroups.size();

        for (;
            ; egroup = egroup.getParent())
        {
          if (!egroups.contains(egroup))
            egroups.insertElementAt(egroup, j);

          if (egroup.getParent() == null)
            break;
        }
      }
      for (int i = 0; i < egroups.size(); i++)
      {
        egroup = (ElementGroup) (egroups.elementAt(i));
        outputElementGroup(egroup);
      }

      mOut.write(FLATTEN_GROUP_ELEMENT_END);

      // Advances the odometer with carry. With counts {2,3}, pos runs
      // (0,0),(0,1),(0,2),(1,0),(1,1),(1,2), then the carry passes column 0 and the method returns
      // after six rows.
      while (pos[idx] >= cnt[idx] - 1)
      {
        pos[idx] = 0;
        // Returning here skips the warning below, so it is logged only when the row limit ends the
        // loop.
        if (--idx < 0)
          return;
      }
      pos[idx]++;
      idx = pos.length - 1;
    }
    if ((rowCount == maxRows) && showMaxRowWarning)
    {
      Logger.log(this, "Flattener data truncated due to default MaxRows=" + maxRows + " has been reached.", 4);
    }

  }

  /**
   * Output element data within a group.
   */
  private void outputElementGroup(ElementGroup egroup) throws IOException
  {
    byte[] buffer;

    if (mElementCache.containsKey(egroup))
    {
      buffer = (byte[]) mElementCache.get(egroup);
    } else
    {
      mStringCache.setLength(0);
      Vector elements = egroup.getElements();

      // getElements also holds text nodes such as whitespace between tags; only elements are
      // written, each with its attributes and escaped text.
      for (int j = 0; j < elements.size(); j++)
      {
        XMLNode n = (XMLNode) (elements.elementAt(j));
        if (n instanceof XMLElement)
        {
          XMLElement e = (XMLElement) n;
          mStringCache.append("<").append(e.getTagName());
          NamedNodeMap map = e.getAttributes();

          for (int i = 0; i < map.getLength(); i++)
          {
            Attr attr = (Attr) (map.item(i));

            mStringCache.append(" ").append(attr.getName()).append("=\"");
            encode(attr.getValue());
            mStringCache.append("\"");
          }

          mStringCache.append(">");

          encode(e.getText());
          mStringCache.append("</").append(e.getTagName()).append(">\n");
        }
      }

      // Cached as UTF-8 bytes, so repeated rows write the same array.
      buffer = mStringCache.toString().getBytes("utf-8");
      mElementCache.put(egroup, buffer);
    }

    mOut.write(buffer);
  }

  /**
   * Escapes <, >, & and the double quote into mStringCache; the double quote matters because
   * attribute values are written inside double quotes.
   */
  private void encode(String s)
  {
    int len = s.length();
    char c;

    for (int i = 0; i < len; i++)
    {
      c = s.charAt(i);

      switch (c)
      {
        case '<':
          mStringCache.append("&lt;");
          break;

        case '>':
          mStringCache.append("&gt;");
          break;

        case '&':
          mStringCache.append("&amp;");
          break;

        case '"':
          mStringCache.append("&quot;");
          break;

        default:
          mStringCache.append(c);
      }
    }
  }

  //
  // Implementation of SAX Event Handler
  //
  private static class AsyncSAXHandler
      extends Thread
      implements DocumentHandler
    {
      /**
       * Parse errors are logged and kept in mError. The "_" terminator is added in every case,
       * without waiting for free space, so the consumer never waits forever.
       */
      public void run()
      {
        try
        {
           mParser.parse(mIs);
        } catch (Exception ex)
        {
           Logger.log(this, ex, 5);
           mError = ex;
        } finally
        {
         // send terminating empty marker ("_")
         synchronized (mElementQueue)
         {
          mElementQueue.addElement(mDoc.createElement("_"));
          mElementQueue.notifyAll();
         }
        }
      }

      /**
       * endElement blocks while this many finished subtrees are waiting to be consumed.
       */
      public static final int MAX_QUEUE_SIZE = 5;

      protected SAXParser mParser;
      protected Element mStart;
      protected Node mCurrent;
      protected XMLDocument mDoc;
      protected int mLevel = 0;
      protected String mBaseName;
      protected boolean mInBase;
      protected volatile boolean mCancelled;
      protected Exception mError;

      public Vector mElementQueue;
      public InputStream mIs;

      public AsyncSAXHandler(InputStream is, String baseName)
      {
        mIs = is;
        mParser = new SAXParser();
        mParser.setDocumentHandler(this);
        // Every external entity resolves to empty content, so parsing never loads external files.
        mParser.setEntityResolver(new EntityResolver()
        {
          public InputSource resolveEntity(String publicId, String systemId)
          {
            return new InputSource(new StringReader(""));
          }
        });
        mBaseName = baseName;

        // Owner document for every node built, including the terminator.
        mDoc = new XMLDocument();
        mInBase = false;

        mElementQueue = new Vector(MAX_QUEUE_SIZE + 1);
      }

      public void processingInstruction(String target, String data)
      {
      }

      public void setDocumentLocator(Locator locator)
      {
      }

      public void startDocument()
      {
      }

      public void endDocument()
      {
      }

      /**
       * Ignorable whitespace is kept as ordinary text inside the captured subtree.
       */
      public void ignorableWhitespace(char[] ch, int start, int length)
      {
        characters(ch, start, length);
      }

      /**
       * Text outside a captured subtree is dropped. Text split over several callbacks is joined
       * into the last text node, so each element keeps a single text child.
       */
      public void characters(char[] ch, int start, int length)
      {
        if (mInBase)
        {
          Node n = mCurrent.getLastChild();
          String s = new String(ch, start, length);

          if (n != null && (n instanceof XMLText))
            n.setNodeValue(n.getNodeValue() + s);
          else
            mCurrent.appendChild(mDoc.createTextNode(new String(ch, start, length)));
        }
      }

      /**
       * Inside a subtree, each element is added as a child with its attributes and becomes
       * current. Outside, capture starts at any element when mBaseName is null, or only at a
       * matching name; mLevel tracks the depth.
       */
      public void startElement(String name, AttributeList list)
      {
        if (mInBase)
        {
          Element element = mDoc.createElement(name);
          for (int i = 0; i < list.getLength(); i++)
            element.setAttribute(list.getName(i), list.getValue(i));

          mCurrent.appendChild(element);
          mCurrent = element;
          mLevel++;

        } else if (mBaseName == null || name.equals(mBaseName))
        {
          mCurrent = mDoc.createElement(name);
          mInBase = true;
          mLevel++;
        }
      }

      /**
       * When the depth returns to 0 the subtree is complete and is queued, waiting while the queue
       * is full. Once cancelled, it is dropped instead.
       */
      public void endElement(String name)
      {
        if (mInBase)
        {
          mLevel--;
          mInBase = (mLevel > 0);

          if (!mInBase)
          {
            synchronized (mElementQueue)
            {
              while (mElementQueue.size() >= MAX_QUEUE_SIZE && !mCancelled)
              {
                try
                {
                  mElementQueue.wait();
                } catch (InterruptedException ex)
                {
                  //...ignore...//                  
                }
              }
              if (!mCancelled)
                mElementQueue.addElement(mCurrent);

              mElementQueue.notifyAll();
            }
          } else
            mCurrent = (Element) (mCurrent.getParentNode());
        }
      }
    }

  /**
   * Group of elements used for the denormalization process; a parent group is
   * kept to form the flat hierarchy.
   *
   * <p>
   * A ElementGroup maintain a vector to the next level Elements.
   *
   * <p>
   * /INVOICE[1] (group)
   * + /DETAILS (group)
   */
  private static class ElementGroup
    {
      protected String mPath;
      protected String mNodeName;
      protected Vector mElements;
      protected ElementGroup mParent;
      protected boolean mIsLeaf;

      public ElementGroup getParent()
      {
        return mParent;
      };

      public boolean isLeaf()
      {
        return mIsLeaf;
      }

      public Vector getElements()
      {
        return mElements;
      }

      /**
       * Building a group recursively builds its child groups and registers leaf groups in groups.
       */
      public ElementGroup(Vector groups, ElementGroup parent, XMLElement ctx)
      {
        mIsLeaf = true;
        mParent = parent;

        parseNode(groups, ctx);
      }

      /**
       * Splits the children of the given element into leaf elements and
       * nested groups.
       */
      public void parseNode(Vector groups, XMLElement ctx)
      {
        mNodeName = ctx.getTagName();

        // The root group's path is "/", so its child LINE gets "//LINE". Groups are matched only
        // by these paths.
        if (mParent == null)
          mPath = "/";
        else
          mPath = mParent.mPath + "/" + mNodeName;

        NodeList nl = ctx.getChildNodes();
        ElementGroup newGroup;
        Node leaf, node;

        int len = nl.getLength();
        mElements = new Vector(len);

        for (int i = 0; i < len; i++)
        {
          node = nl.item(i);
          leaf = getLeaf(node);

          // Nodes for which getLeaf returns non-null, text nodes included, stay as this group's
          // own data. Any other child becomes a nested group and marks this group as not a leaf.
          if (leaf != null)
          { // found a leaf node
            mElements.addElement(node);
          } else
          {
            newGroup = new ElementGroup(groups, this, (XMLElement) node);

            // Only groups without nested groups become column members; non-leaf groups are reached
            // later through the parent links of their leaf descendants.
            if (newGroup.isLeaf())
            {
              mergeGroup(groups, newGroup);
            }

            // set the node status
            mIsLeaf = false;
          }
        }
      }

      private final static void mergeGroup(Vector groups, ElementGroup egroup)
      {
        Vector group;
        ElementGroup first;

        // Searches the newest columns first; a leaf group whose path is new starts its own column.
        for (int i = groups.size() - 1; i >= 0; i--)
        {
          group = (Vector) (groups.elementAt(i));
          first = (ElementGroup) (group.elementAt(0));

          if (first.mPath.equals(egroup.mPath))
          {
            group.addElement(egroup);
            return;
          }
        }

        // add new group
        group = new Vector(100);
        groups.addElement(group);
        group.addElement(egroup);
      }

      public String toString()
      {
        // hashCode distinguishes groups that share a path.
        return mPath + "(" + hashCode() + ")";
      }

      /**
       * Follows the first-child chain and returns null only when a text node on it is not the
       * starting node's last child. For example, <NAME>x</NAME> returns NAME,
       * <LINE><QTY>1</QTY></LINE> returns null, and a text node or an empty element returns
       * itself.
       */
      protected final static Node getLeaf(Node ctx)
      {
        Node next;
        Node initlast = ctx.getLastChild();

        for (;
            ; ctx = next)
        {
          next = ctx.getFirstChild();
          if (next == null)
            break;

          if (next instanceof XMLText)
          { // reached a leaf node, return !if only element

            if (next == initlast)
              return ctx;
            else
              return null;
          }
        }

        return ctx;
      }
    }

  /**
   * Main method for testing purpose.
   */
  public final static void main(String[] args) throws Exception
  {
    // Flattens the file named by the first argument into out.xml in the working directory, with no
    // row limit.
    XMLFlattener flatter = new XMLFlattener(new FileInputStream(args[0]));
    try
    {
      BufferedOutputStream bos =
        new BufferedOutputStream(new FileOutputStream("out.xml"));

      flatter.outputFlatXML(bos, null, -1);
      bos.close();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
