/*
 * Writes a DataSet back out as XML by recursion from its root table. Each table row becomes an
 * element named after the table, each non-empty ordinary column becomes a child element holding
 * its text, and each KEY column expands into the range of child-table rows that the row owns. That
 * range starts at the row's key and ends at the next later row's key other than -1 in that column,
 * or at the end of the child table. The stream overload buffers the output, and the file overloads
 * open a stream and delegate to it.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.mobile.dms.common.IData;

public class XMLWriterSTAX {

  public XMLWriterSTAX() {
    super();
  }

  /**
   * Writes rows start through stop-1 of the table; column 0 holds the parent key and is not
   * written.
   */
  public void writeTable(Table table, XMLStreamWriter writer, int start,
                         int stop) throws IOException,
                                          XMLStreamException {

    int rowNo = table.getRowCount();
    int colNo = table.getColumnCount();

    String tableName = table.getName();

    for (int row = start; row < stop; row++) {

      writer.writeStartElement(tableName);

      // skip first column = parent key
      for (int col = 1; col < colNo; col++) {
        String colName = table.getColumnName(col);
        // Empty or null cells write no element at all, and this applies to KEY cells too.
        if (!table.isEmptyOrNull(row, col)) {
          if (!(table.getType(col) == IData.TYPE.KEY)) {
            writer.writeStartElement(colName);
            writer.writeCharacters(table.getString(row, col));
            writer.writeEndElement();
          } else {
            Table childTable = table.getChildTable(col);
            // For keys 0, -1 and 5 in rows 0 to 2 of this column, row 0 skips row 1's -1 and stops
            // at 5, so it writes child rows 0 to 4.
            int childStart = table.getIntValue(row, col);
            int childStop = childTable.getRowCount();
            int r = row + 1;
            boolean more = true;
            while (more && r < rowNo) {
              int next = table.getIntValue(r, col);
              if (next != -1) {
                childStop = next;
                more = false;
              } else
                r++;
            }
            writeTable(childTable, writer, childStart, childStop);
          }
        }
      }

      writer.writeEndElement();
    }
  }

  public void writeDataSet(DataSet ds,
                           OutputStream fout) throws IOException,
                                                     XMLStreamException {

    OutputStream out = null;
    XMLStreamWriter writer = null;

    try {
      out = new BufferedOutputStream(fout, 16384);

      XMLOutputFactory factory = XMLOutputFactory.newInstance();
      writer = factory.createXMLStreamWriter(out);

      writer.writeStartDocument();

      Table root = ds.getRoot();
      // Only the root table's first row is written, and it becomes the document element.
      writeTable(root, writer, 0, 1);

      writer.writeEndDocument();

    } catch (IOException e) {
      throw e;
    } catch (XMLStreamException e) {
      throw e;
    } finally {
      // Closing the buffer also closes fout, so the file overloads close an already closed stream
      // on the normal path.
      FileUtil.safeCloseXMLStreamWriter(writer);
      FileUtil.safeCloseOutputStream(out);
    }
  }

  public void writeDataSet(DataSet ds,
                           String output) throws IOException,
                                                 XMLStreamException {
    OutputStream fout = new FileOutputStream(output);
    writeDataSet(ds, fout);
    FileUtil.safeCloseOutputStream(fout);
  }

  public void writeDataSet(DataSet ds,
                           File file) throws IOException,
                                             XMLStreamException {

    OutputStream fout = new FileOutputStream(file);
    writeDataSet(ds, fout);
    FileUtil.safeCloseOutputStream(fout);
  }

}
