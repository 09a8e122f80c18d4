/*
 * Streams a ROWSET/ROW XML document through a SAX document handler and hands each row to an
 * ExcelTemplateForAnalyzer. Every child element of a ROW becomes a name/value pair in mValues.
 * When a ROW ends, the first one is also written as the title row, then each is written as a data
 * row. An empty row or rowset stops parsing with EmptyDataException.
 */
package oracle.xdo.template.excel.analyzer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import oracle.xdo.template.excel.ExcelTemplateForAnalyzer;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class AnalyzerParser implements DocumentHandler 
{

  private ExcelTemplateForAnalyzer mProcessor;

  public class ValuePair
  {
     public String key;
     public String value;
  }

  private boolean mIsFirstRow = false;
  private boolean mPastFirstRow = false;
  private ArrayList mValues = new ArrayList();
  private String mCurName;
  private StringBuffer mStringValue;

  /**
   * Returns the shared list itself, which is cleared at each ROW start, so it holds only the
   * current or last row's pairs.
   */
  public ArrayList getValues() 
  { 
     return mValues; 
  }

  public void parse(ExcelTemplateForAnalyzer processor, InputStream xmlStream) 
         throws Exception, IOException, SAXParseException, SAXException
  {
      mProcessor = processor;
  
      SAXParser parser = new SAXParser();
      parser.setPreserveWhitespace(true);
      parser.setDocumentHandler(this);
      parser.parse(xmlStream);
  }
  public void    setDocumentLocator(Locator locator)
	{
	}
  public void    startDocument() throws SAXException
	{
	}
  public void    endDocument() throws SAXException
	{
	}
  public void    startElement(String name, AttributeList atts) throws SAXException
	{
		if (name.equalsIgnoreCase("ROWSET"))
			return;
		if (name.equalsIgnoreCase("ROW"))
		{
			if (!mIsFirstRow)
			{
				mIsFirstRow = true;
			}
			// Pairs from the previous row are dropped here, so rows never accumulate.
			mValues.clear();
			return;
		}

		mCurName = name;
		mStringValue = new StringBuffer();

	}

  public void    endElement(String name) throws EmptyDataException
	{
      if (!name.equalsIgnoreCase("ROW") && !name.equalsIgnoreCase("ROWSET"))
      {
	String value = mStringValue.toString();
	// A field whose collected text is exactly a newline is not recorded and skips the empty-data
	// check.
	if (value.equalsIgnoreCase("\n"))
		return;
	ValuePair pair = new ValuePair();
	pair.key = mCurName;
        pair.value = value;
	mValues.add(pair);
      }
		// Also reached at ROW and ROWSET ends, so a ROW with no fields, or a ROWSET with no rows,
		// raises the error.
		if (mValues == null || mValues.size() == 0)
		{
			throw new EmptyDataException("The input data has no data rows.");
		}

		if (name.equalsIgnoreCase("ROW"))
		{
			if (mIsFirstRow && !mPastFirstRow)
			{
				mProcessor.writeTitleRow(mValues);
				mPastFirstRow = true;
			}
			mProcessor.writeDataRow(mValues);
			return;
		}
	}
  public void    characters(char[] ch, int start, int len) throws SAXException
	{
			if (mCurName != null)
				mStringValue.append(new String(ch, start, len));
	}
  public void    ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
	}
  public void    processingInstruction(String target, String data) throws SAXException
	{
	}

}
