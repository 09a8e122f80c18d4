/*
 * Reads XML data files with a StAX pull parser into the in-memory BusinessView, Table and DataSet
 * structures. analyse makes one pass to learn the structure, reporting each element path as a leaf
 * (no child elements) or a group; readTable reads a flat root/row/field layout into one Table
 * whose schema comes from a BusinessView. The readDataSet methods follow element paths through a
 * DataSet and hand each table-typed element to the recursive readGroup. readGroup appends one row
 * per group element, stores the parent row number in column 0 and, for a nested group, writes the
 * child table's current row count into the key column, so a parent row points at the first of its
 * child rows. Every parser here is created with external entities disabled.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.online.dms.common.IData;

/**
 * STAX based XMLReader framework for DataSetImpl, supports in-memory and
 * DataSetImpl on disk, always converted into in-memory Table representation.
 */

public class XMLReaderSTAX {

    /*--- PRIVATE FUNCTIONS ---*/

    // TODO we should add an assert(), if size(path)<level
    private static String xpath( String[] path, final int level ) {
        // Joins the first level path entries, each prefixed by "/": with path {R, G, F} and level
        // 2 the result is "/R/G", and with level 0 it is the empty string.
        String result="";
        for( int i=0; i<level; i++ )
            result = result.concat("/").concat(path[i]);
        return result;
    }


    /*------------------------------------------------------------------*
     *---                        PARSE                               ---*
     *------------------------------------------------------------------*/

