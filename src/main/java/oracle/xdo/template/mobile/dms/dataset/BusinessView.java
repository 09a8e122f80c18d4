/*
 * Collects the structure of a data document as an ordered list of groups and typed leaves keyed by
 * path, then turns it into column definitions, xsd type maps, printed dumps and a flatness test.
 * Entries come from three sources: read parses a business view XML stream, readBusinessContext
 * copies field types from a BusinessContext, and addLeaf infers types from sample values. Each new
 * entry is appended to mEntries and its list index, the handle, is stored in mHTable under its
 * path, so the two collections are updated together. Lookups by path go through mHTable, while
 * createSchema, getFieldTypes, print and log walk mEntries in insertion order.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.IData;

/*
 * Analog of a business view in a DMS document.
 */
public class BusinessView implements IData
{
    /**
     * Maps each path to its handle, the index of its entry in mEntries; entries are only appended,
     * never removed, so a handle stays valid for the life of the view.
     */
    private Hashtable<String, Integer> mHTable  = new Hashtable<String, Integer>();
    /**
     * Entries in the order they were first seen; this order decides column order in createSchema
     * and the order of print and log output.
     */
    private ArrayList<Entry>           mEntries = new ArrayList<Entry>();
    
    /**
     * One group or leaf of the view; mCount, maxLen and totalLen are statistics that only addLeaf
     * (and addGroup, for mCount) update, so entries created by defineLeaf keep them at zero.
     */
    private class Entry 
    {
        public String    mXPath;
        public String    mLabel;
        public int       mCount;
        public NODE_TYPE mNodeType;
        public TYPE      type;
        public int       maxLen;
        public int       totalLen;
        
        public Entry()
        {
            mCount    = 0;
            type      = TYPE.NULL;
            mNodeType = NODE_TYPE.NULL;
            mLabel    = null;
            mXPath    = null;
            maxLen    = 0;
            totalLen  = 0;
        }
    }
    
    // ----------------------------------------------------------------------------
    public void BusinessView() 
    {
    }
    
    // ----------------------------------------------------------------------------
    // xsdToType: converts an xsd type to its corresponding data type
    // ----------------------------------------------------------------------------
    public static TYPE xsdToType(String name)
    {    
        // name must be non-null, since equals is called on it. Several xsd types collapse into one
        // TYPE, so the mapping does not round-trip: "xsd:float" becomes DOUBLE and typeToXsd
        // writes it back as "xsd:double", and "xsd:integer" becomes LONG and comes back as
        // "xsd:long".
        if (name.equals("xsd:string"))
            return TYPE.STRING;
        if (name.equals("xsd:base64Binary"))
            return TYPE.STRING;
        if (name.equals("xsd:double"))
            return TYPE.DOUBLE;
        if (name.equals("xsd:float"))
            return TYPE.DOUBLE;
        if (name.equals("xsd:date"))
            return TYPE.DATE;
        if (name.equals("xsd:integer"))
            return TYPE.LONG;
        if (name.equals("xsd:long"))
            return TYPE.LONG;
        if (name.equals("xsd:boolean"))
            return TYPE.BOOLEAN;
        if (name.equals("xsd:clob"))
            return TYPE.STRING;
        // Any unlisted name, such as "xsd:dateTime", is logged and treated as a string rather than
        // rejected.
        Logger.log(BusinessView.class, "Error: BusinessView.convertType - unknown data type", 4);
        return TYPE.STRING;
    }

    // ----------------------------------------------------------------------------
    // typeToXsd: converts a data type to its corresponding xsd type
    // ----------------------------------------------------------------------------
    public static String typeToXsd(TYPE type) 
    {    
        // NULL and any type not named below fall to the default, which logs and answers
        // "xsd:string", so leaves whose type was never set still export as strings.
        switch (type) 
        {
            case STRING:   return "xsd:string";
            case DATE:     return "xsd:date";
            case DOUBLE:   return "xsd:double";
            case INTEGER:  return "xsd:integer";
            case LONG:     return "xsd:long";
            case BOOLEAN:  return "xsd:boolean";
            default:
                Logger.log("Error: BusinessView.typToXsd - unknown data type", 4);
                return "xsd:string"; 
        }
    }

    // ----------------------------------------------------------------------------
    public int size()
    { 
        return mEntries.size(); 
    }

    // ----------------------------------------------------------------------------
    public String getXPath(int handle)
    {
        // handle is an index into mEntries, as stored in mHTable; an out-of-range handle makes
        // ArrayList.get throw IndexOutOfBoundsException.
        return mEntries.get(handle).mXPath;
    }    

