package oracle.apps.xdo.common.xml.flatten;

import oracle.apps.xdo.common.log.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This is error handler class for SAX parsing
 **/
public class SaxErrorHandler implements ErrorHandler {
  private int mErrorCount;
  private int mFatalCount;
  private int mWarningCount;
  
  public SaxErrorHandler() {
    mErrorCount = 0;
    mFatalCount = 0;
    mWarningCount = 0;
  }
  
  /**
   * This is error SAX callback. The error will be counted in this method for operation.
   * After parsing the SAX error count will give clues with FatalError and Warning.
   * If the error count is greater than zero, it is assumed that the XML parsing is failed.
   * The error count and exception details will be treated in its caller level.
   * @param saxExcept SAXParseException an exception for parsing
   */
  public void error(SAXParseException saxExcept) throws SAXException {
    // Not rethrowing lets the parser continue after a recoverable error. Only the count marks the
    // parse as failed.
    mErrorCount++;
    Logger.log( this, // source
                saxExcept); // exception
  }

  /**
   * This is fatal error SAX callback. The fatal error will be counted in this method for operation.
   * After parsing the SAX fatal error count will give clues with Error and Warning.
   * If the fatal error count is greater than zero, it is assumed that the XML parsing is failed.
   * @param saxExcept SAXParseException an exception for parsing
   */
  public void fatalError(SAXParseException saxExcept) throws SAXException {
    // Fatal errors are counted too, although the parser usually stops after one.
    mFatalCount++;
    Logger.log( this, // source
                saxExcept); // exception
  }

  /**
   * This is warning SAX callback. The warning will be counted in this method for operation.
   * After parsing the SAX warning count will give clues with Error and Fatal Error.
   * @param saxExcept SAXParseException an exception for parsing
   */
  public void warning(SAXParseException saxExcept) throws SAXException {
    // Warnings are counted, but the caller does not use them to decide failure.
    mWarningCount++;
    Logger.log( this, // source
                saxExcept); // exception
  }

  /**
   * return error count (value)
   */
  public int getErrorCount() {
    return mErrorCount;
  }
  
  /**
   * return warning count (value)
   */
  public int getWarningCount() {
    return mWarningCount;
  }
  
  /**
   * return fatal error count (value)
   */
  public int getFatalCount() {
    return mFatalCount;
  }
}
