/*
 * Writes a rendition action dictionary that refers to a rendition and a screen annotation by their
 * ID strings.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

public class FlashAction extends PDFObject
{

  String mRenditionID = null;
  String mAnnotID = null;

  public FlashAction( int objNo, int genNo, FlashRendition rendition )
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mRenditionID = rendition.getIDString();
  }

  /**
   * Must be called before output, since the annotation is built from this action and its ID is
   * known only afterwards.
   */
  public void setAnnotation( FlashAnnot annot )
  {
    mAnnotID = annot.getIDString();
  }

  public long output( OutputStream out ) throws IOException
  {
    printL( this.getIDString() + "obj" );

    print( "<<" );

    print( "/R " + mRenditionID + "R /OP 4 /AN " + mAnnotID + "R /S /Rendition" );

    printL( ">>" );

    printL( "endobj" );

    byte[] bytes = getBytes();
    out.write( bytes );
    
    return bytes.length;
  }

}
