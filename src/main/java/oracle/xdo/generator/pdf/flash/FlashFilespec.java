/*
 * Writes a file specification dictionary that names an embedded Flash file and points /EF at the
 * FlashStream holding its bytes.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.generator.pdf.PDFObject;

public class FlashFilespec extends PDFObject
{

  String mSWFStream = null;
  String mFilename = null;

  public FlashFilespec( int objNo, int genNo, FlashStream swfStream, String filename )
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mSWFStream = swfStream.getIDString();
    mFilename = filename;
  }

  public long output( OutputStream out ) throws IOException
  {
    printL( this.getIDString() + "obj" );

    print( "<</F (" );
    printS( mFilename );
    print( ") /UF (" );
    // UF is built by converting to PDF text, passing the result through this object's encrypt, and
    // then escaping, so bytes produced by encryption still form a valid literal string.
    printB( PDFString.escape( this.encrypt( PDFString.convertToPDFText( mFilename ) ) ) );
    printL( ")/EF << /F " + mSWFStream + "R >> /Type /Filespec>>" );

    printL( "endobj" );

    byte[] bytes = getBytes();
    out.write( bytes );

    return bytes.length;
  }

}