    // ----------------------------------------------------------------------------
    public void defineLeaf(String path, TYPE type, String label)
    {
        Entry e = null;
        // The first definition of a path wins: a later call with the same path, even one naming a
        // different type or label, or a path already used by a group, is only logged and leaves
        // the entry unchanged.
        if (!mHTable.containsKey(path)) 
        {
            // A null type is reported, but the leaf is still added with that null type.
            if (type == null)
                Logger.log(this, "BusinessView.defineLeaf type is null for ".concat(path), 4);
            e = new Entry();
            e.mNodeType = NODE_TYPE.LEAF;
            e.type = type;
            e.mLabel = label;
            e.mXPath = path;
            // The new handle is the current list size, so add appends at the end and the handle
            // matches the entry's index.
            int handle = mEntries.size();
            mEntries.add(handle, e);            
            mHTable.put(path, handle);
        }
        else
        {
            Logger.log(this, "BusinessView.defineLeaf duplicate leaf for ".concat(path), 4);
        }
    }

    // ----------------------------------------------------------------------------
    // addLeaf: it will either create a new entry or find an existing one
    //          and increase mCount
    // ----------------------------------------------------------------------------
    public void addLeaf(String path, String value)
    {
        Entry e = null;
        // Unlike defineLeaf, repeated calls for one path are expected: each call is one observed
        // value and updates the same entry's statistics.
        if (mHTable.containsKey(path)) 
        {
            int handle = mHTable.get(path);
            e = mEntries.get(handle);
        }
        else 
        {
            e           = new Entry();
            e.mNodeType = NODE_TYPE.LEAF;
            e.mXPath    = path;
            // The label is derived from the path by XmlUtil.element.
            e.mLabel    = XmlUtil.element(path);
            int handle = mEntries.size();
            mEntries.add(handle, e);
            mHTable.put(path, handle);
        }
        e.mCount++;
        // value must be non-null. totalLen and mCount together give the average length that print
        // reports, and maxLen the longest value.
        int len = value.length();
        e.totalLen += len;
        if (len > e.maxLen) e.maxLen = len;
        // Type inference only moves toward wider types: NULL or INTEGER becomes INTEGER if the
        // value parses as an int, otherwise DOUBLE, and the next block may widen DOUBLE to STRING.
        // A value too large for an int, such as 9999999999, is classed DOUBLE. Types set through
        // defineLeaf, such as LONG or DATE, are outside both blocks and never change here.
        if (e.type == TYPE.INTEGER || e.type == TYPE.NULL) 
        {
            boolean isInteger = true;
            try 
            {
                Integer.parseInt(value);
            } 
            catch (NumberFormatException ex) 
            {
                isInteger = false;
            }
            if (isInteger)
                e.type = TYPE.INTEGER;
            else  
                e.type = TYPE.DOUBLE;
        
        }            
        // For values "7", "2.5", "n/a" in turn: "7" makes INTEGER and skips this block; "2.5"
        // fails parseInt, becomes DOUBLE, then parses as a double and stays DOUBLE; "n/a" skips
        // the first block and fails parseDouble here, giving STRING, which no later value can
        // undo.
        if (e.type == TYPE.DOUBLE || e.type == TYPE.NULL) 
        {
            boolean isNumber = true;
            try 
            {
                Double.parseDouble(value);
            } 
            catch (NumberFormatException ex) 
            {
                isNumber = false;
            }
            if (!isNumber)
                e.type = TYPE.STRING;
            else  
                e.type = TYPE.DOUBLE;
        
        }            
    }
    
    // ----------------------------------------------------------------------------
    // addGroup: it will either create a new entry or find an existing one
    //           and increase mCount
    // ----------------------------------------------------------------------------
    public void addGroup(String path, String label)
    {
        Entry e = null;
        // A group seen again at the same path reuses its entry, so mCount counts occurrences; read
        // calls this once per opening group, nodeList or node tag.
        if (mHTable.containsKey(path)) 
        {
            int handle = mHTable.get(path);
            e = mEntries.get(handle);
        }
        else  // First time for this group
        {  
            e           = new Entry();
            e.mNodeType = NODE_TYPE.GROUP;
            e.mXPath    = path;
            e.mLabel    = label;
            int handle = mEntries.size();
            mEntries.add(handle, e);            
            mHTable.put(path, handle);
        }
        e.mCount++;
    }

    
    // ----------------------------------------------------------------------------
    public boolean isLeaf(String path)
    {
        Entry e = null;
        // Unknown paths are logged and answer false, the same result as a known group, so the
        // result alone cannot tell the two apart.
        if (mHTable.containsKey(path))
        {
            int handle  = mHTable.get(path);
            e        = mEntries.get(handle);
            return e.mNodeType == NODE_TYPE.LEAF;
        }
        Logger.log(this, "Error: BusinessView.isLeaf - path not found", 4);
        return false;
    }
    
