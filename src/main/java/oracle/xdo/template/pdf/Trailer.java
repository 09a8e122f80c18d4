package oracle.xdo.template.pdf;

/**
 * Class that handles "trailer" in the output PDF
 */
public class Trailer {
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/Trailer.java,v 1.4 2007/08/08 21:46:00 bokim Exp $";
    
    /** Highest number in the xref table */
    private String mSize = null;

    /** root object referene */
    private String mRoot = null;
    
    /** the offset of the xref table */
    private String mXrefOffset = null;
    
    /** the info reference */
    private String mInfo = null;
    
    /** PDF file ID */
    private String[] mFileID = null;
    
    /** Security Object ID */
    private Integer mSecurityObjID;

    /**
     * Every value is copied from the parser at construction, so later changes to the parser are
     * not reflected in this trailer.
     */
    public Trailer(PDFParser pdfParser, String xrefOffset) {
        mSize = pdfParser.getNoOfObj();
        mRoot = pdfParser.getRoot();
        mInfo = pdfParser.getInfoRef();
        mFileID = pdfParser.getFileID();
        mSecurityObjID = pdfParser.getSecurityObjectID();
        mXrefOffset = xrefOffset;
    }
    
    /**
     * Compose all infomation into a trailer string...
     */
    public String generateTrailer(){
        // /Size is one more than the parser's object count so that object 0 is included; a count
        // of 41 gives "/Size 42". mSize must hold a decimal integer or parseInt throws.
        String actualSize = Integer.toString( Integer.parseInt(mSize) + 1 );
        StringBuffer buf = new StringBuffer();
        
        buf.append( "trailer\r\n"  );
        buf.append( "<<\r\n" );
        buf.append( "/Size " + actualSize + "\r\n" );
        
        // Info is optional
        if (mInfo != null) {
            buf.append( "/Info " + mInfo + "\r\n" );
	      }
        
        // Add the File ID and the Encrypt Element if encryption is present. 
        if (mSecurityObjID != null) {
            buf.append( "/ID [<");
            buf.append(mFileID[0]);
            buf.append("><");
            buf.append(mFileID[1]);
            buf.append(">]\r\n");
            buf.append( "/Encrypt " );
            buf.append(mSecurityObjID.toString());            
            buf.append( " 0 R\r\n" );           
        }
                
        buf.append( "/Root " + mRoot + "\r\n"  );
        buf.append( ">>\r\n"   );
        // The startxref value must be the byte offset of the "xref" keyword in the output, which
        // generateXref's caller supplies.
        buf.append( "startxref\r\n" );
        buf.append( mXrefOffset + "\r\n" );
        buf.append( "%%EOF\r\n" );
        
        return buf.toString();
    }
}
