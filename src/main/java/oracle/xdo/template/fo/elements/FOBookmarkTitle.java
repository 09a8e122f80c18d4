/*
 * Copies a bookmark title's font weight and style into the parent bookmark's style code and its
 * colour into the parent's colour during init. The title text is copied in end, once the character
 * data children exist. The parent must be an FOBookmark, otherwise the cast throws
 * ClassCastException.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.util.FOStringValue;

public class FOBookmarkTitle extends FOObject
{
  public void init(FOObject parentObj, SimpleProperties prop)
  {
    super.init(parentObj, prop);

    mParent = parentObj;
    mCanHaveText = true;

    String          blackColor = "#000";
    FOBookmark      parent = (FOBookmark)parentObj;
    String          fontWeight = mProperties.getProperty( AttrKey.FO_FONT_WEIGHT );
    String          fontStyle  = mProperties.getProperty( AttrKey.FO_FONT_STYLE  );
    String          fontColor  = mProperties.getProperty( AttrKey.FO_COLOR, blackColor );

    // Style is recomputed only when weight or style is present, so the parent otherwise keeps
    // style 0.
    if( fontWeight != null || fontStyle != null )
    {
      parent.mTitleStyle = FOStringValue.getFontStyle( fontStyle, fontWeight );
    }

    // identity check: true only when a color was actually given
    if( fontColor != blackColor )
    {
      parent.mTitleColor = mATree.mColorPool.getColor( fontColor );
    }
  }

  public void end()
  {
    super.end();

    Object   obj;
    for(int i=0; i<mChildren.size(); i++ ) {
      // Each character-data child overwrites the title, so when there are several text chunks the
      // last one wins.
      if( (obj=mChildren.elementAt(i)) instanceof FOPCData ) {
        FOPCData cData = (FOPCData)obj;
        ((FOBookmark)mParent).setTitleText( cData.mCDATA );
      }
    }
  } // end of end ()
}