    // ----------------------------------------------------------------------------
    public TYPE getType(String path)
    {
        Entry e = null;
        // Unknown paths are logged and give TYPE.NULL; a known group also holds NULL unless a type
        // was set on it, since only leaf creation assigns types.
        if (mHTable.containsKey(path))
        {
            int handle  = mHTable.get(path);
            e        = mEntries.get(handle);
            return e.type;
        }
        
        Logger.log(this, "Error: BusinessView.getType - path not found", 4);
        return TYPE.NULL;
    }
    
    // ----------------------------------------------------------------------------
    public NODE_TYPE getNodeType(String path)
    {
        // Unknown paths give NODE_TYPE.NULL, which no stored entry has, since every entry is
        // created as LEAF or GROUP.
        Entry e = null;
        if (mHTable.containsKey(path))
        {
            int handle  = mHTable.get(path);
            e        = mEntries.get(handle);
            return e.mNodeType;
        }
        Logger.log(this, "Error: BusinessView.getNodeType - path not found", 4);
        return NODE_TYPE.NULL;
    }
    
    // ----------------------------------------------------------------------------
    public String getLabel(String path)
    {
        Entry e = null;
        // Unlike the other lookups, an unknown path is not logged; null comes back both for an
        // unknown path and for an entry whose label is null.
        if (mHTable.containsKey(path))
        {
            int handle  = mHTable.get(path);
            e        = mEntries.get(handle);
            return e.mLabel;
        }
        
        return null;
    }
    
    // ----------------------------------------------------------------------------
    // createSchema: adds the columns contained in this businessView
    //    to the table node in the data set
    // ----------------------------------------------------------------------------
    public void createSchema(Table t)
    {
        int n = mEntries.size();
        for (int i = 0; i < n; i++)
        {
            Entry entry = mEntries.get(i);
            String key = entry.mXPath;
            // The column name is the last path step: "/DATA/G1/SALES" gives "SALES"; a path
            // without "/" is used whole, since lastIndexOf gives -1 and the start becomes 0.
            // Leaves in different groups with the same last step produce the same column name.
            int fieldStart = key.lastIndexOf("/") + 1;
            String field = key.substring(fieldStart);
            // Groups get no column; only leaves become columns, in mEntries order.
            if (entry.mNodeType == IData.NODE_TYPE.LEAF) 
            {
                switch (entry.type) 
                {
                    case STRING:    t.addColumn(field, entry.type); break;
                    // DATE leaves are stored as string columns; every other listed type keeps its
                    // own type.
                    case DATE:      t.addColumn(field, IData.TYPE.STRING); break;
                    case DOUBLE:    t.addColumn(field, entry.type); break;
                    case INTEGER:   t.addColumn(field, entry.type); break;
                    case LONG:      t.addColumn(field, entry.type); break;
                    case BOOLEAN:   t.addColumn(field, entry.type); break;
                    // NULL types land here, and the leaf is skipped with a log entry and a console
                    // message rather than stopping the schema.
                    default: 
                        Logger.log(this, "Error: BusinessView.createSchema - unknown data type", 4);
                        System.out.println("ERROR: Unknown data type");
                        break;
                }
            }
        }
        // Committed once, after every column has been added.
        t.commitSchema();
    }
    
