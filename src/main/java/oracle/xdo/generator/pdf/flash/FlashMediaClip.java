/*
 * Writes a media clip data dictionary (/S /MCD) that labels the Flash content type and points /D
 * at the FlashFilespec. It sits between the rendition and the file specification.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

public class FlashMediaClip extends PDFObject
{

  String mFilespecID = null;
  String mFilename = null;

  public FlashMediaClip( int objNo, int genNo, FlashFilespec filespec, String filename )
  {
    mObjNo      = objNo;
    mGenNo      = genNo;
    mFilespecID = filespec.getIDString();
    mFilename   = filename;
  }

  public long output( OutputStream out ) throws IOException
  {
    printL( this.getIDString() + "obj" );

    print( "<<" );
    print( "/CT (" );
    printS( "application/x-shockwave-flash" );

    print( ") /P << /TF (" );
    // The media permissions /TF entry governs whether a player may write the data to a temporary
    // file.
    printS( "TEMPACCESS" );

    print( ") >> " );

    print( "/N (" );
    printS( "Media clip from " + mFilename );
    print( ") /D " + mFilespecID + "R /S /MCD " );

    printL( ">>" );

    printL( "endobj" );

    byte[] bytes = getBytes();
    out.write( bytes );

    return bytes.length;
  }

}
