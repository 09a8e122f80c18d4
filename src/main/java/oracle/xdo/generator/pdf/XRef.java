/*
 * Collects byte offsets of PDF objects by object number and writes them as a cross-reference
 * table. Offsets are recorded with set. output writes a classic text xref section, or, after
 * setXRefObjectInfo, an XRef stream of PNG Up-filtered binary rows whose dictionary carries the
 * trailer keys, so that call must come first for the stream form.
 */
package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import oracle.xdo.common.pdf.PDFString;

/**
 * Cross-reference table, written either as a classic xref section or as an
 * XRef stream object.
 */
public class XRef extends PDFStream
{
  /**
   * Long offsets indexed by object number; setAt zero-fills any gaps.
   */
  private Vector mOffsets;
  private boolean mIsXRefObject = false;
  PDFObject mInfo;
  PDFObject mRoot;
  PDFEncrypt mEncrypt;
  byte[] mFileID;

  public XRef()
  {
    super( 0 /* objNo */, 0 /* GenNo */, 0 );
    mOffsets = new Vector();
  }

  public void setXRefObjectInfo( int objNo, int genNo, PDFObject info,
                                 PDFObject root, PDFEncrypt enc,
                                 byte[] fileID, long offsetToXRef )
  {
    // Switches to stream output and records this object's own offset at its own number.
    mIsXRefObject = true;
    mObjNo = objNo;
    mGenNo = genNo;
    mInfo = info;
    mRoot = root;
    mEncrypt = enc;
    mFileID = fileID;

    // Add the offset right away.
    set( objNo, offsetToXRef );
  }

  private static void setAt( Vector values, int index, long val )
  {
    // Pads with zeros until index exists: size 3 and index 5 appends three zeros, then slot 5 is
    // overwritten.
    int size = values.size();
    if ( size <= index )
    {
      // Fill with zero's to fill up.
      for ( int i = 0; i < (index - size + 1); i++ )
      {
        values.addElement( new Long( 0 ) );
      }
    }
    values.setElementAt( new Long( val ), index );
  }

  public void set( int objNo, long offset )
  {
    setAt( mOffsets, objNo, offset );
  }

  /**
   * This simply writes out all offsets.
   */
  public long output( OutputStream out ) throws IOException
  {
    long size;

    if ( mIsXRefObject )
    {
      size = outputXRef17( out );
    }
    else
    {
      size = outputXRef14( out );
    }

    return size;
  }

  public long outputXRef14( OutputStream out ) throws IOException
  {
    String EOL = "\r\n";
    // Slot 0 is the free-list head, so the table has one entry per vector slot.
    int numObjects = mOffsets.size() - 1;
    StringBuffer xref = new StringBuffer();
    xref.append( "xref" + EOL );
    xref.append( "0 " + ( numObjects + 1 ) + EOL );
    xref.append( "0000000000 65535 f" + EOL );

    for ( int i = 1; i <= numObjects; i++ )
    {
      long offset = ( ( Long ) mOffsets.elementAt( i ) ).longValue();
      xref.append( offsetToString( offset ) + " 00000 n" + EOL );
    }

    out.write( xref.toString().getBytes( "ISO-8859-1" ) );

    // Returns 0, not the number of bytes written.
    return 0L;
  }


  private String offsetToString( long offset )
  {
    // Left-pads to ten digits, so 1234 becomes 0000001234.
    String pad = "0000000000";
    String offStr = Long.toString( offset );
    return pad.substring( offStr.length() ) + offStr;
  }

  public long outputXRef17( OutputStream out ) throws IOException
  {
    int numObjects = mOffsets.size() - 1;
    // The field width is sized from the offset of the highest object number; 70000 needs 3 bytes,
    // giving 5 columns.
    int offsetSize = lengthInBytes( ( ( Long ) mOffsets.elementAt( numObjects ) ).longValue() );
    int columnSize = offsetSize + 2;

    // Each row is: type (1 byte), offset (offsetSize bytes), generation (1 byte).
    // Rows are encoded with the PNG Up predictor (Predictor 12), each one
    // prefixed by the filter type byte 2.

    mDoCompress = true;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();

    byte[] prev = new byte[ columnSize ];
    byte[] cur = new byte[ columnSize ];

    // The row for object 0 is all zeros, which decodes to a free entry and is the baseline for the
    // first Up difference.
    bo.write( 2 );
    java.util.Arrays.fill( prev, ( byte )0 );
    bo.write( prev );

    for ( int i = 1; i <= numObjects; i++ )
    {
      long offset = ( ( Long ) mOffsets.elementAt( i ) ).longValue();
      bo.write( 2 );
      // Write own type.
      cur[0] = 1;
      // Write offet
      writeLong( offset, cur, 1, offsetSize );
      // Write generation
      cur[columnSize - 1] = 0;

      // Write accumulated up_filters
      byte[] result = up_filter( prev, cur );
      // Differences are taken against the unfiltered previous row: offsets 0x0100 then 0x0150 at
      // width 2 give type 00 and offset 00 50 for the second row.
      bo.write( result );

      // Prepare for next round.
      System.arraycopy( cur, 0, prev, 0, prev.length );
    }

    byte[] bytes = bo.toByteArray();

    super.append( bytes, 0, bytes.length );

    // This is typical for XRef's.
    StringBuffer additionalEntries = new StringBuffer();

    additionalEntries.append( "/DecodeParms<</Columns " + columnSize +
                              "/Predictor 12>>" );

    additionalEntries.append( "/ID [<" + PDFString.dump( mFileID ) +
                              "><" + PDFString.dump( mFileID ) + ">]" );
    additionalEntries.append( "/Info " + mInfo.getIDString() + "R" );
    additionalEntries.append( "/Root " + mRoot.getIDString() + "R" );

    // PDF leaves XRef streams unencrypted, so after the Encrypt reference is written the inherited
    // flag is cleared before super.output runs.
    if ( mDoEncrypt )
    {
      additionalEntries.append( "/Encrypt " + mEncrypt.getIDString() + "R" );
      mDoEncrypt = false;
    }

    additionalEntries.append( "/Size " + ( numObjects + 1 ) );
    additionalEntries.append( "/Type/XRef" );
    additionalEntries.append( "/W[1 " + offsetSize + " 1]" );

    super.setAdditionalEntries( additionalEntries.toString() );

    return super.output( out );
  }

  /**
   * Applies the PNG Up filter: each byte minus the byte in the previous row.
   */
  private byte[] up_filter( byte[] prev, byte[] cur )
  {
    int len = prev.length;
    byte[] result = new byte[len];
    for ( int i = 0; i < len; i++ )
    {
      // The byte cast wraps modulo 256, and decoders add the difference back.
      result[i] = ( byte )( cur[i] - prev[i] );
    }
    return result;
  }

  private void writeLong( long val, byte[] buf, int pos, int size )
  {
    // Writes the low size bytes of val big-endian; size 3 shifts by 16, 8 and 0.
    for ( int i = 8 - size; i < 8; i++ )
    {
      buf[pos++] = ( byte )( val >> ( ( 7 - i ) * 8 ) ) ;
    }
  }

  private int lengthInBytes( long val )
  {
    // Counts bytes from the first nonzero high byte; 0 still yields 1.
    for ( int i = 0; i < 8; i++ )
    {
      byte b = ( byte )( val >> ( ( 7 - i ) * 8 ) ) ;
      if ( b != 0 )
        return 8 - i;
    }
    return 1;
  }

}
