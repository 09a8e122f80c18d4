/*
 * Holds a single font setting: the PostScript font type that embedded TrueType CID fonts are
 * converted to, 42 by default. setProperty reads it from a string, and getProperties writes it
 * into the caller's Properties.
 */
package oracle.xdo.pdf2x.pdf2ps.fonts;

import java.util.Properties;

import oracle.xdo.generator.pdf.PropsUtil;

public class PDF2PSFontProps
{

  public PDF2PSFontProps()
  {
    init();
  }


  public void init()
  {
    mCIDFontConvType = PS_CID_FONT_CONVTYPE_42;
  }


  public void setProperty(String key, String val)
  {
    if ( key.equals("pdf2x-ps-cid-font-convtype") )
    {
      mCIDFontConvType = Integer.parseInt(val);
    }
  }


  public void getProperties(Properties props)
  {
    PropsUtil.putInt(props, "pdf2x-ps-cid-font-convtype", mCIDFontConvType);
  }


  public int mCIDFontConvType;

  public static int PS_CID_FONT_CONVTYPE_42 = 42;
  public static int PS_CID_FONT_CONVTYPE_3  = 3;
}
