/*
 * SAX exception raised when parsed input yields no data values.
 */
package oracle.xdo.template.excel.analyzer;

import org.xml.sax.SAXException;

public class EmptyDataException extends SAXException
{
	public EmptyDataException(String msg)
	{
			super(msg);
	}
}
