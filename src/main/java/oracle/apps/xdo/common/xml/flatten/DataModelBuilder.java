package oracle.apps.xdo.common.xml.flatten;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * a DataModel builder.
 * Convert xml into a meta-data structure 
 * which main purpose is to collect the elements into an indexed collection.
 */
class DataModelBuilder implements ContentHandler{
  
  DataModel mDataModel;  // a data repository
  boolean mStatus;
  int mLevel; // current element depth
  StringBuffer mStrBuff = new StringBuffer(1024);
  boolean mTrimSpaces = false;
  boolean mHasString = false;
  
  /**
   * constructor.
   */
  public DataModelBuilder(){
    mDataModel = new DataModel();
    mStatus = true;
    mLevel = 0;
  }

  void setTrimSpaces( boolean trimSpaces ) {
    mTrimSpaces = trimSpaces;
  }
  
  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#characters(char[], int, int)
   */
  public void characters(char[] ch, int start, int length)
      throws SAXException {
    
    if ( mTrimSpaces ) {
      String str = String.valueOf(ch, start, length);
      // Each SAX chunk is trimmed separately, so spaces inside a value that fall on a chunk border
      // are lost too.
      mStrBuff.append(str.trim());
    } else {
      mStrBuff.append(ch, start, length);
    }

    mHasString = true;
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endDocument()
   */
  public void endDocument() throws SAXException {
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
   */
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {
    ElementModel item = mDataModel.getCurrentItem();
    
    mDataModel.popItem(item);
    mLevel--;

    // mHasString is cleared on every start tag, so text seen before a child element's start is
    // dropped.
    if ( mHasString ) {
      // Text is stored only on the element whose end tag closes it; the shared buffer is then
      // emptied for the next one.
      item.setValueInModel( mStrBuff );
      mStrBuff.setLength( 0 );
    }
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
   */
  public void endPrefixMapping(String arg0) throws SAXException {
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
   */
  public void ignorableWhitespace(char[] arg0, int arg1, int arg2)
      throws SAXException {
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
   */
  public void processingInstruction(String arg0, String arg1)
      throws SAXException {
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
   */
  public void setDocumentLocator(Locator arg0) {
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
   */
  public void skippedEntity(String arg0) throws SAXException {
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startDocument()
   */
  public void startDocument() throws SAXException {
    mLevel = 0;
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  public void startElement(String namespaceURI, String localName,
      String qName, Attributes atts) throws SAXException {
    
    // For the document element the stack is empty, so a null parent makes getOrCreate attach it
    // under the tree root.
    ElementModel parent = mDataModel.getCurrentItem();
    ElementModel item = mDataModel.getOrCreate(namespaceURI, localName, qName, parent);
    mDataModel.pushItem(item);
    mLevel++;
    // for each element, one record is needed ...
    item.incUsageCount();
    
    mHasString = false;
    mStrBuff.setLength( 0 );
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
   */
  public void startPrefixMapping(String arg0, String arg1)
      throws SAXException {
  }

}
