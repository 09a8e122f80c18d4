package oracle.xdo.template.online.dms.dataset;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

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
 */
public class XMLReader {
	
	/** 
	 * Create xPath from a stack.  0 is the document root, level is the current level.
	 * e.g. "/CUSTOMER_ORDERS/ORDER_LIST"
	 * @param path
	 * @param level
	 * @return the path built from the first level entries
	 */
	private static String xpath(String[] path, int level) {
		// Only the first level entries are used; level 0 yields "". For path {"A","B","C"} and
		// level 2 the result is "/A/B".
		String result = "";
		for (int i = 0; i < level; i++)
			result = result.concat("/").concat(path[i]);
		return result;
	}
	/**
	 * This is a test/scaffold method. It parses an XML file and discards the events.
	 * @param input
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public void parse(String input) throws IOException, XMLStreamException {	
	    InputStream fin = null;
		InputStream in = null;
		XMLStreamReader parser = null;
		try {
			fin = new FileInputStream(input);
			in = new BufferedInputStream(fin, 16384);
			final XMLInputFactory factory = XMLInputFactory.newInstance();
			// External entities are turned off on every StAX factory in this class, so a document
			// cannot pull content from other files or URLs.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			parser = factory.createXMLStreamReader(in);
			int event = parser.next();
			while (event != XMLStreamConstants.END_DOCUMENT) {
				switch (event) {
				case XMLStreamConstants.START_DOCUMENT:
					break;
				case XMLStreamConstants.START_ELEMENT:
					break;
				case XMLStreamConstants.COMMENT:
					break;
				case XMLStreamConstants.CDATA:
					break;
				case XMLStreamConstants.SPACE:
					break;
				case XMLStreamConstants.END_ELEMENT:
					break;
				case XMLStreamConstants.ENTITY_REFERENCE:
					break;
				case XMLStreamConstants.PROCESSING_INSTRUCTION:
					break;
				case XMLStreamConstants.DTD:
					break;
				}
				event = parser.next();
			}
		} catch (IOException e) {
			Logger.log(this, "IO Exception in XMLReader.parse", 4);
		} catch (XMLStreamException ex) {
			Logger.log(this,  "XMLStreamException in XMLReader.parse", 4);
		} finally {
			// The reader is closed first, then the buffer, then the file stream it wraps.
			FileUtil.safeCloseXMLStreamReader(parser);
			FileUtil.safeCloseInputStream(in);
			FileUtil.safeCloseInputStream(fin);
		}
	}

  /**
   * Parses the file with a SAX handler that ignores all content.
   */
	public void parseSAX(String input) throws IOException, SAXException,
			ParserConfigurationException {
		DefaultHandler handler = new DefaultHandler() {
			public void startElement(String url, String lname, String qname,
					Attributes attr) {
			}

			public void endElement(String url, String lname, String qname) {
			}

			public void characters(char[] data, int start, int length) {
			}

			// External entities are replaced by empty content
			public InputSource resolveEntity(String publicId, String systemId) {
				final InputSource inputSource = new InputSource();
				inputSource.setCharacterStream(new StringReader(""));
				return inputSource;
			}

		};
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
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
	 * Get the business view of the XML file
	 */
	public BusinessView analyse(String input) throws IOException,
			XMLStreamException {
	    InputStream fin = null;
		InputStream in = null;
		XMLStreamReader parser = null;

		final XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		final BusinessView analysis = new BusinessView();
		try {		
			fin = new FileInputStream(input);
			in = new BufferedInputStream(fin, 16384);
			parser = factory.createXMLStreamReader(in);
			// Nesting is limited to this depth. A document deeper than 255 elements overflows the
			// arrays with an ArrayIndexOutOfBoundsException.
			int maxLevel = 256;
			final String[] path = new String[maxLevel];
			final int[] children = new int[maxLevel];
			String name, newpath;
			int level = 0;
			String data = "";
			children[0] = 0;
			for (int event = parser.next(); event != XMLStreamConstants.END_DOCUMENT; 
			                    event = parser.next()) {
				switch (event) {
				case XMLStreamConstants.START_DOCUMENT:
					break;
				case XMLStreamConstants.START_ELEMENT:
					// Only text after the last start element is kept, so a leaf gets its own text
					// and not the text of earlier siblings.
					data = ""; // Reset data, because the are embedded elements
					name = parser.getLocalName();
					// Counts the new element as a child of its parent, then opens a fresh zero
					// count for the new level.
					children[level]++;
					path[level] = name;
					level++;
					children[level] = 0;
					break;
				case XMLStreamConstants.END_ELEMENT:
					// The path is taken while level still counts the closing element, so it ends
					// with that element's name.
					newpath = xpath(path, level);
					// Only elements with no child elements are recorded as leaves. Mixed content
					// with children is not recorded.
					if (children[level] == 0) {
						analysis.addLeaf(newpath, data);
					}
					level--;
					break;
				case XMLStreamConstants.CDATA:
				case XMLStreamConstants.CHARACTERS:
					data = data.concat(parser.getText());
					break;
				default:
					break;
				}
			}

		} finally {
			FileUtil.safeCloseXMLStreamReader(parser);
			FileUtil.safeCloseInputStream(in);
			FileUtil.safeCloseInputStream(fin);
		}
		return analysis;
	}

	/**
	 * Read an XML file and update a table (which has been set up for it).
	 * This method is used for simple use cases. The table may already have
	 * data in it. The results table will be committed after reading.
	 */
	public Table readTable(String input, BusinessView analysis, Table results)
			throws IOException, XMLStreamException {
		final XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader parser = null;
		InputStream fin = null;
		InputStream in = null;
		try {
			fin = new java.io.FileInputStream(input);
			in = new java.io.BufferedInputStream(fin, 16384);
			parser = factory.createXMLStreamReader(in);
			String element = "";
			// The schema is created on every call, even when the table already holds rows.
			analysis.createSchema(results);
			String data = "";
			int level = 0;
			int row = 0;
			for (int event = parser.next(); event != XMLStreamConstants.END_DOCUMENT; 
			                     event = parser.next()) {
				switch (event) {
				case XMLStreamConstants.START_ELEMENT:
					level++;
					// This assumes a fixed shape: level 1 is the root, each level 2 element is one
					// row, and each level 3 element is one column. Deeper elements only add their
					// text to the current field.
					if (level != 3) {
						if (level == 2) {
							row = results.addRow();
						}
					} else
						data = "";

					break;
				case XMLStreamConstants.END_ELEMENT:
					element = parser.getLocalName();
					if (level == 3) {
						// The element's local name is used as the column name.
						results.setString(row, element, data);
					}
					level--;
					break;
				case XMLStreamConstants.CDATA:
				case XMLStreamConstants.CHARACTERS:
					data = data.concat(parser.getText());
					break;
				default:
					break;
				}
			}

		} finally {
			FileUtil.safeCloseXMLStreamReader(parser);
			FileUtil.safeCloseInputStream(in);
			FileUtil.safeCloseInputStream(fin);
		}
		// Data is committed only after the whole document has been read. If an exception is
		// thrown, nothing is committed.
		results.commitData();
		return results;
	}

	/**
	 * Reads one group element into a new row of the table. Child groups
	 * (KEY columns) are read recursively into their child tables.
	 * @param parser
	 * @param ds
	 * @param table
	 * @param parentRow The row number of the parent table which called this method
	 * (not used for the base table of the hierarchy)
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	private void readGroup(XMLStreamReader parser, DataSet ds,
			Table table, int parentRow) throws IOException, XMLStreamException {
		// One row per group element. Column 0 holds the parent row index, so child rows can be
		// linked back to their parent.
		final int row = table.addRow(); // Create a new row
		int column = -1;
		table.setIntValue(row, 0, parentRow); // the first field is the index
												// key to the parent table
		boolean more = true;
		boolean isField = false;
		String data = "";
		while (more) {
			final int event = parser.next();
			switch (event) {
			case XMLStreamConstants.START_ELEMENT:
				String name = parser.getLocalName();
				column = table.getColumn(name);
				IData.TYPE type = table.getType(column);
				if (type==IData.TYPE.KEY) { // a group
					final Table childTable = table.getChildTable(column);
					// The key points to the first child row this parent will own, which is the
					// child table's size before the recursive call adds rows.
					table.setKeyIfNull(row, column,  childTable.getRowCount());
					// The recursive call consumes events up to and including the group's end
					// element.
					readGroup(parser, ds, childTable, row);
				} else { // This is a field. Inner elements are not supported	
					data = "";
					isField = true;
				}
				break;
			case XMLStreamConstants.END_ELEMENT: {
				// A field end stores the collected text. Any other end element is this group's own
				// end, which stops the loop.
				if (isField) { // field
					table.setString(row, column, data);
					isField = false;
				} else // group.
					more = false;
				break;
			}
			// Falls through to CHARACTERS, so CDATA is handled as text.
			case XMLStreamConstants.CDATA: {
			}
			case XMLStreamConstants.CHARACTERS: {
				if (isField) {
					// Each text event is appended, so a field split across several text events
					// keeps all of its pieces.
					data = data.concat(parser.getText());
				}
				break;
			}
			default : {
			}
			}
		}
	}

	public DataSet readDataSet(String filename, BusinessView analysis) 
		throws IOException, XMLStreamException {
		InputStream fin = null;
		final DataSet ds = new DataSetImpl(analysis);
		try {
			fin = new FileInputStream(filename);
			String xpath = "";
			// Starts with an empty prefix, so handles are looked up by absolute paths such as
			// "/ROOT/GROUP".
			readDataSet(fin, ds, xpath);
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (Exception e) {
			}
		}
		ds.commitData();		
		return ds;
	}	
	/**
	 * Reads the XML stream into the dataset.
	 * Creates and uses a new XMLStreamReader parser.
	 * @param fin
	 * @param ds
	 * @param xpath The path prefix of the document elements
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public void readDataSet(InputStream fin, DataSet ds, String xpath) 
		throws IOException, XMLStreamException {
		InputStream in = null;
		XMLStreamReader parser = null;
		final XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		String name;
		try {
			in = new BufferedInputStream(fin, 16384);
			parser = factory.createXMLStreamReader(in);
			int event;
			for (event = parser.next(); event != XMLStreamConstants.END_DOCUMENT; 
			         event = parser.next()) {
				switch (event) {
				case XMLStreamConstants.START_DOCUMENT:
					break;
				case XMLStreamConstants.START_ELEMENT: {
					name = parser.getLocalName();
					// The path is built from local names only, so namespace prefixes do not change
					// the handle lookup.
					String xpath2 = xpath.concat("/").concat(name);
					int index = ds.getHandle(xpath2);
					switch (ds.type(index)) {
					// A table element is fully consumed by readGroup, so its end element never
					// reaches the END_ELEMENT case below.
					case TABLE: {// Call readTable; it consumes the end element
						final Table table = ds.getTable(index);
						readGroup(parser, ds, table, 0);
						break;
					}
					case FIELD:
					case NULL:
						// The path grows only for FIELD and NULL elements. Other types leave it
						// unchanged, yet their end element still trims the path.
						xpath = xpath2;
						break;
					default:
						break;
					}
					break;
				}
				case XMLStreamConstants.END_ELEMENT:
					// Removes the last path step; with the prefix "/A" this leaves "".
					xpath = xpath.substring(0, xpath.lastIndexOf("/"));
					break;
				}
			}
		} finally {
			FileUtil.safeCloseXMLStreamReader(parser);
			// The caller's stream is not closed here; only the buffer wrapping it is.
			FileUtil.safeCloseInputStream(in);
		}
	}

	/**
	 * Read a complete xml file into a dataset.
	 * Performs parsing.
	 * 
	 * @param f
	 *            The file to be read (XML standard)
	 * @param ds
	 *            The dataset structure to be populated
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public void readDataSet(File f, DataSet ds) throws IOException, XMLStreamException {
		final XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader parser = null;
		String name;
		InputStream fin = null;
		InputStream in = null;
		try {
			fin = new java.io.FileInputStream(f);
			in = new java.io.BufferedInputStream(fin, 16384);
			parser = factory.createXMLStreamReader(in);
			String xpath = "";
			int event;
			for (event = parser.next(); event != XMLStreamConstants.END_DOCUMENT; 
			      event = parser.next()) {
				switch (event) {
				case XMLStreamConstants.START_DOCUMENT:
					break;
				case XMLStreamConstants.START_ELEMENT: {
					name = parser.getLocalName();
					String xpath2 = xpath.concat("/").concat(name);
					int index = ds.getHandle(xpath2);
					switch (ds.type(index)) {
					case TABLE: {// Call readTable; it consumes the end element
						final Table table = ds.getTable(index);
						readGroup(parser, ds, table, 0);
						break;
					}
					case FIELD:
					case NULL:
						xpath = xpath2;
						break;
					default:
						break;
					}
					break;
				}
				case XMLStreamConstants.END_ELEMENT:
					xpath = xpath.substring(0, xpath.lastIndexOf("/"));
					break;
				}
			}
		} catch (IOException iox) {
			// Exceptions are rethrown so that the finally block closes the streams before the
			// caller sees the error.
			throw iox;
		} catch (XMLStreamException ex) {
			throw ex;
		} finally {
			FileUtil.safeCloseXMLStreamReader(parser);
			FileUtil.safeCloseInputStream(in);
			FileUtil.safeCloseInputStream(fin);
		}
		// Committed only after a successful read.
		ds.commitData();
		return;
	}

	public static void main(String[] args) {

		final String dir = "/Users/sampleuser/test/";
		final BusinessView businessView = new BusinessView();	
		InputStream in = null;
		try {
			in = new FileInputStream(dir.concat("businessView1.xml"));
			businessView.read(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} finally {
		  try {
		  	if (in != null) in.close();
		  } catch (Exception e) {}
		}
		businessView.print();
		DataSet ds = null;
		final XMLReader reader = new XMLReader();
		try {
			ds = reader.readDataSet(dir.concat("SH_92K.xml"), businessView);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (XMLStreamException e1) {
			e1.printStackTrace();
		}
		ds.printDiagnostics();
		System.out.println("--- DONE ---");
	}

}
