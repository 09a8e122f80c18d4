/*
 * Static helpers that parse XML files and streams into DOM documents, map schema data types onto
 * the three categories text, date and number, compare two DOM trees structurally, insert a default
 * ascending sort element into a grouping element, and unpack a zip archive through a cache. Most
 * of the remaining methods do slash-separated path arithmetic. makeTagSequenceFromXPath splits a
 * path into tags, and pathDifferenceOffsets reduces two paths to a common prefix, a chain of "../"
 * steps and a trailing offset. The context, group-by and monotonicity helpers then recombine those
 * parts. The only shared state is the static type map and the two alignment sets, each filled once
 * in a static initializer.
 */
package oracle.xdo.template.online.model.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import oracle.xdo.common.io.Cache;
import oracle.xdo.common.io.CacheOutputStream;
import oracle.xdo.common.io.ZipFile;
import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.common.XDOModelException;
import oracle.xdo.template.online.model.api.XDOReportContext;
import oracle.xdo.template.online.model.cube.XDOXslModeler;
import oracle.xdo11g.parser.v2.DOMParser;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;
import oracle.xdo11g.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds only static members; nothing needs an instance.
 */
public class XDOUtil {

  /**
   * Used only by addDefaultSortElement, at level finer, to record a grouping element that gets no
   * sort.
   */
  protected static Logger sLog = 
    XDOLoggerManager.getLogger("oracle.xdo.template.online.engine.util");

  /**
   * Keys are either bare type names or "xsd:"-prefixed schema names, and every value is one of
   * "text", "date" or "number". The map is public and mutable, so any entry added elsewhere
   * changes what getMappedDataType returns.
   */
  public static Map<String, String> xsdType2XslType = new HashMap<String, String>();
  static {
    xsdType2XslType.put("text", "text");
    xsdType2XslType.put("xsd:string", "text");
    xsdType2XslType.put("xsd:token", "text");
    xsdType2XslType.put("date", "date");
    xsdType2XslType.put("xsd:date", "date");
    xsdType2XslType.put("xsd:dateTime", "date");
    xsdType2XslType.put("number", "number");
    xsdType2XslType.put("xsd:integer", "number");
    xsdType2XslType.put("xsd:decimal", "number");
    xsdType2XslType.put("xsd:double", "number");
    xsdType2XslType.put("xsd:long", "number");
    xsdType2XslType.put("xsd:float", "number");
  }

  /**
   * Lower-case keyword values accepted as a text alignment.
   */
  private static Set<String> sTextAlignments;
  
  static {
    sTextAlignments = new HashSet<String>();
    sTextAlignments.add("left");
    sTextAlignments.add("right");
    sTextAlignments.add("center");
    sTextAlignments.add("justify");
  }

  /**
   * Lower-case vertical alignment values; "length" and "%" are stored as literal words, so a value
   * such as "10px" or "50%" is not matched.
   */
  private static Set<String> sVerticalAlignments;
  
  static {
    sVerticalAlignments = new HashSet<String>();
    sVerticalAlignments.add("baseline");
    sVerticalAlignments.add("sub");
    sVerticalAlignments.add("super");
    sVerticalAlignments.add("top");
    sVerticalAlignments.add("text-top");
    sVerticalAlignments.add("middle");
    sVerticalAlignments.add("bottom");
    sVerticalAlignments.add("text-bottom");
    sVerticalAlignments.add("length");
    sVerticalAlignments.add("%");
  }
  
  /**
   * Lower-cases the value before the lookup, so "Center" matches "center"; a null value yields
   * false rather than an exception.
   */
  private static boolean isValidAlignmentProperty(String propertyValue, 
                                                  Set<String> alignments) {
      boolean isValid = false;
      if (propertyValue != null) {
          isValid = alignments.contains(propertyValue.toLowerCase());
      }
      return isValid;
  }

  public static boolean isTextAlignProperty(String propertyValue) {
      return isValidAlignmentProperty(propertyValue, sTextAlignments);
  }

  public static boolean isVerticalAlignProperty(String propertyValue) {
      return isValidAlignmentProperty(propertyValue, sVerticalAlignments);
  }

