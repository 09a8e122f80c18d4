/*
 * Reads an XML file with a streaming StAX pull parser in several ways. analyse walks the whole
 * tree with a stack of element names and reports each element to a BusinessView as either a leaf,
 * with its text, or a group. readTable fills a flat Table in which each second-level element is a
 * row and each third-level element is a cell. readDataSet walks the document against a DataSet,
 * and each element the DataSet marks as a TABLE is consumed by the recursive readGroup, which
 * writes rows into nested child tables linked by parent row numbers and key columns. Every parser
 * comes from newInputFactory, and the file-based methods close parser and streams when they
 * finish.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.mobile.dms.common.IData;

public class XMLReaderSTAX {

  /**
   * Joins the first level names, each preceded by a slash: path {"DATA_DS","G_1"} with level 2
   * gives "/DATA_DS/G_1", and level 0 gives "".
   */
  private static String xpath(String[] path, int level) {
    String result = "";
    for (int i = 0; i < level; i++)
      result = result.concat("/").concat(path[i]);
    return result;
  }

  /**
   * Turns off external entity support, so the parser does not fetch or expand external entities;
   * every reader method in this class builds its parser here.
   */
  private static XMLInputFactory newInputFactory() {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
                        Boolean.FALSE);
    return factory;
  }

  /**
   * Pulls every event of the file through a switch that takes no action; IO and stream errors are
   * caught and logged at level 4 rather than passed to the caller.
   */
  public void parse(String input) throws IOException, XMLStreamException {

    InputStream fin = null;
    InputStream in = null;
    XMLStreamReader parser = null;

    try {
      fin = new FileInputStream(input);
      in = new BufferedInputStream(fin, 16384);

      XMLInputFactory factory = newInputFactory();

      // creating an XMLStreamReader
      parser = factory.createXMLStreamReader(in);

      // The reader starts in the START_DOCUMENT state, so this first next() moves to the first
      // event after it.
      int event = parser.next();

      while (event != XMLStreamConstants.END_DOCUMENT) {

        switch (event) {
        case XMLStreamConstants.START_ELEMENT:
          break;
        case XMLStreamConstants.END_ELEMENT:

          break;
        case XMLStreamConstants.CHARACTERS:
          break;
        case XMLStreamConstants.CDATA:
          break;
        default:
          break;
        }

        event = parser.next();
      }

    } catch (IOException e) {
      Logger.log(this, "IO Exception in XMLReader.parse", 4);
    } catch (XMLStreamException ex) {
      Logger.log(this, "XMLStreamException in XMLReader.parse",
                 4);
    } finally {
      // Closed in reverse order of opening; parser and in are still null if the file could not be
      // opened.
      FileUtil.safeCloseXMLStreamReader(parser);
      FileUtil.safeCloseInputStream(in);
      FileUtil.safeCloseInputStream(fin);
    }
  }

  /**
   * Elements end child-first, so the returned view receives each leaf before its enclosing group.
   */
  public BusinessView analyse(String input) throws IOException,
                                                    XMLStreamException {
    XMLInputFactory factory = newInputFactory();
    XMLStreamReader parser = null;
    InputStream fin = null;
    InputStream in = null;
    BusinessView analysis = new BusinessView();

    try {
      fin = new FileInputStream(input);
      in = new BufferedInputStream(fin, 16384);
      parser = factory.createXMLStreamReader(in);

      // children is indexed up to the current depth, so a document nested more than 255 elements
      // deep throws ArrayIndexOutOfBoundsException.
      int maxLevel = 256;
      String[] path = new String[maxLevel];
      int[] children = new int[maxLevel];

      int level = 0;
      String data = "";
      // children[n] counts the child elements seen so far under the element open at depth n; index
      // 0 counts root elements.
      children[0] = 0;

      int event = parser.next();

      while (event != XMLStreamConstants.END_DOCUMENT) {

        switch (event) {
        case XMLStreamConstants.START_ELEMENT:
          // Reset here so a leaf's data holds only the text after its own start tag.
          data = "";
          // The parent's child count goes up, this name is pushed, and then the new level's count
          // starts at zero.
          children[level]++;
          path[level] = parser.getLocalName();
          level++;
          children[level] = 0;
          break;
        case XMLStreamConstants.END_ELEMENT:
          // level still includes the closing element, so newpath is its full path and
          // children[level] counts its child elements. For <A><B>x</B></A>, closing B gives "/A/B"
          // with 0 children (leaf "x"), and closing A gives "/A" with 1 child (group "A").
          String newpath = xpath(path, level);
          if (children[level] == 0) {
            analysis.addLeaf(newpath, data);
          } else {
            // At this point path[level-1] holds this element's own name.
            analysis.addGroup(newpath, path[level-1]);
          }
          level--;
          break;
        case XMLStreamConstants.CHARACTERS:
        case XMLStreamConstants.CDATA:
          // Text and CDATA are appended because one text node can arrive as several events.
          data = data.concat(parser.getText());
          break;
        default:
          break;
        }

        event = parser.next();
      }

    } finally {
      FileUtil.safeCloseXMLStreamReader(parser);
      FileUtil.safeCloseInputStream(in);
      FileUtil.safeCloseInputStream(fin);
    }

    return analysis;
  }

  /**
   * Treats the document as root, row and field levels: each depth-2 element adds a row, and each
   * depth-3 element sets the cell named by its local name. Deeper elements write nothing, but
   * their text is appended to the enclosing depth-3 cell.
   */
  public Table readTable(String input, BusinessView analysis,
                         Table results) throws IOException,
                                               XMLStreamException {

    XMLInputFactory factory = newInputFactory();

    XMLStreamReader parser = null;
    InputStream fin = null;
    InputStream in = null;

    try {
      fin = new FileInputStream(input);
      in = new BufferedInputStream(fin, 16384);

      parser = factory.createXMLStreamReader(in);

      String element = "";

      // The analysed view defines the columns of results before any row is added.
      analysis.createSchema(results);

      String data = "";

      int level = 0;
      int row = 0;

      int event = parser.next();

      while (event != XMLStreamConstants.END_DOCUMENT) {

        switch (event) {
        case XMLStreamConstants.START_ELEMENT:
          // level is raised first, so the root is 1, rows are 2 and fields are 3.
          if (++level == 3)
            data = "";
          else if (level == 2)
            row = results.addRow();
          break;
        case XMLStreamConstants.END_ELEMENT:
          element = parser.getLocalName();
          // level still counts this element here and drops only after the cell is written.
          if (level == 3) {
            results.setString(row, element, data);
          }
          level--;

          break;
        case XMLStreamConstants.CHARACTERS:
        case XMLStreamConstants.CDATA:
          data = data.concat(parser.getText());
          break;
        default:
          break;
        }

        event = parser.next();
      }

    } finally {
      FileUtil.safeCloseXMLStreamReader(parser);
      FileUtil.safeCloseInputStream(in);
      FileUtil.safeCloseInputStream(fin);
    }

    // Runs only when reading did not throw, after the file is closed.
    results.commitData();

    return results;
  }

  /**
   * Called just after a table element's start tag. Adds a row with parentRow in column 0, stores
   * each child field's text in the column matching its name, and recurses for KEY columns. The
   * first end tag that does not close a field is this element's own, which stops the loop.
   */
  private void readGroup(XMLStreamReader parser, DataSet ds, Table table,
                         int parentRow) throws IOException,
                                               XMLStreamException {

    int row = table.addRow();
    int column = -1;
    table.setIntValue(row, 0, parentRow);

    boolean more = true;
    boolean isField = false;
    String data = "";

    while (more) {

      int event = parser.next();

      switch (event) {
      case XMLStreamConstants.START_ELEMENT:
        String name = parser.getLocalName();
        column = table.getColumn(name);
        IData.TYPE type = table.getType(column);
        if (type == IData.TYPE.KEY) {
          Table childTable = table.getChildTable(column);
          // The child table's current row count is the index that the recursive call's first row
          // will get, and this is what the key column records.
          table.setKeyIfNull(row, column, childTable.getRowCount());
          // This row becomes the child's parent key; the call returns after the child's end tag,
          // so the next END_ELEMENT here belongs to a field or to this group.
          readGroup(parser, ds, childTable, row);
        } else {
          data = "";
          isField = true;
        }
        break;
      case XMLStreamConstants.END_ELEMENT:
        if (isField) {
          table.setString(row, column, data);
          isField = false;
        } else
          more = false;
        break;
      case XMLStreamConstants.CHARACTERS:
      case XMLStreamConstants.CDATA:
        if (isField)
          data = data.concat(parser.getText());
        break;
      default:
        break;

      }
    }
  }

  /**
   * Builds a DataSet from the view, streams the file into it starting from an empty path, ignores
   * close errors, and commits only after a successful read.
   */
  private DataSet readDataSet(String filename,
                              BusinessView analysis) throws IOException,
                                                            XMLStreamException {
    InputStream fin = null;

    DataSet ds = new DataSetImpl(analysis);

    try {
      fin = new FileInputStream(filename);
      String xpath = "";
      readDataSet(fin, ds, xpath);
    } finally {
      try {
        if (fin != null)
          fin.close();
      } catch (Exception e) {
      }
    }

    ds.commitData();
    return ds;
  }

  /**
   * Tracks in xpath the full path ("/a/b") of the open non-table elements. A TABLE element is
   * consumed whole by readGroup, so its end tag never reaches this loop. FIELD and NULL elements
   * extend xpath, and each end tag seen here removes the last segment.
   */
  private void readDataSet(InputStream fin, DataSet ds,
                           String xpath) throws IOException,
                                                XMLStreamException {

    InputStream in = new BufferedInputStream(fin, 16384);

    XMLInputFactory factory = newInputFactory();

    XMLStreamReader parser = factory.createXMLStreamReader(in);

    int event = parser.next();

    while (event != XMLStreamConstants.END_DOCUMENT) {

      switch (event) {
      case XMLStreamConstants.START_ELEMENT:
        String lname = parser.getLocalName();
        String childPath = xpath.concat("/").concat(lname);
        int index = ds.getHandle(childPath);

        switch (ds.type(index)) {
        case TABLE:
          Table child = ds.getTable(index);
          Table parent = child.getParent();
          int row = 0;
          if (parent != null) {
            int column = parent.getColumn(lname);
            // The parent's last row owns the child. The row is -1 while the parent is empty, so no
            // key is set and readGroup receives 0 through Math.max.
            row = parent.getRowCount() - 1;
            if (row > -1)
              parent.setKeyIfNull(row, column, child.getRowCount());
          }
          readGroup(parser, ds, child, Math.max(row, 0));
          break;
        case FIELD:
        case NULL:
          xpath = childPath;
          break;
        default:
          break;
        }

        break;
      case XMLStreamConstants.END_ELEMENT:

        // take out last element of the path again to reconstruct xpath of
        // parent
        xpath = xpath.substring(0, xpath.lastIndexOf("/"));
        break;
      default:
        break;

      }
      event = parser.next();
    }

    parser.close();
    in.close();
    fin.close();
  }

  /**
   * Same walk as the overload above, except that every TABLE is read with parent row 0, no key is
   * set in any parent, and the DataSet is committed here.
   */
  private void readDataSet(InputStream fin,
                           DataSet ds) throws IOException,
                                              XMLStreamException {

    InputStream in = new BufferedInputStream(fin, 16384);

    XMLInputFactory factory = newInputFactory();

    XMLStreamReader parser = factory.createXMLStreamReader(in);

    String xpath = "";

    int event = parser.next();

    while (event != XMLStreamConstants.END_DOCUMENT) {

      switch (event) {
      case XMLStreamConstants.START_ELEMENT:
        String name = parser.getLocalName();
        String childPath = xpath.concat("/").concat(name);
        int index = ds.getHandle(childPath);

        switch (ds.type(index)) {
        case TABLE:
          Table table = ds.getTable(index);
          readGroup(parser, ds, table, 0);
          break;
        case FIELD:
        case NULL:
          xpath = childPath;
          break;
        default:
          break;
        }

        break;
      case XMLStreamConstants.END_ELEMENT:

        // take out last element of the path again to reconstruct xpath of
        // parent
        xpath = xpath.substring(0, xpath.lastIndexOf("/"));
        break;
      default:
        break;

      }
      event = parser.next();
    }

    parser.close();
    in.close();
    fin.close();

    ds.commitData();
  }

  /**
   * Reads businessView1.xml from a fixed directory into a BusinessView and prints it, then loads
   * SH_92K.xml into a DataSet against that view and prints its diagnostics.
   */
  public static void main(String[] args) {
    String dir = "/Users/sampleuser/test/";
    BusinessView view = new BusinessView();
    InputStream in = null;
    try {
      in = new FileInputStream(dir.concat("businessView1.xml"));
      view.read(in);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XMLStreamException e) {
      e.printStackTrace();
    } finally {
      try {
        in.close();
      } catch (Exception e) {
      }
    }
    view.print();

    DataSet ds = null;
    XMLReaderSTAX reader = new XMLReaderSTAX();

    try {
      ds = reader.readDataSet(dir.concat("SH_92K.xml"), view);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XMLStreamException e) {
      e.printStackTrace();
    }
    ds.printDiagnostics();

    System.out.println("--- DONE ---");
  }
}
