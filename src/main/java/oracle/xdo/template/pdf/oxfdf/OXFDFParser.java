/*
 * Parses an XML form-field definition, read from a URL built from a path or from a stream, into
 * lookup tables that callers fetch through the getters. All parsing happens inside the
 * constructor, so the getters see a finished result. A recursive walk (collectPairs with
 * processChildren) keeps the names and aliases of the enclosing field elements on two parallel
 * stacks, with child as their depth, so every nested field is keyed by a dotted path such as
 * "A.B". Per-field attributes, default attributes, overflow action trees and name-to-alias
 * mappings each go into their own hashtable. When the xtm element declares consists-data="yes",
 * each value element's text is written into the caller's field info table.
 */
package oracle.xdo.template.pdf.oxfdf;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class OXFDFParser {
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/oxfdf/OXFDFParser.java,v 1.4 2007/08/08 21:45:58 jdoe Exp $";

    /**
     * Gets a dummy DTD in initialize before any parse.
     */
    private DOMParser parser = null;
    private String pdfFileName = null;
    private String oxfdfPath = null;
    private InputStream xtmInputStream = null;

    private Document document = null;
    /**
     * Supplied by the caller and keyed by full dotted field name, with a hashtable per field;
     * value elements write into it under "FieldValue".
     */
    private Hashtable fieldInfoFromTemplate = null;

    /**
     * Maps a full dotted field name to that field's attributes other than name and alias.
     */
    private Hashtable allFieldAttributes = null;
    /**
     * Scratch table, replaced at each field element before it is filled and stored in
     * allFieldAttributes.
     */
    private Hashtable eachFieldAttributes = null;
    private Hashtable defaultFieldAttributes = null;
    private Hashtable documentAttributes = null;
    private Hashtable rootAttributes = null;

    /**
     * Two-level table: "Field-Overflow-FieldNames" or "Table-Overflow-FieldNames" maps to the
     * inner table of that kind, which is added only once such an element is seen.
     */
    private Hashtable overflowFieldNames = null;
    private Hashtable tableOverflowFieldNames = null;
    private Hashtable fieldOverflowFieldNames = null;


    /**
     * Stack of field names from the outermost field to the current one, kept in step with
     * aliasList and with child as their shared depth.
     */
    private Vector nameList = null;
    private Vector aliasList = null;
    /**
     * Maps a full field name to its full alias path, only where the two differ.
     */
    private Hashtable nameMapTable = null;

    private int child = 0;
    private String attr_v = null; //for extraxting value of field

    //for Processing XTM
    private InputStream mDataStream = null;
    /**
     * Set only by an xtm element with consists-data="yes" and never cleared, so it affects only
     * value elements reached after that element in document order.
     */
    private boolean includeData = false;

    /**
     * Reads the definition from a path that FormUtil turns into a URL.
     */
    public OXFDFParser(String oxfdfPath, Hashtable fieldInfoTable) throws FatalException {
        this.oxfdfPath = oxfdfPath;
        this.fieldInfoFromTemplate = fieldInfoTable;

        initialize();
    }

    /**
     * Reads the definition from an already open stream.
     */
    public OXFDFParser(Hashtable fieldInfoTable, InputStream xtmInputStream) throws FatalException {
        this.xtmInputStream = xtmInputStream;
        this.fieldInfoFromTemplate = fieldInfoTable;

        initialize();
    }


    /**
     * Parses the definition given either as a path or as an input stream.
     * @exception FatalException if neither is set
     */
    private void initialize() throws FatalException {
        parser = new DOMParser();
        parser.setDoctype(FPUtil.getDummyDTD());
        defaultFieldAttributes = new Hashtable();
        allFieldAttributes = new Hashtable();
        documentAttributes = new Hashtable();
        rootAttributes = new Hashtable(2, (float)1.0);

        // for holding overflow-action
        overflowFieldNames = new Hashtable();
        tableOverflowFieldNames = new Hashtable();
        fieldOverflowFieldNames = new Hashtable();

        nameList = new Vector();
        aliasList = new Vector();
        nameMapTable = new Hashtable();

        // Each constructor sets only one source, so this picks the one given, and having neither
        // is fatal.
        if (oxfdfPath != null) {
            initOXFDFPath();
        }
        else
        if (xtmInputStream != null) {
            initXMLInputStream();
        }
        else {
            throw new FatalException("The XTM definition is not set");
        }
    }



    private void initOXFDFPath() throws FatalException {
        try {
            // A read or parse failure is thrown, so a broken definition is not taken for an empty
            // one.
            parser.parse(FormUtil.createURL(oxfdfPath));
            document = parser.getDocument();
            // parseDocument logs and swallows its own exceptions, so only read or parse errors
            // reach the catch below.
            parseDocument(document);
        }catch(Exception exc) {
            Logger.log(exc);
            throw new FatalException(exc.getMessage());
        }
    }

    private void initXMLInputStream() throws FatalException {
        try {
            parser.parse(xtmInputStream);
            document = parser.getDocument();
            parseDocument(document);
        } catch(Exception exc) {
            Logger.log(exc);
            throw new FatalException(exc.getMessage());
        }
    }

    // Collect All Fields & Attributes
    private void parseDocument(Document doc) {
        try {
            collectPairs(doc.getDocumentElement());
        }catch(Exception exc) {
            Logger.log(exc);
        }
    }

    /**
     * Dispatches on element name, and container elements recurse through processChildren; nodes
     * that are not elements are ignored.
     */
    private void collectPairs(Node node) {
        String nodeName = node.getNodeName();
        short type = node.getNodeType();

        // Process Element
        if (type == Node.ELEMENT_NODE) {
            if ("field".equals(node.getNodeName())) {
                NamedNodeMap attrs = node.getAttributes();
                // Created even when the attribute map is null, but stored only inside the branch
                // below.
                eachFieldAttributes = new Hashtable();
                if (attrs != null) {
                    String fName = null; 
                    String alias = null; //Add for XTM
                    // The depth rises before the name is pushed so getFullFieldName puts dots
                    // between every level, including this one.
                    child++;
                    for(int i = 0; i < attrs.getLength(); i++) {
                        Attr attr = (Attr)attrs.item(i);

                        if ("name".equals(attr.getName())) {
                            fName = attr.getValue();
                            nameList.addElement(fName);
                        } else if ("alias".equals(attr.getName())) {
                            alias = attr.getValue();
                        } else {
                            eachFieldAttributes.put(
                                attr.getName(), attr.getValue());
                        }
                    }// for

                    //Add for XTM
                    if (alias != null) {
                        aliasList.addElement(alias);
                    } else {
                        // Without an alias the field's own name stands in, so the alias path
                        // matches the name path wherever no alias is given: field A with alias X
                        // containing field B yields "A.B" and "X.B".
                        aliasList.addElement(fName);
                    }

                    // The key includes this field's name because it was pushed onto nameList
                    // above.
                    allFieldAttributes.put(
                        this.getFullFieldName(), eachFieldAttributes);
                }// if attribute 체크

                // Children are processed while this field is still on the stacks, which gives
                // nested fields their dotted names.
                processChildren(node);

                //Add for XTM
            } 
            else if (includeData == true && "value".equals(nodeName)) {
                try {
                    // A value element with no child text throws here, and the catch records an
                    // empty string instead.
                    attr_v = node.getFirstChild().getNodeValue();
                } catch (NullPointerException npe) {
                    // value node has no text
                    attr_v = "";
                } finally {
                    // Runs in both cases, so the value, or "" for an empty element, is stored on
                    // the template entry of the enclosing field.
                    String fullFieldName = this.getFullFieldName();
                    Hashtable eachTable = (Hashtable)fieldInfoFromTemplate.get(fullFieldName);
                    eachTable.put("FieldValue", attr_v);
                }


            } else if ("field-overflow-action".equals(nodeName)) {

                String fullFieldName = this.getFullFieldName();
                Vector actionCollector = new Vector();

                // overflow를 위해 hashtable에 저장한다.
                fieldOverflowFieldNames.put(fullFieldName, actionCollector);
                overflowFieldNames.put("Field-Overflow-FieldNames", fieldOverflowFieldNames);


                for (Node childNode = node.getFirstChild(); childNode != null;
                    childNode = childNode.getNextSibling() ) {
                    fieldOverflowAction(childNode, actionCollector);
                }
            } else if ("table-overflow-action".equals(node.getNodeName())) {
                // Table overflow actions are keyed the same way as field ones, by the full name of
                // the enclosing field.
                String tableName = this.getFullFieldName();
                Vector actionCollector = new Vector();

                // overflow를 위해 hashtable에 저장한다.
                tableOverflowFieldNames.put(tableName, actionCollector);
                overflowFieldNames.put(
                    "Table-Overflow-FieldNames", tableOverflowFieldNames);

                for (Node childNode = node.getFirstChild(); childNode != null;
                    childNode = childNode.getNextSibling() ) {
                    fieldOverflowAction(childNode, actionCollector);
                }

            }
            else if ("xtm".equals(nodeName)) {
                NamedNodeMap attrs = node.getAttributes();
                if (attrs != null) {
                    for (int i = 0; i < attrs.getLength(); i++) {
                        Attr attr = (Attr) attrs.item(i);
                        if ("consists-data".equals(attr.getName())
                                && "yes".equals(attr.getValue())) {
                            includeData = true;
                        }
                    }
                }
                processChildren(node);
            } else
            // add for fields-default attributes
            if ("fields".equals(node.getNodeName())) {
                NamedNodeMap attrs = node.getAttributes();
                if (attrs != null) {
                    for(int i = 0; i < attrs.getLength(); i++) {
                        Attr attr = (Attr)attrs.item(i);
                        defaultFieldAttributes.put(
                            attr.getName(), attr.getValue());
                    }
                }
                processChildren(node);
            } else
            if ("document".equals(node.getNodeName())) {
                processChildren(node);
            } 
            // This is a separate if, not an else branch, so it runs after the field branch has
            // handled all children; the alias mapping is saved before the pop so both paths still
            // end with this field.
            if ("field".equals(node.getNodeName())){
                //add for XTM
                saveAliasToMapTable(this.getFullFieldName(), this.getFullAliasName());
                child--;
                // After the decrement, child is the index of the top entry, so these remove the
                // names pushed for this field.
                nameList.removeElementAt(child);
                aliasList.removeElementAt(child);
            }
        }
    }

    //Add for XTM
    private void saveAliasToMapTable(String fieldName, String aliasName) {
        // Only names that differ in more than letter case are recorded: "A.B" against "X.B" is
        // stored, while "A.B" against "a.b" is not.
        if(!fieldName.equalsIgnoreCase(aliasName)) {
            nameMapTable.put(fieldName, aliasName);
        }
    }

    /**
     * Joins the name stack with dots between entries; with nameList [A, B] and child 2, index 0
     * adds "A." since 2 > 1, index 1 adds "B" since 2 > 2 is false, giving "A.B", and an empty
     * stack gives "".
     */
    private String getFullFieldName() {
	  String fieldName = "";
	  try {
		  for (int index = 0; index < nameList.size(); index++) {
              fieldName += nameList.elementAt(index);

              if(child > index + 1) {
                  fieldName += ".";
              }
	  	  }
      } catch(Exception exc) {
          Logger.log(exc);
      }

	  return fieldName;
    }

    //Add for XTM
    private String getFullAliasName(){
        String aliasName = "";
        try {
            for (int index = 0; index < aliasList.size(); index++){
                aliasName += aliasList.elementAt(index);

                if (child > index + 1){
                    aliasName +=".";
                }
            }
        } catch(Exception exc) {
            Logger.log(exc);
        }
        return aliasName;
    }

    /**
     * An exception from one child is logged and ends the loop, so the remaining siblings of that
     * node are skipped.
     */
    private void processChildren(Node node) {
        try {
            //collect all children
            for (Node childNode = node.getFirstChild(); childNode != null;
                childNode = childNode.getNextSibling() ) {
                collectPairs(childNode);
            }
        } catch(Exception exc) {
            Logger.log(exc);
        }
    }

    // overflow action method (fill / duplicate / repeat)
    private void fieldOverflowAction(Node node, Vector actionCollector) {
        String nodeName = node.getNodeName();

        try {
            if ("fill".equals(nodeName)) {
                OXFDFElement fillElement = new OXFDFElement("fill");
                setAttributes(node.getAttributes(), fillElement);
                actionCollector.addElement(fillElement);

            } else if ("duplicate".equals(nodeName)) {
                OXFDFElement dupElement = new OXFDFElement("duplicate");
                setAttributes(node.getAttributes(), dupElement);
                actionCollector.addElement(dupElement);

                Vector children = dupElement.getChildren();

                for (Node childNode = node.getFirstChild(); childNode != null;
                    childNode = childNode.getNextSibling() ) {
                    fieldOverflowAction(childNode, children);
                }

            } else if ("repeat".equals(nodeName)) {
                OXFDFElement repeatElement = new OXFDFElement("repeat");
                setAttributes(node.getAttributes(), repeatElement);
                actionCollector.addElement(repeatElement);

                Vector children = repeatElement.getChildren();

                for (Node childNode = node.getFirstChild(); childNode != null;
                    childNode = childNode.getNextSibling() ) {
                    fieldOverflowAction(childNode, children);
                }
            }
        }
        catch(Exception exc) {
            Logger.log(exc);
        }
    }

    //XML node에 담겨 있는 attribute를 파싱하여 Element에 추가한다.
    private void setAttributes(NamedNodeMap attrs, OXFDFElement fillElement) {
        try {
            if (attrs != null) {
                for(int i = 0;i < attrs.getLength(); i++) {
                    Attr attr = (Attr)attrs.item(i);
                    fillElement.setAttribute(attr.getName(), attr.getValue());
                }
            }
        } catch(Exception exc) {
            Logger.log(exc);
         }
    }

    private void tableOverflowAction(Node node) {
    }

    public Hashtable getAliasTable() {
        return nameMapTable;
    }

    /**
     * Returns the table of all fields keyed by full dotted name, not the scratch table of a single
     * field.
     */
    public Hashtable getEachFieldAttributes() {
        return allFieldAttributes;
    }

    public Hashtable getDefaultFieldAttributes() {
        return defaultFieldAttributes;
    }

    /**
     * Holds only the keys whose overflow elements appeared in the definition.
     */
    public Hashtable getOverflowFieldNames() {
        return overflowFieldNames;
    }
}
