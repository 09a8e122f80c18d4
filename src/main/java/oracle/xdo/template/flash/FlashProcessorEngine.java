/*
 * Swaps XML data into an SWF template and returns a compressed SWF. merge first re-encodes the
 * data, which records its root tag name, then unpacks the template body, optionally rewrites the
 * frame size and indexes tag offsets with parseTags, which also sets width and height. It then
 * finds the seed data by its root tags, replaces it with the new data and its AS3 length prefix,
 * fixes the enclosing tag's length and deflates the result behind the original header.
 */
package oracle.xdo.template.flash;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import oracle.xdo.common.io.ByteArray;
import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.pdf.filter.InflateFilter;
import oracle.xdo.common.util.Bin;
import oracle.xdo.common.util.Hex;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FlashProcessorEngine { 

    /**
     * Root element name of the incoming data; merge searches the template for this tag.
     */
    private String mRootTagName = "data";
    /**
     * Start offset of each tag in the unpacked body, filled by parseTags.
     */
    private Vector mTags = null;
    private float mWidth;
    private float mHeight;

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /** 
     * @param template uncompressed or compressed Flash file
     * @param data XML data to embed in place of the seed data
     * @return output compressed swf file contents.
     */
    public byte[] merge(byte template[], byte data[],
                        FlashProcessorProps props)
                        throws IOException {

        try {
            data = convertDataToUTF8(data);
        } catch (Exception e) {
            Logger.log(e);
            // Data that fails to parse leaves the template returned unchanged.
            return template;
        }

        // swf signature ("CWS" compressed, "FWS" uncompressed)
        int sig0, sig1, sig2;
        sig0 = ((int)template[0]) & 0xFF;
        sig1 = ((int)template[1]) & 0xFF;
        sig2 = ((int)template[2]) & 0xFF;

        // decompress or copy
        byte uncompressed[];
        // Bytes 0-2 are the signature; both forms drop the same 8-byte header, and only the CWS
        // body is inflated.
        if (sig0==67 && sig1==87 && sig2==83) {
            int len = template.length;
            byte compressed[] = new byte[len-8];
            System.arraycopy(template, 8, compressed, 0, len-8);
            uncompressed = InflateFilter.inflate(compressed);
        } else if (sig0==70 && sig1==87 && sig2==83) {
            // Not compressed. Just skip header.
            int len = template.length;
            uncompressed = new byte[len-8];
            System.arraycopy(template, 8, uncompressed, 0, len-8);
        } else {
            Logger.log("This is not a swf file.", 5);
            return template;
        }

        // Update frame size
        if (props.mUpdateFrameSize) {
            // The body starts with the frame RECT, whose first five bits hold the field width;
            // with 15-bit fields the RECT takes 5 + 60 = 65 bits, rounded up to 9 bytes.
            int nbits = LE.readUInt8(uncompressed, 0)>>>3;
            int rectbits = 5+nbits*4;
            int rectbytes = rectbits/8;
            if (rectbits%8!=0) rectbytes++;
            // Frame size is given in pixels and stored in twips, 20 per pixel.
            RECT rect = new RECT(0, (int)props.mFrameWidth*20,
                                 0, (int)props.mFrameHeight*20);
            byte fsize[] = rect.getBytes();
            uncompressed = Bin.replace(uncompressed, 0,rectbytes,fsize);
        }

        // collect tag positions
        parseTags(uncompressed);

        // Get Data Tag
        ByteArray in = new ByteArray(uncompressed);
        String rootStartTag = "<"+mRootTagName+">";
        boolean found = BMSearch.search(in, rootStartTag);
        if (!found) {
            // check attribute might exists
            in.seek(0);
            rootStartTag = "<"+mRootTagName+" ";
            found = BMSearch.search(in, rootStartTag);
            if (!found) {
                Logger.log("Seed data in template is not found.", 5);
                return template;
            }
        }
        // The search leaves the position just past the match, so subtracting the tag length gives
        // where the seed data starts.
        int orgDataPos = (int)in.getFilePointer()-rootStartTag.length();
        // Adding 8 reports the offset within the whole file, header included.
        Logger.log("Data position="+Hex.hex(orgDataPos+8), 1);

        String rootEndTag = "</"+mRootTagName+">";
        found = BMSearch.search(in, rootEndTag);
        if (!found) {
            Logger.log("Seed data might be corrupted. Seed data must end with"+
                       rootEndTag,
                   5);
            return template;
        }
        // Searching went on from after the start tag, so this offset points just past the closing
        // tag.
        int orgDataEndPos = (int)in.getFilePointer();

        // Get Data Size
        int dataSizeLen = getDataSizeLen(uncompressed, orgDataPos, orgDataEndPos);
        // The seed data is preceded by its AS3 length, so the span to replace starts at that
        // prefix and covers the prefix plus the decoded data length.
        orgDataPos -= dataSizeLen;
        int orgDataLen = AS3Int.toInt(uncompressed, orgDataPos)+dataSizeLen;

        // New Data Size
        byte dataLenBytes[] = AS3Int.toByteArray(data.length);

        // The new data gets its own length prefix, e.g. 200 bytes become 0xC8 0x01 followed by the
        // data.
        byte newData[] = Bin.concat(dataLenBytes, data);
        byte newUncompressed[] = Bin.replace(uncompressed, orgDataPos, orgDataLen, newData);

        // Update Tag
        // find tag start location
        int tagStart = 0;
        // The enclosing tag is the one before the first tag starting after the data; its offset is
        // the same in the new buffer because only bytes from the data onward changed.
        for (int i=0;i<mTags.size();i++) {
            int pos = ((Integer)mTags.elementAt(i)).intValue();
            if (pos>orgDataPos) {
                tagStart = ((Integer)mTags.elementAt(i-1)).intValue();
                break;
            }
        }
        Tag tag = new Tag(newUncompressed, tagStart);
        int tagType = tag.getType();
        int tagLen = tag.getLength();
        int tagHeaderSize = tag.getHeaderSize();
        Logger.log("Tag start="+Hex.hex(tagStart)+": "+Hex.dump(uncompressed, tagStart, tagHeaderSize),
                   1);
        Logger.log("Tag type="+Hex.hex(tagType)+" Tag len ="+tagLen,
                   1);

        // replace tag header
        int newTagLen = tagLen + newData.length - orgDataLen;
        byte[] newTagHeader = Tag.generateHeaderBytes(tagType, newTagLen);

        Logger.log("New tag len ="+newTagLen,
                   1);
        Logger.log("New Tag  ="+Hex.hex(tagStart)+": "+Hex.dump(newTagHeader),
                   1);
        // The new header replaces exactly the bytes of the old header.
        newUncompressed = Bin.replace(newUncompressed, 
            tagStart, tagHeaderSize, newTagHeader);
        

        byte compressed[] = DeflateFilter.deflate(newUncompressed);
        byte swf[] = new byte[8+compressed.length];
        // Writes the new total file length, body plus 8 header bytes, into the caller's template
        // array, whose first 8 bytes then become the output header.
        LE.writeInt32(newUncompressed.length+8, template, 4);
        System.arraycopy(template, 0, swf, 0, 8);
        // Output always carries the compressed signature, even when the template was FWS.
        swf[0]='C'; // change compress signature
        System.arraycopy(compressed, 0, swf, 8, compressed.length);

        return swf;
    }

    /**
     * This function returns data size header which is AS3 integer.
     * data must have the following format.
     * <code>
     * [DATA_SIZE][DATA]
     * </code>
     * An algorithm to guess the length of data size is described below
     *
     * 1) calculate correct len (e.g. aSize)
     * 2) sets len[x]:
     *    Assum len[x]=guessed data size len, check if the size of data
     *    is same AS3Int.size(data, pos-dataID)
     *    If so, len[x] = data size 
     *    otherwise, len[x]=-1, invalid
     * 3) find the nearest len[x]
     *    This represents the length of data size len
     */
    private int getDataSizeLen(byte data[], int pos, int endPos) {

        Logger.log("Data size="+(endPos-pos)+"(guess)",
                   1);        
        int len[] = new int[6];
        int i;
        // A guess of i bytes counts only if the AS3 integer read at pos-i is exactly i bytes long,
        // so it ends right where the data begins.
        for (i=1; i<=5;i++) {
            if (AS3Int.size(data, pos-i)==i) {
                len[i] = AS3Int.toInt(data, pos-i);
            } else {
                len[i]=-1;
            }
            Logger.log("len["+i+"]="+len[i],
                   1);        
        }

        // find the nearest len;
        int aSize = (endPos-pos); // actual
        int nearest=1;
        // Guesses 1000 or more bytes off never win, and with no valid guess the answer defaults to
        // 1.
        int nearestDiff=1000;

        // For 200 bytes of seed data stored after 0xC8 0x01, len[1] reads 1 and len[2] reads 200,
        // so 2 is chosen.
        for (i=1; i<=5;i++) {
            if (len[i]!=-1) {
                int diff = Math.abs(len[i]-aSize);
                if (diff<nearestDiff) {
                    nearest = i;
                    nearestDiff = diff;
                }
            }
        }

        Logger.log("nearest="+len[nearest]+" data-size-len="+nearest+"bytes",
                   1);
        return nearest;
    }

    private byte[] convertDataToUTF8(byte data[]) throws XMLParseException,
                                                         SAXException,
                                                         IOException {
        DOMParser parser = new DOMParser();
        parser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        InputStream in = new ByteArrayInputStream(data);
        parser.parse(in);

        XMLDocument doc = parser.getDocument();
        Logger.log("data encoding="+doc.getEncoding(),
                   1);       

        Element e = doc.getDocumentElement();
        Logger.log("root tag=<"+e.getTagName()+">",
                   1);       
        mRootTagName = e.getTagName();

        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        // Printing in UTF-8 re-encodes data given in any encoding the parser accepts.
        doc.print(tmp, "UTF-8");
        byte utf8data[] = tmp.toByteArray();

        // strip XML declaration and bytes after the last '>'
        int start=0;
        int end=utf8data.length;

        // A leading "<?...?>" declaration and anything before the next '<' are dropped, as is
        // anything after the last '>'.
        if (utf8data[0]=='<' && utf8data[1]=='?') {
            for (int i=2; i<utf8data.length; i++) {
                if (utf8data[i]=='?' && utf8data[i+1]=='>') {
                    i+=2;
                    while(utf8data[i]!='<') i++;
                    start = i;
                    break;
                }
            }
        }
        for (int i=utf8data.length-1; i>=0; i--) {
            if (utf8data[i]=='>') {
                end = i+1;
                break;
            }
        }
        Logger.log("totalLen="+utf8data.length+" start="+start+" end="+end,
                   1);

        byte buf[] = new byte[end-start];
        System.arraycopy(utf8data, start, buf, 0, end-start);
        return buf;
    }

    private void parseTags(byte uncompressed[]) {
        SWFReader sr = new SWFReader(uncompressed, 0);
        RECT rect = sr.readRECT();
        // Skips the two frame-rate bytes and the frame count that follow the RECT in the SWF
        // header.
        sr.readUI8();
        sr.readUI8();
        sr.readUI16();

        // RECT values are in twips; dividing by 20 gives pixels.
        mWidth = rect.mXmax/20;
        mHeight = rect.mYmax/20;

        mTags = new Vector();
        while (!sr.isEOF()) {
            int tagPos = sr.getBytePosition();
            int tagHeader = sr.readUI16();
            // The 16-bit record header holds a 10-bit tag code and a 6-bit length; shifting it to
            // the top of an int lets bit positions 0-9 and 10-15 pick them out.
            int tag = SWFReader.readBits(
                         tagHeader<<16, 0, 9);
            int len = SWFReader.readBits(
                         tagHeader<<16, 10, 15);
            // A length of 63 means the real length follows as a 32-bit value.
            if (len==63) len = (int)sr.readSI32();
            mTags.addElement(new Integer(tagPos));
            Logger.log("[TAG("+Hex.hex(tag)+")] pos="+Hex.hex(tagPos)+" len="+len,
                   1);
            sr.skipBytes(len);
        }
    }
}
