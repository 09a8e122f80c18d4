/*
 * Writes a Screen annotation that ties an embedded Flash asset to a page. Its appearance is the
 * FlashXObject, its page-visible trigger (/AA /PV) runs the FlashAction, and its title names the
 * source file. Referenced objects must already have IDs when the constructor runs, since only
 * their ID strings are kept.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFAnnot;
import oracle.xdo.generator.pdf.PDFPage;

/**
 * Screen annotation for an embedded Flash media asset.
 */
public class FlashAnnot extends PDFAnnot
{
  String mXObjectID    = null;
  String mActionID     = null;
  String mPageID       = null;
  String mFilename     = null;
  float[] mRect        = null;

  public FlashAnnot( int objNo, int genNo, PDFPage page, FlashXObject xobject, FlashAction action, String filename, float[] rect )
  {
    mObjNo    = objNo;
    mGenNo    = genNo;
    mXObjectID       = xobject.getIDString();
    mActionID        = action.getIDString();
    mPageID          = page.getIDString();
    mFilename        = filename;
    mRect            = rect;
  }

  public long output( OutputStream out ) throws IOException
  {
    printL( this.getIDString() + "obj" );

    print( "<<" );

    // A value of -1 means no StructParent entry is written.
    if ( mStructParent != -1 ) print( "/StructParent " + mStructParent );

    print( "/F 4 /AP << /N " + mXObjectID + "R >> /AA <</PV " + mActionID + "R>> /Border [0 0 1] " );

    print( "/T (" );
    printS( "Annotation from " + mFilename );
    print( ") /Rect [ " );
    // rect must hold at least four values, which are written in order.
    for ( int i = 0; i < 4; i++ )
    {
      print( Float.toString( mRect[i] ) + " " );
    }

    print( "] /Type /Annot /Subtype /Screen /P " + mPageID + "R " );

    printL( "/BS << /W 1 /Type /Border /S /S >> /MK << >> >>" );

    printL( "endobj" );

    byte[] bytes = getBytes();
    out.write( bytes );
    
    return bytes.length;
  }

}
