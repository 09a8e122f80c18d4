/*
 * Builds an in-memory catalogue of the groups and leaf fields of an XML data structure, keyed by
 * absolute path such as /DATA/ORDERID. Entries come from three sources: a view description parsed
 * by read, a BusinessContext path-to-type map, or sample values passed to addLeaf, which infers
 * each leaf's type from the values it sees. Each entry is appended to a list, and its list index
 * is stored in a path table, so the index serves as a stable handle. Once filled, the catalogue
 * can add matching columns to a Table, export leaf types as XSD names, test whether the leaves sit
 * at one depth, and be printed or logged.
 */
package oracle.xdo.template.online.dms.dataset;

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
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;

public class BusinessView implements IData
{
    /**
     * Maps each path to its index in mEntries. The table and the list are always written together
     * and entries are never removed, so an index stays valid as a handle for the life of the view.
     */
    private Hashtable<String, Integer> mHTable = new Hashtable<String, Integer>();
    private ArrayList<Entry> mEntries = new ArrayList<Entry>();

    /**
     * One record per path. Leaves use the type and the length statistics, while groups use only
     * the path, label and count.
     */
    private class Entry
    {
        public String mXPath; // full xpath: /DATA/ORDERID
        public String mLabel; // leaf or group label
        /**
         * Incremented by addLeaf and addGroup but not by defineLeaf, so a leaf known only from a
         * definition keeps a count of 0.
         */
        public int mCount = 0; // number of occurences
        public NODE_TYPE mNodeType;
        public TYPE type = TYPE.NULL;
        /**
         * maxLen and totalLen are updated only by addLeaf. print divides totalLen by mCount to
         * report an average length.
         */
        public int maxLen; // for strings
        public int totalLen; // total accumulates all string lengths

        public Entry()
        {
            mNodeType = NODE_TYPE.NULL;
            mLabel = null;
            mXPath = null;
            maxLen = 0;
            totalLen = 0;
        }
    }

    public void BusinessView()
    {

    }

    /**
     * Several names collapse to one type, for example xsd:float to DOUBLE and xsd:clob to STRING,
     * and xsd:integer maps to LONG rather than INTEGER. Any unrecognized name is logged and
     * treated as STRING.
     */
    public static TYPE xsdToType(String name)
    {

        if (name.equals("xsd:string"))
            return TYPE.STRING;
        if (name.equals("xsd:base64Binary"))
            return TYPE.STRING;
        else if (name.equals("xsd:double"))
            return TYPE.DOUBLE;
        else if (name.equals("xsd:float"))
            return TYPE.DOUBLE;
        else if (name.equals("xsd:date"))
            return TYPE.DATE;
        else if (name.equals("xsd:integer"))
            return TYPE.LONG;
        else if (name.equals("xsd:long"))
            return TYPE.LONG;
        else if (name.equals("xsd:boolean"))
            return TYPE.BOOLEAN;
        else if (name.equals("xsd:clob"))
            return TYPE.STRING;

        Logger.log(BusinessView.class,
                   "Error: BusinessView.convertType - unknown data type", 4);
        return TYPE.STRING;
    }

    /**
     * The default branch covers NULL and any other value not listed, logging it and falling back
     * to xsd:string. INTEGER gives xsd:integer, and xsd:integer reads back as LONG, so a round
     * trip through both methods turns INTEGER into LONG.
     */
    public static String typeToXsd(TYPE type)
    {
        switch (type)
        {
        case STRING:
            return "xsd:string";
        case DATE:
            return "xsd:date";
        case DOUBLE:
            return "xsd:double";
        case INTEGER:
            return "xsd:integer";
        case LONG:
            return "xsd:long";
        case BOOLEAN:
            return "xsd:boolean";
        default:
            Logger.log("Error: BusinessView.typToXsd - unknown data type", 4);
            return "xsd:string";
        }
    }

    public int size()
    {
        return mEntries.size();
    }

    /**
     * The handle is the list index assigned when the entry was created, from 0 to size()-1.
     */
    public String getXPath(int handle)
    {
        return mEntries.get(handle).mXPath;
    }

    /**
     * Registers a leaf with a declared type. The first definition of a path wins, and later ones
     * are only logged. A null type is logged but still stored.
     */
    public void defineLeaf(String path, TYPE type, String label)
    {
        Entry e = null;
        if (!mHTable.containsKey(path)) // create new column
        {
            if (type == null)
                Logger.log(this, "BusinessView.defineLeaf type is null for "
                                 + path, 4);

            e = new Entry();
            e.mNodeType = NODE_TYPE.LEAF;
            e.type = type;
            e.mLabel = label;
            e.mXPath = path;
            // The handle is the current list size, so appending at that index and then recording
            // it keeps the list position and the table value in step.
            int handle = mEntries.size();
            mEntries.add(handle, e);
            mHTable.put(path, handle);
        }
        else
        {
            Logger.log(this, "BusinessView.defineLeaf duplicate leaf for "
                             + path, 4);
        }
    }

