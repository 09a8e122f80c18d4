/*
 * Wraps raw SWF bytes as an embedded file stream, adding /DL and the MIME subtype to the base
 * stream dictionary before delegating output.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFStream;

public class FlashStream extends PDFStream
{

  private byte[] mSWF = null;

  public FlashStream( int objNo, int genNo, byte[] swf )
  {
    super( objNo, genNo, 0 );

    mSWF = swf;
  }

  public long output( OutputStream out ) throws IOException
  {
    int orgSize = mSWF.length;

    // #2F encodes the slash inside the name, since a bare / would start a new PDF name.
    String additionalEntries = "/Type /EmbeddedFile /DL " + orgSize + " " +
                          "/Subtype /application#2Fx-shockwave-flash ";

    super.setAdditionalEntries( additionalEntries );

    super.append( mSWF, 0, orgSize );

    return super.output( out );
  }

}
