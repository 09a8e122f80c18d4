/*
 * Writes the form XObject used as a Flash annotation's appearance: a bounding box taken from four
 * values and a content stream that strokes a border.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFStream;

public class FlashXObject extends PDFStream
{

  private float[] mBBox = null;

  public FlashXObject( int objNo, int genNo, float[] bbox )
  {
    super( objNo, genNo, 0 );

    mBBox = bbox;
  }

  public long output( OutputStream out ) throws IOException
  {
    StringBuffer buf = new StringBuffer();

    buf.append( "/Type /XObject /Subtype /Form " +
                "/Resources << >> " +
                "/BBox [" );

    for ( int i = 0; i < 4; i++ )
    {
      buf.append( Float.toString( mBBox[i] ) + " " );
    }

    buf.append( "]" );

    super.setAdditionalEntries( buf.toString() );

    // Appearance stream: a 1pt black border rectangle inside the bounding box.
    float width  = mBBox[2]-1;
    float height = mBBox[3]-1;
    // The 1pt line is centred 0.5 inside the edges, so bbox [0 0 200 100] gives the rectangle 0.5
    // 0.5 199 99, stroked out to 0..200 by 0..100. This holds for a bbox that starts at the
    // origin.
    super.appendL( "0 G 1 w 0.5 0.5 " + width + " " + height + " re s" );

    return super.output( out );
  }

}
