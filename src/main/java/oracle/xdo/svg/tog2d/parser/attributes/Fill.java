/*
 * Wraps a raw fill attribute value and reads it either as a url reference or as a #RRGGBB colour.
 * Any text containing "url" counts as a reference, any other non-null text as a colour, and a null
 * value as neither, so getValue then returns null.
 */
package oracle.xdo.svg.tog2d.parser.attributes;

import java.awt.Color;
import java.awt.Composite;

import oracle.xdo.common.log.Logger;

public class Fill
{
  String mAttr = null;
  public Fill(String attr)
  {
    super();
    mAttr = attr;
  }
  public boolean isColor() {
    if(null == mAttr) {
      return false;
    }
    return mAttr.indexOf("url") < 0;
  }

  public boolean isURL() {
    if(null == mAttr) {
      return false;
    }
    return mAttr.indexOf("url") >= 0;
  }

  public String getValue(String v) {
    if(isColor()) {
      return getColorStr();
    } else if(isURL()) {
      return getURLId();
    }
    return null;
  }

  public String getURLId()
  {
    int s = mAttr.indexOf('#');
    if(s < 0 ) {
      return null;
    } 
    
    // For "url(#grad1)" the id is "grad1"; with no closing parenthesis the id runs to the end of
    // the text.
    int  l = mAttr.indexOf(')',s);
    if(l < 0) {
      l = mAttr.length();
    }
    return mAttr.substring(s+1,l);
  }

  public String getColorStr()
  {
    // Format is #RRGGBB
    int s = mAttr.indexOf('#');
    if(s<0) {
      return null;
    }
    int l = mAttr.length();
    // The # must sit exactly seven characters from the end, so "#f00" is logged and rejected.
    if(l - s != 7) {
      Logger.log("Incorrect Color Length: "+ mAttr,5);
      return null;
    }
    return mAttr.substring(s+1,l);
  }

  public int getColorInt()
  {
    // Format is #RRGGBB
    int s = mAttr.indexOf('#');
    if(s<0) {
      return 0 ;
    }
    int l = mAttr.length();
    if(l - s != 7) {
      Logger.log("Incorrect Color Length: "+ mAttr,5);
      return 0;
    }
    // Integer.decode reads the # prefix as hex: "#ff0000" gives 16711680. The 0 returned on bad
    // input becomes black in getAwtColor.
    return Integer.decode(mAttr.substring(s,l));
  }
  
  public Color getAwtColor()
  {
    return new Color(getColorInt());
  }

  public boolean isEqualColor(Color color) {
    return false;
  }

  public boolean isEqualComposite(Composite composite) {
    return false;
  }
}