    /** mainly for testing, just walks through all parser events
      * @param input
      * @throws IOException
      * @throws XMLStreamException
      */
    public void parse(String input) throws IOException, XMLStreamException {

        InputStream fin=null;
        InputStream in=null;
        XMLStreamReader parser = null;

        // Each stream is opened inside the try so the finally can close whatever was opened;
        // closing goes parser, buffer, file, the reverse of opening.
        try {
            fin = new FileInputStream(input);
            in = new BufferedInputStream(fin, 16384);
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            parser = factory.createXMLStreamReader(in);

            // Every event branch is empty, so the loop only drives the parser to END_DOCUMENT,
            // surfacing any parse error.
            int event = parser.next();
            while (event != XMLStreamConstants.END_DOCUMENT) {
                switch (event) {
                    //START_ELEMENT
                    case XMLStreamConstants.START_ELEMENT:
                        break;
                    //END_ELEMENT
                    case XMLStreamConstants.END_ELEMENT:
                        break;
                    //CDATA
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.CHARACTERS:
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
    
        } catch (IOException e) {
            // Both exception kinds are logged and swallowed, so callers see a normal return even
            // when the file is missing or malformed.
            Logger.log(this, "IO Exception in XMLReader.parse", 4);
        } catch (XMLStreamException ex) {
            Logger.log(this, "XMLStreamException in XMLReader.parse", 4);
        } finally {
            FileUtil.safeCloseXMLStreamReader(parser);
            FileUtil.safeCloseInputStream(in);
            FileUtil.safeCloseInputStream(fin);
        }
    }


    /** input is main XML DataSetImpl file (DMS, RDD supported)
      * analyze DataSetImpl structure to fill in BusinessView(.)
      * @param input
      * @throws IOException
      * @throws XMLStreamException
      */
    public BusinessView analyse(String input) throws IOException, XMLStreamException {

        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader parser = null;
        InputStream fin=null;
        InputStream in=null;
        BusinessView analysis = new BusinessView();

        try {
            fin = new FileInputStream(input);
            in = new BufferedInputStream(fin, 16384);
            parser = factory.createXMLStreamReader(in);

            // Nesting depth must stay below 256, because children[level] is written after level
            // has been incremented.
            final int maxLevel = 256;

            String[] path = new String[maxLevel];
            // Count subelement per group in XML file, Table in analysis
            int[] children = new int[maxLevel];

            int level = 0;
            String data = "";
            // path[d] holds the element name open at depth d; children[d] counts the child
            // elements seen so far under the element at depth d.
            children[level] = 0;

            int event = parser.next();
            while ( event != XMLStreamConstants.END_DOCUMENT ) {

                switch (event) {
                    //START_ELEMENT
                    case XMLStreamConstants.START_ELEMENT:
                        // Text is reset at each start tag, so a leaf's value is all text gathered
                        // since its own start tag.
                        data="";
                        // The enclosing element gains a child before the new element is pushed;
                        // depth 0 counts the root element itself.
                        children[level]++;
                        path[level] = parser.getLocalName();
                        level++;
                        children[level] = 0;
                        break;
                    //END_ELEMENT
                    case XMLStreamConstants.END_ELEMENT:
                        // For <R><G><F>x</F></G></R>, ending F at level 3 gives "/R/G/F" with
                        // children[3]==0, so addLeaf("/R/G/F","x"); ending G gives "/R/G" with
                        // children[2]==1, so addGroup("/R/G","G").
                        final String newpath = xpath(path,level);

                        if (children[level]==0)
                            analysis.addLeaf(newpath, data);
                        else //group node
                            analysis.addGroup (newpath, path[level-1]);
                        level--;
                        break;
                    //CDATA & CHARACTERS
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.CHARACTERS:
                        // Adjacent text and CDATA events are appended, since a parser may split
                        // one text node into several events; the fall-through into default is
                        // harmless.
                        data = data.concat( parser.getText() );
                    default:
                        break;
                }

                event = parser.next();

            } //while

        } finally {
            FileUtil.safeCloseXMLStreamReader(parser);
            FileUtil.safeCloseInputStream(in);
            FileUtil.safeCloseInputStream(fin);
        }
        // The view is returned without any commit; exceptions propagate after the finally closes
        // the streams.
        return analysis;
    }


    /** read one in-memory Table object according to DataSetImpl and BusinessView, overwrite parameter
      * results (also return it)
      * @param input
      * @param analysis
      * @param results Table
      * @throws IOException
      * @throws XMLStreamException
      */
    public Table readTable(String input, BusinessView analysis, Table results) throws IOException, XMLStreamException{

        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader parser = null;
        InputStream fin=null;
        InputStream in=null;

        try {
            fin = new FileInputStream(input);
            in = new BufferedInputStream(fin, 16384);

            parser = factory.createXMLStreamReader(in);

            String element = ""; // within a loop, use simple variable instead of arrays
            // The result table gets its columns from the view before any row is added, so
            // setString can address columns by element name.
            analysis.createSchema(results);

            String data = "";

            int level = 0;
            int row=0;

            int event = parser.next();
            while ( event != XMLStreamConstants.END_DOCUMENT ) {

                switch (event) {
                    //START_ELEMENT
                    case XMLStreamConstants.START_ELEMENT:
                        // Depth 1 is the root, depth 2 a row element and depth 3 a field; text of
                        // deeper elements is appended to the enclosing field's data.
                        level++;
                        if (level==3) //only leaf-nodes, not groups & group attr.
                            data = "";
                        else if (level==2) { // new table row for each group
                            // Each element at depth 2 adds one row, and later fields are written
                            // into that row.
                            row = results.addRow();
                        }
                        break;
                    //END_ELEMENT
                    case XMLStreamConstants.END_ELEMENT:
                        // At depth 3 the closing tag's local name is used as the column name for
                        // the collected text.
                        element = parser.getLocalName();
                        if (level==3)
                            results.setString(row, element, data);
                        level--;
                        break;
                    //CDATA
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.CHARACTERS:
                        data = data.concat( parser.getText() );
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

        // Data is committed only after the streams are closed and only when parsing finished
        // without an exception.
        results.commitData();
        return results;
    }


    /*------------------------------------------------------------------*
     *---                         SOME PRIVATE WORKERS               ---*
     *------------------------------------------------------------------*/

    private void readGroup(XMLStreamReader parser, DataSet ds, Table table, int parentRow) throws IOException, XMLStreamException  {

        // Called right after the group's start tag has been read; it consumes events up to and
        // including that group's end tag.
        int row = table.addRow();
        int column=-1; // "element" name, nested group Table or leaf-value

        // in Table, define key to parent row
        table.setIntValue(row, 0, parentRow);

        // more turns false only at an end tag met while no field is open, which is the group's own
        // end tag, since nested groups consume their end tags in the recursive call.
        boolean more = true;
        // continue to read even after reaching END_ELEMENT-ELEMENT
        boolean isField = false;

        String data = ""; // per row
        while ( more ) {
            int event = parser.next();
            switch (event) {
                case XMLStreamConstants.START_ELEMENT:
                    final String name = parser.getLocalName();
                    // Every child element name must resolve to a column of this table; the column
                    // stays set until the field's end tag stores the data.
                    column = table.getColumn(name);

                    IData.TYPE type = table.getType(column);

                    // For a nested group the key column gets the child table's row count before
                    // the recursive call adds a row, so it points at the first child row;
                    // setKeyIfNull keeps the first value, so with a count of 5 two sibling groups
                    // fill child rows 5 and 6 and the key stays 5.
                    if (type==IData.TYPE.KEY) {
                        Table childTable = table.getChildTable(column);

                        // key should be NULL; only set it if not already linked, to avoid duplication
                        table.setKeyIfNull(row, column, childTable.getRowCount());
                        // The current row number becomes column 0 of every child row added by this
                        // call.
                        readGroup(parser, ds, childTable, row);
                    } else { // leaf-value
                        data = "";
                        isField = true;
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // An end tag while a field is open closes that field; the field's text is
                    // written and the loop continues inside the group.
                    if ( isField ) {
                        table.setString(row,column,data);
                        isField=false;
                    }
                    else // group end element !!
                        more = false;
                    break;
                case XMLStreamConstants.CDATA:
                case XMLStreamConstants.CHARACTERS:
                    // Text between fields, such as indentation whitespace, is ignored because no
                    // field is open.
                    if (isField)
                        data = data.concat(parser.getText());
                    break;
                default:
                    break;
            }
        }
    }


    /** output: one DataSetImpl
     * @param filename
     * @param analysis
     * @return DataSetImpl
     * @throws IOException
     * @throws XMLStreamException
     */
    private DataSet readDataSet (String filename, BusinessView analysis) throws IOException, XMLStreamException {

        InputStream fin=null;

        // The data set's tables and handles come from the given view, so the file must match the
        // structure the view describes.
        DataSet ds = new DataSetImpl(analysis);
        try {
            fin = new FileInputStream(filename);
            // Paths are built as "/" plus each element name, starting from the empty string at
            // document level.
            String xpath = "";
            readDataSet(fin, ds, xpath);
        }
        finally{
            try{
                if(fin != null)
                    fin.close();
            } catch (Exception ignored) {
                
            }
        }
        // Commit runs only after the stream-based reader returned normally and the file stream was
        // closed.
        ds.commitData();
        return ds;
    }


    /** read the stream into the tables of the DataSetImpl, starting at the given xpath
     * @param fin
     * @param ds
     * @param xpath
     * @throws IOException
     * @throws XMLStreamException
     */
    private void readDataSet (InputStream fin, DataSet ds, String xpath) throws IOException, XMLStreamException {

        // This method closes the parser and all streams itself at the end of the loop, but not
        // when an exception is thrown.
        InputStream in = new BufferedInputStream(fin, 16384);
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader parser = factory.createXMLStreamReader(in);

        int event = parser.next();
        while ( event != XMLStreamConstants.END_DOCUMENT ) {

            int index;
            String xpath2, lname;

            switch (event) {
                case XMLStreamConstants.START_ELEMENT:
                    lname = parser.getLocalName();
                    xpath2 = xpath.concat("/").concat(lname);
                    // The accumulated path, such as "/DATA_DS/G_1", selects the table or field the
                    // element belongs to.
                    index = ds.getHandle(xpath2);
                    switch(ds.type(index)) {
                        case TABLE:
                            Table child = ds.getTable(index);
                            Table parent = child.getParent();
                            int row = 0;
                            // A child table opened at this level is linked to the parent's most
                            // recently added row; an empty parent table leaves no key to set.
                            if (parent!=null) {
                                final int column = parent.getColumn(lname);
                                row = parent.getRowCount()-1;
                                if (row>-1)
                                    parent.setKeyIfNull(row, column, child.getRowCount());
                            }
                            // The child's rows record that parent row in column 0, or row 0 when
                            // there is no parent row.
                            readGroup(parser, ds, child, Math.max(row, 0));
                            break;
                        case FIELD:
                        case NULL: //must be a template file
                            // Only non-table elements extend the path, because readGroup consumes
                            // a table element's end tag, so the end tag handler below never sees
                            // it.
                            xpath = xpath2;
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // Each end tag seen here belongs to an element that extended the path, so
                    // cutting at the last "/" restores the enclosing path.
                    xpath = xpath.substring(0,xpath.lastIndexOf("/"));
            }

            event = parser.next();

        } //while

        // Closing order matches parse and analyse: parser, buffer, then file stream.
        parser.close();
        in.close();
        fin.close();
    }


    /**
     * Same path walk as the three-argument variant, but with no parent linking: every top-level
     * table group is read with parent row 0, and the data set is committed here.
     */
    private void readDataSet (InputStream fin, DataSet ds) throws IOException, XMLStreamException {

        InputStream in = new BufferedInputStream(fin, 16384);

        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader parser = factory.createXMLStreamReader(in);

        String xpath = "";
        int event = parser.next();
        while ( event != XMLStreamConstants.END_DOCUMENT ) {

            int index;
            String s, xpath2;

            switch (event) {
                case XMLStreamConstants.START_ELEMENT:
                    s = parser.getLocalName();
                    xpath2 = xpath.concat("/").concat(s);
                    index = ds.getHandle(xpath2);
                    switch(ds.type(index)){
                        case TABLE:
                            Table table = ds.getTable(index);
                            // readGroup consumes the group through its end tag, so the path is
                            // left unchanged, as in the other variant.
                            readGroup(parser, ds, table, 0);
                            break;
                        case FIELD:
                        case NULL: //must be a template file
                         xpath = xpath2;
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    xpath = xpath.substring(0,xpath.lastIndexOf("/"));
            }

            event = parser.next();

        } //while

        parser.close();
        in.close();
        fin.close();
        // Commit follows closing and runs only when parsing finished without an exception.
        ds.commitData();
    }


    /**
     * Demonstration driver: reads a view description from one file into a BusinessView, prints it,
     * reads a data file through that view and prints diagnostics.
     */
    public static void main(String[] args) {

        String dir = "/Users/testuser/test/";

        // STEP 1: get from xml to BusinessView, Table and DataSetImpl objects (structure)
        BusinessView a = new BusinessView();
        InputStream in = null;
        try {
            in = new FileInputStream(dir.concat("businessView1.xml"));
            a.read(in);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (XMLStreamException e) {
            e.printStackTrace();
        } finally {
            try{in.close();}catch(Exception ign){}
        }
        a.print();

        DataSet ds=null;

        XMLReaderSTAX vd = new XMLReaderSTAX();

        // STEP 2: read from xml files (one DataSet into one or several in-memory data representations Table)
        try {
            // Exceptions from reading are printed and execution continues to the diagnostics step.
            ds = vd.readDataSet(dir.concat("SH_92K.xml"),a);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }

        // STEP 3: diagnostics
        ds.printDiagnostics();

        System.out.println ("--- DONE ---");
    }

}