    /**
     * Records one sample value for a leaf, creating the leaf if the path is new, and updates its
     * count, length statistics and inferred type. The value's length is read, so it must not be
     * null.
     */
    public void addLeaf(String path, String value)
    {
        Entry e = null;
        if (mHTable.containsKey(path)) // update column
        {
            int handle = mHTable.get(path);
            e = mEntries.get(handle);
        }
        else
        { // create new column
            e = new Entry();
            e.mNodeType = NODE_TYPE.LEAF;
            e.mXPath = path;
            // No label is supplied on this path, so the label is derived from the path itself.
            e.mLabel = XmlUtil.element(path);
            int handle = mEntries.size();
            mEntries.add(handle, e);
            mHTable.put(path, handle);
        }

        e.mCount++;
        int len = value.length();
        e.totalLen += len;
        if (len > e.maxLen)
            e.maxLen = len;
        // Inference only widens, from INTEGER to DOUBLE to STRING. A new or INTEGER leaf is tried
        // as an int, and a failure moves it to DOUBLE, which the next block then tries as a
        // double. For example, "42" gives INTEGER, a later "4.5" gives DOUBLE, and a later "abc"
        // gives STRING. "3000000000" overflows int and so lands on DOUBLE. Leaves declared STRING,
        // DATE, LONG or BOOLEAN are left unchanged.
        if (e.type == TYPE.INTEGER || e.type == TYPE.NULL)
        { // try integer first; it may become a double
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
            {
                e.type = TYPE.INTEGER;
            }
            else
            {
                e.type = TYPE.DOUBLE;
            }
        }
        // Runs right after the block above, so a value that fails the int test is checked as a
        // double in the same call. Once a leaf is STRING, no later value changes its type.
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
            {
                e.type = TYPE.STRING;
            }
            else
            { // else e.type is still a number
                e.type = TYPE.DOUBLE;
            }
        }

    }


    /**
     * Creates a group the first time a path is seen. For a known path it only increments the count
     * and keeps the first label.
     */
    public void addGroup(String path, String label)
    {
        Entry e = null;
        if (mHTable.containsKey(path)) // update column
        {
            int handle = mHTable.get(path);
            e = mEntries.get(handle);
        }
        else
        { // create new group
            e = new Entry();
            e.mNodeType = NODE_TYPE.GROUP;
            e.mXPath = path;
            e.mLabel = label;
            int handle = mEntries.size();
            mEntries.add(handle, e);
            mHTable.put(path, handle);
        }
        e.mCount++;
    }

    /**
     * An unknown path is logged and answers false, the same answer a group gets.
     */
    public boolean isLeaf(String path)
    {
        Entry e = null;
        if (mHTable.containsKey(path))
        {
            int handle = mHTable.get(path);
            e = mEntries.get(handle);
            return e.mNodeType == NODE_TYPE.LEAF;
        }
        else
        {
            Logger.log(this, "Error: BusinessView.isLeaf - path not found", 4);
            return false;
        }
    }

    /**
     * An unknown path is logged and gives TYPE.NULL. A leaf created by addLeaf no longer holds
     * NULL after its first value.
     */
    public TYPE getType(String path)
    {
        Entry e = null;
        if (mHTable.containsKey(path))
        {
            int handle = mHTable.get(path);
            e = mEntries.get(handle);
            return e.type;
        }
        else
        {
            Logger.log(this, "Error: BusinessView.getType - path not found", 4);
            return TYPE.NULL;
        }
    }

    public NODE_TYPE getNodeType(String path)
    {
        Entry e = null;
        if (mHTable.containsKey(path))
        {
            int handle = mHTable.get(path);
            e = mEntries.get(handle);
            return e.mNodeType;
        }
        else
        {
            Logger.log(this, "Error: BusinessView.getNodeType - path not found",
                       4);
            return NODE_TYPE.NULL;
        }
    }

    /**
     * Unlike the other lookups, a missing path returns null without logging.
     */
    public String getLabel(String path)
    {
        Entry e = null;
        if (mHTable.containsKey(path))
        {
            int handle = mHTable.get(path);
            e = mEntries.get(handle);
            return e.mLabel;
        }
        else
        {
            return null;
        }
    }

    /**
     * Adds one column per leaf, in handle order, named by the last path segment; for
     * /DATA/G1/SALES the column is SALES. Groups add nothing. DATE leaves become STRING columns,
     * and a leaf with any other unlisted type, such as NULL, is logged and skipped.
     */
    public void createSchema(Table t)
    {

        int n = mEntries.size();
        for (int i = 0; i < n; i++)
        {
            Entry entry = mEntries.get(i);
            String key = entry.mXPath;
            int fieldStart = key.lastIndexOf("/") + 1;
            String field = key.substring(fieldStart);
            if (entry.mNodeType == NODE_TYPE.LEAF)
                switch (entry.type)
                {
                case STRING:
                    t.addColumn(field, entry.type);
                    break;
                case DATE:
                    t.addColumn(field, TYPE.STRING);
                    break;
                case DOUBLE:
                    t.addColumn(field, entry.type);
                    break;
                case INTEGER:
                    t.addColumn(field, entry.type);
                    break;
                case LONG:
                    t.addColumn(field, entry.type);
                    break;
                case BOOLEAN:
                    t.addColumn(field, entry.type);
                    break;
                default:
                    Logger.log(this,
                               "Error: BusinessView.createSchema - unknown data type",
                               4);
                    System.out.println("ERROR: Unknown data type");
                }
        }
        // Called once, after every leaf column has been added.
        t.commitSchema();
    }

    /**
     * Parses a view description with StAX, with external entities disabled. xpath acts as a stack
     * held in a string. A group, nodeList or node start tag appends /name and registers a group,
     * and its end tag drops the last segment. An element tag defines a leaf under the current path
     * using its dataType and label. For example, a group named DATA containing an element named
     * ORDERID yields group /DATA and leaf /DATA/ORDERID.
     */
    public void read(InputStream in) throws IOException, XMLStreamException
    {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader parser = factory.createXMLStreamReader(in);
        String xpath = "";
        String field = "";
        String element = "";
        int event = parser.next();

        while (event != XMLStreamConstants.END_DOCUMENT)
        {
            switch (event)
            {
            case XMLStreamConstants.START_ELEMENT:
                element = parser.getLocalName();
                if (element.equals("element"))
                {
                    field = parser.getAttributeValue(null, "name");
                    String newpath = xpath.concat("/").concat(field);
                    String typeName = parser.getAttributeValue(null, "dataType");
                    String label = parser.getAttributeValue(null, "label");
                    // An element tag never changes xpath, so its end tag needs no pop.
                    defineLeaf(newpath, xsdToType(typeName), label);
                }
                else if (element.equals("group") ||
                         element.equals("nodeList") || element.equals("node"))
                {
                    field = parser.getAttributeValue(null, "name");
                    String label = parser.getAttributeValue(null, "label");
                    xpath = xpath.concat("/").concat(field);
                    addGroup(xpath, label);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                element = parser.getLocalName();
                if (element.equals("group") ||
                    element.equals("nodeList") || element.equals("node"))
                    xpath = xpath.substring(0, xpath.lastIndexOf("/"));
                break;
            }

            event = parser.next();
        }
        parser.close();
        // Dumps the result at detail level once parsing ends.
        log(1);
    }

    /**
     * Registers missing ancestors recursively, outermost first, so a parent group always gets a
     * smaller handle than its children. The recursion stops at an empty parent or at one already
     * present.
     */
    private void addAncestors(String xpath) // add any missing groups
    {
        String parent = XmlUtil.parent(xpath);
        if ((!parent.equals(""))
            && // not root?
            (!mHTable.containsKey(parent)))
        {
            addAncestors(parent);
            addGroup(parent, XmlUtil.element(parent));
            return;
        }
    }

    /**
     * Defines a leaf for every path-to-type pair in the context, after creating its missing
     * ancestor groups, and takes the label from the path. Iteration follows the map's own order,
     * and a path defined twice is only logged.
     */
    public void readBusinessContext(BusinessContext bc)
    {
        Map<String, TYPE> items = bc.getFieldTypes();
        String xpath;
        TYPE t;
        for (Map.Entry<String, TYPE> entry : items.entrySet())
        {
            xpath = entry.getKey();
            t = entry.getValue();
            addAncestors(xpath);
            defineLeaf(xpath, t, XmlUtil.element(xpath));
        }
    }


    /**
     * Groups are skipped. A leaf with a NULL type falls back to xsd:string through typeToXsd.
     */
    public Map<String, String> getFieldTypes()
    {
        Map<String, String> fieldTypes = new HashMap<String, String>();
        int n = mEntries.size();
        for (int i = 0; i < n; i++)
        {
            Entry entry = mEntries.get(i);
            String key = entry.mXPath;
            if (entry.mNodeType == NODE_TYPE.LEAF)
            {
                TYPE ty = getType(key);
                fieldTypes.put(key, typeToXsd(ty));
            }
        }
        return fieldTypes;
    }

    // Multi-flat if every leaf that is not a direct child of the root
    // element sits at the same depth.
    public boolean isMultiFlat()
    {
        int length = mEntries.size();
        int level = -1;
        for (int i = 0; i < length; i++)
        {
            Entry e = mEntries.get(i);
            if (e.mNodeType == NODE_TYPE.LEAF)
            {
                // Splitting a path that has a leading slash yields an empty first part, so
                // /DATA/ORDERID gives 3 parts (a root child) while /DATA/G1/SALES gives 4. Paths
                // with 3 parts are ignored. The first other depth seen becomes the reference, and
                // any different depth returns false. A view with only root-level leaves returns
                // true.
                int entryLvl = e.mXPath.split("/").length;
                if (entryLvl != 3)
                {
                    if (level == -1)
                    { // set level 1st time
                        level = entryLvl;
                    }
                    else if (level != entryLvl)
                    {
                        return false; // not a mutliflat BusinessView
                    }
                }
            }
        }
        return true;
    }


    public void print()
    {
        print(System.out);
    }

    /**
     * A leaf shows its count only when it has sampled values. String and date leaves with samples
     * also show their maximum length and their average length rounded half up; for example,
     * totalLen 7 over count 2 gives floor(3.5 + 0.5) = 4.0.
     */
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
                        out.println(" average "
                                    + Double.toString(Math.floor((((double)entry.totalLen / (double)count)) + 0.5)));
                    }
                    else
                    {
                        out.println();
                    }
                    break;
                case DOUBLE:
                case INTEGER:
                case LONG:
                case BOOLEAN:
                    out.println(" " + type);
                    break;
                default:
                    out.println("ERROR: Unknown data type");
                }
            }
            else
            {
                out.println(" Group");
            }
        }

        out.println("--- END ---");
    }

    /**
     * Only level 1 produces output, and any other level logs nothing. String.valueOf lets a null
     * label print instead of failing the concatenation.
     */
    public void log(int lev)
    {
        if (lev == 1)
        { // detail

            Logger.log(this, "Dumping Business View", lev);

            int n = mEntries.size();
            for (int i = 0; i < n; i++)
            {
                Entry entry = mEntries.get(i);
                String key = entry.mXPath;
                String type = "undefined";
                if (entry.mNodeType == NODE_TYPE.LEAF)
                {
                    type = typeToXsd(entry.type);
                    Logger.log(this,
                               "Leaf: ".concat(key).concat(" ").concat(String.valueOf(entry.mLabel)).concat(" ").concat(type),
                               lev);
                }
                else
                {
                    Logger.log(this,
                               "Group: ".concat(key).concat(" ").concat(String.valueOf(entry.mLabel)),
                               lev);
                }
            }
        }
    }

    /**
     * Builds a view from a two-field context, which creates the groups /DATA, /DATA/G1 and
     * /DATA/G1/G2 from the paths. It then reads each listed description file into a fresh view and
     * reports whether that view is multi-flat.
     */
    public static void main(String[] args)
    {
        Map<String, String> items = new HashMap<String, String>();
        items.put("/DATA/G1/SALES", "xsd:double");
        items.put("/DATA/G1/G2/PRICE", "xsd:double");

        BusinessContext bc = new BusinessContext(items);
        BusinessView bv = new BusinessView();
        bv.readBusinessContext(bc);
        bv.print();

        // Test isFlat method
        System.out.println("*** Testing isFlat ****");
        String dir = "/scratch/testuser/test/";
        String[] testCases =
            { "businessView1.xml", "businessView3.xml", "businessView4.xml",
              "businessView5.xml", "businessView5b.xml",
              "OtherBusinessView.xml" };

        for (int i = 0; i < testCases.length; i++)
        {
            String filename = dir + testCases[i];
            System.out.println("+++ Testing: ".concat(filename));
            InputStream in = null;
            try
            {
                // The new view is assigned before the file is opened, so after a failed read the
                // flat test runs on this empty or partly filled view rather than on the previous
                // one.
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
                // Runs whether or not the read succeeded. in is still null if the file could not
                // be opened.
                FileUtil.safeCloseInputStream(in);
            }
            bv.print();
            if (bv.isMultiFlat())
            {
                System.out.println(filename.concat(" is flat."));
            }
            else
            {
                System.out.println(filename.concat(" is hierarchical."));
            }
            System.out.println();
        }
    }
}
