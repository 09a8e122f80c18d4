/*
 * Describes a text font as a family string, a bit-flag style, a size, a foreground colour and a
 * background colour, with value equality over all five fields and a lazily cached hash. The family
 * string can carry a specific and a generic name separated by ';', which the two family getters
 * split apart. readData and writeData move the same five fields in the same order, using LeafNode
 * for the string and DataInput/DataOutput for the numbers.
 */
package oracle.xdo.flowgenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

public class Font
{
  public static final String RCS_ID="$Header: xdo/src/oracle/xdo/flowgenerator/Font.java /main/9 2015/05/14 15:56:30 buser Exp $";
  
  /**
   * Style flags are separate bits and combine with OR, e.g. BOLD | ITALIC = 3.
   */
  public static final int PLAIN = 0x0000;
  public static final int BOLD = 0x0001;
  public static final int ITALIC = 0x0002;
  public static final int UNDERLINE = 0x0004;
  public static final int STRIKE = 0x0008;
  public static final int HIDDEN = 0x0010;

  public static final int COLOR_NOT_DEFINED = -1;
  public static final int BLACK = 0;
  
  private String mFamily;
  private int mStyle;
  private float mSize;
  private int mColor;
  private int mBGColor;
 
  /**
   * Holds the cached hashCode result, where -1 means not yet computed; transient keeps it out of
   * Java serialization.
   */
  private transient int mHashCode=-1;

  public Font()
  {
  }
  
  public Font(String family, int style, float size, int color)
  {
    mFamily = family;
    mStyle = style;
    mSize = size;
    mColor = color;
    mBGColor = COLOR_NOT_DEFINED;
  }

  /**
   * used specifically to support background color of the font
   */
  public Font(String family, int style, float size, int color, int bgcolor)
  {
    mFamily = family;
    mStyle = style;
    mSize = size;
    mColor = color;
    mBGColor = bgcolor;
  }
      
  /**
   * Returns the text before the first ';', e.g. "Arial" for "Arial;sans-serif", or the whole
   * string when there is no ';'. mFamily must be non-null here.
   */
  public String getFamily()
  {
    if (mFamily.contains(";")) {
      return mFamily.substring(0, mFamily.indexOf(";"));
    }
    return mFamily;
  }

  /**
   * Returns everything after the first ';', e.g. "sans-serif" for "Arial;sans-serif", or the whole
   * string when there is no ';'.
   */
  public String getGenericFamily()
  {
    if (mFamily.contains(";")) {
      return mFamily.substring(mFamily.indexOf(";")+1, mFamily.length());
    }
    return mFamily;
  }

  public int getStyle()
  {
    return mStyle;
  }

  public float getSize()
  {
    return mSize;
  }

  public int getColor()
  {
    return mColor;
  }
  
  public int getBGColor()
  {
    return mBGColor;
  }


  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj == null || !(obj instanceof Font)) {
      return false;
    }

    Font f = (Font) obj;
    return  (mFamily==null? f.mFamily==null: mFamily.equals(f.mFamily)) &&
            (mStyle == f.mStyle) &&
            (mSize == f.mSize) &&
            (mColor == f.mColor) &&
            (mBGColor == f.mBGColor);
  }

  public int hashCode()
  {
    // Computes the hash once by XOR of the family hash, the style, the raw size bits, the colour
    // and the background colour, then reuses mHashCode. equals compares the same fields, so equal
    // fonts get equal hashes.
    if (mHashCode == -1) {
      int hcode = 0;
      if (mFamily != null) {
        hcode ^= mFamily.hashCode();
      }
      hcode ^= mStyle;
      hcode ^= Float.floatToRawIntBits(mSize);
      hcode ^= mColor;
      hcode ^= mBGColor;
      mHashCode = hcode;
    }
 
    return mHashCode;
  }

  public void readData(DataInput in,
                       LeafDataFactory ldFac) throws IOException
  {
    mFamily = LeafNode.readString(in, ldFac);
    mStyle = in.readInt();
    mSize = in.readFloat();
    mColor = in.readInt();
    mBGColor = in.readInt();
  }
  
  public void writeData(DataOutput out,
                        LeafDataFactory ldFac) throws IOException

  {
    LeafNode.writeString(mFamily, out, ldFac);
    out.writeInt(mStyle); 
    out.writeFloat(mSize);
    out.writeInt(mColor);
    out.writeInt(mBGColor);
  }
}