  /**
   * Opens the file, delegates to the stream overload and closes the stream in the finally block,
   * where a close failure is only printed. A missing file and every other failure, including a
   * parser error already wrapped by the stream overload, are rethrown as XDOModelException with
   * distinct messages naming the path.
   */
  public static XMLDocument parse(String filePathString) throws XDOModelException {

    InputStream inStream = null;
    String errStr = null;
    XMLDocument doc = null;
    
    try {
      inStream = new FileInputStream(filePathString);
    
      doc = parse(inStream);

    } catch (FileNotFoundException e) {
      errStr = "Constructing FileInputStream failed for " + filePathString;
      throw new XDOModelException(errStr, e);
    } catch(Exception ex) {
      errStr = "Parser failed for " + filePathString;
      throw new XDOModelException(errStr, ex);
    } finally {
      if (inStream != null) {
        try {
          inStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return doc;
  }

  /**
   * Reads only the first "nodeList" element of the parsed document and walks it with
   * registerDataType, giving a map from each leaf's built path to its mapped category. Returns
   * null, not an empty map, when the document has no nodeList; a parse failure propagates as
   * XDOModelException.
   */
  public static Map<String, String> extractDataTypes(InputStream in) throws XDOModelException {
    XMLDocument doc = parse(in);
    Map<String, String> dataTypes = null;
    if (doc != null) {
      NodeList nli = doc.getElementsByTagName("nodeList");
      if (nli != null && nli.getLength() > 0) {
      XMLElement dataRoot = (XMLElement)nli.item(0);
      dataTypes = new HashMap<String, String>();
      registerDataType(dataRoot, dataTypes);
      }
    }
    
    return dataTypes;
  }

  /**
   * Null, empty and unknown types all fall back to "text"; for example "xsd:integer" gives
   * "number", while "xsd:int", which has no entry, gives "text".
   */
  public static String getMappedDataType(String sourceType) {

    if (sourceType == null || sourceType.length() <= 0) {
      return "text";
    }
    
    String mappedType = xsdType2XslType.get(sourceType);
    if (mappedType == null || mappedType.length() <= 0) {
      mappedType = "text";
    }
    
    return mappedType;
  }

  /**
   * Builds a new map with the same keys and mapped values, leaving the input untouched; a null
   * input yields an empty map, and a null value maps to "text".
   */
  public static Map<String, String> tranformTypes(Map<String, String> inputTypes) {
    
    Map<String, String> outputTypes = new HashMap<String, String>();
    if (inputTypes != null) {
      for(Map.Entry<String, String> ent : inputTypes.entrySet()) {
        outputTypes.put(ent.getKey(), getMappedDataType(ent.getValue()));
      }
    }
    
    return outputTypes;
  }
  
  /**
   * Any tag other than "element" is a branch: its child elements are visited recursively, and text
   * or other non-element children are skipped. An "element" tag is a leaf whose mapped dataType is
   * stored under the path built from the name attributes of it and its ancestors.
   */
  private static void registerDataType(XMLElement currElem, Map<String, String> currMap) {
    
    if (currElem != null) {
      String dataType = currElem.getAttribute("dataType");
      String currTag = currElem.getNodeName();
      String mappedDataType = XDOUtil.getMappedDataType(dataType);
      if (!currTag.equals("element")) {
        NodeList li = currElem.getChildNodes();
        int cnt = li == null ? 0 : li.getLength();
        for(int i = 0; i < cnt; i++) {
          if (li.item(i) instanceof XMLElement) {
            registerDataType((XMLElement)li.item(i), currMap);
          }
        }
      } else {
        // build the xpath from the element's name attributes up to the nodeList root
        String xpath = "";
        // Walks upward, prepending each name, and stops only after the nodeList element itself has
        // been added, so the root's name is the first segment: nodeList name="R" > group name="G"
        // > element name="E" gives "/R/G/E". Every element reached from extractDataTypes lies
        // under that nodeList, which is what ends the loop.
        XMLElement elem = currElem;
        String tagName = null;
        do {
          tagName = elem.getTagName();
          xpath = "/" + elem.getAttribute("name") + xpath;
          elem = (XMLElement)elem.getParentNode();
          
        } while(!tagName.equals("nodeList"));
        
        // A later leaf with the same built path replaces the earlier entry.
        currMap.put(xpath, mappedDataType);
      }
    }
  }

  /**
   * The stream is left open; closing it is the caller's job, as the file overload does.
   * XMLParseException, SAX and I/O errors are each wrapped in XDOModelException, so only a
   * completed parse reaches getDocument.
   */
  public static XMLDocument parse(InputStream in) throws XDOModelException {
    
    DOMParser parser1 = new DOMParser();
    parser1.setAttribute( "oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE );

    XMLDocument doc = null;
    try {
      parser1.parse(in);
    } catch(XMLParseException e){
      throw new XDOModelException(e);
    } catch(SAXException e) {
      throw new XDOModelException(e);
    } catch(IOException e) {
      throw new XDOModelException(e);
    }
    doc = parser1.getDocument();
    return doc;
}

  /**
   * Two null documents count as equal and one null as different. Otherwise compareTwoSubTrees
   * compares the roots, looking only at element names and child counts, never at attributes or
   * text; the roots' own names are not compared.
   */
  public static boolean compareDoms(XMLDocument doc1, XMLDocument doc2) {

    if (doc1 == null && doc2 == null) {
      return true;
    }
    
    if (doc1 == null || doc2 == null) {
      return false;
    }
    
    Element elem1 = doc1.getDocumentElement();
    Element elem2 = doc2.getDocumentElement();
    return compareTwoSubTrees(elem1, elem2);
  }

  /**
   * A file that fails to parse has its stack trace printed and is treated as a null document, so
   * the outcome follows the null rules of the document overload.
   */
  public static boolean compareDoms(String filePath1, String filePath2) {
    
    if (filePath1 == null && filePath2 == null) {
      return true;
    }
    
    if (filePath1 == null || filePath2 == null) {
      return false;
    }
    
    XMLDocument doc1 = null;
    XMLDocument doc2 = null;
    
    try {
      doc1 = parse(filePath1);
    } catch (XDOModelException e) {
      e.printStackTrace();
    } 
    try {
      doc2 = parse(filePath2);
    } catch (XDOModelException e) {
      e.printStackTrace();
    } 

    return compareDoms(doc1, doc2);
  }
  
  /**
   * Compares children position by position. At each index where either node is an element, both
   * names must match and the pair is compared recursively. Differences are printed to standard
   * output before false is returned.
   */
  static boolean compareTwoSubTrees(Element e1, Element e2) {

    NodeList li1 = e1.getChildNodes();
    NodeList li2 = e2.getChildNodes();
    
    if (li1 == null && li2 == null) {
      return true;
    }
    
    if (li1 == null || li2 == null) {
      System.out.println("Diff for node1: " + e1.getNodeName());
      System.out.println("Diff for node2: " + e2.getNodeName());
      for(int j = 0 ; j < li1.getLength(); j += 1) {
        System.out.println(li1.item(j).getNodeName());
      }
      for(int k = 0 ; k < li2.getLength(); k += 1) {
        System.out.println(li2.item(k).getNodeName());
      }
      return false;
    }

    int len1 = li1.getLength();
    int len2 = li2.getLength();
    // Lists both child sets for diagnosis when the counts differ.
    if (len1 != len2 ) {
      System.out.println("Diff for node1: " + e1.getNodeName());
      System.out.println("Diff for node2: " + e2.getNodeName());
      for( int j = 0 ; j < li1.getLength(); j += 1) {
        System.out.println(li1.item(j).getNodeName());
      }
      for(int k = 0 ; k < li2.getLength(); k += 1) {
        System.out.println(li2.item(k).getNodeName());
      }
    }

    // Pairs whose children number at most one each are accepted here without those children being
    // visited.
    if (len1 <= 1 && len2 <= 1) {
      return true;
    }

    if (len1 != len2) {
      return false;
    }
    
    // Non-element children at the same index, such as text or comments, are skipped unless the
    // other side holds an element.
    boolean bSuccess = true;
    for(int i = 0 ; i < len1 ; i += 1) {
      Node n1 = li1.item(i);
      Node n2 = li2.item(i);
      if ( (n1.getNodeType() == Node.ELEMENT_NODE) ||  
           (n2.getNodeType() == Node.ELEMENT_NODE)) {
        if (!n1.getNodeName().equals(n2.getNodeName())) {
          System.out.println("Diff for node1: " + n1.getNodeName());
          System.out.println("Diff for node2: " + n2.getNodeName());
          return false;
        }
        bSuccess = compareTwoSubTrees((Element)n1, (Element)n2);
        if (!bSuccess) {
          return false;
        }
      }
    }
    return bSuccess;
  }

  /**
   * Default form: sorts on the group-by field itself, with the element created by the helper's
   * node factory.
   */
  public static void addDefaultSortElement(BaseNodeHelper helper, Element repeater) {
      addDefaultSortElement(helper, repeater, false);
  }

  /**
   * Keeps the factory path by passing no modeler.
   */
  public static void addDefaultSortElement(BaseNodeHelper helper, 
                                           Element repeater, 
                                           boolean currentGroup) {
      addDefaultSortElement(helper, repeater, currentGroup, null);
  }


  /**
   * Builds the sort element through the modeler when one is given and through the helper's factory
   * otherwise, then fills it from the repeater's group-by attribute. With currentGroup set, the
   * select is made relative to the current group: group-by "DEPT" gives "current-group()/DEPT".
   * The sort always orders ascending as text.
   */
  public static void addDefaultSortElement(BaseNodeHelper helper, 
                                           Element repeater, 
                                           boolean currentGroup,
                                           XDOXslModeler modeler) {

      Element sort = null;
      if (modeler == null) {
          IResultNodeFactory factory = helper.getXslNodeFactory();;
          sort = factory.createElement("sort");
      } else {
          sort = modeler.createXslElement("sort");
      }

    String field = repeater.getAttribute("group-by");
    // Without a group-by value nothing is attached to the repeater, and the new sort element is
    // dropped.
    if (field == null || field.length() == 0){
      sLog.finer("Can't create default sort element for for-each element: " + field);
      return;
    }

    if (currentGroup) {
      field = "current-group()/" + field;
    }

    sort.setAttribute("select", field);
    sort.setAttribute("order", "ascending");
    sort.setAttribute("data-type", "text");

    //Need to insert the sort element before any other elements 
      Node first = repeater.getFirstChild();
      // An empty repeater gets the sort appended instead; XSLT requires a sort to come ahead of
      // the other children of its for-each.
      if (first != null){
          repeater.insertBefore(sort, first);
      }  
      else {
          repeater.appendChild(sort);
      }
  }

  /**
   * Copies the whole stream into a Cache in 2048-byte chunks and opens a ZipFile over that cache.
   * The caller's stream is closed here once it has been copied. Any I/O error, including one
   * raised while closing, becomes XDOModelException.
   */
  private static ZipFile makeInputZipFile(InputStream xptZipInputStream) throws XDOModelException {

    ZipFile xptZipFile = null;

    try {
      Cache xptZipCache = new Cache();
      {
        InputStream is = null;
        OutputStream os = null;
        try {
          is = xptZipInputStream;
          os = new CacheOutputStream(xptZipCache);
          int bytes = 0;
          byte[] buffer = new byte[2048];
          // read returns -1 only at end of stream, so a short read just writes fewer bytes.
          while ((bytes = is.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, bytes);
          }
        } finally {
          if (is != null) 
            is.close();
          if (os != null)
            os.close();
        }
      }

      // Built after both streams have been closed in the finally block above.
      xptZipFile = new ZipFile(xptZipCache);
    } catch(IOException ioex) {
      throw new XDOModelException("Error reading XPT zip file.", ioex);
    } 
    
    return xptZipFile;
  }

  
  /**
   * Hands every non-directory entry to the context under its entry name and returns the same
   * context object. Each entry's stream is closed right after setResource returns, so the context
   * has to consume the data within that call; errors while closing are ignored.
   */
  public static XDOReportContext processInputStream(InputStream xptZipInputStream, XDOReportContext ctx) throws XDOModelException {

    ZipFile xptZipFile = makeInputZipFile(xptZipInputStream);

    Iterator<ZipEntry> zipEntries = xptZipFile.entries();
    while(zipEntries.hasNext()) {
      ZipEntry zipEntry = zipEntries.next();
      if (zipEntry.isDirectory())
        continue;

      InputStream is = null;
      try {
        is = xptZipFile.getInputStream(zipEntry);
        ctx.setResource(zipEntry.getName(), is);
      } catch(IOException ioex) {
        throw new XDOModelException("Error reading XPT zip file.", ioex);
      } finally {
        try {
          if (is != null) 
            is.close();
        } catch (IOException ioex) {
          
        }
      }
    }

    return ctx;
  }

  /**
   * Returns the stream of the first file entry whose name is exactly "layout.xml"; an entry under
   * a folder, such as "x/layout.xml", does not match. Returns null when there is no such entry;
   * otherwise the caller owns the returned stream and must close it.
   */
  public static InputStream unzipXPT(InputStream xptZipInputStream) throws XDOModelException {

    ZipFile xptZipFile = makeInputZipFile(xptZipInputStream);

    Iterator<ZipEntry> zipEntries = xptZipFile.entries();
    while(zipEntries.hasNext()) {
      ZipEntry zipEntry = zipEntries.next();
      if (zipEntry.isDirectory())
        continue;

      try {
        String entryName = zipEntry.getName();
        if ("layout.xml".equals(entryName)) {
          return xptZipFile.getInputStream(zipEntry);
        }
      } catch(IOException ioex) {
        throw new XDOModelException("Error reading XPT zip file.", ioex);
      }
    }

    return null;
  }
  
  /**
   * Keeps the longest leading run of equal segments after splitting on "/". Index 0 is skipped
   * because an absolute path splits into an empty first element, so for a relative path the first
   * segment is neither compared nor kept. "/ROWSET/ROW/Year" and "/ROWSET/ROW/DEPT/Sales" give
   * "/ROWSET/ROW". Either input null gives null, and no shared segment gives the empty string.
   */
  public static String pathIntersect(String p1, String p2) {

    String common = null;
    if ( !(p1 == null || p2 == null) ) {
      String[] ps1 = p1.split("/");
      String[] ps2 = p2.split("/");
      common = "";
      int len = ps1.length;
      if (ps2.length < len) {
        len = ps2.length;
      }
      for(int i = 1; i < len ; i += 1) {
        if (!ps1[i].equals(ps2[i]))
          break;
        common += "/" + ps1[i];
      }
    }

    return common;
  }

  /**
   * A single entry is returned unchanged, whatever it holds, and a null first entry in a longer
   * list yields a single space. Otherwise the paths are folded left through pathIntersect:
   * "/A/B/C", "/A/B/D", "/A/E" gives "/A/B" and then "/A". Once a null entry is met the fold stays
   * null, and an empty or null list gives null.
   */
  public static String extractMaxCommonPath(List pathList) {
    String commonPath = null;
    if (pathList != null && pathList.size() > 0) {
      int sz = pathList.size();
      if (sz == 1) {
        String path = (String)pathList.get(0);
        return path;
      }
        
      String str = (String)pathList.get(0);
      if (str == null) {
        return " ";
      }

      commonPath = str;
      for(int i = 1; i < sz; i++) {
        String path = (String)pathList.get(i);
        commonPath = pathIntersect(commonPath, path);
      }
    }
    return commonPath;
  }

  /**
   * Uses the binding elements under the root when there are any, otherwise the Field elements;
   * with neither, the result is the empty string.
   */
  public static String deriveBindingContextPath(XMLElement contextRoot) {

    NodeList children = contextRoot.getElementsByTagName("binding");
    String ctxPath = "";
    if (children != null && children.getLength() > 0) {
      Element binding = (Element)children.item(0);
      Element parent = (Element)binding.getParentNode();
      // When the parent has a select, the first binding's select is cut back to what it shares
      // with that select; otherwise it is cut to its own parent path, so "/A/B/C" becomes "/A/B".
      // The result is then narrowed against every later binding that has a non-empty select.
      String sel1 = binding.getAttribute("select");
      if (parent != null) {
        String rSel = parent.getAttribute("select");
        if (rSel == null || rSel.length() <= 0) {
          sel1 = sel1.substring(0, sel1.lastIndexOf("/"));
        } else {
          sel1 = XDOUtil.pathIntersect(sel1, rSel);
        }
      }

      int len = children.getLength();
      if (len == 1) {
        ctxPath = sel1;
      } else {
        Element el;
        for(int j = 1; j < children.getLength(); j+=1) {
          el = (Element)children.item(j);
          String sel2 = el.getAttribute("select");
          if (sel2 != null && sel2.length() > 0) {
            sel1 = XDOUtil.pathIntersect(sel1, sel2);
          }
        }
        ctxPath = sel1;
      }
    } else {
      // Each field's trimmed text loses its last segment, so "/A/B/C" contributes "/A/B", and
      // extractMaximalPath takes the common prefix of all of them.
      NodeList fields = contextRoot.getElementsByTagName("Field");
      if (fields != null && fields.getLength() > 0) {
        int cnt = fields.getLength();
        List<String> pathList = new ArrayList<String>();
        for(int j = 0; j < cnt; j+=1) {
          String path = ((XMLElement)fields.item(j)).getText().trim();
          if (path != null && path.length() > 0) {
            int ind = path.lastIndexOf("/");
            if (ind >= 0) {
              path = path.substring(0, ind);
            }
          }
          pathList.add(path);
        }
        ctxPath = XDOUtil.extractMaximalPath(pathList);
      }
    }

    return ctxPath;
  }

  /**
   * Splits on "/" after trimming and keeps only non-empty tags, each trimmed, so "/A//B " and
   * "A/B" both give [A, B].
   */
  protected static List<String> makeTagSequenceFromXPath(String xpath) {
    
      String[] arr = xpath.trim().split("/");
    List<String> li = new ArrayList<String>();
    for(int i=0; i < arr.length; i++) {
      if ( arr[i].length() > 0){
          li.add(arr[i].trim());
      }
    }
    return li;
  }

    /**
     * Picks the path with the most "/"-separated parts; on a tie the earliest wins, because only a
     * strictly larger count replaces it. "/A/B" splits into three parts, since the leading slash
     * adds an empty first part.
     */
    public static String deriveLongestPath(List<String> xpaths) {
      int maxCnt = 0;
      String longestPath = "";
      if (xpaths != null && xpaths.size() > 0) {
        longestPath = xpaths.get(0);
        maxCnt = longestPath.split("/").length; 
      }
      
      for(int i = 1; i < xpaths.size(); i++) {
        String path = xpaths.get(i);
        String[] arr = path.split("/");
        if (arr.length > maxCnt) {
          longestPath = path;
          maxCnt = arr.length;
      }
    }
    
      return longestPath;
  }
  
    /**
     * Walks the list once and moves to each later path that strictly extends the current choice by
     * whole tags, so ["/A", "/A/B", "/C", "/A/B/D"] gives "/A/B/D". Paths that do not extend the
     * current choice are passed over, not compared with each other; a null or empty list gives
     * null.
     */
    public static String deriveMaximalClosureContextPath(List<String> xpaths) {
      
      String maximalPath = null;
      int cnt = xpaths != null ? xpaths.size() : 0;
      if (cnt > 0) {
        maximalPath = xpaths.get(0);
        for(int i = 1; i < cnt; i++) {
          if (XDOUtil.isMonotoneIncreasing(maximalPath, xpaths.get(i))) {
            maximalPath = xpaths.get(i);
    }
        }
      }
      
      return maximalPath;
    }

    /**
     * Drops the last segment of the longest path, so "/A/B/C" gives "/A/B"; an empty result from
     * deriveLongestPath is returned as it is.
     */
    public static String deriveLongestContextPath(List<String> xpaths) {
      
      String longestPath = deriveLongestPath(xpaths);
      if (longestPath != null && longestPath.length() > 0) {
        longestPath = longestPath.substring(0, longestPath.lastIndexOf("/"));
      }
      
      return longestPath;
    }
    
  /**
   * Rewrites a binding path relative to the repeat node, or relative to relativePath when that is
   * non-empty, using the offsets from pathDifferenceOffsets. A binding below the repeat node is
   * appended: repeat "/A/B" with binding "/A/B/C/D" gives "/A/B/C/D". A binding in a sibling
   * branch climbs first: repeat "/A/B/C" with binding "/A/D" gives "/A/B/C/../../D".
   */
  public static String deriveContextBoundPath(String bindingPath, 
                                              String repeatNode, 
                                              String relativePath) {
      String derivedPath = null;
    String[] pathOffsets = pathDifferenceOffsets(repeatNode, bindingPath);
      String ctxPath = repeatNode;
      if (relativePath != null && relativePath.length() > 0)
          ctxPath = relativePath;

    // When no climbing is needed, the offset, which already starts with "/", is appended directly.
    // Otherwise the "../" steps follow a separator and leave a trailing "/", which the two
    // branches below resolve.
    derivedPath = ( pathOffsets[1].length() == 0 ? ctxPath+pathOffsets[2] : ctxPath + "/" +pathOffsets[1]);
      if (derivedPath.endsWith("/") && pathOffsets[2].startsWith("/")) {
        derivedPath = derivedPath+pathOffsets[2].substring(1);
      } else if (derivedPath.endsWith("/")){
          String bind = pathOffsets[0].substring(pathOffsets[0].lastIndexOf("/")+1);
          derivedPath = ctxPath + "/" + pathOffsets[1] + "../" + bind;
      }
    return derivedPath;
  }


  /**
   * String[3]:
   *  first: common prefix
   *  second: '..'
   *  third: offset 
   */

  public static String[] pathDifferenceOffsets(String path1, String path2) {

    // Tags are compared from the front. The common prefix is followed by one "../" for each
    // remaining tag of path1 and by the rest of path2 as a "/"-joined offset. For "/A/B/C" and
    // "/A/D" the result is "/A", "../../" and "/D". Equal tag sequences return early, with the
    // full path as the prefix and two empty strings.
    String[] result = {"", "", ""};
    List<String> srcList = makeTagSequenceFromXPath(path1); 
    List<String> tgtList = makeTagSequenceFromXPath(path2);
    int srcLen = srcList.size();
    int tgtLen = tgtList.size();
    int minLen = srcLen < tgtLen ? srcLen : tgtLen;
    int maxLen = srcLen > tgtLen ? srcLen : tgtLen;
    int i = 0;
    int commonLen = 0;
    while (i < minLen && srcList.get(i).equals(tgtList.get(i))) {
      result[0] = result[0] + "/" + srcList.get(i);
      i++;
      commonLen++;
    }

    if (maxLen == commonLen) {
      return result;
    }
      
    if (srcLen > commonLen) {
      for(i=commonLen; i < srcList.size(); i++)
        result[1] = "../" + result[1];
    }

    if (tgtLen > commonLen) {
      for(i=commonLen; i < tgtList.size(); i++)
        result[2] = result[2] + "/" + tgtList.get(i);
    }

    return result;
  }
  
  /**
   * Prefixes the offset directly, adding no separator, after dropping a leading "./": field "./X"
   * with offset "../" gives "../X". A null or empty offset returns the field unchanged.
   */
  public static String convertPath(String field, String offset) {
     if (offset != null && offset.length() > 0) {
       if (field.startsWith("./")) {
         field = field.substring(2);
       }
       field = offset + field;
     }
     return field;
   }

  /**
   * Strips the leading tags that src shares with tgt and returns the rest of src as "/"-joined
   * tags: "/A/B/C" minus "/A/B" gives "/C". Matching stops at the first differing tag, so "/A/X/C"
   * minus "/A/B" gives "/X/C". A src with fewer tags than tgt gives "".
   */
  public static String pathMinus(String src, String tgt){
      List<String> srcList = makeTagSequenceFromXPath(src);
      List<String> tgtList = makeTagSequenceFromXPath(tgt);

      int cntIter = 0;
      int endIdx = srcList.size();
      if (endIdx < tgtList.size()){
          return "";
      }

      while((cntIter < tgtList.size()) && srcList.get(cntIter).equals(tgtList.get(cntIter)) ){
          cntIter++;
      }

      String retSel = "";
      for (int k = cntIter; k < srcList.size(); k++){
          retSel += "/" + srcList.get(k);
      }

      return retSel;
  }

  /**
   * Works with a list of paths instead of a pair.
   */

  public static String extractMaximalPath(List<String> pathList) {
    
    // Null or empty input gives "". The kept tag count can only shrink, because each later path is
    // matched against the first one: ["/A/B/C", "/A/B/D", "/A/E"] keeps 3, then 2, then 1 tags and
    // yields "/A". Unlike pathIntersect, relative paths keep their first tag, since the tags come
    // from makeTagSequenceFromXPath.
    if (pathList == null || pathList.size() == 0) {
      return "";
    }
    
    String retStr ="";

    List<String> workList = makeTagSequenceFromXPath(pathList.get(0));
    int ccnt = workList.size();
    for(int i =1; i < pathList.size(); i++) {
      List<String> tmpList = makeTagSequenceFromXPath(pathList.get(i));
      int len = tmpList.size() > ccnt ? ccnt : tmpList.size();
      int currCnt = 0;
      for(int j = 0; j < len; j += 1) {
        String str1 = workList.get(j);
        String str2 = tmpList.get(j);
        if (!str1.equals(str2)) {
          break;
        }
        currCnt++;
      }
      ccnt = currCnt;
    }

    retStr = "";
    for(int i = 0; i < ccnt; i++) {
      retStr += "/" + workList.get(i);
    }
    
    return retStr;
  }

    /**
     * Group-by expression for a repeat, computed exactly as getContextualBinding does.
     */
    public static String getGroupBy(String repeatWithSelect, String bindingSelect) {
        return getContextualBinding(repeatWithSelect, bindingSelect);
    }

    /**
     * A binding below the context becomes a relative path in which every step but the last is
     * pinned to its first node: context "/A/B" with "/A/B/C/D" gives "C[1]/D". Otherwise the
     * result is the "../" steps followed by the offset without its leading slash, so "/A/X" gives
     * "../X", and identical paths give "".
     */
    public static String getContextualBinding(String contextSelect, String bindingSelect) {
        String groupBy = "";

        String[] offsets = XDOUtil.pathDifferenceOffsets(contextSelect, bindingSelect);
        if (offsets[1].length() == 0 && offsets[2].length() > 0) {
            // Splitting "/C/D" yields a leading empty element, which the length check skips.
            String[] tags = offsets[2].split("/");
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].length() > 0) {
                    String tag = tags[i];
                    if (i < tags.length-1) {
                        tag += "[1]/";
                    }
                    groupBy += tag;
    }
            }
        } else {
            groupBy += offsets[1];
            if (offsets[2].length() > 0)
                groupBy += offsets[2].substring(1);
        }

        return groupBy;
    }

  /**
   * True only when path2 extends path1 by at least one whole tag, as "/A" then "/A/B" does; equal
   * paths, ancestors and siblings give false.
   */
  public static boolean isMonotoneIncreasing(String path1, String path2) {
    boolean isIncreasing = false;
    String[] offsets = pathDifferenceOffsets(path1, path2);
    if (offsets != null && offsets[1].length() == 0 
      && offsets[2].length() > 0) {
      isIncreasing = true;
    }
    return isIncreasing;
    }
    
    /**
     * Intersects the parent paths of all entries through pathIntersect. Null entries are skipped,
     * and so are paths with no slash after the first character, such as "/A". With nothing left,
     * or with an empty list, the result is null.
     */
    public static String deriveMaximalCommonContextPath(List<String> xpaths) {
        String currCommonContext = null;
        for (String str : xpaths) {
            if (str != null){
                int ind = str.lastIndexOf("/");
                if (ind > 0){
                    String ctxp = str.substring(0, ind);
                    if (currCommonContext == null){
                        currCommonContext = ctxp;
    }
    else{
                        currCommonContext = pathIntersect(currCommonContext, ctxp);
                    }
    }
    }
        }
        return currCommonContext;
    }

  
  /**
   * Demonstration run on sample paths; it prints "Path intersect: /ROWSET/ROW" and then "C,
   * C[1]/D, C[1]/D[1]/E".
   */
  public static void main(String[] args) {
    String deptSalesPath = "/ROWSET/ROW/DEPT/Sales";
    String salesPath = "/ROWSET/ROW/Sales";
    String rowPath = "/ROWSET/ROW";
    String yearPath = "/ROWSET/ROW/Year";
    String otherSalesPath = "/ROWSET/ROW/Sales";

    String common = XDOUtil.pathIntersect(yearPath, deptSalesPath);
    System.out.println("Path intersect: " + common);

    String repeatWith = "/A/B";
    String b1 = "/A/B/C";
    String b2 = "/A/B/C/D";
    String b3 = "/A/B/C/D/E";

    String gb1 = XDOUtil.getGroupBy(repeatWith, b1);
    String gb2 = XDOUtil.getGroupBy(repeatWith, b2);
    String gb3 = XDOUtil.getGroupBy(repeatWith, b3);

    System.out.println(gb1 + ", " + gb2 + ", " + gb3);
  }
}
