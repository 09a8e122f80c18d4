/*
 * A SAX ErrorHandler that counts warnings, errors and fatal errors separately and logs each one.
 * None of the callbacks throws, so whether parsing stops is left to the parser. FlattenXML
 * installs it when no other handler is given.
 */
package oracle.xdo.common.xml.flatten;

import oracle.xdo.common.log.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *  SAX error handler implementation
 */
public class SaxErrorHandler implements ErrorHandler
{
  /**
   * Counts start at zero and only increase; each getter reports one of them.
   */
  private int mErrorCount   = 0;
  private int mFatalCount   = 0;
  private int mWarningCount = 0;


  @Override
  public void error(SAXParseException exception) throws SAXException
  {
    mErrorCount++;
    Logger.log(this, exception);
  }


  @Override
  public void fatalError(SAXParseException exception) throws SAXException
  {
    mFatalCount++;
    Logger.log(this, exception);
  }


  @Override
  public void warning(SAXParseException exception) throws SAXException
  {
    mWarningCount++;
    Logger.log(this, exception);
  }


  public int getErrorCount()
  {
    return mErrorCount;
  }

  public int getWarningCount()
  {
    return mWarningCount;
  }

  public int getFatalCount()
  {
    return mFatalCount;
  }
}
