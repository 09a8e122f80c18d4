/*
 * SAX handler that builds a DataModel while the document is parsed. Each element start finds or
 * creates its model under the current stack top, pushes it, counts one use and clears the text
 * buffer. Each end pops the model and stores any text gathered since the last start or store. The
 * owner's cancellation check runs at every element start.
 */
package oracle.xdo.common.xml.flatten;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

class DataModelBuilder implements ContentHandler
{
    int mLevel;
    DataModel mDataModel;
    boolean mStatus;
    StringBuffer mStrBuff = new StringBuffer(1024);
    boolean mTrimSpaces = false;
    boolean mHasString = false;
    FlattenXML mOwner;

    public DataModelBuilder(FlattenXML owner) {
        mDataModel = new DataModel();
        mStatus = true;
        mLevel = 0;
        mOwner = owner;
    }

    void setTrimSpaces( boolean trimSpaces ) {
        mTrimSpaces = trimSpaces;
    }

    /**
     * With trimming on, each chunk is trimmed by itself, so text split into "a " and "b" is stored
     * as "ab". A whitespace-only chunk still sets mHasString, so an empty value gets stored.
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        if ( mTrimSpaces ) {
            String s = String.valueOf(ch,start,length);
            mStrBuff.append(s.trim());
        } else {
            mStrBuff.append(ch,start,length);
        }
        mHasString = true;
    }

    public void endDocument() throws SAXException
    {
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        // The model ended is whatever sits on top of the stack, so starts and ends must pair up.
        ElementModel item = mDataModel.getCurrentItem();
        mDataModel.popItem(item);
        mLevel --;
        // Text is stored only if characters were seen since this element's last start. A parent's
        // text that comes after its children starts a fresh buffer, since the buffer is
        // cleared at each element start and after each store.
        if (mHasString) {
            item.setValueInModel(mStrBuff);
            mStrBuff.setLength(0);
        }
    }

    public void endPrefixMapping(String prefix) throws SAXException
    {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
    }

    public void processingInstruction(String target, String data) throws SAXException
    {
    }

    public void setDocumentLocator(Locator locator)
    {
    }

    public void skippedEntity(String name) throws SAXException
    {
    }

    public void startDocument() throws SAXException
    {
        mLevel = 0;
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
    {
        ElementModel parent = mDataModel.getCurrentItem();
        // When there is no current item, getOrCreate places the element under the synthetic root.
        ElementModel item = mDataModel.getOrCreate(namespaceURI,localName,qName,parent);
        mDataModel.pushItem(item);
        mLevel ++;
        item.incUsageCount();
        mHasString = false;
        mStrBuff.setLength(0);
        // Cancellation is seen at the next element start; the element has already been pushed by
        // then.
        mOwner.checkAndThrowCancelledException();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
    }
}
