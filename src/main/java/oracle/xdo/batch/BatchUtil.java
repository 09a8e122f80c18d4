package oracle.xdo.batch;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.log.Logger;

/**
 * A set of utility methods for use in batch processor.
 *
 * 
 */
public class BatchUtil {
  // a map contain the file extension (or doc type) names and 
  // corresponding mime type names
  private Hashtable<String, String> mDocTypeTable = null ;

  private final String XML_ENTITY_AMP   = "&#38;" ;
  private final String XML_ENTITY_APOS  = "&#39;" ;
  private final String XML_ENTITY_LT    = "&#60;" ;
  private final String XML_ENTITY_GT    = "&#62;" ;
  private final String XML_ENTITY_QUOT  = "&#34;" ;

  /**
   * Sets up the mapping of extensions/doc types to mime types
   *
   */
  public BatchUtil() {
    // Keys are lowercase and exact; lookups are case-sensitive, so "PDF" finds nothing.
    mDocTypeTable = new Hashtable<String, String>(6) ;
    mDocTypeTable.put( "pdf",  "application/pdf" ) ;
    mDocTypeTable.put( "rtf",  "application/rtf" ) ;
    mDocTypeTable.put( "excel","application/x-excel" ) ;
    mDocTypeTable.put( "text", "text/plain" ) ;
    mDocTypeTable.put( "html", "text/html" ) ;
    mDocTypeTable.put( "mhtml", "message/rfc822" ) ;

  }

  /**
   * Returns the part of a path after the last '/' or '\'
   *
   * @param docName the path of the document
   *
   * @return the file name part of docName, or null if docName is
   * null, empty or contains no separator
   */
  public String getFileNameOnly( String docName ) {
    // A path with no separator, such as "a.pdf", returns null rather than the path itself.
    if( docName != null && !"".equals( docName ) ) {
      int length = docName.length() ;
      for( int i = length-1; i >= 0; i--) {
        char ch = docName.charAt( i ) ;
        // Scanning from the end finds the last separator of either kind, so "c:\\x/y.pdf" gives
        // "y.pdf".
        if( ch == '/' || ch == '\\' )
          return docName.substring( i+1 ) ;
      }
    }
    return null ;
  }

  /**
   * Return the mime type name corresponding to the extension/doc type passed in
   *
   * @param docType the extension/doc type whose mime type is required
   *
   * @return the mime name corresponding to docType or null if the
   * docType is not a key in the Hashtable
   *
   */
  public String getMimeType( String docType ) {
    // Unknown, null or empty types all give null, so callers must handle a missing mime type.
    if( docType != null && !"".equals( docType ) )
      return mDocTypeTable.get( docType ) ;
    else
      return null ;
  }

  /**
   * Get the directory in which the specified output file or data
   * will be written
   *
   * @param outputPath a string representing the full path to the output file
   *
   * @return  a string representing the directory containing the output file
   *
   */
  public String getOutputDir( String outputPath ) {
    File file = new File( outputPath ) ;
    // Returns null when the path has no parent part, such as a bare file name.
    return file.getParent() ;
  }

  /**
   * Splits a string containing comma seperated values into a string array
   *
   * @param valueWithComma string containing comma separated values
   *
   * @return  a string array containing the values seperated by a
   * comma in valueWithComma
   */
  public String[] getStringArray( String valueWithComma ) {
    if( valueWithComma == null )
      return null ;
    if( "".equals( valueWithComma ) )
      return null ;

    // Empty fields are skipped, so "a,,b" gives two values and ",," gives an empty array, not
    // null.
    StringTokenizer valueTokenizer = new StringTokenizer(valueWithComma, ",") ;
    int totalToken = valueTokenizer.countTokens() ;
    String[] tokens = new String[totalToken] ;
    for( int i = 0; i < totalToken; i++)
      tokens[i] = valueTokenizer.nextToken() ;

    return tokens ;
  }

  public String[] getStringArray( Vector vector ) {
    // An empty vector gives null, not an empty array; a non-String element throws
    // ClassCastException.
    if( vector == null || vector.size() == 0 )
      return null ;
    int idNo = vector.size() ;
    String[] result = new String[idNo] ;
    for( int i = 0; i < idNo ; i++)
      result[i] = (String)vector.elementAt( i ) ;
    return result ;
  }

  /**
   * Convert the B64 encoded template data in base64Buffer into the
   * binary version and save it in the file specified by fileName
   *
   * @param base64Buffer the buffer holding the base64 data
   * @param fileName is the name of the file where the data will
   * be saved
   *
   * @return true will be returned if the operation is sucessful
   *
   */
  public boolean saveTemplate( StringBuffer base64Buffer, String fileName ) {
    FileOutputStream fileOutStream = null ;
    try {
      // Decoding the whole buffer first means a bad buffer fails before the file is created or
      // truncated.
      byte[] templateData = Base64Util.decode( base64Buffer.toString() );

      fileOutStream = new FileOutputStream( fileName ) ;
      fileOutStream.write( templateData ) ;
      // The finally block may close the stream a second time; its exceptions are ignored there.
      fileOutStream.close() ;
      templateData = null ;

      return true ;
    }
    catch( Exception exc ) {
      Logger.log( this, exc ) ;
      return false ;
    }
    finally {
      try {
        if( fileOutStream != null )
          fileOutStream.close() ;
      }
      catch( Exception exc ) {}
    }
  }
  
  public String substituteChars( char[] chs, int start, int length ) {
    StringBuffer strBuffer = null ;

    try {
      if( chs == null ) return null ;
      strBuffer = new StringBuffer() ;

      // Only length characters from start are read; a range past the array ends in the catch.
      for( int i = 0; i < length; i++ ) {
        char ch = chs[ i+start ] ;

        // Numeric character references are written, so the result is safe in text and in
        // attributes of either quote style.
        if( ch == '<' )
          strBuffer.append( XML_ENTITY_LT ) ;
        else if( ch == '>' )
          strBuffer.append( XML_ENTITY_GT ) ;
        else if( ch == '&' )
          strBuffer.append( XML_ENTITY_AMP ) ;
        else if( ch == '\'' )
          strBuffer.append( XML_ENTITY_APOS ) ;
        else if( ch == '"' )
          strBuffer.append( XML_ENTITY_QUOT ) ;
        else 
          strBuffer.append( ch ) ;
      }      
      return strBuffer.toString() ;
    }
    catch( Exception exc ) {
      Logger.log( this, exc ) ;
      return new String( chs, start, length ) ;
    }
  }
}
