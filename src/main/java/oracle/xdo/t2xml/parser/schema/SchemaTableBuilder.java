/*
 * Parses an XML Schema into a lookup table keyed by xs:element name, sorting each nested element
 * that has children into a "level" (it carries t2xml:containing_records) or a "record" (it carries
 * t2xml:container). process() walks the root's children and recurses through handleXSElement,
 * handleXSSequence and handleXSType. These share mFieldList as an accumulator: leaf elements are
 * appended while a sequence is walked, then handed to the owning element's entry and replaced. The
 * pass also records the first element with children as the root name, the next distinct one as the
 * start element, and a name-to-container_def_id map. Construct the builder, call process() once,
 * then read the getters.
 */
package oracle.xdo.t2xml.parser.schema;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.t2xml.IParseProperties;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.master.util.XSLFOElementUtility;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Reads Schema from an InputStream and builds a Hashtable.
 */
public class SchemaTableBuilder implements XSLFOConstants, IParseProperties
{
  private InputStream mInputStream;
  /**
   * Maps an element name to a Hashtable with keys "type", "element" and "parent". Levels also hold
   * "t2xml:containing_records", and entries whose sequence held leaf fields also hold "field". A
   * repeated name replaces the earlier entry.
   */
  private Hashtable mSchemaTable = new Hashtable();
  /**
   * Maps a level or record name to its t2xml:container_def_id attribute. DOM getAttribute gives an
   * empty string when that attribute is absent.
   */
  private Hashtable mRecordNameIDMapping = new Hashtable();
  /**
   * Collects the leaf xs:element nodes of the sequence being walked. It is swapped for a fresh
   * Vector once that sequence's fields are attached.
   */
  private Vector mFieldList = new Vector();
  private Hashtable mLevelRecordTable = new Hashtable();
  private XMLDocument mSchema;
  private String mStartElementName = "";
  /**
   * Becomes true at the first xs:element that has children. That element is treated as the root
   * and is only recorded by name, never put in the tables.
   */
  private boolean mIsFirstXSElement = false;
  private String mRootElementName = "";
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/t2xml/parser/schema/SchemaTableBuilder.java /main/5 2008/07/23 15:45:36 devuser Exp $";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.t2xml.parser");

  /**
   * The whole stream is parsed here. On a parse failure the trace is printed and mSchema stays
   * null, so a later process() call fails in getRootElement.
   */
  public SchemaTableBuilder(InputStream is)
  {
      try {        
          mSchema = XSLFOElementUtility.getXMLDocumentFromStream(is);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
  public SchemaTableBuilder(String filename)
  {
      try {        
          mSchema = XSLFOElementUtility.getXMLDocumentFromFile(filename);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
  /**
   * Only the root's direct children are dispatched here; deeper nodes are reached through the
   * handlers calling one another. The tables and start name are filled only after this runs.
   */
  public void process()
  {
      Element root = getRootElement();
      NodeList children = root.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
          if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
              Element temp = (Element)children.item(i);
              if (isXSElement(temp)) {
                  handleXSElement(temp);
              } else if (isXSSequence(temp)) {
                  handleXSSequence(temp);
              } else if (isXSType(temp)) {
                  handleXSType(temp);
              }
          }
      }
      publishTable(mSchemaTable);
      publishSchemaTable();
  }
  public static boolean isXSElement(Node elem)
  {
      // The match is on the literal qualified name, ignoring case, so a schema that binds XML
      // Schema to a prefix other than "xs" is not recognised.
      if (elem.getNodeName().equalsIgnoreCase("xs:element")) {
          return true;
      } else {
          return false;
      }
  }
  public static boolean isXSType(Node elem)
  {
      if (elem.getNodeName().equalsIgnoreCase("xs:complexType")) {
          return true;
      } else {
          return false;
      }
  }    

  public static boolean isXSSequence(Node elem)
  {
      if (elem.getNodeName().equalsIgnoreCase("xs:sequence")) {
          return true;
      } else {
          return false;
      }
  }


  public void handleXSElement(Element elem)
  {
      if (elem != null) {
          NodeList list = elem.getChildNodes();
          // A childless named element is a leaf field. Text nodes count as children, so an element
          // written with whitespace between its open and close tags is treated as a container and
          // not as a field.
          if (list.getLength() < 1) {
              if (elem.hasAttribute("name")) {                
                  mFieldList.addElement(elem);
              }
          } else {
              if (mIsFirstXSElement == false) {
                  mIsFirstXSElement = true;
                  mRootElementName = elem.getAttribute("name");
              } else if (elem.hasAttribute("t2xml:containing_records")) {
                  Hashtable typeTable = new Hashtable();
                  typeTable.put("type", "level");
                  typeTable.put("t2xml:containing_records", elem.getAttribute("t2xml:containing_records").toString());
                  typeTable.put("element", elem);
                  // For an element under X/xs:complexType/xs:sequence, the nearest ancestor
                  // xs:element is X, which becomes "parent".
                  typeTable.put("parent", getParentXSElement(elem));
                  mRecordNameIDMapping.put(elem.getAttribute("name"), elem.getAttribute("t2xml:container_def_id"));
                  mSchemaTable.put(elem.getAttribute("name").toString(), typeTable);
              } else if (elem.hasAttribute("t2xml:container")) {
                  Hashtable typeTable = new Hashtable();
                  typeTable.put("type", "record");
                  typeTable.put("element", elem);
                  typeTable.put("parent", getParentXSElement(elem));
                  mSchemaTable.put(elem.getAttribute("name").toString(), typeTable);
                  mRecordNameIDMapping.put(elem.getAttribute("name"), elem.getAttribute("t2xml:container_def_id"));
              }
              // Leaf fields never reach this test. Example: a root named "Doc" followed by a
              // container "Header" gives a start element of "Header", and later containers leave
              // it unchanged.
              if (mStartElementName == "" && !elem.getAttribute("name").equalsIgnoreCase(mRootElementName)) {
                  mStartElementName = elem.getAttribute("name");
              }
              // Only xs:complexType children are followed here; a sequence placed directly under
              // an element is not visited from this method.
              for (int i = 0; i < list.getLength(); i++) {
                  if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                      Element temp = (Element)list.item(i);
                      if (isXSType(temp)) {
                          handleXSType(temp);
                      }
                  }                  
              }
          }          
      }
      
  }
  public void handleXSSequence(Element elem)
  {
      if (elem != null) {
          NodeList list = elem.getChildNodes();
          for (int i = 0; i < list.getLength(); i++) {
              if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                  Element temp = (Element)list.item(i);
                  if (isXSElement(temp)) {
                      handleXSElement(temp);
                  } else if (isXSType(temp)) {
                      handleXSType(temp);
                  }
              }
          }
          // A sequence is expected at xs:element/xs:complexType/xs:sequence, so its grandparent is
          // the owning element. That element needs an entry in mSchemaTable, as a level or record,
          // to receive the fields.
          Element grandParent = (Element)elem.getParentNode().getParentNode();
          if (isXSElement(grandParent)) {
              String name = grandParent.getAttribute("name");
              Hashtable table = (Hashtable)mSchemaTable.get(name);
              // An empty list is not stored, so entries without leaf fields have no "field" key.
              // Replacing the list in every case keeps fields from one sequence out of the next.
              if (mFieldList != null && mFieldList.size() > 0) {
                  table.put("field", mFieldList);
              }
              mFieldList = new Vector();
          }        
      }
  }
  /**
   * Dispatches child elements and sequences; a complexType nested directly in another complexType
   * is not followed.
   */
  public void handleXSType(Element elem)
  {
      if (elem != null) {
          NodeList list = elem.getChildNodes();
          for (int i = 0; i < list.getLength(); i++) {
              if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                  Element temp = (Element)list.item(i);
                  if (isXSElement(temp)) {
                      handleXSElement(temp);
                  } else if (isXSSequence(temp)) {
                      handleXSSequence(temp);
                  }
              }              
          }
      }
  }
  public Element getRootElement()
  {
      // The document's first child is assumed to be the root element. A leading comment or
      // processing instruction would make the cast fail.
      NodeList list = mSchema.getChildNodes();
      Element root = (Element)list.item(0);
      return root;
  }
  public Hashtable getSchemaAsHashTable()
  {
      // The live table is returned, so callers share it with the builder.
      return mSchemaTable;
  }

  public String getStartElementName()
  {
      return mStartElementName;
  }

  public XMLDocument getSchema()
  {
      return mSchema;
  }

  public Hashtable getRecordNameIDMapping()
  {
      return mRecordNameIDMapping;
  }

  private void publishSchemaTable()
  {
      // Visits each entry, skipping levels, and passes each record's field list to publishVector.
      Enumeration keys = mSchemaTable.keys();
      while (keys.hasMoreElements()) {
          String key = keys.nextElement().toString();
          Hashtable test = (Hashtable)mSchemaTable.get(key);
          //this is to get only record type
          if (test.get("type").toString().equalsIgnoreCase("level")) {
              continue;
          }
          if (test.get("type").toString().equalsIgnoreCase("record")) {
              Element elem = (Element)test.get("element");
              if (test.containsKey("field")) {
                  Vector fields = (Vector)test.get("field");
                  publishVector(fields);
              }
          }
      }
      
  }
  private void publishTable(Hashtable table)
  {
      Enumeration keys = table.keys();
      while (keys.hasMoreElements()) {
          String key = keys.nextElement().toString();
          table.get(key);
      }
  }
  /**
   * Climbs until a parent named xs:element is found. The element must sit inside one; otherwise
   * the walk runs past the document node and getParentNode returns null.
   */
  public Element getParentXSElement(Node elem)
  {
      Node test = elem;
      while (!isXSElement(test.getParentNode())) {
          test = test.getParentNode();
      }
      return (Element)test.getParentNode();
  }

  private void publishVector(Vector vector)
  {
      for (int i = 0; i < vector.size(); i++) {
          Element elem = (Element)vector.elementAt(i);
      }
  }

  /**
   *  This is a utility class. Used for the convenience of user.
   */
  public static class SchemaTableUtil
  {
      /**
       * A null key returns null directly, because Hashtable.get rejects a null key with an
       * exception. An unknown key also yields null.
       */
      public static final Hashtable getMatchedTable(Hashtable schemaTable, String key)
      {
          Hashtable test = null;
          if (key != null) {
              test = (Hashtable)schemaTable.get(key);
          }
          return test;          
      }
      public static final Element getMatchedElement(Hashtable table)
      {
          return (Element)table.get("element");
      }

      public static final String getRecordType(Hashtable table)
      {
          // Assumes a "type" entry; each table built by handleXSElement has one.
          return table.get("type").toString();
      }

      /**
       * Returns the attribute text. For a missing attribute DOM getAttribute yields an empty
       * string, and the same holds for the accessors below that test against null.
       */
      public static final String getEscapeChar(Element elem)
      {
          if (elem.getAttribute("t2xml:escape_char") != null) {                
              return elem.getAttribute("t2xml:escape_char").toString();
          } else {
              return null;    
          }
      }

      public static String getEndToken(Element elem)
      {
          if (elem.getAttribute("t2xml:container_endtoken") != null) {
              return elem.getAttribute("t2xml:container_endtoken").toString();
          } else {
              return null;    
          }
      }

      public static final String getConLength(Element elem)
      {
          if (elem.getAttribute("t2xml:container_len") != null) {
              return elem.getAttribute("t2xml:container_len").toString();
          } else {
              return null;    
          }
      }

      public static final String getObjectSeperator(Element elem)
      {
          if (elem.getAttribute("t2xml:object_sep") != null) {
              return elem.getAttribute("t2xml:object_sep").toString();
          } else {
              return null;    
          }
      }

      public static final String getContainerType(Element elem)
      {
          if (elem.getAttribute("t2xml:container_type") != null) {
              return elem.getAttribute("t2xml:container_type").toString();
          } else {
              return null;    
          }
      }

      public static final String getNextContainer(Element elem)
      {
          if (elem.getAttribute("t2xml:next_container") != null) {
              return elem.getAttribute("t2xml:next_container").toString();
          } else {
              return null;    
          }
      }

      public static final String getDefID(Element elem)
      {
          if (elem.getAttribute("t2xml:container_def_id") != null) {
              return elem.getAttribute("t2xml:container_def_id").toString();
          } else {
              return null;    
          }
      }

      public static final String getContainerPosition(Element elem)
      {
          if (elem.getAttribute("t2xml:container_position") != null) {
              return elem.getAttribute("t2xml:container_position").toString();
          } else {
              return null;    
          }
      }
      public static final String getContainingRecords(Element elem)
      {
          if (elem.getAttribute("t2xml:containing_records") != null) {
              return elem.getAttribute("t2xml:containing_records").toString();
          } else {
              return null;    
          }
      }

      public static final String getContinuationRecord(Element elem)
      {
          // Uses hasAttribute, so a missing attribute yields null rather than an empty string,
          // unlike the null-tested accessors above.
          if (elem.hasAttribute("t2xml:continuation_record")) {
              return elem.getAttribute("t2xml:continuation_record").toString();
          } else {
              return null;    
          }
      }
      public static final String getContinuationRecordKey(Element elem)
      {
          if (elem.hasAttribute("t2xml:continuation_record_key")) {
              return elem.getAttribute("t2xml:continuation_record_key").toString();
          } else {
              return null;    
          }
      }

      public static final boolean isLevel(String type)
      {
          // Compares ignoring case; a null type throws.
          if (type.equalsIgnoreCase("level")) {
              return true;
          } else {
              return false;
          }
      }


      public static final boolean isRecord(String type)
      {
          if (type.equalsIgnoreCase("record")) {
              return true;
          } else {
              return false;
          }
      }
      /**
       * Walks upward by node name in the same way as the instance method and needs the element to
       * be inside an xs:element.
       */
      public static Element getParentXSElement(Element elem)
      {
          Node test = elem;
          while (!test.getParentNode().getNodeName().equalsIgnoreCase("xs:element")) {
              test = test.getParentNode();
          }
          return (Element)test.getParentNode();
      }
      /**
       * Follows only the first complexType and its first sequence. It returns null instead of an
       * empty Vector when elem is null or either step finds nothing.
       */
      public static Vector getChildXSElement(Element elem)
      {
          Vector matchedList = null;
          if (elem != null) {
              Element typeElement = XSLFOElementUtility.getFirstChildNodeByTagName(elem, "xs:complexType");
              if (typeElement != null) {
                  Element sequenceElement = XSLFOElementUtility.getFirstChildNodeByTagName(typeElement, "xs:sequence");
                  if (sequenceElement != null) {
                      Vector xsElementList = XSLFOElementUtility.getAllChildNodeByTagName(sequenceElement, "xs:element");
                      matchedList = xsElementList;
                  }
              }
          }
          return matchedList;
      }
  }
  /**
   * Builds a table from an XSD file and runs process(). The constructor has already read the
   * stream, and the finally block closes it whether or not processing failed.
   */
  public static void main(String[] args)
  {
      FileInputStream is = null;
      try {
          String xsd = "c:\\test\\bug_fix\\eText\\bug6720840\\generated.xsd";
          File xsdfile = new File(xsd);
          is = new FileInputStream(xsdfile);
          SchemaTableBuilder builder = new SchemaTableBuilder(is);
          builder.process();
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          try {
            if(is != null){
              is.close();          
            }
            is = null;
          } catch (Exception e) {
            is = null;
          }
      }
      
  }
}
