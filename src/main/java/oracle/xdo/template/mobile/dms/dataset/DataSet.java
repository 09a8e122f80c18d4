/*
 * Declares the operations of a data set of tables and fields: paths resolve to integer handles
 * that are then classed as field or table and mapped to a column index or Table, while names
 * resolve columns and tables directly. It also creates views, computes paths between nodes, reads
 * and writes the set as a stream or XML, and prints diagnostics.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.mobile.dms.common.IData;

/*
 * Interface to DataSet Model
 */
public interface DataSet extends  IData
{    
    enum NodeType
    { 
        NULL, 
        FIELD, 
        TABLE 
    }
    
    Table getRoot();
    int getHandle(String path);
    NodeType type(int handle);               // returns NULL, FIELD, TABLE
    int getColumn(int handle);
    Table getTable(int handle);

    int getColumn(String name);
    Table getTable(String name);
    View createView(String name);
    View createView(String name, String[] childTableNames);
    int[] calculatePath(String fromPath, String toPath);
    TableColumn getInternalTableColumn(String name);
    long getMem();
    
    void commitData();

    void read(InputStream in) throws IOException;
    void write(OutputStream out) throws IOException;

    void writeXML(OutputStream out) throws IOException, XMLStreamException;    
    
    void printDiagnostics();
    void printDiagnostics(PrintStream out);
    void writeCSVs(String dirName, String prefix);    
    
    void log();
}