    // ----------------------------------------------------------------------------
    // read: reads the business view from an XML stream
    // ----------------------------------------------------------------------------
    public void read(InputStream in) throws IOException, XMLStreamException
    {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // External entities are turned off so the parser does not load documents referenced from
        // the input.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader parser  = factory.createXMLStreamReader(in);
        // xpath holds the path of the innermost open group, starting empty, so a top-level group
        // "DATA" gives "/DATA".
        String xpath = "";
        String field = "";
        String element = "";
        
        for (int event = parser.next(); event != XMLStreamConstants.END_DOCUMENT; event = parser.next()) 
        {
            switch (event) 
            {
                case XMLStreamConstants.START_ELEMENT:
                    element = parser.getLocalName();
                    // An element tag defines a leaf one step below the current group without
                    // entering it, so it needs no matching pop; with xpath "/DATA", name "AMOUNT"
                    // and dataType "xsd:double" it defines "/DATA/AMOUNT" as DOUBLE.
                    if (element.equals("element")) 
                    {
                        field    = parser.getAttributeValue(null, "name");
                        String newpath = xpath.concat("/").concat(field);
                        String typeName = parser.getAttributeValue(null, "dataType");
                        String label = parser.getAttributeValue(null, "label");
                        defineLeaf(newpath, BusinessView.xsdToType(typeName), label);
                    }
                    else if (element.equals("group") || element.equals("nodeList") || element.equals("node")) 
                    {
                        // group, nodeList and node all open a level: the name is appended to xpath
                        // and the group is registered under the new path.
                        field = parser.getAttributeValue(null, "name");
                        String label = parser.getAttributeValue(null, "label");
                        xpath = xpath.concat("/").concat(field);
                        addGroup(xpath, label);
                    }
                    // The remaining elements are not used in building the business context
                    break;

                case XMLStreamConstants.END_ELEMENT:
                    element = parser.getLocalName();
                    // The same three tag names close a level, so pushes and pops stay paired as
                    // long as the input is well-formed.
                    if (element.equals("group") || element.equals("nodeList") || element.equals("node")) 
                    {
                        // Go up one level
                        xpath = xpath.substring(0, xpath.lastIndexOf("/"));
                    }
                    break;
            }
        }
        
        parser.close();
        // Dumps the finished view at severity 1.
        log(1);
    }    

    // ----------------------------------------------------------------------------
    private void addAncestors(String xpath)
    {
        // The recursion adds the outermost missing ancestor first, so groups enter mEntries above
        // their children; it stops at an empty parent or at the first ancestor already present.
        String parent = XmlUtil.parent(xpath);
        if (!parent.equals("") && !mHTable.containsKey(parent))
        { 
            addAncestors(parent);
            addGroup(parent, XmlUtil.element(parent));
        }
    }
                    
    // ----------------------------------------------------------------------------
    // readBusinessContext: defines all rows in this bc as a leaf node 
    //    in the business view. Does not add any previously unknown nodes 
    //    that are not reported by the bc.
    //    Add ancestors if they are not already in this business view
    // ----------------------------------------------------------------------------
    public void readBusinessContext(BusinessContext bc) 
    {
        // Each field becomes a leaf with its reported type; paths already in the view keep their
        // existing entry, because defineLeaf ignores duplicates. Order follows the iteration of
        // the map returned by the BusinessContext.
        Map<String, TYPE> items = bc.getFieldTypes();
        for (Map.Entry<String, TYPE> entry : items.entrySet())
        {
            String xpath = entry.getKey();
            TYPE t = entry.getValue();
            addAncestors(xpath);
            defineLeaf(xpath, t, XmlUtil.element(xpath));
        } 
    }
    
    // ----------------------------------------------------------------------------
    // getFieldTypes: returns a map of fields and their respective xsd types
    // ----------------------------------------------------------------------------
    public Map<String, String> getFieldTypes() 
    {
        // Only leaves are included, keyed by full path; a leaf whose type is NULL appears as
        // "xsd:string" through typeToXsd's default.
        Map<String, String> fieldTypes = new HashMap<String, String>();
        int n = mEntries.size();
        for (int i = 0; i < n; i++) 
        {
            Entry entry = mEntries.get(i);
            String key = entry.mXPath;
            if (entry.mNodeType == IData.NODE_TYPE.LEAF) 
            {
                // getType looks the entry up again by path; since paths are unique in mHTable,
                // this returns the same entry's type.
                IData.TYPE ty = getType(key);
                fieldTypes.put(key, typeToXsd(ty));
            }
        }
        return fieldTypes;        
    }
    
