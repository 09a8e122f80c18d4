package oracle.xdo.template.online.dms.dataset;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.common.IData;

/**
 * STAX based bulk in-memory table XML data writer framework.
 * It requires an in-memory table representation DataSetImpl!
 */

public class XMLWriterSTAX {


    /*------------------------------------------------------------------*
     *---                  TABLE WRITER                              ---*
     *------------------------------------------------------------------*/

    /**
     * Write a table into an output stream, recursively write all child tables
     *
     * @param table
     * @param writer
     * @param start
     * @param stop
     * @throws IOException
     * @throws XMLStreamException
     */
    public void writeTable(Table table, XMLStreamWriter writer, final int start, final int stop) throws IOException, XMLStreamException {

        int rowNo = table.getRowCount();
        int colNo = table.getColumnCount();
        String tableName = table.getName();

        for (int row = start; row < stop; row++) {

            writer.writeStartElement(tableName);

            // Column 0 holds the parent row key and is not written.
            for (int col = 1; col < colNo; col++) {
                String colName = table.getColumnName(col);
                if (table.isEmptyOrNull(row,col))
                    continue; // so that we also do not need to check each case, to get less code
                if (table.getType(col)!=IData.TYPE.KEY) {
                    writer.writeStartElement(colName);
                    writer.writeCharacters(table.getString(row,col));
                    writer.writeEndElement();
                } else {
                    Table childTable = table.getChildTable(col);
                    // Compute lower range of child rows
                    final int childStart = table.getIntValue(row, col);
                    // For last row search *all* rows in child table

                    // Compute upper limit of child rows, go to next parent-row and find last
                    // (probably) continous block of child table
                    int childStop = childTable.getRowCount();
                    int r=row+1;
                    boolean more=true;
                    while(more && r<rowNo) {
                        int next = table.getIntValue(r, col);
                        // -1 marks a parent row without children of this column.
                        if (next!=-1) {
                            childStop = next;
                            more=false;
                        } else r++;
                    }

                    writeTable(childTable, writer, childStart, childStop);
                }
            } // for colum
            writer.writeEndElement();
        } // for row
    }


    /*------------------------------------------------------------------*
     *---                 SOME OVERLOADING OF WRITE                     ---*
     *------------------------------------------------------------------*/

    public void writeDataSet(DataSet ds, OutputStream fout) throws IOException, XMLStreamException {

        OutputStream out = null;
        XMLStreamWriter writer = null;

        try {
            out = new BufferedOutputStream(fout, 16384);
            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            writer = factory.createXMLStreamWriter(out);
            writer.writeStartDocument();
            Table root = ds.getRoot();
            // Writes only row 0 of the root table; child tables follow through the keys.
            writeTable(root, writer, 0, 1);
            writer.writeEndDocument();
        } catch (IOException e) {
            // Exceptions are rethrown unchanged; only the finally block matters here.
            throw e;
        } catch (XMLStreamException e) {
            throw e;
        }
        finally{
            FileUtil.safeCloseXMLStreamWriter(writer);
            FileUtil.safeCloseOutputStream(out);
        }

    }

    public void writeDataSet(DataSet ds, String output) throws IOException, XMLStreamException {
        OutputStream fout = new FileOutputStream(output);
        writeDataSet(ds, fout);
        // Not reached when writeDataSet throws; the inner call has already closed the buffered
        // wrapper around fout.
        FileUtil.safeCloseOutputStream(fout);
    }

    public void writeDataSet(DataSet ds, File f) throws IOException, XMLStreamException {
        OutputStream fout = new FileOutputStream(f);
        writeDataSet(ds, fout);
        FileUtil.safeCloseOutputStream(fout);
    }

}
