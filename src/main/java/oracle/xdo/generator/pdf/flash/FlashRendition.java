/*
 * Writes a media rendition (/S /MR) whose /C points at the FlashMediaClip; FlashAction in turn
 * refers to this object.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

public class FlashRendition extends PDFObject
{

  String mMediaClipID = null;
  String mFilename = null;

  public FlashRendition( int objNo, int genNo, FlashMediaClip mediaClip, String filename )
  {
    mObjNo = objNo;
    mGenNo = genNo;
    // Only the clip's ID string is kept, so the clip must be numbered before this constructor
    // runs.
    mMediaClipID = mediaClip.getIDString();
    mFilename = filename;
  }


  public long output( OutputStream out ) throws IOException
  {
    printL( this.getIDString() + "obj" );

    print( "<<" );
    print( "/N (" );
    printS( "Rendition from " + mFilename );
    print( ") /C " + mMediaClipID + "R /S /MR " );
    printL( ">>" );

    printL( "endobj" );

    byte[] bytes = getBytes();
    out.write( bytes );

    return bytes.length;
  }

}
