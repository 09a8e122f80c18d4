/*
 * Declares the contract of a dataset: a root Table, and lookup of fields and tables either by name
 * or through an integer handle from getHandle. It also covers creating View objects over named
 * columns, stream reading and writing, XML and CSV output, diagnostics, and memory reporting.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.common.IData;

public interface DataSet extends IData
{

    public Table getRoot();

    public int getHandle(String name);

    /**
     * Tells whether a handle denotes a field, a table or nothing, using the NodeType values below.
     */
    public NodeType type(int handle);

    public int getColumn(int handle);

    public Table getTable(int handle);

    public int getColumn(String name);

    public Table getTable(String name);

    public View createView(String name);

    public View createView(String name, String[] columns);

    public int[] calculatePath(String startName, String endName);

    public TableColumn getInternalTableColumn(String name);

    public void read(InputStream in) throws IOException;

    public void write(OutputStream out) throws IOException;

    public void writeXML(OutputStream out) throws IOException, XMLStreamException;

    public void printDiagnostics();

    public void printDiagnostics(PrintStream out);

    public void writeCSVs(String dir, String filePrefix);

    public void log();

    public long getMem();

    public void commitData();

    /**
     * The kind of node a handle refers to, as reported by type(handle).
     */
    enum NodeType
    {
        NULL, FIELD, TABLE
    };
}
