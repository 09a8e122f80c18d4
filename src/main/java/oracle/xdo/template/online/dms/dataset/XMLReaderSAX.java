/*
 * Streams an XML file through SAX into a DataSet, where each element path chosen by the dataset
 * opens a table row and each simple child element's text becomes a string field of that row. Every
 * readDataSet overload leads to the three-argument form, which builds a fresh DataSetHandler for a
 * single parse. The handler keeps the current table and row, a stack of enclosing tables, and a
 * depth counter for elements it cannot place. The overloads that take a BusinessView create a new
 * DataSetImpl and commit it after parsing, while the overload that takes an existing DataSet does
 * not commit.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.online.dms.common.IData;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A simple XML reader class. The methods may throw a Runtimeexception.
 * The objective is to be simple. There is no callback mechanism.
 * This should be easier to use than SAX.
 * A warning is logged once when the memory of the dataset being read
 * exceeds S_LARGE_MEM ("largeMem").
 */
public class XMLReaderSAX {
	/**
	 * Holds the parse position across SAX callbacks, so one instance serves exactly one parse.
	 */
	private class DataSetHandler extends DefaultHandler {
		static final long S_LARGE_MEM = 10 * 1024 * 1024;
		DataSet mDataSet = null;
		String mXPath;
		Table mTable = null;
		int mColumn = -1;
		int mRow;
		boolean isField = false;
		String mData = "";
		int unknown = 0;
		boolean containsUndefined = false;
		private Stack<Table> stack=new Stack<Table>();
		private int sp = 0;
		private int mTotalRows = 0;
		private boolean mLargeMem = false; 
		DataSetHandler(DataSet ds, String xpath) {
			mDataSet=ds;
			mXPath=xpath;
			mTable = null;
		}
		public void startElement(String url, String lname, String qname, Attributes attr) {
			if (unknown == 0) {
				// With no table open, the element is looked up by its full path, the prefix plus
				// the qualified name, and a found table gets a new row whose column 0 is set to 0.
				if (mTable == null) {
					String fieldPath = mXPath.concat("/").concat(qname);
					mTable = mDataSet.getTable(fieldPath);
					if (mTable != null) {
						mRow = mTable.addRow();
						mTable.setIntValue(mRow, 0, 0);
					  mTotalRows++;
						Table parent = mTable.getParent();
						if (parent != null) {
							mColumn = parent.getColumn(qname);
							// Only the parent's most recent row is linked; if the parent has no
							// rows, parentRow is -1 and no key is set.
							final int parentRow = parent.getRowCount() - 1;
							if (parentRow>-1) {
								parent.setKeyIfNull(parentRow, mColumn, mRow);
							}
						}
						// A null entry marks a top-level table, so its matching endElement resets
						// mTable to null and mRow to 0.
						stack.push(null);
					} else {
						// Starts skipping: the counter tracks depth inside an element that cannot
						// be placed.
						unknown = 1;
						containsUndefined = true;
						Logger.log(this, "XMLReaderSAX.startElement: XPATH not found " + fieldPath, 4);
					}
				} else {
					mColumn = mTable.getColumn(qname);
					if (mColumn >= 0) { // Field or group
						final IData.TYPE type = mTable.getType(mColumn);
						if (type == IData.TYPE.KEY) { // group
							final Table childTable = mTable.getChildTable(mColumn);
							// The key is the child table's row count taken before the new child
							// row is added.
							mTable.setKeyIfNull(mRow, mColumn, childTable.getRowCount());
							final int parentRow = mRow;
							stack.push(mTable);
							mTable = childTable;
							mRow = mTable.addRow();
							mTotalRows++;
							// Memory is checked only every 10000 rows, and the warning is logged
							// at most once; the limit is 10 * 1024 * 1024 = 10485760.
							if (mTotalRows % 10000 == 0 && !mLargeMem) {
								long mem = mDataSet.getMem();
								if (mem > S_LARGE_MEM) {
									Logger.log(this, "Large new engine XML dataset in progress: " + mem/1024 + "K", 4);
									mLargeMem = true;
								}
							}
							// Column 0 of a child row stores the row index of its parent row.
							mTable.setIntValue(mRow, 0, parentRow);
						} else {
							// Null marks "no text seen yet", so an empty field element is stored
							// as an empty string at its end tag.
							mData = null;
							isField = true;
						}
					} else {
						unknown = 1;
					}
				}
			} else {
				// Elements nested in a skipped subtree raise the depth, so only the skipped
				// element's own end tag returns the handler to normal reading.
				containsUndefined = true;
				unknown++;
			}
		}
		public void endElement(String url, String lname, String qname) {
			if (unknown == 0) {
				if (isField) {
					if (mData != null) mTable.setString(mRow, mColumn, mData);
					else mTable.setString(mRow, mColumn, "");
					isField = false;
				} else {
					// A group's end tag restores the enclosing table and takes its last row as
					// current, because rows are only ever appended.
					mTable = stack.pop();
					if (mTable != null) {
					 mRow = mTable.getRowCount() - 1;
					} else {
						mRow = 0;
					}
				}
			} else {
				unknown--;
			}
		}
		public void characters(char[] data, int start, int length) {
			if (unknown == 0) {
				if (isField) {
					// SAX may split one text node into several calls, so the chunks are
					// concatenated.
					if (mData == null) mData = new String(data, start, length);
					else mData = mData.concat(new String(data, start, length));
				}
			}
		}
		/**
		 * External entities resolve to an empty reader, so they add no content.
		 */
		public InputSource resolveEntity(String publicId, String systemId) 
		throws IOException, SAXException {
				// Nothing to do. Do only return an EMPTY InputSource()
				final InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new StringReader(""));
        return inputSource;	
		}
	}

	/*
	 * Performs an empty parse (used for testing)
	 */
	public void parseEmpty(String input)
			throws IOException, SAXException, ParserConfigurationException {
		DefaultHandler handler = new DefaultHandler() {
			// External entities are replaced by empty content
			public InputSource resolveEntity(String publicId, String systemId) {
				final InputSource inputSource = new InputSource();
				inputSource.setCharacterStream(new StringReader(""));
				return inputSource;
			}
		};
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		final SAXParser parser = factory.newSAXParser();
		InputStream in = null;
		try {
			in = new FileInputStream(input);
			parser.parse(in, handler);
		} finally {
		 try {
			 if (in != null) in.close(); 
		 } catch (Exception e) {}
		}
  }

	/**
	 * Read the file and convert to a new DataSet according to the analysis 
	 */
	public DataSet readDataSet(String filename, BusinessView analysis)
			throws IOException, SAXException {
	    InputStream fin = null;
	    try {
				fin = new FileInputStream(filename);
				return readDataSet(fin, analysis);
	    } catch (IOException ioe)  {
	    	Logger.log(this,  "IO Exception in DataSet.readDataSet when parsing file " + filename, 4);	    	
	    	throw(ioe);
	    } catch(SAXException se) {
	    	Logger.log(this, "SAXException in DataSet.readDataSet when parsing file " + filename, 4);
	    	throw(se);
	    } finally {
		  // The stream is closed here even when readDataSet returns normally.
		  if (fin != null) fin.close();
	    }
	}

	public DataSet readDataSet(InputStream fin, BusinessView analysis) throws IOException,
	SAXException  {
		final DataSet ds = new DataSetImpl(analysis);
		String xpath = "";
		readDataSet(fin, ds, xpath);		
		ds.commitData();		
		return ds;
	}
	
	public void readDataSet(InputStream fin, DataSet ds) throws IOException,
			SAXException  {
		String xpath = "";
		readDataSet(fin, ds, xpath);
	}	
	
	public void readDataSet(InputStream fin, DataSet ds, String xpath)
			throws IOException, SAXException {
		InputStream in = null;
		in = new BufferedInputStream(fin, 16384);
		final DataSetHandler handler = new DataSetHandler(ds, xpath);
		SAXParser parser = null;
		try {
			 parser = SAXParserFactory.newInstance().newSAXParser();
		} catch (ParserConfigurationException ex) {
			// The configuration failure is wrapped, so callers only need to handle IOException and
			// SAXException.
			throw new IOException(ex);
		}
		try {
			parser.parse(in, handler);
		} catch (SAXException e) {
			Logger.log(this,
					"XMLReaderSAX.readDataSet with xpath: " + xpath, 4);
			throw(e);
		}
		return;
	}

}