    // ----------------------------------------------------------------------------
    // isMultiFlat: 
    // - Returns true if all leaves not at level 3 share the same level.
    // ----------------------------------------------------------------------------
    public boolean isMultiFlat() 
    {
        int length = mEntries.size();
        // level stays -1 until the first leaf outside level 3 fixes it; a view with no leaves, or
        // only level-3 leaves, counts as flat.
        int level = -1;
        for (int i = 0; i < length; i++) 
        {
            Entry e = mEntries.get(i);
            if (e.mNodeType == NODE_TYPE.LEAF) 
            {
                // split on "/" counts the empty string before the leading slash, so "/DATA/SALES"
                // gives 3 and "/DATA/G1/SALES" gives 4; level 3 therefore means a leaf directly
                // under the top element, and those never disqualify.
                int entryLvl = e.mXPath.split("/").length;
                if (entryLvl == 3) 
                {
                    // Doesn't disqualify
                } 
                else 
                {
                    if (level == -1) 
                    {
                        level = entryLvl;
                    } 
                    else 
                    {
                        // Example: leaves "/DATA/G1/A" (4) and "/DATA/G1/G2/B" (5) differ, so the
                        // view is not flat; "/DATA/X" (3) with "/DATA/G1/A" (4) is flat.
                        if (level != entryLvl) 
                        {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    
    // ----------------------------------------------------------------------------
    public void print() 
    {
        print(System.out);
    }    
    
    // ----------------------------------------------------------------------------
    public void print(PrintStream out)
    {
        out.println("---BUSINESS VIEW---");
        int n = mEntries.size();
        for (int i = 0; i < n; i++)
        {
            Entry entry = mEntries.get(i);
            String key = entry.mXPath;
            int count = entry.mCount;
            out.print(key);
            if (entry.mNodeType == NODE_TYPE.LEAF)
            {
                // count is nonzero only for leaves filled through addLeaf, so views built by read
                // or readBusinessContext print no count or length statistics.
                if (count > 0) 
                    out.print(" count=" + Integer.toString(count));
                String type = typeToXsd(entry.type);
                switch (entry.type)
                {
                    case STRING:
                    case DATE:
                        out.print(" " + type);
                        if (count > 0) 
                        {
                            out.print(" [" + Integer.toString(entry.maxLen) + "]");
                            // The average rounds half up: totalLen 7 over count 2 gives floor(3.5
                            // + 0.5) = 4.0.
                            out.println(" average " + Double.toString(java.lang.Math.floor((double)entry.totalLen/count + 0.5)));
                        }
                        else out.println();
                        break;
                    case INTEGER:
                    case LONG:
                    case DOUBLE:
                    case BOOLEAN:
                        out.println(" " + type);                         
                        break;                        
                    // NULL leaves print this line after the path.
                    default: out.println("ERROR: Unknown data type");
                        break;                        
                }
            }
            else
                out.println(" Group");
        }
        out.println("--- END ---");
    }
    
    // ----------------------------------------------------------------------------
    public void log(int severity)
    {
        // Only severity 1 produces output; any other value logs nothing.
        if (severity == 1)
        {
            Logger.log(this, "Dumping Business View", severity);
            int n = mEntries.size();
            for (int i = 0; i < n; i++)
            {
                Entry entry = mEntries.get(i);
                String key = entry.mXPath;
                String type = "undefined";
                if (entry.mNodeType == NODE_TYPE.LEAF)
                {
                    type = typeToXsd(entry.type);
                    // String.concat throws NullPointerException on a null argument, so the label
                    // is passed through String.valueOf. read() can pass a null label when the
                    // label attribute is absent.
                    Logger.log(this, "Leaf: ".concat(key).concat(" ").concat(String.valueOf(entry.mLabel)).concat(" ").concat(type), severity);
                }
                else
                    Logger.log(this, "Group: ".concat(key).concat(" ").concat(String.valueOf(entry.mLabel)), severity);                
            }
        }
    }    

    // ----------------------------------------------------------------------------
    public static void main(String[] args) 
    {
        // Demonstration run: two double fields from a BusinessContext are loaded through
        // readBusinessContext and printed, then each listed XML file is read and classed as flat
        // or hierarchical.
        Map<String, String> items = new HashMap<String, String>();
        
        items.put("/DATA/G1/SALES", "xsd:double");
        items.put("/DATA/G1/G2/PRICE", "xsd:double");
        BusinessContext bc = new BusinessContext(items);

        BusinessView bv = new BusinessView();
        bv.readBusinessContext(bc);
        bv.print();
        
        System.out.println("*** Testing isFlat ****");
        String dir = "/scratch/testuser/test/";
        String[] testCases = new String[] {
            "businessView1.xml",    
            "businessView3.xml",
            "businessView4.xml",
            "businessView5.xml",
            "businessView5b.xml",
            "SampleBusinessView.xml",            
        };
        
        for (int i = 0; i < testCases.length; i++)
        {
            String filename = dir + testCases[i];
            System.out.println("+++ Testing: ".concat(filename));

            InputStream in = null;
            try 
            {
                // A new view is made for each file, so one file's entries never mix with
                // another's; if opening or parsing fails, the entries read so far are still
                // printed and tested.
                bv = new BusinessView();
                in = new FileInputStream(filename);
                bv.read(in);
            } 
            catch (Exception ex) 
            {
                System.out.println(ex);
            } 
            finally 
            {
                FileUtil.safeCloseInputStream(in); 
            }
            bv.print();
            if (bv.isMultiFlat())
                System.out.println(filename.concat(" is flat."));
            else
                System.out.println(filename.concat(" is hierarchical."));
            System.out.println();
        }
    }
}
